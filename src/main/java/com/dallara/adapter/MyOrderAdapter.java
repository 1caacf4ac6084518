/*
 * Binds a list of orders into rows of an order list and routes taps on a row to payment,
 * logistics, receipt confirmation, customer service, shop and order-detail screens. getView
 * inflates or reuses a row, fills the seller header, status and total, and picks which action
 * views show from the numeric order status. It then hands the order to the row's Holder. The
 * Holder keeps one click listener, one goods adapter and one item listener per row view and points
 * them at the current order on each bind. Confirming receipt posts the order code to the server
 * and, on success, broadcasts a status change through MyActivityManager.
 */
package com.dallara.adapter;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.DoPayActivity2;
import com.dallara.activity.LogisticsActivity;
import com.dallara.activity.OrderDetailActivity2;
import com.dallara.activity.ShopGoodsActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.diy.activity.DiyNormalOrderActivity;
import com.dallara.diy_teapot.activity.TeapotOrderDetailActivity;
import com.dallara.entity.Order;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.util.StrUtil;
import com.dallara.yunwang.LoginSampleHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends MyBaseAdapter {
	private BaseActivity mActivity;
	
	private LayoutInflater mInflater;
	
	/**
	 * Held by reference from the caller; getCount and getView read it directly, so caller changes
	 * show after notifyDataSetChanged.
	 */
	private ArrayList<Order> mList;
	
	public MyOrderAdapter(BaseActivity activity, ArrayList<Order> list) {
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflation and view lookup happen only when no recycled row is offered; the Holder is
		// kept as the row's tag so later binds skip findViewById.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_my_order, parent, false);
			holder = new Holder();
			
			holder.ivShopHead = (ImageView) convertView.findViewById(R.id.iv_seller_head);
			holder.tv_seller_name = (TextView) convertView.findViewById(R.id.tv_seller_name);
			holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
			holder.tv_left_time = (TextView) convertView.findViewById(R.id.tv_left_time);
			holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
			
			holder.tv_logistics_inquire = (TextView) convertView.findViewById(R.id.tv_logistics_inquire);
			holder.tv_to_pay = (TextView) convertView.findViewById(R.id.tv_to_pay);
			holder.tv_recognize_receive = (TextView) convertView.findViewById(R.id.tv_recognize_receive);
			holder.tvCustomerService = (TextView) convertView.findViewById(R.id.tv_customer_service);
			
			holder.lvGoods = (ListView) convertView.findViewById(R.id.lv_goods);
			holder.rl_to_shop = (RelativeLayout) convertView.findViewById(R.id.rl_shop);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		Order info = this.mList.get(position);
		String shopName = info.getShopName();
		// An empty shop name switches the header to the bundled app icon and a fixed label;
		// otherwise the shop's head image URL is loaded with a default shop placeholder.
		if (shopName.isEmpty()) {
			Glide.with(mActivity).load(R.drawable.app_icon).placeholder(R.drawable.app_icon).into(holder.ivShopHead);
			holder.tv_seller_name.setText("原茶");
		} else {
			Glide.with(mActivity).load(info.getShopHeadUrl()).placeholder(R.drawable.default_order_shop).into(holder.ivShopHead);
			holder.tv_seller_name.setText(shopName);
		}

		// The integer status is concatenated with an empty string because StrUtil.getStateStr is
		// called with a string key.
		holder.tv_order_state.setText(StrUtil.getStateStr(info.getOrderStatus() + ""));
		holder.tv_total_price.setText(mActivity.getString(R.string.total_price_structure,
				StrUtil.getPriceStr(info.getPayCash())));
		
		int state= info.getOrderStatus();

		// The customer service view is shown only for orders with a shop id; a null or empty id
		// hides it.
		if(info.getShopId()==null||info.getShopId().equals("")){
			holder.tvCustomerService.setVisibility(View.GONE);
		}else{
			holder.tvCustomerService.setVisibility(View.VISIBLE);
		}

		// Every branch sets all four action views because a recycled row may still carry
		// visibility from a previous order. Status 1 shows the countdown and pay view, 3 shows
		// logistics and confirm-receipt, 5 shows logistics only, and any other value hides all
		// four.
		if(state != 1 && state != 3 && state != 5){
			holder.tv_left_time.setVisibility(View.GONE);
			holder.tv_to_pay.setVisibility(View.GONE);
			holder.tv_logistics_inquire.setVisibility(View.GONE);
			holder.tv_recognize_receive.setVisibility(View.GONE);
		}else if (state == 1) {
			holder.tv_left_time.setVisibility(View.VISIBLE);
			// A negative remaining pay time leaves the countdown blank; zero or more is formatted
			// by StrUtil.leftPayTime2 into the left_time_to_pay string.
			if (info.getRemainPayTime() < 0) {
				holder.tv_left_time.setText("");
			} else {
				holder.tv_left_time.setText(mActivity.getString(R.string.left_time_to_pay,
						StrUtil.leftPayTime2(info.getRemainPayTime())));
			}

			holder.tv_to_pay.setVisibility(View.VISIBLE);
			holder.tv_logistics_inquire.setVisibility(View.GONE);
			holder.tv_recognize_receive.setVisibility(View.GONE);


		} else if(state == 3){

			holder.tv_left_time.setVisibility(View.GONE);
			holder.tv_to_pay.setVisibility(View.GONE);
			holder.tv_logistics_inquire.setVisibility(View.VISIBLE);
			holder.tv_recognize_receive.setVisibility(View.VISIBLE);
		}
		else if(state == 5){
			
			holder.tv_left_time.setVisibility(View.GONE);
			holder.tv_to_pay.setVisibility(View.GONE);
			holder.tv_logistics_inquire.setVisibility(View.VISIBLE);
			holder.tv_recognize_receive.setVisibility(View.GONE);
		}
		
		// Runs after the views are filled so the Holder's listeners and nested goods list now
		// refer to this position's order.
		holder.refreshListenTarget(info);
		return convertView;
	}

	/**
	 * Sends a receipt confirmation for one order. netStart shows a progress dialog and netFinish
	 * removes it; no network and failure each show their own toast.
	 */
	private void recognizeReceive(Order info) {
		NetHandler handler = new NetHandler() {
			
			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					// Only a code of GOOD counts as success; any other code shows the server's
					// content text.
					if(jObject.getString("code").equals("GOOD")){
						mActivity.showToast(R.string.submit_success);
						SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
						// Status 5 is the value getView renders with only the logistics view, so
						// screens synced through MyActivityManager can show the order as received.
						bundle.add("key_order_new_status", 5);
						MyActivityManager.getInstance().sync(bundle);
					}else{
						mActivity.showToast(jObject.getString("content"));
					}
					
				} catch (JSONException e) {
					// Reached when the body is not JSON or lacks the code or content field.
					mActivity.showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}
			
			@Override
			public void netStart() {
				mActivity.showProgressDialog(R.string.is_submitting);
			}
			
			@Override
			public void netNull() {
				mActivity.showToast(R.string.no_net);
			}
			
			@Override
			public void netFinish() {
				mActivity.removeProgressDialog();
			}
			
			@Override
			public void netFailure() {
				mActivity.showToast(R.string.unknown_error);
			}
		};
		
		JSONObject jObject = new JSONObject();
		try {
			// Only the order code is sent; if building the JSON fails the request is not posted
			// and the user sees nothing.
			jObject.put("orderCode", info.getOrderCode());//订单编号
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=confirmHarvest", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Per-row view cache that also owns the row's listeners and nested goods adapter; it lives as
	 * long as the recycled row view it is tagged on.
	 */
	class Holder {
		ImageView ivShopHead;
		TextView tv_seller_name;
		TextView tv_order_state;
		TextView tv_left_time;
		TextView tv_total_price;

		TextView tvCustomerService;
		TextView tv_logistics_inquire;
		TextView tv_to_pay;
		TextView tv_recognize_receive;

		ListView lvGoods;
		RelativeLayout rl_to_shop;
		
		/**
		 * Order currently bound to this row; the listeners read this field at click time instead
		 * of capturing an order, which keeps recycled rows acting on the order they show.
		 */
		Order mInfo;
		OrderGoodsAdapter goodsAdapter;
		AdapterView.OnItemClickListener mItemClickListener;//ListView的点击事件
		View.OnClickListener mListener;
		
		/**
		 * Called on every bind; the listeners and goods adapter are created only the first time
		 * for this Holder, and later calls only replace mInfo and the goods data.
		 */
		private void refreshListenTarget(Order info) {
			this.mInfo = info;

			if (null == this.mListener) {
				this.mListener = new View.OnClickListener() {

					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.tv_logistics_inquire://物流查询
								MobclickAgent.onEvent(mActivity, "order_list_logistics_inquire");
								LogisticsActivity.intoActivity(mActivity, mInfo.getOrderCode());
								break;
							case R.id.tv_to_pay://去支付
								MobclickAgent.onEvent(mActivity, "order_list_to_pay");
								// The pay screen gets the order id, remaining pay time and bigSpec
								// parsed as an int, so bigSpec must hold digits here.
								DoPayActivity2.intoActivity(mActivity, mInfo.getOrderId(), mInfo.getRemainPayTime(),Integer.parseInt(mInfo.getBigSpec()));
								break;
							case R.id.tv_recognize_receive://确认收货
								MobclickAgent.onEvent(mActivity, "order_list_recognize_receive");
								recognizeReceive(mInfo);
								break;
							case R.id.tv_customer_service://联系客服
								LoginSampleHelper.getInstance().intoEServicePage(mInfo.getShopServerNumber(), mActivity);
								break;
							case R.id.rl_shop://进入店铺
								Intent intent = new Intent(mActivity, ShopGoodsActivity.class);
								intent.putExtra("shopId", mInfo.getShopId());
								mActivity.startActivity(intent);
								break;
							default:
								break;
						}
					}
				};
				
				// Attached once; the same listener dispatches on view id for all five targets.
				this.tv_logistics_inquire.setOnClickListener(this.mListener);
				this.tv_to_pay.setOnClickListener(this.mListener);
				this.tv_recognize_receive.setOnClickListener(this.mListener);
				this.tvCustomerService.setOnClickListener(this.mListener);
				this.rl_to_shop.setOnClickListener(this.mListener);
			}
			
			// Later binds swap the new order's goods into the existing adapter and refresh it
			// instead of creating another adapter.
			if (null == this.goodsAdapter) {
				this.goodsAdapter = new OrderGoodsAdapter(mActivity, mInfo.getGoodsList());
				lvGoods.setAdapter(this.goodsAdapter);
			} else {
				this.goodsAdapter.setDataList(mInfo.getGoodsList());
				this.goodsAdapter.notifyDataSetChanged();
			}
			
			if (null == this.mItemClickListener) {
				this.mItemClickListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tap on any goods row opens the detail screen for the whole order; the
						// clicked position is not used. bigSpec "3" and "4" pick their own detail
						// screens, and any other value goes to OrderDetailActivity2.
						if (mInfo.getBigSpec().equals("3")) {
							//DIY定制
							Intent intent = new Intent(mActivity, DiyNormalOrderActivity.class);
							// When the order code is empty, the order id is passed under the same
							// orderCode key.
							if (mInfo.getOrderCode().isEmpty()) {//orderCode判空
								intent.putExtra("orderCode", mInfo.getOrderId());
							} else {
								intent.putExtra("orderCode", mInfo.getOrderCode());
							}
							mActivity.startActivity(intent);
						} else if (mInfo.getBigSpec().equals("4")) {
							//DIY紫砂壶定制
							Intent intent = new Intent(mActivity, TeapotOrderDetailActivity.class);
							if (mInfo.getOrderCode().isEmpty()) {//orderCode判空
								intent.putExtra("orderCode", mInfo.getOrderId());
							} else {
								intent.putExtra("orderCode", mInfo.getOrderCode());
							}
							mActivity.startActivity(intent);
						} else {
							//除此以外的
							Intent intent = new Intent(mActivity,OrderDetailActivity2.class);
							// orderType is "1" when the order id is sent and "0" when the order
							// code is sent, so the detail screen can tell which one it received.
							if (mInfo.getOrderCode().isEmpty()) {//orderCode判空
								intent.putExtra("orderCode", mInfo.getOrderId());
								intent.putExtra("orderType", "1");
							} else {
								intent.putExtra("orderCode", mInfo.getOrderCode());
								intent.putExtra("orderType", "0");
							}
							intent.putExtra("shopId", mInfo.getShopId());
							mActivity.startActivity(intent);
							}
					}
				};

				this.lvGoods.setOnItemClickListener(mItemClickListener);
			}
		}
	}
}
