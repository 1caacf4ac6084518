/*
 * Runs a buy-now screen for one goods item: the buyer sets the quantity, receiver, invoice and
 * coupons, then submits the order. setViews fills the receiver from preferences and the goods from
 * the starting intent, and doOtherEvents asks the server for coupons. CouponHandler then splits
 * those coupons into usable and unusable lists and checks a starting selection. Quantity changes,
 * coupon picks and results from child screens all recompute the shared price state (mBuyCount,
 * mAbleList, mCouponWorthPrice) and the price labels. Submitting builds a JSON order from that
 * state, and PlaceOrderHandler opens the payment screen once the server accepts it.
 */
package com.dallara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.address.activity.AddressManagementActivity;
import com.dallara.base.BaseActivity;
import com.dallara.entity.Coupon;
import com.dallara.entity.GoodsForOrder;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.MoneyDecimalUtil;
import com.dallara.util.StrUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即下单
 */
public class DirectOrderActivity extends BaseActivity {

    // 变量
    private final int REQUEST_CODE_FOR_ADDRESS = 2001;
    /**
     * Request codes matched in onActivityResult to decide which child screen's result is being
     * read; they must stay distinct from one another.
     */
    private final int REQUEST_CODE_FOR_COUPON = 2002;
    private final int REQUEST_CODE_FOR_INVOICE = 2003;
    private final int REQUEST_CODE_FOR_GOODS = 2004;

    // 存储
    private GoodsForOrder mGoods;// 单个商品
    /**
     * Unit price copied from the goods once in setViews; every total on screen is this value times
     * mBuyCount.
     */
    private double mGoodsPrice;// 商品单价
    /**
     * Never drops below 1 because the minus button clamps it; refreshBuyCountAndPrice writes it
     * back into mGoods.
     */
    private int mBuyCount;// 购买数量

    /**
     * Stays 0 until the invoice screen returns a type, and is sent to the server as receiptType.
     */
    private int mInvoiceType = 0;// 默认位空
    private String mInvoiceName = "";// 发票抬头

    /**
     * Null or empty while no receiver is known, and that blocks submission in the tv_sure click.
     */
    private String mReceiverName;// 收货人

    /**
     * Null until the coupon request succeeds; checkAvailableCouponCount re-splits this merged list
     * into the two lists below whenever the quantity changes.
     */
    private ArrayList<Coupon> mCouponList;// 优惠券列表：服务器返回
    /**
     * Null when the server returned no coupons; otherwise holds the coupons whose required cash is
     * covered, in comparator order, and placeOrder reads their check flags.
     */
    private ArrayList<Coupon> mAbleList;// 可用
    private ArrayList<Coupon> mUnableList;// 不可用
    /**
     * Sum of the usable cash of the checked coupons; real pay is the original price minus this
     * value.
     */
    private double mCouponWorthPrice;// 优惠金额

    // 控件
    private ImageView mIvBack;// 返回
    private LinearLayout mLlSelectReceiver;// 选择收货地址
    private TextView mTvReceiverName;// 收货人名字
    private TextView mTvReceiverTel;// 收货人电话
    private TextView mTvReceiverAddress;// 收货人地址头
    private ImageView mIvGoodsPic;// 商品图片
    private TextView mTvGoodsCount;// 商品个数（购买数量）
    private ImageView mIvPlus;// 加
    private TextView mTvBuyCount;// 购买数量
    private ImageView mIvMinus;// 减
    private RelativeLayout mLlInvoice;// 发票 tv_inv
    private TextView mTvOrginPrice;// 原价
    private LinearLayout mLlCoupon;// 优惠券
    private TextView mTvAvailableCoupon;// 可用优惠券数量
    private TextView mTvCouponWorthPrice;// 优惠券优惠值
    private View mVdBelowCoupon;// 占位view
    private TextView mTvRealPay;// 实际支付
    private TextView mTvSure;// 确认提交
    /**
     * Hint view shown only while no receiver has been set.
     */
    private TextView default_tv;
    private TextView tv_inv;

    @Override
    protected int findContentView() {
        return R.layout.activity_place_order3;
    }

