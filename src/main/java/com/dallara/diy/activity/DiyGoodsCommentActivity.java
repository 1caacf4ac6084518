/*
 * Shows one DIY order's product details from Intent extras and lets the user submit a text comment
 * with two star ratings. Submit checks that the text is not blank, then submitComment posts the
 * JSON body with CommentHandler as its callback. When the server answers with code GOOD,
 * CommentHandler broadcasts an order status change through MyActivityManager and calls
 * addCoins(10). That signed request is answered by CoinHandler, which closes the screen. Both
 * handlers reach the activity through a SoftReference and do nothing once it has been collected,
 * and any other comment response leaves the screen open for another try.
 */
package com.dallara.diy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;

import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：DIY商品评价
 */
public class DiyGoodsCommentActivity extends BaseActivity {

	private ImageView mIvBack;
	private TextView mTvTeaName;
	private ImageView mIvProductPic;
	private TextView mTvProductName;
	private TextView mTvPrice;
	private TextView mTvCount;
	private EditText mEtInputComment;
	private RatingBar mRbGoods;
	private RatingBar mRbLogistics;
	private TextView mTvSubmit;
	
	
	/**
	 * Read from the "order_id" extra in setViews and sent as orderId; it is null if the caller
	 * omitted that extra.
	 */
	private String mOrderId;

	@Override
	protected int findContentView() {
		return R.layout.activity_diy_goods_comment;
	}

