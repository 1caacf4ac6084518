/*
 * Builds one page of an order list filtered by status, loaded from a server in pages of 20 with
 * pull-down refresh and pull-up loading. rowNum is the shared paging cursor: a header refresh sets
 * it to "0", a footer load takes the last order's rowNum, and the response handler replaces the
 * list when it is "0" and appends otherwise. Pages 0 and 1 also run a one-second countdown on a
 * Handler for unpaid orders, rebuilt after each successful load, which starts a refresh when an
 * order's time runs out. removeHandler stops that countdown when the page is no longer needed.
 */
package com.dallara.tab;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.OrderDetailActivity;
import com.dallara.adapter.OrderAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.OrderInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各种状态的订单
 */
public class OrderTab {

    /**
     * Page size sent as the request's "count".
     */
    private static final String LOADSIZE = "20";
    /**
     * A message code for the countdown tick, not a duration.
     */
    private static final int MSG_TIME_DOWN = 6000;
    private Handler timeHandler;
    /**
     * Unpaid orders (status "1") picked from mList for the countdown; only created for indexes 0
     * and 1.
     */
    private ArrayList<OrderInfo> unPayList;
    private int mIndex = 0;

    private View rootView;
    private AbPullToRefreshView pullview;
    private ListView listview;

    private ArrayList<OrderInfo> mList;
    private OrderAdapter mAdapter;

    /**
     * Sent as beginId; "0" means the first page and also tells the response handler to clear the
     * list before adding.
     */
    private String rowNum = "0";
    private BaseActivity mActivity;

    public OrderTab(BaseActivity activity, ViewPager vp, int index) {
        mActivity = activity;
        mIndex = index;
        rootView = LayoutInflater.from(activity).inflate(R.layout.page_order, vp, false);

        pullview = (AbPullToRefreshView) rootView.findViewById(R.id.pull_view);
        listview = (ListView) rootView.findViewById(R.id.list_view);

        mList = new ArrayList<>();
        mAdapter = new OrderAdapter(activity, mList);
        listview.setAdapter(mAdapter);

        // 倒计时
        initCountdownTime();
        registerListeners();
    }

