/*
 * Photo picker grid over LocalPic entries. getView binds cell 0 as the camera cell, showing its
 * label and no picture. Every other cell shows a local image file loaded by Glide, or a default
 * drawable while the inherited isLowMemory flag is set.
 */
package com.dallara.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.LocalPic;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择照片的宫格：第 0 格是拍照，其余为本地图片。
 */
public class GetPhotoAdapter extends MyBaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<LocalPic> mList;

	public GetPhotoAdapter(Activity activity, ArrayList<LocalPic> list) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_get_photo, parent, false);
			holder = new Holder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_camera = (TextView) convertView.findViewById(R.id.tv_camera);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Position 0 never reads its list entry. mList.get(0) still counts toward getCount, but
		// its image is never shown.
		if (position == 0) {
			Glide.clear(holder.iv_pic);
			// Clearing both the request and the drawable removes any picture a recycled image cell
			// left behind.
			holder.iv_pic.setImageDrawable(null);
			holder.tv_camera.setVisibility(View.VISIBLE);
		} else {
			// The camera label is hidden with GONE on every non-zero cell, because a recycled
			// camera cell would otherwise keep showing it.
			holder.tv_camera.setVisibility(View.GONE);
			if (isLowMemory) {
				Glide.clear(holder.iv_pic);
				holder.iv_pic.setImageResource(R.drawable.default_tea_small);
			} else {
				Glide.with(mActivity).load(new File(mList.get(position).getImagePath())).centerCrop()
						.placeholder(R.drawable.default_tea_small).into(holder.iv_pic);
			}
		}
		return convertView;
	}

	private static class Holder {
		ImageView iv_pic;
		TextView tv_camera;
	}
}
