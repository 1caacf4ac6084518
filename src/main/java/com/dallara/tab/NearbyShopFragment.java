/*
 * Shows a pull-to-refresh, expandable list of nearby shops, loaded page by page from a remote
 * service and filtered by goods type, tea category and sort order. The five type tabs, the
 * category screen's result and the sort popup each update a filter field and then start a header
 * refresh. The refresh listener either resolves the location first (sort "0") or sends zero
 * coordinates, and both paths end in getShopList. The NetHandler parses the reply, replaces the
 * list on the first page or appends on later ones, and stops whichever pull animation is running.
 * getShopList reads all filter, paging and coordinate fields when it builds the request, so they
 * must be set before a refresh starts.
 */
package com.dallara.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.ScreeningTeaActivity;
import com.dallara.activity.ShopDetailActivity;
import com.dallara.adapter.NearbyShopAdapter;
import com.dallara.base.BaseFragment;
import com.dallara.constant.GlobalValue;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.NearbyShopInfo;
import com.dallara.entity.NearbyShopProductInfo;
import com.dallara.entity.PrePurchaseProductSeri;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LocationHelper;
import com.dallara.widget.pop.ExpandOptionsPop;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页附近商家主界面
 *
 */
public class NearbyShopFragment extends BaseFragment{
	
	//选择分类
	private static final int REQUEST_CODE_FOR_TEA_TYPE = 100;
	
	//选择分类
	private LinearLayout ll_select_all;
	private ImageView iv_all;
	private TextView tv_all;
	private LinearLayout ll_select_try;
	private ImageView iv_try;
	private TextView tv_try;
	private LinearLayout ll_select_work;
	private ImageView iv_work;
	private TextView tv_work;
	private LinearLayout ll_select_gift;
	private ImageView iv_gift;
	private TextView tv_gift;
	private LinearLayout ll_select_treasure;
	private ImageView iv_treasure;
	private TextView tv_treasure;
	//头部选择条件
	private LinearLayout ll_select_tea_type;// 品种
	private TextView tv_tea_type;
	private LinearLayout ll_select_order_type;// 排序
	private TextView tv_order_type;
	//数据展示区
	private AbPullToRefreshView pull_view;
	private ExpandableListView list_view;
	
	private NearbyShopAdapter mAdapter;
	private ArrayList<NearbyShopInfo> mList;
	
