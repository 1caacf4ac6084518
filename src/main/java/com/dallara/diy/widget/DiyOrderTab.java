/*
 * Shows one pull-to-refresh tab of custom orders inside a ViewPager page. It loads pages of twenty
 * orders, filtered by a status picked from the tab index. Pull-down and pull-up both post a
 * request through one shared handler. That handler's success callback parses the JSON content into
 * maps and merges them into the list the adapter displays. After each load, orders with status "1"
 * get a once-per-second countdown. Delayed messages on the same handler drive it, decrementing
 * each remaining pay time and starting a fresh pull-down when one reaches zero. Tapping a row
 * opens one of two detail screens, chosen by order type.
 */
package com.dallara.diy.widget;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy.activity.DiyNormalOrderActivity;
import com.dallara.diy.adapter.DiyOrderListAdapter;
import com.dallara.diy_teapot.activity.TeapotOrderDetailActivity;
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

public class DiyOrderTab {
	/**
	 * Message code for the one-second countdown tick. Pending ticks are removed when a request
	 * starts and when a list is applied, so a new tick chain replaces the old one rather than
	 * running beside it.
	 */
	private static final int MSG_TIME_DOWN = 6000;

	private BaseActivity mActivity;
	private View rootView;
	private AbPullToRefreshView pullview;
	private ListView listview;
	private DiyOrderListAdapter mAdapter;

	/**
	 * Backs the adapter directly, so any change here shows after notifyDataSetChanged.
	 */
	private ArrayList<HashMap> mList;
	/**
	 * Holds the same map objects as mList, so decrementing a time here also changes the displayed
	 * row.
	 */
	private ArrayList<HashMap> unPayList;

	private int mIndex = 0;
	/**
	 * Paging cursor: "0" asks for the first page, otherwise it holds the "bysort" value of the
	 * last loaded order.
	 */
	private String mBeginId = "0";

	private ListHandler mHandler;

	/**
	 * 构造方法
	 * 
	 * @param act
	 * @param vp
	 *            定制页面的ViewPager
	 * @param index
	 *            页签序号，决定请求的订单状态
	 */
	public DiyOrderTab(final BaseActivity act, ViewPager vp, int index) {
		mActivity = act;
		mIndex = index;

		LayoutInflater inflater = LayoutInflater.from(act);
		rootView = inflater.inflate(R.layout.page_order, vp, false);
		pullview = (AbPullToRefreshView) rootView.findViewById(R.id.pull_view);
		listview = (ListView) rootView.findViewById(R.id.list_view);

		mList = new ArrayList<HashMap>();
		unPayList = new ArrayList<HashMap>();
		mAdapter = new DiyOrderListAdapter(act, mList);
		listview.setAdapter(mAdapter);

		mHandler = new ListHandler(this);

		registerListeners();
	}

