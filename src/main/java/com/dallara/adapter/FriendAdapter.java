/*
 * Binds a friend list in which the first row is always a fixed group-chat entry. The other rows
 * show an avatar, a nickname and, when the first letter of the sort key changes, a letter header.
 * The header test compares each row's letter with the previous row's, so the list is expected to
 * be ordered by that key.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.FriendInfo;

import java.util.List;
import java.util.Locale;

public class FriendAdapter extends MyBaseAdapter{
	
	BaseActivity mActivity;
	LayoutInflater inflater;
	List<FriendInfo> mList;
	
	public FriendAdapter(BaseActivity activity, List<FriendInfo> list) {
		mActivity = activity;
		inflater = LayoutInflater.from(activity);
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
	
	static class ViewHolder{
		TextView alphaTV;
		TextView nameTV;
		ImageView iconIV;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHolder holder;
		
		if(view == null){
			view = inflater.inflate(R.layout.item_friend, parent, false);
			holder = new ViewHolder();
			holder.iconIV = (ImageView)view.findViewById(R.id.icon_iv);
			holder.nameTV = (TextView)view.findViewById(R.id.name_tv);
			holder.alphaTV = (TextView)view.findViewById(R.id.alpha_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		FriendInfo info = mList.get(position);
		
		// Position 0 ignores its list item and shows the group-chat label and default icon.
		// alphaTV is hidden because a recycled view may have left it visible.
		if(position == 0){
			holder.alphaTV.setVisibility(View.GONE);
			holder.nameTV.setText("群聊");
			holder.iconIV.setImageResource(R.drawable.default_group_head);
			Glide.with(mActivity).load(R.drawable.default_group_head).into(holder.iconIV);
			
		} else {
			
			String currentStr = getAlpha(info.getSort());
			String previewStr;
			// Row 1 has no real predecessor, since row 0 is the fixed entry, so it compares with "
			// " and always gets a header. For example, sort keys "an", "ann" and "bo" at rows 1 to
			// 3 give headers A, none and B.
			if((position - 1) >= 1){
				FriendInfo preInfo = mList.get(position - 1);
				previewStr = getAlpha(preInfo.getSort());
			} else {
				previewStr = " ";
			}
			
			if(!previewStr.equals(currentStr)){
				holder.alphaTV.setVisibility(View.VISIBLE);
				holder.alphaTV.setText(currentStr);
			} else {
				holder.alphaTV.setVisibility(View.GONE);
			}
			
			Glide.with(mActivity).load(info.getMemberPhotoString()).centerCrop()
			     .placeholder(R.drawable.default_head_round).into(holder.iconIV);
			
			String nickName = info.getNickName();
			
			holder.nameTV.setText(nickName);
		}
		
		
		return view;
	}

	/**
	 * Returns the first character upper-cased with Locale.US so the result does not depend on the
	 * device locale, e.g. "zhao" gives "Z". An empty sort key throws
	 * StringIndexOutOfBoundsException and a null one throws NullPointerException.
	 */
	private String getAlpha(String sort) {
		if(sort.length() == 1){
			return sort.toUpperCase(Locale.US);
		} else {
			return sort.substring(0, 1).toUpperCase(Locale.US);
		}
	}

}
