/*
 * Shows one order's after-sale details, loaded from the server by order id, and lets the user file
 * an after-sale request when none exists yet. The boolean intent extra "hasRequested", read in
 * setViews, picks the mode: a read-only form showing feedback status, or an editable form with a
 * submit button. doOtherEvents starts getRequestDetail, whose handler fills the order, goods and
 * timeline views from the response's "content" object and stores goodsType for the goods-detail
 * click. submitAfterSaleRequest checks the three form fields, posts them, and on success passes a
 * status-change SyncBundle with status 6 to MyActivityManager before closing.
 */
package com.dallara.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.util.StrUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AfterSaleRequestActivity extends BaseActivity {
	private RelativeLayout rl_back, rl_goodsinfo;
	private TextView tv_order_code, tv_receiver_name, tv_receiver_address,
			tv_receiver_tel, tv_seller_name, tv_order_state;
	private ImageView iv_product_pic, iv_seller_head;
	private TextView tv_product_name, tv_product_introduce, tv_price,
			tv_count, tv_coin, tv_leave_msg, tv_total_price;
	private EditText et_contact_name, et_contact_tel, et_question_describe;
	private TextView tv_feedback_status, tv_feedback_content, tv_tip, tv_submit;
	private TextView tv_create_time, tv_pay_time, tv_delivery_time, tv_receive_time;
	private LinearLayout ll_auto_receive, ll_customer_service;
	private TextView tv_auto_receive_left_time;

	/**
	 * goodsType is set only after a detail response parses completely; productPicUrl holds the
	 * first entry of "goodsImageUrl".
	 */
	private String orderId, goodsId, goodsType, headUrl, productPicUrl;
	/**
	 * Chooses between read-only and form mode; netSuccess also checks it to decide whether the
	 * contact fields are filled from the server.
	 */
	private boolean hasRequested;

	@Override
	protected int findContentView() {
		return R.layout.activity_after_sale;
	}

	@Override
	protected void findViews() {
		rl_back = (RelativeLayout) findAndCastView(R.id.rl_back);
		tv_order_code = (TextView) findAndCastView(R.id.tv_order_code);
		tv_receiver_name = (TextView) findAndCastView(R.id.tv_receiver_name);
		tv_receiver_address = (TextView) findAndCastView(R.id.tv_receiver_address);
		tv_receiver_tel = (TextView) findAndCastView(R.id.tv_receiver_tel);
		iv_seller_head = (ImageView) findAndCastView(R.id.iv_seller_head);
		tv_seller_name = (TextView) findAndCastView(R.id.tv_seller_name);
		tv_order_state = (TextView) findAndCastView(R.id.tv_order_state);
		rl_goodsinfo = (RelativeLayout) findAndCastView(R.id.rl_goodsinfo);
		iv_product_pic = (ImageView) findAndCastView(R.id.iv_product_pic);
		tv_product_name = (TextView) findAndCastView(R.id.tv_product_name);
		tv_product_introduce = (TextView) findAndCastView(R.id.tv_product_introduce);
		tv_price = (TextView) findAndCastView(R.id.tv_price);
		tv_count = (TextView) findAndCastView(R.id.tv_count);
		tv_coin = (TextView) findAndCastView(R.id.tv_coin);
		tv_leave_msg = (TextView) findAndCastView(R.id.tv_leave_msg);
		tv_total_price = (TextView) findAndCastView(R.id.tv_total_price);

		et_contact_name = (EditText) findAndCastView(R.id.et_contact_name);
		et_contact_tel = (EditText) findAndCastView(R.id.et_contact_tel);
		et_question_describe = (EditText) findAndCastView(R.id.et_question_describe);
		tv_feedback_status = (TextView) findAndCastView(R.id.tv_feedback_status);
		tv_feedback_content = (TextView) findAndCastView(R.id.tv_feedback_content);
		tv_tip = (TextView) findAndCastView(R.id.tv_tip);
		tv_submit = (TextView) findAndCastView(R.id.tv_submit);
		
		tv_create_time = (TextView) findAndCastView(R.id.tv_create_time);
		tv_pay_time = (TextView) findAndCastView(R.id.tv_pay_time);
		tv_delivery_time = (TextView) findAndCastView(R.id.tv_delivery_time);
		tv_receive_time = (TextView) findAndCastView(R.id.tv_receive_time);
		ll_auto_receive = (LinearLayout) findAndCastView(R.id.ll_auto_receive);
		tv_auto_receive_left_time = (TextView) findAndCastView(R.id.tv_auto_receive_left_time);
		
		ll_customer_service = (LinearLayout) findAndCastView(R.id.ll_customer_service);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		orderId = getIntent().getStringExtra("orderId");
		goodsId = getIntent().getStringExtra("goodsId");
		// A missing extra defaults to false, which means form mode.
		hasRequested = getIntent().getBooleanExtra("hasRequested", false);
		// A request already exists, so the tip and submit button are hidden and the inputs are
		// locked so the server's values are only displayed.
		if (hasRequested) {
			tv_tip.setVisibility(View.GONE);
			tv_submit.setVisibility(View.GONE);
			et_contact_name.setEnabled(false);
			et_contact_tel.setEnabled(false);
			et_question_describe.setEnabled(false);
		} else {
			// No request yet, so there is no feedback status or content to show.
			tv_feedback_status.setVisibility(View.GONE);
			tv_feedback_content.setVisibility(View.GONE);
		}
	}

	@Override
	protected void registerListeners() {
		// One listener serves all clicks and dispatches on view id; only the four views registered
		// below reach it.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.rl_goodsinfo:
					MobclickAgent.onEvent(AfterSaleRequestActivity.this,
							"aftersale_detail_product_pic");
					Intent intent = new Intent(AfterSaleRequestActivity.this,
							GoodsDetailActivity.class);
					intent.putExtra("goodsId", goodsId);
					// goodsType stays null until the detail response has been parsed, so a tap
					// before that sends a null extra.
					intent.putExtra("goodsType", goodsType);
					startActivity(intent);
					break;
				case R.id.ll_customer_service:
					// 客服电话
					Uri uri = Uri.parse("tel:400-000-0000");
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call, so no call permission is needed.
					Intent telIntent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(telIntent);
					break;
				case R.id.tv_submit:
					MobclickAgent.onEvent(AfterSaleRequestActivity.this,
							"after_sale_request_submit");
					submitAfterSaleRequest();
					break;
				}
			}
		};
		rl_back.setOnClickListener(listener);
		tv_submit.setOnClickListener(listener);
		ll_customer_service.setOnClickListener(listener);
		rl_goodsinfo.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {
		getRequestDetail();
	}

	/**
	 * Posts the order id and fills the screen from the reply; the progress dialog opens in
	 * netStart and closes in netFinish.
	 */
	private void getRequestDetail() {
		NetHandler handler = new NetHandler() {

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
					// msg.obj is taken as the response body string. Every getString below throws
					// JSONException when its key is absent, so one missing field stops the
					// filling, leaves views set before it as they are, and shows the parse-error
					// toast.
					JSONObject jObject = new JSONObject((String) msg.obj);
					// Only code "GOOD" means success; otherwise "content" carries a message that
					// is shown as a toast.
					if (jObject.getString("code").equals("GOOD")) {
						jObject = jObject.getJSONObject("content");
						tv_order_code
								.setText(getString(R.string.order_code,
										jObject.getString("orderNo")));
						tv_receiver_name.setText(jObject
								.getString("receiveName"));
						tv_receiver_tel.setText(jObject
								.getString("receivePhone"));
						tv_receiver_address.setText(jObject
								.getString("receiveAddress"));
						tv_seller_name.setText(jObject.getString("nickName"));
						
						String orderStatus = jObject.getString("orderStatus");
						// orderStatus is used only for the feedback branch below; the state label
						// is cleared.
						tv_order_state.setText(null);

						JSONArray jArray = jObject
								.getJSONArray("goodsImageUrl");
						// Only the first image URL is used; with an empty array the image view is
						// left as it was.
						if (jArray.length() != 0) {
							productPicUrl = jArray.getString(0);
							Glide.with(AfterSaleRequestActivity.this)
									.load(productPicUrl).centerCrop()
									.placeholder(R.drawable.default_tea_product)
									.into(iv_product_pic);
						}
						tv_product_name.setText(jObject.getString("goodsName"));
						tv_product_introduce.setText(jObject
								.getString("goodsDes"));
						// Price and count get literal prefixes, e.g. buyCount "2" shows as "x2".
						tv_price.setText("￥" + jObject.getString("goodsPrice"));
						tv_count.setText("x" + jObject.getString("buyCount"));
						tv_coin.setText(getString(R.string.coin_pay,
								jObject.getString("coinUsePrice")));
						tv_leave_msg.setText(getString(R.string.leave_msg,
								jObject.getString("orderMessage")));
						tv_total_price.setText(getString(
								R.string.total_price_structure,
								jObject.getString("payPrice")));
						// In form mode the server's contact fields are ignored, so nothing the
						// user types is overwritten.
						if (hasRequested) {
							et_contact_name.setText(jObject
									.getString("contactName"));
							et_contact_tel.setText(jObject
									.getString("contactPhoneNum"));
							et_question_describe.setText(jObject
									.getString("problem"));
							// "6" means after-sale in progress, with no feedback text yet; "7"
							// means finished and shows the feedback. Any other status leaves the
							// status label unchanged.
							if (orderStatus.equals("6")) {//正在售后
								tv_feedback_status.setText(R.string.after_sale_ing);
								tv_feedback_content.setVisibility(View.GONE);
							} else if (orderStatus.equals("7")) {//售后完成
								tv_feedback_status.setText(R.string.after_sale_finish);
								tv_feedback_content.setText(jObject
										.getString("feedback"));
							}
						}
						setOrderTime(jObject.getString("orderCreateTime"),
								jObject.getString("payTime"),
								jObject.getString("sendTime"),
								jObject.getString("receiveTime"));
						// Assigned last, so it is set only when every earlier field parsed.
						goodsType = jObject.getString("goodsType");
						// Returning here skips the error toast below.
						return;
					}
					showToast(jObject.getString("content"));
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
			jObject.put("orderId", orderId);
			AbHttpTask
					.getInstance()
					.post2(
							"http://203.0.113.10:54321/service/teabubble/my_order?methods=afterSaleServiceOrderInfo",
							jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks name, phone and description in that order; the first one that is empty after trimming
	 * shows its toast and stops the method before any request is sent. Whitespace-only input
	 * counts as empty.
	 */
	private void submitAfterSaleRequest() {
		final String contactName = et_contact_name.getText().toString().trim();
		if (contactName.isEmpty()) {
			showToast(R.string.need_input_contact_name);
			return;
		}
		final String contactTel = et_contact_tel.getText().toString().trim();
		if (contactTel.isEmpty()) {
			showToast(R.string.need_input_contact_tel);
			return;
		}
		final String describe = et_question_describe.getText().toString()
				.trim();
		if (describe.isEmpty()) {
			showToast(R.string.need_input_question_describe);
			return;
		}
		NetHandler handler = new NetHandler() {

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
						// 同步订单的新状态
						SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
						bundle.add("key_order_id", orderId);
						bundle.add("key_order_new_status", 6);
						MyActivityManager.getInstance().sync(bundle);
						finish();
						return;
					}
					showToast(jObject.getString("content"));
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
			jObject.put("orderId", orderId);
			jObject.put("contactName", contactName);
			jObject.put("contactPhoneNum", contactTel);
			jObject.put("problem", describe);
			AbHttpTask
					.getInstance()
					.post2(
							"http://203.0.113.10:54321/service/teabubble/my_order?methods=needAfterSaleService",
							jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creation and payment times are always written. Delivery and receive rows become visible only
	 * for non-empty values. The auto-receive countdown appears only when goods are shipped but not
	 * received, e.g. a delivery time with an empty receive time, and StrUtil works out the
	 * remaining time from the delivery time.
	 */
	private void setOrderTime(String createTime, String payTime, String deliveryTime, String receiveTime) {
		tv_create_time.setText(getString(R.string.order_create_time, createTime));
		tv_pay_time.setText(getString(R.string.order_pay_time, payTime));
		if (!TextUtils.isEmpty(deliveryTime)) {
			tv_delivery_time.setVisibility(View.VISIBLE);
			tv_delivery_time.setText(getString(R.string.order_delivery_time, deliveryTime));
		}
		if (!TextUtils.isEmpty(receiveTime)) {
			tv_receive_time.setVisibility(View.VISIBLE);
			tv_receive_time.setText(getString(R.string.order_receive_time, receiveTime));
		}
		//发货未收货
		if (!TextUtils.isEmpty(deliveryTime) && TextUtils.isEmpty(receiveTime)) {
			ll_auto_receive.setVisibility(View.VISIBLE);
			tv_auto_receive_left_time.setText(getString(R.string.auto_sure_receive_left_time, StrUtil.getAutoReceiveLeftTime(deliveryTime)));
		}
	}
}
