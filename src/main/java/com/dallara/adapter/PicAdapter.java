/*
 * Thumbnail grid over ImgPathHelper entries. Each cell loads getUrl() with Glide, centre-cropped,
 * unless the inherited useDefaultPic flag is set, in which case every cell shows the default
 * drawable. The ImageView is stored directly as the cell's tag.
 */
package com.dallara.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.MyBaseAdapter;
import com.dallara.image.ImgPathHelper;

import java.util.ArrayList;

/**
 * 图片缩略图宫格。
 */
public class PicAdapter extends MyBaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<ImgPathHelper> mList;

	public PicAdapter(ArrayList<ImgPathHelper> list, Activity activity) {
		mList = list;
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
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
		ImageView iv_pic;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_pic, parent, false);
			iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(iv_pic);
		} else {
			iv_pic = (ImageView) convertView.getTag();
		}
		// Only useDefaultPic is checked here, not isLowMemory. Glide.clear cancels a pending load
		// so it cannot replace the default image on a recycled cell.
		if (useDefaultPic) {
			Glide.clear(iv_pic);
			iv_pic.setImageResource(R.drawable.default_tea_small);
		} else {
			Glide.with(mActivity).load(mList.get(position).getUrl()).centerCrop()
					.placeholder(R.drawable.default_tea_small).into(iv_pic);
		}
		return convertView;
	}
}