    @Override
    protected void findViews() {
        // Each cast must match the view type declared in the layout, or findViews throws a
        // ClassCastException.
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLlSelectReceiver = (LinearLayout) findViewById(R.id.ll_select_receiver);
        mTvReceiverName = (TextView) findViewById(R.id.tv_receiver_name);
        mTvReceiverTel = (TextView) findViewById(R.id.tv_receiver_tel);
        mTvReceiverAddress = (TextView) findViewById(R.id.tv_receiver_address);
        mIvGoodsPic = (ImageView) findViewById(R.id.iv_goods_pic);
        mTvGoodsCount = (TextView) findViewById(R.id.tv_goods_count);
        mIvPlus = (ImageView) findViewById(R.id.iv_plus);
        mTvBuyCount = (TextView) findViewById(R.id.tv_buy_count);
        mIvMinus = (ImageView) findViewById(R.id.iv_minus);
        mLlInvoice = (RelativeLayout) findViewById(R.id.ll_invoice);
        mTvOrginPrice = (TextView) findViewById(R.id.tv_orgin_price);
        mLlCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
        mTvAvailableCoupon = (TextView) findViewById(R.id.tv_available_coupon);
        mTvCouponWorthPrice = (TextView) findViewById(R.id.tv_coupon_worth_price);
        mVdBelowCoupon = findViewById(R.id.vd_below_coupon);
        mTvRealPay = (TextView) findViewById(R.id.tv_real_pay);
        mTvSure = (TextView) findViewById(R.id.tv_sure);
        default_tv = (TextView) findViewById(R.id.default_tv);
        tv_inv = (TextView) findViewById(R.id.tv_inv);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // 收货地址
        setAddress();
        // 商品
        mGoods = getIntent().getParcelableExtra("goods");
        // The starting intent must carry the "goods" extra, because this line and every later step
        // dereference mGoods.
        Glide.with(this).load(mGoods.getGoodsImgUrlOne()).placeholder(R.drawable.default_tea_large)
                .centerCrop().into(mIvGoodsPic);
        // On this first refresh mCouponList is still null, so the coupon check returns early and
        // mCouponWorthPrice is 0, which makes real pay equal to the original price.
        mBuyCount = mGoods.getBuyCount();
        mGoodsPrice = mGoods.getPrice();
        refreshBuyCountAndPrice();
    }

