/*
 * Shows one shop's page: a header with background, logo, name and rating, a horizontal row of
 * coupons the user can claim, sort options and a two-column grid of the shop's goods that can be
 * pulled down to refresh and pulled up to load more. getShopInfo posts the shop id, sort type,
 * paging cursor and page size as JSON, and MyHandler parses the reply into setBaseInfo,
 * setCouponList and setGoodsList. mLoadFlag and mBeginId are shared between the pull listeners and
 * the request, and each handler copies the flag when the request is sent. Tapping an unclaimed
 * coupon remembers it in mToGetCoupon, posts a claim through getCoupon, and GetHandler marks it as
 * claimed on success. An outer scroll view and the inner grid share touch scrolling through
 * setThreshold and setCanScroll.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.ShopCouponAdapter;
import com.dallara.adapter.ShopGoodsAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.widget.OuterScrollView;
import com.dallara.entity.Coupon;
import com.dallara.entity.GoodsInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.DisplayUtil;
import com.dallara.widget.HorizontialListView;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.dallara.yunwang.LoginSampleHelper;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the goods of the shop whose id arrives in the "shopId" intent extra; the base class
 * calls the overridden hooks that find views, set them up, register listeners and then start the
 * first load.
 */
public class ShopGoodsActivity extends BaseActivity {
    private ImageView mIvBack;
    private TextView mTvTitle;
    private View mViewTitleDivider;
    private LinearLayout mLlBottomOptions;
    private LinearLayout mLlShopDetail;
    private LinearLayout mLlCustomerService;
    private View mViewBottomDivider;
    private OuterScrollView mScrollView;
    private ImageView mIvShopBg;
    private TextView mTvShopName;
    private ImageView mIvShopLogo;
    private TextView mTvGoodRemark;
    private HorizontialListView mLvCoupon;
    private View mViewDividerBelowCoupon;
    private LinearLayout mLlOptions;
    private TextView mTvOrderIntegration;
    private TextView mTvOrderTime;
    private TextView mTvOrderSale;
    private LinearLayout mLlOrderPrice;
    private TextView mTvOrderPrice;
    private ImageView mIvOrderPrice;
    private AbPullToRefreshView mPullView;
    private GridView mGridView;

    private ShopGoodsAdapter mGoodsAdapter;
    private ArrayList<GoodsInfo> mGoodsList;
    private ShopCouponAdapter mCouponAdapter;
    private ArrayList<Coupon> mCouponList;
    /**
     * Stays null until the first successful load, so the customer service button does nothing
     * before that.
     */
    private ShopBaseInfo mBaseInfo;

    private String mShopId;
    /**
     * Paging cursor sent as beginId: "0" means from the start, otherwise the goods id of the last
     * item already shown.
     */
    private String mBeginId = "0";
    /**
     * Sort key sent to the server: 0, 1 and 2 match the three text options, 3 and 4 are the price
     * option with its up and down arrow.
     */
    private int mSortType = 0;
    private int mLoadFlag = 0;  // 0-loading 1-refresh 2-load_more
    private Coupon mToGetCoupon;        // 记录用户当前点击的优惠券