    private void initCountdownTime() {
        // 待支付订单的倒计时
        if (mIndex == 0 || mIndex == 1) { // 全部订单、待支付
            unPayList = new ArrayList<OrderInfo>();
            timeHandler = new Handler() {

                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                        case MSG_TIME_DOWN:
                            // Each tick lowers every unpaid order's remaining time; any order at
                            // zero or below starts a header refresh, which reloads from the first
                            // page.
                            for (OrderInfo bean : unPayList) {
                                bean.leftTimeDown();
                                if (bean.getLeftSeconds() <= 0)
                                    pullview.headerRefreshing();
                            }
                            // Redraws only while the activity is in the foreground, but the
                            // countdown itself keeps running.
                            if (mActivity.isForeground)
                                mAdapter.notifyDataSetChanged();
                            // Reschedules itself one second later, so the loop runs until its
                            // messages are removed.
                            timeHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
                            break;
                    }
                }
            };
        }
    }

    private void registerListeners() {
        pullview.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                rowNum = "0";
                getOrderList();
            }
        });
        pullview.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                // An empty list restarts from the first page; otherwise the cursor is the last
                // order's rowNum, so a last row of "40" makes the next request ask for beginId
                // "40".
                if (mList.isEmpty()) {
                    rowNum = "0";
                } else {
                    rowNum = mList.get(mList.size() - 1).getRowNum();
                }
                getOrderList();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                Intent intent = new Intent(mActivity, OrderDetailActivity.class);
                intent.putExtra("orderId", mList.get(index).getOrderId());
                mActivity.startActivity(intent);
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 仅当ListView静止时才去加载
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 加载状态
                    mAdapter.setScorllState(false);
                } else {
                    // The adapter is told the list is moving so it can hold back loading until
                    // scrolling stops.
                    mAdapter.setScorllState(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void getOrderList() {
        JSONObject object = new JSONObject();
        try {
            object.put("count", LOADSIZE);
            object.put("beginId", rowNum);
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            object.put("orderStatus", getStatus());
            // The result arrives through mHandler; the catch only covers failures while building
            // the JSON body.
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/appsvc/my_order?methods=commonOrderList", object.toString(), mHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public View getView() {
        return rootView;
    }

    /**
     * Refreshes only when nothing has been loaded yet, while justRefresh always does.
     */
    public void judgeRefresh() {
        if (mList.isEmpty()) {
            pullview.headerRefreshing();
        }
    }

    public void justRefresh() {
        pullview.headerRefreshing();
    }

    public void setLowMemory(boolean isLow) {
        mAdapter.setLowMemory(isLow);
    }

    private NetHandler mHandler = new NetHandler() {

        @Override
        public void netStart() {
            // At the start of a first-page load the countdown is stopped, since the list it ticks
            // is about to be replaced.
            if (rowNum.equals("0") && timeHandler != null)
                timeHandler.removeMessages(MSG_TIME_DOWN);
        }

        @Override
        public void netSuccess(Message msg) {
            try {
                JSONObject jObject = new JSONObject((String) msg.obj);
                String code = jObject.getString("code");
                if (code.equals("GOOD")) {
                    String data = jObject.getString("content");
                    Type type = new TypeToken<List<OrderInfo>>() {
                    }.getType();
                    List<OrderInfo> tmpList = new Gson().fromJson(data, type);
                    // An empty result shows "no data" on the first page and "all loaded" on later
                    // pages, then continues so a first-page load still clears the list.
                    if (tmpList.isEmpty()) {
                        if (rowNum.equals("0"))
                            mActivity.showToast(R.string.no_data);
                        else
                            mActivity.showToast(R.string.already_all_data);
                    }
                    if (rowNum.equals("0"))
                        mList.clear();
                    mList.addAll(tmpList);
                    mAdapter.notifyDataSetChanged();
                    // 更新代付款订单的剩余时间
                    if (timeHandler != null) {
                        // The pending tick is removed before restarting, so two countdown loops
                        // never run together.
                        timeHandler.removeMessages(MSG_TIME_DOWN);
                        unPayOrderTimeRefresh();
                    }
                } else {
                    // For any code other than "GOOD", the server's content is shown as the
                    // message.
                    String content = jObject.getString("content");
                    mActivity.showToast(content);
                }
            } catch (JSONException e) {
                mActivity.showToast(R.string.data_parse_error);
                e.printStackTrace();
            }
        }

        @Override
        public void netNull() {
            // netNull and netFinish both end whichever indicator is active, using isRefreshing to
            // tell a header refresh from a footer load.
            if (pullview.isRefreshing())
                pullview.onHeaderRefreshFinish();
            else
                pullview.onFooterLoadFinish();
            mActivity.showToast(R.string.no_net);
        }

        @Override
        public void netFailure() {
            mActivity.showToast(R.string.unknown_error);
        }

        @Override
        public void netFinish() {
            if (pullview.isRefreshing())
                pullview.onHeaderRefreshFinish();
            else
                pullview.onFooterLoadFinish();
        }

    };

    /**
     * Maps the page index to the server status: 0 to "8" for all, 1 to "1", 2 to "2", 3 to "3", 4
     * to "4"; any other index falls back to "8".
     */
    private String getStatus() {
        String status = "8";
        switch (mIndex) {
            case 0:
                // 全部
                status = "8";
                break;
            case 1:
                // 待支付
                status = "1";
                break;
            case 2:
                // 待消费
                status = "2";
                break;
            case 3:
                // 待评论
                status = "3";
                break;
            case 4:
                // 已完成
                status = "4";
                break;
        }
        return status;
    }

    /**
     * Setting the handler to null also makes later loads skip the countdown restart.
     */
    public void removeHandler() {
        if (timeHandler != null) {
            timeHandler.removeMessages(MSG_TIME_DOWN);
            timeHandler = null;
        }
    }

    // 刷新带付款订单的剩余时间
    private void unPayOrderTimeRefresh() {
        // Rebuilt from the whole of mList on each load, and the first tick is scheduled one second
        // later only if an unpaid order exists.
        unPayList.clear();
        for (OrderInfo bean : mList) {
            if (bean.getOrderStatus().equals("1"))
                unPayList.add(bean);
        }
        if (!unPayList.isEmpty())
            timeHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
    }

}