	/**
	 * "-1" for both codes means no category filter; onActivityResult overwrites them with the
	 * codes returned by the category screen.
	 */
	private String firstCategoryCode = "-1";// 一级目录code,-1表示全部
	private String secondCategoryCode = "-1";// 二级目录code,-1表示全部
	private String bySortType = "0";// 排序方式 0："以距离优先"排序
	private String goodsType = "0";// 商品类型 0：全部 1：试饮装 2：工夫茶 3：礼品茶 4：至珍品
	/**
	 * Header refreshes reset this to "0", footer loads set it to the last loaded shop's sortId,
	 * and netSuccess checks it to decide between clearing and appending.
	 */
	private String beginId = "0";// 0：第一页，否则为已加载最后一条的sortId
	private String count = "20";// 页容量
	/**
	 * Sent to the server as strings; they are "0" whenever the sort is not "0" or no location has
	 * ever been obtained.
	 */
	private String lat;
	private String lng;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nearby_shop, container, false);
		findViews(view);
		setViews();
		registerListeners();
		// Starts a header refresh so the first page loads as soon as the view exists.
		pull_view.headerRefreshing();
		return view;
	}

	private void findViews(View view) {
		ll_select_all = (LinearLayout) view.findViewById(R.id.ll_select_all);
		iv_all = (ImageView) view.findViewById(R.id.iv_all);
		tv_all = (TextView) view.findViewById(R.id.tv_all);
		ll_select_try = (LinearLayout) view.findViewById(R.id.ll_select_try);
		iv_try = (ImageView) view.findViewById(R.id.iv_try);
		tv_try = (TextView) view.findViewById(R.id.tv_try);
		ll_select_work = (LinearLayout) view.findViewById(R.id.ll_select_work);
		iv_work = (ImageView) view.findViewById(R.id.iv_work);
		tv_work = (TextView) view.findViewById(R.id.tv_work);
		ll_select_gift = (LinearLayout) view.findViewById(R.id.ll_select_gift);
		iv_gift = (ImageView) view.findViewById(R.id.iv_gift);
		tv_gift = (TextView) view.findViewById(R.id.tv_gift);
		ll_select_treasure = (LinearLayout) view.findViewById(R.id.ll_select_treasure);
		iv_treasure = (ImageView) view.findViewById(R.id.iv_treasure);
		tv_treasure = (TextView) view.findViewById(R.id.tv_treasure);
		ll_select_tea_type = (LinearLayout) view.findViewById(R.id.ll_select_tea_type);
		tv_tea_type = (TextView) view.findViewById(R.id.tv_tea_type);
		ll_select_order_type = (LinearLayout) view.findViewById(R.id.ll_select_order_type);
		tv_order_type = (TextView) view.findViewById(R.id.tv_order_type);
		pull_view = (AbPullToRefreshView) view.findViewById(R.id.pull_view);
		list_view = (ExpandableListView) view.findViewById(R.id.list_view);
	}

	private void setViews() {
		// mAdapter keeps this same ArrayList instance, and netSuccess changes it in place before
		// calling notifyDataSetChanged, so the field must not be reassigned.
		mList = new ArrayList<NearbyShopInfo>();
		mAdapter = new NearbyShopAdapter(mActivity, mList);
		list_view.setAdapter(mAdapter);
		// Removes the default expand arrow from the group rows.
		list_view.setGroupIndicator(null);
		mAdapter.setmListView(list_view);
	}

	private void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The five tabs pass goodsType codes "0" to "4", in the order listed on the
				// goodsType field.
				switch (v.getId()) {
				case R.id.ll_select_all:// 全部
					MobclickAgent.onEvent(mActivity, "nearby_all");
					selectTeaCategory("0");
					break;
				case R.id.ll_select_try:// 试饮装
					MobclickAgent.onEvent(mActivity, "nearby_try");
					selectTeaCategory("1");
					break;
				case R.id.ll_select_work:// 功夫茶
					MobclickAgent.onEvent(mActivity, "nearby_work");
					selectTeaCategory("2");
					break;
				case R.id.ll_select_gift:// 礼品茶
					MobclickAgent.onEvent(mActivity, "nearby_gift");
					selectTeaCategory("3");
					break;
				case R.id.ll_select_treasure:// 至珍品
					MobclickAgent.onEvent(mActivity, "nearby_treasure");
					selectTeaCategory("4");
					break;
				case R.id.ll_select_tea_type:// 品种
					MobclickAgent.onEvent(mActivity, "nearby_select_type");
					Intent teaIntent = new Intent(mActivity, ScreeningTeaActivity.class);
					// The chosen category comes back through onActivityResult under this request
					// code.
					startActivityForResult(teaIntent, REQUEST_CODE_FOR_TEA_TYPE);
					break;
				case R.id.ll_select_order_type:// 排序
					MobclickAgent.onEvent(mActivity, "neraby_select_order");
					showOrderPop(ll_select_order_type);
					break;
				}
			}
		};
		ll_select_all.setOnClickListener(listener);
		ll_select_try.setOnClickListener(listener);
		ll_select_work.setOnClickListener(listener);
		ll_select_gift.setOnClickListener(listener);
		ll_select_treasure.setOnClickListener(listener);
		ll_select_tea_type.setOnClickListener(listener);
		ll_select_order_type.setOnClickListener(listener);
		
		pull_view.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				MobclickAgent.onEvent(mActivity, "nearby_list_refresh");
				// Sorting by distance needs a fresh position, so getLocation resets beginId and
				// calls getShopList itself once the location arrives. Other sorts skip location
				// and send "0" coordinates.
				if (bySortType.equals("0")) {
					getLocation();
				}else{
					beginId = "0";
					lat = "0";
					lng = "0";
					getShopList();
				}
			}
		});
		pull_view.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				MobclickAgent.onEvent(mActivity, "nearby_list_load_more");
				// On an empty list beginId keeps its current value, normally "0" after a refresh,
				// so this asks for the first page again. If the last shop's sortId is "57", the
				// request asks for the shops after it.
				if (!mList.isEmpty()) {
					beginId = mList.get(mList.size() - 1).getSortId();
				}
				getShopList();
			}
		});
		
		// 二级列表监听
		list_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				MobclickAgent.onEvent(mActivity, "nearby_list_item_group");
				Intent intent = new Intent(mActivity, ShopDetailActivity.class);
				// Shop details are opened by the shop's phone number and distance. Returning true
				// marks the click as handled, so tapping a group never expands or collapses it.
				intent.putExtra("phoneNum", mList.get(groupPosition).getPhoneNum());
				intent.putExtra("distance", mList.get(groupPosition).getDistance());
				startActivity(intent);
				return true;
			}
		});
		list_view.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				MobclickAgent.onEvent(mActivity, "nearby_list_item_child");
				// netSuccess empties every product list when goodsType is "0", so the product read
				// here comes from a type-filtered result.
				NearbyShopProductInfo item = mList.get(groupPosition)
						.getProductList().get(childPosition);
				Intent intent = new Intent(mActivity, JustWebActivity.class);
				// The product page is opened with the goods id and the logged-in account's phone
				// as query parameters.
				String url = "http://shop.example:8080/tea-shop/index.html?goodsId="
						+ item.getGoodsId() + "&buyerNum="
						+ PrefersConfig.getInstance().getAccountPhone();
				JustWebConfig config = new JustWebConfig(item.getGoodsName(), url, JustWebConfig.CANOT,
						null, null, JustWebConfig.TYPE_NEARBY);
				intent.putExtra("config", config);
				intent.putExtra("product", new PrePurchaseProductSeri(mList.get(
						groupPosition).getHeadImgUrl(), item.getGoodsId()));
				startActivity(intent);
				return true;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes leave the filters unchanged.
		if (requestCode == REQUEST_CODE_FOR_TEA_TYPE
				&& resultCode == Activity.RESULT_OK && data != null) {
			firstCategoryCode = data.getStringExtra("firstCode");
			secondCategoryCode = data.getStringExtra("secondCode");
			String firstName = data.getStringExtra("firstName");
			String secondName = data.getStringExtra("secondName");
			String showType;
			// A second code of "-1" means the whole first-level category was chosen, so its name
			// is shown instead.
			if (secondCategoryCode.equals("-1")) {
				showType = firstName;
			}else{
				showType = secondName;
			}
			// Shows the default header label instead of "全部". For example, first name "全部" with
			// second code "-1" shows "品种".
			if (showType.equals("全部")) {
				showType = "品种";
			}
			tv_tea_type.setText(showType);
			pull_view.headerRefreshing();
		}
	}
	
	private void getLocation(){
		// doAfterGetLoc is the callback that receives the location result. It always resets paging
		// and then calls getShopList.
		new LocationHelper() {
			@Override
			public void doAfterGetLoc(String addr, String lng, String lat,
					String city) {
				String defaultCity = PrefersConfig.getInstance().getDefaultCity();
				// An empty longitude counts as a failed fix. In that case the coordinates last
				// saved in preferences are used.
				if (lng == null || lng.isEmpty()) {// 定位失败
					NearbyShopFragment.this.lat = PrefersConfig.getInstance().getLatitude();
					NearbyShopFragment.this.lng = PrefersConfig.getInstance().getLongitude();
				}else{
					// A new fix replaces the fields only when no default city is set or the
					// detected city matches it. Otherwise the fields keep their previous values,
					// but the new fix is still saved to preferences.
					if (defaultCity.isEmpty() || defaultCity.equals(city)) {
						NearbyShopFragment.this.lat = lat;
						NearbyShopFragment.this.lng = lng;
					}
					PrefersConfig.getInstance().setLatitude(lat);
					PrefersConfig.getInstance().setLongitude(lng);
				}
				beginId = "0";
				// If there was no fix now and none saved before, zero coordinates are sent and the
				// sort switches to "1". Later refreshes then take the branch that does not ask for
				// a location.
				if (TextUtils.isEmpty(NearbyShopFragment.this.lat)) {//从未定位成功
					NearbyShopFragment.this.lat = "0";
					NearbyShopFragment.this.lng = "0";
					bySortType = "1";
				}
				getShopList();
			}
		};
	}
	
	/**
	 * 获取商家列表
	 */
	private void getShopList(){
		// Every filter is sent on each request, and count always asks for pages of 20.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("lng", lng);
			jObject.put("lat", lat);
			jObject.put("firstCategoryCode", firstCategoryCode);
			jObject.put("secondCategoryCode", secondCategoryCode);
			jObject.put("bySortType", bySortType);
			jObject.put("goodsType", goodsType);
			jObject.put("beginId", beginId);
			jObject.put("count", count);
			// The reply and any network outcome are delivered to mHandler.
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/nearbyMerch?methods=list", jObject.toString(), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private NetHandler mHandler = new NetHandler() {
		@Override
		public void netNull() {
			// With no network, only the pull animation that is currently running is stopped, so
			// the view does not stay stuck in a loading state.
			showToast(R.string.no_net);
			if (pull_view.isRefreshing()) {
				pull_view.onHeaderRefreshFinish();
			}else if(pull_view.isLoading()){
				pull_view.onFooterLoadFinish();
			}
		}
		@Override
		public void netSuccess(Message msg) {
			try {
				JSONObject jObject = new JSONObject((String)msg.obj);
				// Only the code "GOOD" counts as success. For any other code, "content" holds a
				// message that is shown to the user.
				if ("GOOD".equals(jObject.getString("code"))) {
					Type type = new TypeToken<List<NearbyShopInfo>>(){}.getType();
					List<NearbyShopInfo> tmpList = new Gson().fromJson(jObject.getString("content"), type);
					// An empty first page means there is nothing to show at all. An empty later
					// page means every shop has already been loaded.
					if (tmpList.isEmpty()) {
						if (beginId.equals("0")) {
							showToast(R.string.no_data);
						}else{
							showToast(R.string.already_all_data);
						}
					}else if("0".equals(goodsType)){//全部的情况，先去掉商品列表
						for (NearbyShopInfo nearbyShopInfo : tmpList) {
							nearbyShopInfo.setProductEmpty();
						}
					}
					// A first page replaces the list and a later page is appended. For example, 20
					// shops from the first load plus 20 from one footer load leaves 40 in the
					// list.
					if (beginId.equals("0")) {
						mList.clear();
					}
					mList.addAll(tmpList);
					// Distances are shown only for sort "0". After getLocation falls back to sort
					// "1" they are hidden.
					if (bySortType.equals("0")) {
						mAdapter.setShowDistance(true);
					}else{
						mAdapter.setShowDistance(false);
					}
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
			// Shows an error toast; the pull animation is left to netFinish.
			showToast(R.string.unknown_error);
		}
		@Override
		public void netFinish() {
			// Stops whichever pull animation is running, the header refresh or the footer load.
			if (pull_view.isRefreshing()) {
				pull_view.onHeaderRefreshFinish();
			}else if(pull_view.isLoading()){
				pull_view.onFooterLoadFinish();
			}
		}
	};
	
	/**
	 * 选择茶分类
	 * @param newType 新分类类型
	 */
	private void selectTeaCategory(String newType){
		// Tapping the tab that is already selected does nothing and does not reload.
		if (goodsType.equals(newType)) {//点击的是当前分类
			return ;
		}
		//点击选中
		if (newType.equals("0")) {
			iv_all.setImageResource(R.drawable.all_green);
			tv_all.setTextColor(getResources().getColor(R.color.nearby_shop_select_green));
		}else if(newType.equals("1")){
			iv_try.setImageResource(R.drawable.try_green);
			tv_try.setTextColor(getResources().getColor(R.color.nearby_shop_select_green));
		}else if(newType.equals("2")){
			iv_work.setImageResource(R.drawable.work_green);
			tv_work.setTextColor(getResources().getColor(R.color.nearby_shop_select_green));
		}else if(newType.equals("3")){
			iv_gift.setImageResource(R.drawable.girfttea_green);
			tv_gift.setTextColor(getResources().getColor(R.color.nearby_shop_select_green));
		}else if(newType.equals("4")){
			iv_treasure.setImageResource(R.drawable.zheone_green);
			tv_treasure.setTextColor(getResources().getColor(R.color.nearby_shop_select_green));
		}
		//取消选中
		if (goodsType.equals("0")) {
			iv_all.setImageResource(R.drawable.all_gry);
			tv_all.setTextColor(getResources().getColor(R.color.nearby_shop_unselect_gray));
		}else if(goodsType.equals("1")){
			iv_try.setImageResource(R.drawable.try_gry);
			tv_try.setTextColor(getResources().getColor(R.color.nearby_shop_unselect_gray));
		}else if(goodsType.equals("2")){
			iv_work.setImageResource(R.drawable.work_gry);
			tv_work.setTextColor(getResources().getColor(R.color.nearby_shop_unselect_gray));
		}else if(goodsType.equals("3")){
			iv_gift.setImageResource(R.drawable.girfttea_gry);
			tv_gift.setTextColor(getResources().getColor(R.color.nearby_shop_unselect_gray));
		}else if(goodsType.equals("4")){
			iv_treasure.setImageResource(R.drawable.zheone_gry);
			tv_treasure.setTextColor(getResources().getColor(R.color.nearby_shop_unselect_gray));
		}
		//改变类型
		goodsType = newType;
		// Reloads from the first page with the new type.
		pull_view.headerRefreshing();
	}
	
	/**
	 * 显示排序PopupWindow
	 */
	private void showOrderPop(View anchorView){
		// The popup shows the labels in ORDER_TYPE_NEW. ORDER_FLAG_NEW is read at the same
		// position to get the sort code.
		final ExpandOptionsPop popOrder = new ExpandOptionsPop(mActivity,
				GlobalValue.ORDER_TYPE_NEW, null);
		popOrder.setOnOptionClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped position picks both the sort code sent to the server and the label
				// shown in the header.
				bySortType = GlobalValue.ORDER_FLAG_NEW[position];
				tv_order_type.setText(GlobalValue.ORDER_TYPE_NEW[position]);
				// The refresh starts after the sort field is updated, so the request uses the new
				// order.
				pull_view.headerRefreshing();
				popOrder.dismiss();
				// Only the first two positions send an analytics event.
				if (position == 0) {
					MobclickAgent.onEvent(mActivity, "nearby_order_by_distance");
				}else if(position == 1){
					MobclickAgent.onEvent(mActivity, "nearby_order_by_sale");
				}
			}
		});
		popOrder.toggleDisplay(anchorView);
	}
}
