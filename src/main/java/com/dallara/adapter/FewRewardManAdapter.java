/*
 * Avatar grid of the people who gave rewards. getCount caps the shown cells at eight, so only the
 * first eight RewardInfo entries are ever bound, and each cell loads getHeadUrl() into a
 * RoundImageView.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.RewardInfo;
import com.dallara.widget.RoundImageView;

import java.util.List;

/**
 * 打赏人头像宫格，最多显示 8 个。
 */
public class FewRewardManAdapter extends MyBaseAdapter {

	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	private List<RewardInfo> mList;

	public FewRewardManAdapter(List<RewardInfo> list, BaseActivity activity) {
		mList = list;
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// With 3 entries this returns 3. With 20 it returns 8, so positions 8 to 19 are never
		// requested.
		return Math.min(mList.size(), 8);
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
		RoundImageView iv_head;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_few_reward_man, parent, false);
			iv_head = (RoundImageView) convertView.findViewById(R.id.iv_head);
			// These settings are applied only on inflation. Recycled views keep them, so they need
			// not be repeated on each bind.
			iv_head.setType(0);
			iv_head.setProportion(1);
			convertView.setTag(iv_head);
		} else {
			iv_head = (RoundImageView) convertView.getTag();
		}
		Glide.with(mActivity).load(mList.get(position).getHeadUrl()).centerCrop()
				.placeholder(R.drawable.default_head_round).into(iv_head);
		return convertView;
	}
}
