/*
 * Shows one order's details and the actions its status allows. setViews reads the order code, type
 * and shop id from the launching intent, and doOtherEvents calls getOrderDetail. Its success
 * callback parses the reply's content into detailInfo with Gson, fills the receiver, shop, goods
 * list, message and total, then calls refreshOrderStatusAndOptions. The click listener uses
 * detailInfo to open the shop, customer service, logistics, payment and goods screens. cancelOrder
 * and recognizeReceive post the order code and, on a GOOD reply, broadcast the new status through
 * MyActivityManager before closing the page.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.adapter.OrderGoodsAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.OrderDetail;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;
import com.dallara.yunwang.LoginSampleHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情Activity(新)
 * 
 */
public class OrderDetailActivity2 extends BaseActivity {
	/** 剩余支付时间更新消息 */
	private static final int MSG_TIME_DOWN = 6000;

	/**
	 * Both values are read from the intent in setViews. They are sent as the orderCode and type
	 * fields of the detail request, and orderCode alone is sent by cancel, confirm and the pay
	 * hand-off.
	 */
	private String orderCode, orderType;// 订单编号、订单类型：自营or商家
	private String shopId;
	private ImageView iv_back;
	/** 订单编号、收件人、联系电话、详细地址、卖家名称、订单状态、留言 */
	private TextView tv_order_code, tv_receiver_name, tv_receiver_tel,
			tv_receiver_address, tv_seller_name, tv_order_state, tv_leave_msg;
	private ImageView iv_seller_head;
	private TextView tv_total_price;// 总计，如：￥30
	private ListView lvGoods;// 商品列表
	private LinearLayout ll_seller_name;// 商家名称
	private TextView tv_customer_service, tvLeftTime, tv_to_cancel, tv_to_pay;
	private TextView tv_logistics_inquire, tv_recognize_receive;
	/** 订单创建时间、订单支付时间、订单发货时间、订单签收时间、自动收货剩余时间 */
	private TextView tv_create_time, tv_pay_time, tv_delivery_time,
			tv_receive_time, tv_auto_receive_left_time;
	private LinearLayout ll_auto_receive;// 自动收货剩余时间部分

	/**
	 * Stays null until getOrderDetail succeeds, so the seller and customer-service taps check it
	 * and do nothing before the reply arrives.
	 */
	private OrderDetail detailInfo;// 订单详情信息实体
	/** 剩余支付时间 */
	private int leftTime;
	private Handler timeHandler;

	@Override
	protected int findContentView() {
		return R.layout.activity_order_detail2;
	}

