/*
 * Shows a pull-to-refresh list of exchangeable items loaded from the server, and opens an item's
 * page when it is tapped. onCreateView wires the adapter to mList, registers the listeners, and
 * then triggers a header refresh, whose listener calls getExchangeList. A good response replaces
 * the contents of mList in place and notifies the adapter. A tap on an item that passes the
 * availability check stores it in SEE_DETAIL_ITEM and opens an exchange-type web config; other
 * items open a plain one. onDetach clears that static item.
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
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.JustWebActivity;
import com.dallara.adapter.ExchangeListAdapter;
import com.dallara.base.BaseFragment;
import com.dallara.entity.ExchangeItem;
import com.dallara.entity.JustWebConfig;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.util.StrUtil;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有兑换Fragment
 */
public class AllExchangeFragment extends BaseFragment {
	/**
	 * Static, so code outside this fragment can read the last eligible item the user tapped; it is
	 * cleared when the fragment detaches.
	 */
	public static ExchangeItem SEE_DETAIL_ITEM;
	private AbPullToRefreshView pull_view;
	private ListView list_view;
	/**
	 * Shared with mAdapter; it is cleared and refilled rather than reassigned, so the adapter
	 * keeps seeing the same instance.
	 */
	private ArrayList<ExchangeItem> mList;
	private ExchangeListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all_exchange, container,
				false);
		pull_view = (AbPullToRefreshView) view.findViewById(R.id.pull_view);
		// Only header refresh is used, because the whole list arrives in one request with no
		// paging.
		pull_view.setLoadMoreEnable(false);
		list_view = (ListView) view.findViewById(R.id.list_view);
		mList = new ArrayList<ExchangeItem>();
		mAdapter = new ExchangeListAdapter(mActivity, mList);
		list_view.setAdapter(mAdapter);
		registerListeners();
		// Starts the first load through the refresh listener, so it has to run after
		// registerListeners.
		pull_view.headerRefreshing();
		return view;
	}

	private void registerListeners() {
		pull_view
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						getExchangeList();
					}
				});
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExchangeItem item = mList.get(position);
				Intent intent = new Intent(mActivity, JustWebActivity.class);
				JustWebConfig webConfig;
				// The item counts as available only when its status is 1, its remaining count is
				// not the string "0", and the current time passes StrUtil.isBetweenTime for its
				// enabled-from and enabled-to values.
				if (item.getStatus() == 1 && !item.getRemainCount().equals("0")
						&& StrUtil.isBetweenTime(item.getEnabledTimeFrom(),item.getEnabledTimeTo())) {
					SEE_DETAIL_ITEM = item;
					webConfig = new JustWebConfig(item.getName(),
							item.getUrl(), JustWebConfig.CANOT, null, null, JustWebConfig.TYPE_EXCHANGE);
				} else {
					// Unavailable items use the two-argument config, and SEE_DETAIL_ITEM keeps
					// whatever it held before.
					webConfig = new JustWebConfig(item.getName(),
							item.getUrl());
				}
				intent.putExtra("config", webConfig);
				startActivity(intent);
			}
		});
	}

	private void getExchangeList() {
		NetHandler handler = new NetHandler() {
			@Override
			public void netNull() {
				// Ends whichever indicator is active, so the spinner stops when there is no
				// network.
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
					// "GOOD" means "content" is an object whose "listCommodity" string holds a
					// JSON array of items; any other code shows "content" as a message.
					if (jObject.getString("code").equals("GOOD")) {
						jObject = jObject.getJSONObject("content");
						Type type = new TypeToken<List<ExchangeItem>>() {
						}.getType();
						List<ExchangeItem> tmpList = new Gson().fromJson(
								jObject.getString("listCommodity"), type);
						// An empty result still clears the list below, so stale entries disappear.
						if (tmpList.isEmpty()) {
							mActivity.showToast(R.string.now_no_exchange);
						}
						mList.clear();
						mList.addAll(tmpList);
						mAdapter.notifyDataSetChanged();
					} else {
						mActivity.showToast(jObject.getString("content"));
					}
				} catch (JSONException e) {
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
				// Both checks guard the reset, so if neither refresh nor load is in progress
				// nothing happens.
				if (pull_view.isRefreshing()) {
					pull_view.onHeaderRefreshFinish();
				} else if (pull_view.isLoading()) {
					pull_view.onFooterLoadFinish();
				}
			}
		};
		// The request body is an empty JSON object, "{}".
		JSONObject jObject = new JSONObject();
		AbHttpTask.getInstance().post2(
				"http://203.0.113.10:54321/service/teabubble/goods?methods=list",
				jObject.toString(), handler);
	}

	@Override
	public void onDetach() {
		// Keeps the static selection from outliving this fragment.
		SEE_DETAIL_ITEM = null;
		super.onDetach();
	}

}
