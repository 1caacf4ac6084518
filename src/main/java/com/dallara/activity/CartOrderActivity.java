/*
 * Builds and submits a multi-shop order from the cart items passed in the launching intent.
 * setViews reads the goods list, marks the last item of each shop run and totals the count and
 * price, and getCouponList then posts the goods for a coupon query. CouponHandler parses the reply
 * into available and unavailable lists, which setCouponList stores before selectMaxCouponWhenFirst
 * pre-checks coupons. The address, invoice, coupon and goods screens return through
 * onActivityResult and update the shared receiver, invoice, coupon and goods fields. placeOrder
 * turns those fields into grouped JSON, and PlaceOrderHandler opens payment on success.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.dallara.widget.HorizontialListView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车下单activity
 */
public class CartOrderActivity extends BaseActivity {
    /**
     * Request codes that tell onActivityResult which sub-screen returned, so the four values must
     * stay distinct.
     */
    private final int REQUEST_CODE_FOR_ADDRESS = 2001;
    private final int REQUEST_CODE_FOR_COUPON = 2002;
    private final int REQUEST_CODE_FOR_INVOICE = 2003;
    private final int REQUEST_CODE_FOR_GOODS = 2004;

    /**
     * Items from the intent; placeOrder groups them by runs of equal shop id, so items of one shop
     * are expected to be adjacent.
     */
    private ArrayList<GoodsForOrder> mGoodsList;
    private String mReceiverName;
    /**
     * Sum of buy counts, filled in setViews and passed to the goods list page.
     */
    private int mTotalCount;
    /**
     * Sum of price times count over all goods; coupon totals are subtracted from it to show the
     * real payment.
     */
    private double mTotalPrice;
    /**
     * 0 by default; onActivityResult shows the invoice name for type 2 and the label 个人 for type
     * 1, and the value is sent as receiptType.
     */
    private int mInvoiceType = 0;          // 发票类型
    private String mInvoiceName = "";      // 发票抬头
    private GoodsAdapter mAdapter;
    /**
     * Stays null until a coupon reply has at least one coupon; syncAbleList matches the coupon
     * screen's result to this list by index.
     */
    private ArrayList<Coupon> mAbleList;
    /**
     * Unavailable coupons, each given a shortfall amount by setCouponList before being stored
     * here.
     */
    private ArrayList<Coupon> mUnableList;

    private ImageView mIvBack;              // 返回
    private LinearLayout mLlSelectReceiver; // 选择收货地址
    private TextView mTvReceiverName;       // 收货人姓名
    private TextView mTvReceiverTel;        // 收货人电话
    private TextView mTvReceiverAddress;    // 收货人地址
    private HorizontialListView mLvGoodsPics;     // 商品图片列表
    private TextView mTvGoodsCount;         // 商品数量
    private RelativeLayout mLlInvoice;         // 选择发票
    private TextView mTvOrginPrice;         // 商品原价格
    private LinearLayout mLlCoupon;         // 优惠券
    private TextView mTvAvailableCoupon;    // 优惠券个数提示
    private TextView mTvCouponWorthPrice;   // 优惠券总值
    private View mVdBelowCoupon;            // 优惠券下面的分割线
    private TextView mTvRealPay;            // 实付款
    private TextView mTvSure;               // 确认下单
    private TextView tv_invoice,tv_default,tv_inv;


