/*
 * Lists teapot option choices by name and marks the checked ones with a green background and white
 * text. It only reads each Material's isChecked flag. The screen that owns the list flips the
 * flags and then refreshes the adapter to redraw.
 */
package com.dallara.diy_teapot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.diy_teapot.entity.Material;

import java.util.ArrayList;

/**
 * 壶坯、容量等选项，选中项（isChecked）高亮。选中状态由调用者改好后刷新。
 */
public class MaterialAdapter extends MyBaseAdapter {

	private BaseActivity mAct;
	private LayoutInflater mInflater;
	private ArrayList<Material> mList;

	public MaterialAdapter(BaseActivity act, ArrayList<Material> list) {
		mAct = act;
		mInflater = act.getLayoutInflater();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_name;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_material, parent, false);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// The single TextView is stored directly as the tag, so recycled rows skip the lookup.
			convertView.setTag(tv_name);
		} else {
			tv_name = (TextView) convertView.getTag();
		}
		Material item = mList.get(position);
		tv_name.setText(item.getItemName());
		// Both branches set the background and the text color, because a recycled view still
		// carries the look of the row it showed last. Setting only the checked style would leave
		// stale highlights.
		if (item.isChecked()) {
			tv_name.setBackgroundResource(R.drawable.shape_green1);
			tv_name.setTextColor(mAct.getResources().getColor(R.color.white));
		} else {
			tv_name.setBackgroundResource(R.drawable.shape_gray_frame);
			tv_name.setTextColor(mAct.getResources().getColor(R.color.color_666666));
		}
		return convertView;
	}
}
