/*
 * Shows each buyer-show group as a tile with its first picture and its picture count. Rows are
 * inflated once and reused through a Holder stored in the view's tag, so findViewById runs only on
 * inflation.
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
import com.dallara.diy_teapot.entity.TeapotShowWrap;

import java.util.ArrayList;

/**
 * 买家秀展示
 */
public class BuyerShowAdapter extends BaseAdapter {

	private ArrayList<TeapotShowWrap> mList;
	private BaseActivity mAct;
	private LayoutInflater mInflater;

	public BuyerShowAdapter(BaseActivity act, ArrayList<TeapotShowWrap> list) {
		mList = list;
		mAct = act;
		mInflater = act.getLayoutInflater();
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
			convertView = mInflater.inflate(R.layout.item_buyer_show, parent, false);
			holder = new Holder();
			convertView.setTag(holder);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_pic_num);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TeapotShowWrap item = mList.get(position);
		// The new load goes into the recycled ImageView, so Glide replaces the picture from the
		// row's earlier item.
		Glide.with(mAct).load(item.getFirstImgUrl()).into(holder.ivPic);
		// The empty-string prefix makes the count text. TextView.setText(int) would instead treat
		// the number as a string resource id. A size of 3, for example, is shown as "3".
		holder.tvNum.setText("" + item.getSize());
		return convertView;
	}

	private static class Holder {
		ImageView ivPic;
		TextView tvNum;
	}

}
