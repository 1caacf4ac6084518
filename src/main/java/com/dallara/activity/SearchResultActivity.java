/*
 * Shows search results for the keyword passed in the launching intent's "key" extra, in a grid
 * whose adapter is built over mList. Each fetch starts from the pull view's header refresh or
 * footer load. Those listeners call getProductList or getRecommendedList depending on
 * isRecommended, and the NetHandler callbacks then replace or extend mList. beginId is the shared
 * paging cursor: "0" means a first page, which clears the list and scrolls to the top, and any
 * other value is the order id of the last loaded item. An empty first search page switches the
 * screen to recommended mode, which lasts until searchAction resets every filter.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.SearchResultAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseApplication;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.PrePurchaseProduct;
import com.dallara.entity.PrePurchaseProductSeri;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.dialog.TeaTypeFilterDialog;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果展示
 */
public class SearchResultActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_key;
	private TextView tv_search;
	
	private RelativeLayout rl_search_nothing;
	
	private LinearLayout ll_options;
	private TextView tv_order_time;
	private TextView tv_order_sale;
	private LinearLayout ll_order_price;
	private LinearLayout ll_filter;
	private TextView tv_tea_type;
	private TextView tv_order_price;
	private ImageView iv_order_price;
	
	private AbPullToRefreshView pull_view;
	private GridView grid_view;
	private ImageView iv_to_top;
	
	/**
	 * The adapter is built over this same list instance, so item positions in the grid index
	 * straight into it, and changes show only after notifyDataSetChanged.
	 */
	private ArrayList<PrePurchaseProduct> mList;
	private SearchResultAdapter mAdapter;
	
	/**
	 * Both handlers are created on their first fetch and then reused for later requests.
	 */
	private NetHandler mHandler;
	private NetHandler recommendedHandler;
	
	private String key;
	/**
	 * Paging cursor sent as "beginId": "0" asks for the first page, and any other value is the
	 * order id of the last item in mList.
	 */
	private String beginId = "0";
	
	/**
	 * 排序类型
	 * 0：按时间新排列
	 * 1：按销量排列
	 * 2：按低价高
	 * 3：按高价低
	 */
	private String orderType = "0";
	
	/**
	 * 品种筛选
	 */
	private String productType = "";
	/**
	 * Price bounds sent with every search request; in this class only searchAction assigns them,
	 * and it restores these same defaults.
	 */
	private String priceLow = "0";
	private String priceHigh = "999999";
	
	/**
	 * True after a first search page came back empty; refresh, load-more and item taps then use
	 * the recommended list instead of search results.
	 */
	private boolean isRecommended = false;
	
	/**
	 * 品种筛选中当前选中的位置
	 */
	private int typeIndex = 0;

	@Override
	protected int findContentView() {
		return R.layout.activity_search_result;
	}

	@Override
	protected void findViews() {
		iv_back = (ImageView) findAndCastView(R.id.iv_back);
		tv_key = (TextView) findAndCastView(R.id.tv_key);
		tv_search = (TextView) findAndCastView(R.id.tv_search);
		
		rl_search_nothing = (RelativeLayout) findAndCastView(R.id.rl_search_nothing);
		
		ll_options = (LinearLayout) findAndCastView(R.id.ll_options);
		tv_order_time = (TextView) findAndCastView(R.id.tv_order_time);
		tv_order_sale = (TextView) findAndCastView(R.id.tv_order_sale);
		ll_order_price = (LinearLayout) findAndCastView(R.id.ll_order_price);
		ll_filter = (LinearLayout) findAndCastView(R.id.ll_filter);
		tv_tea_type = (TextView) findAndCastView(R.id.tv_tea_type);
		tv_order_price = (TextView) findAndCastView(R.id.tv_order_price);
		iv_order_price = (ImageView) findAndCastView(R.id.iv_order_price);
		
		pull_view = (AbPullToRefreshView) findAndCastView(R.id.pull_view);
		grid_view = (GridView) findAndCastView(R.id.grid_view);
		iv_to_top = (ImageView) findAndCastView(R.id.iv_to_top);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		
		mList = new ArrayList<>();
		mAdapter = new SearchResultAdapter(SearchResultActivity.this, mList);
		grid_view.setAdapter(mAdapter);
		
		// getStringExtra gives null when the extra is absent; the same value is shown in the title
		// and sent as "key" in every search request.
		key = getIntent().getStringExtra("key");
		tv_key.setText(key);
		
	}

	@Override
	protected void registerListeners() {
		
		// A single listener serves eight views and dispatches on the clicked view's id.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				// Reopens the search-input screen with the current keyword and finishes this one,
				// so Back from there does not return here.
				case R.id.tv_key:
					MobclickAgent.onEvent(SearchResultActivity.this, "search_result_key");
					Intent intent = new Intent(SearchResultActivity.this, SearchProductActivity.class);
					intent.putExtra("key", key);
					startActivity(intent);
					finish();
					break;
				// Repeats the search for the unchanged keyword with every filter and the sort
				// order reset to defaults.
				case R.id.tv_search:
					MobclickAgent.onEvent(SearchResultActivity.this, "search_result_search");
					searchAction();
					break;
				case R.id.iv_to_top://返回顶部
					MobclickAgent.onEvent(SearchResultActivity.this, "search_result_to_top");
					grid_view.smoothScrollToPosition(0);
					break;
				case R.id.ll_filter://品种
					MobclickAgent.onEvent(SearchResultActivity.this, "search_result_filter");
					showFilterDialog();
					break;
				case R.id.tv_order_time://最新
					MobclickAgent.onEvent(SearchResultActivity.this, "search_result_sort_new");
					changeOrderType(0);
					break;
				case R.id.tv_order_sale://销量
					MobclickAgent.onEvent(SearchResultActivity.this, "search_result_sort_sale");
					changeOrderType(1);
					break;
				case R.id.ll_order_price://价格
					MobclickAgent.onEvent(SearchResultActivity.this, "search_result_sort_price");
					changeOrderType(2);
					break;
				default:
					break;
				}
			}
		};
		
		iv_back.setOnClickListener(listener);
		tv_key.setOnClickListener(listener);
		tv_search.setOnClickListener(listener);
		iv_to_top.setOnClickListener(listener);
		tv_order_time.setOnClickListener(listener);
		tv_order_sale.setOnClickListener(listener);
		ll_order_price.setOnClickListener(listener);
		ll_filter.setOnClickListener(listener);
		
		pull_view.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// A pull-down always reloads from the first page, whichever list is active.
				beginId = "0";
				if(isRecommended){
					MobclickAgent.onEvent(SearchResultActivity.this, "search_recommend_list_refresh");
					getRecommendedList();
				} else {
					MobclickAgent.onEvent(SearchResultActivity.this, "search_result_list_refresh");
					getProductList();
				}
			}
		});
		
		pull_view.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// Load-more continues after the last item's order id; with an empty list the
				// cursor stays "0", so the request behaves like a refresh and clears the list.
				if(mList.isEmpty()){
					beginId = "0";
				} else {
					beginId = mList.get(mList.size()-1).getOrderId();
				}
				
				if(isRecommended){
					MobclickAgent.onEvent(SearchResultActivity.this, "search_recommend_list_load_more");
					getRecommendedList();
				} else {
					MobclickAgent.onEvent(SearchResultActivity.this, "search_result_list_load_more");
					getProductList();
				}
			}
		});
		
		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(isRecommended){
					MobclickAgent.onEvent(SearchResultActivity.this, "search_recommend_list_item");
				} else {
					MobclickAgent.onEvent(SearchResultActivity.this, "search_result_list_item");
				}
				
				// position indexes mList directly, which is valid because the adapter is built
				// over mList.
				PrePurchaseProduct item = mList.get(position);
				String url = "http://picture.shop.example/151203/chapp-detail/index.html?goodsId="+item.getGoodsId()+"&goodsType=2&phoneNum="
						+PrefersConfig.getInstance().getAccountPhone();
				JustWebConfig config = new JustWebConfig(item.getGoodsName(), url, JustWebConfig.CAN, 
						null, item.getGoodsName(), item.getGoodsDes(), item.getOneProductPic(), JustWebConfig.TYPE_HOT_SALE);
				Intent intent = new Intent(SearchResultActivity.this, JustWebActivity.class);
				intent.putExtra("config", config);
				// The product is also sent as a serializable wrapper, with its time check turned
				// off.
				PrePurchaseProductSeri seriItem = new PrePurchaseProductSeri(item);
				seriItem.setNeedJudgeTime(false);
				intent.putExtra("product", seriItem);
				startActivity(intent);
				
			}
		});
		
		grid_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Glide image loading is paused while the grid moves and resumed when it settles.
				// The to-top button is shown only at rest and only when the first visible item is
				// not position 0.
				if(scrollState==SCROLL_STATE_IDLE){// 停止滚动
					Glide.with(SearchResultActivity.this).resumeRequests();
					if(grid_view.getFirstVisiblePosition()==0){
						iv_to_top.setVisibility(View.INVISIBLE);
					} else {
						iv_to_top.setVisibility(View.VISIBLE);
					}
				} else {
					Glide.with(SearchResultActivity.this).pauseRequests();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		
	}

	@Override
	protected void doOtherEvents() {
		// The first load goes through the pull view's header refresh rather than a direct call to
		// a fetch method.
		pull_view.headerRefreshing();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Low-memory mode is applied only while the screen is in the background. hasReleased
		// records it so that onRestart turns it off exactly once.
		if(!isForeground){
			mAdapter.setLowMemory(true);
			hasReleased = true;
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		if(hasReleased){
			mAdapter.setLowMemory(false);
			hasReleased = false;
		}
	}
	
	/**
	 * Posts the search with the current keyword, sort, type and price filters. The result goes to
	 * the first page or is appended, depending on beginId.
	 */
	private void getProductList(){
		if(mHandler==null){
			mHandler = new NetHandler() {
				
				@Override
				public void netNull() {
					// With no network, whichever pull indicator is running is stopped here.
					if(pull_view.isRefreshing()){
						pull_view.onHeaderRefreshFinish();
					} else if(pull_view.isLoading()){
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
							
							if(tmpList.isEmpty()){
								// An empty first page turns on recommended mode, shows the
								// no-result panel, hides the sort bar and fetches recommendations.
								// The return leaves mList untouched; the recommended response
								// clears it because beginId is still "0".
								if(beginId.equals("0")){
									// 无搜索结果，改为显示推荐列表
									isRecommended = true;
									rl_search_nothing.setVisibility(View.VISIBLE);
									ll_options.setVisibility(View.GONE);
									getRecommendedList();
									
									return;
								} else {
									showToast(R.string.already_all_data);
								}
							} else {
								// Results exist, so the no-result panel is hidden and the sort bar
								// is shown again if they were showing.
								if(rl_search_nothing.getVisibility()==View.VISIBLE){
									rl_search_nothing.setVisibility(View.GONE);
									ll_options.setVisibility(View.VISIBLE);
								}
							}
							
							if(beginId.equals("0")){
								mList.clear();
							}
							// The last visible position is read before the append. For example,
							// with items 0–19 loaded and 19 last visible, adding 20 more scrolls
							// to 19, keeping the user near where they were.
							int tmp = grid_view.getLastVisiblePosition();
							mList.addAll(tmpList);
							mAdapter.notifyDataSetChanged();
							if(beginId.equals("0")){
								grid_view.smoothScrollToPosition(0);
							} else {
								grid_view.smoothScrollToPosition(tmp);
							}
							
						} else {
							// A response whose code is not "GOOD" has its "content" field shown as
							// the message.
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
					// In recommended mode this handler leaves the pull indicator running, because
					// the recommended request started from netSuccess still owns it and its
					// handler stops it.
					if(!isRecommended){
						if(pull_view.isRefreshing()){
							pull_view.onHeaderRefreshFinish();
						} else if(pull_view.isLoading()){
							pull_view.onFooterLoadFinish();
						}
					}
				}
			};
		}
		
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("beginId", beginId);
			// Page size is 20 items per request.
			jObject.put("count", 20);
			jObject.put("key", key);
			jObject.put("orderType", orderType);
			jObject.put("productType", productType);
			jObject.put("priceLow", priceLow);
			jObject.put("priceHigh", priceHigh);
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/prepare_shop?methods=searchGoodsList", jObject.toString(), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fetches the recommended list, paging with the same beginId cursor as the search.
	 */
	private void getRecommendedList(){
		if(recommendedHandler==null){
			recommendedHandler = new NetHandler() {
				
				@Override
				public void netNull() {
					if(pull_view.isRefreshing()){
						pull_view.onHeaderRefreshFinish();
					} else if(pull_view.isLoading()){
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
							
							if(tmpList.isEmpty()){
								// Unlike the search path, an empty first page only shows a toast.
								// It still goes on to clear mList, so the grid ends up empty.
								if(beginId.equals("0")){
									showToast(R.string.no_data);
								} else {
									showToast(R.string.already_all_data);
								}
							}
							
							if(beginId.equals("0")){
								mList.clear();
							}
							int tmp = grid_view.getLastVisiblePosition();
							mList.addAll(tmpList);
							mAdapter.notifyDataSetChanged();
							if(beginId.equals("0")){
								grid_view.smoothScrollToPosition(0);
							} else {
								grid_view.smoothScrollToPosition(tmp);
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
					if(pull_view.isRefreshing()){
						pull_view.onHeaderRefreshFinish();
					} else if(pull_view.isLoading()){
						pull_view.onFooterLoadFinish();
					}
				}
			};
		}
		
		
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("beginId", beginId);
			jObject.put("count", 20);
			// Recommendation requests always send type "2" and isReco "1" and ignore the search
			// filters.
			jObject.put("type", "2");
			jObject.put("isReco", "1");// 推荐
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/prepare_shop?methods=goodsList", jObject.toString(), recommendedHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void showFilterDialog() {
		int[] pos = new int[2];
		ll_filter.getLocationInWindow(pos);
		
		// The dialog's top offset is the filter bar's bottom edge in window coordinates minus the
		// status bar height. For example, pos[1]=300, a height of 120 and a status bar of 72 give
		// 348 px.
		int topShifting = pos[1] + ll_filter.getHeight() - BaseApplication.getInstance().getStatusBarHeight();
		
		TeaTypeFilterDialog dialog = new TeaTypeFilterDialog(SearchResultActivity.this, topShifting, typeIndex);
		dialog.setOnSelectedListener(new TeaTypeFilterDialog.OnTypeSelectedListener() {

			@Override
			public void onSelect(int position, String text) {
				// Picking the type that is already selected does nothing, so no reload starts.
				if(typeIndex==position){
					return;
				}
				typeIndex = position;
				// An empty text means no type filter; the label then goes back to the default
				// "品种".
				if(text.equals("")){
					tv_tea_type.setText("品种");
				} else {
					tv_tea_type.setText(text);
				}
				// The chosen text is sent as productType, and the reload starts from the first
				// page.
				productType = text;
				beginId = "0";
				pull_view.headerRefreshing();
			}
		});
		dialog.show();
	}

	/**
	 * Resets sort, type and price filters, the paging cursor and recommended mode, then reloads.
	 * The sort labels are recoloured to show "latest" as selected.
	 */
	private void searchAction(){
		typeIndex = 0;
		tv_tea_type.setText("品种");
		
		beginId = "0";
		productType = "";
		orderType = "0";
		priceLow = "0";
		priceHigh = "999999";
		isRecommended = false;
		pull_view.headerRefreshing();
		
		tv_order_time.setTextColor(getResources().getColor(R.color.text_brown));
		tv_order_sale.setTextColor(getResources().getColor(R.color.text_dark_1));
		tv_order_price.setTextColor(getResources().getColor(R.color.text_dark_1));
		iv_order_price.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Highlights the chosen sort label, sets orderType and reloads from the first page. An index
	 * other than 0, 1 or 2 only triggers the reload.
	 */
	private void changeOrderType(int index){
		if(index==0){
			tv_order_time.setTextColor(getResources().getColor(R.color.text_brown));
			tv_order_sale.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_price.setTextColor(getResources().getColor(R.color.text_dark_1));
			iv_order_price.setVisibility(View.INVISIBLE);
			orderType = "0";
		} else if(index==1){
			tv_order_time.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_sale.setTextColor(getResources().getColor(R.color.text_brown));
			tv_order_price.setTextColor(getResources().getColor(R.color.text_dark_1));
			iv_order_price.setVisibility(View.INVISIBLE);
			orderType = "1";
		} else if(index==2){
			tv_order_time.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_sale.setTextColor(getResources().getColor(R.color.text_dark_1));
			tv_order_price.setTextColor(getResources().getColor(R.color.text_brown));
			// Repeated taps on price alternate between "2" (up arrow) and "3" (down arrow). From
			// any other sort the first tap gives "2", the next "3", then "2" again.
			if(orderType.equals("2")){
				orderType = "3";
				iv_order_price.setImageResource(R.drawable.arrow_brown_down);
			} else {
				orderType = "2";
				iv_order_price.setImageResource(R.drawable.arrow_brown_up);
			}
			iv_order_price.setVisibility(View.VISIBLE);
		}
		beginId = "0";
		pull_view.headerRefreshing();
	}
	
}
