/*
 * Lists the account's currency history with pull-to-refresh, asking for up to 20 entries per
 * request. beginId and direction hold the paging state. A header refresh resets them to "" and
 * "0", a footer load sets them from the last loaded entry, and getHistory posts them with the
 * account id. mHandler reads direction again when the response arrives: it replaces mList on "0"
 * and appends otherwise, then closes whichever pull indicator is active.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.TeaMoneyAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.MoneyDetail;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeaMoneyHistoryActivity extends BaseActivity {
	private RelativeLayout rl_back;
	private AbPullToRefreshView pullview;
	private ListView listview;

	private ArrayList<MoneyDetail> mList;
	private TeaMoneyAdapter mAdapter;
	private String beginId = "";
	private String direction = "0";

	@Override
	protected int findContentView() {
		return R.layout.activity_money_list;
	}

	@Override
	protected void findViews() {
		rl_back = (RelativeLayout) findAndCastView(R.id.rl_back);
		pullview = (AbPullToRefreshView) findAndCastView(R.id.pullview);
		listview = (ListView) findAndCastView(R.id.listview);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mList = new ArrayList<MoneyDetail>();
		mAdapter = new TeaMoneyAdapter(mList, this);
		listview.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pullview.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				beginId = "";
				direction = "0";
				getHistory();
			}
		});

		pullview.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// Continues after the last entry: with entries ending in id "x", the request
				// carries beginId "x" and direction "-1". On an empty list it falls back to the
				// refresh values, so the response replaces instead of appending.
				beginId = mList.isEmpty() ? "" : mList.get(mList.size() - 1).getCurrencyDetailId();
				direction = mList.isEmpty() ? "0" : "-1";
				getHistory();
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// The first load is left to the pull view's header refresh instead of a direct getHistory
		// call.
		pullview.headerRefreshing();
	}

	private NetHandler mHandler = new NetHandler() {

		@Override
		public void netNull() {
			if (pullview.isRefreshing()) {
				pullview.onHeaderRefreshFinish();
			} else {
				pullview.onFooterLoadFinish();
			}
			showToast(R.string.no_net);
		}

		@Override
		public void netSuccess(Message msg) {
			try {
				JSONObject jObject = new JSONObject((String) msg.obj);
				// Success is numeric 0. A missing currencyDetailList key throws JSONException and
				// ends in the parse-error toast.
				if (jObject.getInt("result") == 0) {
					Type type = new TypeToken<List<MoneyDetail>>() {
					}.getType();
					List<MoneyDetail> tmpList = new Gson().fromJson(
							jObject.getString("currencyDetailList"), type);
					// An empty page toasts "no data yet" on a refresh and "all data loaded" on a
					// footer load, then falls through, so an empty refresh still clears the old
					// rows.
					if (tmpList.isEmpty()) {
						if (direction.equals("0")) {
							showToast("暂时没有数据");
						} else {
							showToast("已是全部数据");
						}
					}
					if (direction.equals("0")) {
						mList.clear();
					}
					// mList is the same list given to the adapter in setViews, so it is changed in
					// place before the adapter is notified.
					mList.addAll(tmpList);
					mAdapter.notifyDataSetChanged();
				} else {
					showToast(R.string.load_failure);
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
			// isRefreshing picks the indicator to close: the header one when true, else the footer
			// one. netNull does the same before its toast.
			if (pullview.isRefreshing()) {
				pullview.onHeaderRefreshFinish();
			} else {
				pullview.onFooterLoadFinish();
			}
		}
	};

	public void getHistory() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("maxSize", 20);
			jObject.put("beginId", beginId);
			jObject.put("direction", direction);
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			AbHttpTask.getInstance().post("http://www.shop.example:8099/tea/clientCurrency/getCurrencyDetailInfoList.do",
					jObject.toString(), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
