/*
 * Shows a paged list of impression pictures for the signed-in phone, driven by a pull-to-refresh
 * view. A header refresh resets beginId to 0, and a footer load sets it to the sortId of the last
 * item. Both post beginId, a count of 20 and the phone. ImpressHandler parses a "GOOD" reply into
 * ImpressionInfo items and hands them to setImpList, which replaces the list when beginId is 0 and
 * appends otherwise. doOtherEvents starts the first header refresh when the screen opens.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.ImpressionDrawingAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.ImpressionInfo;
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

/***
 * 印象图列表
 */
public class ImpressionDrawingActivity extends BaseActivity {
    private ImageView mIvBack;
    private AbPullToRefreshView mPullView;
    private ListView mListView;
    private ImpressionDrawingAdapter adapter;
    private List<ImpressionInfo> mList;
    /**
     * 0 requests the first page; any other value is the sortId cursor taken from the last loaded
     * item.
     */
    private int beginId = 0;
    /**
     * Created on the first request and reused for all later ones.
     */
    private ImpressHandler handler;

    @Override
    protected int findContentView() {
        return R.layout.activity_impression_drawing;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findAndCastView(R.id.iv_back);
        mPullView = (AbPullToRefreshView) findAndCastView(R.id.pull_view);
        mListView = (ListView) findAndCastView(R.id.list_view);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        mList = new ArrayList<>();
        adapter = new ImpressionDrawingAdapter(this, mList);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void registerListeners() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPullView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                beginId = 0;
                getImpList();
            }
        });
        mPullView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                // With nothing loaded yet, a footer pull behaves like a refresh and asks for the
                // first page.
                if (mList.isEmpty()) {
                    beginId = 0;
                } else {
                    beginId = mList.get(mList.size() - 1).getSortId();
                }
                getImpList();
            }
        });
    }

    private void getImpList() {
        if (handler == null) {
            handler = new ImpressHandler(this);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("beginId", beginId);
            jsonObject.put("count", 20);
            jsonObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/app/business?methods=impressPicListInfos", jsonObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doOtherEvents() {
        mPullView.headerRefreshing();
    }

    /**
     * Ends whichever animation is running, header or footer, so the same call works for both kinds
     * of request.
     */
    private void stopViewAnim() {
        if (mPullView.isRefreshing()) {
            mPullView.onHeaderRefreshFinish();
        } else if (mPullView.isLoading()) {
            mPullView.onFooterLoadFinish();
        }
    }

    private void setImpList(List<ImpressionInfo> list) {
        // An empty first page shows "no data" and an empty later page shows "all loaded"; a first
        // page still clears the list below, so old items disappear.
        if (list.isEmpty()) {
            if (beginId == 0) {
                showToast(R.string.no_data);
            } else {
                showToast(R.string.already_all_data);
            }
        }
        if (beginId == 0) {
            mList.clear();
        }
        mList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Static, and holds the activity only through a SoftReference, so a pending request does not
     * keep it alive; each callback checks get() for null before touching it.
     */
    private static class ImpressHandler extends NetHandler {
        private SoftReference<ImpressionDrawingActivity> mReference;

        public ImpressHandler(ImpressionDrawingActivity activity) {
            mReference = new SoftReference<>(activity);
        }

        @Override
        public void netNull() {
            if (null != mReference.get()) {
                mReference.get().showToast(R.string.no_net);
                mReference.get().stopViewAnim();
            }
        }

        @Override
        public void netSuccess(Message msg) {
            ImpressionDrawingActivity activity = mReference.get();
            if (null != activity) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if (object.getString("code").equals("GOOD")) {
                        Type type = new TypeToken<List<ImpressionInfo>>() {
                        }.getType();
                        List<ImpressionInfo> list = new Gson().fromJson(object.getString("content"), type);
                        activity.setImpList(list);
                    } else {
                        // On any code other than "GOOD", the "content" field is shown as the
                        // message text.
                        activity.showToast(object.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if (null != mReference.get()) {
                mReference.get().showToast(R.string.data_parse_error);
            }
        }

        @Override
        public void netFinish() {
            if (null != mReference.get()) {
                mReference.get().stopViewAnim();
            }
        }
    }
}
