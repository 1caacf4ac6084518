/*
 * Runs the checkout screen for buying one customized teapot directly. The launching intent
 * supplies the item, its customization and the unit price. doOtherEvents then requests seller
 * details and the buy limit through InfoHandler, and the coupon lists through CouponHandler.
 * Meanwhile the user picks a receiver, quantity, coupons and invoice, partly on other screens
 * whose answers arrive in onActivityResult. Quantity changes reclassify the coupons and recompute
 * the amount due as unit price times count minus the worth of the checked coupons. Submitting
 * posts the order, after which OrderHandler opens payment and closes the earlier customization
 * screens.
 */
package com.dallara.diy_teapot.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.BrowsePicsActivity;
import com.dallara.activity.DoPayActivity2;
import com.dallara.activity.InvoiceActivity;
import com.dallara.activity.OrderCouponActivity;
import com.dallara.address.activity.AddressManagementActivity;
import com.dallara.base.BaseActivity;
import com.dallara.entity.Coupon;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.MoneyDecimalUtil;
import com.dallara.util.StrUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 功能描述: 定制直接购买，下单页
 */
public class TeapotPlaceOrderActivity extends BaseActivity {
	private ImageView mIvBack;
	private LinearLayout mLlSelectReceiver;
	private TextView mTvReceiverName;
	private TextView mTvReceiverTel;
	private TextView mTvReceiverAddress;
	private ImageView mIvSellerHead;
	private TextView mTvSellerName;
	private TextView mTvTime;
	private ImageView mIvGoodsPic;
	private TextView mTvGoodsName;
	private TextView mTvArtisanName;
	private TextView mTvCustomStr;
	private TextView mTvPrice;
	private ImageView mIvMinus;
	private ImageView mIvPlus;
	private TextView mTvBuyCount;
	private TextView mTvExpressNote;
	private EditText mEtLeaveMsg;
	private TextView mTvTotalPrice;
	private TextView mTvRealPay;
	private TextView mTvSure;
	private LinearLayout mLlCoupon;
	private TextView mCouponPrice;
	private TextView mTvAvailableCoupon;
	private RelativeLayout mLlInvoice;

	private double mPrice;// 单件定制茶壶价格
	private String mPotId;// 茶壶id
	private String mCustomId;// 定制信息id
	private String mDrawText;
	/**
	 * Starts at 1. The minus and plus buttons change it directly, and the watcher on mTvBuyCount
	 * clamps it back into range.
	 */
	private int mBuyCount = 1;//购买数量(默认1)
	/**
	 * Replaced by the server's buyLimit in setGoodsInfo, where 0 means no cap. Until that reply
	 * arrives, the cap stays at 1.
	 */
	private int mBuyLimit = 1;//购买限制总数
	
	private final int REQUEST_CODE_FOR_ADDRESS = 2001;
	private static final int REQUEST_CODE_FOR_COUPON = 2002;
	private static final int REQUEST_CODE_FOR_INVOICE = 2003;
	private String mInvoiceName = "";//仅有单位发票才有
	private int mInvoiceType = 0;//0不开 1个人 2单位（默认不开）
	
	/**
	 * The confirm button submits only when this is non-empty. It is filled from the saved default,
	 * the address screen result or setReceiver.
	 */
	private String mReceiverName;//收货人姓名 缓存变量
	
	/**
	 * Holds all coupons from the server, usable or not. checkAvailableCouponCount redistributes it
	 * into mAbleList and mUnableList against the current order amount.
	 */
	private ArrayList<Coupon> mCouponList;
	/**
	 * Sum of the usable cash of the checked coupons, subtracted from unit price times count to get
	 * the amount due.
	 */
	private double mCouponWorthPrice;
	/**
	 * Both split lists are created only by setCouponList when the server returned at least one
	 * coupon, so otherwise they stay null and callers check for that.
	 */
	private ArrayList<Coupon> mAbleList;//可用
	private ArrayList<Coupon> mUnableList;//不可用
	private TextView tv_default;
	private TextView tv_inv;

