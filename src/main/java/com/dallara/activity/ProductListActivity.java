/*
 * Shows one member's product list under a header with that member's profile, filtered by sale
 * status, sorted by publish time or remaining stock, and paged through a pull-to-refresh view.
 * Header refresh and footer load set a direction and begin id from the current list, then post one
 * JSON request whose answer reaches the shared NetHandler, which replaces the list on direction
 * "0" and appends otherwise. Filter and sort clicks change the state fields and then start a
 * header refresh, so each change reloads from the top. Profile details come from local preferences
 * when viewers open their own list, and otherwise from memberInfo in each response, followed by a
 * friend-status query.
 */
package com.dallara.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.PersonalTeaAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.MemberInfo;
import com.dallara.entity.Product;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImageLoader;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.FriendNoteUtil;
import com.dallara.util.JumpToFriendDetailUtil;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：产品列表
 */
public class ProductListActivity extends BaseActivity {
	
	/**
	 * Page size, sent as maxSize on every list request.
	 */
	private static final String LOAD_SIZE = "10";
	
	private View view_back;
	private TextView mTvTitle;
	
	private ImageView mIvHead;
	private TextView mTvTel;
	private TextView mTvAddress;

	private TextView tv_all;
	private TextView tv_on_sale;
	private TextView tv_off_sale;
	private RelativeLayout rl_time;
	private RelativeLayout rl_stock;
	private ImageView iv_time_up;
	private ImageView iv_time_down;
	private TextView tv_time;
	private ImageView iv_stock_up;
	private ImageView iv_stock_down;
	private TextView tv_stock;
	
	private AbPullToRefreshView mPv;
	private ListView mLv;
	private PersonalTeaAdapter mAdapter;
	
	private String mUserId;
	private MemberInfo mBaseInfo;
	private String mAddress;
	private String mLat;
	private String mLng;
	private ArrayList<Product> mList;
	private String mHeadUrl;
	
	/**
	 * Paging cursor: "0" with the first item's id means refresh and replace, "-1" with the last
	 * item's id means load more and append; the empty begin id is only used while the list has
	 * never held items.
	 */
	private String mDirection = "0";
	private String mBeginId = "";
	/**
	 * The empty string means all statuses; selectSaleStatus matches this value to highlight
	 * tv_all.
	 */
	private String mSellStatus = "";// 出售状态（0-下架  1-上架）
	private String mPublishTime = "desc";// 产品发布日期 （asc-升序  desc-降序）
	private String mStock = "desc";// 产品剩余数量（asc-升序  desc-降序）
	/**
	 * Chooses which of mPublishTime and mStock the server sorts by; both directions are still sent
	 * on every request.
	 */
	private String mOrder = "1";//1.按时间     2.按剩余数量
	
	private RelativeLayout rl_head;
	private RelativeLayout rl_address;
	private TextView tv_is_friend;
	private boolean isFriend = false;
	private ImageView iv_to_msg;
	private ImageView iv_to_tel;
	private TextView tv_nick;
	
	@Override
	protected int findContentView() {
		return R.layout.activity_product_list;
	}

