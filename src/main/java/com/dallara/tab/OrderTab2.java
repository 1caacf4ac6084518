/*
 * Shows one tab of the user's orders as a pull-to-refresh list that pages through results from a
 * remote order service and opens a detail screen when a row is tapped. Header refresh and footer
 * load both set the paging cursor rowNum and call getOrderList, whose reply arrives in mHandler;
 * that handler replaces the list or appends to it, depending on whether rowNum is "0". For tabs 0
 * and 1 a Handler ticks once a second, counting down each order with status 1 and starting a fresh
 * reload when one reaches zero. Each successful load rebuilds the countdown set and restarts the
 * tick, until removeHandler ends it.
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
import com.dallara.activity.OrderDetailActivity2;
import com.dallara.adapter.MyOrderAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.diy.activity.DiyNormalOrderActivity;
import com.dallara.diy_teapot.activity.TeapotOrderDetailActivity;
import com.dallara.entity.Order;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTab2 {
	/**
	 * Page size, sent as the "count" field of every request.
	 */
	private static final String LOADSIZE = "20";
	/**
	 * The message code for a countdown tick, not a delay; ticks are scheduled 1000 ms apart.
	 */
	private static final int MSG_TIME_DOWN = 6000;
	/**
	 * Tab position, also sent as "orderStatus" in each request; only 0 and 1 enable the countdown.
	 */
	private int mIndex = 0;
	private BaseActivity mActivity;
	private View rootView;
	private AbPullToRefreshView pullview;
	private ListView listview;
	private MyOrderAdapter mAdapter;
	private ArrayList<Order> mList;
	/**
	 * Paging cursor sent as "beginId"; "0" marks a first-page load, and the callbacks use it to
	 * decide between replacing the list and appending to it.
	 */
	private String rowNum = "0";
	private Handler timeHandler;
	/**
	 * Holds the orders in mList whose status is 1, rebuilt after each successful load; this is the
	 * set the tick counts down.
	 */
	private ArrayList<Order> unPayList;
	public OrderTab2(BaseActivity activity,ViewPager vp,int index){
		mActivity = activity;
		mIndex = index;
		rootView = LayoutInflater.from(activity).inflate(R.layout.page_order, vp, false);
		pullview = (AbPullToRefreshView) rootView.findViewById(R.id.pull_view);
		listview = (ListView) rootView.findViewById(R.id.list_view);
		mList = new ArrayList<Order>();
		mAdapter = new MyOrderAdapter(activity, mList);
		listview.setAdapter(mAdapter);
		initCountdownTime();
		registerListeners();
	}
	
	private void initCountdownTime(){
		// Other tabs leave timeHandler and unPayList null, so every later use of timeHandler
		// checks for null first.
		if (mIndex == 0 || mIndex == 1) {
			unPayList = new ArrayList<Order>();
			timeHandler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case MSG_TIME_DOWN:
						// Each tick calls leftTimeDown on every order in the set; any order whose
						// remaining time is at or below zero starts a header refresh, which resets
						// rowNum to "0" and reloads the page.
						for(Order item:unPayList){
							item.leftTimeDown();
							if (item.getRemainPayTime() <= 0) {
								pullview.headerRefreshing();
							}
						}
						// The adapter is redrawn only while the activity is in front, but the
						// countdown keeps ticking in the background.
						if (mActivity.isForeground) {
							mAdapter.notifyDataSetChanged();
						}
						// The tick reschedules itself, so the chain runs until removeMessages is
						// called in netStart, netSuccess or removeHandler.
						timeHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
						break;
					}
				};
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
				// With an empty list the cursor falls back to "0", so a footer load then acts as a
				// first-page load and replaces the list.
				if(mList.isEmpty()){
					rowNum = "0";
				}else{
					rowNum = mList.get(mList.size() - 1).getSortId();
				}
				getOrderList();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Order order = mList.get(position);
				// bigSpec picks the detail screen: "3" and "4" each have their own screen, and any
				// other value uses the general order detail.
				if(order.getBigSpec().equals("3")){//私人定制
					Intent intent = new Intent(mActivity, DiyNormalOrderActivity.class);
					// When there is no order code, the order id is passed under the same
					// "orderCode" key.
					if(order.getOrderCode().isEmpty()){
						intent.putExtra("orderCode", order.getOrderId());
					}else{
						intent.putExtra("orderCode", order.getOrderCode());
					}
					mActivity.startActivity(intent);
				}else if(order.getBigSpec().equals("4")){//手工壶
					Intent intent = new Intent(mActivity, TeapotOrderDetailActivity.class);
					if(order.getOrderCode().isEmpty()){
						intent.putExtra("orderCode", order.getOrderId());
					}else{
						intent.putExtra("orderCode", order.getOrderCode());
					}
					mActivity.startActivity(intent);
				}else{
					Intent intent = new Intent(mActivity, OrderDetailActivity2.class);
					if(order.getOrderCode().isEmpty()){
						intent.putExtra("orderCode", order.getOrderId());
						// orderType tells the detail screen which id it got: "1" means the order
						// id, "0" means the order code.
						intent.putExtra("orderType", "1");
					}else{
						intent.putExtra("orderCode", order.getOrderCode());
						intent.putExtra("orderType", "0");
					}
					intent.putExtra("shopId", order.getShopId());
					mActivity.startActivity(intent);
				}
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is told whether the list is moving: true while scrolling or
				// flinging, false once it stops.
				if(scrollState==SCROLL_STATE_IDLE){
					mAdapter.setScorllState(false);
				}else{
					mAdapter.setScorllState(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}
	
	public void getOrderList(){
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			jObject.put("orderStatus", mIndex);
			jObject.put("beginId", rowNum);
			jObject.put("count", LOADSIZE);
			// The reply goes to mHandler's callbacks.
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=orderInfoList", jObject.toString(), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public View getView(){
		return rootView;
	}
	
	public void judgeRefresh(){
		// Loads only when nothing is shown yet; justRefresh below always reloads.
		if(mList.isEmpty()){
			pullview.headerRefreshing();
		}
	}
	
	public void justRefresh(){
		pullview.headerRefreshing();
	}
	
	private NetHandler mHandler = new NetHandler() {
		@Override
		public void netStart() {
			// A first-page load stops the tick while the list is being replaced, while a paging
			// load leaves it running.
			if (rowNum.equals("0")) {
				if(timeHandler!=null){
					timeHandler.removeMessages(MSG_TIME_DOWN);
				}
			}
		}

		@Override
		public void netFinish() {
			// Whichever indicator is active gets finished, header or footer.
			if (pullview.isRefreshing()) {
				pullview.onHeaderRefreshFinish();
			} else {
				pullview.onFooterLoadFinish();
			}
		}
		
		@Override
		public void netSuccess(Message msg) {
			try {
				JSONObject jObject = new JSONObject((String) msg.obj);
				if (jObject.getString("code").equals("GOOD")) {
					// A TypeToken is needed because Gson cannot see the element type of a generic
					// List at run time.
					Type type = new TypeToken<List<Order>>() {}.getType();
					List<Order> tmpList = new Gson().fromJson(jObject.getString("content"), type);
					// An empty page gives "no data" on a first load, and "all data loaded" when
					// paging.
					if(tmpList.isEmpty()){
						if(rowNum.equals("0")){
							mActivity.showToast(R.string.no_data);
						}else{
							mActivity.showToast(R.string.already_all_data);
						}
					}
					if(rowNum.equals("0")){
						mList.clear();
					}
					mList.addAll(tmpList);
					mAdapter.notifyDataSetChanged();
					// The tick is cancelled before the unpaid set is rebuilt, so only one delayed
					// tick is queued at a time.
					if(timeHandler!=null){
						timeHandler.removeMessages(MSG_TIME_DOWN);
						unPayOrderTimeRefresh();
					}
				} else {
					// On any code other than "GOOD", the "content" field is shown as the message.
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
		public void netNull() {
			// This callback finishes the refresh indicator itself, as netFinish does.
			if (pullview.isRefreshing()) {
				pullview.onHeaderRefreshFinish();
			} else {
				pullview.onFooterLoadFinish();
			}
			mActivity.showToast(R.string.no_net);
		}
	};

	public void setLowMemory(boolean isLow) {
		mAdapter.setLowMemory(isLow);
	}
	
	/**
	 * Setting the handler to null stops later loads from restarting the countdown for this tab.
	 */
	public void removeHandler(){
		if(timeHandler!=null){
			timeHandler.removeMessages(MSG_TIME_DOWN);
			timeHandler = null;
		}
	}
	
	private void unPayOrderTimeRefresh(){
		unPayList.clear();
		for(Order item:mList){
			if(item.getOrderStatus()==1){//未支付
				unPayList.add(item);
			}
		}
		
		// The tick is scheduled only when some order is unpaid, so a tab with none does no timer
		// work.
		if(!unPayList.isEmpty()){
			timeHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
		}
	}
}
