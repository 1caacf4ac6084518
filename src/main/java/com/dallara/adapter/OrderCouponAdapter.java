/*
 * Shows the coupons for an order in a list where the user may check at most one coupon per shop.
 * Whether the list holds usable coupons is fixed at construction; an unavailable list gets a
 * grayed background, a hidden check mark and a shortfall text. Checked state lives on the Coupon
 * objects in the caller's list, so the caller reads the user's choice from the list it passed in.
 */
package com.dallara.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.Coupon;
import com.dallara.util.StrUtil;
import com.dallara.widget.ProportionLinearLayout;

import java.util.ArrayList;

public class OrderCouponAdapter extends BaseAdapter{
	
	private BaseActivity mAct;
	private LayoutInflater mInflater;
	private ArrayList<Coupon> mList;
	/**
	 * Fixed for the adapter's lifetime, so styling applied once at inflation fits every row that
	 * is recycled later.
	 */
	private boolean mIsAvailable;
	
	public OrderCouponAdapter(BaseActivity mAct, ArrayList<Coupon> mList, boolean mIsAvailable){
		this.mAct = mAct;
		mInflater = mAct.getLayoutInflater();
		this.mList = mList;
		this.mIsAvailable = mIsAvailable;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		final Coupon item = mList.get(pos);
		Holder viewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_coupon_order, parent, false);
			viewHolder = new Holder();
			convertView.setTag(viewHolder);
			
			viewHolder.rlCoupon = (ProportionLinearLayout) convertView.findViewById(R.id.rl_coupon);
			viewHolder.tvCouponUsableCash = (TextView) convertView.findViewById(R.id.tv_coupon_usable_cash);
			viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
			viewHolder.ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
			viewHolder.tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHolder.tvCouponRequiredCash = (TextView) convertView.findViewById(R.id.tv_coupon_required_cash);
			viewHolder.tvUseTime = (TextView) convertView.findViewById(R.id.tv_use_time);
			viewHolder.tvShortCash = (TextView) convertView.findViewById(R.id.tv_short_cash);
			
			// Applied only when a row is inflated, which is enough because every row shares the
			// same flag.
			if(!mIsAvailable){
				viewHolder.tvShortCash.setVisibility(View.VISIBLE);
				viewHolder.rlCoupon.setBackgroundResource(R.drawable.couponed_bg);
				viewHolder.ivCheck.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder = (Holder) convertView.getTag();
		}
		
		if(!mIsAvailable){
			// In the unavailable list the next arrow shows only for coupons that have a shop id;
			// in the available list it stays as inflated.
			if(TextUtils.isEmpty(item.getShopId())){
				viewHolder.ivNext.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.ivNext.setVisibility(View.VISIBLE);
			}
		}
		
		// Checked state sets both the icon and the background on every bind, overriding the
		// background set at inflation.
		if(item.isCheck()){
			viewHolder.ivCheck.setImageResource(R.drawable.coupon_seleted);
			viewHolder.rlCoupon.setBackgroundResource(R.drawable.coupon_bg);
		}else{
			viewHolder.ivCheck.setImageResource(R.drawable.coupon_select);
			viewHolder.rlCoupon.setBackgroundResource(R.drawable.couponed_bg);
		}
		
		// The concatenation turns the amount into text, so setText does not read an int as a
		// resource id.
		viewHolder.tvCouponUsableCash.setText(item.getCouponUsableCash() + "");
		viewHolder.tvShopName.setText(item.getShopName());
		viewHolder.tvCouponRequiredCash.setText(mAct.getString(R.string.coupon_des2, item.getCouponRequireCash()));
		viewHolder.tvUseTime.setText(mAct.getString(R.string.coupon_use_time, StrUtil.getDate(item.getCouponStartTime()), StrUtil.getDate(item.getCouponEndTime())));
		viewHolder.tvShortCash.setText(mAct.getString(R.string.short_coupon_cash, item.getShortCash()));
	
		// A new listener on each bind captures this row's item, so a recycled view never toggles a
		// coupon it no longer shows.
		viewHolder.ivCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(item.isCheck()){
					item.setCheck(false);
				}else{
					// only one coupon per shop may be checked
					for(Coupon coupon : mList){
						// Every coupon sharing this shop id is cleared, this one included, before
						// it is checked. For example, with A and B from one shop and A checked,
						// clicking B clears A and checks B, while coupons from other shops keep
						// their state.
						if(item.getShopId().equals(coupon.getShopId())){
							coupon.setCheck(false);
						}
					}
					item.setCheck(true);
				}
				// Redraws all rows so that coupons cleared in the loop lose their check marks too.
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	private class Holder{
		ProportionLinearLayout rlCoupon;
		TextView tvCouponUsableCash;
		ImageView ivCheck;
		ImageView ivNext;
		TextView tvShopName;
		TextView tvCouponRequiredCash;
		TextView tvUseTime;
		TextView tvShortCash;
	}
}
