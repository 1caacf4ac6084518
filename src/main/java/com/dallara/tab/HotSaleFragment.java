/*
 * Shows a paged list of hot-sale products fetched with a JSON POST, with a product-type filter and
 * time, sales and price sort tabs. Sort tabs and the filter dialog update orderType or
 * productType, reset beginId to "0" and call headerRefreshing; the header listener reloads the
 * first page, and the footer listener pages on from the last item's order id. One NetHandler,
 * built on the first request, parses each reply. It replaces the list when beginId is "0", appends
 * otherwise, and ends whichever pull indicator is active. Tapping a row opens JustWebActivity with
 * a web config and the product.
 */
package com.dallara.tab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.JustWebActivity;
import com.dallara.adapter.HotSaleAdapter;
import com.dallara.base.BaseApplication;
import com.dallara.base.BaseFragment;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.PrePurchaseProduct;
import com.dallara.entity.PrePurchaseProductSeri;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.dialog.TeaTypeFilterDialog;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 享优惠
 * 选品铺-热卖
 */
public class HotSaleFragment extends BaseFragment {
    /**
     * Built on the first getProductList call and reused for every later request. Its callbacks
     * read beginId when the reply arrives, not when the request was sent.
     */
    private NetHandler mHandler;    //网络请求

    private LinearLayout ll_filter, ll_order_price;
    private ImageView iv_order_price, iv_to_top;
    private TextView tv_tea_type, tv_order_time, tv_order_sale, tv_order_price;
    private ListView list_view;

    /**
     * Paging cursor: "0" asks for the first page, and any other value is the order id of the last
     * loaded item. netSuccess also checks it to choose between replacing and appending.
     */
    private String beginId = "0";           //请求列表id
    /**
     * Set from the filter dialog, where an empty string is the all-types choice.
     */
    private String productType = "";        //商品种类，默认为全部
    /**
     * Price taps alternate: from "4", the first price tap gives "2", the next "3", then "2" again.
     * Tapping time or sales and then price starts at "2".
     */
    private String orderType = "4";   //排序规则，4为默认排序，0：时间，1：销量，价格：普通，2：升序，3：降序
    /**
     * The same list object is held by mAdapter and changed in place before notifyDataSetChanged,
     * so it must not be reassigned after setViews.
     */
    private ArrayList<PrePurchaseProduct> mList;   //列表数据
    private HotSaleAdapter mAdapter;

