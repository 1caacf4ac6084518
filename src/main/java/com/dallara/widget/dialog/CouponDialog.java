/*
 * Lists store coupons along the bottom of the screen and lets the user claim the unclaimed ones
 * over the network. CouponAdapter renders mCouponList and wires a claim button only on rows whose
 * getAlreadyGot() is 0. Tapping that button stores the row's coupon in mToGetCoupon and calls
 * getCoupon, which posts the phone number and coupon id as JSON. GetHandler reports progress and
 * errors through the owning BaseActivity. On a "GOOD" code it marks that same coupon as claimed
 * and refreshes the list. The list is held by reference, so the caller's coupon objects are
 * changed in place.
 */
package com.dallara.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.Coupon;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.DisplayUtil;
import com.dallara.util.StrUtil;
import com.dallara.widget.ProportionLinearLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到店优惠券领取Dialog
 */
public class CouponDialog extends Dialog {

    /**
     * Owning activity, used for string formatting, toasts and the progress dialog; its inflater is
     * taken in the constructor.
     */
    private BaseActivity mAct;
    private LayoutInflater mInflater;
    /**
     * Backing list that the adapter indexes directly; an empty list shows no rows.
     */
    private List<Coupon> mCouponList;

    private CouponAdapter mAdapter;
    /**
     * Set just before getCoupon runs, and read both when the request is built and when GetHandler
     * handles the reply.
     */
    private Coupon mToGetCoupon;

    public CouponDialog(BaseActivity act, List<Coupon> couponList) {
        super(act, R.style.theme_for_share_dialog);
        this.mAct = act;
        this.mInflater = act.getLayoutInflater();
        this.mCouponList = couponList;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_shop_coupon);
        ListView lvCoupon = (ListView) findViewById(R.id.lv_coupon);
        TextView tvClose = (TextView) findViewById(R.id.tv_close);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Full screen width with bottom gravity turns the window into a sheet along the bottom
        // edge; setAttributes pushes the change to the window.
        params.width = DisplayUtil.screenWPx();
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        mAdapter = new CouponAdapter();
        lvCoupon.setAdapter(mAdapter);

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    /**
     * Row adapter over mCouponList; item ids are simply the row positions.
     */
    private class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCouponList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCouponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder reuse: a new row is inflated and its child views are cached in a Holder
            // tag once, while recycled rows fetch that Holder back from the tag.
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_coupon, parent, false);
                holder = new Holder();
                convertView.setTag(holder);
                holder.rlCoupon = (ProportionLinearLayout) convertView.findViewById(R.id.rl_coupon);
                holder.tvCouponUsableCash = (TextView) convertView.findViewById(R.id.tv_coupon_usable_cash);
                holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
                holder.tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
                holder.tvCouponRequiredCash = (TextView) convertView.findViewById(R.id.tv_coupon_required_cash);
                holder.tvUseTime = (TextView) convertView.findViewById(R.id.tv_use_time);

            } else {
                holder = (Holder) convertView.getTag();
            }

            final Coupon item = mCouponList.get(position);
            // Each branch sets or clears tvState's listener because a recycled row keeps whatever
            // listener the previous coupon left on it. Clearing it keeps a claimed row from
            // sending another claim.
            if (item.getAlreadyGot() == 0) {//优惠券（未领取）
                holder.rlCoupon.setBackgroundResource(R.drawable.coupon_bg);
                holder.tvState.setText("领取");
                holder.tvState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's coupon is captured as final, so the listener claims the coupon
                        // shown when this row was bound.
                        mToGetCoupon = item;
                        getCoupon();
                    }
                });
            } else {//已领取
                holder.rlCoupon.setBackgroundResource(R.drawable.couponed_bg);
                holder.tvState.setText("已领取");
                holder.tvState.setOnClickListener(null);
            }

            // Appending "" hands setText a CharSequence; a bare int would be treated as a string
            // resource id.
            holder.tvCouponUsableCash.setText(item.getCouponUsableCash() + "");
            holder.tvShopName.setText(item.getShopName());
            // coupon_des2 and coupon_use_time are format strings, filled with the required amount
            // and with the start and end dates formatted by StrUtil.getDate.
            holder.tvCouponRequiredCash.setText(mAct.getString(R.string.coupon_des2, item.getCouponRequireCash()));
            holder.tvUseTime.setText(mAct.getString(R.string.coupon_use_time,
                    StrUtil.getDate(item.getCouponStartTime()),
                    StrUtil.getDate(item.getCouponEndTime())));
            return convertView;
        }
    }

    private class Holder {
        TextView tvShopName;    //店铺名称
        TextView tvCouponUsableCash;//可抵用的茶币数
        ProportionLinearLayout rlCoupon;
        TextView tvState;
        TextView tvCouponRequiredCash;
        TextView tvUseTime;
    }

    /**
     * 领取到店优惠券
     */
    private void getCoupon() {
        // The body is a JSON object holding phoneNum from PrefersConfig and the chosen couponId.
        // If building it throws JSONException, the error is only printed, and no request or toast
        // follows.
        JSONObject obj = new JSONObject();
        try {
            obj.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            obj.put("couponId", mToGetCoupon.getCouponId());
            AbHttpTask.getInstance().post2(
                    "http://203.0.113.10:54321/service/teabubble/business?methods=addStoreCouponInfos",
                    obj.toString(), new GetHandler());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for the claim request; netStart shows a blocking progress dialog and netFinish
     * removes it.
     */
    private class GetHandler extends NetHandler {

        @Override
        public void netNull() {
            mAct.showToast(R.string.no_net);
        }

        @Override
        public void netStart() {
            mAct.showProgressDialog("正在领取……");
        }

        @Override
        public void netSuccess(Message msg) {
            try {
                // The reply in msg.obj is parsed as a JSON string. Code "GOOD" means claimed, and
                // any other code shows the server's "content" text. A parse failure or a missing
                // key throws JSONException and shows data_parse_error instead.
                JSONObject obj = new JSONObject((String) msg.obj);
                if (obj.getString("code").equals("GOOD")) {
                    mAct.showToast("领取成功");
                    // Setting alreadyGot to 1 and notifying the adapter redraws the row in the
                    // claimed background with its button listener cleared.
                    mToGetCoupon.setAlreadyGot(1);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAct.showToast(obj.getString("content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mAct.showToast(R.string.data_parse_error);
            }
        }

        @Override
        public void netFailure() {
            mAct.showToast(R.string.unknown_error);
        }

        @Override
        public void netFinish() {
            mAct.removeProgressDialog();
        }
    }


}
