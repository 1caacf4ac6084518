/*
 * Shows a paged list of pre-purchase products that it fetches from a server, and opens a detail
 * web page for a tapped product. A pull-down refresh sets beginId to "0". A pull-up load sets
 * beginId to the order id of the last row in mList. getProductList posts beginId with LOADSIZE and
 * fixed filter values, and the shared NetHandler then either replaces mList (first page) or
 * appends to it before refreshing the adapter. The adapter is also told when the list is scrolling
 * and when memory is low.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.PrePurchaseAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.PrePurchaseProduct;
import com.dallara.entity.PrePurchaseProductSeri;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrePurchaseActivity extends BaseActivity {
	
	private static final String USE_GUIDE_LINK = "http://www.leafstore.example:8099/tea/common/getAdContent.do?adId=AC20150929172047592";
	
	/**
	 * Page size sent as count in every request, so each page holds up to 20 products.
	 */
	private static final int LOADSIZE = 20;
	private RelativeLayout rl_back;
	private TextView tv_use_guide;
	private AbPullToRefreshView pull_view;
	private ListView list_view;
	private PrePurchaseAdapter mAdapter;
	private ArrayList<PrePurchaseProduct> mList;
	// "0" requests the first page; otherwise the order id of the last loaded item
	private String beginId = "0";
	/**
	 * Created on the first fetch and reused for every later one, so its callbacks read beginId and
	 * mList as they are when the response arrives.
	 */
	private NetHandler mHandler;

	@Override
	protected int findContentView() {
		return R.layout.activity_pre_purchase;
	}

	@Override
	protected void findViews() {
		rl_back = findAndCastView(R.id.rl_back);
		tv_use_guide = findAndCastView(R.id.tv_use_guide);
		pull_view = findAndCastView(R.id.pull_view);
		list_view = findAndCastView(R.id.list_view);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mList = new ArrayList<PrePurchaseProduct>();
		mAdapter = new PrePurchaseAdapter(this, mList);
		list_view.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_use_guide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JustWebConfig config = new JustWebConfig("如何预购", USE_GUIDE_LINK);
				Intent intent = new Intent(PrePurchaseActivity.this, JustWebActivity.class);
				intent.putExtra("config", config);
				startActivity(intent);
			}
		});
		pull_view.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// A "0" here makes netSuccess clear mList before adding the response, so a refresh
				// replaces the rows instead of extending them.
				beginId = "0";
				getProductList();
			}
		});
		pull_view.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// With nothing loaded yet a footer load acts as a first-page request; otherwise
				// the last row's order id becomes beginId for the next page.
				if (mList.isEmpty()) {
					beginId = "0";
				} else {
					beginId = mList.get(mList.size() - 1).getOrderId();
				}
				getProductList();
			}
		});
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PrePurchaseProduct item = mList.get(position);
				// The detail link carries the goods id, a fixed goodsType of 0 and the account
				// phone number from PrefersConfig as query parameters.
				String detailUrl = "http://picture.leafstore.example/151203/chapp-time/"
						+ "teaAbout.html?" 
						+ "goodsId=" + item.getGoodsId()
						+ "&goodsType=0"
						+ "&phoneNum=" + PrefersConfig.getInstance().getAccountPhone();
				JustWebConfig config = new JustWebConfig(item.getGoodsName(), detailUrl, JustWebConfig.CAN, null,
						item.getGoodsDes(), JustWebConfig.TYPE_PREPURCHASE);
				Intent intent = new Intent(PrePurchaseActivity.this, JustWebActivity.class);
				intent.putExtra("config", config);
				// A PrePurchaseProductSeri wrapper of the row is sent alongside the web config so
				// the web screen also receives the product data.
				intent.putExtra("product", new PrePurchaseProductSeri(item));
				startActivity(intent);
			}
			
		});
		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is SCROLL_STATE_IDLE, so the adapter gets false once the list stops and
				// true while it is touched or flung.
				if (scrollState == 0) {
					mAdapter.setScorllState(false);
				} else {
					mAdapter.setScorllState(true);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		pull_view.headerRefreshing();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Low-memory mode is switched on only while the activity is not in front, and hasReleased
		// records this so that onRestart can undo it.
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
	
	private void getProductList() {
		if (mHandler == null) {
			mHandler = new NetHandler() {

				@Override
				public void netNull() {
					// Closes whichever pull indicator is active before showing the no-network
					// toast.
					if (pull_view.isRefreshing()) {
						pull_view.onHeaderRefreshFinish();
					} else if (pull_view.isLoading()) {
						pull_view.onFooterLoadFinish();
					}
					showToast(R.string.no_net);
				}

				@Override
				public void netSuccess(Message msg) {
					try {
						JSONObject jObject = new JSONObject((String)msg.obj);
						if(jObject.getString("code").equals("GOOD")){
							Type type = new TypeToken<List<PrePurchaseProduct>>(){}.getType();
							List<PrePurchaseProduct> tmpList = new Gson().fromJson(jObject.getString("content"), type);
							// An empty page still falls through. On a first page it clears mList
							// and shows the no-data toast, and on a later page it shows the
							// all-loaded toast and adds nothing.
							if (tmpList.isEmpty()) {
								if (beginId.equals("0")) {
									showToast(R.string.no_data);
								} else {
									showToast(R.string.already_all_data);
								}
							}
							// beginId is read when the response arrives, so "0" means a refresh or
							// a footer load on an empty list, and the old rows are dropped.
							if (beginId.equals("0")) {
								mList.clear();
							}
							mList.addAll(tmpList);
							mAdapter.notifyDataSetChanged();
						}else{
							showToast(jObject.getString("content"));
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
					if (pull_view.isRefreshing()) {
						pull_view.onHeaderRefreshFinish();
					} else if (pull_view.isLoading()) {
						pull_view.onFooterLoadFinish();
					}
				}
			};
		}
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("beginId", beginId);
			jObject.put("count", LOADSIZE);
			jObject.put("type", "0");
			jObject.put("isReco", "-1");
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/prepare_shop" + "?methods=goodsList" , jObject.toString(), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
