/*
 * List adapter that shows one image per DiyEntranceInfo. getView inflates or recycles a row, keeps
 * its ImageView in the tag, and loads getImgUrl() with Glide, centre-cropped, over a placeholder.
 * The list is held by reference, so changes to it show only after notifyDataSetChanged.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.DiyEntranceInfo;

import java.util.ArrayList;

/**
 * 定制入口横幅列表，每行一张图片。
 */
public class DiyEntranceAdapter extends MyBaseAdapter {

	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<DiyEntranceInfo> mList;

	public DiyEntranceAdapter(BaseActivity activity, ArrayList<DiyEntranceInfo> list) {
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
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
		ImageView iv_pic;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_diy_entrance, parent, false);
			iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(iv_pic);
		} else {
			iv_pic = (ImageView) convertView.getTag();
		}
		// No clear step is needed because each bind starts a new Glide load into the view, and
		// that replaces whatever request a recycled row still had.
		Glide.with(mActivity).load(mList.get(position).getImgUrl()).centerCrop()
				.placeholder(R.drawable.default_ad).into(iv_pic);
		return convertView;
	}
}