    @Override
    protected int findContentView() {
        // Layout whose ids are resolved in findViews.
        return R.layout.activity_place_order2;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLlSelectReceiver = (LinearLayout) findViewById(R.id.ll_select_receiver);
        mTvReceiverName = (TextView) findViewById(R.id.tv_receiver_name);
        mTvReceiverTel = (TextView) findViewById(R.id.tv_receiver_tel);
        mTvReceiverAddress = (TextView) findViewById(R.id.tv_receiver_address);
        mLvGoodsPics = (HorizontialListView) findViewById(R.id.lv_goods_pics);
        mTvGoodsCount = (TextView) findViewById(R.id.tv_goods_count);
        mLlInvoice = (RelativeLayout) findViewById(R.id.ll_invoice);
        mTvOrginPrice = (TextView) findViewById(R.id.tv_orgin_price);
        mLlCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
        mTvAvailableCoupon = (TextView) findViewById(R.id.tv_available_coupon);
        mTvCouponWorthPrice = (TextView) findViewById(R.id.tv_coupon_worth_price);
        mVdBelowCoupon = findViewById(R.id.vd_below_coupon);
        mTvRealPay = (TextView) findViewById(R.id.tv_real_pay);
        mTvSure = (TextView) findViewById(R.id.tv_sure);
        tv_invoice = (TextView) findViewById(R.id.tv_invoice);
        tv_default = (TextView) findViewById(R.id.tv_default);
        tv_inv = (TextView)findViewById(R.id.tv_inv);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {

        // Fills the receiver block from the saved default receiver before the goods are read.
        setAddress();
        // getCouponList and placeOrder read this list later, so it must be set before either runs.
        mGoodsList = getIntent().getParcelableArrayListExtra("goodsList");
        // Must run before placeOrder, which closes each shop's JSON entry on the item flagged
        // here.
        markShopLast();
        mAdapter = new GoodsAdapter();
        mLvGoodsPics.setAdapter(mAdapter);

        // 总计算出商品数量、价格
        for (GoodsForOrder item : mGoodsList) {
            mTotalCount += item.getBuyCount();
            mTotalPrice = MoneyDecimalUtil.sum(mTotalPrice,
                    MoneyDecimalUtil.mul(item.getPrice(), item.getBuyCount()));
        }
        // Both the original price and the real payment start at the full total; coupon handling
        // later lowers only the real payment.
        mTvGoodsCount.setText(getString(R.string.total_buy_count, mTotalCount));
        mTvOrginPrice.setText("￥" + StrUtil.getPriceStr(mTotalPrice));
        mTvRealPay.setText("￥" + StrUtil.getPriceStr(mTotalPrice));
    }
    /**
     * With no saved default name, the hint tv_default is shown and mReceiverName stays null, so
     * the confirm button will refuse to order until an address is chosen.
     */
    private void setAddress(){
        if(TextUtils.isEmpty(PrefersConfig.getInstance().getDefaultReceiverName())){
            tv_default.setVisibility(View.VISIBLE);
        }else{
            mReceiverName = PrefersConfig.getInstance().getDefaultReceiverName();
            mTvReceiverName.setText(mReceiverName);
            mTvReceiverTel.setText(PrefersConfig.getInstance().getDefaultReceiverTel());
            mTvReceiverAddress.setText(PrefersConfig.getInstance().getDefaultReceiverAddress());
            tv_default.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerListeners() {
        // One listener serves all clickable views and dispatches on the view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:          // 返回
                        finish();
                        break;
                    case R.id.ll_select_receiver:       // 选择收货地址
                        Intent intent = new Intent(CartOrderActivity.this, AddressManagementActivity.class);
                        // The result comes back under REQUEST_CODE_FOR_ADDRESS, where it replaces
                        // the receiver fields.
                        intent.putExtra("selectType", 7);
                        startActivityForResult(intent, REQUEST_CODE_FOR_ADDRESS);
                        break;
                    case R.id.ll_invoice:       // 设置发票点击事件
                        Intent invoiceIntent = new Intent(CartOrderActivity.this, InvoiceActivity.class);
                        invoiceIntent.putExtra("invoiceName", mInvoiceName);
                        // The type sent is the saved preference, not mInvoiceType, while the name
                        // sent is the current mInvoiceName.
                        invoiceIntent.putExtra("type", PrefersConfig.getInstance().getInvoiceType());
                        startActivityForResult(invoiceIntent, REQUEST_CODE_FOR_INVOICE);
                        break;
                    case R.id.ll_coupon:        // 选择优惠券点击事件
                        Intent couponIntent = new Intent(
                                CartOrderActivity.this, OrderCouponActivity.class);
                        // Both lists are still null if no coupon reply has arrived; when both come
                        // back empty the coupon row is hidden, so it cannot be clicked.
                        couponIntent.putParcelableArrayListExtra("ableList", mAbleList);
                        couponIntent.putParcelableArrayListExtra("unableList", mUnableList);
                        startActivityForResult(couponIntent, REQUEST_CODE_FOR_COUPON);
                        break;
                    case R.id.tv_sure:          // 确认下单，进入付款
                        // mReceiverName is the only check before ordering; it is set by
                        // setAddress, the address result or setReceiver.
                        if (TextUtils.isEmpty(mReceiverName)) {
                            showToast(R.string.please_select_receiver);
                        } else {
                            placeOrder();
                        }
                        break;
                    case R.id.tv_goods_count:
                        toGoodsListPage();
                        break;
                    default:
                        break;
                }
            }
        };
        mIvBack.setOnClickListener(listener);
        mLlSelectReceiver.setOnClickListener(listener);
        mTvGoodsCount.setOnClickListener(listener);
        mLlInvoice.setOnClickListener(listener);
        mLlCoupon.setOnClickListener(listener);
        mTvSure.setOnClickListener(listener);
        // Tapping any picture opens the full goods list, the same as tapping the count.
        mLvGoodsPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toGoodsListPage();
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        // Coupon query; it reads mGoodsList, so it needs setViews to have filled it first.
        getCouponList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch needs RESULT_OK and non-null data, so a cancelled sub-screen leaves all
        // state unchanged.
        if (requestCode == REQUEST_CODE_FOR_ADDRESS && resultCode == RESULT_OK && data != null) {
            mReceiverName = data.getStringExtra("receiverName");
            mTvReceiverName.setText(mReceiverName);
            mTvReceiverTel.setText(data.getStringExtra("receiverTel"));
            // This path formats the address through StrUtil, while setAddress and setReceiver show
            // it as given.
            mTvReceiverAddress.setText(StrUtil.formatReceiverAddress(data.getStringExtra("receiverAddress")));
            tv_default.setVisibility(View.GONE);

        } else if (requestCode == REQUEST_CODE_FOR_COUPON && resultCode == RESULT_OK && data != null) {
            // The returned list is expected in the same order and length as mAbleList, since
            // syncAbleList copies check flags by index.
            ArrayList<Coupon> list = data.getParcelableArrayListExtra("list");
            syncAbleList(list);
        } else if (requestCode == REQUEST_CODE_FOR_INVOICE && resultCode == RESULT_OK && data != null) {
            mInvoiceType = data.getIntExtra("invoiceType", 0);
            mInvoiceName = data.getStringExtra("invoiceName");
            // Type 2 shows the entered name, type 1 shows 个人 and any other type clears the label.
            if (mInvoiceType == 2) {
                tv_inv.setText(mInvoiceName);
            } else {
                tv_inv.setText(mInvoiceType == 1 ? "个人" : "");
            }
        } else if (requestCode == REQUEST_CODE_FOR_GOODS && resultCode == RESULT_OK && data != null) {
            ArrayList<GoodsForOrder> list = data.getParcelableArrayListExtra("list");
            // Clearing and refilling keeps the same list object the adapter reads, so
            // notifyDataSetChanged shows the new items.
            mGoodsList.clear();
            mGoodsList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 将每个店铺的商品最后一件进行标注，这样在上传数据的时候会方便些
     */
    private void markShopLast() {
        // Walks from the end, so the first item met for each new shop id is the last of its run.
        // Example: shops A, A, B marks indexes 2 and 1. A shop split into two runs gets two marks.
        String shopId = null;
        GoodsForOrder item;
        for (int i = mGoodsList.size() - 1; i >= 0; i--) {
            item = mGoodsList.get(i);
            if (!item.getShopId().equals(shopId)) {
                item.setShopLast(true);
                shopId = item.getShopId();
            }
        }
    }

    /**
     * 到商品列表页面
     */
    private void toGoodsListPage() {
        // Sends the current list and the total count, and the result returns under
        // REQUEST_CODE_FOR_GOODS.
        Intent goodsIntent = new Intent(
                CartOrderActivity.this, PlaceOrderGoodsActivity.class);
        goodsIntent.putExtra("list", mGoodsList);
        goodsIntent.putExtra("buyCount", mTotalCount);
        startActivityForResult(goodsIntent, REQUEST_CODE_FOR_GOODS);
    }

    /**
     * 处理优惠券传回的可用列表
     *
     * @param list 可优惠列表，简单的处理
     */
    private void syncAbleList(ArrayList<Coupon> list) {
        // The loop is bounded by the returned list but indexes mAbleList, so both must have the
        // same length and order. Example: checked coupons worth 5 and 10 show -￥15, and a total of
        // 33 shows ￥18 to pay.
        int size = list.size();
        double couponWorth = 0.0d;
        for (int i = 0; i < size; i++) {
            Coupon coupon = mAbleList.get(i);
            coupon.setCheck(list.get(i).isCheck());
            if (coupon.isCheck()) {
                couponWorth = MoneyDecimalUtil.sum(couponWorth, coupon.getCouponUsableCash());
            }
        }
        // The coupon discount and the real payment are recomputed here from the check flags alone.
        mTvCouponWorthPrice.setText("-￥" + StrUtil.getPriceStr(couponWorth));
        mTvRealPay.setText("￥" + StrUtil.getPriceStr(
                MoneyDecimalUtil.sub(mTotalPrice, couponWorth)));
    }

    /**
     * 设置收货地址的信息
     *
     * @param receiverName    联系人
     * @param receiverTel     电话
     * @param receiverAddress 详细地址
     */
    public void setReceiver(String receiverName, String receiverTel, String receiverAddress) {
        // Same effect as the address result branch, but the address text is shown unformatted.
        mReceiverName = receiverName;
        mTvReceiverName.setText(receiverName);
        mTvReceiverTel.setText(receiverTel);
        mTvReceiverAddress.setText(receiverAddress);
        tv_default.setVisibility(View.GONE);
    }

    /**
     * 确认下单，进入付款页面
     */
    private void placeOrder() {
        // Builds one request holding the receiver, invoice, platform coupon and a list of shops,
        // each with its coupon, buyer message and goods.
        JSONObject object = new JSONObject();
        JSONArray shopArray, goodsArray;
        JSONObject shopObject = null, goodsObject;
        String shopId = null;
        try {
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            object.put("receiverName", mReceiverName);
            object.put("receiverPhone", mTvReceiverTel.getText().toString());
            object.put("receiverAddress", mTvReceiverAddress.getText().toString());
            object.put("receiptType", mInvoiceType);      // 发票类型
            object.put("receiptName", mInvoiceName);      // 发票名字
            // A checked coupon with an empty shop id counts as the platform coupon, and the last
            // such coupon wins. Shop coupons are kept one per shop id, and a later one overwrites
            // an earlier one.
            String platformCouponId = "";
            HashMap<String, String> shopCouponMap = new HashMap<String, String>();
            if (mAbleList != null) {
                for (Coupon item : mAbleList) {
                    if (item.isCheck()) {   // 优惠券被选中
                        if (item.getShopId().equals("")) {
                            platformCouponId = item.getCouponId();
                        } else {
                            shopCouponMap.put(item.getShopId(), item.getCouponId());
                        }
                    }
                }
            }
            object.put("platformCouponId", platformCouponId);
            shopArray = new JSONArray();
            goodsArray = null;
            // A new shop object and goods array start whenever the shop id differs from the
            // previous item's. The object is only added when the item flagged by markShopLast is
            // reached. Example: A, A, B yields two shop entries holding two goods and one.
            for (GoodsForOrder goods : mGoodsList) {
                if (!goods.getShopId().equals(shopId)) {
                    shopObject = new JSONObject();
                    shopObject.put("shopId", goods.getShopId());
                    // Shops with no selected coupon are sent an empty string instead of omitting
                    // the key.
                    if (shopCouponMap.get(goods.getShopId()) == null) {
                        shopObject.put("shopCouponId", "");
                    } else {
                        shopObject.put("shopCouponId", shopCouponMap.get(goods.getShopId()));
                    }
                    goodsArray = new JSONArray();
                }
                shopId = goods.getShopId();

                goodsObject = new JSONObject();
                goodsObject.put("goodsId", goods.getGoodsId());
                goodsObject.put("skuid", goods.getSkuId());
                goodsObject.put("skuDes", goods.getSkuDes());
                goodsObject.put("buyCount", goods.getBuyCount());
                goodsObject.put("cartId", goods.getCartId());
                goodsObject.put("isDiy", goods.getIsDiy());
                goodsObject.put("bigSpec", goods.getBigSpec());
                goodsObject.put("packId", goods.getPackId());
                goodsObject.put("packName", goods.getPackName());
                goodsObject.put("packPrice", goods.getPackPrice());
                goodsObject.put("packCapacity", goods.getPackCapacity());
                goodsArray.put(goodsObject);

                if (goods.isShopLast()) {
                    // The buyer message is taken from the shop's last item only.
                    shopObject.put("buyerMessage", goods.getLeaveMsg());
                    shopObject.put("goodsList", goodsArray);
                    shopArray.put(shopObject);
                }
            }
            object.put("shopList", shopArray);
            // The reply is handled by PlaceOrderHandler, which opens payment or shows the server's
            // message.
            AbHttpTask.getInstance().post2(
                    "http://203.0.113.10:54321/service/teabubble/business?methods=createOrderInfo",
                    object.toString(), new PlaceOrderHandler(CartOrderActivity.this));
        } catch (JSONException e) {
            // On a JSON error the request is not sent and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * 获取优惠券列表
     */
    private void getCouponList() {
        // Sends each item's id, count, unit price, shop and pack and spec fields with the account
        // phone, so the server can sort coupons into available and unavailable.
        JSONObject object = new JSONObject();
        JSONObject goodsObject;
        JSONArray array = new JSONArray();
        try {
            for (GoodsForOrder item : mGoodsList) {
                goodsObject = new JSONObject();
                goodsObject.put("goodsId", item.getGoodsId());
                goodsObject.put("buyCount", item.getBuyCount());
                goodsObject.put("goodsPrice", item.getPrice());
                goodsObject.put("shopId", item.getShopId());
                goodsObject.put("packId", item.getPackId());
                goodsObject.put("packName", item.getPackName());
                goodsObject.put("packPrice", item.getPackPrice());
                goodsObject.put("packCapacity", item.getPackCapacity());
                goodsObject.put("bigSpec", item.getBigSpec());
                array.put(goodsObject);
            }
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            object.put("goodsList", array);
            AbHttpTask.getInstance().post2(
                    "http://203.0.113.10:54321/service/teabubble/business?methods=addOrderCouponInfos",
                    object.toString(), new CouponHandler(CartOrderActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算并显示优惠信息
     *
     * @param ableList   可用优惠券列表
     * @param unableList 不可用优惠券列表
     */
    private void setCouponList(List<Coupon> ableList, List<Coupon> unableList) {
        // With no coupons at all, the row and its divider are hidden and both lists stay null,
        // which placeOrder and selectMaxCouponWhenFirst allow for.
        if (ableList.isEmpty() && unableList.isEmpty()) {
            mLlCoupon.setVisibility(View.GONE);
            mVdBelowCoupon.setVisibility(View.GONE);
        } else {
            mAbleList = new ArrayList<Coupon>();
            mAbleList.addAll(ableList);
            mUnableList = new ArrayList<Coupon>();
            if (!unableList.isEmpty()) {
                // Builds each shop's subtotal of price times count, so shop coupons can be
                // compared with their own shop's spend.
                HashMap<String, Double> shopCashMap = new HashMap<String, Double>();
                double shopCash;
                String shopId;
                for (GoodsForOrder item : mGoodsList) {
                    shopId = item.getShopId();
                    if (shopCashMap.containsKey(shopId)) {
                        shopCash = shopCashMap.get(shopId);
                        shopCashMap.put(shopId, MoneyDecimalUtil.sum(
                                MoneyDecimalUtil.mul(item.getPrice(), item.getBuyCount()), shopCash));
                    } else {
                        shopCash = MoneyDecimalUtil.mul(item.getPrice(), item.getBuyCount());
                        shopCashMap.put(shopId, shopCash);
                    }
                }
                for (Coupon item : unableList) {
                    shopId = item.getShopId();
                    // An empty shop id marks a platform coupon, whose shortfall is measured
                    // against the whole order. Example: a requirement of 50 against a total of 33
                    // gives a shortfall of 17.
                    if (shopId.isEmpty()) {
                        item.setShortCash(
                                MoneyDecimalUtil.sub(item.getCouponRequireCash(), mTotalPrice));
                    } else {
                        // A shop coupon's shortfall is its required cash minus that shop's
                        // subtotal, for example 50 − 30 = 20.
                        shopCash = shopCashMap.get(shopId);
                        item.setShortCash(
                                MoneyDecimalUtil.sub(item.getCouponRequireCash(), shopCash));
                    }
                }
            }
            mUnableList.addAll(unableList);
            mTvAvailableCoupon.setVisibility(View.VISIBLE);
            // The hint counts only the available coupons.
            mTvAvailableCoupon.setText(ableList.size() + "张可用");
        }
    }

    /**
     * 每个店铺的优惠券优惠价格最大的件数被选中，也就是说默认使用的都是优惠最大的那张
     */
    private void selectMaxCouponWhenFirst() {
        // After sorting with Coupon.getComparator, the backward walk checks an item whenever its
        // shop id differs from the last one checked and unchecks the rest. Which coupon is chosen
        // therefore depends on that comparator. The sort also reorders mAbleList, which is the
        // order the coupon screen later receives and returns.
        if (mAbleList != null && !mAbleList.isEmpty()) {
            double maxWorthCash = 0;
            String shopId = null;
            Coupon item;
            int size = mAbleList.size();
            // 处理每个店铺最大价值的那张优惠券，让它为选中状态
            Collections.sort(mAbleList, Coupon.getComparator());
            for (int i = size - 1; i >= 0; i--) {
                item = mAbleList.get(i);
                if (item.getShopId().equals(shopId)) {
                    item.setCheck(false);
                } else {
                    item.setCheck(true);
                    shopId = item.getShopId();
                    // Sums the usable cash of the checked coupons, and that sum is shown as the
                    // discount and subtracted from the total.
                    maxWorthCash = MoneyDecimalUtil.sum(
                            maxWorthCash, item.getCouponUsableCash());
                }
            }
            mTvCouponWorthPrice.setText("-￥" + StrUtil.getPriceStr(maxWorthCash));
            mTvRealPay.setText("￥" + StrUtil.getPriceStr(
                    MoneyDecimalUtil.sub(mTotalPrice, maxWorthCash)));
        }
    }

    /**
     * 下单请求的回调
     */
    private static class PlaceOrderHandler extends NetHandler {

        /**
         * A soft reference keeps the handler from holding the activity alive, so every callback
         * first checks that it is still there.
         */
        private SoftReference<CartOrderActivity> ref;

        public PlaceOrderHandler(CartOrderActivity act) {
            ref = new SoftReference<CartOrderActivity>(act);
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
                // The progress dialog opened here is closed in netSuccess or netFailure, because
                // this handler has no netFinish.
                ref.get().showProgressDialog(R.string.is_submitting);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            CartOrderActivity act = ref.get();
            if (act != null) {
                // The dialog is removed before parsing, so it closes on both the success and error
                // paths.
                act.removeProgressDialog();
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    // The code "GOOD" means success, and content then holds orderId and
                    // remainPayTime. For any other code, content is a message string shown as a
                    // toast.
                    if (object.getString("code").equals("GOOD")) {
                        object = object.getJSONObject("content");
                        String wholeOrderId = object.getString("orderId");
                        int remainPayTime = object.getInt("remainPayTime");
                        // Passes the order id and remaining pay time to the payment screen, then
                        // closes this screen so the order cannot be placed twice from it.
                        DoPayActivity2.intoActivity(act, wholeOrderId, remainPayTime, 1);
                        act.finish();
                    } else {
                        act.showToast(object.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not the expected JSON leaves the activity open with a
                    // parse-error toast.
                    act.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if (ref.get() != null) {
                // Failure keeps the order screen open so the user can retry.
                ref.get().showToast(R.string.unknown_error);
                ref.get().removeProgressDialog();
            }
        }

    }

    /**
     * Reads mGoodsList directly, so it shows changes once notifyDataSetChanged is called, one
     * picture per item.
     */
    private class GoodsAdapter extends BaseAdapter {

        /**
         * Created with the adapter in setViews, after the content view is set.
         */
        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return mGoodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGoodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Views are recycled through the tag, and only a new view inflates the layout and
            // builds a Holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_place_order_pic, parent, false);
                holder = new Holder();
                convertView.setTag(holder);
                holder.ivGoods = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Each goods item shows its first image, cropped to fill, with a default picture until
            // it loads.
            Glide.with(CartOrderActivity.this)
                    .load(mGoodsList.get(position).getGoodsImgUrlOne())
                    .placeholder(R.drawable.default_tea_product).centerCrop().into(holder.ivGoods);
            return convertView;
        }
    }

    private class Holder {
        /**
         * Cached image view so recycled rows skip findViewById.
         */
        ImageView ivGoods;
    }

    /**
     * Unlike PlaceOrderHandler, every failure here closes the activity, because the order screen
     * is not shown without its coupon data.
     */
    private static class CouponHandler extends NetHandler {

        private SoftReference<CartOrderActivity> ref;

        public CouponHandler(CartOrderActivity act) {
            ref = new SoftReference<CartOrderActivity>(act);
        }

        @Override
        public void netNull() {
            // With no network, a toast is shown and the order screen closes.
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
            CartOrderActivity act = ref.get();
            if (act != null) {
                try {
                    // availableList and unavailableList arrive as JSON strings and are parsed by
                    // Gson into Coupon lists using the TypeToken type.
                    JSONObject object = new JSONObject((String) msg.obj);
                    if (object.getString("code").equals("GOOD")) {
                        object = object.getJSONObject("content");

                        Type type = new TypeToken<List<Coupon>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<Coupon> ableCouponList = gson.fromJson(object.getString("availableList"), type);
                        List<Coupon> unableCouponList = gson.fromJson(object.getString("unavailableList"), type);
                        // setCouponList must run first, because selectMaxCouponWhenFirst reads the
                        // mAbleList it creates.
                        act.setCouponList(ableCouponList, unableCouponList);
                        act.selectMaxCouponWhenFirst();
                    } else {
                        // A server refusal shows its message and closes the screen.
                        act.showToast(object.getString("content"));
                        act.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply also closes the screen after a parse-error toast.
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
            // Closes the loading dialog after success or failure alike.
            if (ref.get() != null) {
                ref.get().removeProgressDialog();
            }
        }
    }
}
