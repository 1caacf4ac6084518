/*
 * Group list adapter: each row shows a fixed default group avatar and the getProperName() of its
 * MemberGroup. The activity is used only for its inflater and is not stored.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.MemberGroup;

import java.util.ArrayList;

/**
 * 我的群聊列表：群头像（默认图）和群名称。
 */
public class GroupListAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<MemberGroup> mList;

	public GroupListAdapter(ArrayList<MemberGroup> list, BaseActivity activity) {
		mList = list;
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
			convertView = mInflater.inflate(R.layout.item_group_list, parent, false);
			holder = new Holder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			// Set once at inflation and never changed on bind, so every row, recycled or not,
			// keeps this drawable. Only the name is rebound.
			holder.iv_head.setImageResource(R.drawable.default_group_head);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_name.setText(mList.get(position).getProperName());
		return convertView;
	}

	/**
	 * iv_head is kept in the holder but written only when the row is created.
	 */
	private static class Holder {
		ImageView iv_head;
		TextView tv_name;
	}
}
