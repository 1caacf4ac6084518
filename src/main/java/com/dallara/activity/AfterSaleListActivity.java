/*
 * Lists the account's after-sale orders in a pull-to-refresh view, fetching them 20 at a time from
 * a POST service. Pulling down resets the rowNum cursor to "0"; pulling up sends the last loaded
 * order's rowNum as beginId. mHandler parses the JSON reply. A "GOOD" code turns content into
 * OrderInfo items, which replace mList on the first page and are appended on later pages before
 * the adapter is notified. Tapping an order opens AfterSaleRequestActivity, and sync marks a
 * matching order with status "6" when a status-change bundle arrives.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.OrderAfterSaleAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.OrderInfo;
import com.dallara.entity.SyncBundle;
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
 * 我的售后
 */
public class AfterSaleListActivity extends BaseActivity {
    /**
     * Page size sent as "count" in every request.
     */
    private final static String LOADSIZE = "20";
    /**
     * Cursor sent as "beginId". The value "0" means the first page, and mHandler reads it to
     * choose between replacing and appending.
     */
    private String rowNum = "0";
    private ImageView iv_back;// 返回键
    private AbPullToRefreshView pull_view;// 刷新视图
    private ListView list_view;// 订单列表

    private ArrayList<OrderInfo> mList;
    /**
     * After setViews, mList is only cleared and appended, never reassigned.
     */
    private OrderAfterSaleAdapter mAdapter;/* 适配器，和 mList 对应。 */

    private NetHandler mHandler = new NetHandler() {
        @Override
        public void netNull() {
            // When there is no network, this ends whichever indicator is running (the header
            // refresh, otherwise the footer load) so the spinner does not hang.
            if (pull_view.isRefreshing()) {
                pull_view.onHeaderRefreshFinish();
            } else {
                pull_view.onFooterLoadFinish();
            }
            showToast(R.string.no_net);
        }

        @Override
        public void netSuccess(Message msg) {
            try {
                JSONObject jObject = new JSONObject((String) msg.obj);
                // Only "GOOD" counts as success. Any other code has its content shown as the
                // message.
                if (jObject.getString("code").equals("GOOD")) {
                    Type type = new TypeToken<List<OrderInfo>>() {
                    }.getType();
                    List<OrderInfo> tmpList = new Gson().fromJson(jObject.getString("content"), type);
                    // Gson can return null, for example when content is JSON null. An empty list
                    // keeps the checks below working.
                    if (tmpList == null) {
                        tmpList = new ArrayList<OrderInfo>();
                    }
                    if (tmpList.isEmpty()) {
                        // An empty first page means there are no orders. An empty later page means
                        // everything is already loaded.
                        if (rowNum.equals("0")) {
                            showToast(R.string.no_data);
                        } else {
                            showToast(R.string.already_all_data);
                        }
                    }
                    // For example, a pull-down sets rowNum to "0", so the old rows are cleared and
                    // replaced by the new page; a pull-up keeps them and appends.
                    if (rowNum.equals("0")) {
                        mList.clear();
                    }
                    mList.addAll(tmpList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(jObject.getString("content"));
                }
            } catch (JSONException e) {
                // On a parse failure, a toast is shown and the current list is left untouched.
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
            // Runs once the request has ended, stopping the header or footer indicator.
            if (pull_view.isRefreshing()) {
                pull_view.onHeaderRefreshFinish();
            } else {
                pull_view.onFooterLoadFinish();
            }
        }
    };

    @Override
    protected int findContentView() {
        return R.layout.activity_after_sale_list;
    }

    @Override
    protected void findViews() {
        iv_back = (ImageView) findAndCastView(R.id.iv_back);
        pull_view = (AbPullToRefreshView) findAndCastView(R.id.pull_view);
        list_view = (ListView) findAndCastView(R.id.list_view);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        mList = new ArrayList<OrderInfo>();
        mAdapter = new OrderAfterSaleAdapter(this, mList);
        list_view.setAdapter(mAdapter);
    }

    @Override
    protected void registerListeners() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pull_view.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // A pull-down always restarts from the first page.
                rowNum = "0";
                getOrderList();
            }
        });
        pull_view.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                // With nothing loaded yet, a pull-up fetches the first page, just as a refresh
                // does.
                if (mList.isEmpty()) {
                    rowNum = "0";
                } else {
                    // The server-provided rowNum of the last row becomes beginId, so the reply
                    // continues from it.
                    rowNum = mList.get(mList.size() - 1).getRowNum();
                }
                getOrderList();
            }
        });
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderInfo info = mList.get(position);
                Intent intent = new Intent(AfterSaleListActivity.this, AfterSaleRequestActivity.class);
                intent.putExtra("orderId", info.getOrderId());
                // Orders with status "6" or "7" open with hasRequested true and all others with
                // false. getOrderStatus must not be null, because equals is called on it.
                if (info.getOrderStatus().equals("6") || info.getOrderStatus().equals("7")) {
                    intent.putExtra("hasRequested", true);
                } else {
                    intent.putExtra("hasRequested", false);
                }
                intent.putExtra("goodsId", info.getGoodsId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        pull_view.headerRefreshing();
    }

    /**
     * 内存不足且不在前台时释放资源。
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (!isForeground) {
            // The adapter runs in low-memory mode while the screen is backgrounded; onRestart
            // turns this off.
            mAdapter.setLowMemory(true);
            hasReleased = true;
        }
    }

    /**
     * 恢复已被释放的资源。
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (hasReleased) {
            mAdapter.setLowMemory(false);
            hasReleased = false;
        }
    }

    /**
     * 同步订单状态的变化，将对应订单标记为新状态。
     */
    @Override
    public void sync(SyncBundle bundle) {
        // Only status-change bundles whose new status is 6 are applied; all others are ignored.
        if (bundle.getType() == SyncBundle.TYPE_ORDER_STATUS_CHANGE) {
            int newStatus = bundle.getInt("key_order_new_status");
            String orderId = bundle.getString("key_order_id");
            if (newStatus == 6) {
                // Stops at the first order whose id matches, so at most one item changes and the
                // adapter is notified once.
                for (OrderInfo item : mList) {
                    if (item.getOrderId().equals(orderId)) {
                        item.setOrderStatus("6");
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The request carries count, beginId and the saved account phone number, and the reply is
     * delivered to mHandler's callbacks.
     */
    private void getOrderList() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("count", LOADSIZE);
            jObject.put("beginId", rowNum);
            jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            AbHttpTask.getInstance()
                    .post2("http://203.0.113.10:54321/service/teabubble/my_order?methods=afterSaleServiceOrderList", jObject.toString(), mHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
