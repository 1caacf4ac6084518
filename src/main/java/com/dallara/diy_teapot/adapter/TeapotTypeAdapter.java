/*
 * Shows teapot shapes as tiles, each with an image and a name set between dashes. Rows are
 * inflated once and reused through a Holder stored in the view's tag.
 */
package com.dallara.diy_teapot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.entity.TeapotType;

import java.util.ArrayList;

/**
 * 壶型列表
 */
public class TeapotTypeAdapter extends BaseAdapter {

	private ArrayList<TeapotType> mList;
	private LayoutInflater mInflater;
	private BaseActivity mAct;

	public TeapotTypeAdapter(BaseActivity act, ArrayList<TeapotType> list) {
		mAct = act;
		mInflater = act.getLayoutInflater();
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
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_teapot, parent, false);
			holder = new Holder();
			convertView.setTag(holder);
			holder.ivTeapotPic = (ImageView) convertView.findViewById(R.id.iv_teapot_pic);
			holder.tvTeapotName = (TextView) convertView.findViewById(R.id.tv_teapot_name);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TeapotType item = mList.get(position);
		// DiskCacheStrategy.SOURCE keeps the downloaded source image in Glide's disk cache, and
		// fitCenter scales it to fit inside the ImageView.
		Glide.with(mAct).load(item.getPotTypeImg()).diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().into(holder.ivTeapotPic);
		// A type named "X", for example, is shown as "- X -".
		holder.tvTeapotName.setText("- " + item.getPotTypeName() + " -");
		return convertView;
	}

	private static class Holder {
		ImageView ivTeapotPic;
		TextView tvTeapotName;
	}

}
