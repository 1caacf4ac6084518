/*
 * Shows one page of the user's coupons in a pull-to-refresh list and loads them from the server 20
 * at a time. A header pull resets the cursor mBeginId to "0", and a footer pull sets it to the
 * sort id of the last loaded coupon; both then call getCouponList. The response reaches the static
 * CouponHandler, which parses the JSON and passes the coupons to setCouponList. That method
 * replaces the list when the cursor is "0" and appends otherwise, and the adapter shares the same
 * list. The tab index is sent as the coupon type and also sets the adapter flag.
 */
package com.dallara.tab;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.ShopGoodsActivity;
import com.dallara.adapter.MyCouponAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.Coupon;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心-优惠券
 */
public class MyCouponTab {
    private BaseActivity mAct;
    private View mRootView;
    private AbPullToRefreshView mPullView;
    private ListView mListView;
    private MyCouponAdapter mAdapter;
    private ArrayList<Coupon> mList;
    /**
     * Sent to the server as couponType, and also decides the adapter flag, which is true only for
     * index 0.
     */
    private int mIndex;     //页面下标
    /**
     * Paging cursor: "0" asks for the first page, and the response then replaces mList instead of
     * being appended to it.
     */
    private String mBeginId = "0";

    public MyCouponTab(BaseActivity act, ViewGroup parent, int index) {
        this.mAct = act;
        this.mIndex = index;
        mRootView = act.getLayoutInflater().inflate(R.layout.page_my_coupon, parent, false);
        mPullView = (AbPullToRefreshView) mRootView.findViewById(R.id.pull_view);
        mListView = (ListView) mRootView.findViewById(R.id.list_view);
        registerListeners();
        mList = new ArrayList<>();
        // The adapter holds mList itself, so setCouponList only needs to change the list and call
        // notifyDataSetChanged.
        mAdapter = new MyCouponAdapter(mAct, mList, index == 0);
        mListView.setAdapter(mAdapter);
    }

    public View getRootView() {
        return mRootView;
    }

    private void registerListeners() {
        mPullView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                mBeginId = "0";
                getCouponList();
            }
        });
        mPullView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                // With nothing loaded, a footer pull acts as a first-page load.
                if (mList.isEmpty()) {
                    mBeginId = "0";
                } else {
                    // The last coupon's sort id becomes the cursor; if it is "57", the next
                    // request sends beginId "57".
                    mBeginId = mList.get(mList.size() - 1).getSortId();
                }
                getCouponList();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position indexes mList directly, and a coupon without a shop id
                // ignores the click.
                String shopId = mList.get(position).getShopId();
                if (!TextUtils.isEmpty(shopId)) {
                    Intent intent = new Intent(mAct, ShopGoodsActivity.class);
                    intent.putExtra("shopId", shopId);
                    mAct.startActivity(intent);
                }
            }
        });
    }

    /**
     * 判断是否刷新
     */
    public void judgeRefresh() {
        // Loads only when the list is empty, so coming back to the tab keeps the pages already
        // shown.
        if (mList.isEmpty()) {
            mPullView.headerRefreshing();
        }
    }

    /**
     * 停止刷新
     */
    private void stopRefresh() {
        // Ends whichever indicator is active, and the header refresh is checked first.
        if (mPullView.isRefreshing()) {
            mPullView.onHeaderRefreshFinish();
        } else if (mPullView.isLoading()) {
            mPullView.onFooterLoadFinish();
        }
    }

    private void getCouponList() {
        JSONObject object = new JSONObject();
        try {
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            object.put("couponType", mIndex);
            object.put("beginId", mBeginId);
            // Page size; the footer cursor assumes each later page continues after the last
            // received coupon.
            object.put("count", 20);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=myCouponInfos",
                    object.toString(), new CouponHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCouponList(List<Coupon> list) {
        if (list.isEmpty()) {
            // An empty first page means the user has no coupons, while an empty later page means
            // everything has been loaded.
            if (mBeginId.equals("0")) {
                mAct.showToast("尚无优惠券");
            } else {
                mAct.showToast(R.string.already_all_data);
            }
        }
        // The cursor is read when the response arrives, so a header refresh replaces the old
        // contents instead of duplicating them.
        if (mBeginId.equals("0")) {
            mList.clear();
        }
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    private static class CouponHandler extends NetHandler {
        /**
         * The soft reference lets the tab be collected while a request is pending, so every
         * callback checks get() for null first.
         */
        private SoftReference<MyCouponTab> ref;

        public CouponHandler(MyCouponTab tab) {
            this.ref = new SoftReference<>(tab);
        }

        @Override
        public void netNull() {
            if (ref.get() != null) {
                ref.get().mAct.showToast(R.string.no_net);
                // With no network, this callback stops the indicator itself.
                ref.get().stopRefresh();
            }
        }

        @Override
        public void netSuccess(Message msg) {
            MyCouponTab tab = ref.get();
            if (tab != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    // "GOOD" marks success, and content then holds the coupon array; any other
                    // code means content carries a message to show.
                    if (object.getString("code").equals("GOOD")) {
                        Type type = new TypeToken<List<Coupon>>(){}.getType();
                        List<Coupon> list = new Gson().fromJson(object.getString("content"), type);
                        tab.setCouponList(list);
                    } else {
                        tab.mAct.showToast(object.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error only shows a toast, and the indicator is left to netFinish.
                    tab.mAct.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if (ref.get() != null) {
                ref.get().mAct.showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if (ref.get() != null) {
                ref.get().stopRefresh();
            }
        }
    }
}
