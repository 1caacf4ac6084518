/*
 * First-level category list used for filtering. Each row shows a TeaType name. The row at
 * mCheckPosition gets the highlight text color and a white background, while the other rows get
 * the plain text color and their own background color.
 */
package com.dallara.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.TeaType;

import java.util.List;

/**
 * 筛选的一级分类列表，选中项高亮。
 */
public class ScreeningFirstAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;
	private List<TeaType> mList;
	/**
	 * Index of the highlighted row. A value outside 0 to size-1, such as -1, leaves every row
	 * plain.
	 */
	private int mCheckPosition;

	public ScreeningFirstAdapter(Context context, List<TeaType> list, int checkPosition) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mCheckPosition = checkPosition;
	}

	public int getCheckPosition() {
		return mCheckPosition;
	}

	public void setCheckPosition(int checkPosition) {
		// Only stores the value. The new highlight appears once the caller calls
		// notifyDataSetChanged.
		mCheckPosition = checkPosition;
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
		TextView tv_name;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_screening_first, parent, false);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(tv_name);
		} else {
			tv_name = (TextView) convertView.getTag();
		}
		tv_name.setText(mList.get(position).getName());
		// Both branches set the text color and the background, because a recycled row may still
		// carry the other state. For example, with mCheckPosition 1, row 1 is highlighted and rows
		// 0 and 2 are plain.
		if (position == mCheckPosition) {
			tv_name.setTextColor(Color.parseColor("#52B318"));
			convertView.setBackgroundColor(Color.WHITE);
		} else {
			tv_name.setTextColor(Color.parseColor("#494949"));
			convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
		}
		return convertView;
	}
}
