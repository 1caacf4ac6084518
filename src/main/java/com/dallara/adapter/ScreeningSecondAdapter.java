/*
 * Second-level category list whose rows show TeaType names. A row is marked with the highlight
 * color and a visible check only when mShowCheck is true and its position equals mCheckPosition.
 * The three setters store their value without refreshing, so callers must notify the list after
 * using them.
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
 * 筛选的二级分类列表；showCheck 为 true 时选中项高亮并打勾。
 */
public class ScreeningSecondAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;
	private List<TeaType> mList;
	private int mCheckPosition;
	private boolean mShowCheck;

	public ScreeningSecondAdapter(Context context, List<TeaType> list, int checkPosition, boolean showCheck) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mCheckPosition = checkPosition;
		mShowCheck = showCheck;
	}

	public void setDataList(List<TeaType> list) {
		// Replaces the list reference. getCount and getView read the new list once the adapter is
		// refreshed.
		mList = list;
	}

	public void setCheckPosition(int checkPosition) {
		mCheckPosition = checkPosition;
	}

	public void setShowCheck(boolean showCheck) {
		mShowCheck = showCheck;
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
			convertView = mInflater.inflate(R.layout.item_screening_second, parent, false);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_check = (TextView) convertView.findViewById(R.id.tv_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_name.setText(mList.get(position).getName());
		// Both conditions must hold. With showCheck false and checkPosition 2, row 2 looks like
		// every other row.
		if (mShowCheck && position == mCheckPosition) {
			holder.tv_name.setTextColor(Color.parseColor("#52B318"));
			holder.tv_check.setVisibility(View.VISIBLE);
		} else {
			holder.tv_name.setTextColor(Color.parseColor("#494949"));
			// INVISIBLE, unlike GONE, keeps the check's space in the layout whether or not a row
			// is checked.
			holder.tv_check.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class Holder {
		TextView tv_name;
		TextView tv_check;
	}
}