	private void registerListeners() {
		pullview.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// Resetting to "0" also makes setOrderList clear the old rows before adding the
				// new ones.
				mBeginId = "0";
				getOrderList();
			}
		});
		pullview.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				if (mList.isEmpty()) {
					mBeginId = "0";
				} else {
					// For example, if the last loaded order has bysort 153, the next request sends
					// beginId "153" and the new page is appended.
					mBeginId = mList.get(mList.size() - 1).get("bysort")
							.toString();
				}
				getOrderList();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap item = mList.get(position);
				// An orderType of "0" opens the normal order screen; any other value opens the
				// teapot detail screen.
				if (item.get("orderType").equals("0")) {// 普通茶
					Intent intent = new Intent(mActivity,
							DiyNormalOrderActivity.class);
					intent.putExtra("orderId", item.get("orderId").toString());
					mActivity.startActivity(intent);
				} else {// 陶品
					Intent intent = new Intent(mActivity,
							TeapotOrderDetailActivity.class);
					intent.putExtra("orderId", item.get("orderId").toString());
					mActivity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 获取定制订单列表
	 */
	public void getOrderList() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("count", 20);
			jObject.put("beginId", mBeginId);
			jObject.put("phoneNum", PrefersConfig.getInstance()
					.getAccountPhone());
			jObject.put("orderStatus", getStatus());
			AbHttpTask.getInstance().post2(
					"http://203.0.113.10:54321/service/teabubble/custom?methods=commonDiyOrderList",
					jObject.toString(), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public View getView() {
		return rootView;
	}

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

	/**
	 * Maps tab index 0 to 4 onto a status string. Index 0 and any out-of-range index both give
	 * "8"; for example, index 2 gives "2".
	 */
	private String getStatus() {
		String s;
		switch (mIndex) {
		case 0:
			s = "8";
			break;
		case 1:
			s = "1";
			break;
		case 2:
			s = "2";
			break;
		case 3:
			s = "3";
			break;
		case 4:
			s = "4";
			break;
		default:
			s = "8";
		}
		return s;
	}

	/**
	 * Once the handler is null, setOrderList skips restarting the countdown.
	 */
	public void removeHandler() {
		if (mHandler != null) {
			mHandler.removeMessages(MSG_TIME_DOWN);
			mHandler = null;
		}
	}

	/**
	 * Rebuilds unPayList from orders whose status is "1" and schedules the first tick only when
	 * there is at least one.
	 */
	private void unPayOrderTimeRefresh() {
		unPayList.clear();
		for (HashMap item : mList) {
			if (item.get("orderStatus").equals("1")) {
				unPayList.add(item);
			}
		}
		if (!unPayList.isEmpty()) {
			mHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
		}
	}

	/**
	 * Ends the header animation if it is running, otherwise the footer one.
	 */
	private void stopRefreshView() {
		if (pullview.isRefreshing()) {
			pullview.onHeaderRefreshFinish();
		} else {
			pullview.onFooterLoadFinish();
		}
	}

	private void setOrderList(List<HashMap> list) {
		// An empty first page reports no data; an empty later page reports that everything is
		// already loaded.
		if (list.isEmpty()) {
			if (mBeginId.equals("0")) {
				mActivity.showToast(R.string.no_data);
			} else {
				mActivity.showToast(R.string.already_all_data);
			}
		}

		// First pages replace the list; later pages append to it.
		if (mBeginId.equals("0")) {
			mList.clear();
		}

		mList.addAll(list);
		mAdapter.notifyDataSetChanged();

		// Removing before rescheduling keeps a single tick chain alive.
		if (mHandler != null) {
			mHandler.removeMessages(MSG_TIME_DOWN);
			unPayOrderTimeRefresh();
		}
	}

	/**
	 * Each tick subtracts one from every unpaid order's remainPayTime. The value is stored back as
	 * an Integer and read again through toString, so 60 becomes 59. A value at or below zero
	 * starts a header refresh that reloads from the first page. Rows are redrawn only while the
	 * activity is in the foreground, but the next tick is always scheduled.
	 */
	private void setTimeDown() {
		for (HashMap item : unPayList) {
			String time = item.get("remainPayTime").toString();
			int timeInt = Integer.parseInt(time);
			timeInt--;
			item.put("remainPayTime", timeInt);
			if (timeInt <= 0) {
				pullview.headerRefreshing();
			}
		}
		if (mActivity.isForeground) {
			mAdapter.notifyDataSetChanged();
		}
		mHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
	}

	/**
	 * Keeps only a soft reference to the tab, so each callback first checks that the tab still
	 * exists.
	 */
	private static class ListHandler extends NetHandler {
		private SoftReference<DiyOrderTab> mRef;

		public ListHandler(DiyOrderTab tab) {
			mRef = new SoftReference<DiyOrderTab>(tab);
		}

		@Override
		public void netNull() {
			if (mRef.get() != null) {
				mRef.get().stopRefreshView();
				mRef.get().mActivity.showToast(R.string.no_net);
			}
		}

		@Override
		public void netStart() {
			// Stops the countdown while a request is in flight; setOrderList restarts it once the
			// result is applied.
			removeMessages(MSG_TIME_DOWN);
		}

		@Override
		public void netSuccess(Message msg) {
			DiyOrderTab tab = mRef.get();
			if (tab != null) {
				BaseActivity act = tab.mActivity;

				try {
					JSONObject jObject = new JSONObject((String) msg.obj);

					// With code "GOOD", the content field is a JSON array of orders; any other
					// code has its content shown as a toast.
					if (jObject.getString("code").equals("GOOD")) {
						Type type = new TypeToken<List<HashMap<String, String>>>() {
						}.getType();
						List<HashMap> tmpList = new Gson().fromJson(
								jObject.getString("content"), type);
						tab.setOrderList(tmpList);
					} else {
						act.showToast(jObject.getString("content"));
					}
				} catch (JSONException e) {
					act.showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}
		}

		@Override
		public void netFailure() {
			if (mRef.get() != null) {
				mRef.get().mActivity.showToast(R.string.unknown_error);
			}
		}

		@Override
		public void netFinish() {
			if (mRef.get() != null) {
				mRef.get().stopRefreshView();
			}
		}

		@Override
		public void nonNet(Message msg) {
			// Only the countdown tick is handled among messages that are not network callbacks.
			if (msg.what == MSG_TIME_DOWN && mRef.get() != null) {
				mRef.get().setTimeDown();
			}
		}
	}
}
