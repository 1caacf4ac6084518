/*
 * Fragment that lists the user's exchange history in a pull-to-refresh list, loaded 20 records per
 * request, where each record opens a web page built from its name and URL. Paging uses the same
 * cursor scheme: a header pull resets beginId to "0", and a footer pull moves it to the id of the
 * last record. getExchangeList builds a fresh anonymous NetHandler for each request. That handler
 * merges the returned records into mList, toggles the empty-state layout and ends the refresh
 * indicator. judgeRefresh and justRefresh are the outside entry points, and both only act while
 * the fragment is added.
 */
package com.dallara.tab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.JustWebActivity;
import com.dallara.adapter.ExchangeHistoryAdapter;
import com.dallara.base.BaseFragment;
import com.dallara.entity.HistoryExchangeItem;
import com.dallara.entity.JustWebConfig;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LoginChecker;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-兑换
 */
public class MyExchangeFragment extends BaseFragment {
    private AbPullToRefreshView pull_view;
    private ListView list_view;
    private LinearLayout ll_no_exchange;
    private ArrayList<HistoryExchangeItem> mList;
    private ExchangeHistoryAdapter mAdapter;
    /**
     * Paging cursor: "0" means the next response replaces mList, and any other value means it is
     * appended.
     */
    private String beginId = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_exchange, container, false);

        pull_view = (AbPullToRefreshView) view.findViewById(R.id.pull_view);
        list_view = (ListView) view.findViewById(R.id.list_view);
        ll_no_exchange = (LinearLayout) view.findViewById(R.id.ll_no_exchange);

        mList = new ArrayList<>();
        // The adapter shares mList, so the handler changes the list and then calls
        // notifyDataSetChanged.
        mAdapter = new ExchangeHistoryAdapter(mActivity, mList);
        list_view.setAdapter(mAdapter);

        registerListeners();

        return view;
    }

    private void registerListeners() {
        pull_view.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                beginId = "0";
                getExchangeList();
            }
        });
        pull_view.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                // An empty list leaves beginId as it was, so after an empty refresh ("0") a footer
                // pull asks for the first page again.
                if (!mList.isEmpty()) {
                    beginId = mList.get(mList.size() - 1).getId();
                }
                getExchangeList();
            }
        });
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each record opens JustWebActivity, carrying its name and URL in a JustWebConfig
                // under the "config" extra.
                HistoryExchangeItem item = mList.get(position);
                Intent intent = new Intent(mActivity, JustWebActivity.class);
                intent.putExtra("config", new JustWebConfig(item.getName(), item.getUrl()));
                startActivity(intent);
            }
        });
    }

    private void getExchangeList() {
        // This handler is an inner class of the fragment, so it reads beginId, mList and the views
        // as they are when the response arrives.
        NetHandler handler = new NetHandler() {
            @Override
            public void netNull() {
                // With no network, this callback ends the indicator itself before showing the
                // toast.
                if (pull_view.isRefreshing()) {
                    pull_view.onHeaderRefreshFinish();
                } else if (pull_view.isLoading()) {
                    pull_view.onFooterLoadFinish();
                }
                mActivity.showToast(R.string.no_net);
            }

            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    // "GOOD" marks success with the records in content; otherwise content is a
                    // message that is shown as is.
                    if (jObject.getString("code").equals("GOOD")) {
                        Type type = new TypeToken<List<HistoryExchangeItem>>() {}.getType();
                        List<HistoryExchangeItem> tmpList = new Gson().fromJson(jObject.getString("content"), type);
                        // An empty first page means the account has no exchanges, while an empty
                        // later page means everything has been loaded.
                        if (tmpList.isEmpty()) {
                            if (beginId.equals("0")) {
                                mActivity.showToast(R.string.account_no_exchange);
                            } else {
                                mActivity.showToast(R.string.already_all_data);
                            }
                        }

                        // Clearing only on the first page keeps earlier pages when more are
                        // loaded; the clear comes after the empty check, so an empty refresh still
                        // empties the list.
                        if (beginId.equals("0")) {
                            mList.clear();
                        }
                        mList.addAll(tmpList);

                        // The empty-state layout depends on the whole merged list, not on this
                        // page; INVISIBLE still keeps its space in the layout.
                        if (mList.isEmpty()) {
                            ll_no_exchange.setVisibility(View.VISIBLE);
                        } else {
                            ll_no_exchange.setVisibility(View.INVISIBLE);
                        }

                        mAdapter.notifyDataSetChanged();
                    } else {
                        mActivity.showToast(jObject.getString("content"));
                    }
                } catch (JSONException e) {
                    // A parse error leaves mList and the empty-state layout unchanged.
                    mActivity.showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void netFailure() {
                mActivity.showToast(R.string.unknown_error);
            }

            @Override
            public void netFinish() {
                // Header refresh takes precedence when deciding which indicator to finish.
                if (pull_view.isRefreshing()) {
                    pull_view.onHeaderRefreshFinish();
                } else if (pull_view.isLoading()) {
                    pull_view.onFooterLoadFinish();
                }
            }
        };
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            jObject.put("beginId", beginId);
            // The page size is sent here as the string "20".
            jObject.put("count", "20");
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/exchange?methods=list",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void judgeRefresh() {
        if (isAdded()) {
            // A user who is not logged in only gets a toast, and no request is made.
            if (!LoginChecker.isLogined()) {
                mActivity.showToast(R.string.need_login);
            } else if (mList.isEmpty()) {
                pull_view.headerRefreshing();
            }
        }
    }

    public void justRefresh() {
        if (isAdded()) {
            // Starts a header refresh even when records are present, which resets beginId to "0"
            // and replaces the list.
            pull_view.headerRefreshing();
        }
    }
}
