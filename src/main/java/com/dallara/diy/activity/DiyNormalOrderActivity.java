/*
 * Shows the detail of one custom order, found by the order code passed in the launching intent,
 * and offers only the actions its status allows. doOtherEvents posts that code to the detail
 * service, and DetailHandler parses a "GOOD" reply into a DiyOrderDetail. setOrderInfo then fills
 * the views, stores the detail in mDetail and calls refreshOptionView to pick which action buttons
 * show. Cancel and confirm-receipt post the same code to their own services. On success, each
 * broadcasts the new status through MyActivityManager and then leaves this screen. For status "1",
 * the status that offers pay and cancel, a TimeHandler ticks once a second to refresh the pay
 * countdown until it reaches zero or the activity is destroyed.
 */
package com.dallara.diy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.activity.DoPayActivity2;
import com.dallara.base.BaseActivity;
import com.dallara.diy.entity.DiyOrderDetail;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.util.LogUtil;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyNormalOrderActivity extends BaseActivity {
	/**
	 * The message code TimeHandler answers to. setTimeDown posts it again after each tick, so it
	 * drives the countdown loop.
	 */
	private static final int MSG_TIME_DOWN = 6000;

	private ImageView mIvBack;
	private TextView mTvCustomerService;
	private TextView mTvOrderCode;
	private TextView mTvReceiverName;
	private TextView mTvReceiverTel;
	private TextView mTvReceiverAddress;
	private TextView mTvTeaName;
	private ImageView mIvProductPic;
	private TextView mTvProductName;
	private TextView mTvPrice;
	private TextView mTvCount;
	private TextView mTvCoin;
	private TextView mTvLeaveMsg;
	private TextView mTvTotalPrice;
	private LinearLayout mLlAutoReceive;
	private TextView mTvAutoReceiveTime;
	private TextView mTvCreateTime;
	private TextView mTvPayTime;
	private TextView mTvDeliveryTime;
	private TextView mTvReceiveTime;
	private TextView mTvComment;
	private TextView mTvCancel;
	private TextView mTvLogistics;
	private TextView mTvLeftTime;
	private TextView mTvToPay;
	private String mOrderCode;

	/**
	 * Stays null until the first successful detail response reaches setOrderInfo. Every click path
	 * except back, customer service, cancel and confirm-receipt reads it, so those paths assume
	 * the load has finished.
	 */
	private DiyOrderDetail mDetail;
	private TextView mTvBuyAgain;
	/**
	 * Created only when the loaded order has status "1". onDestroy clears it after removing its
	 * pending messages.
	 */
	private TimeHandler mHandler;
	private TextView mTvRecognizeReceive;
	/**
	 * Set in onDestroy so that a detail response arriving later is not applied to views that are
	 * already torn down.
	 */
	private boolean mDestroyed;

	@Override
	protected int findContentView() {
		return R.layout.activity_diy_normal_order;
	}

	@Override
	protected void findViews() {
		mIvBack = findAndCastView(R.id.iv_back);
		mTvOrderCode = findAndCastView(R.id.tv_order_code);
		mTvReceiverName = findAndCastView(R.id.tv_receiver_name);
		mTvReceiverTel = findAndCastView(R.id.tv_receiver_tel);
		mTvReceiverAddress = findAndCastView(R.id.tv_receiver_address);
		mTvTeaName = findAndCastView(R.id.tv_tea_name);
		mIvProductPic = findAndCastView(R.id.iv_product_pic);
		mTvProductName = findAndCastView(R.id.tv_product_name);
		mTvPrice = findAndCastView(R.id.tv_price);
		mTvCount = findAndCastView(R.id.tv_count);
		mTvCoin = findAndCastView(R.id.tv_coin);
		mTvLeaveMsg = findAndCastView(R.id.tv_leave_msg);
		mTvTotalPrice = findAndCastView(R.id.tv_total_price);
		mLlAutoReceive = findAndCastView(R.id.ll_auto_receive);
		mTvAutoReceiveTime = findAndCastView(R.id.tv_auto_receive_left_time);
		mTvCreateTime = findAndCastView(R.id.tv_create_time);
		mTvPayTime = findAndCastView(R.id.tv_pay_time);
		mTvDeliveryTime = findAndCastView(R.id.tv_delivery_time);
		mTvReceiveTime = findAndCastView(R.id.tv_receive_time);
		mTvComment = findAndCastView(R.id.tv_to_comment);
		mTvCancel = findAndCastView(R.id.tv_to_cancel);
		mTvLogistics = findAndCastView(R.id.tv_logistics_inquire);
		mTvLeftTime = findAndCastView(R.id.tv_left_time);
		mTvToPay = findAndCastView(R.id.tv_to_pay);
		mTvBuyAgain = findAndCastView(R.id.tv_buy_again);
		mTvRecognizeReceive = findAndCastView(R.id.tv_recognize_receive);
		mTvCustomerService = findAndCastView(R.id.tv_customer_service);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// The order code that all three requests send. If the extra is missing, it is null and is
		// passed on as is.
		mOrderCode = getIntent().getStringExtra("orderCode");
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns early when OnClickUtil reports the click came too soon after the
				// previous one. This keeps a double tap from sending the same request or starting
				// the same screen twice.
				if (OnClickUtil.isTooFast()) {
					return;
				}
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.tv_customer_service:
					Uri uri = Uri.parse("tel:400-555-0100");
					Intent telIntent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(telIntent);
					break;
				case R.id.tv_to_cancel:
					cancelOrder();
					break;
				case R.id.tv_logistics_inquire:
					toLogisticsInquire();
					break;
				case R.id.tv_to_comment:
					toCommentPage();
					break;
				case R.id.tv_buy_again:
					Intent buyIntent = new Intent(DiyNormalOrderActivity.this,
							DiyPlaceOrderActivity.class);
					// The new screen gets only the order id. This one finishes, so Back does not
					// return to the old detail.
					buyIntent.putExtra("orderId", mDetail.getOrderId());
					startActivity(buyIntent);
					finish();
					break;
				case R.id.tv_to_pay:
					// getRemainPayTime must hold a decimal integer string, because
					// Integer.parseInt throws on anything else. The code and time go to the
					// payment screen, and this screen finishes.
					DoPayActivity2.intoActivity(DiyNormalOrderActivity.this,
							mOrderCode,
							Integer.parseInt(mDetail.getRemainPayTime()), 3);
					finish();
					break;
				case R.id.tv_recognize_receive:
					recognizeReceive();
					break;
				}
			}
		};
		mIvBack.setOnClickListener(listener);
		mTvCustomerService.setOnClickListener(listener);
		mTvBuyAgain.setOnClickListener(listener);
		mTvCancel.setOnClickListener(listener);
		mTvToPay.setOnClickListener(listener);
		mTvComment.setOnClickListener(listener);
		mTvLogistics.setOnClickListener(listener);
		mTvRecognizeReceive.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {
		// Starts the detail load. It relies on mOrderCode having already been read in setViews.
		getOrderDetail();
	}

	private void getOrderDetail() {
		JSONObject object = new JSONObject();
		try {
			object.put("orderCode", mOrderCode);
			// The body is a JSON object holding only orderCode. The reply arrives through
			// DetailHandler's callbacks.
			AbHttpTask.getInstance()
					.post2(
							"http://203.0.113.10:54321/service/teabubble/business?methods=customizationOrderDetailInfo",
							object.toString(), new DetailHandler(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Must be set before the handler is cleared, because DetailHandler.netSuccess checks this
		// flag rather than mHandler.
		mDestroyed = true;
		if (mHandler != null) {
			// Dropping every queued MSG_TIME_DOWN stops setTimeDown from running after
			// destruction. That is why setTimeDown can use mHandler without a null check.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * Receives the detail request's callbacks. It is a static class holding the activity only
	 * through a SoftReference, so a pending request does not keep a strong hold on the activity.
	 * Each callback rereads the reference and does nothing once it is cleared.
	 */
	private static class DetailHandler extends NetHandler {
		private SoftReference<DiyNormalOrderActivity> mRef;

		public DetailHandler(DiyNormalOrderActivity act) {
			mRef = new SoftReference<DiyNormalOrderActivity>(act);
		}

		public void netNull() {
			if (mRef.get() != null) {
				mRef.get().showToast(R.string.no_net);
			}
		}

		public void netStart() {
			if (mRef.get() != null) {
				// Paired with netFinish, which removes the same progress dialog.
				mRef.get().showProgressDialog(R.string.is_loading);
			}
		}

		public void netSuccess(Message msg) {
			DiyNormalOrderActivity act = mRef.get();
			// Unlike the other two network handlers, this one also skips work once onDestroy has
			// run.
			if (act != null && !act.mDestroyed) {
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					// Any code other than "GOOD" is ignored silently here. The views keep their
					// layout defaults, and mDetail stays null.
					if (object.getString("code").equals("GOOD")) {
						String strContent = object.getString("content");
						DiyOrderDetail model = new Gson().fromJson(strContent,
								DiyOrderDetail.class);
						act.setOrderInfo(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					act.showToast(R.string.data_parse_error);
				}
			}
		}

		public void netFailure() {
			if (mRef.get() != null) {
				mRef.get().showToast(R.string.unknown_error);
			}
		}

		public void netFinish() {
			if (mRef.get() != null) {
				mRef.get().removeProgressDialog();
			}
		}
	}

	private void toLogisticsInquire() {
		Intent logisticsIntent = new Intent(this, DiyLogisticsActivity.class);
		logisticsIntent.putExtra("expressName", mDetail.getExpressCompany());
		logisticsIntent.putExtra("expressCode", mDetail.getExpressNo());
		logisticsIntent.putExtra("teaName", mDetail.getDiyProperties());
		logisticsIntent.putExtra("picUrl", mDetail.getGoodsImageUrl());
		logisticsIntent.putExtra("productName", mDetail.getSceneOrderName());
		logisticsIntent.putExtra("price", mDetail.getGoodsPrice());
		logisticsIntent.putExtra("count", mDetail.getBuyCount());
		startActivity(logisticsIntent);
	}

	/**
	 * 收到 定制茶
	 */
	private void recognizeReceive() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("orderCode", mOrderCode);
			AbHttpTask.getInstance()
					.post2(
							"http://203.0.113.10:54321/service/teabubble/business?methods=confirmHarvest",
							jObject.toString(), new RecognizeHandler(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the confirm-receipt request. Its SoftReference pattern matches DetailHandler, but it
	 * shows a submitting message and does not check mDestroyed.
	 */
	private static class RecognizeHandler extends NetHandler {
		private SoftReference<DiyNormalOrderActivity> mRef;

		public RecognizeHandler(DiyNormalOrderActivity act) {
			mRef = new SoftReference<DiyNormalOrderActivity>(act);
		}

		@Override
		public void netNull() {
			if (mRef.get() != null) {
				mRef.get().showToast(R.string.no_net);
			}
		}

		@Override
		public void netStart() {
			if (mRef.get() != null) {
				mRef.get().showProgressDialog(R.string.is_submitting);
			}
		}

		@Override
		public void netSuccess(Message msg) {
			DiyNormalOrderActivity act = mRef.get();
			if (act != null) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if (jObject.getString("code").equals("GOOD")) {
						act.showToast(R.string.submit_success);
						// Tells other screens through MyActivityManager that this order now has
						// status 4, the status refreshOptionView shows with comment and logistics.
						SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
						bundle.add("key_order_new_status", 4);
						MyActivityManager.getInstance().sync(bundle);
						// Moves straight on to the comment screen, which also finishes this
						// activity.
						act.toCommentPage();
					} else {
						// On a non-GOOD code, the server's content string is shown as the error
						// text.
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
				mRef.get().showToast(R.string.unknown_error);
			}
		}

		public void netFinish() {
			if (mRef.get() != null) {
				mRef.get().removeProgressDialog();
			}
		}
	}

	/**
	 * Handles the cancel request. It holds a BaseActivity rather than this class, because it only
	 * needs toast, dialog and finish.
	 */
	private static class CancelHandler extends NetHandler {
		private SoftReference<BaseActivity> mRef;

		public CancelHandler(BaseActivity act) {
			mRef = new SoftReference<BaseActivity>(act);
		}

		@Override
		public void netNull() {
			if (mRef.get() != null) {
				mRef.get().showToast(R.string.no_net);
			}
		}

		@Override
		public void netStart() {
			if (mRef.get() != null) {
				mRef.get().showProgressDialog(R.string.is_submitting);
			}
		}

		@Override
		public void netSuccess(Message msg) {
			BaseActivity act = mRef.get();
			if (act != null) {
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					if (object.getString("code").equals("GOOD")) {
						act.showToast(R.string.submit_success);
						SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
						// Status 0 is broadcast after a successful cancel. It is the status for
						// which refreshOptionView hides every action.
						bundle.add("key_order_new_status", 0);
						MyActivityManager.getInstance().sync(bundle);
						// Closes the detail screen instead of reloading it with the new status.
						act.finish();
					} else {
						act.showToast(object.getString("content"));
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
				mRef.get().showToast(R.string.unknown_error);
			}
		}

		public void netFinish() {
			if (mRef.get() != null) {
				mRef.get().removeProgressDialog();
			}
		}
	}

	private void cancelOrder() {
		JSONObject object = new JSONObject();
		try {
			object.put("orderCode", mOrderCode);
			AbHttpTask.getInstance()
					.post2(
							"http://203.0.113.10:54321/service/teabubble/business?methods=cancalOrder",
							object.toString(), new CancelHandler(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setOrderInfo(DiyOrderDetail detail) {
		mDetail = detail;

		// mOrderCode comes from the intent, not from the response, so the shown code is the one
		// that was requested.
		mTvOrderCode.setText(getString(R.string.order_code, mOrderCode));
		mTvReceiverName.setText(detail.getReceiverName());
		mTvReceiverTel.setText(detail.getReceiverPhone());
		mTvReceiverAddress.setText(detail.getReceiverAddress());

		mTvTeaName.setText(detail.getDiyProperties());
		Glide.with(this).load(detail.getGoodsImageUrl()).fitCenter()
				.into(mIvProductPic);
		mTvProductName.setText(detail.getSceneOrderName());
		mTvPrice.setText(getString(R.string.price, detail.getGoodsPrice()));
		mTvCount.setText(getString(R.string.buy_count, detail.getBuyCount()));

		mTvCoin.setText(getString(R.string.coin_pay_worth, detail.getCoinUsePrice()));
		mTvLeaveMsg.setText(getString(R.string.leave_msg,
				detail.getBuyerMessage()));

		mTvTotalPrice.setText(getString(R.string.total_price_structure,
				detail.getPayCash()));
		mTvCreateTime.setText(getString(R.string.order_create_time,
				detail.getOrderCreateTime()));

		String payTime = detail.getPayTime();
		// Each optional time view is only switched to visible when its value is non-empty. It is
		// never hidden again here, so a reload with an empty value leaves the earlier state.
		if (!TextUtils.isEmpty(payTime)) {
			mTvPayTime.setVisibility(View.VISIBLE);
			mTvPayTime.setText(getString(R.string.order_pay_time, payTime));
		}

		String deliveryTime = detail.getSendTime();
		if (!TextUtils.isEmpty(deliveryTime)) {
			mTvDeliveryTime.setVisibility(View.VISIBLE);
			mTvDeliveryTime.setText(getString(R.string.order_delivery_time,
					deliveryTime));
		}

		String receiveTime = detail.getReceiveTime();
		if (!TextUtils.isEmpty(receiveTime)) {
			mTvReceiveTime.setVisibility(View.VISIBLE);
			mTvReceiveTime.setText(getString(R.string.order_receive_time,
					receiveTime));
		}

		// The auto-receive text is worked out once from the send time by StrUtil and does not tick
		// like the pay countdown.
		if (detail.getOrderStatus().equals("3")) {// 待收货
			mLlAutoReceive.setVisibility(View.VISIBLE);
			mTvAutoReceiveTime.setText(getString(
					R.string.auto_sure_receive_left_time, StrUtil
							.getAutoReceiveLeftTime(detail.getSendTime())));
		}

		if (detail.getOrderStatus().equals("1")) {
			mTvLeftTime.setVisibility(View.VISIBLE);
			mHandler = new TimeHandler(this);
			// The first tick comes after 1000 ms. Each later tick is scheduled by setTimeDown, so
			// ticks stay one second apart.
			mHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
		}

		// Runs last because refreshOptionView reads mDetail, which was assigned at the start of
		// this method.
		refreshOptionView();
	}

	/**
	 * Sets the visibility of all six action buttons from the order status. Status "0" and "2" hide
	 * them all. "1" shows pay and cancel. "3" shows logistics and confirm-receipt. "4" shows
	 * comment and logistics. "5" shows logistics only. Any other status leaves the buttons
	 * unchanged.
	 */
	private void refreshOptionView() {
		String orderStatus = mDetail.getOrderStatus();
		if (orderStatus.equals("0")) {
			mTvBuyAgain.setVisibility(View.GONE);
			mTvToPay.setVisibility(View.GONE);
			mTvComment.setVisibility(View.GONE);
			mTvCancel.setVisibility(View.GONE);
			mTvLogistics.setVisibility(View.GONE);
			mTvRecognizeReceive.setVisibility(View.GONE);
		} else if (orderStatus.equals("1")) {
			mTvBuyAgain.setVisibility(View.GONE);
			mTvToPay.setVisibility(View.VISIBLE);
			mTvComment.setVisibility(View.GONE);
			mTvCancel.setVisibility(View.VISIBLE);
			mTvLogistics.setVisibility(View.GONE);
			mTvRecognizeReceive.setVisibility(View.GONE);
		} else if (orderStatus.equals("2")) {
			mTvBuyAgain.setVisibility(View.GONE);
			mTvToPay.setVisibility(View.GONE);
			mTvComment.setVisibility(View.GONE);
			mTvCancel.setVisibility(View.GONE);
			mTvLogistics.setVisibility(View.GONE);
			mTvRecognizeReceive.setVisibility(View.GONE);
		} else if (orderStatus.equals("3")) {
			mTvBuyAgain.setVisibility(View.GONE);
			mTvToPay.setVisibility(View.GONE);
			mTvComment.setVisibility(View.GONE);
			mTvCancel.setVisibility(View.GONE);
			mTvLogistics.setVisibility(View.VISIBLE);
			mTvRecognizeReceive.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("4")) {
			// 确认收货
			if (mDetail.getGoodsState().equals("0")) {
				// Buy-again depends on goodsState: "0" hides it, "1" shows it, and any other value
				// leaves it as it was.
				mTvBuyAgain.setVisibility(View.GONE);
			} else if (mDetail.getGoodsState().equals("1")) {
				mTvBuyAgain.setVisibility(View.VISIBLE);
			}
			mTvToPay.setVisibility(View.GONE);
			mTvComment.setVisibility(View.VISIBLE);
			mTvCancel.setVisibility(View.GONE);
			mTvLogistics.setVisibility(View.VISIBLE);
			mTvRecognizeReceive.setVisibility(View.GONE);
		} else if (orderStatus.equals("5")) {
			// Same goodsState rule as status "4": only "0" and "1" change the buy-again button.
			if (mDetail.getGoodsState().equals("0")) {
				mTvBuyAgain.setVisibility(View.GONE);
			} else if (mDetail.getGoodsState().equals("1")) {
				mTvBuyAgain.setVisibility(View.VISIBLE);
			}
			mTvToPay.setVisibility(View.GONE);
			mTvComment.setVisibility(View.GONE);
			mTvCancel.setVisibility(View.GONE);
			mTvLogistics.setVisibility(View.VISIBLE);
			mTvRecognizeReceive.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the pay countdown on the thread that owns its Looper. It holds the activity through a
	 * SoftReference and skips the tick once the reference is cleared.
	 */
	private static class TimeHandler extends Handler {
		private SoftReference<DiyNormalOrderActivity> mRef;

		public TimeHandler(DiyNormalOrderActivity act) {
			mRef = new SoftReference<DiyNormalOrderActivity>(act);
		}

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_TIME_DOWN:
				if (mRef.get() != null) {
					mRef.get().setTimeDown();
				}
				break;
			}
		}
	}

	private void setTimeDown() {
		// The detail object keeps the countdown state itself. This call updates it before
		// getLeftTime is read.
		mDetail.setTimeDown();
		LogUtil.d("leftTime", mDetail.getLeftTime() + "#" + mDetail.getRemainPayTime());
		// At zero or below, the closed-order toast is shown and no further message is posted, so
		// the loop stops. For example, a left time of 1 that drops to 0 on this tick shows the
		// toast once and then ends.
		if (mDetail.getLeftTime() <= 0) {
			showToast(R.string.order_already_close);
		} else {
			mTvLeftTime.setText(getString(R.string.left_time_to_pay,
					StrUtil.leftPayTime(mDetail.getLeftTime())));
			// Rescheduling only in this branch is what keeps a tick coming every second while time
			// remains.
			mHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
		}
	}

	/**
	 * Passes the product fields from mDetail to the comment screen under its own key names and
	 * closes this screen. Both the comment button and a successful confirm-receipt reach this
	 * method.
	 */
	private void toCommentPage() {
		Intent commentIntent = new Intent(this, DiyGoodsCommentActivity.class);
		commentIntent.putExtra("order_id", mDetail.getOrderId());
		commentIntent.putExtra("product_pic", mDetail.getGoodsImageUrl());
		commentIntent.putExtra("product_name", mDetail.getSceneOrderName());
		commentIntent.putExtra("tea_name", mDetail.getDiyProperties());
		commentIntent.putExtra("product_price", mDetail.getGoodsPrice());
		commentIntent.putExtra("buy_count", mDetail.getBuyCount());
		startActivity(commentIntent);
		finish();
	}
}
