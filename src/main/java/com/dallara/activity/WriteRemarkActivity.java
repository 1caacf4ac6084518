/*
 * Lets the user review one ordered item: it shows the item's picture, name and price from the
 * launching intent, collects text and three star ratings, and lets the user attach local photos.
 * The photos live in mPicList, whose last entry is always an empty placeholder that the grid draws
 * as the add button. On submit, any attached photos are uploaded first and their returned URLs are
 * kept in mUploadPicList; the comment is then posted as JSON. A successful post triggers a second,
 * signed request that adds coins and closes the screen with RESULT_OK.
 */
package com.dallara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.BaseApplication;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.http.UploadPhotoHelper;
import com.dallara.image.ImgPathHelper;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.StrUtil;
import com.dallara.widget.ExpandGridView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host screen for the review form; the base class drives setup through findContentView, findViews,
 * setViews, registerListeners and doOtherEvents.
 */
public class WriteRemarkActivity extends BaseActivity {
	
	private ImageView mIvBack;
	private ImageView mIvGoodsPic;
	private TextView  mTvGoodsName;
	private TextView  mTvGoodsPrice;
	private EditText  mEtRemark;
	private ExpandGridView mGridView;
	private RatingBar mRbGoodsStars;
	private RatingBar mRbLogisticsStars;
	private RatingBar mRbServiceStars;
	private TextView  mTvSubmit;
	
	private String mOrderId;
	private String mGoodsId;
	
	/**
	 * Request codes for the photo picker and the photo browser, matched in onActivityResult.
	 */
	private final int REQUEST_CODE_FOR_GET_PIC = 3001;
	private final int REQUEST_CODE_FOR_PIC_BROWSE = 3002;
	/**
	 * Local file paths of attached photos plus the trailing empty add-cell entry, so its size is
	 * the photo count plus one.
	 */
	private ArrayList<String> mPicList;
	/**
	 * Server URLs of the last successful upload; it is emptied whenever mPicList changes, so an
	 * edited photo set is uploaded again on the next submit.
	 */
	private ArrayList<String> mUploadPicList = new ArrayList<String>();
	
	private PicAdapter mAdapter;
	
	public static void intoActivity(BaseActivity act, int requestCode, String goodsImageUrl, 
			String goodsName, String goodsPrice,String goodsId, String orderId) {
		Intent intent = new Intent(act, WriteRemarkActivity.class);
		intent.putExtra("goodsImgUrl", goodsImageUrl);
		intent.putExtra("goodsName", goodsName);
		intent.putExtra("goodsPrice", goodsPrice);
		intent.putExtra("goodsId", goodsId);
		intent.putExtra("orderId", orderId);
		// A requestCode of -1 starts the screen without waiting for a result; any other value lets
		// the caller receive the RESULT_OK set after a successful post.
		if (requestCode == -1) {
			act.startActivity(intent);
		} else {
			act.startActivityForResult(intent, requestCode);
		}
	}
	
	@Override
	protected int findContentView() {
		return R.layout.activity_write_remark;
	}

	@Override
	protected void findViews() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvGoodsPic = (ImageView) findViewById(R.id.iv_goods_pic);
		mTvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		mTvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
		mEtRemark = (EditText) findViewById(R.id.et_remark);
		mGridView = (ExpandGridView) findViewById(R.id.grid_view);
		mRbGoodsStars = (RatingBar) findViewById(R.id.rb_goods_stars);
		mRbLogisticsStars = (RatingBar) findViewById(R.id.rb_logistics_stars);
		mRbServiceStars = (RatingBar) findViewById(R.id.rb_service_stars);
		mTvSubmit = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Glide.with(this).load(intent.getStringExtra("goodsImgUrl"))
			.placeholder(R.drawable.default_tea_large).centerCrop().into(mIvGoodsPic);
		mTvGoodsName.setText(intent.getStringExtra("goodsName"));
		mTvGoodsPrice.setText("￥" + intent.getStringExtra("goodsPrice"));
		mGoodsId = intent.getStringExtra("goodsId");
		mOrderId = intent.getStringExtra("orderId");
		
