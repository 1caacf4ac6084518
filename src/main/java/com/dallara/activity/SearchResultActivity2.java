/*
 * Shows the goods found for a keyword taken from the intent extra "key", as a paged grid with a
 * DIY entrance list as its header. Every load goes through the pull view: a header refresh resets
 * the beginId cursor to "0", and a footer load sets it to the last item's sort id. Either one then
 * calls getProductList or, once isRecommended is set, getRecommendedList. If the first search page
 * has no goods and no DIY entries, the screen switches to recommended goods, and isRecommended
 * stays true from then on. The sort buttons change orderType and restart from the first page
 * through the same refresh path.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.DiyEntranceAdapter;
import com.dallara.adapter.SearchResultAdapter2;
import com.dallara.base.BaseActivity;
import com.dallara.diy.activity.DiySceneListActivity;
import com.dallara.diy_teapot.activity.TeapotArtisanListActivity;
import com.dallara.entity.DiyEntranceInfo;
import com.dallara.entity.GoodsInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.widget.GridViewWithHeaderAndFooter;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity2 extends BaseActivity{
	private ImageView iv_back;
	private TextView tv_key;
	private RelativeLayout rl_search_nothing;
	private LinearLayout ll_options;
	private TextView tv_order_integration;
	private TextView tv_order_time;
	private TextView tv_order_sale;
	private LinearLayout ll_order_price;
	private TextView tv_order_price;
	private ImageView iv_order_price;
	private AbPullToRefreshView pull_view;
	private ImageView iv_to_top;
	private GridViewWithHeaderAndFooter grid_view;
	
	private DiyEntranceAdapter mDiyAdapter;
	private ListView mLvDiy;
	private ArrayList<DiyEntranceInfo> mDiyList;
	/**
	 * Holds the DIY entries parsed from the first search page; they are copied into mDiyList so
	 * the adapter keeps its own list.
	 */
	private List<DiyEntranceInfo> tmpDiyList;
	
	private SearchResultAdapter2 mAdapter;
	private ArrayList<GoodsInfo> mList;
	
	private String key;
	
	/**
	 * Paging cursor sent as beginId. "0" means the first page, and any other value is the sort id
	 * of the last loaded goods item. The response handlers read it again to decide between
	 * replacing and appending.
	 */
	private String beginId = "0";
	/**
	 * Sort code sent as sortType: "0" integration, "1" time, "2" sales, "3" or "4" price; only
	 * getProductList sends it.
	 */
	private String orderType = "0";
	
	/**
	 * Each handler is built on its first request and reused for every later page.
	 */
	private NetHandler mHandler, recommendedHandler;
	
	/**
	 * Set once the DIY list has been parsed. Later first pages, for example after a sort change,
	 * skip both the DIY update and the empty-result check that switches to recommendations.
	 */
	private boolean mDiyLoaded = false;
	/**
	 * Once true, refreshes, footer loads and item-click events all go to the recommended list
	 * instead of the search.
	 */
	private boolean isRecommended = false;

	@Override
	protected int findContentView() {
		return R.layout.activity_search_result2;
	}

	@Override
	protected void findViews() {
		iv_back = (ImageView) findAndCastView(R.id.iv_back);
		tv_key = (TextView) findAndCastView(R.id.tv_key);
		rl_search_nothing = (RelativeLayout) findAndCastView(R.id.rl_search_nothing);
		ll_options = (LinearLayout) findAndCastView(R.id.ll_options);
		tv_order_integration = (TextView) findAndCastView(R.id.tv_order_integration);
		tv_order_time = (TextView) findAndCastView(R.id.tv_order_time);
		tv_order_sale = (TextView) findAndCastView(R.id.tv_order_sale);
		ll_order_price = (LinearLayout) findAndCastView(R.id.ll_order_price);
		tv_order_price = (TextView) findAndCastView(R.id.tv_order_price);
		iv_order_price = (ImageView) findAndCastView(R.id.iv_order_price);
		pull_view = (AbPullToRefreshView) findAndCastView(R.id.pull_view);
		grid_view = (GridViewWithHeaderAndFooter) findAndCastView(R.id.grid_view);
		iv_to_top = (ImageView) findAndCastView(R.id.iv_to_top);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mDiyList = new ArrayList<DiyEntranceInfo>();
		mDiyAdapter = new DiyEntranceAdapter(this, mDiyList);
		// Inflated against grid_view without attaching, so it gets layout params from the grid; it
		// is then added as a header.
		mLvDiy = (ListView) getLayoutInflater().inflate(R.layout.header_diy_entrance, grid_view, false);
		mLvDiy.setAdapter(mDiyAdapter);
		grid_view.addHeaderView(mLvDiy);
		
		mList = new ArrayList<GoodsInfo>();
		mAdapter = new SearchResultAdapter2(this, mList);
		grid_view.setAdapter(mAdapter);
		
		key = getIntent().getStringExtra("key");
		tv_key.setText(key);
	}

	@Override
	protected void registerListeners() {
		// One listener serves all clickable views and dispatches on the view id.
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.tv_key:
					MobclickAgent.onEvent(SearchResultActivity2.this, "search_result_key");
					Intent intent = new Intent(SearchResultActivity2.this, SearchProductActivity.class);
					intent.putExtra("key", key);
					startActivity(intent);
					// Finishing after opening the search page keeps this result page off the back
					// stack.
					finish();
					break;
				case R.id.iv_to_top:
					MobclickAgent.onEvent(SearchResultActivity2.this, "search_result_to_top");
					grid_view.setSelection(0);
					break;
				case R.id.tv_order_integration:
					MobclickAgent.onEvent(SearchResultActivity2.this, "search_result_filter");
					changeOrderType(0);
					break;
				case R.id.tv_order_time:
					MobclickAgent.onEvent(SearchResultActivity2.this, "search_result_sort_new");
					changeOrderType(1);
					break;
				case R.id.tv_order_sale:
					MobclickAgent.onEvent(SearchResultActivity2.this, "search_result_sort_sale");
					changeOrderType(2);
					break;
				case R.id.ll_order_price:
					MobclickAgent.onEvent(SearchResultActivity2.this, "search_result_sort_price");
					changeOrderType(3);
					break;
				}
			}
		};
		iv_back.setOnClickListener(listener);
		tv_key.setOnClickListener(listener);
		iv_to_top.setOnClickListener(listener);
		tv_order_integration.setOnClickListener(listener);
		tv_order_time.setOnClickListener(listener);
		tv_order_sale.setOnClickListener(listener);
		ll_order_price.setOnClickListener(listener);
		
		pull_view.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// A pull-down always restarts from the first page, whichever list is active.
				beginId = "0";
				if (isRecommended) {
					MobclickAgent.onEvent(SearchResultActivity2.this, "search_recommend_list_refresh");
					getRecommendedList();
				} else {
					MobclickAgent.onEvent(SearchResultActivity2.this, "search_result_list_refresh");
					getProductList();
				}
			}
		});
		pull_view.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// The next page begins after the last loaded item; with nothing loaded it starts
				// again from "0".
				if (mList.isEmpty()) {
					beginId = "0";
				} else {
					beginId = mList.get(mList.size() - 1).getSortId();
				}
				if (isRecommended) {
					MobclickAgent.onEvent(SearchResultActivity2.this, "search_recommend_list_load_more");
					getRecommendedList();
				} else {
					MobclickAgent.onEvent(SearchResultActivity2.this, "search_result_list_load_more");
					getProductList();
				}
			}
		});
		
		mLvDiy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					                    int position, long id) {
				// The position indexes mDiyList directly, because mLvDiy is its own ListView
				// backed by that list. A diyType of "3" opens the scene list, and any other type
				// opens the artisan list with a fixed id.
				if (mDiyList != null) {
					if (mDiyList.get(position).getDiyType().equals("3")) {
						Intent intent = new Intent(SearchResultActivity2.this, DiySceneListActivity.class);
						startActivity(intent);
					} else {											//DIY壶型
						TeapotArtisanListActivity.intoActivity(SearchResultActivity2.this, "3045703");
					}
				}
			}
		});
		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					                    long id) {
				if (isRecommended) {
					MobclickAgent.onEvent(SearchResultActivity2.this, "search_recommend_list_item");
				} else {
					MobclickAgent.onEvent(SearchResultActivity2.this, "search_result_list_item");
				}
				
				Intent intent = new Intent(SearchResultActivity2.this, GoodsDetailActivity2.class);
				intent.putExtra("goodsId", mList.get(position).getGoodsID());
				startActivity(intent);
			}
		});
		
		grid_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollStat) {
				// Glide requests are paused while the grid moves and resumed when it is idle. The
				// back-to-top button shows only when the first visible position is not 0.
				if (scrollStat == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Glide.with(SearchResultActivity2.this).resumeRequests();
					if (grid_view.getFirstVisiblePosition() == 0) {
						iv_to_top.setVisibility(View.INVISIBLE);
					} else {
						iv_to_top.setVisibility(View.VISIBLE);
					}
				} else {
					Glide.with(SearchResultActivity2.this).pauseRequests();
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
		// This is the only place the first load starts; it relies on the header refresh listener
		// above to send the request.
		pull_view.headerRefreshing();
	}
	
	private void getProductList() {
		if (mHandler == null) {
			mHandler = new NetHandler() {
				@Override
				public void netNull() {
					// With no network, this ends whichever of refresh or load-more is running, so
					// the pull view is not left spinning.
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
						JSONObject jObject = new JSONObject((String) msg.obj);
						if (jObject.getString("code").equals("GOOD")) {
							jObject = jObject.getJSONObject("content");
							Type type = new TypeToken<List<GoodsInfo>>() {
							}.getType();
							List<GoodsInfo> tmpList = new Gson().fromJson(jObject.getString("goodsList"), type);
							
							// beginId is read when the response arrives, not when the request was
							// sent; "0" means this page replaces the list.
							if (beginId.equals("0")) {
								//只有第一页才加载
								if (!mDiyLoaded) {
									mDiyLoaded = true;
									
									Type diyType = new TypeToken<List<DiyEntranceInfo>>() {
									}.getType();
									tmpDiyList = new Gson().fromJson(jObject.getString("diyList"), diyType);
									
									// Goods and DIY entries are both empty, so the screen switches
									// to recommended mode and hides the sort options. The return
									// skips clearing mList. Because isRecommended is now true,
									// netFinish below leaves the refresh running until the
									// recommended request's own netFinish ends it.
									if (tmpList.isEmpty() && tmpDiyList.isEmpty()) {
										isRecommended = true;
										rl_search_nothing.setVisibility(View.VISIBLE);
										ll_options.setVisibility(View.GONE);
										getRecommendedList();
										return;
									}
									
									mDiyList.clear();
									mDiyList.addAll(tmpDiyList);
									mDiyAdapter.notifyDataSetChanged();
								} 
								mList.clear();
								mList.addAll(tmpList);
								mAdapter.notifyDataSetChanged();
								grid_view.setSelection(0);
							} else {
								// An empty later page means the end was reached; the list is left
								// as it was.
								if (tmpList.isEmpty()) {
									showToast(R.string.already_all_data);
								} else {
									// The last visible position is captured before appending so
									// the grid stays put. For example, if position 19 is last
									// visible and 20 items arrive, the selection is set back to
									// 19.
									int tmp = grid_view.getLastVisiblePosition();
									mList.addAll(tmpList);
									mAdapter.notifyDataSetChanged();
									grid_view.setSelection(tmp);
								}
							}
							
						} else {
							// On any code other than "GOOD", content is shown as the message text.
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
					// In recommended mode the recommended handler closes the refresh, so this one
					// stays quiet. That includes the request that just switched modes.
					if (!isRecommended) {
						if (pull_view.isRefreshing()) {
							pull_view.onHeaderRefreshFinish();
						} else if (pull_view.isLoading()) {
							pull_view.onFooterLoadFinish();
						}
					}
				}
			};
		}
		
		// The request body is the cursor, a page size of 20, the current sort code and the search
		// keyword.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("beginId", beginId);
			jObject.put("loadSize", 20);
			jObject.put("sortType", orderType);
			jObject.put("searchKey", key);
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=searchGoods", jObject.toString(), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getRecommendedList() {
		if (recommendedHandler == null) {
			recommendedHandler = new NetHandler() {
				@Override
				public void netNull() {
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
						// Unlike the search response, content here is the goods array itself.
						JSONObject jObject = new JSONObject((String) msg.obj);
						if (jObject.getString("code").equals("GOOD")) {
							Type type = new TypeToken<List<GoodsInfo>>() {
							}.getType();
							List<GoodsInfo> tmpList = new Gson().fromJson(jObject.getString("content"), type);
							
							// An empty result still runs the code below, so a first page that
							// comes back empty clears the grid after the toast. A later empty page
							// appends nothing.
							if (tmpList.isEmpty()) {
								if (beginId.equals("0")) {
									showToast(R.string.no_data);
								} else {
									showToast(R.string.already_all_data);
								}
							}
							
							if (beginId.equals("0")) {
								mList.clear();
							}
							// As in the search handler, the position is taken before appending so
							// later pages keep the user's place, and a first page scrolls to the
							// top.
							int tmp = grid_view.getLastVisiblePosition();
							mList.addAll(tmpList);
							mAdapter.notifyDataSetChanged();
							if (beginId.equals("0")) {
								grid_view.setSelection(0);
							} else {
								grid_view.setSelection(tmp);
							}
						} else {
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
			jObject.put("loadSize", 20);
			// Empty typeIds and goodsIds send the request without any type or goods filter; no
			// keyword or sort code is sent.
			jObject.put("typeIds", "");
			jObject.put("goodsIds", "");
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=recommendGoodsInfos", jObject.toString(), recommendedHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Highlights the chosen sort label, sets orderType, and reloads from the first page. pos 0 to
	 * 2 map to "0" to "2", and pos 3 picks a price direction.
	 */
	private void changeOrderType(int pos) {
		if (pos == 0) {
			tv_order_integration.setTextColor(getResources().getColor(R.color.text_green_1));
			tv_order_time.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_sale.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_price.setTextColor(getResources().getColor(R.color.text_dark_1));
			iv_order_price.setVisibility(View.INVISIBLE);
			orderType = "0";
		} else if (pos == 1) {
			tv_order_integration.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_time.setTextColor(getResources().getColor(R.color.text_green_1));
			tv_order_sale.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_price.setTextColor(getResources().getColor(R.color.text_dark_1));
			iv_order_price.setVisibility(View.INVISIBLE);
			orderType = "1";
		} else if (pos == 2) {
			tv_order_integration.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_time.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_sale.setTextColor(getResources().getColor(R.color.text_green_1));
			tv_order_price.setTextColor(getResources().getColor(R.color.text_dark_1));
			iv_order_price.setVisibility(View.INVISIBLE);
			orderType = "2";
		} else if (pos == 3) {
			tv_order_integration.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_time.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_sale.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_price.setTextColor(getResources().getColor(R.color.text_green_1));
			// repeated price taps toggle between ascending ("3") and descending ("4")
			if (orderType.equals("3")) {
				orderType = "4";
				iv_order_price.setImageResource(R.drawable.arrow_brown_down);
			} else {
				orderType = "3";
				iv_order_price.setImageResource(R.drawable.arrow_brown_up);
			}
			iv_order_price.setVisibility(View.VISIBLE);
		}
		// The cursor is reset before the refresh starts, because the handlers use "0" to decide to
		// replace rather than append.
		beginId = "0";
		pull_view.headerRefreshing();
	}

}
