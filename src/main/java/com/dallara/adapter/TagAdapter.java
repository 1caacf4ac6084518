/*
 * Adapter for a horizontal row of topic tags. Each item is a String from the caller's list,
 * written into the TextView of the tag layout.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;

import java.util.ArrayList;

/**
 * 横向的话题标签。
 */
public class TagAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> mTags;

	public TagAdapter(ArrayList<String> tags, BaseActivity activity) {
		mTags = tags;
		mInflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mTags.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the tag String itself, and getItemId is just the position.
		return mTags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_tag;
		if (convertView == null) {
			// The TextView itself is the tag, so a recycled item is rebound with one setText and
			// no further lookup.
			convertView = mInflater.inflate(R.layout.item_circle_tag, parent, false);
			tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
			convertView.setTag(tv_tag);
		} else {
			tv_tag = (TextView) convertView.getTag();
		}
		tv_tag.setText(mTags.get(position));
		return convertView;
	}
}