	@Override
	protected void findViews() {
		mIvBack = findAndCastView(R.id.iv_back);
		mTvTeaName = findAndCastView(R.id.tv_tea_name);
		mIvProductPic = findAndCastView(R.id.iv_product_pic);
		mTvProductName = findAndCastView(R.id.tv_product_name);
		mTvPrice = findAndCastView(R.id.tv_price);
		mTvCount = findAndCastView(R.id.tv_count);
		mEtInputComment = findAndCastView(R.id.et_input_comment);
		mRbGoods = findAndCastView(R.id.rb_goods_stars);
		mRbLogistics = findAndCastView(R.id.rb_logistics_stars);
		mTvSubmit = findAndCastView(R.id.tv_submit);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mOrderId = intent.getStringExtra("order_id");
		mTvTeaName.setText(intent.getStringExtra("tea_name"));
		// Glide loads the picture from the "product_pic" extra; fitCenter scales it to fit inside
		// the view while keeping its aspect ratio.
		Glide.with(this).load(intent.getStringExtra("product_pic")).fitCenter().into(mIvProductPic);
		mTvProductName.setText(intent.getStringExtra("product_name"));
		mTvPrice.setText(getString(R.string.price, intent.getStringExtra("product_price")));
		mTvCount.setText(getString(R.string.buy_count, intent.getStringExtra("buy_count")));
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.tv_submit:
					// Trimming makes whitespace-only input count as empty, so it shows the prompt
					// instead of being submitted.
					String comment = mEtInputComment.getText().toString().trim();
					if(comment.isEmpty()){
						showToast(R.string.please_input);
						break;
					}
					submitComment(comment);
					break;
				}
			}
		};
		mIvBack.setOnClickListener(l);
		mTvSubmit.setOnClickListener(l);
	}

	@Override
	protected void doOtherEvents() {
		
	}

	/**
	 * 提交评论到服务器
	 */
	private void submitComment(String comment){
		JSONObject object = new JSONObject();
		try {
			object.put("orderId", mOrderId);
			// The bar's star value is doubled before sending, so 3.5 stars go out as 7.0; the
			// logistics score below is scaled the same way.
			object.put("goodsScore", mRbGoods.getRating() * 2);
			object.put("expressScore", mRbLogistics.getRating() * 2);
			object.put("comments", comment);
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=evaluationDiyOrder", object.toString(), new CommentHandler(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Called by CommentHandler after a successful comment. It posts the reward amount for the
	 * stored account phone, with type "24" and a fixed description. A signature built by getSign
	 * from those same values is sent with it.
	 */
	public void addCoins(int coin) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			jObject.put("score", coin);
			jObject.put("getType", "24");
			jObject.put("getDescripe", "评价送茶币");
			// getSign joins the phone, coin, type and description in this order, so a change to
			// any of these fields here must be repeated there.
			jObject.put("sign", getSign(coin));
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/score?methods=add", jObject.toString(), new CoinHandler(this));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the uppercase hex MD5 of phone, coin, "24", the description and the key, joined in
	 * that order. For coin 10, the digested text is the phone followed by "1024". The result is
	 * always 32 characters, two per digest byte.
	 */
	private static String getSign(int coin) throws NoSuchAlgorithmException {
		String str = PrefersConfig.getInstance().getAccountPhone() + coin + "24"
				+ "评价送茶币" + "YOUR_SIGN_KEY";
		MessageDigest sha = MessageDigest.getInstance("MD5");
		sha.update(str.getBytes());
		byte[] b = sha.digest();
		StringBuilder buf = new StringBuilder("");
		for (int offset = 0; offset < b.length; offset++) {
			// Java bytes are signed, so -1 is shifted to 255 and printed as ff. Values below 16
			// get a leading zero, so 10 prints as 0a instead of a.
			int i = b[offset];
			if (i < 0) {
				i += 256;
			}
			if (i < 16) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(i));
		}
		// Locale.US keeps the uppercase hex the same whatever the device's language setting is.
		return buf.toString().toUpperCase(Locale.US);
	}

	/**
	 * 描述：提交评论的回调
	 */
	private static class CommentHandler extends NetHandler {

		/**
		 * A soft reference does not keep the activity alive while a request is pending, so each
		 * callback checks it before use.
		 */
		private SoftReference<DiyGoodsCommentActivity> mRef;
		public CommentHandler(DiyGoodsCommentActivity act) {
			mRef = new SoftReference<DiyGoodsCommentActivity>(act);
		}

		@Override
		public void netNull() {
			if (mRef.get() != null){
				mRef.get().showToast(R.string.no_net);
			}
		}

		@Override
		public void netStart() {
			if (mRef.get() != null){
				mRef.get().showProgressDialog(R.string.is_submitting);
			}
		}

		@Override
		public void netSuccess(Message msg) {
			DiyGoodsCommentActivity act = mRef.get();
			if (act == null){
				return;
			}
			// The dialog is removed before parsing, so it closes on both the success and the
			// parse-error paths.
			act.removeProgressDialog();
			try {
				JSONObject jObject = new JSONObject((String) msg.obj);
				if (jObject.getString("code").equals("GOOD")) {
					act.showToast(R.string.submit_success);
					// Broadcasts the order's new status as 5 so other screens listening through
					// MyActivityManager can refresh.
					SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
					bundle.add("key_order_new_status", 5);
					MyActivityManager.getInstance().sync(bundle);
					// The coin request is only sent after a comment is accepted. The screen stays
					// open until CoinHandler finishes it.
					act.addCoins(10);
				}else{
					// Shows the server's own message text, and the activity stays open for a
					// retry.
					act.showToast(jObject.getString("content"));
				}
				
			} catch (JSONException e) {
				act.showToast(R.string.data_parse_error);
				e.printStackTrace();
			}
		}

		@Override
		public void netFailure() {
			if (mRef.get() != null){
				mRef.get().showToast(R.string.unknown_error);
				mRef.get().removeProgressDialog();
			}
		}
	}
	
	/**
	 * Handles the reward reply. It defines no netStart, so it shows no progress dialog of its own.
	 */
	private static class CoinHandler extends NetHandler{
		 
		private SoftReference<DiyGoodsCommentActivity> mRef;
		public CoinHandler(DiyGoodsCommentActivity act) {
			mRef = new SoftReference<DiyGoodsCommentActivity>(act);
		}

		@Override
		public void netNull() {
			if (mRef.get() != null){
				mRef.get().showToast(R.string.no_net);
			}
		}
 
		@Override
		public void netSuccess(Message msg) {
			DiyGoodsCommentActivity act = mRef.get();
			if (act == null){
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject((String) msg.obj);
				if (jsonObject.getString("code").equals("GOOD")) {
					// The fixed amount in this message matches the 10 passed by CommentHandler;
					// the two must change together.
					act.showToast("恭喜您获取10茶币");
				}else{
					act.showToast(R.string.submit_failure);
				}
				
			} catch (JSONException e) {
				act.showToast(R.string.data_parse_error);
				e.printStackTrace();
			}
		}
 
		@Override
		public void netFailure() {
			if (mRef.get() != null){
				mRef.get().showToast(R.string.unknown_error);
			}
		}

		/**
		 * Closes the screen once the coin request ends, so a failed reward does not keep the user
		 * on this page.
		 */
		@Override
		public void netFinish() {
			if (mRef.get() != null){
				mRef.get().removeProgressDialog();
				mRef.get().finish();
			}
		}
	}
}
