/*
 * Shows teapots as tiles with a picture, a name and a lowest price. setListAndRefresh lets an
 * owner that reuses this adapter, such as a SelectArtisanAdapter row, swap in another list and
 * redraw without creating a new adapter. Views are inflated once and reused through a holder in
 * the tag.
 */
package com.dallara.diy_teapot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.entity.TeapotChild;

import java.util.ArrayList;

/*
 * 紫砂壶净身（最小单位）
 */
public class TeapotChildAdapter extends BaseAdapter {

	private ArrayList<TeapotChild> mList;
	private LayoutInflater mInflater;
	private BaseActivity mAct;

	public TeapotChildAdapter(BaseActivity act, ArrayList<TeapotChild> list) {
		mAct = act;
		mInflater = mAct.getLayoutInflater();
		mList = list;
	}

	/**
	 * Replaces the reference without copying and notifies, so the host grid redraws with the new
	 * list. The list must not be null, since getCount calls size on it.
	 */
	public void setListAndRefresh(ArrayList<TeapotChild> list) {
		mList = list;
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
		TeapotHolder holder = null;
		if (convertView == null) {
			// Attach is false because the grid adds the tile itself; the parent is used only for
			// layout params.
			convertView = mInflater.inflate(R.layout.item_teapot_2, parent, false);
			holder = new TeapotHolder();
			convertView.setTag(holder);
			holder.ivTeapotPic = (ImageView) convertView.findViewById(R.id.iv_teapot_pic);
			holder.tvTeapotName = (TextView) convertView.findViewById(R.id.tv_teapot_name);
			holder.tvTeapotPrice = (TextView) convertView.findViewById(R.id.tv_price);
		} else {
			holder = (TeapotHolder) convertView.getTag();
		}
		TeapotChild item = mList.get(position);
		Glide.with(mAct).load(item.getPotImg()).fitCenter().into(holder.ivTeapotPic);
		holder.tvTeapotName.setText(item.getPotName());
		// A lower price of 350, for example, is shown as "￥350".
		holder.tvTeapotPrice.setText("￥" + item.getLowerPrice());
		return convertView;
	}

	private static class TeapotHolder {
		ImageView ivTeapotPic;
		TextView tvTeapotName;
		TextView tvTeapotPrice;
	}
}
