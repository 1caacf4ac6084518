/*
 * Shows each Voucher's title in a recycled voucher_list_item row, with the title view cached in a
 * Holder tag. Item ids equal positions. On every bind, refreshListenTarget records in the holder
 * which voucher the row now shows. It attaches a single click listener to the title the first time
 * a holder is bound.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.Voucher;

import java.util.ArrayList;

/**
 * 电子券列表
 */
public class VoucherListAdapter extends MyBaseAdapter {

	private ArrayList<Voucher> mList;
	private LayoutInflater mInflater;
	
	private BaseActivity mActivity;

	public VoucherListAdapter(ArrayList<Voucher> list, BaseActivity activity) {
		mList = list;
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}
	/**
	 * Swaps in the new list reference and redraws. Later changes to the passed list appear after
	 * the next notify.
	 */
	public void refreshList(ArrayList<Voucher> list) {
		this.mList = list;
		this.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.voucher_list_item, parent, false);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.voucher_listItem_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Voucher sInfo = mList.get(position);
		holder.tv_name.setText(sInfo.getTitle());
		
		// This runs on each bind so the holder's sInfo follows the row through recycling.
		holder.refreshListenTarget(sInfo);

		return convertView;
	}
	class Holder {
		TextView tv_name;
		
		Voucher sInfo;
		View.OnClickListener listener;
		/**
		 * The listener is created lazily and only once per holder. Later binds only replace sInfo.
		 */
		void refreshListenTarget(Voucher shareInfo) {
			this.sInfo = shareInfo;
			if(listener == null) {
				listener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						default:
							break;
						}
					}
				};
				tv_name.setOnClickListener(listener);
				
			}
		}
		
	}

}
