/*
 * Shows a paged, pull-to-refresh list of abnormal DIY orders for the signed-in phone number and
 * opens a detail screen when a row is tapped. Header refresh and footer load both set mBeginId and
 * then call getOrderList. ListHandler parses the reply and hands it to setList, which reads the
 * same mBeginId to decide between replacing and appending rows. mList is shared with the adapter,
 * so it is changed in place and then notifyDataSetChanged is called. sync patches one row's status
 * when another screen reports an order status change.
 */
package com.dallara.diy.activity;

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
import com.dallara.base.BaseActivity;
import com.dallara.diy.adapter.DiyAbnormalOrderAdapter;
import com.dallara.diy_teapot.activity.TeapotAbnormalOrderDetailActivity;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常订单列表
 */
public class DiyAbnormalListActivity extends BaseActivity {

    private ImageView iv_back;
    private AbPullToRefreshView pull_view;
    private ListView list_view;

    private DiyAbnormalOrderAdapter mAdapter;
    /**
     * Rows are string-to-string maps parsed by Gson from the reply's "content" array. The adapter
     * holds this same list, so it is only cleared and added to, never replaced.
     */
    private ArrayList<HashMap> mList;
    private ListHandler mHandler;
    /**
     * Paging cursor sent as beginId: "0" asks for the first page, otherwise it holds the "bysort"
     * value of the last loaded row.
     */
    private String mBeginId = "0";

    @Override
    protected int findContentView() {
        return R.layout.activity_after_sale_list;
    }

    @Override
    protected void findViews() {
        iv_back = findAndCastView(R.id.iv_back);
        pull_view = findAndCastView(R.id.pull_view);
        list_view = findAndCastView(R.id.list_view);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {

        mList = new ArrayList<>();
        mAdapter = new DiyAbnormalOrderAdapter(DiyAbnormalListActivity.this, mList);
        list_view.setAdapter(mAdapter);

        mHandler = new ListHandler(DiyAbnormalListActivity.this);
    }

    @Override
    protected void registerListeners() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Pull-down resets the cursor so that setList clears the list before adding the fresh
        // first page.
        pull_view.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {

                mBeginId = "0";
                getOrderList();
            }
        });

        // Pull-up continues from the last row: with 20 rows loaded, beginId becomes the "bysort"
        // of row index 19. An empty list falls back to "0", which acts like a refresh.
        pull_view.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {

                if (mList.isEmpty()) {
                    mBeginId = "0";
                } else {
                    mBeginId = mList.get(mList.size() - 1).get("bysort").toString();
                }
                getOrderList();
            }
        });

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // orderType "0" opens DiyAbnormalOrderActivity and any other value opens the
                // teapot detail screen. Both screens receive only the orderId extra.
                if (mList.get(position).get("orderType").equals("0")) {
                    Intent intent = new Intent(DiyAbnormalListActivity.this, DiyAbnormalOrderActivity.class);
                    intent.putExtra("orderId", mList.get(position).get("orderId").toString());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DiyAbnormalListActivity.this, TeapotAbnormalOrderDetailActivity.class);
                    intent.putExtra("orderId", mList.get(position).get("orderId").toString());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Puts the pull view into its header-refreshing state when the screen opens. Apart from the
     * two pull listeners, this is the only place a load starts.
     */
    @Override
    protected void doOtherEvents() {

        pull_view.headerRefreshing();
    }

    /**
     * Low memory in the background switches the adapter to low-memory mode, and hasReleased
     * records this so that onRestart undoes it exactly once.
     */
    @Override
    public void onLowMemory() {

        super.onLowMemory();
        if (!isForeground) {
            mAdapter.setLowMemory(true);
            hasReleased = true;
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        if (hasReleased) {
            mAdapter.setLowMemory(false);
            hasReleased = false;
        }
    }

    /**
     * Handles order status change bundles, such as the one ApplyHandler sends after an after-sale
     * submission. Only new status 6 is applied, and only to the first row whose orderId matches.
     * That row then stays in place and is redrawn.
     */
    @Override
    public void sync(SyncBundle bundle) {

        if (bundle.getType() == SyncBundle.TYPE_ORDER_STATUS_CHANGE) {
            int newStatus = bundle.getInt("key_order_new_status");
            String orderId = bundle.getString("key_order_id");
            if (newStatus == 6) {
                for (HashMap item : mList) {
                    if (item.get("orderId").equals(orderId)) {
                        item.put("orderStatus", "6");
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks for up to 20 rows after mBeginId for the stored account phone, and the reply goes to
     * mHandler. A JSONException while building the body only prints the stack trace, so no request
     * is sent.
     */
    private void getOrderList() {

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("count", 20);
            jObject.put("beginId", mBeginId);
            jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/custom?methods=afterSaleDiyOrderList",
                    jObject.toString(), mHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the header is refreshing, it is finished; otherwise the footer is taken to be the one
     * loading.
     */
    private void stopRefreshView() {

        if (pull_view.isRefreshing()) {
            pull_view.onHeaderRefreshFinish();
        } else {
            pull_view.onFooterLoadFinish();
        }
    }

    /**
     * An empty page shows the no-data toast on the first page and the all-loaded toast on later
     * pages. A first page clears mList before adding, so cursor "0" with 5 rows leaves exactly 5
     * rows, while later pages append.
     */
    private void setList(List<HashMap> list) {

        if (list.isEmpty()) {
            if (mBeginId.equals("0")) {
                showToast(R.string.no_data);
            } else {
                showToast(R.string.already_all_data);
            }
        }

        if (mBeginId.equals("0")) {
            mList.clear();
        }

        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the activity through a SoftReference, so each callback fetches it and does nothing
     * once it has been cleared.
     */
    private static class ListHandler extends NetHandler {

        private SoftReference<DiyAbnormalListActivity> mRef;

        public ListHandler(DiyAbnormalListActivity act) {
            mRef = new SoftReference<>(act);
        }

        @Override
        public void netNull() {

            if (mRef.get() != null) {
                mRef.get().showToast(R.string.no_net);
            }
        }

        /**
         * Code "GOOD" parses "content" into the row list; any other code shows "content" as the
         * toast text. A malformed reply shows the parse-error toast.
         */
        @Override
        public void netSuccess(Message msg) {

            DiyAbnormalListActivity act = mRef.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if (object.getString("code").equals("GOOD")) {
                        Type type = new TypeToken<List<HashMap<String, String>>>() {
                        }.getType();
                        List<HashMap> tmpList = new Gson().fromJson(object.getString("content"), type);
                        act.setList(tmpList);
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

            if (mRef.get() != null) {
                mRef.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {

            if (mRef.get() != null) {
                mRef.get().stopRefreshView();
            }
        }
    }
}