    @Override
    protected int findContentView() {
        return R.layout.activity_shop_goods;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mViewTitleDivider = findViewById(R.id.view_title_divider);
        mLlBottomOptions = (LinearLayout) findViewById(R.id.ll_bottom_options);
        mLlShopDetail = (LinearLayout) findViewById(R.id.ll_shop_detail);
        mLlCustomerService = (LinearLayout) findViewById(R.id.ll_customer_service);
        mViewBottomDivider = findViewById(R.id.view_bottom_divider);

        mScrollView = (OuterScrollView) findViewById(R.id.scroll_view);
        mIvShopBg = (ImageView) findViewById(R.id.iv_shop_bg);
        mIvShopLogo = (ImageView) findViewById(R.id.iv_shop_logo);
        mTvShopName = (TextView) findViewById(R.id.tv_shop_name);
        mTvGoodRemark = (TextView) findViewById(R.id.tv_good_remark);
        mLvCoupon = (HorizontialListView) findViewById(R.id.lv_coupon);
        mViewDividerBelowCoupon = findViewById(R.id.view_divider_below_coupon);
        mLlOptions = (LinearLayout) findViewById(R.id.ll_options);
        mTvOrderIntegration = (TextView) findViewById(R.id.tv_order_integration);
        mTvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        mTvOrderSale = (TextView) findViewById(R.id.tv_order_sale);
        mLlOrderPrice = (LinearLayout) findViewById(R.id.ll_order_price);
        mTvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
        mIvOrderPrice = (ImageView) findViewById(R.id.iv_order_price);

        mPullView = (AbPullToRefreshView) findAndCastView(R.id.pull_view);
        mGridView = (GridView) findViewById(R.id.grid_view);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // Pull-down refresh stays off here; sort changes still start a header refresh through
        // headerRefreshing.
        mShopId = getIntent().getStringExtra("shopId");
        mPullView.setPullRefreshEnable(false);

        mGoodsList = new ArrayList<>();
        mGoodsAdapter = new ShopGoodsAdapter(this, mGoodsList, false);
        mGridView.setAdapter(mGoodsAdapter);

        // Posted so the sizes are read after the first layout pass, when getTop and getBottom hold
        // real values.
        mIvBack.post(new Runnable() {
            @Override
            public void run() {
                // Height is the space between the title divider and the bottom divider, less the
                // distance from the options bar to the pull view. For example, title divider
                // bottom 100, bottom divider top 1800, options top 500 and pull view top 600 give
                // 1700 - 100 = 1600.
                int height = mViewBottomDivider.getTop() - mViewTitleDivider.getBottom();
                height -= mPullView.getTop() - mLlOptions.getTop();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPullView.getLayoutParams();
                params.height = height;
                mPullView.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.tv_order_integration:
                        switchSortType(0);
                        break;
                    case R.id.tv_order_time:
                        switchSortType(1);
                        break;
                    case R.id.tv_order_sale:
                        switchSortType(2);
                        break;
                    case R.id.ll_order_price:
                        switchSortType(3);
                        break;
                    case R.id.ll_shop_detail:
                    case R.id.iv_shop_bg:
                        Intent intent = new Intent(ShopGoodsActivity.this, ShopDetailActivity2.class);
                        intent.putExtra("shopId", mShopId);
                        startActivity(intent);
                        break;
                    case R.id.ll_customer_service:
                        if (mBaseInfo != null) {
                            LoginSampleHelper.getInstance().intoEServicePage(mBaseInfo.getServiceId(), ShopGoodsActivity.this);
                        }
                        break;
                }
            }
        };
        mIvBack.setOnClickListener(listener);
        mIvShopBg.setOnClickListener(listener);
        mTvOrderIntegration.setOnClickListener(listener);
        mTvOrderTime.setOnClickListener(listener);
        mTvOrderSale.setOnClickListener(listener);
        mLlOrderPrice.setOnClickListener(listener);
        mLlShopDetail.setOnClickListener(listener);
        mLlCustomerService.setOnClickListener(listener);

        // A refresh restarts paging from "0" with flag 1, so setGoodsList replaces the list rather
        // than adding to it.
        mPullView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                mBeginId = "0";
                mLoadFlag = 1;
                getShopInfo();
            }
        });
        // Uses the last shown goods id as the cursor for the next page; with an empty list the
        // cursor keeps its previous value.
        mPullView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                if (!mGoodsList.isEmpty()) {
                    mBeginId = mGoodsList.get(mGoodsList.size()-1).getGoodsID();
                }
                mLoadFlag = 2;
                getShopInfo();
            }
        });

        // Coupons with alreadyGot equal to 1 are ignored; any other value sends a claim request
        // for the coupon kept in mToGetCoupon.
        mLvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mToGetCoupon = mCouponList.get(position);
                if (mToGetCoupon.getAlreadyGot() != 1) {
                    getCoupon();
                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopGoodsActivity.this, GoodsDetailActivity2.class);
                intent.putExtra("goodsId", mGoodsList.get(position).getGoodsID());
                startActivity(intent);
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Estimates how far the grid has scrolled from its top, counting two items per row
                // and a 10dp gap between rows.
                View c = view.getChildAt(0);
                int scrollY;
                if (c == null) {
                    scrollY = 0;
                } else {
                    int firstVisiblePosition = view.getFirstVisiblePosition();
                    int top = c.getTop();
                    // Example: first visible position 4, first child top -30, padding 0, child
                    // height 200 and 10dp equal to 30px give 30 + 2*200 + 2*30 = 490, so the outer
                    // scroll view is locked.
                    scrollY = -top + view.getPaddingTop() + firstVisiblePosition / 2 * c.getHeight()
                            + firstVisibleItem / 2 * DisplayUtil.dip2px(ShopGoodsActivity.this, 10.0f);
                }
                // While the grid is away from its top, the outer scroll view may not scroll; once
                // the grid is back at 0, the outer view takes over scrolling again.
                if (scrollY > 0) {
                    mScrollView.setCanScroll(false);
                } else {
                    mScrollView.setCanScroll(true);
                }
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        // First load, with mLoadFlag still 0, so the handler shows a progress dialog and also
        // fills in the header and coupons.
        getShopInfo();
    }

    /**
     * 切换排序方式
     */
    private void switchSortType(int index) {
        // The price option toggles between 3 (up arrow) and 4 (down arrow) on each tap. Tapping
        // the other options while they are already active returns early and sends no request.
        if (index == 3) {
            if (mSortType == 3) index = 4;
            else index = 3;
        } else if (index == mSortType) return;

        // Resets the look of the option that was active before; 3 and 4 both belong to the price
        // option.
        switch (mSortType) {
            case 0:mTvOrderIntegration.setTextColor(getResources().getColor(R.color.text_dark_1));break;
            case 1:mTvOrderTime.setTextColor(getResources().getColor(R.color.text_dark_1));break;
            case 2:mTvOrderSale.setTextColor(getResources().getColor(R.color.text_dark_1));break;
            case 3:
                mTvOrderPrice.setTextColor(getResources().getColor(R.color.text_dark_1));
                mIvOrderPrice.setVisibility(View.INVISIBLE);break;
            case 4:
                mTvOrderPrice.setTextColor(getResources().getColor(R.color.text_dark_1));
                mIvOrderPrice.setVisibility(View.INVISIBLE);break;
        }

        switch (index) {
            case 0:mTvOrderIntegration.setTextColor(getResources().getColor(R.color.text_green_1));break;
            case 1:mTvOrderTime.setTextColor(getResources().getColor(R.color.text_green_1));break;
            case 2:mTvOrderSale.setTextColor(getResources().getColor(R.color.text_green_1));break;
            case 3:
                mTvOrderPrice.setTextColor(getResources().getColor(R.color.text_green_1));
                mIvOrderPrice.setVisibility(View.VISIBLE);
                mIvOrderPrice.setImageResource(R.drawable.arrow_brown_up);
                break;
            case 4:
                mTvOrderPrice.setTextColor(getResources().getColor(R.color.text_green_1));
                mIvOrderPrice.setVisibility(View.VISIBLE);
                mIvOrderPrice.setImageResource(R.drawable.arrow_brown_down);
                break;
        }
        // The new sort type must be stored before the refresh starts, because getShopInfo reads
        // mSortType when it builds the request.
        mSortType = index;
        mPullView.headerRefreshing();
    }

    /**
     * 停止上拉或下拉
     */
    private void stopPullRefresh() {
        // Ends whichever pull action is running; if neither is active, nothing changes.
        if (mPullView.isRefreshing()) {
            mPullView.onHeaderRefreshFinish();
        } else if (mPullView.isLoading()) {
            mPullView.onFooterLoadFinish();
        }
    }

    /**
     * 设置商店基本信息
     */
    private void setBaseInfo(ShopBaseInfo info) {
        mBaseInfo = info;
        Glide.with(this).load(info.getBgImgUrl()).placeholder(R.drawable.shop_picture).centerCrop().into(mIvShopBg);
        Glide.with(this).load(info.getLogoUrl()).centerCrop().into(mIvShopLogo);
        mTvShopName.setText(info.getShopName());
        mTvTitle.setText(info.getShopName());
        // getGoodRemark returns "0" when empty, so a missing rating is parsed as 0 and hides the
        // label. Ratings from 50 up are shown as a percentage.
        if (Integer.parseInt(info.getGoodRemark()) < 50) {
            mTvGoodRemark.setVisibility(View.GONE);
        } else {
            mTvGoodRemark.setText("好评率  " + info.getGoodRemark() + "%");
        }
    }

    /**
     * 设置优惠券列表
     */
    private void setCouponList(List<Coupon> list) {
        // An empty list hides the coupon row and its divider and keeps the previous adapter and
        // list.
        if (list.isEmpty()) {
            mLvCoupon.setVisibility(View.GONE);
            mViewDividerBelowCoupon.setVisibility(View.GONE);
        } else {
            mCouponList = new ArrayList<>();
            mCouponList.addAll(list);
            mCouponAdapter = new ShopCouponAdapter(this, mCouponList);
            mLvCoupon.setAdapter(mCouponAdapter);
        }
        // Posted so the options bar position is read after the coupon row has been shown or
        // hidden. The scroll view receives that offset as its threshold.
        mIvBack.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.setThreshold(mLlOptions.getTop());
            }
        });
    }
    /**
     * 设置商品列表
     */
    private void setGoodsList(List<GoodsInfo> list) {
        // An empty page on load more means the end has been reached, so the user gets a toast; the
        // list still refreshes with nothing added.
        if (mLoadFlag == 2 && list.isEmpty()) {
            showToast(R.string.already_all_data);
        }
        // Initial load and refresh replace the list, and load more (2) adds to it.
        if (mLoadFlag == 0 || mLoadFlag == 1) {
            mGoodsList.clear();
        }
        mGoodsList.addAll(list);
        mGoodsAdapter.notifyDataSetChanged();
    }
    /*
        ***********************************************************************************************
                                        和服务器交互的任务
        ***********************************************************************************************
     */
    /**
     * 获取服务器上该商店信息
     */
    private void getShopInfo() {
        JSONObject object = new JSONObject();
        try {
            // Page size is fixed at 20; beginId and sortType come from the fields set by the pull
            // listeners and switchSortType.
            object.put("shopId", mShopId);
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            object.put("sortType", mSortType);
            object.put("beginId", mBeginId);
            object.put("loadSize", 20);

            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=goodsListsInfos",
                    object.toString(), new MyHandler(this, mLoadFlag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取优惠券
     */
    private void getCoupon() {
        JSONObject object = new JSONObject();
        try {
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            object.put("couponId", mToGetCoupon.getCouponId());
            // The reply is handled by GetHandler, which marks mToGetCoupon as claimed when the
            // server reports success.
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=addStoreCouponInfos",
                    object.toString(), new GetHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the coupon that was last tapped as claimed and redraws the row, so further taps on it
     * send no request.
     */
    private void changeCouponData() {
        mToGetCoupon.setAlreadyGot(1);
        mCouponAdapter.notifyDataSetChanged();
    }

    /**
     * Handles replies to getShopInfo. A SoftReference holds the activity, so each callback first
     * checks that it is still there.
     */
    private static class MyHandler extends NetHandler {
        private SoftReference<ShopGoodsActivity> ref;
        private int refreshFlag;

        public MyHandler(ShopGoodsActivity act, int flag) {
            ref = new SoftReference<ShopGoodsActivity>(act);
            refreshFlag = flag;
        }

        @Override
        public void netNull() {
            if (ref.get() != null) {
                ref.get().showToast(R.string.no_net);
                // Flags 1 and 2 come from a pull action, so its indicator must be stopped here;
                // flag 0 uses a progress dialog instead.
                if (refreshFlag != 0) ref.get().stopPullRefresh();
            }
        }

        @Override
        public void netStart() {
            if (ref.get() != null && refreshFlag == 0) ref.get().showProgressDialog(R.string.is_loading);
        }

        @Override
        public void netSuccess(Message msg) {
            ShopGoodsActivity act = ref.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String)msg.obj);
                    // A "code" of "GOOD" means the data is under "content"; any other code shows
                    // the "content" text as a message.
                    if (object.getString("code").equals("GOOD")) {
                        object = object.getJSONObject("content");
                        Gson gson = new Gson();
                        // Base info and coupons are parsed only on the first load; refresh and
                        // load more update only the goods.
                        if (refreshFlag == 0) {
                            ShopBaseInfo info = gson.fromJson(object.getString("baseInfo"), ShopBaseInfo.class);
                            act.setBaseInfo(info);

                            Type couponType = new TypeToken<List<Coupon>>() {}.getType();
                            List<Coupon> couponList = gson.fromJson(object.getString("couponList"), couponType);
                            act.setCouponList(couponList);
                        }
                        Type goodsType = new TypeToken<List<GoodsInfo>>() {}.getType();
                        List<GoodsInfo> goodsList = gson.fromJson(object.getString("goodsList"), goodsType);
                        act.setGoodsList(goodsList);
                    } else {
                        act.showToast(object.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    act.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if (ref.get() != null) ref.get().showToast(R.string.unknown_error);
        }

        @Override
        public void netFinish() {
            if (ref.get() != null) {
                // Closes the dialog for the first load, or ends the pull indicator for refresh and
                // load more, mirroring netStart.
                if (refreshFlag == 0) ref.get().removeProgressDialog();
                else ref.get().stopPullRefresh();
            }
        }
    }

    /**
     * Handles the reply to a coupon claim, showing a progress dialog while the request runs.
     */
    private static class GetHandler extends NetHandler {
        private SoftReference<ShopGoodsActivity> ref;

        public GetHandler(ShopGoodsActivity act) {
            ref = new SoftReference<ShopGoodsActivity>(act);
        }

        @Override
        public void netNull() {
            if (ref.get() != null) ref.get().showToast(R.string.no_net);
        }

        @Override
        public void netStart() {
            if (ref.get() != null) ref.get().showProgressDialog("正在领取……");
        }

        @Override
        public void netSuccess(Message msg) {
            ShopGoodsActivity act = ref.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String)msg.obj);
                    // Only a "GOOD" code marks the coupon as claimed; otherwise the server's
                    // "content" text is shown and the coupon stays claimable.
                    if (object.getString("code").equals("GOOD")) {
                        act.showToast("领取成功");
                        act.changeCouponData();
                    } else {
                        act.showToast(object.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    act.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if (ref.get() != null) ref.get().showToast(R.string.unknown_error);
        }

        @Override
        public void netFinish() {
            if (ref.get() != null) ref.get().removeProgressDialog();
        }
    }

    /**
     * Header data for the shop, filled by Gson from the "baseInfo" JSON object, so the field names
     * must match the JSON keys.
     */
    private static class ShopBaseInfo {
        private String bgImgUrl;
        private String logoUrl;
        private String shopName;
        private String goodRemark;
        private String serviceId;

        public String getBgImgUrl() {
            return bgImgUrl;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getShopName() {
            return shopName;
        }

        /**
         * Returns "0" for a null or empty value, so setBaseInfo can always parse the result as an
         * integer.
         */
        public String getGoodRemark() {
            return TextUtils.isEmpty(goodRemark) ? "0" : goodRemark;
        }

        public String getServiceId() {
            return serviceId;
        }
    }
}
