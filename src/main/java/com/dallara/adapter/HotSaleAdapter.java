/*
 * Renders each pre-purchase product as a card with the seller's avatar and nickname, a formatted
 * release time, the product name and description, price, struck-through market price, sold count,
 * and up to three thumbnails. getView inflates a row only when no recycled view is given and
 * caches its children in Holder. It rebinds every field on each call, so a recycled row never
 * keeps the previous product's data. All images load through Glide with placeholder drawables.
 */
package com.dallara.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.PrePurchaseProduct;
import com.dallara.util.StrUtil;

import java.util.ArrayList;

public class HotSaleAdapter extends MyBaseAdapter {
	private BaseActivity mActivity;
	private ArrayList<PrePurchaseProduct> mList;
	private LayoutInflater mInflater;

	public HotSaleAdapter(BaseActivity activity, ArrayList<PrePurchaseProduct> list) {
		this.mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
		this.mList = list;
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
		PrePurchaseProduct tea = mList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_hot_sale, parent, false);
			holder = new Holder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_seller_name = (TextView) convertView.findViewById(R.id.tv_seller_name);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.ll_product_pics = (LinearLayout) convertView.findViewById(R.id.ll_product_pics);
			// The layout has exactly three thumbnail slots; the array lets the binding loop
			// address them by index 0 to 2.
			holder.iv_Product_Pics = new ImageView[] {
					(ImageView) convertView.findViewById(R.id.iv_product_pic_0),
					(ImageView) convertView.findViewById(R.id.iv_product_pic_1),
					(ImageView) convertView.findViewById(R.id.iv_product_pic_2) };
			holder.tv_product_introduce = (TextView) convertView.findViewById(R.id.tv_product_introduce);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_market_price = (TextView) convertView.findViewById(R.id.tv_market_price);
			// The strike-through flag is ORed into the existing paint flags once at inflation, and
			// recycled rows keep it.
			holder.tv_market_price.setPaintFlags(holder.tv_market_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv_copies = (TextView) convertView.findViewById(R.id.tv_copies);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Glide.with(mActivity).load(tea.getHeadImageUrl()).centerCrop().placeholder(R.drawable.default_head_round)
				.into(holder.iv_head);
		ArrayList<String> productList = tea.getThumbnailUrls();
		// The thumbnail count is capped at the three slots: 5 URLs show 3, 2 URLs show 2 and hide
		// the third slot, and 0 URLs hide the whole picture strip.
		int size = 0;
		if (productList.size() >= 3) {
			size = 3;
		} else {
			size = productList.size();
		}
		if (size == 0) {
			holder.ll_product_pics.setVisibility(View.GONE);
		} else {
			holder.ll_product_pics.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				holder.iv_Product_Pics[i].setVisibility(View.VISIBLE);
				Glide.with(mActivity).load(productList.get(i)).centerCrop().placeholder(R.drawable.default_tea_product)
						.into(holder.iv_Product_Pics[i]);
			}
			// Unused slots become INVISIBLE rather than GONE so they still occupy their layout
			// space; this also hides slots a recycled row had made visible.
			for (int i = size; i < 3; i++) {
				holder.iv_Product_Pics[i].setVisibility(View.INVISIBLE);
			}
		}

		holder.tv_seller_name.setText(tea.getNickName());
		holder.tv_date.setText(StrUtil.formatTeaPublishTime(tea.getReleaseTime()));
		holder.tv_product_name.setText(tea.getGoodsName());
		holder.tv_product_introduce.setText(tea.getGoodsDes());
		// Price and market price share the R.string.price format, each filling it with its own raw
		// value.
		holder.tv_price.setText(mActivity.getString(R.string.price, tea.getGoodsPrice()));
		holder.tv_market_price.setText(mActivity.getString(R.string.price, tea.getMarketPrice()));
		holder.tv_copies.setText(mActivity.getString(R.string.has_sold_copies, tea.getOrderedCount()));
		return convertView;
	}

	/**
	 * Non-static inner holder filled once per inflated row and reached again through the view's
	 * tag.
	 */
	class Holder {
		ImageView iv_head;
		TextView tv_seller_name;
		TextView tv_date;
		TextView tv_product_name;
		LinearLayout ll_product_pics;
		ImageView[] iv_Product_Pics;
		TextView tv_product_introduce;
		TextView tv_price;
		TextView tv_market_price;
		TextView tv_copies;
	}
}
