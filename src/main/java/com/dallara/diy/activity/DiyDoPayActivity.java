/*
 * Runs the payment screen for a custom tea or teapot order. It counts down the time left to pay,
 * asks the server for signed payment data for Alipay or WeChat Pay, and hands that data to the
 * chosen SDK. A tap on a pay option calls getPaySignInfo, whose GetPaySignHandler passes the
 * signature to doAliPay or doWxPay. Alipay runs on a worker thread and posts its raw result back
 * to TimeHandler, which also drives the per-second countdown and, on a success status, calls
 * checkPayResult. CheckPayResultHandler then opens PaySuccessActivity or closes the screen, while
 * orderId and mType, set in setViews, pick the order and server path for every request.
 */
package com.dallara.diy.activity;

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
import com.dallara.activity.PaySuccessActivity;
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

public class DiyDoPayActivity extends BaseActivity{
	/**
	 * Codes that TimeHandler switches on: the countdown message is resent to itself each second,
	 * while the Alipay result message carries the SDK's result string in obj.
	 */
	private static final int MSG_TIME_DOWN = 5000;
	private static final int MSG_ALI_PAY_RESULT = 5001; //支付宝结果回调
	
	/**
	 * Chooses which server path getPaySignInfo and checkPayResult post to; any other value makes
	 * both send nothing.
	 */
	public static final int TYPE_TEA = 0; //茶
	public static final int TYPE_TEAPOT = 1; //茶具
	
	private IWXAPI wxIwxapi; //微信支付api
	
	private TextView tv_left_time;
	private ImageView iv_back;
	private LinearLayout ll_zfb_pay;
	private LinearLayout ll_wx_pay;
	private TimeHandler mTimeHandler;
	private String orderId;
	
	private int mType; //类型 茶 茶具
	