		mPicList = new ArrayList<String>();
		mPicList.add(""); // trailing empty entry is the "add picture" cell
		mAdapter = new PicAdapter();
		mGridView.setAdapter(mAdapter);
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
					// The comment is trimmed, so input of only spaces counts as empty and blocks
					// submission.
					String remarkText = mEtRemark.getText().toString().trim();
					if (remarkText.isEmpty()) {
						showToast(R.string.please_input);
						return;
					}
					uploadPhotoOrSubmitRemark(remarkText);
					break;
				}
			}
		};
		mIvBack.setOnClickListener(l);
		mTvSubmit.setOnClickListener(l);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The last grid position is the add cell and opens the photo picker; any other
				// position opens the browser on the existing photos.
				if (position == mPicList.size() - 1) {
					startActivityForResult(new Intent(WriteRemarkActivity.this, GetPhotoActivity.class), REQUEST_CODE_FOR_GET_PIC);
				} else {
					ArrayList<ImgPathHelper> pList = new ArrayList<ImgPathHelper>();
					int size = mPicList.size();
					// Stops at size - 1 so the empty add-cell entry is left out; the clicked
					// position then matches the same index in pList.
					for (int i = 0; i < size - 1; i++) {
						pList.add(new ImgPathHelper("clip", StrUtil.getNameFromUrl(mPicList.get(i)), mPicList.get(i)));
					}
					Intent intent = new Intent(WriteRemarkActivity.this, BrowsePicsActivity.class);
					intent.putParcelableArrayListExtra("PathList", pList);
					intent.putExtra("CurIndex", position);
					startActivityForResult(intent, REQUEST_CODE_FOR_PIC_BROWSE);
				}
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_FOR_GET_PIC && resultCode == RESULT_OK) {
			String path = PrefersConfig.getInstance().getPhotoPath();
			// Inserting at size - 1 keeps the placeholder last: with [a, ""] the new path lands at
			// index 1, giving [a, path, ""].
			mPicList.add(mPicList.size() - 1, path);
			mUploadPicList.clear();
			mAdapter.notifyDataSetChanged();
		}  else if (requestCode == REQUEST_CODE_FOR_PIC_BROWSE && resultCode == RESULT_OK && data != null) {
			// The browser returns the remaining paths, which replace the list wholesale; the
			// placeholder is added back after them.
			mPicList.clear();
			mPicList.addAll(data.getStringArrayListExtra("paths"));
			mPicList.add(""); // trailing empty entry is the "add picture" cell
			mUploadPicList.clear();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void uploadPhotoOrSubmitRemark(final String remarkText) {
		// Upload only when photos exist and no URLs are held yet; if an upload already succeeded
		// but the post failed, a resubmit reuses the stored URLs without uploading again.
		if (mPicList.size() > 1 && mUploadPicList.isEmpty()) {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < mPicList.size() - 1; i++) {
				list.add(mPicList.get(i));
			}
			// The upload gets a copy without the placeholder, so every entry it sees is a file
			// path.
			UploadPhotoHelper.uploadList(this, list, new UploadPhotoHelper.UploadListener() {

				@Override
				public void onUploadOneSuccess(String imgUrl) {
					
				}

				@Override
				public void onUploadListSuccess(ArrayList<String> imgUrls) {
					// The stored URLs come from the completed batch, and the post starts only
					// after that callback.
					mUploadPicList.clear();
					mUploadPicList.addAll(imgUrls);
					submitRemark(remarkText);
				}

				@Override
				public void onUploadFailure() {
					
				}
			});
		} else {
			// With no photos, mUploadPicList is empty and the post goes out with an empty
			// remarkPics string.
			submitRemark(remarkText);
		}
	}
	
	private void submitRemark(String remarkText) {
		// Builds a comma-separated list: for URLs u1 and u2 the loop gives ",u1,u2", and the
		// leading comma is then cut to give "u1,u2".
		String picUrls = "";
		for (String picUrl : mUploadPicList) {
			picUrls += "," + picUrl;
		}
		if (!picUrls.isEmpty()) {
			picUrls = picUrls.substring(1);
		}
		
		// A RatingBar value of 3.5 is sent as 7.0, and a full 5 stars as 10.0.
		JSONObject object = new JSONObject();
		try {
			object.put("orderId", mOrderId);
			object.put("goodsId", mGoodsId);
			object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			object.put("remarkText", remarkText);
			object.put("remarkPics", picUrls);
			// ratings are sent on a ten-point scale
			object.put("goodsStar", mRbGoodsStars.getRating() * 2);
			object.put("serviceStar", mRbServiceStars.getRating() * 2);
			object.put("logisticsStar", mRbLogisticsStars.getRating() * 2);
			// SubmitHandler receives the network callbacks and holds this screen only through a
			// soft reference.
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=saveCommentsInfos", object.toString(), new SubmitHandler(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static so it keeps no implicit link to the activity; each callback first checks that the
	 * referenced activity still exists and does nothing if it is gone.
	 */
	private static class SubmitHandler extends NetHandler {
		
		private SoftReference<WriteRemarkActivity> ref;
		
		public SubmitHandler(WriteRemarkActivity act) {
			ref = new SoftReference<WriteRemarkActivity>(act);
		}

		@Override
		public void netNull() {
			if (ref.get() != null) {
				ref.get().showToast(R.string.no_net);
			}
		}

		@Override
		public void netStart() {
			if (ref.get() != null) {
				// The dialog opened here is removed in netFinish.
				ref.get().showProgressDialog(R.string.is_submitting);
			}
		}

		@Override
		public void netSuccess(Message msg) {
			// Reads the reference once into a local, so the same instance is used for every step
			// below.
			WriteRemarkActivity act = ref.get();
			if (act == null) {
				return;
			}
			try {
				JSONObject object = new JSONObject((String)msg.obj);
				// A "code" of "GOOD" means success; on any other code the server's "content" text
				// is shown and the screen stays open so the user can retry.
				if (object.getString("code").equals("GOOD")) {
					act.showToast(R.string.submit_success);
					// Coins are requested before finish; that request reports to the user through
					// the application context, so it does not depend on this screen staying open.
					act.addCoins(10);
					act.setResult(Activity.RESULT_OK);
					act.finish();
				} else {
					act.showToast(object.getString("content"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				act.showToast(R.string.data_parse_error);
			}
		}

		@Override
		public void netFailure() {
			if (ref.get() != null) {
				ref.get().showToast(R.string.unknown_error);
			}
		}

		@Override
		public void netFinish() {
			if (ref.get() != null) {
				ref.get().removeProgressDialog();
			}
		}
		
	}

	/**
	 * Inner class, so it reads the activity's mPicList directly; notifyDataSetChanged must follow
	 * every change to that list.
	 */
	private class PicAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		public PicAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			// Shows at most six cells: five photos plus the add cell fill it, and once a sixth
			// photo is present the add cell, now at index 6, is not drawn.
			return mPicList.size() <= 6 ? mPicList.size() : 6;
		}

		@Override
		public Object getItem(int position) {
			return mPicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				// New cells store a Holder in their tag; recycled cells read it back to skip
				// repeated view lookups.
				convertView = inflater.inflate(R.layout.item_add_topic_pic, parent, false);
				holder = new Holder();
				convertView.setTag(holder);
				holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.iv);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final String url = mPicList.get(position);
			// The empty placeholder entry draws the add icon; every other entry is loaded as a
			// local file.
			if (url.isEmpty()) {
				Glide.with(WriteRemarkActivity.this).load(R.drawable.photograph_add)
				.fitCenter().into(holder.ivGoodsPic);
			} else {
				Glide.with(WriteRemarkActivity.this).load(new File(url)).into(holder.ivGoodsPic);
			}
			return convertView;
		}
	}
	
	private class Holder {
		ImageView ivGoodsPic;
	}
	
	/* add coins: start */
	
	public void addCoins(int score) {
		// Posts the coin grant for the given score, with a sign computed over the same phone,
		// score, type and description values sent in the body.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			jObject.put("score", score);
			jObject.put("getType", "24");
			jObject.put("getDescripe", "评价送茶币");
			jObject.put("sign", getSign(score));
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/score?methods=add", jObject.toString(), new CoinHandler());
		} catch (JSONException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	private String getSign(int score) throws NoSuchAlgorithmException {
		// The signed string joins phone, score, the type "24", the description and a fixed key in
		// this order; a change to any of them on one side alone would break the signature.
		String str = PrefersConfig.getInstance().getAccountPhone()
				+ score + "24" + "评价送茶币" + "SIGN_KEY_PLACEHOLDER";
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(str.getBytes());
		byte[] digest = md.digest();
		StringBuilder buf = new StringBuilder("");
		int bit;
		// Converts each digest byte to two lowercase hex digits, for 32 characters in all.
		for (byte b : digest) {
			bit = b;
			// Java bytes are signed, so -1 becomes 255 ("ff"); values under 16 get a leading zero,
			// so 10 gives "0a".
			if (bit < 0) {
				bit += 256;
			}
			if (bit < 16) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(bit));
		}
		// Uppercased at the end, so "0aff" is sent as "0AFF".
		return buf.toString().toUpperCase(Locale.US);
	}
	
	/**
	 * Handles only the success callback; the other network callbacks keep the base handler's
	 * behaviour.
	 */
	private static class CoinHandler extends NetHandler {

		@Override
		public void netSuccess(Message msg) {
			try {
				JSONObject json = new JSONObject((String)msg.obj);
				if (json.getString("code").equals("GOOD")) { // success
					// Uses the application context, since the review screen may have finished by
					// the time this reply arrives.
					Toast.makeText(BaseApplication.getInstance(), "恭喜您获取10茶币", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/* add coins: end */
	
}