	/**
	 * 进入定制下单
	 * @param act
	 * @param potId
	 * @param goodsUrl
	 * @param goodsName
	 * @param artisanName
	 * @param customId
	 * @param customOptionStr
	 * @param drawText
	 * @param price
	 * @param time
	 */
	public static void intoActivity(BaseActivity act, 
			String potId, String goodsUrl, String goodsName, String artisanName,
			String customId, String customOptionStr, String drawText, double price,
			int time) {
		// Each extra key here must match the key setViews reads back.
		Intent intent = new Intent(act, TeapotPlaceOrderActivity.class);
		intent.putExtra("potId", potId);
		intent.putExtra("goodsUrl", goodsUrl);
		intent.putExtra("goodsName", goodsName);
		intent.putExtra("artisanName", artisanName);
		intent.putExtra("customId", customId);
		intent.putExtra("customOptionStr", customOptionStr);
		intent.putExtra("drawText", drawText);
		intent.putExtra("price", price);
		intent.putExtra("time", time);
		act.startActivity(intent);
	}

	@Override
	protected int findContentView() {
		return R.layout.activity_teapot_place_order;
	}

	@Override
	protected void findViews() {
		mIvBack = (ImageView) findAndCastView(R.id.iv_back);
		mLlSelectReceiver = (LinearLayout) findAndCastView(R.id.ll_select_receiver);
		mTvReceiverName = (TextView) findAndCastView(R.id.tv_receiver_name);
		mTvReceiverTel = (TextView) findAndCastView(R.id.tv_receiver_tel);
		mTvReceiverAddress = (TextView) findAndCastView(R.id.tv_receiver_address);
		mIvSellerHead = (ImageView) findAndCastView(R.id.iv_seller_head);
		mTvSellerName = (TextView) findAndCastView(R.id.tv_seller_name);
		mTvTime = (TextView) findAndCastView(R.id.tv_time);
		mIvGoodsPic = (ImageView) findAndCastView(R.id.iv_product_pic);
		mTvGoodsName = (TextView) findAndCastView(R.id.tv_product_name);
		mTvArtisanName = (TextView) findAndCastView(R.id.tv_artisan);
		mTvCustomStr = (TextView) findAndCastView(R.id.tv_diy_options);
		mTvPrice = (TextView) findAndCastView(R.id.tv_price);
		mIvMinus = (ImageView) findAndCastView(R.id.iv_minus);
		mIvPlus = (ImageView) findAndCastView(R.id.iv_plus);
		mTvBuyCount = (TextView) findAndCastView(R.id.tv_buy_count);
		mTvExpressNote = (TextView) findAndCastView(R.id.tv_express_note);
		mEtLeaveMsg = (EditText) findAndCastView(R.id.et_leave_msg);
		mTvTotalPrice = (TextView) findAndCastView(R.id.tv_total_price);
		mTvRealPay = (TextView) findAndCastView(R.id.tv_really_pay);
		mTvSure = (TextView) findAndCastView(R.id.tv_sure);
		mLlCoupon = (LinearLayout) findAndCastView(R.id.ll_coupon);
		mCouponPrice = (TextView) findAndCastView(R.id.tv_coupon_worth_price) ;
		mTvAvailableCoupon = (TextView) findAndCastView(R.id.tv_available_coupon);
		mLlInvoice = (RelativeLayout) findAndCastView(R.id.ll_invoice);
		tv_default = (TextView) findAndCastView(R.id.tv_default);
		tv_inv = (TextView) findAndCastView(R.id.tv_inv);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// Total and amount due start as the single unit price because the count starts at 1 and no
		// coupon is applied yet. Here the price is shown without StrUtil formatting, unlike in
		// later refreshes.
		Intent intent = getIntent();
		this.mPotId = intent.getStringExtra("potId");
		Glide.with(this).load(intent.getStringExtra("goodsUrl")).into(mIvGoodsPic);
		mTvGoodsName.setText(intent.getStringExtra("goodsName"));
		mTvArtisanName.setText("匠人：" + intent.getStringExtra("artisanName"));
		this.mCustomId = intent.getStringExtra("customId");
		mTvCustomStr.setText(intent.getStringExtra("customOptionStr"));
		this.mDrawText = intent.getStringExtra("drawText");
		this.mPrice = intent.getDoubleExtra("price", 0D);
		mTvPrice.setText("￥" + this.mPrice);
		mTvTotalPrice.setText("￥" + this.mPrice);
		mTvRealPay.setText("￥" + this.mPrice);
		mTvTime.setText(intent.getIntExtra("time", 0) + "天周期");
		
		setAddress();
	}