	/**
	 * The extra keys must match those read in setViews; remainPayTime is counted in seconds, since
	 * TimeHandler subtracts one per 1000 ms tick.
	 */
	public static void intoActivity(BaseActivity act, String orderId, int remainPayTime, int type) {
		Intent intent = new Intent(act, DiyDoPayActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("remainPayTime", remainPayTime);
		intent.putExtra("type", type);
		act.startActivity(intent);
	}
	
	@Override
	protected int findContentView() {
		return R.layout.activity_do_pay;
	}

	@Override
	protected void findViews() {
		iv_back = (ImageView) findAndCastView(R.id.iv_back);
		tv_left_time = (TextView) findAndCastView(R.id.tv_left_time);
		ll_zfb_pay = (LinearLayout) findAndCastView(R.id.ll_zfb_pay);
		ll_wx_pay = (LinearLayout) findAndCastView(R.id.ll_wx_pay);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		mType = intent.getIntExtra("type", TYPE_TEA);
		// The local countdown starts three seconds below the passed time, e.g. an extra of 600
		// shows 597. A missing extra gives -3, and the first tick then closes the screen at once.
		int remainPayTime = intent.getIntExtra("remainPayTime", 0) - 3;
		setTimeText(remainPayTime);
		// Built here because doOtherEvents starts it and both checkPayResult and the Alipay thread
		// post to it, so setViews has to run before those.
		mTimeHandler = new TimeHandler(this, remainPayTime);
		
		try {
			// getPackageInfo throws NameNotFoundException when the WeChat package is absent;
			// INVISIBLE hides the option but keeps its space in the layout.
			getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			// 未安装微信时隐藏微信支付
			ll_wx_pay.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps that OnClickUtil.isTooFast rejects are dropped before any request is sent.
				if(OnClickUtil.isTooFast()) return;
				
				switch (v.getId()) {
				case R.id.iv_back:
					// The back icon reports status 1 for the order through MyActivityManager, the
					// same as onBackPressed, then closes.
					SyncBundle bundle = new SyncBundle(9);
					bundle.add("key_order_new_status", 1);
					MyActivityManager.getInstance().sync(bundle);
					
					finish();
					break;
				case R.id.ll_zfb_pay:
					MobclickAgent.onEvent(DiyDoPayActivity.this, "prepurchase_pay_by_ali");
					// 1 and 2 are sent to the server as payType and also tell GetPaySignHandler
					// which SDK to call.
					getPaySignInfo(1);
					break;
				case R.id.ll_wx_pay:
					MobclickAgent.onEvent(DiyDoPayActivity.this, "prepurchase_pay_by_wx");
					getPaySignInfo(2);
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
		// The first tick fires at once, so the shown time drops by one right after start (597
		// becomes 596); each later tick comes 1000 ms after the last.
		mTimeHandler.sendEmptyMessage(MSG_TIME_DOWN);
	}
	
	/**
	 * Runs on the main looper and reaches the activity only through a SoftReference, dropping
	 * messages once it is cleared; it owns the countdown value leftTime.
	 */
	private static class TimeHandler extends Handler {
		private SoftReference<DiyDoPayActivity> mRef;
		private int leftTime; 
		
		public TimeHandler(DiyDoPayActivity act, int leftTime) {
			mRef = new SoftReference<DiyDoPayActivity>(act);
			this.leftTime = leftTime;
		}
		
		@Override
		public void handleMessage(Message msg) {
			DiyDoPayActivity act = mRef.get();
			if(act == null) return ;
			
			switch (msg.what) {
			case MSG_TIME_DOWN:
				leftTime--;
				// At zero or below a toast is shown, the activity finishes and no further tick is
				// queued, which ends the loop.
				if(leftTime <= 0) {
					act.showToast(R.string.order_already_close);
					act.finish();
				} else {
					act.setTimeText(leftTime);
					sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
				}
				
				break;
			case MSG_ALI_PAY_RESULT:
				// msg.obj is the raw string that PayTask.pay returned on doAliPay's worker thread.
				AliPayResult payResult = new AliPayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")
						|| TextUtils.equals(resultStatus, "8000")) {
					// Both statuses lead to a server check rather than relying on the SDK alone,
					// and status 2 is reported at once, before that check returns. Any other
					// status leaves the screen open with the countdown running.
					act.checkPayResult();
					
					SyncBundle bundle = new SyncBundle(9);
					bundle.add("key_order_new_status", 2);
					MyActivityManager.getInstance().sync(bundle);
				} else {
					act.showToast(R.string.pay_failure);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Formats seconds through StrUtil.leftPayTime into the left_time_to_pay string.
	 */
	private void setTimeText(int leftTime) {
		tv_left_time.setText(getString(R.string.left_time_to_pay, StrUtil.leftPayTime(leftTime)));
	}
	
	/**
	 * The progress dialog is shown in the handler's netStart and removed when the response is
	 * handled.
	 */
	private void getPaySignInfo(int flag) {
		JSONObject jObject = new JSONObject();
		
		try {
			jObject.put("orderId", orderId);
			jObject.put("payType", flag);
			if (mType == TYPE_TEA) {
				AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=payDiyOrder",
						jObject.toString(), new GetPaySignHandler(this, flag));
			} else if (mType == TYPE_TEAPOT) {
				AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/custom?methods=payDiyOrder",
						jObject.toString(), new GetPaySignHandler(this, flag));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * mFlag repeats the payType sent, so one handler class can route the response to either SDK.
	 */
	private static class GetPaySignHandler extends NetHandler {
		private SoftReference<DiyDoPayActivity> mRef;
		private int mFlag;
		
		public GetPaySignHandler(DiyDoPayActivity act, int flag) {
			mRef = new SoftReference<DiyDoPayActivity>(act);
			mFlag = flag;
		}
		
		@Override
		public void netNull() {
			if(mRef.get() != null) mRef.get().showToast(R.string.no_net);
		}

		@Override
		public void netStart() {
			if(mRef.get() != null) mRef.get().showProgressDialog(R.string.is_loading);
		}

		@Override
		public void netSuccess(Message msg) {
			DiyDoPayActivity act = mRef.get();
			if(act == null) return ;
			
			JSONObject object;
			try {
				object = new JSONObject((String) msg.obj);
				// A code of GOOD means content is an object holding the sign data; otherwise
				// content is read as a message string and shown.
				if(object.getString("code").equals("GOOD")) {
					object = object.getJSONObject("content");
					
					if(mFlag == 1) { //支付宝支付
						
						act.removeProgressDialog();
						act.doAliPay(object.getString("signInfoAliPay"), object.getString("orderInfo"));
					} else if(mFlag == 2) { //微信支付
						act.removeProgressDialog();
						// signInfoWxPay is itself JSON text, parsed again in doWxPay.
						act.doWxPay(object.getString("signInfoWxPay"));
					}
				} else {
					act.showToast(object.getString("content"));
					act.removeProgressDialog();
				}
			} catch (JSONException e) {
				// Bad or missing fields end here, closing the dialog so a pay option can be tapped
				// again.
				act.showToast(R.string.data_parse_error);
				act.removeProgressDialog();
				e.printStackTrace();
			}
		}

		@Override
		public void netFailure() {
			if(mRef.get() != null) {
				mRef.get().showToast(R.string.unknown_error);
				mRef.get().removeProgressDialog();
			}
		}
		
	}
	
	/**
	 * Called from TimeHandler after an Alipay success status. The dialog shows at once, but the
	 * request waits 2000 ms on mTimeHandler, so onDestroy removes it if the screen closes first.
	 */
	public void checkPayResult() {
		final JSONObject jObject = new JSONObject();
		
		try {
			jObject.put("orderId", orderId);
			
			showProgressDialog(R.string.is_submitting);
			mTimeHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mType == TYPE_TEA) {
						AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=payDiyResult",
								jObject.toString(), new CheckPayResultHandler(
										DiyDoPayActivity.this));
					} else if (mType == TYPE_TEAPOT) {
						AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/custom?methods=payDiyResult",
								jObject.toString(), new CheckPayResultHandler(
										DiyDoPayActivity.this));
					}
				}
			}, 2000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every outcome except a parse error finishes this activity; there is no netStart override,
	 * since checkPayResult already shows the dialog.
	 */
	private static class CheckPayResultHandler extends NetHandler {
		private SoftReference<DiyDoPayActivity> mRef;
		
		public CheckPayResultHandler(DiyDoPayActivity act) {
			mRef = new SoftReference<DiyDoPayActivity>(act);
		}
		
		@Override
		public void netNull() {
			if(mRef.get() != null) {
				mRef.get().showToast(R.string.pay_wait_guarantee_for_net_error);
				mRef.get().finish();
			}
		}

		@Override
		public void netSuccess(Message msg) {
			DiyDoPayActivity act = mRef.get();
			if(act == null) return ;
			
			JSONObject object;
			try {
				object = new JSONObject((String) msg.obj);
				// On GOOD, payment, receiver and share fields from content become
				// PaySuccessActivity extras. A missing field throws after the toast and sync but
				// before that screen starts.
				if(object.getString("code").equals("GOOD")) {
					JSONObject subObject;
					
					act.showToast(R.string.pay_success);
					
					SyncBundle bundle = new SyncBundle(9);
					bundle.add("key_order_new_status", 2);
					MyActivityManager.getInstance().sync(bundle);
					
					subObject = object.getJSONObject("content");
					Intent intent = new Intent(act, PaySuccessActivity.class);
					intent.putExtra("payMoney", subObject.getString("payPrice"));
					intent.putExtra("receiverName", subObject.getString("receiveName"));
					intent.putExtra("receiverTel", subObject.getString("receivePhone"));
					intent.putExtra("receiverAddress", subObject.getString("receiveAddress"));
					
					intent.putExtra("shareUrl", subObject.getString("shareDetailUrl"));
					intent.putExtra("shareTitle", subObject.getString("shareTitle"));
					intent.putExtra("shareDescribe", subObject.getString("shareDes"));
					intent.putExtra("bmpUrl", subObject.getString("shareImgUrl"));
					
					intent.putExtra("isDiy", true);

					act.startActivity(intent);
					
					act.finish();
				} else {
					act.showToast(R.string.pay_failure_later_see);
					act.finish();
				}
			} catch (JSONException e) {
				act.showToast(R.string.data_parse_error);
				act.removeProgressDialog();
				e.printStackTrace();
			}
		}

		@Override
		public void netFailure() {
			// Network loss or failure here finishes the screen, unlike GetPaySignHandler, which
			// leaves it open for another try.
			if(mRef.get() != null) {
				mRef.get().showToast(R.string.pay_wait_guarantee_for_net_error);
				mRef.get().finish();
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// System back reports status 1 like the back icon before leaving.
		SyncBundle bundle = new SyncBundle(9);
		bundle.add("key_order_new_status", 1);
		MyActivityManager.getInstance().sync(bundle);
		
		super.onBackPressed();
	}
	
	private void doAliPay(String signInfoAliPay, String orderInfo) {
		try {
			// The signature is URL-encoded as UTF-8 and appended in quotes, with sign_type RSA, to
			// the server's orderInfo to form the string given to PayTask.pay.
			String sign = URLEncoder.encode(signInfoAliPay, "UTF-8");
			final String payInfo = orderInfo + "&sign=\"" + sign
					+ "\"&sign_type=\"RSA\"";
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(DiyDoPayActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);
					// PayTask.pay waits for the user to finish in Alipay, so it runs off the main
					// thread; its result returns to the main thread as a MSG_ALI_PAY_RESULT
					// message.
					mTimeHandler.obtainMessage(MSG_ALI_PAY_RESULT, result).sendToTarget();
				}
			};
			// 在子线程中调用支付接口
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	
	private void doWxPay(String signInfoWxPay) {
		try {

			// Each PayReq field comes from the server JSON; a missing one throws and no request is
			// sent.
			JSONObject jObject = new JSONObject(signInfoWxPay);

			PayReq pReq = new PayReq();
			pReq.appId = "YOUR_WECHAT_APP_ID";
			pReq.partnerId = jObject.getString("partnerId");
			pReq.prepayId = jObject.getString("prepayId");
			pReq.packageValue = jObject.getString("packageValue");
			pReq.nonceStr = jObject.getString("nonceStr");
			pReq.timeStamp = jObject.getString("timeStamp");
			pReq.sign = jObject.getString("sign");

			// The app is registered with the API before sendReq; this class does not handle the
			// payment outcome.
			wxIwxapi.registerApp("YOUR_WECHAT_APP_ID");
			wxIwxapi.sendReq(pReq);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears pending ticks and the delayed result check so neither runs against a finished
		// activity.
		mTimeHandler.removeCallbacksAndMessages(null);
		mTimeHandler = null;
		super.onDestroy();
	}
}
