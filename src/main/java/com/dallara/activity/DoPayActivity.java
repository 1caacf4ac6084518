/*
 * Shows the payment panel for one order: the user pays with Alipay or WeChat while a per-second
 * countdown runs until the order closes. Order details come from intent extras, or, when
 * needRequest is set, from the server through requestPayInfo, which then starts the countdown. A
 * pay button calls getPayInfo with payType 1 or 2, and its success handler stores the signed data
 * and calls doAliPay or doWxPay. mHandler carries the countdown ticks, the Alipay result from the
 * background thread and the delayed checkPayResult request. onDestroy clears it so that none of
 * these runs after the activity is gone.
 */
package com.dallara.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseApplication;
import com.dallara.entity.AliPayResult;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付面板
 */
public class DoPayActivity extends BaseActivity {

	private ImageView iv_back;
	// 剩余支付时间
	private TextView tv_left_time;
	// 支付宝支付按钮
	private LinearLayout ll_zfb_pay;
	// 微信支付按钮
	private LinearLayout ll_wx_pay;
	// 订单编号
	private String orderId;
	// 商品编号
	private String goodsId;
	// 支付金额
	private String payPrice;
	// 剩余支付时间
	private int remainPayTime;
	// 支付宝支付信息
	private String orderInfo;
	// 是否需要本页面自行请求支付界面所需数据
	private boolean needRequest = false;
	// 收货人姓名
	private String receiverName;
	// 收货人电话
	private String receiverTel;
	// 收货人地址
	private String receiverAddress;
	// 分享链接
	private String shareUrl;
	// 分享标题
	private String shareTitle;
	// 分享内容描述
	private String shareDescribe;
	/**
	 * Read only from the intent, and forwarded with the share fields to PaySuccessActivity.
	 */
	private String bmpUrl;
	/**
	 * Created in initHandler, which must run before any message is sent. It is set to null in
	 * onDestroy so the payment thread can tell the activity is gone.
	 */
	private Handler mHandler;
	// 服务器返回的支付宝支付签名信息
	private String signInfoAliPay;
	// 服务器返回的微信支付签名信息
	private String signInfoWxPay;
	/**
	 * Each tick takes one second off remainPayTime and schedules the next tick 1000 ms later.
	 */
	private static final int MSG_TIME_DOWN = 5000;
	/**
	 * Posted from the Alipay thread with the raw result string in msg.obj.
	 */
	private static final int MSG_ALI_PAY_RESULT = 5001;
	/**
	 * Created with a null app id; doWxPay registers the app id just before sending each request.
	 */
	private IWXAPI wxIwxapi;

	@Override
	protected int findContentView() {
		return R.layout.activity_do_pay;
	}

