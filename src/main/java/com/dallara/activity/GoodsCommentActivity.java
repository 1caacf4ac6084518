/*
 * Shows one ordered product from the launching intent's extras, lets the user rate the goods and
 * the logistics and write a review, then posts the review with the order id. When the server
 * answers "GOOD", it tells other activities through the activity manager that the order's status
 * changed, then chains a second request for a coin award carrying an MD5 sign. The progress dialog
 * opened when the review upload starts stays up across that chain and is closed by the award
 * request's callbacks, which also close the screen.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:GoodsCommentActivity</p>
 * <p>Description: 商品评价</p>
 *
 */
public class GoodsCommentActivity extends BaseActivity{
	
	private RelativeLayout rl_back;
	private ImageView iv_product_pic;
	private TextView tv_product_name,tv_product_introduce,tv_price,tv_count,tv_submit;
	private EditText et_comment;
	private RatingBar rb_goods_stars,rb_logistics_stars;
	/**
	 * Comes from the "order_id" extra and is sent as orderId; it is null when the extra is absent.
	 */
	private String orderId;
	
	@Override
	protected int findContentView() {
		return R.layout.activity_goods_comment;
	}

	@Override
	protected void findViews() {
		rl_back = findAndCastView(R.id.rl_back);
		iv_product_pic = findAndCastView(R.id.iv_product_pic);
		tv_product_name = findAndCastView(R.id.tv_product_name);
		tv_product_introduce = findAndCastView(R.id.tv_product_introduce);
		tv_price = findAndCastView(R.id.tv_price);
		tv_count = findAndCastView(R.id.tv_count);
		et_comment = findAndCastView(R.id.et_input_comment);
		rb_goods_stars = findAndCastView(R.id.rb_goods_stars);
		rb_logistics_stars = findAndCastView(R.id.rb_logistics_stars);
		tv_submit = findAndCastView(R.id.tv_submit);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("order_id");
		Glide.with(this).load(intent.getStringExtra("product_pic"))
		.centerCrop().into(iv_product_pic);
		tv_product_name.setText(intent.getStringExtra("product_name"));
		tv_product_introduce.setText(intent.getStringExtra("product_introduce"));
		// A missing extra is null, and string concatenation would show it as the text "null" after
		// the prefix.
		tv_price.setText("￥" + intent.getStringExtra("product_price"));
		tv_count.setText("x"+ intent.getStringExtra("buy_count"));
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.rl_back:
					finish();
					break;
				case R.id.tv_submit:
					MobclickAgent.onEvent(GoodsCommentActivity.this, "goods_comment_submit");
					// Trimming rejects whitespace-only input, though the untrimmed text is what
					// gets sent.
					if(et_comment.getText().toString().trim().isEmpty()){
						showToast(R.string.please_input);
					}else {
						submitComment();
					}
					break;
				}
			}
		};
		rl_back.setOnClickListener(listener);
		tv_submit.setOnClickListener(listener);
	}
	
	/**
	 * Builds the review JSON and posts it; the outcome arrives only through the handler callbacks.
	 */
	private void submitComment(){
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
					JSONObject jObject = new JSONObject((String)msg.obj);
					// On success the dialog is deliberately left open, because addCoins removes it
					// when the award request finishes.
					if(jObject.getString("code").equals("GOOD")){
						showToast(R.string.submit_success);
						SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
						// Carries the value 5 under key_order_new_status so activities synced by
						// the manager can update this order.
						bundle.add("key_order_new_status", 5);
						MyActivityManager.getInstance().sync(bundle);
						// 评论送茶币
						addCoins(10);
					}else{
						// Any non-"GOOD" code shows the server's content text and leaves the
						// screen open so the user can retry.
						removeProgressDialog();
						showToast(jObject.getString("content"));
					}
					
				} catch (JSONException e) {
					removeProgressDialog();
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
				
				
			}
			
			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
				removeProgressDialog();
			}
		};
		
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("orderId", orderId);
			// Star ratings are doubled, so 3.5 stars is sent as 7.0 and 5 stars as 10.0.
			jObject.put("goodsScore", rb_goods_stars.getRating() * 2);
			jObject.put("expressScore", rb_logistics_stars.getRating() * 2);
			jObject.put("comments", et_comment.getText().toString());
			
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/my_order?methods=evaluation", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * No extra events are needed here.
	 */
	@Override
	protected void doOtherEvents() {
		
	}
	
	/**
	 * 评论送茶币
	 * @param coin
	 */
	public void addCoins(int coin){
		
		// Failures and successes end by closing the screen, since the review itself was already
		// saved.
		NetHandler handler = new NetHandler() {

			@Override
			public void netNull() {
				showToast(R.string.no_net);
				removeProgressDialog();
				finish();
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					if(jObject.getString("code").equals("GOOD")){
						// The text is fixed at 10 whatever value coin holds.
						showToast("恭喜您获取10茶币");
						finish();
					}else {
						showToast(R.string.submit_failure);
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
				finish();
			}
		};
		
		JSONObject object = new JSONObject();
		try {
			// These field values must match the ones getSign hashes, or the sign no longer covers
			// the request.
			object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			object.put("score", coin);
			object.put("getType", "24");
			object.put("getDescripe", "评价送茶币");
			object.put("sign", getSign(coin));
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/score?methods=add",
					object.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins phone, coin, type "24", description and salt, hashes them with MD5 in the default
	 * charset, and returns 32 uppercase hex characters.
	 */
	private static String getSign(int coin) throws NoSuchAlgorithmException {
		String str = PrefersConfig.getInstance().getAccountPhone()
				+ coin
				+ "24" + "评价送茶币" + "SIGN_SALT_PLACEHOLDER";
		MessageDigest md = null;
		md = MessageDigest.getInstance("MD5");
		md.update(str.getBytes());
		byte[] b = md.digest();
		StringBuilder buf = new StringBuilder("");
		for (int i = 0; i < b.length; i++) {
			// Java bytes are signed, so adding 256 maps, for example, -1 to 255, which becomes
			// "ff".
			int j = b[i];
			if (j < 0) {
				j += 256;
			}
			// Pads single-digit values so every byte yields two characters, for example 10 becomes
			// "0a".
			if (j < 16) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(j));
		}
		// Locale.US keeps the uppercase hex the same on any device locale.
		return buf.toString().toUpperCase(Locale.US);
	}

}
