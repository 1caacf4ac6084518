/*
 * Binds TeaDoctor articles to rows that show a picture, a title, a description and a view count
 * prefixed "浏览 ". Views come from a Holder stored in the row's tag on first inflation. Each bind
 * rewrites every field, so recycled rows carry nothing over. Two flags inherited from
 * MyBaseAdapter decide whether the picture is fetched.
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
import com.dallara.entity.TeaDoctor;

import java.util.ArrayList;

/**
 * 茶知识文章列表：图片、标题、简介、浏览次数。
 */
public class DoctorAdapter extends MyBaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<TeaDoctor> mList;

	public DoctorAdapter(ArrayList<TeaDoctor> list, Activity activity) {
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
		// A Holder is created once per inflated row, and reused rows get it back from the tag.
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_doctor, parent, false);
			holder = new Holder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			holder.tv_view_count = (TextView) convertView.findViewById(R.id.tv_view_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TeaDoctor item = mList.get(position);
		// 内存紧张时只显示默认图
		if (isLowMemory || useDefaultPic) {
			// Either inherited flag skips the network load. Clearing first stops an in-flight
			// request for the row's previous item from overwriting the default drawable.
			Glide.clear(holder.iv_pic);
			holder.iv_pic.setImageResource(R.drawable.default_doctor);
		} else {
			Glide.with(mActivity).load(item.getSharePhotoUrl()).centerCrop()
					.placeholder(R.drawable.default_doctor).into(holder.iv_pic);
		}
		holder.tv_title.setText(item.getArticleTitle());
		holder.tv_describe.setText(item.getArticleDescribe());
		// The count is concatenated as it is, so a count of 12 reads "浏览 12".
		holder.tv_view_count.setText("浏览 " + item.getViewCount());
		return convertView;
	}

	private static class Holder {
		ImageView iv_pic;
		TextView tv_title;
		TextView tv_describe;
		TextView tv_view_count;
	}
}