	@Override
	protected void findViews() {
		iv_back = findAndCastView(R.id.iv_back);
		tv_left_time = findAndCastView(R.id.tv_left_time);
		ll_zfb_pay = findAndCastView(R.id.ll_zfb_pay);
		ll_wx_pay = findAndCastView(R.id.ll_wx_pay);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// orderId is the only key sent in all three server requests.
		orderId = intent.getStringExtra("orderId");
		goodsId = intent.getStringExtra("goodsId");
		shareTitle = intent.getStringExtra("shareTitle");
		shareDescribe = intent.getStringExtra("shareDescribe");
		shareTitle = intent.getStringExtra("shareTitle");
		shareDescribe = intent.getStringExtra("shareDescribe");
		bmpUrl = intent.getStringExtra("bmpUrl");
		needRequest = intent.getBooleanExtra("needRequest", false);
		// Price, time and receiver come from the caller only when needRequest is false; otherwise
		// requestPayInfo fills them from the server.
		if (!needRequest) {
			payPrice = intent.getStringExtra("payPrice");
			// 非接口数据，页面本地计时，这里手动减去3秒
			remainPayTime = intent.getIntExtra("remainPayTime", 0) - 3;
			// 显示倒计时
			tv_left_time.setText(getString(R.string.left_time_to_pay,
					StrUtil.leftPayTime(remainPayTime)));
			receiverName = intent.getStringExtra("receiverName");
			receiverTel = intent.getStringExtra("receiverTel");
			receiverAddress = intent.getStringExtra("receiverAddress");
			shareUrl = intent.getStringExtra("shareUrl");
		}
		try {
			// Looks up the WeChat package to see whether the app is installed. INVISIBLE hides the
			// button but keeps its layout space.
			getPackageManager().getPackageInfo("com.tencent.mm",
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			// 如果没有安装微信，隐藏微信支付按钮
			ll_wx_pay.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops rapid repeat taps, so one tap cannot fire two payOrder requests.
				if (OnClickUtil.isTooFast()) {
					return;
				}
				switch (v.getId()) {
				case R.id.iv_back:
					// Sends the same status-1 sync as onBackPressed, because the back icon
					// bypasses that method.
					SyncBundle bundle = new SyncBundle(9);
					bundle.add("key_order_new_status", 1);
					MyActivityManager.getInstance().sync(bundle);
					finish();
					break;
				case R.id.ll_zfb_pay:
					MobclickAgent.onEvent(DoPayActivity.this,
							"prepurchase_pay_by_ali");
					// Flag 1 is sent as payType and selects the Alipay branch; flag 2 selects
					// WeChat.
					getPayInfo(1);
					break;
				case R.id.ll_wx_pay:
					MobclickAgent.onEvent(DoPayActivity.this,
							"prepurchase_pay_by_wx");
					getPayInfo(2);
					break;
				default:
					break;
				}
			}
		};
		iv_back.setOnClickListener(listener);
		ll_zfb_pay.setOnClickListener(listener);
		ll_wx_pay.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {
		wxIwxapi = WXAPIFactory.createWXAPI(BaseApplication.getInstance(), null);
		initHandler();
		if (needRequest) {
			// 如果需要页面请求支付信息
			requestPayInfo();
		} else {
			// When the data comes from the intent, counting starts at once; otherwise
			// requestPayInfo starts it after a successful load.
			mHandler.sendEmptyMessage(MSG_TIME_DOWN);
		}
	}

	private void initHandler() {
		// With no Looper argument, the handler binds to the looper of the thread that creates it,
		// so its messages run there.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TIME_DOWN:
					// The count drops before the check. Given 120 in the intent, setViews shows
					// 117, the first tick shows 116, and the tick that reaches 0 closes the panel.
					remainPayTime--;
					if (remainPayTime <= 0) {
						showToast(R.string.order_already_close);
						finish();
					} else {
						tv_left_time.setText(getString(R.string.left_time_to_pay,
								StrUtil.leftPayTime(remainPayTime)));
						sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
					}
					break;
				case MSG_ALI_PAY_RESULT:
					// Only "9000" and "8000" go on to the server check. Any other status,
					// including a null result, just shows a failure toast and leaves the panel
					// open for another try.
					AliPayResult payResult = new AliPayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					if (TextUtils.equals(resultStatus, "9000")
							|| TextUtils.equals(resultStatus, "8000")) {
						// Status 2 is synced here at once. checkPayResult syncs it again if the
						// server confirms.
						checkPayResult();
						// 更新订单列表页面的订单状态
						SyncBundle bundle = new SyncBundle(9);
						bundle.add("key_order_new_status", 2);
						MyActivityManager.getInstance().sync(bundle);
					} else {
						showToast(R.string.pay_failure);
					}
					break;
				default:
					break;
				}
			};
		};
	}

	private void doAliPay() {
		try {
			// The signature is URL-encoded, then appended in quotes to orderInfo with sign_type
			// RSA to form the string PayTask expects.
			String sign = URLEncoder.encode(signInfoAliPay, "UTF-8");
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"" + "&"
					+ "sign_type=\"RSA\"";
			// PayTask.pay blocks until the user finishes, so it runs on its own thread and hands
			// its result back through mHandler.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(DoPayActivity.this);
					// 调用支付接口
					String result = alipay.pay(payInfo);
					Message msg = new Message();
					msg.what = MSG_ALI_PAY_RESULT;
					msg.obj = result;
					// mHandler is null once the activity is destroyed, and the result is then
					// dropped.
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					}
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void doWxPay() {
		try {
			// getString throws if any of the six fields is missing. The exception is only logged,
			// and no request reaches WeChat.
			JSONObject jObject = new JSONObject(signInfoWxPay);
			PayReq pReq = new PayReq();
			pReq.appId = "YOUR_WX_APP_ID";
			pReq.partnerId = jObject.getString("partnerId");
			pReq.prepayId = jObject.getString("prepayId");
			pReq.packageValue = jObject.getString("packageValue");
			pReq.nonceStr = jObject.getString("nonceStr");
			pReq.timeStamp = jObject.getString("timeStamp");
			pReq.sign = jObject.getString("sign");
			wxIwxapi.registerApp("YOUR_WX_APP_ID");
			// Only sends the request; no reply is awaited here.
			wxIwxapi.sendReq(pReq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirms the payment with the server. Every callback except netStart finishes the activity,
	 * so the panel closes whatever the outcome.
	 */
	public void checkPayResult() {
		NetHandler handler = new NetHandler() {

			@Override
			public void netStart() {

			}

			@Override
			public void netFailure() {
				showToast(R.string.pay_wait_guarantee_for_net_error);
				finish();
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					// "GOOD" confirms the payment: sync the status, open the success screen, then
					// notify the goods page with goodsId.
					if (jObject.getString("code").equals("GOOD")) {
						showToast(R.string.pay_success);
						SyncBundle bundle = new SyncBundle(9);
						bundle.add("key_order_new_status", 2);
						MyActivityManager.getInstance().sync(bundle);
						Intent intent = new Intent(DoPayActivity.this,
								PaySuccessActivity.class);
						intent.putExtra("payMoney", payPrice);
						intent.putExtra("receiverName", receiverName);
						intent.putExtra("receiverTel", receiverTel);
						intent.putExtra("receiverAddress", receiverAddress);
						intent.putExtra("shareUrl", shareUrl);
						intent.putExtra("shareTitle", shareTitle);
						intent.putExtra("shareDescribe", shareDescribe);
						intent.putExtra("bmpUrl", bmpUrl);
						startActivity(intent);
						// 通知商品详情页面刷新
						SyncBundle bundle2 = new SyncBundle(13);
						bundle2.add("key_goods_id", goodsId);
						MyActivityManager.getInstance().sync(bundle2);
						finish();
					} else {
						showToast(R.string.pay_failure_later_see);
						finish();
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
					finish();
				}
			}

			@Override
			public void netNull() {
				showToast(R.string.pay_wait_guarantee_for_net_error);
				finish();
			}

		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("orderId", orderId);
			showProgressDialog(R.string.is_submitting);
			// Waits 2000 ms on mHandler before asking the server. If the activity is destroyed
			// first, onDestroy removes this callback.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AbHttpTask.getInstance()
							.post2(
									"http://203.0.113.10:54321/service/teabubble/prepare_shop?methods=payResult",
									jObject.toString(), handler);
				}
			}, 2000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used only when needRequest is set. Any outcome other than a payable order shows a toast and
	 * finishes the activity.
	 */
	private void requestPayInfo() {
		NetHandler handler = new NetHandler() {

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_loading);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
				finish();
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if (jObject.getString("code").equals("GOOD")) {
						jObject = jObject.getJSONObject("content");
						// orderStatus "1" is payable, "0" closes the panel as expired, and any
						// other value is treated as already paid.
						if (jObject.getString("orderStatus").equals("1")) {
							payPrice = jObject.getString("payPrice");
							remainPayTime = jObject.getInt("remainPayTime");
							// Shows the raw number; the MSG_TIME_DOWN sent right after redraws it
							// through StrUtil.leftPayTime, one second lower.
							tv_left_time.setText(getString(
									R.string.left_time_to_pay,
									remainPayTime + ""));
							mHandler.sendEmptyMessage(MSG_TIME_DOWN);
							receiverName = jObject.getString("receiveName");
							receiverTel = jObject.getString("receivePhone");
							receiverAddress = jObject
									.getString("receiveAddress");
							if (jObject.has("goodsShareUrl")) {
								// The trimmed goodsShareUrl is used when present. If it is absent
								// or blank after trimming, goodsDetailUrl is used instead.
								shareUrl = jObject.getString("goodsShareUrl")
										.trim();
							}
							if (shareUrl == null || shareUrl.isEmpty()) {
								shareUrl = jObject.getString("goodsDetailUrl");
							}
						} else if (jObject.getString("orderStatus").equals("0")) {
							showToast(R.string.order_already_close);
							finish();
						} else {
							showToast(R.string.order_already_pay);
							finish();
						}
					} else {
						// On a non-GOOD code, content holds the message to show.
						showToast(jObject.getString("content"));
						finish();
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
					finish();
				}
			}

			@Override
			public void netNull() {
				showToast(R.string.no_net);
				finish();
			}

		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("orderId", orderId);
			AbHttpTask.getInstance().post2(
					"http://203.0.113.10:54321/service/teabubble/my_order?methods=unpayedOrderInfo",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// 更新订单列表页面的订单状态
		SyncBundle bundle = new SyncBundle(9);
		bundle.add("key_order_new_status", 1);
		MyActivityManager.getInstance().sync(bundle);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks, the delayed payment check and any queued Alipay result before
		// nulling the handler.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		super.onDestroy();
	}

	/**
	 * Unlike requestPayInfo, a failure here only shows a toast and keeps the panel open, so the
	 * user can try again or switch method.
	 */
	private void getPayInfo(final int flag) {
		NetHandler handler = new NetHandler() {
			@Override
			public void netStart() {
				showProgressDialog(R.string.is_loading);
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if (jObject.getString("code").equals("GOOD")) {
						jObject = jObject.getJSONObject("content");
						if (flag == 1) {
							orderInfo = jObject.getString("orderInfo");
							signInfoAliPay = jObject
									.getString("signInfoAliPay");
							// The dialog is removed before the SDK opens its own UI; netFinish
							// removes it again on every path.
							removeProgressDialog();
							doAliPay();
						} else if (flag == 2) {
							signInfoWxPay = jObject.getString("signInfoWxPay");
							removeProgressDialog();
							doWxPay();
						}
					} else {
						showToast("获取支付信息失败");
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("orderId", orderId);
			// payType decides which signature field the server returns: orderInfo with
			// signInfoAliPay for 1, signInfoWxPay for 2.
			jObject.put("payType", flag);
			AbHttpTask.getInstance().post2(
					"http://203.0.113.10:54321/service/teabubble/my_order?methods=payOrder",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