	/**
	 * Falls back to the receiver stored in PrefersConfig. With no saved name, tv_default stays
	 * visible and mReceiverName stays null, so confirming shows the select-address toast instead
	 * of ordering.
	 */
	private void setAddress() {
		if(TextUtils.isEmpty(PrefersConfig.getInstance().getDefaultReceiverName())){
			tv_default.setVisibility(View.VISIBLE);
		}else {
			mReceiverName = PrefersConfig.getInstance().getDefaultReceiverName();
			mTvReceiverName.setText(mReceiverName);
			mTvReceiverTel.setText(PrefersConfig.getInstance().getDefaultReceiverTel());
			mTvReceiverAddress.setText(PrefersConfig.getInstance().getDefaultReceiverAddress());
			
			tv_default.setVisibility(View.GONE);
		}
	}

	@Override
	protected void registerListeners() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				// The address screen answers through onActivityResult under
				// REQUEST_CODE_FOR_ADDRESS. The selectType extra is read by that screen.
				case R.id.ll_select_receiver:
					Intent intent = new Intent(TeapotPlaceOrderActivity.this, AddressManagementActivity.class);
					intent.putExtra("selectType", 5);
					startActivityForResult(intent, REQUEST_CODE_FOR_ADDRESS);
					break;
				// The count may drop to 0 here; the text watcher then resets it to 1 with a toast.
				case R.id.iv_minus:
					mBuyCount--;
					mTvBuyCount.setText(mBuyCount + "");
					refreshRealPrice();
					break;
				// Going above a non-zero mBuyLimit is undone by the text watcher, which sets the
				// count back to the limit.
				case R.id.iv_plus:
					mBuyCount++;
					mTvBuyCount.setText(mBuyCount + "");
					refreshRealPrice();
					break;
				case R.id.ll_invoice:
					Intent invoiceIntent = new Intent(TeapotPlaceOrderActivity.this, InvoiceActivity.class);
					invoiceIntent.putExtra("invoiceName", mInvoiceName);
					invoiceIntent.putExtra("type",PrefersConfig.getInstance().getInvoiceType());
					startActivityForResult(invoiceIntent, REQUEST_CODE_FOR_INVOICE);
					break;
				// Passes the current split lists, which are null if no coupons were loaded. The
				// screen returns a list with check flags, applied by syncAbleList in
				// onActivityResult.
				case R.id.ll_coupon:
					Intent couponIntent = new Intent(TeapotPlaceOrderActivity.this, OrderCouponActivity.class);
					couponIntent.putParcelableArrayListExtra("ableList", mAbleList);
					couponIntent.putParcelableArrayListExtra("unableList", mUnableList);
					startActivityForResult(couponIntent, REQUEST_CODE_FOR_COUPON);
					break;
				case R.id.tv_sure:
					// An order is placed only once a receiver name is known.
					if (TextUtils.isEmpty(mReceiverName)) {
						showToast(R.string.select_receiver_address);
					} else {
						placeOrder();
					}
					break;
				default:
					break;
				}
			}
		};
		mIvBack.setOnClickListener(listener);
		mLlSelectReceiver.setOnClickListener(listener);
		mIvPlus.setOnClickListener(listener);
		mIvMinus.setOnClickListener(listener);
		mTvSure.setOnClickListener(listener);
		mLlCoupon.setOnClickListener(listener);
		mLlInvoice.setOnClickListener(listener);
		
		mTvBuyCount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 不处理
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 不处理
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Calling setText inside this callback triggers it again with the corrected text,
				// and that second pass reaches the last branch and refreshes the price. Example:
				// limit 3 and count 4 sets the count and text to 3, then the second pass refreshes
				// for 3. The limit test reads mBuyCount, not the parsed text, so it relies on the
				// buttons having updated the field first.
				if (Integer.parseInt(s.toString()) <= 0) {
					showToast("至少购买1件");
					mBuyCount = 1;
					mTvBuyCount.setText("1");
				} else if (mBuyLimit != 0 && mBuyCount > mBuyLimit) {
					showToast("最多购买" + mBuyLimit);
					mBuyCount = mBuyLimit;
					mTvBuyCount.setText(mBuyCount + "");
				} else {
					refreshRealPrice();// 金额刷新
				}
			}
		});
	}

	/**
	 * Coupons are first reclassified against the new total. Then the surviving check flags of
	 * usable coupons are re-summed by passing mAbleList to syncAbleList, so coupons that became
	 * unusable drop out of the discount. Example: unit 120 and count 2 give 240; one checked
	 * coupon worth 30 makes the amount due 210.
	 */
	private void refreshRealPrice() {// 刷新合计金额
		double realPrice = MoneyDecimalUtil.mul(mPrice, mBuyCount);
		checkAvailableCouponCount();
		if (mAbleList != null) {
			syncAbleList(mAbleList);
		}
		mTvRealPay.setText("￥" + StrUtil.getPriceStr(MoneyDecimalUtil.sub(realPrice, mCouponWorthPrice)));
		mTvTotalPrice.setText("￥" + MoneyDecimalUtil.mul(mPrice, mBuyCount));
	}

	@Override
	protected void doOtherEvents() {
		// The goods info and coupon requests are sent one after the other without waiting, so
		// their replies may arrive in either order.
		JSONObject object = new JSONObject();
		try {
			object.put("potId", mPotId);
			object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			object.put("customId", mCustomId);
			AbHttpTask.getInstance().post2(
					"http://203.0.113.10:54321/service/teabubble/custom?methods=diyGoodsInfo", 
					object.toString(), new InfoHandler(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		getCouponList();
	}

	/**
	 * Sends the current count (1 when called from doOtherEvents) together with the item and
	 * customization ids. CouponHandler passes the reply to setCouponList,
	 * checkAvailableCouponCount and selectMaxCouponWhenFirst.
	 */
	private void getCouponList() {
		JSONObject object = new JSONObject();
		try {
			object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			object.put("buyCount", mBuyCount);
			object.put("goodsId", mPotId);
			object.put("customId", mCustomId);
			object.put("storeId", "3045703");
			object.put("bigSpec", 4);
			AbHttpTask.getInstance().post2(
					"http://203.0.113.10:54321/service/teabubble/business?methods=addRedwareMainOrderCouponInfos", 
					object.toString(), new CouponHandler(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges both server lists and drops the server's own split, since checkAvailableCouponCount
	 * redoes it locally. An empty merge hides the coupon row.
	 */
	private void setCouponList(List<Coupon> ableCouponList, List<Coupon> unableCouponList) {
		mCouponList = new ArrayList<Coupon>();
		mCouponList.addAll(ableCouponList);
		mCouponList.addAll(unableCouponList);
		
		if (mCouponList.isEmpty()) {
			mLlCoupon.setVisibility(View.GONE);
		} else {
			mAbleList = new ArrayList<Coupon>();
			mUnableList = new ArrayList<Coupon>();
		}
	}

	/**
	 * A coupon is unusable when its required cash exceeds unit price times count; the shortfall is
	 * stored on it and its check cleared. Example: with a total of 240, a requirement of 300 gives
	 * a shortfall of 60 and is unusable, while a requirement of 200 gives -40 and is usable. Both
	 * lists are then sorted with Coupon.getComparator.
	 */
	private void checkAvailableCouponCount() {
		if (mCouponList == null || mCouponList.isEmpty()) {
			return;
		}
		double orginPrice = MoneyDecimalUtil.mul(mPrice, mBuyCount);
		mAbleList.clear();
		mUnableList.clear();
		double shortCash;
		for (Coupon item : mCouponList) {
			shortCash = MoneyDecimalUtil.sub(item.getCouponRequireCash(), orginPrice);
			if (shortCash > 0D) {// 不可用
				item.setShortCash(shortCash);
				item.setCheck(false);
				mUnableList.add(item);
			} else {
				mAbleList.add(item);
			}
		}
		
		// With no usable coupon the badge is hidden with INVISIBLE rather than GONE, so it keeps
		// its layout space.
		int size = mAbleList.size();
		if (size == 0) {
			mTvAvailableCoupon.setVisibility(View.INVISIBLE);
		} else {
			mTvAvailableCoupon.setText(size + "张可用");
			mTvAvailableCoupon.setVisibility(View.VISIBLE);
		}
		Collections.sort(mAbleList, Coupon.getComparator());
		Collections.sort(mUnableList, Coupon.getComparator());
	}

	/**
	 * Walks the sorted usable list from last to first and checks a coupon only when its shop id
	 * differs from that of the coupon checked just before, so within a run of equal shop ids only
	 * the last one in list order is taken. Since shopId starts null, the first coupon visited is
	 * always checked. Example: shop ids A, A, empty give empty checked, second A checked and first
	 * A unchecked, so the discount is the usable cash of two coupons.
	 */
	private void selectMaxCouponWhenFirst() {
		if (mAbleList == null || mAbleList.isEmpty()) {
			return;
		}
		String shopId = null;// 标记上一张可用的是不是同品类
		Coupon item;
		double maxWorthCash = 0D;
		for (int i=mAbleList.size()-1; i>=0; i--) {
			item = mAbleList.get(i);
			if (item.getShopId().equals(shopId)) {
				item.setCheck(false);
			} else {
				item.setCheck(true);
				shopId = item.getShopId();
				maxWorthCash = MoneyDecimalUtil.sum(maxWorthCash, item.getCouponUsableCash());
			}
		}
		
		mCouponWorthPrice = maxWorthCash;
		mCouponPrice.setText("-￥" + StrUtil.getPriceStr(maxWorthCash));
		mTvRealPay.setText("￥" + StrUtil.getPriceStr(MoneyDecimalUtil.
				sub(MoneyDecimalUtil.mul(mPrice, mBuyCount), maxWorthCash)));
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Each branch needs the matching request code, RESULT_OK and data, so a cancelled screen
		// leaves the previous choice in place.
		if (arg0 == REQUEST_CODE_FOR_ADDRESS && arg1 == Activity.RESULT_OK && arg2 != null) {
			mReceiverName = arg2.getStringExtra("receiverName");
			mTvReceiverName.setText(mReceiverName);
			mTvReceiverTel.setText(arg2.getStringExtra("receiverTel"));
			mTvReceiverAddress.setText(StrUtil.formatReceiverAddress(
					arg2.getStringExtra("receiverAddress")));
			tv_default.setVisibility(View.GONE);
		} else if (arg0 == REQUEST_CODE_FOR_COUPON && arg1 == Activity.RESULT_OK && arg2 != null) {
			// Only the check flags of the returned list are used; they are copied onto mAbleList
			// by position.
			ArrayList<Coupon> list = arg2.getParcelableArrayListExtra("list");
			syncAbleList(list);
		} else if (arg0 == REQUEST_CODE_FOR_INVOICE && arg1 == Activity.RESULT_OK && arg2 != null) {
			mInvoiceType = arg2.getIntExtra("invoiceType", 0);
			mInvoiceName = arg2.getStringExtra("invoiceName");
			// Any type other than 2, including 0, shows the personal label.
			if (mInvoiceType == 2) {
				tv_inv.setText(mInvoiceName);
			}else {
				tv_inv.setText("个人");
			}
		}
	}

	/**
	 * Copies check flags from list onto mAbleList position by position, so list must follow
	 * mAbleList's order and be no longer than it. It then sums the usable cash of the checked
	 * coupons and shows both the discount and the amount due.
	 */
	private void syncAbleList(ArrayList<Coupon> list) {
		Coupon coupon;
		int size = list.size();
		double couponWorth = 0D;
		for (int i=0; i<size; i++) {
			coupon = mAbleList.get(i);
			coupon.setCheck(list.get(i).isCheck());
			
			if (coupon.isCheck()) {//选中的优惠券，叠加优惠金额
				couponWorth = MoneyDecimalUtil.sum(couponWorth, coupon.getCouponUsableCash());
			}
		}
		mCouponWorthPrice = couponWorth;
		mCouponPrice.setText("-￥" + StrUtil.getPriceStr(couponWorth));
		mTvRealPay.setText("￥" + StrUtil.getPriceStr(MoneyDecimalUtil.
				sub(MoneyDecimalUtil.mul(mPrice, mBuyCount), couponWorth)));
	}

	/**
	 * Holds the activity through a SoftReference so a pending request does not keep it strongly
	 * reachable. Each callback does nothing once the reference has been cleared.
	 */
	private static class CouponHandler extends NetHandler {
		private SoftReference<TeapotPlaceOrderActivity> mReference;
		public CouponHandler(TeapotPlaceOrderActivity act) {
			mReference = new SoftReference<>(act);
		}
		@Override
		public void netNull() {
			if (mReference.get() != null) {
				mReference.get().showToast(R.string.no_net);
			}
		}
		@Override
		public void netStart() {
			if (mReference.get() != null) {
				mReference.get().showProgressDialog(R.string.is_loading);
			}
		}
		@Override
		public void netSuccess(Message msg) {
			TeapotPlaceOrderActivity activity = mReference.get();
			if (activity != null) {
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					// Only the code GOOD counts as success; otherwise content holds the message to
					// show. Unlike the goods info reply, a failed or unparsable coupon reply
					// closes the checkout.
					if (object.getString("code").equals("GOOD")) {
						object = object.getJSONObject("content");
						
						Type type = new TypeToken<List<Coupon>>() {}.getType();
						Gson gson = new Gson();
						List<Coupon> ableCouponList = gson.fromJson(object.getString("availableList"), type);
						List<Coupon> unableCouponList = gson.fromJson(object.getString("unavailableList"), type);
						// The order matters: setCouponList creates the lists that
						// checkAvailableCouponCount fills, and the selection needs the filled
						// usable list.
						activity.setCouponList(ableCouponList, unableCouponList);
						activity.checkAvailableCouponCount();
						activity.selectMaxCouponWhenFirst();
					} else {
						activity.showToast(object.getString("content"));
						activity.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					activity.showToast(R.string.data_parse_error);
					activity.finish();
				}
			}
		}

		@Override
		public void netFailure() {
			super.netFailure();
		}
		
		@Override
		public void netFinish() {
			if (mReference.get() != null) {
				mReference.get().removeProgressDialog();
			}
		}
	}
	
	// 商品信息刷新
	private static class InfoHandler extends NetHandler {
		/**
		 * Uses the same SoftReference pattern as CouponHandler, but a failed reply here only shows
		 * a toast and leaves the screen open.
		 */
		private SoftReference<TeapotPlaceOrderActivity> actRef;
		public InfoHandler(TeapotPlaceOrderActivity act) {
			actRef = new SoftReference<>(act);
		}
		@Override
		public void netNull() {
			if (actRef.get() != null) {
				actRef.get().showToast(R.string.no_net);
			}
		}
		@Override
		public void netStart() {
			if (actRef.get() != null) {
				actRef.get().showProgressDialog(R.string.is_loading);
			}
		}
		@Override
		public void netSuccess(Message msg) {
			TeapotPlaceOrderActivity act = actRef.get();
			if (act != null) {
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					if (object.getString("code").equals("GOOD")) {
						object = object.getJSONObject("content");
						// A missing buyLimit becomes 0, which the quantity watcher treats as no
						// cap.
						act.setGoodsInfo(object.getString("sellerHeadUrl"), object.getString("sellerName"),
								object.getString("expressDes"), object.optInt("buyLimit", 0));
					} else {
						act.showToast(object.getString("content"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					act.showToast(R.string.data_parse_error);
				}
			}
		}
		@Override
		public void netFailure() {
			if (actRef.get() != null) {
				actRef.get().showToast(R.string.unknown_error);
			}
		}
		@Override
		public void netFinish() {
			if (actRef.get() != null) {
				actRef.get().removeProgressDialog();
			}
		}
	}

	/**
	 * Stores the limit used by the quantity watcher. The current count is not re-checked here,
	 * only at its next change.
	 */
	private void setGoodsInfo(String sellerUrl, String sellerName, String expressNote, int buyLimit) {
		Glide.with(this).load(sellerUrl).into(mIvSellerHead);
		mTvSellerName.setText(sellerName);
		mTvExpressNote.setText("*" + expressNote);
		this.mBuyLimit = buyLimit;
	}
	
	/**
	 * Receiver fields are read from the displayed text views, so they match whatever setAddress,
	 * onActivityResult or setReceiver showed last.
	 */
	private void placeOrder() {
		JSONObject object = new JSONObject();
		try {
			object.put("goodsId", mPotId);
			object.put("customId", mCustomId);
			object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			object.put("receiverName", mTvReceiverName.getText().toString());
			object.put("receiverPhone", mTvReceiverTel.getText().toString());
			object.put("receiverAddress", mTvReceiverAddress.getText().toString());
			object.put("buyCount", mBuyCount);
			object.put("orderMessage", mEtLeaveMsg.getText().toString().trim());
			object.put("engraveMessage", mDrawText);
			
			// A checked coupon with an empty shop id is sent as the platform coupon and any other
			// as the shop coupon. If several of one kind are checked, the last in list order is
			// sent; both ids stay empty when nothing is checked.
			String platformCouponId = "", shopCouponId = "";
			if (mAbleList != null) {
				for (Coupon item : mAbleList) {
					if (item.isCheck()) {
						if (item.getShopId().equals("")) {
							platformCouponId = item.getCouponId();
						} else {
							shopCouponId = item.getCouponId();
						}
					}
				}
			}
			object.put("platformCouponId", platformCouponId);
			object.put("shopCouponId", shopCouponId);
			object.put("receiptType", mInvoiceType);
			object.put("receiptName", mInvoiceName);
			object.put("storeId", 3045703);
			AbHttpTask.getInstance().post2(
					"http://203.0.113.10:54321/service/teabubble/business?methods=genRedwareMainOrder", 
					object.toString(), new OrderHandler(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same SoftReference pattern as the other handlers, but it shows a submitting dialog instead
	 * of a loading one.
	 */
	private static class OrderHandler extends NetHandler {
		private SoftReference<TeapotPlaceOrderActivity> actRef;
		public OrderHandler(TeapotPlaceOrderActivity act) {
			actRef = new SoftReference<>(act);
		}
		@Override
		public void netNull() {
			if (actRef.get() != null) {
				actRef.get().showToast(R.string.no_net);
			}
		}
		@Override
		public void netStart() {
			if (actRef.get() != null) {
				actRef.get().showProgressDialog(R.string.is_submitting);
			}
		}
		@Override
		public void netSuccess(Message msg) {
			TeapotPlaceOrderActivity act = actRef.get();
			if (act != null) {
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					if (object.getString("code").equals("GOOD")) {
						object = object.getJSONObject("content");
						String orderId = object.getString("orderId");
						// Payment time falls back to 600 when the reply omits it.
						int remainPayTime = object.optInt("remainPayTime", 600);
						DoPayActivity2.intoActivity(act, orderId, remainPayTime, 4);
						
						// Closes the earlier screens of the customization flow so that back
						// navigation from payment cannot reach them, then closes this screen.
						MyActivityManager.getInstance().finishActivity(ArtisanDetailActivity.class);
						MyActivityManager.getInstance().finishActivity(SelectArtisanActivity.class);
						MyActivityManager.getInstance().finishActivity(SelectTeapotActivity.class);
						MyActivityManager.getInstance().finishActivity(TeapotDiyActivity.class);
						MyActivityManager.getInstance().finishActivity(BrowsePicsActivity.class);
						MyActivityManager.getInstance().finishActivity(TeapotDetailActivity.class);
						act.finish();
					} else {
						act.showToast(object.getString("content"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					act.showToast(R.string.data_parse_error);
				}
			}
		}
		@Override
		public void netFailure() {
			if (actRef.get() != null) {
				actRef.get().showToast(R.string.unknown_error);
			}
		}
		@Override
		public void netFinish() {
			if (actRef.get() != null) {
				actRef.get().removeProgressDialog();
			}
		}
	}

	/**
	 * 设置当前收货地址
	 * @param receiverName 		收件人姓名
	 * @param receiverTel		收件人电话
	 * @param receiverAddress	详细地址
	 */
	public void setReceiver(String receiverName, String receiverTel, String receiverAddress) {
		// Sets the name that gates ordering along with the shown contact fields, and hides the
		// default hint. Unlike the address screen result, the address text is shown without
		// StrUtil formatting.
		mReceiverName = receiverName;
		mTvReceiverName.setText(receiverName);
		mTvReceiverTel.setText(receiverTel);
		mTvReceiverAddress.setText(receiverAddress);
		
		tv_default.setVisibility(View.GONE);
	}
}
