/*
 * Lists the user's coupons either as available or not, chosen by a flag fixed at construction.
 * Each row shows the discount amount, shop name, minimum spend and validity period. It also shows
 * an arrow when the coupon has a shop id, and an expiry warning only in available mode. Settings
 * that depend only on the flag are applied once when a row is inflated, and settings that depend
 * on the coupon are applied on every bind.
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

/**
 * 我的优惠券适配器
 */
public class MyCouponAdapter extends BaseAdapter {

    private BaseActivity mAct;
    private ArrayList<Coupon> mList;
    private LayoutInflater mInflater;
    //是否为可用的优惠券
    private boolean mIsAvailable = false;

    /**
     * @param act
     * @param list
     * @param isAvailable 是否为可用的优惠券
     */
    public MyCouponAdapter(BaseActivity act, ArrayList<Coupon> list, boolean isAvailable) {
        this.mAct = act;
        this.mInflater = act.getLayoutInflater();
        this.mList = list;
        mIsAvailable = isAvailable;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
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

            // These settings depend only on the constructor flag, so applying them once per
            // inflated row stays correct when this adapter recycles the view.
            viewHolder.ivCheck.setVisibility(View.INVISIBLE);
            viewHolder.ivNext.setVisibility(View.VISIBLE);
            if (!mIsAvailable) {
                // Coupons that are not available get the couponed_bg background, while available
                // ones keep the layout's default.
                viewHolder.rlCoupon.setBackgroundResource(R.drawable.couponed_bg);
            }
            viewHolder.tvShortCash.setBackgroundResource(R.color.red);
            // The warning's text and red background never change; only its visibility is set per
            // coupon below.
            viewHolder.tvShortCash.setText("优惠券即将过期，请尽快使用哦~");
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        Coupon couponInfo = mList.get(position);
        //shopId 不为空时显示进入店铺的箭头
        if (TextUtils.isEmpty(couponInfo.getShopId())) {
            // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without a shop
            // line up.
            viewHolder.ivNext.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ivNext.setVisibility(View.VISIBLE);
        }
        // Concatenating with "" turns the amount into a String, so setText receives text rather
        // than a number.
        viewHolder.tvCouponUsableCash.setText(couponInfo.getCouponUsableCash() + "");
        viewHolder.tvShopName.setText(couponInfo.getShopName());
        viewHolder.tvCouponRequiredCash.setText(mAct.getString(R.string.coupon_des2, couponInfo.getCouponRequireCash()));
        // Start and end times both go through StrUtil.getDate and fill the two placeholders of
        // coupon_use_time in that order.
        String start = StrUtil.getDate(couponInfo.getCouponStartTime());
        String end = StrUtil.getDate(couponInfo.getCouponEndTime());
        viewHolder.tvUseTime.setText(mAct.getString(R.string.coupon_use_time, start, end));

        //快到期了提醒
        if (mIsAvailable && couponInfo.showDeprecatedWarn()) {
            // The warning needs both available mode and showDeprecatedWarn returning true; e.g. an
            // expiring coupon listed in the other mode stays hidden.
            viewHolder.tvShortCash.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvShortCash.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class Holder {
        //已使用｜未使用状态
        ProportionLinearLayout rlCoupon;
        //优惠金额
        TextView tvCouponUsableCash;
        //图标
        ImageView ivCheck;
        ImageView ivNext;
        //商店名
        TextView tvShopName;
        //使用金额限制
        TextView tvCouponRequiredCash;
        //使用时限（开始和结束时间）
        TextView tvUseTime;
        TextView tvShortCash;

    }
}