    /**
     * Starts at 0 as an int field. It is passed to the dialog as the current choice and compared
     * in onSelect so that picking the same entry again does nothing.
     */
    private int selected_type_pos;
    private AbPullToRefreshView pull_view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are registered before headerRefreshing is called, so the initial refresh runs
        // with the header and footer listeners already set.
        View view = inflater.inflate(R.layout.fragment_hot_sale, container, false);
        findViews(view);
        setViews();
        registerListeners();
        pull_view.headerRefreshing();
        return view;
    }

    private void findViews(View view) {
        iv_to_top = (ImageView) view.findViewById(R.id.iv_to_top);
        tv_tea_type = (TextView) view.findViewById(R.id.tv_tea_type);
        tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
        tv_order_sale = (TextView) view.findViewById(R.id.tv_order_sale);
        ll_order_price = (LinearLayout) view.findViewById(R.id.ll_order_price);
        ll_filter = (LinearLayout) view.findViewById(R.id.ll_filter);
        tv_tea_type = (TextView) view.findViewById(R.id.tv_tea_type);
        tv_order_price = (TextView) view.findViewById(R.id.tv_order_price);
        iv_order_price = (ImageView) view.findViewById(R.id.iv_order_price);
        pull_view = (AbPullToRefreshView) view.findViewById(R.id.pull_view);
        list_view = (ListView) view.findViewById(R.id.list_view);
    }

    private void setViews() {
        // The adapter receives this list object itself, which is why later loads only mutate
        // mList.
        mList = new ArrayList<>();
        mAdapter = new HotSaleAdapter(mActivity, mList);
        list_view.setAdapter(mAdapter);
    }

    private void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each case logs an analytics event and then acts.
                switch (view.getId()) {
                    case R.id.iv_to_top:                    //置顶
                        MobclickAgent.onEvent(mActivity, "hot_sale_to_top");
                        list_view.smoothScrollToPosition(0);
                        break;
                    case R.id.ll_filter:                    //茶品筛选
                        MobclickAgent.onEvent(mActivity, "hot_sale_type");
                        showFilterDialog();
                        break;
                    case R.id.tv_order_time:                //时间排序
                        MobclickAgent.onEvent(mActivity, "hot_sale_time");
                        changeOrderType(0);
                        break;
                    case R.id.tv_order_sale:                //销量排序
                        MobclickAgent.onEvent(mActivity, "hot_sale_count");
                        changeOrderType(1);
                        break;
                    case R.id.ll_order_price:               //价格排序
                        MobclickAgent.onEvent(mActivity, "hot_sale_price");
                        // The price tab always passes 2, and changeOrderType works out the
                        // ascending or descending direction from the current orderType.
                        changeOrderType(2);
                        break;
                }
            }
        };
        iv_to_top.setOnClickListener(listener);
        tv_order_time.setOnClickListener(listener);
        tv_order_sale.setOnClickListener(listener);
        ll_order_price.setOnClickListener(listener);
        ll_filter.setOnClickListener(listener);


        //列表刷新和加载操作
        pull_view.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                MobclickAgent.onEvent(mActivity, "hot_list_refresh");
                // A pull-down always restarts from the first page, so netSuccess clears the list
                // before adding results.
                beginId = "0";
                getProductList();
            }
        });

        pull_view.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                MobclickAgent.onEvent(mActivity, "hot_list_load_more");
                // With nothing loaded, load-more acts as a first-page load. Otherwise the last
                // item's order id is the cursor; for example, with 20 rows loaded, the 20th row's
                // order id is sent as beginId.
                if (mList.isEmpty()) {
                    beginId = "0";
                } else {
                    beginId = mList.get(mList.size() - 1).getOrderId();
                }
                getProductList();
            }
        });

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(mActivity, "hot_list_item");
                // The click position is used directly as the mList index.
                PrePurchaseProduct product = mList.get(position);
                // The detail page address carries the goods id, goodsType=2 and the account phone
                // number stored in preferences.
                String url = "http://picture.shop.example/151203/chapp-detail/index.html?goodsId=" + product.getGoodsId();
                url = url + "&goodsType=2" + "&phoneNum=" + PrefersConfig.getInstance().getAccountPhone();
                JustWebConfig config = new JustWebConfig(product.getGoodsName(), url, JustWebConfig.CAN,
                        null, product.getGoodsName(), product.getGoodsDes(), product.getOneProductPic(), JustWebConfig.TYPE_HOT_SALE);
                Intent intent = new Intent(mActivity, JustWebActivity.class);
                intent.putExtra("config", config);
                // The product is passed with the time check turned off, next to the web config,
                // under the extras "config" and "product".
                PrePurchaseProductSeri productSeri = new PrePurchaseProductSeri(product);
                productSeri.setNeedJudgeTime(false);
                intent.putExtra("product", productSeri);
                startActivity(intent);
            }
        });

        //列表滚动监听
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scroll_state) {
                // The adapter is told whether the list is moving, and the to-top button visibility
                // is only updated when scrolling stops. It is hidden only when row 0 is the first
                // visible row.
                if (scroll_state == SCROLL_STATE_IDLE) {
                    mAdapter.setScorllState(false);
                    if (list_view.getFirstVisiblePosition() == 0) {
                        iv_to_top.setVisibility(View.INVISIBLE);
                    } else {
                        iv_to_top.setVisibility(View.VISIBLE);
                    }
                } else {
                    mAdapter.setScorllState(true);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


    }


    /**
     * 获取热卖列表
     */
    private void getProductList() {
        // Only created when null, so later requests reuse the handler and its callbacks.
        if (mHandler == null) {
            mHandler = new NetHandler() {
                @Override
                public void netNull() {
                    // Ends the header refresh if one is running, else the footer load, then shows
                    // the no-network toast.
                    if (pull_view.isRefreshing()) {
                        pull_view.onHeaderRefreshFinish();
                    } else if (pull_view.isLoading()) {
                        pull_view.onFooterLoadFinish();
                    }
                    showToast(R.string.no_net);
                }

                @Override
                public void netSuccess(Message msg) {
                    try {
                        JSONObject jObject = new JSONObject((String) msg.obj);
                        // On code "GOOD", "content" is parsed by Gson into a product list through
                        // a TypeToken. Any other code shows "content" as the message.
                        if (jObject.getString("code").equals("GOOD")) {
                            Type type = new TypeToken<List<PrePurchaseProduct>>() {
                            }.getType();
                            List<PrePurchaseProduct> tmpList = new Gson().fromJson(jObject.getString("content"), type);
                            // An empty result gives "no data" on the first page and "already all
                            // data" when paging. An empty first page still clears the list below.
                            if (tmpList.isEmpty()) {
                                if (beginId.equals("0")) {
                                    showToast(R.string.no_data);
                                } else {
                                    showToast(R.string.already_all_data);
                                }
                            }
                            // Uses the beginId current at reply time, so a reset to "0" made while
                            // a page request is pending makes this reply replace the list.
                            if (beginId.equals("0")) {       //重新加载
                                mList.clear();
                            }
                            mList.addAll(tmpList);
                            mAdapter.notifyDataSetChanged();   //刷新列表
                            if (beginId.equals("0")) {
                                // A fresh first page scrolls back to the top. Appended pages keep
                                // the current scroll position.
                                list_view.smoothScrollToPosition(0);
                            }
                        } else {
                            showToast(jObject.getString("content"));
                        }
                    } catch (JSONException e) {
                        showToast(R.string.data_parse_error);
                        e.printStackTrace();
                    }
                }

                @Override
                public void netFailure() {
                    showToast(R.string.unknown_error);
                }

                @Override
                public void netFinish() {
                    // Clears the active pull indicator with the same header-then-footer check as
                    // netNull.
                    if (pull_view.isRefreshing()) {
                        pull_view.onHeaderRefreshFinish();
                    } else if (pull_view.isLoading()) {
                        pull_view.onFooterLoadFinish();
                    }
                }
            };
        }
        // The request asks for 20 items from beginId with an empty key and a fixed price range of
        // "0" to "999999", so this screen never narrows by price.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("beginId", beginId);
            jObject.put("count", 20);
            jObject.put("key", "");
            jObject.put("orderType", orderType);
            jObject.put("productType", productType);
            jObject.put("priceLow", "0");
            jObject.put("priceHigh", "999999");
            // The reply and any failure come back through mHandler's callbacks.
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/prepare_shop?methods=searchGoodsList", jObject.toString(), mHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 茶品筛选
     */
    private void showFilterDialog() {

        // getLocationInWindow fills x and y. The dialog offset is the filter bar's bottom edge
        // minus the status bar height; for example, top 300, height 100 and status bar 60 give
        // 340.
        int[] location = new int[2];
        ll_filter.getLocationInWindow(location);  //获取在整个屏幕内的绝对坐标;
        int topShifting = location[1] + ll_filter.getHeight() - BaseApplication.getInstance().getStatusBarHeight();
        TeaTypeFilterDialog dialog = new TeaTypeFilterDialog(mActivity, topShifting, selected_type_pos);
        dialog.setOnSelectedListener(new TeaTypeFilterDialog.OnTypeSelectedListener() {
            @Override
            public void onSelect(int pos, String type) {
                // Picking the already selected position leaves the label, filter and list
                // unchanged.
                if (selected_type_pos != pos) {
                    selected_type_pos = pos;
                    // An empty type is the all-types choice, so the label falls back to its
                    // default text instead of showing blank.
                    if (type.equals("")) {
                        tv_tea_type.setText("品种");
                    } else {
                        tv_tea_type.setText(type);
                    }
                    // The new type is stored before the refresh so the reloaded first page uses
                    // it.
                    productType = type;
                    beginId = "0";
                    pull_view.headerRefreshing();
                }
            }
        });
        dialog.show();
    }


    /**
     * 改变排序类型
     * 时间，销量，价格
     *
     * @param type 0：时间，1：销量，2：价格
     */
    private void changeOrderType(int type) {
        // Each branch colours the chosen tab brown and the other two dark. Time and sales hide the
        // price arrow.
        if (type == 0) {
            tv_order_time.setTextColor(getResources().getColor(R.color.text_brown));
            tv_order_sale.setTextColor(getResources().getColor(R.color.text_dark_1));
            tv_order_price.setTextColor(getResources().getColor(R.color.text_dark_1));
            iv_order_price.setVisibility(View.INVISIBLE);
            orderType = "0";
        } else if (type == 1) {
            tv_order_time.setTextColor(getResources().getColor(R.color.text_dark_1));
            tv_order_sale.setTextColor(getResources().getColor(R.color.text_brown));
            tv_order_price.setTextColor(getResources().getColor(R.color.text_dark_1));
            iv_order_price.setVisibility(View.INVISIBLE);
            orderType = "1";
        } else if (type == 2) {
            tv_order_time.setTextColor(getResources().getColor(R.color.text_dark_1));
            tv_order_sale.setTextColor(getResources().getColor(R.color.text_dark_1));
            tv_order_price.setTextColor(getResources().getColor(R.color.text_brown));
            // Only the current orderType decides the direction, so leaving price for another tab
            // and coming back restarts at ascending.
            if (orderType.equals("2")) {     //当前是升序，改为降序
                orderType = "3";
                iv_order_price.setImageResource(R.drawable.arrow_brown_down);
            } else {            //当前为其它或降序，改为升序
                orderType = "2";
                iv_order_price.setImageResource(R.drawable.arrow_brown_up);
            }
            // The arrow is shown only while price sorting is active.
            iv_order_price.setVisibility(View.VISIBLE);
        }
        // Runs for every call, even a type outside 0 to 2, which leaves the colours and orderType
        // as they were but still reloads the first page.
        beginId = "0";
        pull_view.headerRefreshing();
    }

}