    /**
     * An empty default name shows the hint and leaves mReceiverName null, so tapping submit shows
     * the select-receiver toast instead of posting.
     */
    private void setAddress() {
        // 收货信息
        if (TextUtils.isEmpty(PrefersConfig.getInstance().getDefaultReceiverName())) {
            default_tv.setVisibility(View.VISIBLE);
        } else {
            mReceiverName = PrefersConfig.getInstance().getDefaultReceiverName();
            mTvReceiverName.setText(mReceiverName);
            mTvReceiverTel.setText(PrefersConfig.getInstance().getDefaultReceiverTel());
            mTvReceiverAddress.setText(PrefersConfig.getInstance().getDefaultReceiverAddress());
            default_tv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerListeners() {
        // A single listener serves every clickable view and dispatches on the view id.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:// 返回
                        finish();
                        break;
                    case R.id.ll_select_receiver:// 选择收货地址
                        Intent intent = new Intent(DirectOrderActivity.this,
                                AddressManagementActivity.class);
                        // The chosen receiver comes back through onActivityResult under
                        // REQUEST_CODE_FOR_ADDRESS.
                        intent.putExtra("selectType", 6);
                        startActivityForResult(intent, REQUEST_CODE_FOR_ADDRESS);
                        break;
                    case R.id.iv_goods_pic:// 商品图片
                    case R.id.tv_goods_count:// 跳转到商品详情界面
                        // The goods is flagged with setShopLast(true) and wrapped in a one-element
                        // list, because the goods screen takes a list plus the current buy count.
                        mGoods.setShopLast(true);
                        ArrayList<GoodsForOrder> list1 = new ArrayList<GoodsForOrder>(1);
                        list1.add(mGoods);
                        Intent intent1 = new Intent(DirectOrderActivity.this,
                                PlaceOrderGoodsActivity.class);
                        intent1.putExtra("list", list1);
                        intent1.putExtra("buyCount", mBuyCount);
                        startActivityForResult(intent1, REQUEST_CODE_FOR_GOODS);
                        break;
                    case R.id.iv_plus:// 数量加
                        // There is no upper bound here; each tap adds one and reprices.
                        mBuyCount++;
                        refreshBuyCountAndPrice();
                        break;
                    case R.id.iv_minus:// 数量减
                        // Tapping minus at 1 gives 0, which is reset to 1, so the refresh below
                        // redraws the same count.
                        mBuyCount--;
                        if (mBuyCount <= 0) {
                            mBuyCount = 1;
                        }
                        refreshBuyCountAndPrice();
                        break;
                    case R.id.ll_invoice:// 发票信息
                        Intent intent3 = new Intent(DirectOrderActivity.this,
                                InvoiceActivity.class);
                        intent3.putExtra("invoiceName", mInvoiceName);
                        // The type sent here comes from preferences, not from mInvoiceType.
                        intent3.putExtra("type",PrefersConfig.getInstance().getInvoiceType());
                        startActivityForResult(intent3, REQUEST_CODE_FOR_INVOICE);
                        break;
                    case R.id.ll_coupon:// 优惠券
                        Intent intent4 = new Intent(DirectOrderActivity.this,
                                OrderCouponActivity.class);
                        // These are the lists last built by checkAvailableCouponCount, and their
                        // order is the order syncAbleList relies on when the selection comes back.
                        intent4.putParcelableArrayListExtra("ableList", mAbleList);
                        intent4.putParcelableArrayListExtra("unableList", mUnableList);
                        startActivityForResult(intent4, REQUEST_CODE_FOR_COUPON);
                        break;
                    case R.id.tv_sure:// 确认提交
                        // Submission needs a receiver name from either preferences or the address
                        // screen.
                        if (TextUtils.isEmpty(mReceiverName)) {
                            showToast(R.string.please_select_receiver);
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
        mIvGoodsPic.setOnClickListener(listener);
        mTvGoodsCount.setOnClickListener(listener);
        mIvPlus.setOnClickListener(listener);
        mIvMinus.setOnClickListener(listener);
        mLlInvoice.setOnClickListener(listener);
        mLlCoupon.setOnClickListener(listener);
        mTvSure.setOnClickListener(listener);
    }

    @Override
    protected void doOtherEvents() {
        // Relies on setViews having already set mGoods and mBuyCount, since the request body reads
        // both.
        getCouponList();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch needs RESULT_OK and non-null data, so a cancelled child screen leaves all
        // state unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_ADDRESS && resultCode == Activity.RESULT_OK
                && data != null) {
            mReceiverName = data.getStringExtra("receiverName");
            mTvReceiverName.setText(mReceiverName);
            mTvReceiverTel.setText(data.getStringExtra("receiverTel"));
            // Only this path formats the address through StrUtil; setAddress and setReceiver
            // display the text as they get it.
            mTvReceiverAddress.setText(StrUtil.formatReceiverAddress(data
                    .getStringExtra("receiverAddress")));
            default_tv.setVisibility(View.GONE);
        } else if (requestCode == REQUEST_CODE_FOR_COUPON && resultCode == Activity.RESULT_OK
                && data != null) {
            // The returned list carries the check flags chosen on the coupon screen, and they are
            // copied by position.
            ArrayList<Coupon> list = data.getParcelableArrayListExtra("list");
            syncAbleList(list);
        } else if (requestCode == REQUEST_CODE_FOR_INVOICE && resultCode == Activity.RESULT_OK
                && data != null) {
            // A missing "invoiceType" extra falls back to 0.
            mInvoiceType = data.getIntExtra("invoiceType", 0);
            mInvoiceName = data.getStringExtra("invoiceName");
            tv_inv.setText(mInvoiceName);
        } else if (requestCode == REQUEST_CODE_FOR_GOODS && resultCode == Activity.RESULT_OK
                && data != null) {
            ArrayList<GoodsForOrder> list = data
                    .getParcelableArrayListExtra("list");
            // Only the first element replaces mGoods; placeOrder later reads its fields, such as
            // the leave message.
            mGoods = list.get(0);
        }
    }

    /**
     * Does the same as the address result branch but skips address formatting, and like it,
     * enables submission by setting mReceiverName.
     */
    public void setReceiver(String receiverName, String receiverTel,
                            String receiverAddress) {
        mReceiverName = receiverName;
        mTvReceiverName.setText(receiverName);
        mTvReceiverTel.setText(receiverTel);
        mTvReceiverAddress.setText(receiverAddress);
        default_tv.setVisibility(View.GONE);
    }

    /**
     * 刷新购买数量和金额
     */
    private void refreshBuyCountAndPrice() {
        // Written back because placeOrder sends mGoods.getBuyCount() rather than mBuyCount.
        mGoods.setBuyCount(mBuyCount);
        mTvGoodsCount.setText(getString(R.string.total_buy_count, mBuyCount));
        mTvBuyCount.setText(mBuyCount + "");
        // The original price is unit price times count through MoneyDecimalUtil, e.g. 12.5 × 3 =
        // 37.5.
        mTvOrginPrice.setText("￥" + StrUtil.getPriceStr(MoneyDecimalUtil.mul(mGoodsPrice, mBuyCount)));

        // 检测优惠券
        checkAvailableCouponCount();
        // Runs after the coupon check, which may already have removed the value of coupons that no
        // longer qualify; e.g. 37.5 − 10 shows real pay of 27.5 as formatted by getPriceStr.
        mTvRealPay.setText("￥"
                + StrUtil.getPriceStr(MoneyDecimalUtil.sub(MoneyDecimalUtil.mul(mGoodsPrice, mBuyCount),
                mCouponWorthPrice)));
    }

    /**
     * 获取优惠券
     */
    private void getCouponList() {
        // The body is one goods object inside "goodsList", with pack and spec fields, plus the
        // account phone; the response goes to CouponHandler.
        JSONObject object = new JSONObject();
        try {
            object.put("goodsId", mGoods.getGoodsId());
            object.put("buyCount", mBuyCount);
            object.put("goodsPrice", mGoodsPrice);
            object.put("shopId", mGoods.getShopId());
            object.put("packId", mGoods.getPackId());
            object.put("packName", mGoods.getPackName());
            object.put("packPrice", mGoods.getPackPrice());
            object.put("packCapacity", mGoods.getPackCapacity());
            object.put("bigSpec", mGoods.getBigSpec());
            JSONArray goodsList = new JSONArray();
            goodsList.put(object);
            JSONObject content = new JSONObject();
            content.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            content.put("goodsList", goodsList);
            // A JSONException can only come from the put calls above; it is printed and no request
            // is sent.
            AbHttpTask.getInstance().post2(
                    "http://203.0.113.1:54321/service/teabubble/business?methods=addOrderCouponInfos",
                    content.toString(), new CouponHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty merge hides the coupon row and its divider and leaves mAbleList null, so later
     * coupon code skips itself; a non-empty merge allocates empty lists for
     * checkAvailableCouponCount to fill.
     */
    private void setCouponList(List<Coupon> ableList, List<Coupon> unableList) {
        mCouponList = new ArrayList<Coupon>();
        mCouponList.addAll(ableList);
        mCouponList.addAll(unableList);
        if (mCouponList.isEmpty()) {
            mLlCoupon.setVisibility(View.GONE);
            mVdBelowCoupon.setVisibility(View.GONE);
        } else {
            mAbleList = new ArrayList<Coupon>();
            mUnableList = new ArrayList<Coupon>();
        }
    }

    /**
     * 优惠券检测
     */
    private void checkAvailableCouponCount() {
        // Returns early before the coupon response arrives, or when the server had no coupons.
        if (mCouponList == null || mCouponList.isEmpty()) return;
        double orginPrice = MoneyDecimalUtil.mul(mGoodsPrice, mBuyCount);
        mAbleList.clear();
        mUnableList.clear();
        double shortCash;
        for (Coupon item : mCouponList) {
            // shortCash is the required cash minus the original price: requiring 50 on 37.5 gives
            // 12.5, so the coupon is unusable; requiring 30 gives −7.5, and an exact match gives
            // 0, both usable.
            shortCash = MoneyDecimalUtil.sub(item.getCouponRequireCash(), orginPrice);
            if (shortCash > 0) {
                // 未达到使用标准
                item.setShortCash(shortCash);
                // A checked coupon that falls below its threshold after the count drops is
                // unchecked, and its value is taken out of mCouponWorthPrice so the refresh shows
                // the right real pay.
                if (item.isCheck()) {
                    item.setCheck(false);
                    mCouponWorthPrice = MoneyDecimalUtil.sub(mCouponWorthPrice, item.getCouponUsableCash());
                    mTvCouponWorthPrice.setText("-￥" + StrUtil.getPriceStr(mCouponWorthPrice));
                }
                mUnableList.add(item);
            } else {
                mAbleList.add(item);
            }
        }

        // INVISIBLE hides the count label but keeps its space in the layout.
        int size = mAbleList.size();
        if (size == 0) {
            mTvAvailableCoupon.setVisibility(View.INVISIBLE);
        } else {
            mTvAvailableCoupon.setText(size + "张可用");
            mTvAvailableCoupon.setVisibility(View.VISIBLE);
        }

        // Sorting happens after the split, so list positions follow the comparator;
        // selectMaxCouponWhenFirst and syncAbleList both depend on this order.
        Collections.sort(mAbleList, Coupon.getComparator());
        Collections.sort(mUnableList, Coupon.getComparator());
    }

    /**
     * 首次选中优惠券（自动选择面值最大优惠券）
     */
    private void selectMaxCouponWhenFirst() {
        // Does nothing before the coupon lists exist or when no coupon is usable, leaving
        // mCouponWorthPrice as it was.
        if (mAbleList == null || mAbleList.isEmpty()) return;

        double maxWorthCash = 0.0;
        String shopId = null;
        int size = mAbleList.size();
        Coupon item;
        // Walks from the last item back to the first and checks an item only when its shop id
        // differs from the item visited just before, so each run of adjacent equal shop ids gets
        // one checked coupon. For example, with [A shop "", B shop "s1", C shop "s1"], C is
        // checked, B is unchecked and A is checked, giving a sum of C + A.
        for (int i = size - 1; i >= 0; i--) {
            item = mAbleList.get(i);
            // The first visited item compares against null, which String.equals always rejects, so
            // it is always checked; getShopId must not return null.
            if (item.getShopId().equals(shopId)) {
                item.setCheck(false);
            } else {
                item.setCheck(true);
                shopId = item.getShopId();
                maxWorthCash = MoneyDecimalUtil.sum(maxWorthCash, item.getCouponUsableCash());
            }
        }

        // Replaces any earlier discount instead of adding to it.
        mCouponWorthPrice = maxWorthCash;
        mTvCouponWorthPrice.setText("-￥" + StrUtil.getPriceStr(maxWorthCash));
        mTvRealPay.setText("￥"
                + StrUtil.getPriceStr(MoneyDecimalUtil.sub(MoneyDecimalUtil.mul(mGoodsPrice, mBuyCount),
                maxWorthCash)));
    }

    /**
     * 同步可用优惠券列表的check状态
     */
    private void syncAbleList(ArrayList<Coupon> list) {
        // Copies flags by index from the returned list into mAbleList, so the returned list must
        // keep the same order and be no longer than mAbleList; the discount is then summed again
        // from scratch.
        int size = list.size();
        Coupon coupon;
        double couponWorth = 0;
        for (int i = 0; i < size; i++) {
            coupon = mAbleList.get(i);
            coupon.setCheck(list.get(i).isCheck());
            if (coupon.isCheck()) {
                couponWorth = MoneyDecimalUtil.sum(couponWorth, coupon.getCouponUsableCash());
            }
        }

        mCouponWorthPrice = couponWorth;
        mTvCouponWorthPrice.setText("-￥" + StrUtil.getPriceStr(couponWorth));
        mTvRealPay.setText("￥"
                + StrUtil.getPriceStr(MoneyDecimalUtil.sub(MoneyDecimalUtil.mul(mGoodsPrice, mBuyCount),
                couponWorth)));
    }

    /**
     * Holds the activity through a SoftReference so a pending request does not keep it strongly
     * reachable; each callback checks that it is still there.
     */
    private static class CouponHandler extends NetHandler {
        private SoftReference<DirectOrderActivity> ref;

        public CouponHandler(DirectOrderActivity act) {
            ref = new SoftReference<DirectOrderActivity>(act);
        }

        @Override
        public void netNull() {
            // Any failure of the coupon request (no network, failure, bad code or parse error)
            // closes the screen.
            if (ref.get() != null) {
                ref.get().showToast(R.string.no_net);
                ref.get().finish();
            }
        }

        @Override
        public void netStart() {
            if (ref.get() != null) {
                ref.get().showProgressDialog(R.string.is_loading);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            DirectOrderActivity act = ref.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    // "GOOD" means success; "content" then holds availableList and unavailableList
                    // as JSON strings, which Gson parses with a TypeToken for List<Coupon>.
                    if (object.getString("code").equals("GOOD")) {
                        object = object.getJSONObject("content");
                        Type type = new TypeToken<List<Coupon>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<Coupon> ableCouponList = gson.fromJson(
                                object.getString("availableList"), type);
                        List<Coupon> unableCouponList = gson.fromJson(
                                object.getString("unavailableList"), type);
                        // Order matters: setCouponList allocates the lists,
                        // checkAvailableCouponCount fills and sorts them, and
                        // selectMaxCouponWhenFirst picks the starting coupons.
                        act.setCouponList(ableCouponList, unableCouponList);
                        act.checkAvailableCouponCount();
                        act.selectMaxCouponWhenFirst();
                    } else {
                        // For any other code, "content" is read as a message string to show before
                        // closing.
                        act.showToast(object.getString("content"));
                        act.finish();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or missing keys end up here and close the screen as well.
                    e.printStackTrace();
                    act.showToast(R.string.data_parse_error);
                    act.finish();
                }
            }
        }

        @Override
        public void netFailure() {
            if (ref.get() != null) {
                ref.get().showToast(R.string.unknown_error);
                ref.get().finish();
            }
        }

        @Override
        public void netFinish() {
            // Removes the dialog that netStart showed, after both success and failure.
            if (ref.get() != null) {
                ref.get().removeProgressDialog();
            }
        }
    }

    /**
     * 确认提交
     */
    private void placeOrder() {
        // Builds the order body: receiver, invoice and a platform coupon id at the top, then one
        // shop entry holding the shop coupon id, the buyer message and a single goods entry.
        JSONObject object = new JSONObject();
        try {
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            object.put("receiverName", mReceiverName);
            object.put("receiverPhone", mTvReceiverTel.getText().toString());
            object.put("receiverAddress", mTvReceiverAddress.getText().toString());
            object.put("receiptType", mInvoiceType);
            object.put("receiptName", mInvoiceName);

            String platformCouponId = "";
            String shopCouponId = "";
            // Coupons with an empty shop id count as platform coupons and the rest as shop
            // coupons; only one id of each kind is sent, so if several of one kind are checked,
            // the last one in mAbleList wins. Both ids stay "" when there are no coupons.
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
            object.put("platformCouponId", platformCouponId);// 平台优惠券
            JSONObject object1 = new JSONObject();
            object1.put("shopId", mGoods.getShopId());
            object1.put("shopCouponId", shopCouponId);// 店铺优惠券
            object1.put("buyerMessage", mGoods.getLeaveMsg());
            JSONArray array1 = new JSONArray();
            JSONObject object2 = new JSONObject();
            object2.put("goodsId", mGoods.getGoodsId());
            object2.put("skuid", mGoods.getSkuId());
            object2.put("skuDes", mGoods.getSkuDes());
            // Matches the quantity shown on screen because refreshBuyCountAndPrice keeps mGoods in
            // sync.
            object2.put("buyCount", mGoods.getBuyCount());
            object2.put("cartId", mGoods.getCartId());
            object2.put("isDiy", mGoods.getIsDiy());
            // 商品规则信息
            object2.put("bigSpec", mGoods.getBigSpec());
            object2.put("packId", mGoods.getPackId());
            object2.put("packName", mGoods.getPackName());
            object2.put("packPrice", mGoods.getPackPrice());
            object2.put("packCapacity", mGoods.getPackCapacity());
            array1.put(object2);
            object1.put("goodsList", array1);
            JSONArray array2 = new JSONArray();
            array2.put(object1);
            object.put("shopList", array2);
            // As in getCouponList, a JSONException from put is only printed and nothing is posted.
            AbHttpTask.getInstance().post2(
                    "http://203.0.113.1:54321/service/teabubble/business?methods=createOrderInfo",
                    object.toString(), new PlaceOrderHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike CouponHandler, failures here only show a toast and keep the screen open, so the buyer
     * can submit again.
     */
    private static class PlaceOrderHandler extends NetHandler {
        private SoftReference<DirectOrderActivity> ref;

        public PlaceOrderHandler(DirectOrderActivity act) {
            ref = new SoftReference<DirectOrderActivity>(act);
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
                ref.get().showProgressDialog(R.string.is_submitting);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            DirectOrderActivity act = ref.get();
            if (act != null) {
                // With no netFinish override, the submitting dialog is removed here on success and
                // in netFailure on failure.
                act.removeProgressDialog();
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if (object.getString("code").equals("GOOD")) {
                        object = object.getJSONObject("content");
                        String wholeOrderId = object.getString("orderId");
                        // The order id and remaining pay time are passed to DoPayActivity2 with
                        // mode 1, and this screen then closes.
                        int remainPayTime = object.getInt("remainPayTime");// 剩余支付时间
                        // 进入支付界面
                        DoPayActivity2.intoActivity(act, wholeOrderId, remainPayTime, 1);
                        // 这个也要关闭
                        act.finish();
                    } else {
                        // A rejected order shows the server's message and leaves the current
                        // selections in place.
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
            // Shows the error and then clears the dialog opened in netStart.
            if (ref.get() != null) {
                ref.get().showToast(R.string.unknown_error);
                ref.get().removeProgressDialog();
            }
        }
    }
}
