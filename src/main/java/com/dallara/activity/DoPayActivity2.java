/*
 * Shows a payment screen for one order with a per-second countdown and carries out an Alipay or
 * WeChat payment for it. A tap on a pay option posts the order id, the pay type (1 or 2) and
 * bigSpec to the server. GetPaySignHandler then passes the signed data from the reply's "content"
 * object to doAliPay or doWxPay. The Alipay result comes back on a worker thread and reaches the
 * main thread through TimeHandler, which also runs the countdown. On an accepted status,
 * checkPayResult asks the server after two seconds, and CheckPayResultHandler closes the screen.
 * Leaving the screen passes a SyncBundle with key_order_new_status 1 to MyActivityManager.sync,
 * and an accepted payment passes status 2.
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
import java.lang.ref.SoftReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DoPayActivity2 extends BaseActivity {

	/**
	 * Both codes go through TimeHandler: MSG_TIME_DOWN is one countdown tick, and
	 * MSG_ALI_PAY_RESULT carries the raw Alipay result string in msg.obj.
	 */
	private static final int MSG_TIME_DOWN = 5000;
	private static final int MSG_ALI_PAY_RESULT = 5001;

	/**
	 * remainTime is in seconds and setViews takes 3 off it, so passing 60 first shows 57; the
	 * immediate first tick then shows 56, and later ticks come one per second.
	 */
	public static void intoActivity(BaseActivity act, String orderId, int remainTime, int bigSpec) {
		Intent intent = new Intent(act, DoPayActivity2.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("remainPayTime", remainTime);
		intent.putExtra("bigSpec", bigSpec);
		act.startActivity(intent);
	}

	private ImageView iv_back;
	private TextView tv_left_time;

	private LinearLayout ll_zfb_pay;
	private LinearLayout ll_wx_pay;

	private String orderId;
	private TimeHandler mTimeHandler;// 时间倒计时handler
	private IWXAPI wxIwxapi;
	/**
	 * Holds only the starting value; TimeHandler keeps its own copy and counts that down, so this
	 * field is not updated during the countdown.
	 */
	private int remainPayTime;// 剩下付款时间，单位:秒，先要减3
	private int bigSpec;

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
		orderId = intent.getStringExtra("orderId");
		// bigSpec defaults to 1 when the extra is missing, and it is sent unchanged with every
		// sign request.
		bigSpec = intent.getIntExtra("bigSpec", 1);
		// A missing extra gives -3. Any start of 4 or less closes the screen on the first tick: 4
		// becomes 1 here and 0 after one tick, which shows the order-closed toast and finishes.
		remainPayTime = intent.getIntExtra("remainPayTime", 0) - 3;// 剩下付款时间，单位:秒
		setTimeText(remainPayTime);
		// The handler is created here, but the first tick is only sent in doOtherEvents, after
		// wxIwxapi exists.
		mTimeHandler = new TimeHandler(this, remainPayTime);

		// The WeChat option is hidden when the WeChat app package is not installed; INVISIBLE
		// keeps its space in the layout.
		try {
			getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			ll_wx_pay.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}

	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops rapid repeat taps, so one quick double tap cannot start two sign requests.
				if (OnClickUtil.isTooFast()) {
					return;
				}
				switch (v.getId()) {
				case R.id.iv_back:
					// Does the same sync as onBackPressed and reports status 1 before finishing.
					SyncBundle bundle = new SyncBundle(9);
					bundle.add("key_order_new_status", 1);
					MyActivityManager.getInstance().sync(bundle);
					finish();
					break;
				case R.id.ll_zfb_pay:
					MobclickAgent.onEvent(DoPayActivity2.this, "prepurchase_pay_by_ali");
					// 1 picks Alipay and 2 picks WeChat; the flag is sent to the server and kept
					// by GetPaySignHandler to choose doAliPay or doWxPay.
					getPaySignInfo(1);
					break;

				case R.id.ll_wx_pay:
					MobclickAgent.onEvent(DoPayActivity2.this, "prepurchase_pay_by_wx");
					getPaySignInfo(2);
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

		// The first tick runs at once with no delay, so the start value drops by one right away.
		mTimeHandler.sendEmptyMessage(MSG_TIME_DOWN);// 开始计时
	}

	@Override
	public void onBackPressed() {
		SyncBundle bundle = new SyncBundle(9);
		bundle.add("key_order_new_status", 1);
		MyActivityManager.getInstance().sync(bundle);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Clears pending ticks and the delayed checkPayResult request, which are posted to this
		// handler. Setting the field to null lets the Alipay worker thread see that the screen is
		// gone and drop its result.
		mTimeHandler.removeCallbacksAndMessages(null);
		mTimeHandler = null;
		super.onDestroy();
	}

	/**
	 * Holds a soft reference so queued messages do not keep the activity strongly reachable; every
	 * branch is skipped once the reference is cleared.
	 */
	private static class TimeHandler extends Handler {

		private SoftReference<DoPayActivity2> mRef;
		private int leftTime;

		public TimeHandler(DoPayActivity2 act, int leftTime) {
			mRef = new SoftReference<DoPayActivity2>(act);
			this.leftTime = leftTime;
		}

		@Override
		public void handleMessage(Message msg) {
			DoPayActivity2 act = mRef.get();
			if (act != null) {
				switch (msg.what) {
				// Each tick subtracts one second and reschedules itself after 1000 ms. When the
				// count reaches zero or below, it shows the order-closed toast and finishes
				// instead of rescheduling.
				case MSG_TIME_DOWN:
					leftTime -= 1;
					if (leftTime <= 0) {
						act.showToast(R.string.order_already_close);
						act.finish();
					} else {
						act.setTimeText(leftTime);
						sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
					}
					break;
				case MSG_ALI_PAY_RESULT:
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					AliPayResult payResult = new AliPayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
						act.checkPayResult();
						SyncBundle bundle = new SyncBundle(9);
						bundle.add("key_order_new_status", 2);
						MyActivityManager.getInstance().sync(bundle);
					} else {
						act.showToast(R.string.pay_failure);
					}
					break;
				}
			}
		}
	}

	/**
	 * leftTime is in seconds; StrUtil.leftPayTime2 formats it into the left_time_to_pay string.
	 */
	private void setTimeText(long leftTime) {
		tv_left_time.setText(getString(R.string.left_time_to_pay, StrUtil.leftPayTime2(leftTime)));
	}

	/**
	 * The progress dialog is shown by GetPaySignHandler.netStart and removed in its callbacks. A
	 * JSONException here skips the request with no message to the user.
	 */
	private void getPaySignInfo(final int flag) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("orderId", orderId);
			jObject.put("payType", flag);// 支付类型：：1 为支付宝 ：2 为微信
			jObject.put("bigSpec", bigSpec);
			AbHttpTask.getInstance().post2(
					"http://203.0.113.10:54321/service/teabubble/business?methods=payOrderInfos",
					jObject.toString(), new GetPaySignHandler(this, flag));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a progress dialog, then waits 2000 ms on mTimeHandler before asking the server for the
	 * order's result, so onDestroy cancels the wait too. Every callback CheckPayResultHandler
	 * overrides finishes the activity.
	 */
	public void checkPayResult() {// 检验支付结果
		final JSONObject jObject = new JSONObject();
		try {
			jObject.put("orderId", orderId);
			showProgressDialog(R.string.is_submitting);
			mTimeHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					AbHttpTask.getInstance().post2(
							"http://203.0.113.10:54321/service/teabubble/business?methods=payOrderResult",
							jObject.toString(), new CheckPayResultHandler(DoPayActivity2.this));
				}
			}, 2000);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void doAliPay(String signInfoAliPay, String orderInfo) {
		try {
			// Only the signature is URL-encoded; orderInfo is added as received, followed by the
			// quoted sign and sign_type fields.
			String sign = URLEncoder.encode(signInfoAliPay, "UTF-8");
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
			// PayTask.pay blocks until the payment flow returns, so it runs on a new thread, and
			// its result goes back to the main thread through mTimeHandler.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(DoPayActivity2.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);

					// 支付期间界面可能已销毁
					TimeHandler timeHandler = mTimeHandler;
					// A null handler means onDestroy has already run, so the result is dropped and
					// no server check follows.
					if (timeHandler != null) {
						timeHandler.obtainMessage(MSG_ALI_PAY_RESULT, result).sendToTarget();
					}
				}
			};
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void doWxPay(String signInfoWxPay) {
		try {
			// signInfoWxPay is itself a JSON string. A missing key throws and skips the request
			// without telling the user.
			JSONObject jObject = new JSONObject(signInfoWxPay);
			final PayReq pReq = new PayReq();
			pReq.appId = "YOUR_WX_APP_ID";// 微信
			pReq.partnerId = jObject.getString("partnerId");// 商家id
			pReq.prepayId = jObject.getString("prepayId");// 预定订单
			pReq.packageValue = jObject.getString("packageValue");// the pack
			pReq.nonceStr = jObject.getString("nonceStr");// 加密字符串
			pReq.timeStamp = jObject.getString("timeStamp");// //时间戳
			pReq.sign = jObject.getString("sign");// 签名

			// Registers the app id again before each sendReq on the api created in doOtherEvents.
			wxIwxapi.registerApp("YOUR_WX_APP_ID");
			wxIwxapi.sendReq(pReq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the sign-info reply. mFlag holds the pay type chosen at tap time, so each instance
	 * serves exactly one request.
	 */
	private static class GetPaySignHandler extends NetHandler {
		private SoftReference<DoPayActivity2> mRef;
		private int mFlag;

		public GetPaySignHandler(DoPayActivity2 act, int flag) {
			mRef = new SoftReference<DoPayActivity2>(act);
			mFlag = flag;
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
				mRef.get().showProgressDialog(R.string.is_loading);
			}
		}

		@Override
		public void netSuccess(Message msg) {
			DoPayActivity2 act = mRef.get();
			if (act != null) {
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					// Success is marked by code "GOOD". Otherwise "content" holds a message that
					// is shown as a toast.
					if (object.getString("code").equals("GOOD")) {
						object = object.getJSONObject("content");
						if (mFlag == 1) {// 获取数据成功了后再去请求接口
							act.removeProgressDialog();
							act.doAliPay(object.getString("signInfoAliPay"), object.getString("orderInfo"));
						} else if (mFlag == 2) {
							act.removeProgressDialog();
							act.doWxPay(object.getString("signInfoWxPay"));
						}
					} else {
						act.showToast(object.getString("content"));
						act.removeProgressDialog();
					}
				} catch (JSONException e) {
					act.showToast(R.string.data_parse_error);
					act.removeProgressDialog();
					e.printStackTrace();
				}
			}
		}

		@Override
		public void netFailure() {
			if (mRef.get() != null) {
				mRef.get().showToast(R.string.unknown_error);
				mRef.get().removeProgressDialog();
			}
		}
	}

	/**
	 * Handles the payment check after Alipay returns. Every outcome it overrides finishes the
	 * screen; a missing or failed network shows pay_wait_guarantee_for_net_error instead of a
	 * failure message.
	 */
	private static class CheckPayResultHandler extends NetHandler {

		private SoftReference<DoPayActivity2> mRef;

		public CheckPayResultHandler(DoPayActivity2 act) {
			mRef = new SoftReference<DoPayActivity2>(act);
		}

		@Override
		public void netNull() {
			if (mRef.get() != null) {
				mRef.get().showToast(R.string.pay_wait_guarantee_for_net_error);
				mRef.get().finish();
			}
		}

		@Override
		public void netSuccess(Message msg) {
			DoPayActivity2 act = mRef.get();
			if (act != null) {
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					// Only a "GOOD" code shows success, syncs status 2 again and opens
					// paySuccess2Activity; any other code finishes with the pay_failure_later_see
					// message.
					if (object.getString("code").equals("GOOD")) {
						act.showToast(R.string.pay_success);
						SyncBundle bundle = new SyncBundle(9);
						bundle.add("key_order_new_status", 2);
						MyActivityManager.getInstance().sync(bundle);
						act.startActivity(new Intent(act, paySuccess2Activity.class));
						act.finish();
					} else {
						act.showToast(R.string.pay_failure_later_see);
						act.finish();
					}
				} catch (JSONException e) {
					act.showToast(R.string.data_parse_error);
					e.printStackTrace();
					act.finish();
				}
			}
		}

		@Override
		public void netFailure() {
			if (mRef.get() != null) {
				mRef.get().showToast(R.string.pay_wait_guarantee_for_net_error);
				mRef.get().finish();
			}
		}
	}
}
