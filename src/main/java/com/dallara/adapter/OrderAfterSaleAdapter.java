/*
 * Fills rows of an after-sale order list from OrderInfo records. It reuses the order history row
 * layout, showing product, price and seller details plus a single after-sale button. That button
 * appears for every status except "6" and "7", and no click handling is attached to it here. The
 * list is held by reference, so any change to it needs notifyDataSetChanged.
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
import com.dallara.entity.OrderInfo;
import com.dallara.util.StrUtil;

import java.util.ArrayList;

public class OrderAfterSaleAdapter extends MyBaseAdapter {
	
	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<OrderInfo> mList;
	
	public OrderAfterSaleAdapter(BaseActivity mActivity,
			ArrayList<OrderInfo> mList) {
		super();
		this.mActivity = mActivity;
		this.mInflater = LayoutInflater.from(mActivity);
		this.mList = mList;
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
            convertView = mInflater.inflate(R.layout.item_order_history, parent, false);
            holder = new Holder();
            holder.tv_seller_name = (TextView) convertView.findViewById(R.id.tv_seller_name);
            holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
            holder.tv_left_time = (TextView) convertView.findViewById(R.id.tv_left_time);
            holder.iv_product_pic = (ImageView) convertView.findViewById(R.id.iv_product_pic);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.tv_product_introduce = (TextView) convertView.findViewById(R.id.tv_product_introduce);
            holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
            // The holder field tv_to_request is bound to the layout's tv_after_sale view.
            holder.tv_to_request = (TextView) convertView.findViewById(R.id.tv_after_sale);
            // The remaining-time text is never used in this list, so it is hidden once at
            // inflation and stays hidden when the row is recycled.
            holder.tv_left_time.setVisibility(View.GONE);
            convertView.setTag(holder);
        }else {
        	holder = (Holder) convertView.getTag();
        }
        
        OrderInfo info = mList.get(position);
        
        Glide.with(mActivity).load(info.getGoodsImageUrl()).centerCrop()
        	.placeholder(R.drawable.default_tea_product).into(holder.iv_product_pic);
        holder.tv_seller_name.setText(info.getNickName());
        holder.tv_order_state.setText(StrUtil.getStateStr(info.getOrderStatus()));
        // Unlike the order history list, the unit price here goes through the price string
        // resource instead of a literal currency prefix.
        holder.tv_price.setText(mActivity.getString(R.string.price, info.getGoodsPrice()));
        holder.tv_count.setText("x" + info.getBuyCount());
        holder.tv_product_name.setText(info.getGoodsName());
        holder.tv_product_introduce.setText(info.getGoodsDes());
        holder.tv_total_price.setText(mActivity.getString(R.string.total_price_structure,
        		info.getPayPrice()));
        // Both branches set visibility so a recycled row never keeps its previous order's state;
        // for example status "6" hides the button and "3" shows it.
        if (info.getOrderStatus().equals("6") || info.getOrderStatus().equals("7")) {
			holder.tv_to_request.setVisibility(View.GONE);
		}else {
			holder.tv_to_request.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	/**
	 * Holds the views looked up once per inflated row; it is stored as the row's tag.
	 */
	class Holder {
		TextView tv_seller_name;
		TextView tv_order_state;
		TextView tv_left_time;
		ImageView iv_product_pic;
		TextView tv_price;
		TextView tv_count;
		TextView tv_product_name;
		TextView tv_product_introduce;
		TextView tv_total_price;
		TextView tv_to_request;
	}
}
