/*
 * Builds one page of a coupon list for an order screen, with behaviour chosen by index. With index
 * 0 the adapter is told the coupons are selectable and a confirm button is shown that hands the
 * list back as the activity result and finishes the activity; with index 1 tapping a coupon opens
 * that coupon's shop goods when it has a shop id. getRootView returns the inflated page for the
 * caller to place.
 */
package com.dallara.tab;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.activity.ShopGoodsActivity;
import com.dallara.adapter.OrderCouponAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.Coupon;

import java.util.ArrayList;

public class OrderCouponTab {

    private View mRootView;
    private ListView mLvCoupon;
    private TextView mTvsure;
    private ArrayList<Coupon> mList;
    private OrderCouponAdapter mAdapter;

    private BaseActivity mAct;
    private int mIndex;

    public OrderCouponTab(BaseActivity act, int index, ViewGroup parent, ArrayList<Coupon> list) {
        this.mAct = act;
        this.mIndex = index;
        mRootView = act.getLayoutInflater().inflate(R.layout.page_coupon, parent, false);

        mLvCoupon = (ListView) mRootView.findViewById(R.id.lv_coupon);
        mTvsure = (TextView) mRootView.findViewById(R.id.tv_sure);
        // The caller's list is stored as given, and this same object is what the confirm button
        // returns.
        mList = list;
        if (index == 0) {
            //使用优惠券
            mTvsure.setVisibility(View.VISIBLE);
        }

        // The third argument is true only for index 0.
        mAdapter = new OrderCouponAdapter(mAct, mList, index == 0);
        mLvCoupon.setAdapter(mAdapter);

        mTvsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result is RESULT_OK with the list under the key "list", which requires
                // Coupon to be Parcelable.
                intent.putParcelableArrayListExtra("list", mList);
                mAct.setResult(Activity.RESULT_OK, intent);
                mAct.finish();
            }
        });

        if (index == 1) {
            //优惠券跳转
            mLvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String shopId = mList.get(position).getShopId();
                    // Coupons with a null or empty shop id ignore the tap.
                    if (!TextUtils.isEmpty(shopId)) {
                        Intent intent = new Intent(mAct, ShopGoodsActivity.class);
                        intent.putExtra("shopId", shopId);
                        mAct.startActivity(intent);
                    }
                }
            });
        }
    }

    public View getRootView() {
        return mRootView;
    }
}
