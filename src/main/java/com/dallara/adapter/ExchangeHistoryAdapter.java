/*
 * Shows exchange-history entries as rows with a product image, a date, a name, a fixed count, the
 * receiver and the shipping state. getView inflates a row only when no convertView is offered and
 * caches its views in a static Holder tag. It then rebinds every field on each call.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.HistoryExchangeItem;
import com.dallara.util.StrUtil;

import java.util.ArrayList;

public class ExchangeHistoryAdapter extends MyBaseAdapter {
	private ArrayList<HistoryExchangeItem> mList;
	private LayoutInflater mInflater;
	private BaseActivity mActivity;
	
	public ExchangeHistoryAdapter(BaseActivity activity, ArrayList<HistoryExchangeItem> list){
		mInflater = LayoutInflater.from(activity);
		mList = list;
		mActivity = activity;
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
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_exchange_history,parent,false);
			
			holder = new Holder();
			holder.iv_pic = (ImageView)convertView.findViewById(R.id.iv_pic);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_exchange_count = (TextView)convertView.findViewById(R.id.tv_exchange_count);
			holder.tv_receiver = (TextView)convertView.findViewById(R.id.tv_receiver);
			holder.tv_express_send_state = (TextView)convertView.findViewById(R.id.tv_express_send_state);
			holder.tv_express_info = (TextView)convertView.findViewById(R.id.tv_express_info);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		HistoryExchangeItem item = mList.get(position);
		Glide.with(mActivity).load(item.getImgUrl()).centerCrop().placeholder(R.drawable.default_tea_product).into(holder.iv_pic);
		holder.tv_time.setText(StrUtil.getDate(item.getTime()));
		holder.tv_name.setText(item.getName());
		// The count cell is always set to "1", whatever the item holds.
		holder.tv_exchange_count.setText("1");
		// receiver_person is a format string that takes the receiver's name as its argument.
		holder.tv_receiver.setText(mActivity.getString(R.string.receiver_person,item.getRecvPersonName()));
		// Only an express status of exactly "1" counts as shipped; those rows show the ship date
		// plus the express type and number. Any other value shows the not-sent text, and the else
		// branch clears the info line so a recycled row never keeps the previous item's tracking
		// details.
		if(item.getExpressStatus().equals("1")){
			holder.tv_express_send_state.setText(mActivity.getString(R.string.express_has_sended,
					StrUtil.getDate(item.getExpressTime())));
			holder.tv_express_info.setText(mActivity.getString(R.string.express_info,item.getExpressType(),item.getExpressNum()));
		}else{
			holder.tv_express_send_state.setText(R.string.express_not_sended);
			holder.tv_express_info.setText(null);
		}
		
		return convertView;
	}
	
	/**
	 * Static, so holders keep no reference to the adapter; its fields are filled once per inflated
	 * row.
	 */
	static class Holder{
		ImageView iv_pic;
		TextView tv_time;
		TextView tv_name;
		TextView tv_exchange_count;
		TextView tv_receiver;
		TextView tv_express_send_state;
		TextView tv_express_info;
	}

}
