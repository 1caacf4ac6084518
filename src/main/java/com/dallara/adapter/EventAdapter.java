/*
 * List adapter for ActivityListInfo categories. Each row shows a Glide-loaded picture, a title, a
 * description and a count of events. Row views are cached in a Holder kept in the row's tag, and
 * all four are rewritten on every bind, so recycled rows never show stale data. It requires an
 * EventActivity, which serves as both the Glide context and the inflater source.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.EventActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.ActivityListInfo;

import java.util.List;

/**
 * 活动分类列表：图片、标题、描述、进行中的活动数。
 */
public class EventAdapter extends MyBaseAdapter {

	private EventActivity mActivity;
	private LayoutInflater mInflater;
	private List<ActivityListInfo> mList;

	public EventAdapter(List<ActivityListInfo> list, EventActivity activity) {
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
			convertView = mInflater.inflate(R.layout.item_event, parent, false);
			holder = new Holder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ActivityListInfo item = mList.get(position);
		Glide.with(mActivity).load(item.getImgUrl()).centerCrop()
				.placeholder(R.drawable.default_ad).into(holder.iv_pic);
		holder.tv_title.setText(item.getTitle());
		holder.tv_desc.setText(item.getActivtiyDes());
		// The item's count is joined to the literal suffix, so an item.getCount() of 3 shows
		// "3个活动".
		holder.tv_count.setText(item.getCount() + "个活动");
		return convertView;
	}

	/**
	 * These fields are filled once in getView when a row is inflated and read on every later bind.
	 */
	private static class Holder {
		ImageView iv_pic;
		TextView tv_title;
		TextView tv_desc;
		TextView tv_count;
	}
}
