/*
 * Grid of group members, each cell showing an avatar, a display name and a remove marker.
 * setRemoveMode flips a shared flag and refreshes the grid itself, and getView then shows or hides
 * the marker on every cell from that flag. The name is the in-group nickname, falling back to the
 * member nickname, and it is passed with the member id to FriendNoteUtil.getNote.
 */
package com.dallara.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.GroupMember;
import com.dallara.util.FriendNoteUtil;
import com.dallara.widget.RoundImageView;

import java.util.ArrayList;

/**
 * 群成员宫格：头像、名字；移除模式下每格显示移除标记。
 */
public class GroupMemberAdapter extends MyBaseAdapter {

	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<GroupMember> mList;
	/**
	 * Starts false, so the markers stay hidden until setRemoveMode(true) is called.
	 */
	private boolean mRemoveMode;

	public GroupMemberAdapter(ArrayList<GroupMember> list, BaseActivity activity) {
		mList = list;
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
	}

	public boolean isRemoveMode() {
		return mRemoveMode;
	}

	public void setRemoveMode(boolean removeMode) {
		mRemoveMode = removeMode;
		// Refreshes at once, so callers need no separate notifyDataSetChanged after switching
		// modes.
		notifyDataSetChanged();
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
			convertView = mInflater.inflate(R.layout.item_group_member, parent, false);
			holder = new Holder();
			holder.iv_head = (RoundImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_remove = (TextView) convertView.findViewById(R.id.tv_remove);
			// The round-image settings are applied only when the cell is created, and recycled
			// cells keep them.
			holder.iv_head.setType(0);
			holder.iv_head.setProportion(1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GroupMember item = mList.get(position);
		Glide.with(mActivity).load(item.getMemberPhotoUrl()).centerCrop()
				.placeholder(R.drawable.default_head_round).into(holder.iv_head);
		// 群内昵称优先，没有时用会员昵称；有好友备注时显示备注
		String name = TextUtils.isEmpty(item.getMemberNickName()) ? item.getNickName() : item.getMemberNickName();
		holder.tv_name.setText(FriendNoteUtil.getNote(item.getMemberId(), name));
		// Set on every bind in both directions, so a recycled cell never keeps a marker from the
		// previous mode.
		holder.tv_remove.setVisibility(mRemoveMode ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class Holder {
		RoundImageView iv_head;
		TextView tv_name;
		TextView tv_remove;
	}
}
