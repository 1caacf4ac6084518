/*
 * Shows the signed-in account's list of works in a pull-to-refresh list and fetches them from a
 * server in pages of ten. Pulling the header resets mBeginId to "0" and reloads, while pulling the
 * footer sets it to the last held item's workId so the next page continues after it. getWorkList
 * posts a JSON body through AbHttpTask, and ListHandler parses the reply, passes it to
 * refreshWorkList, then ends whichever refresh animation is running. mBeginId is shared between
 * the request and the reply: refreshWorkList reads it to choose between replacing and appending,
 * and to choose which toast to show.
 */
package com.dallara.diy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy.adapter.WorkListAdapter;
import com.dallara.diy.entity.WorkListModel;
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
 * 作业列表
 */

public class WorkListActivity extends BaseActivity {

    private ImageView mIvBack;
    private AbPullToRefreshView mPullView;
    private LinearLayout mLlNoWork;
    private TextView mTvBeginDiy;//去diy

    private ListView mListView;
    private ArrayList<WorkListModel> mList;
    private WorkListAdapter mAdapter;
    /**
     * Paging cursor sent as beginId: "0" asks for the first page, and any other value is the
     * workId of the last item already held.
     */
    private String mBeginId;//请求开始id
    /**
     * Created on the first request and reused by every later one.
     */
    private ListHandler mHandler;

    @Override
    protected int findContentView() {
        return R.layout.activity_work_list;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findAndCastView(R.id.iv_back);
        mPullView = (AbPullToRefreshView) findAndCastView(R.id.pull_view);
        mListView = (ListView) findAndCastView(R.id.list_view);
        mLlNoWork = (LinearLayout) findAndCastView(R.id.ll_no_work);
        mTvBeginDiy = (TextView) findAndCastView(R.id.tv_begin_diy);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {

        mList = new ArrayList<>();
        mAdapter = new WorkListAdapter(this, mList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void registerListeners() {

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.tv_begin_diy:
                        startActivity(new Intent(WorkListActivity.this, DiySceneListActivity.class));
                        break;
                }
            }
        };
        mIvBack.setOnClickListener(onClickListener);
        mTvBeginDiy.setOnClickListener(onClickListener);

        mPullView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // Setting "0" makes refreshWorkList clear mList before adding the reply, so a
                // pull-down replaces the list instead of appending to it.
                mBeginId = "0";
                getWorkList();
            }
        });
        mPullView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                // With nothing loaded there is no last workId to continue from, so a footer pull
                // asks for the first page.
                if (mList.isEmpty()) {
                    mBeginId = "0";
                } else {
                    mBeginId = mList.get(mList.size() - 1).getWorkId();
                }
                getWorkList();
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        mPullView.headerRefreshing();
    }

    /**
     * 获取作业list
     */
    private void getWorkList() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("beginId", mBeginId);
            // Page size: each request asks the server for at most 10 items.
            jsonObject.put("count", 10);
            jsonObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            if (mHandler == null) {
                mHandler = new ListHandler(this);
            }

            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=myWorkList",
                    jsonObject.toString(), mHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束刷新动作
     */
    private void stopRefreshAction() {
        // Only one animation is finished per call, and the header wins if both report active.
        if (mPullView.isRefreshing()) {
            mPullView.onHeaderRefreshFinish();
        } else if (mPullView.isLoading()) {
            mPullView.onFooterLoadFinish();
        }
    }

    private void refreshWorkList(List<WorkListModel> list) {
        // For an empty reply, beginId "0" means the account has no works at all, and any other
        // value means paging has reached the end. Execution still continues, so a first-page
        // refresh still clears old rows.
        if (list.isEmpty()) {
            if (mBeginId.equals("0")) {
                showToast(R.string.no_data);
            } else {
                showToast(R.string.already_all_data);
            }
        }

        // Example: 10 items are held and a footer pull sends item 10's workId. A reply of 5 items
        // is appended, giving 15, and a later header pull clears the list and reloads from "0".
        if (mBeginId.equals("0")) {
            mList.clear();
        }
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        // The empty-state layout depends on the merged list, not on the reply alone. INVISIBLE
        // keeps its space in the layout.
        if (mList.isEmpty()) {
            mLlNoWork.setVisibility(View.VISIBLE);
        } else {
            mLlNoWork.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the activity through a SoftReference so that pending requests do not keep it
     * reachable. Each callback does nothing once get() returns null.
     */
    private static class ListHandler extends NetHandler {

        private SoftReference<WorkListActivity> mReference;

        public ListHandler(WorkListActivity act) {
            mReference = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if (mReference.get() != null) {
                mReference.get().stopRefreshAction();
            }
        }

        @Override
        public void netSuccess(Message msg) {
            WorkListActivity act = mReference.get();
            if (act != null) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    // Only code "GOOD" is parsed as data. For any other code, "content" is treated
                    // as a message and shown as a toast.
                    if (jsonObject.getString("code").equals("GOOD")) {
                        Type type = new TypeToken<List<WorkListModel>>() {}.getType();
                        // getString returns the content value as text, and Gson turns that text
                        // into a List of WorkListModel.
                        List<WorkListModel> list = new Gson().fromJson(jsonObject.getString("content"), type);
                        act.refreshWorkList(list);
                    } else {
                        act.showToast(jsonObject.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    act.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if (mReference.get() != null) {
                mReference.get().showToast(R.string.load_failure);
            }
        }

        /**
         * netFailure only shows a toast, so ending the refresh animation is left to this callback
         * and to netNull.
         */
        @Override
        public void netFinish() {
            if (mReference.get() != null) {
                mReference.get().stopRefreshAction();
            }
        }
    }
}
