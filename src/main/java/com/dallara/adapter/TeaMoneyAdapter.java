/*
 * Feeds a list view with tea-coin ledger rows, one per MoneyDetail, showing its type, amount and
 * time. The adapter keeps the caller's list by reference, and count, lookup and row binding all
 * read that list directly. Callers therefore change the list and then refresh the adapter. Row
 * views are reused through a Holder stored in each view's tag.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.MoneyDetail;

import java.util.ArrayList;

/**
 * 茶币明细：类型、数值、时间。
 */
public class TeaMoneyAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<MoneyDetail> mList;

	public TeaMoneyAdapter(ArrayList<MoneyDetail> list, BaseActivity activity) {
		mList = list;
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
		// The row id is just the index, so an item's id changes when an item before it is added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A fresh view is inflated and its three text views are looked up once and cached in the
		// tag. Recycled views skip the lookups and reuse the cached Holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tea_money, parent, false);
			holder = new Holder();
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MoneyDetail item = mList.get(position);
		holder.tv_type.setText(item.getCurrencyDetailType());
		holder.tv_value.setText(item.getCurrencyValue());
		holder.tv_time.setText(item.getCreateTime());
		return convertView;
	}

	private static class Holder {
		TextView tv_type;
		TextView tv_value;
		TextView tv_time;
	}
}
