/*
 * Backs the contact picker shown when creating a group chat, mixing two kinds of rows from one
 * list of FriendInfo. Entries whose member id is "-1" are index header rows, and all others are
 * contacts with a photo, a name and a check-state icon. getItemViewType picks the row kind,
 * getView inflates and caches the matching holder for that kind, and isEnabled makes header rows
 * and contacts already in the group unclickable.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.FriendInfo;

import java.util.ArrayList;

/**
 * 创建群聊时列出所有的联系人
 * 
 */
public class GroupChatAddAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private BaseActivity mActivity;
	private ArrayList<FriendInfo> mList;// 联系人列表

	public GroupChatAddAdapter(BaseActivity act, ArrayList<FriendInfo> mList) {
		this.mList = mList;
		this.mInflater = LayoutInflater.from(act);
		this.mActivity = act;
	}

	/**
	 * Returning false tells the list that some rows are disabled, so it asks isEnabled for each
	 * position.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// A row is clickable only when it is a contact (member id not "-1") that is not already in
		// the group; e.g. a header row, or a contact whose isHasAdded is true, is disabled.
		return !mList.get(position).getMemberId().equals("-1") && !mList.get(position).isHasAdded();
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

	/**
	 * 两个layout，一个分组标题，一个联系人
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 每组除了联系人外，第一个设置一个索引字母，所以每组两种布局，一下代码用于判断是哪种布局：有相等用的布局文件一一对应
	 */
	@Override
	public int getItemViewType(int position) {
		// getMemberId 为-1 则为首字母索引条目
		return mList.get(position).getMemberId().equals("-1") ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FriendInfo curFriend = mList.get(position);
		int type = getItemViewType(position);
		// The list recycles views per type because getViewTypeCount returns 2, so a convertView
		// reaching this branch always carries the holder class of its own type.
		if (type == 0) {
			HolderInitial holderInitial;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lv_first_char, parent, false);
				holderInitial = new HolderInitial();
				holderInitial.tv_first_char = (TextView) convertView.findViewById(R.id.tv_first_char);
				convertView.setTag(holderInitial);
			} else {
				holderInitial = (HolderInitial) convertView.getTag();
			}
			// Header rows have no separate letter field; their remark name is what shows as the
			// index text.
			holderInitial.tv_first_char.setText(curFriend.getRemarkName());
		} else if (type == 1) {
			HolderInfo holderInfo;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_group_chat_add, parent, false);
				holderInfo = new HolderInfo();
				holderInfo.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				holderInfo.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holderInfo.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
				convertView.setTag(holderInfo);
			} else {
				holderInfo = (HolderInfo) convertView.getTag();
			}
			holderInfo.tv_name.setText(curFriend.getRemarkName());
			Glide.with(mActivity).load(curFriend.getMemberPhotoString()).centerCrop()
					.placeholder(R.drawable.default_head_round).into(holderInfo.iv_head);
			// Icon precedence: already added wins over pending selection; e.g. a contact with both
			// isHasAdded and isToAdd true still shows the already-checked icon.
			if (curFriend.isHasAdded()) {
				holderInfo.iv_state.setImageResource(R.drawable.icon_checked_already);
			} else if (curFriend.isToAdd()) {
				holderInfo.iv_state.setImageResource(R.drawable.icon_checked_yes);
			} else {
				holderInfo.iv_state.setImageResource(R.drawable.icon_checked_no);
			}
		}
		return convertView;
	}

	static class HolderInfo {
		ImageView iv_head;
		TextView tv_name;
		ImageView iv_state;
	}

	static class HolderInitial {
		TextView tv_first_char;
	}
}