	@Override
	protected void findViews() {
		iv_back = findAndCastView(R.id.iv_back);
		tv_order_code = findAndCastView(R.id.tv_order_code);
		tv_receiver_name = findAndCastView(R.id.tv_receiver_name);
		tv_receiver_tel = findAndCastView(R.id.tv_receiver_tel);
		tv_receiver_address = findAndCastView(R.id.tv_receiver_address);
		iv_seller_head = findAndCastView(R.id.iv_seller_head);
		tv_seller_name = findAndCastView(R.id.tv_seller_name);
		tv_order_state = findAndCastView(R.id.tv_order_state);
		lvGoods = findAndCastView(R.id.lv_goods);
		tv_leave_msg = findAndCastView(R.id.tv_leave_msg);
		tv_total_price = findAndCastView(R.id.tv_total_price);
		ll_seller_name = findAndCastView(R.id.ll_seller_name);
		tv_customer_service = findAndCastView(R.id.tv_customer_service);
		tvLeftTime = findAndCastView(R.id.tv_left_time);
		tv_to_cancel = findAndCastView(R.id.tv_to_cancel);
		tv_to_pay = findAndCastView(R.id.tv_to_pay);
		tv_logistics_inquire = findAndCastView(R.id.tv_logistics_inquire);
		tv_recognize_receive = findAndCastView(R.id.tv_recognize_receive);
		tv_create_time = findAndCastView(R.id.tv_create_time);
		tv_pay_time = findAndCastView(R.id.tv_pay_time);
		tv_delivery_time = findAndCastView(R.id.tv_delivery_time);
		tv_receive_time = findAndCastView(R.id.tv_receive_time);
		ll_auto_receive = findAndCastView(R.id.ll_auto_receive);
		tv_auto_receive_left_time = findAndCastView(R.id.tv_auto_receive_left_time);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// The extras must be read here, before doOtherEvents fires getOrderDetail, because that
		// request body is built from these fields.
		orderCode = getIntent().getStringExtra("orderCode");
		orderType = getIntent().getStringExtra("orderType");
		shopId = getIntent().getStringExtra("shopId");

		// “联系商家”按钮，仅自营商品订单可以联系商家
		if (shopId != null && !shopId.equals("")) {
			tv_customer_service.setVisibility(View.GONE);
		}
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OnClickUtil.isTooFast gates every button here, so a tap that comes too soon
				// after the previous one is ignored.
				if (!OnClickUtil.isTooFast()) {
					switch (v.getId()) {
					case R.id.iv_back:// 关闭
						finish();
						break;
					case R.id.ll_seller_name:// 卖家
						if (detailInfo == null) {
							break;
						}
						Intent shopIntent = new Intent(OrderDetailActivity2.this, ShopGoodsActivity.class);
						shopIntent.putExtra("shopId", detailInfo.getShopId());
						startActivity(shopIntent);
						break;

					case R.id.tv_customer_service:// 联系商家
						if (detailInfo == null) {
							break;
						}
						LoginSampleHelper.getInstance().intoEServicePage(detailInfo.getShopServerNumber(), OrderDetailActivity2.this);
						break;
					case R.id.tv_to_cancel:// 取消订单
						MobclickAgent.onEvent(OrderDetailActivity2.this,
								"order_cancel");
						cancelOrder();
						break;
					case R.id.tv_logistics_inquire:// 物流查询
						LogisticsActivity.intoActivity(OrderDetailActivity2.this,
								detailInfo.getOrderCode());
						break;
					case R.id.tv_to_pay:// 去付款
						MobclickAgent.onEvent(OrderDetailActivity2.this,
								"order_pay");
						// Hands the order code and the server's remaining pay time to
						// DoPayActivity2, with a final argument of 1, then finishes this page so
						// that going back from payment does not return to it.
						DoPayActivity2.intoActivity(OrderDetailActivity2.this, orderCode,
								detailInfo.getRemainPayTime(), 1);
						finish();
						break;
					case R.id.tv_recognize_receive:// 确认收货
						MobclickAgent.onEvent(OrderDetailActivity2.this,
								"order_recognize_receive");
						recognizeReceive();
						break;

					default:
						break;
					}
				}
			}
		};
		iv_back.setOnClickListener(listener);
		ll_seller_name.setOnClickListener(listener);
		tv_customer_service.setOnClickListener(listener);
		tv_to_cancel.setOnClickListener(listener);
		tv_to_pay.setOnClickListener(listener);
		tv_logistics_inquire.setOnClickListener(listener);
		tv_recognize_receive.setOnClickListener(listener);

		// The position indexes detailInfo.getGoodsList() directly, which is the same list the
		// adapter was built from in getOrderDetail.
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 进入商品详情页面
				Intent goodsIntent = new Intent(OrderDetailActivity2.this,
						GoodsDetailActivity2.class);
				goodsIntent.putExtra("goodsId",
						detailInfo.getGoodsList().get(position).getGoodsID());
				startActivity(goodsIntent);
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		getOrderDetail();
	}

	/**
	 * 订单详情信息
	 */
	private void getOrderDetail() {
		final NetHandler handler = new NetHandler() {
			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_loading);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					// msg.obj is the raw response string. The code reads it as {code, content}:
					// content holds the order JSON when code is "GOOD" and a message to toast
					// otherwise.
					JSONObject jObject = new JSONObject((String) msg.obj);
					if (jObject.getString("code").equals("GOOD")) {
						detailInfo = new Gson().fromJson(
								jObject.getString("content"),
								OrderDetail.class);

						// 订单基本信息
						tv_order_code.setText(getString(R.string.order_code,
								orderCode));
						tv_receiver_name
								.setText(detailInfo.getReceiverName() == null ? ""
										: detailInfo.getReceiverName());
						tv_receiver_tel
								.setText(detailInfo.getReceiverPhone() == null ? ""
										: detailInfo.getReceiverPhone());
						tv_receiver_address.setText(detailInfo
								.getReceiverAddress());
						String shopName = detailInfo.getShopName();
						// An empty or null shop name falls back to a fixed name and the app icon.
						// The seller row's click listener is removed, so no shop page can be
						// opened from it.
						if (TextUtils.isEmpty(shopName)) {
							shopName = "原茶";
							iv_seller_head.setImageResource(R.drawable.app_icon);
							ll_seller_name.setOnClickListener(null);
							iv_seller_head.setOnClickListener(null);
						} else {
							Glide.with(OrderDetailActivity2.this)
									.load(detailInfo.getShopHeadUrl())
									.centerCrop()
									.placeholder(R.drawable.default_order_shop)
									.into(iv_seller_head);
						}
						tv_seller_name.setText(shopName);
						// leftTime must be assigned before refreshOrderStatusAndOptions runs,
						// because that method formats it into the time-left-to-pay text for status
						// "1".
						leftTime = detailInfo.getRemainPayTime();

						// 订单状态、操作信息
						refreshOrderStatusAndOptions(detailInfo.getOrderStatus());

						// 商品列表
						OrderGoodsAdapter adapter = new OrderGoodsAdapter(OrderDetailActivity2.this, detailInfo.getGoodsList());
						lvGoods.setAdapter(adapter);

						// 留言
						tv_leave_msg.setText(getString(R.string.leave_msg,
								detailInfo.getBuyerMessage()));

						// 合计费用
						tv_total_price.setText(getString(
								R.string.total_price_structure,
								detailInfo.getPayCash()));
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
				removeProgressDialog();
			}
		};
		// The request body is {"orderCode": ..., "type": ...}. If building it throws
		// JSONException, the error is only logged, nothing is posted and no NetHandler callback
		// fires.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("orderCode", orderCode);
			jObject.put("type", orderType);
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=orderDetailInfo",
					jObject.
					toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据订单状态的不同，显示订单状态和可操作的事件
	 * 
	 * @param orderStatus 订单状态
	 */
	private void refreshOrderStatusAndOptions(String orderStatus) {
		// 订单状态Textview + 可进行的操作
		tv_create_time.setText(getString(R.string.order_create_time, detailInfo.getOrderCreateTime()));
		// Only these five codes change the state text. Any other value, such as "4", leaves the
		// text and buttons as the layout set them. Buttons are only ever made visible here, never
		// hidden.
		if (orderStatus.equals("0")) {// 关闭订单
			tv_order_state.setText(R.string.over_time_close);
		} else if (orderStatus.equals("1")) {// 待付款
			tv_order_state.setText(R.string.wait_pay);
			tvLeftTime.setVisibility(View.VISIBLE);
			tvLeftTime.setText(getString(R.string.left_time_to_pay, StrUtil.leftPayTime2(leftTime)));
			tv_to_pay.setVisibility(View.VISIBLE);
			tv_to_cancel.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("2")) {// 待发货
			tv_order_state.setText(R.string.wait_delivery);
		} else if (orderStatus.equals("3")) {// 待收货
			tv_order_state.setText(R.string.wait_receive);
			tv_logistics_inquire.setVisibility(View.VISIBLE);
			tv_recognize_receive.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("5")) {// 订单完成
			tv_order_state.setText(R.string.finish);
			tv_logistics_inquire.setVisibility(View.VISIBLE);
		}

		// 各个时间
		if (!TextUtils.isEmpty(detailInfo.getPayTime())) {
			tv_pay_time.setVisibility(View.VISIBLE);
			tv_pay_time.setText(getString(R.string.order_pay_time,
					detailInfo.getPayTime()));
		}
		if (!TextUtils.isEmpty(detailInfo.getSendTime())) {
			tv_delivery_time.setVisibility(View.VISIBLE);
			tv_delivery_time.setText(getString(R.string.order_delivery_time,
					detailInfo.getSendTime()));
		}
		if (!TextUtils.isEmpty(detailInfo.getRecvTime())) {
			tv_receive_time.setVisibility(View.VISIBLE);
			tv_receive_time.setText(getString(R.string.order_receive_time,
					detailInfo.getRecvTime()));
		}
		// The auto-receive countdown appears only between shipment and receipt, that is, when a
		// send time exists and no receive time does. The remaining time is derived from the send
		// time by StrUtil.getAutoReceiveLeftTime.
		if (!TextUtils.isEmpty(detailInfo.getSendTime())
				&& TextUtils.isEmpty(detailInfo.getRecvTime())) {
			ll_auto_receive.setVisibility(View.VISIBLE);
			tv_auto_receive_left_time.setText(getString(
					R.string.auto_sure_receive_left_time,
					StrUtil.getAutoReceiveLeftTime(detailInfo.getSendTime())));
		}
	}

	/**
	 * 销毁页面时移除倒计时消息
	 */
	@Override
	protected void onDestroy() {
		// Removing pending MSG_TIME_DOWN messages keeps a queued tick from being delivered to a
		// destroyed activity.
		if (timeHandler != null) {
			timeHandler.removeMessages(MSG_TIME_DOWN);
			timeHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		final NetHandler handler = new NetHandler() {
			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if (jObject.getString("code").equals("GOOD")) {
						showToast(R.string.submit_success);
						// Broadcasts status 0, which OrderHistoryActivity.sync turns into
						// refreshes of its all and awaiting-payment tabs. The page then closes.
						SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
						bundle.add("key_order_new_status", 0);
						MyActivityManager.getInstance().sync(bundle);
						finish();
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
				removeProgressDialog();
			}
		};
		// Cancelling sends only the order code; the order type is not included.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("orderCode", orderCode);
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=cancalOrder",
					jObject.
					toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确认收货
	 */
	private void recognizeReceive() {
		final NetHandler handler = new NetHandler() {
			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if (jObject.getString("code").equals("GOOD")) {
						showToast(R.string.submit_success);
						SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
						// Status 5 makes OrderHistoryActivity.sync refresh its all and
						// awaiting-review tabs.
						bundle.add("key_order_new_status", 5);
						MyActivityManager.getInstance().sync(bundle);
						finish();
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
				removeProgressDialog();
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("orderCode", orderCode);
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=confirmHarvest",
					jObject.
					toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
