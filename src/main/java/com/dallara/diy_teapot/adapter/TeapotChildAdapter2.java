/*
 * Lists teapot names and highlights the checked ones with green text and a visible underline;
 * unchecked ones get gray text and a hidden line. The check state is read from each TeapotChild on
 * every bind, so after it changes the owner must call notifyDataSetChanged for the highlight to
 * move.
 */
package com.dallara.diy_teapot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.entity.TeapotChild;

import java.util.ArrayList;

/**
 * 壶名列表，选中项高亮显示
 */
public class TeapotChildAdapter2 extends BaseAdapter {

	private BaseActivity mAct;
	private ArrayList<TeapotChild> mList;
	private LayoutInflater mInflater;

	public TeapotChildAdapter2(BaseActivity act, ArrayList<TeapotChild> list) {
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
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_teapot_3, parent, false);
			holder = new Holder();
			convertView.setTag(holder);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_teapot_name);
			holder.viewLine = convertView.findViewById(R.id.view_line);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TeapotChild item = mList.get(position);
		holder.tvName.setText(item.getPotName());
		
		// Both branches set the color and the line visibility, so a recycled view never keeps the
		// previous item's highlight.
		if(item.isChecked()){
			holder.tvName.setTextColor(mAct.getResources().getColor(R.color.text_green_1));
			holder.viewLine.setVisibility(View.VISIBLE);
		}else{
			holder.tvName.setTextColor(mAct.getResources().getColor(R.color.text_gray_1));
			// INVISIBLE keeps the line's space, so names do not shift as the selection moves.
			holder.viewLine.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class Holder {
		TextView tvName;
		View viewLine;
	}
}
