/*
 * Lists shop coupons, and each row shows the usable amount, a description built from the required
 * spend and the usable amount, and a claim status. The row background and status label switch on
 * getAlreadyGot: zero gets the unclaimed look, and any other value the claimed one. It extends
 * BaseAdapter directly and recycles rows through a tagged Holder.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.Coupon;

import java.util.ArrayList;

public class ShopCouponAdapter extends BaseAdapter {

    private BaseActivity mAct;
    private LayoutInflater mInflater;
    private ArrayList<Coupon> mList;

    public ShopCouponAdapter(BaseActivity act, ArrayList<Coupon> list) {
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
        Holder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_shop_coupon, parent, false);
            viewHolder = new Holder();
            // The holder is tagged before its fields are filled, which works because the same
            // object is filled right after.
            convertView.setTag(viewHolder);

            viewHolder.llCouponBg = (LinearLayout) convertView.findViewById(R.id.ll_coupon_bg);
            viewHolder.tvCouponUsableCash = (TextView) convertView.findViewById(R.id.tv_coupon_usable_cash);
            viewHolder.tvCouponRequiredCash = (TextView) convertView.findViewById(R.id.tv_coupon_required_cash);
            viewHolder.tvGetStatus = (TextView) convertView.findViewById(R.id.tv_get_status);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        Coupon item = mList.get(position);
        // Concatenating with "" makes setText receive a string, whatever type the getter returns.
        viewHolder.tvCouponUsableCash.setText("" + item.getCouponUsableCash());
        // coupon_des is formatted with the required spend first and the usable amount second.
        viewHolder.tvCouponRequiredCash.setText(mAct.getString(R.string.coupon_des, item.getCouponRequireCash(), item.getCouponUsableCash()));

        // Both branches set the background and the label, so a recycled row never keeps the
        // previous coupon's state.
        if (item.getAlreadyGot() == 0) {
            viewHolder.llCouponBg.setBackgroundResource(R.drawable.couponshop_bg);
            viewHolder.tvGetStatus.setText("点击领取");
        } else {
            viewHolder.llCouponBg.setBackgroundResource(R.drawable.couponshoped_bg);
            viewHolder.tvGetStatus.setText("已领取");
        }

        return convertView;
    }

    private static class Holder {
        LinearLayout llCouponBg;
        TextView tvCouponUsableCash;
        TextView tvCouponRequiredCash;
        TextView tvGetStatus;//点击领取 已领取
    }
}