	@Override
	protected void findViews() {
		view_back = findViewById(R.id.rl_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIvHead = (ImageView) findViewById(R.id.iv_head);
		mTvTel = (TextView) findViewById(R.id.tv_phone);
		mTvAddress = (TextView) findViewById(R.id.tv_location);
		mPv = (AbPullToRefreshView) findViewById(R.id.pv);
		mLv = (ListView) findViewById(R.id.lv);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_on_sale = (TextView) findViewById(R.id.tv_on_sale);
		tv_off_sale = (TextView) findViewById(R.id.tv_off_sale);
		rl_time = (RelativeLayout) findViewById(R.id.rl_time);
		rl_stock = (RelativeLayout) findViewById(R.id.rl_stock);
		iv_time_up = (ImageView) findViewById(R.id.iv_time_up);
		iv_time_down = (ImageView) findViewById(R.id.iv_time_down);
		iv_stock_up = (ImageView) findViewById(R.id.iv_stock_up);
		iv_stock_down = (ImageView) findViewById(R.id.iv_stock_down);
		tv_time = (TextView) findViewById(R.id.tv_publish_time);
		tv_stock = (TextView) findViewById(R.id.tv_stock);
		rl_head = (RelativeLayout) findViewById(R.id.rl_teagrower_detail_head);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		tv_is_friend = (TextView) findViewById(R.id.tv_is_friend);
		iv_to_tel = (ImageView) findViewById(R.id.iv_tel);
		iv_to_msg = (ImageView) findViewById(R.id.iv_msg);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// The adapter shares mList, so the handler only has to mutate mList and call
		// notifyDataSetChanged to update the rows.
		mList = new ArrayList<Product>();
		mAdapter = new PersonalTeaAdapter(this, mList);
		mLv.setAdapter(mAdapter);
		
		mUserId = getIntent().getStringExtra("memberId");
		PrefersConfig pConfig = PrefersConfig.getInstance();
		// When viewers open their own list, the friend, message and call controls are hidden and
		// the header is filled from preferences; for other members the header stays empty until
		// the first response.
		if(pConfig.getAccountId().equals(mUserId)){//主人浏览自己的产品
			tv_is_friend.setVisibility(View.INVISIBLE);
			iv_to_msg.setVisibility(View.INVISIBLE);
			iv_to_tel.setVisibility(View.INVISIBLE);
			
			mTvTitle.setText("我的产品");
			mHeadUrl = pConfig.getAccountHeadUrl();
			ImageLoader.getInstance().loadImage(mHeadUrl, "head", mIvHead, R.drawable.default_head_round, getKeeper());
			tv_nick.setText(pConfig.getAccountNick());
			mTvTel.setText(pConfig.getAccountPhone());
			mAddress = pConfig.getAddress();
			mLat = pConfig.getLatitude();
			mLng = pConfig.getLongitude();
			// With an empty saved address the location text is left as laid out, and netSuccess
			// later takes the address from the first product instead.
			if(!mAddress.isEmpty())//有地址才显示
				mTvAddress.setText(mAddress);
			
			mAdapter.setOwnerName(pConfig.getAccountNick());
		}
		
	}

	@Override
	protected void registerListeners() {
		mPv.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// An empty list keeps the previous direction and begin id, so the very first load
				// goes out as "0" with an empty begin id.
				if(!mList.isEmpty()){
		        	mDirection = "0";
		        	mBeginId = mList.get(0).getProductId();
		        }
				getProductList();
			}
		});
        mPv.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// With an empty list nothing changes, so a footer load then repeats the last
				// direction, "0" after a first load, and the response replaces the list rather
				// than appending.
				if(!mList.isEmpty()){
		        	mDirection = "-1";
		        	mBeginId = mList.get(mList.size() - 1).getProductId();
		        }
				getProductList();
			}
		});
        
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.iv_head:
					// Before the first response mBaseInfo is null, so tapping another member's
					// head does nothing; the own-account check opens the viewer's own profile
					// screen instead.
					if(mBaseInfo != null && !PrefersConfig.getInstance().getAccountId().equals(mUserId)){
						JumpToFriendDetailUtil.getOneNumStatus(ProductListActivity.this, PrefersConfig.getInstance().getAccountId(), 
								mBaseInfo.getMemberAccount(), mBaseInfo.getNickName());
					}else if(PrefersConfig.getInstance().getAccountId().equals(mUserId)){//跳转到个人信息界面
						Intent intent = new Intent(ProductListActivity.this, MyInfoActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.iv_msg:
					if (mBaseInfo != null) {
						Intent msgIntent = new Intent(ProductListActivity.this, SingleChatActivity.class);
						msgIntent.putExtra("targetId", mUserId);
						msgIntent.putExtra("targetHeadUrl", mBaseInfo.getMemberPhotoString());
						msgIntent.putExtra("targetName", tv_nick.getText().toString());
						startActivity(msgIntent);
					}
					break;
				case R.id.iv_tel:
					if (mBaseInfo != null) {
						try {
							// The member account is dialed as a phone number; ACTION_DIAL only
							// opens the dialer, and any failure starting it shows a toast.
							Uri uri = Uri.parse("tel:"
									+ mBaseInfo.getMemberAccount());
							Intent telIntent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(telIntent);
						} catch (Exception ex) {
							showToast(R.string.dial_error);
						}
					}
					break;
				case R.id.rl_address:
					// The address may come from preferences or from the first product of a
					// response; with none, the tap is ignored.
					if (mAddress != null && !mAddress.isEmpty()) {
						Intent intent = new Intent(ProductListActivity.this, SeeLocActivity.class);
						intent.putExtra("Addr", mAddress);
						intent.putExtra("Lon", mLng);
						intent.putExtra("Lat", mLat);
						startActivity(intent);
					}
					break;
				case R.id.tv_is_friend:
					// Once isFriend is set, by a note match or by the relation query, the label
					// stops opening the add-friend screen.
					if (!isFriend) {
						Intent friendIntent = new Intent(ProductListActivity.this, SendInfoToAddFriendActivity.class);
						friendIntent.putExtra("TgtId", mUserId);
						startActivity(friendIntent);
					}
					break;
					
				case R.id.tv_all:
					selectSaleStatus("");
					break;
				case R.id.tv_on_sale:
					selectSaleStatus("1");
					break;
				case R.id.tv_off_sale:
					selectSaleStatus("0");
					break;
				//按时间排序
				case R.id.rl_time:
					orderClick("1");
					break;
				//按剩余量排序
				case R.id.rl_stock:
					orderClick("2");
					break;
				}
			}
		};
		view_back.setOnClickListener(listener);
		tv_is_friend.setOnClickListener(listener);
		mIvHead.setOnClickListener(listener);
		iv_to_msg.setOnClickListener(listener);
		iv_to_tel.setOnClickListener(listener);
		tv_all.setOnClickListener(listener);
		tv_on_sale.setOnClickListener(listener);
		tv_off_sale.setOnClickListener(listener);
		rl_time.setOnClickListener(listener);
		rl_stock.setOnClickListener(listener);
		rl_address.setOnClickListener(listener);
		
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ProductListActivity.this,
						ProductDetailActivity.class);
				// Position indexes mList directly, as the adapter was built over the same list;
				// this screen is finished after opening the detail.
				intent.putExtra("productId", mList.get(position).getProductId());
				intent.putExtra("viewType", "1");
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// The first load goes through the same header refresh path as a pull, so it uses the same
		// cursor logic.
		mPv.headerRefreshing();
	}
	
	/**
	 * 获取产品列表
	 */
	private void getProductList() {
		String url = "http://www.market-service.example:8099/tea/androidProduct/getMyProductList.do";
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", mUserId);
			jObject.put("sellStaus", mSellStatus);
			jObject.put("publishTime", mPublishTime);
			jObject.put("stock", mStock);
			jObject.put("order", mOrder);
			jObject.put("maxSize", LOAD_SIZE);
			jObject.put("beginId", mBeginId);
			jObject.put("direction", mDirection);
			// All filter, sort and paging fields go into every request; if a put throws, the
			// request is never sent and the spinner is left to the view.
			AbHttpTask.getInstance().post(url, jObject.toString(), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 选择上下架状态
	 */
	private void selectSaleStatus(String newStatus){
		// Picking the current status again does nothing; otherwise the old tab is dimmed, the new
		// one turned green, and the list reloaded, e.g. going from "" to "1" dims tv_all,
		// highlights tv_on_sale and refreshes.
		if(!mSellStatus.equals(newStatus)){
			if(mSellStatus.equals("")){
				tv_all.setTextColor(getResources().getColor(R.color.text_dark_1));
				}else if(mSellStatus.equals("1")){
					tv_on_sale.setTextColor(getResources().getColor(R.color.text_dark_1));
				}else if(mSellStatus.equals("0")){
					tv_off_sale.setTextColor(getResources().getColor(R.color.text_dark_1));
				}
			if(newStatus.equals("")){
				tv_all.setTextColor(getResources().getColor(R.color.text_green));
				}else if(newStatus.equals("1")){
					tv_on_sale.setTextColor(getResources().getColor(R.color.text_green));
				}else if(newStatus.equals("0")){
					tv_off_sale.setTextColor(getResources().getColor(R.color.text_green));
				}
			mSellStatus = newStatus;
			mPv.headerRefreshing();
		}
	}
	
	
	/**
	 * 选择排序方式排序
	 */
	private void orderClick(String byWhich) {
		//同一方式排序
		if (mOrder.equals(byWhich)) {
			// Tapping the active sort key flips its direction, e.g. time "desc" becomes "asc" and
			// the up arrow gets the highlighted up_02 image.
			if(byWhich.equals("1")){//按时间排序
				if(mPublishTime.equals("desc")){
					mPublishTime = "asc";
					iv_time_up.setImageResource(R.drawable.up_02);
					iv_time_down.setImageResource(R.drawable.down_01);
				}else{
					mPublishTime = "desc";
					iv_time_up.setImageResource(R.drawable.up_01);
					iv_time_down.setImageResource(R.drawable.down_02);
				}
			}else if(byWhich.equals("2")){//按剩余量排序
				if(mStock.equals("desc")){
					mStock = "asc";
					iv_stock_up.setImageResource(R.drawable.up_02);
					iv_stock_down.setImageResource(R.drawable.down_01);
				}else{
					mStock = "desc";
					iv_stock_up.setImageResource(R.drawable.up_01);
					iv_stock_down.setImageResource(R.drawable.down_02);
				}
			}
		}else{//不同方式排序
			//上一次的status
			if (mOrder.equals("1")) {
				rl_time.setBackgroundResource(R.drawable.frame_01);
				tv_time.setTextColor(getResources().getColor(R.color.text_dark_1));
				iv_time_up.setImageResource(R.drawable.up);
				iv_time_down.setImageResource(R.drawable.down);
			}else if(mOrder.equals("2")){
				rl_stock.setBackgroundResource(R.drawable.frame_01);
				tv_stock.setTextColor(getResources().getColor(R.color.text_dark_1));
				iv_stock_up.setImageResource(R.drawable.up);
				iv_stock_down.setImageResource(R.drawable.down);
			}
			//这次的status
			if(byWhich.equals("1")){
				rl_time.setBackgroundResource(R.drawable.frame);
				tv_time.setTextColor(getResources().getColor(R.color.text_green));
				if(mPublishTime.equals("desc")){
					iv_time_up.setImageResource(R.drawable.up_01);
					iv_time_down.setImageResource(R.drawable.down_02);
				}else{
					iv_time_up.setImageResource(R.drawable.up_02);
					iv_time_down.setImageResource(R.drawable.down_01);
				}
			}else if(byWhich.equals("2")){
				rl_stock.setBackgroundResource(R.drawable.frame);
				tv_stock.setTextColor(getResources().getColor(R.color.text_green));
				if(mStock.equals("desc")){
					iv_stock_up.setImageResource(R.drawable.up_01);
					iv_stock_down.setImageResource(R.drawable.down_02);
				}else{
					iv_stock_up.setImageResource(R.drawable.up_02);
					iv_stock_down.setImageResource(R.drawable.down_01);
				}
			}
			mOrder = byWhich;
		}
		// Every click reloads, whether it flipped a direction or switched keys.
		mPv.headerRefreshing();
	}

	private NetHandler mHandler = new NetHandler() {

		@Override
		public void netNull() {
			// Either indicator may be running, so both are checked; netFinish below does the same
			// after a completed request.
			if (mPv.isRefreshing()) {
				mPv.onHeaderRefreshFinish();
			}
			if (mPv.isLoading()) {
				mPv.onFooterLoadFinish();
			}
		}

		@Override
		public void netSuccess(Message msg) {
			try {
				JSONObject jObject = new JSONObject((String) msg.obj);
				// Only a result of "000" is applied; any other result leaves the list and header
				// as they were.
				if (jObject.getString("result").equals("000")) {
					Gson gson = new Gson();
					// memberInfo is parsed on every page, so refreshOtherInfo, and with it the
					// relation query, runs again on each refresh and load-more.
					mBaseInfo = gson.fromJson(jObject.getString("memberInfo"), MemberInfo.class);
					if (mBaseInfo != null) {
						refreshOtherInfo();
					}
					Type list_type = new TypeToken<List<Product>>() {}.getType();
					List<Product> tmpList = gson.fromJson(
							jObject.getString("teaProductList"), list_type);
					// The first product's location and coordinates fill in the address only when
					// no address is known yet.
					if (mAddress == null || mAddress.isEmpty()) {
						if(!tmpList.isEmpty()){
							mAddress = tmpList.get(0).getProductLocation();
							mLat = tmpList.get(0).getLat();
							mLng = tmpList.get(0).getLng();
							mTvAddress.setText(mAddress);
						}
					}
					// Replacing on "0" and appending otherwise means, e.g., a load-more returning
					// 10 items after 10 shown leaves 20 rows.
					if (mDirection.equals("0")) {
						mList.clear();
					}
					mList.addAll(tmpList);
					mAdapter.notifyDataSetChanged();
					if (mDirection.equals("0")) {
						// The scroll to the top is posted so it runs after the list view has
						// handled the data change.
						mLv.post(new Runnable() {
							@Override
							public void run() {
								mLv.setSelection(0);
							}
						});
					}
				}
			} catch (JSONException e) {
				showToast("数据解析错误");
				e.printStackTrace();
			}
		}

		@Override
		public void netFinish() {
			if (mPv.isRefreshing()) {
				mPv.onHeaderRefreshFinish();
			}
			if (mPv.isLoading()) {
				mPv.onFooterLoadFinish();
			}
		}
	};
	
	/**
	 * 刷新相关信息
	 */
	private void refreshOtherInfo() {
		String nickName = mBaseInfo.getNickName();
		mAdapter.setOwnerName(nickName);
		// A note that differs from the nickname is taken as proof of friendship without a network
		// call; otherwise the relation is queried from the server.
		String disPlayName = FriendNoteUtil.getNote(mBaseInfo.getMemberId(), nickName);
		mTvTitle.setText(disPlayName);
		tv_nick.setText(disPlayName);
		mTvTel.setText(mBaseInfo.getMemberAccount());
		if(!disPlayName.equals(nickName)){
			isFriend = true;
			tv_is_friend.setText("是好友");
		}else{
			queryRelation(mBaseInfo.getMemberAccount());
		}
		mHeadUrl = mBaseInfo.getMemberPhotoString();
		ImageLoader.getInstance().loadImage(mHeadUrl, "head", mIvHead, R.drawable.default_head_round,
				getKeeper());
	}

	/**
	 * Y of the last ACTION_DOWN, which each move is measured from; -1 until the first touch.
	 */
	private float lastY = -1;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		}
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			// Moving more than 15 pixels up from the press point hides the header and address,
			// e.g. down at 300 and move to 280 gives 20; the move is consumed so the list does not
			// scroll on that event.
			if(lastY - event.getY() > 15 && rl_head.getVisibility() == View.VISIBLE){
				rl_head.setVisibility(View.GONE);
				rl_address.setVisibility(View.GONE);
				return true;
			}else if (event.getY() - lastY > 15 && mLv.getFirstVisiblePosition() == 0 && rl_head.getVisibility() == View.GONE) {
				rl_head.setVisibility(View.VISIBLE);
				rl_address.setVisibility(View.VISIBLE);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * 查询与当前用户的好友关系
	 * @param phone 对方账号
	 */
	private void queryRelation(String phone) {
		NetHandler handler = new NetHandler() {

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if (jObject.getString("result").equals("000")) {
						String status = jObject.getString("status");
						// Status "0" marks a friend and "1" shows the add label; any other status
						// leaves the label as it was.
						if (status.equals("0")) {
							tv_is_friend.setText("是好友");
							isFriend = true;
						} else if (status.equals("1")) {
							tv_is_friend.setText("添加好友");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			// The viewer's account id and the other member's account are sent together for the
			// server to compare.
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("memberAccount", phone);
			AbHttpTask.getInstance().post(
					"http://www.market-service.example:8099/tea/androidGoodFriend/checkReg.do?",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Images are only dropped while in the background; the flag tells onRestart to load them
		// again.
		if(!isForeground){//在后台
			mAdapter.setUseDefaultPic(true);
			mIvHead.setImageResource(R.drawable.default_head_round);
			hasReleased = true;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-enables real pictures in the adapter and reloads the head image from the last known
		// URL, then clears the flag so this happens once per release.
		if(hasReleased){
			mAdapter.setUseDefaultPic(false);
			ImageLoader.getInstance().loadImage(mHeadUrl, "head", mIvHead, R.drawable.default_head_round,
					getKeeper());
			hasReleased = false;
		}
		
	}

}
