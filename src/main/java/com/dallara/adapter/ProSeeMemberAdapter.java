/*
 * Supplies the head images for a product card's viewer grid, capped at six cells, with the last
 * cell showing a fixed arrow image instead of a member.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.ActivityMemberInfo;
import com.dallara.image.ImageLoader;

import java.util.List;

public class ProSeeMemberAdapter extends MyBaseAdapter {
	private BaseActivity mActivity;
	private List<ActivityMemberInfo> dataList;
	private LayoutInflater inflater;

	/**
	 * Leaves the inherited useDefaultPic at its existing value; the second constructor sets it
	 * explicitly.
	 */
	public ProSeeMemberAdapter(BaseActivity activity, List<ActivityMemberInfo> dataList) {
		this.dataList = dataList;
		inflater = LayoutInflater.from(activity);
		this.mActivity = activity;
	}

	public ProSeeMemberAdapter(BaseActivity activity, List<ActivityMemberInfo> dataList, boolean useDefaultPic) {
		this.dataList = dataList;
		inflater = LayoutInflater.from(activity);
		this.mActivity = activity;
		this.useDefaultPic = useDefaultPic;
	}

	public void setList(List<ActivityMemberInfo> list) {
		dataList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Caps the grid at six cells; for example, 10 viewers give 6 cells and 3 viewers give 3.
		return (dataList.size() <= 6) ? dataList.size() : 6;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_act_child_member, parent, false);
			holder = new Holder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_item_act_child_member);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Cell 5 exists only with six or more viewers, and it shows the arrow even when the sixth
		// viewer is the last one, so 10 viewers show heads for only the first five.
		if (pos == 5)// 显示更多按钮
			holder.ivHead.setImageResource(R.drawable.right);
		else {
			if (useDefaultPic)
				holder.ivHead.setImageResource(R.drawable.default_head_round);
			else {
				String sharePeoplePicUrl = dataList.get(pos).getMemberPhotoString();
				ImageLoader.getInstance().loadImage(sharePeoplePicUrl, "head", holder.ivHead,
						R.drawable.default_head_round, mActivity.getKeeper());
			}
		}
		return convertView;
	}

	private class Holder {
		ImageView ivHead;
	}
}
