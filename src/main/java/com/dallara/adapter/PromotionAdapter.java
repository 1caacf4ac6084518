/*
 * Adapter for past themes: each row binds an OldThemeInfo's photo through Glide, plus its title,
 * content and time as text. It needs a PromotionActivity, used both for inflation and as the Glide
 * context, and it holds the caller's list by reference. Row views live in a Holder cached in the
 * tag.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.PromotionActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.OldThemeInfo;

import java.util.ArrayList;

/**
 * 往期主题列表：主题图片、标题、内容、时间。
 */
public class PromotionAdapter extends MyBaseAdapter {

	private PromotionActivity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<OldThemeInfo> mList;

	public PromotionAdapter(ArrayList<OldThemeInfo> list, PromotionActivity activity) {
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
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_promotion, parent, false);
			holder = new Holder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		OldThemeInfo item = mList.get(position);
		// The photo is loaded on every bind. A new into() on the same view supersedes any request
		// a recycled row still had.
		Glide.with(mActivity).load(item.getThemePhoto()).centerCrop()
				.placeholder(R.drawable.default_ad).into(holder.iv_pic);
		holder.tv_title.setText(item.getThemeTitle());
		holder.tv_content.setText(item.getThemeContent());
		// The time is shown exactly as getThemeTime() returns it, with no formatting here.
		holder.tv_time.setText(item.getThemeTime());
		return convertView;
	}

	/**
	 * Filled once per inflated row and reused on later binds.
	 */
	private static class Holder {
		ImageView iv_pic;
		TextView tv_title;
		TextView tv_content;
		TextView tv_time;
	}
}
