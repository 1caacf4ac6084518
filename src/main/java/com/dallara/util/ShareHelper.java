/*
 * Shares content by SMS or to WeChat and reports share rewards to two servers. toWechat appends
 * the account ID and phone to the page URL, fills a web-page message with a thumbnail and sends it
 * to a chat or the timeline. afterShareSuccess and payShareSuccess post the account to reward
 * endpoints and toast the coins gained. payShareSuccess signs its body with getSign, which hashes
 * the same fields it sends.
 */
package com.dallara.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import com.norveren.activity.R;
import com.norveren.activity.wxapi.WXUtil;
import com.dallara.base.BaseApplication;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
	public static void bySms(Context context, String msgBody) {
		// The empty smsto: URI opens the SMS app with no recipient, leaving the user to pick one,
		// and the text goes in the sms_body extra.
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", msgBody);  
        context.startActivity(intent);
	}
	
	public static void toWechat(boolean toFriend, String webPageUrl, String title, String descripe, Bitmap bmp) {
		WXWebpageObject webpage = new WXWebpageObject();
		//拼接用户ID号码
		if(webPageUrl != null && !webPageUrl.contains("memberId")) {
			if(webPageUrl.contains("?")) {
				webPageUrl += "&memberId=" + PrefersConfig.getInstance().getAccountId();
			} else {
				webPageUrl += "?memberId=" + PrefersConfig.getInstance().getAccountId();
			}
		}
		//拼接电话号码
		if(webPageUrl != null && !webPageUrl.contains("phoneNum")) {
			if(webPageUrl.contains("?")) {
				webPageUrl += "&phoneNum=" + PrefersConfig.getInstance().getAccountPhone();
			} else {
				webPageUrl += "?phoneNum=" + PrefersConfig.getInstance().getAccountPhone();
			}
		}
		webpage.webpageUrl = webPageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = descripe;
		if(bmp == null) {
			// Without a caller bitmap, the app's about_logo drawable is decoded as the thumbnail.
			bmp = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.drawable.about_logo);
		}
		Bitmap thumb = bmp;
		msg.thumbData = WXUtil.bmpToByteArray(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as this request's transaction ID.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if (toFriend) {
			req.scene = SendMessageToWX.Req.WXSceneSession;// 好友
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
		}
		// A new API object is created and registered on every call before the request is sent.
		IWXAPI api = WXAPIFactory.createWXAPI(BaseApplication.getInstance(), "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.sendReq(req);
	}
	
	//分享成功后通知服务器 并提示获得的茶币数量
	public static void afterShareSuccess() {
		NetHandler hander = new NetHandler() {
			@Override
			public void netStart() {
				
			}
			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jb = new JSONObject((String)msg.obj);
					// The toast appears only when result is 0 and currencyValue is non-zero. Other
					// replies are silent, as are the empty start, null, failure and finish
					// callbacks.
					if(jb.getInt("result") == 0) {
						int money = jb.getInt("currencyValue");
						if(money != 0) {
							Context context = BaseApplication.getInstance();
							String string = context.getString(R.string.get_tea_money, money);
							Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void netNull() {
				
			}
			@Override
			public void netFailure() {
				
			}
			@Override
			public void netFinish() {
				
			}
		};
		JSONObject jb = new JSONObject();
		try {
			jb.put("memberId", PrefersConfig.getInstance().getAccountId());
			AbHttpTask.getInstance().post("http://www.server.example:8099/tea/clientCurrency/shareCallBack.do", jb.toString(), hander);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 预购有礼分享成功后的积分奖励
	 * @param coin 奖励的积分数
	 */
	public static void payShareSuccess(final int coin) {
		NetHandler hander = new NetHandler() {
			@Override
			public void netStart() {
				
			}
			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jb = new JSONObject((String)msg.obj);
					String result = jb.getString("code");
					// On code GOOD the toast shows the coin count passed in, not a value read from
					// the response.
					if (result.equals("GOOD")) {
						//成功
						Context context = BaseApplication.getInstance();
						String hint = context.getString(R.string.get_tea_money, coin);
						Toast.makeText(BaseApplication.getInstance(), hint, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void netNull() {
				
			}
			@Override
			public void netFailure() {
				
			}
			@Override
			public void netFinish() {
				
			}
		};
		JSONObject jb = new JSONObject();
		try {
			jb.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			jb.put("score", coin);
			// getType and getDescripe must stay equal to the literals in getSign, or the sign no
			// longer matches the body.
			jb.put("getType", "12");
			jb.put("getDescripe", "预购有礼");
			jb.put("sign", getSign(coin));
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/score?methods=add", jb.toString(), hander);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 生成MD5
	 * @param coin 积分数
	 * 组合参数 将phoneNum,score,getType,getDescripe拼接在一起加上密钥的md5的值
	 */
	private static String getSign(int coin) throws NoSuchAlgorithmException {
		// Concatenation order is phone, score, type, description, key. For coin 5 the input is the
		// phone followed by "5", "12", the description and the key.
		String str = PrefersConfig.getInstance().getAccountPhone() + coin + "12" + "预购有礼" + SIGN_KEY;
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(str.getBytes());
		byte[] b = md.digest();

		int i;

		StringBuffer buf = new StringBuffer("");
		for (int offset = 0; offset < b.length; offset++) {
			i = b[offset];
			// Adding 256 maps a signed byte into 0-255, and values below 16 get a leading zero, so
			// each byte yields two hex digits. For example, -1 becomes 255 and "ff", and 10
			// becomes "0a".
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}
		// The hex string, two digits per digest byte, is uppercased, so -1 ends as "FF".
		return buf.toString().toUpperCase(Locale.US);
	}
	
	/**
	 * Appended last to getSign's input and never put into the request body.
	 */
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";
}
