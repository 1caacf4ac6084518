/*
 * Builds and submits a custom tea order: on start it loads the goods data from the server, either
 * by scene id for a first purchase or by an earlier order id for a repeat purchase. When that data
 * arrives, setGoodsParam fills the page, sets the buy count to the minimum, and requests coupons;
 * the coupon reply is split into usable and unusable lists by the current total, and a first
 * selection is made. Changing the count goes through the count text watcher and then
 * refreshRealPrice, which re-splits the coupons and recomputes the amount to pay. Address, coupon
 * and invoice choices come back through onActivityResult. placeOrder posts every choice and then
 * opens the payment screen. Each network reply is handled by a static handler that reaches the
 * activity through a SoftReference and does nothing once that reference is cleared.
 */
package com.dallara.diy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.DoPayActivity2;
import com.dallara.activity.InvoiceActivity;
import com.dallara.activity.OrderCouponActivity;
import com.dallara.address.activity.AddressManagementActivity;
import com.dallara.base.BaseActivity;
import com.dallara.diy.entity.DiyPlaceOrderParam;
import com.dallara.diy.entity.DiyTeaModel;
import com.dallara.diy.entity.SaveMouldParam;
import com.dallara.diy.widget.DiyTeaListDialog;
import com.dallara.entity.Coupon;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * diy下单页面
 */
public class DiyPlaceOrderActivity extends BaseActivity {

    // 选择地址requestCode
    private static final int REQUEST_CODE_FOR_ADDRESS = 2001;
    // 选择优惠券requestCode
    private static final int REQUEST_CODE_FOR_COUPON = 2002;
    // 选择发票requestCode
    private static final int REQUEST_CODE_FOR_INVOICE = 2003;
    private ImageView mIvBack;
    private LinearLayout mLlReceiver;
    private ImageView mIvProductPic;
    private TextView mTvReceiverName;
    private TextView mTvReceiverTel;
    private TextView mTvReceiverAddress;
    private TextView mTvProductName;
    private TextView mTvPrice;
    private TextView mTvBuyCount;
    private RelativeLayout mRlTeaType;
    private TextView mTvTeaSpec;
    private TextView mTvExpressNote;
    private EditText mEtLeaveMsg;
    private TextView mTvTotalPrice;
    private TextView mTvRealPay;
    private TextView mTvSure;
    private ImageView mIvPlus;
    private ImageView mIvMinus;
    /**
     * Current quantity; it starts at the server's buy limit, and the text watcher pushes it back
     * up to that limit whenever a click takes it lower.
     */
    private int mBuyCount;
    private TextView mTvTeaType;
    /**
     * Stays null until a non-empty tea list arrives, so a tap on the tea row fetches the list
     * while it is null and only shows the dialog afterwards.
     */
    private List<DiyTeaModel> mTeaList;
    private TextView mCouponPrice;// 优惠券抵扣价格
    private TextView mTvAvailableCoupon;// 可用优惠券数量
    private LinearLayout mLlCoupon;
    /**
     * Every coupon the server returned, usable and unusable together; checkAvailableCouponCount
     * re-splits it into mAbleList and mUnableList against the current total each time the count
     * changes.
     */
    private ArrayList<Coupon> mCouponList;
    /**
     * Stays null when the server returns no coupons at all, and the null checks in the price and
     * order code depend on that.
     */
    private ArrayList<Coupon> mAbleList;
    private ArrayList<Coupon> mUnableList;
    /**
     * Sum of the usable cash of the checked coupons; refreshRealPrice subtracts it from price
     * times count, and it stays 0 when no coupon list exists.
     */
    private double mCouponWorthPrice;
    private RelativeLayout mLlInvoice;// 发票布局
    /**
     * Goods and order data from the server; it also receives the selected tea and the mould data,
     * and placeOrder reads most request fields from it. It is null until the goods reply arrives.
     */
    private DiyPlaceOrderParam mOrderParam;
    private TextView tv_inv;// 是否需要发票
    /**
     * Mould data passed in by the caller; when present, setGoodsParam attaches it to the order
     * data and fetches the tea list straight away.
     */
    private SaveMouldParam mMouldParam;
    private String mInvoiceName = "";// 发票名称(企业发票)
    /**
     * Set from the invoice screen's result; the value 2 makes the invoice row show mInvoiceName,
     * and any other value shows the personal label.
     */
    private int mInvoiceType = 0;// 发票类型
    /**
     * Shared by both places that open the tea dialog, so a selection always goes into mOrderParam
     * and the two labels in the same way.
     */
    private DiyTeaListDialog.OnSelectListener mTeaListener;
    /**
     * Non-null only for a repeat purchase; getGoodsInfo uses it to choose between the two goods
     * requests.
     */
    private String mOrderId;
    private TextView tv_add;

    @Override
    protected int findContentView() {
        return R.layout.activity_diy_place_order;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findAndCastView(R.id.iv_back);
        mLlReceiver = (LinearLayout) findAndCastView(R.id.ll_select_receiver);
        mTvReceiverName = (TextView) findAndCastView(R.id.tv_receiver_name);
        mTvReceiverTel = (TextView) findAndCastView(R.id.tv_receiver_tel);
        mTvReceiverAddress = (TextView) findAndCastView(R.id.tv_receiver_address);
        mIvProductPic = (ImageView) findAndCastView(R.id.iv_product_pic);
        mTvProductName = (TextView) findAndCastView(R.id.tv_product_name);
        mTvPrice = (TextView) findAndCastView(R.id.tv_price);
        mTvBuyCount = (TextView) findAndCastView(R.id.tv_buy_count);
        mIvPlus = (ImageView) findAndCastView(R.id.iv_plus);
        mIvMinus = (ImageView) findAndCastView(R.id.iv_minus);
        mRlTeaType = (RelativeLayout) findAndCastView(R.id.rl_tea_type);
        mTvTeaType = (TextView) findAndCastView(R.id.tv_tea_type);
        mTvTeaSpec = (TextView) findAndCastView(R.id.tv_tea_spec);
        mTvExpressNote = (TextView) findAndCastView(R.id.tv_express_note);
        mEtLeaveMsg = (EditText) findAndCastView(R.id.et_leave_msg);
        mTvTotalPrice = (TextView) findAndCastView(R.id.tv_total_price);
        mTvRealPay = (TextView) findAndCastView(R.id.tv_really_pay);
        mTvSure = (TextView) findAndCastView(R.id.tv_sure);
        mLlCoupon = (LinearLayout) findAndCastView(R.id.ll_coupon);
        mCouponPrice = (TextView) findAndCastView(R.id.tv_coupon_worth_price);
        mTvAvailableCoupon = (TextView) findAndCastView(R.id.tv_available_coupon);
        mLlInvoice = (RelativeLayout) findAndCastView(R.id.ll_invoice);
        tv_inv = (TextView) findAndCastView(R.id.tv_inv);
        tv_add = (TextView) findAndCastView(R.id.tv_add);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // A present orderId means a repeat purchase of an earlier order; otherwise mouldParam must
        // be present, because getGoodsInfo reads its scene id.
        mOrderId = getIntent().getStringExtra("orderId");// 再次购买传此参数
        mMouldParam = getIntent().getParcelableExtra("mouldParam");// 模具的参数
        // The listener is built here but used only after mOrderParam exists, since the tea dialog
        // opens only after the goods reply has been handled.
        mTeaListener = new DiyTeaListDialog.OnSelectListener() {
            @Override
            public void onSelect(String teaId, String teaName, String teaSpec) {
                mOrderParam.setTeaParam(teaId, teaName, teaSpec);
                mTvTeaType.setText(teaName);
                mTvTeaSpec.setText(teaSpec);
            }
        };
        // Shows the saved default receiver at once, so an order can be placed without opening the
        // address screen.
        setAddress();
    }

    private void setAddress() {
        // An empty default name counts as having no saved address, and the add-address hint is
        // shown instead of the receiver fields.
        if (TextUtils.isEmpty(PrefersConfig.getInstance().getDefaultReceiverName())) {
            tv_add.setVisibility(View.VISIBLE);
        } else {
            mTvReceiverName.setText(PrefersConfig.getInstance().getDefaultReceiverName());
            mTvReceiverTel.setText(PrefersConfig.getInstance().getDefaultReceiverTel());
            mTvReceiverAddress.setText(PrefersConfig.getInstance().getDefaultReceiverAddress());
            tv_add.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerListeners() {
        // One shared listener handles every clickable view on the page and branches on the view
        // id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                // 选择收货地址
                case R.id.ll_select_receiver:
                    Intent intent = new Intent(DiyPlaceOrderActivity.this, AddressManagementActivity.class);
                    intent.putExtra("selectType", 4);
                    startActivityForResult(intent, REQUEST_CODE_FOR_ADDRESS);
                    break;
                case R.id.iv_minus:// 减件数
                    // The count may drop below the buy limit here; setText calls the text watcher
                    // before refreshRealPrice runs, and the watcher restores the limit, so the
                    // price is always computed with a valid count.
                    mBuyCount--;
                    mTvBuyCount.setText("" + mBuyCount);
                    refreshRealPrice();
                    break;
                case R.id.iv_plus:// 加件数
                    mBuyCount++;
                    mTvBuyCount.setText("" + mBuyCount);
                    refreshRealPrice();
                    break;
                case R.id.rl_tea_type:// 选择茶的品种
                    // The first tap starts a request, and TeaTypeHandler opens the dialog when the
                    // list arrives; later taps open it directly with the current tea preselected.
                    if (mTeaList == null) {
                        getTeaTypeParam();
                    } else {
                        new DiyTeaListDialog(DiyPlaceOrderActivity.this, mTeaList, mOrderParam.getTeaId(), mTeaListener).show();
                    }
                    break;
                case R.id.ll_invoice:// 发票
                    Intent invoiceIntent = new Intent(DiyPlaceOrderActivity.this, InvoiceActivity.class);
                    invoiceIntent.putExtra("invoiceName", mInvoiceName);
                    // The invoice screen receives the type stored in preferences, not
                    // mInvoiceType, together with the name last returned.
                    int invoiceType = PrefersConfig.getInstance().getInvoiceType();
                    invoiceIntent.putExtra("type", invoiceType);
                    startActivityForResult(invoiceIntent, REQUEST_CODE_FOR_INVOICE);
                    break;
                case R.id.ll_coupon:// 选择优惠券
                    Intent couponIntent = new Intent(DiyPlaceOrderActivity.this, OrderCouponActivity.class);
                    // Both lists go to the coupon screen; its result is copied back by position in
                    // syncAbleList, so the returned list must keep this order.
                    couponIntent.putParcelableArrayListExtra("ableList", mAbleList);
                    couponIntent.putParcelableArrayListExtra("unableList", mUnableList);
                    startActivityForResult(couponIntent, REQUEST_CODE_FOR_COUPON);
                    break;
                case R.id.tv_sure:
                    // The receiver phone text is used as the sign that an address is present,
                    // because it stays empty until a default or selected address fills it.
                    if (mTvReceiverTel.getText().toString().isEmpty()) {
                        showToast(R.string.select_receiver_address);
                    } else if (mOrderParam.getTeaId() == null) {
                        showToast(R.string.please_select_tea_type);
                    } else {
                        placeOrder();
                    }
                    break;
                }
            }
        };
        mIvBack.setOnClickListener(listener);
        mLlReceiver.setOnClickListener(listener);
        mIvPlus.setOnClickListener(listener);
        mIvMinus.setOnClickListener(listener);
        mRlTeaType.setOnClickListener(listener);
        mTvSure.setOnClickListener(listener);
        mLlCoupon.setOnClickListener(listener);
        mLlInvoice.setOnClickListener(listener);

        // TextView.setText calls afterTextChanged synchronously, so this check runs on every count
        // change, including the first setText in setGoodsParam.
        mTvBuyCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with a limit of 3, one minus tap on 3 gives 2; the watcher shows a
                // toast, sets the count to 3 and calls setText again, and that second call goes to
                // the else branch.
                if (mBuyCount < mOrderParam.getBuyLimit()) {
                    showToast("至少购买" + mOrderParam.getBuyLimit());
                    mBuyCount = mOrderParam.getBuyLimit();
                    mTvBuyCount.setText("" + mBuyCount);
                } else {
                    // Both labels show the undiscounted total here; on a click path,
                    // refreshRealPrice then overwrites the real pay with the coupon discount
                    // applied.
                    mTvTotalPrice.setText("￥" + MoneyDecimalUtil.mul(mOrderParam.getGoodsPrice(), mBuyCount));
                    mTvRealPay.setText("￥" + MoneyDecimalUtil.mul(mOrderParam.getGoodsPrice(), mBuyCount));
                }
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        // Every later request waits for this reply, because coupons and tea types need the scene
        // and pack ids it returns.
        getGoodsInfo();// 再次购买时，需要传入orderId
    }

    /**
     * 获取diy商品信息，用于生成商品订单
     */
    private void getGoodsInfo() {
        JSONObject object = new JSONObject();
        GoodsInfoHandler handler = new GoodsInfoHandler(this);
        try {
            // 获取diy商品信息
            if (mOrderId == null) {
                object.put("sceneId", mMouldParam.getSceneId());
                object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
                AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=diyGoodsInfo", object.toString(), handler);
            } else {
                object.put("orderId", mOrderId);
                // 再次购买diy商品
                AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=buyDiyAgain", object.toString(), handler);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取生成diy订单优惠券
     */
    private void getCouponList() {
        // Coupon availability is asked for at the current quantity, which at this point is the buy
        // limit set just before by setGoodsParam.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            jsonObject.put("buyCount", mBuyCount);// 购买数量
            jsonObject.put("sceneId", mOrderParam.getSceneId());
            jsonObject.put("storeId", 2600002);// 店铺id
            jsonObject.put("bigSpec", 3);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=addCustomizationOrderCouponInfos",
                    jsonObject.toString(), new CouponHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取模具包下对应茶的种类列表
     */
    private void getTeaTypeParam() {
        // Tea types are listed per scene pack, so this can run only after mOrderParam has been set
        // from the goods reply.
        JSONObject object = new JSONObject();
        try {
            object.put("scenePackId", mOrderParam.getScenePackId());
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=teaLeafList", object.toString(), new TeaTypeHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下单
     */
    private void placeOrder() {
        // Receiver fields are read from the on-screen labels, so they hold whichever address was
        // shown last, the default one or the one returned from the address screen.
        JSONObject object = new JSONObject();
        try {
            object.put("sceneId", mOrderParam.getSceneId());// 球id
            object.put("mouldId", mOrderParam.getMouldId());// 模具id
            object.put("packId", mOrderParam.getPackId());// 包id
            object.put("scenePackId", mOrderParam.getScenePackId());// 球包id
            object.put("teaId", mOrderParam.getTeaId());
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            object.put("receiverName", mTvReceiverName.getText().toString());// 收货人名称
            object.put("receiverPhone", mTvReceiverTel.getText().toString());// 收货人电话
            object.put("receiverAddress", mTvReceiverAddress.getText().toString());// 收货人地址
            object.put("buyCount", mBuyCount);// 购买数量
            object.put("receiptType", mInvoiceType);// 发票类型
            object.put("receiptName", mInvoiceName);// 发票抬头
            object.put("orderMessage", mEtLeaveMsg.getText().toString().trim());// 订单留言
            object.put("synImgUrl", mOrderParam.getSynPicUrl());
            // Both ids are sent even when empty, so the request always carries both coupon fields.
            String platformCouponId = "";// 平台优惠券id
            String shopCouponId = "";// 店家优惠券id
            // mAbleList is null when the server returned no coupons, and then no coupon id is
            // sent.
            if (mAbleList != null) {
                for (Coupon item : mAbleList) {
                    if (item.isCheck()) {
                        // An empty shop id marks a platform coupon and any other value a shop
                        // coupon; if several checked coupons fall in one group, the last one in
                        // list order is the one sent.
                        if (item.getShopId().equals("")) {
                            platformCouponId = item.getCouponId();
                        } else {
                            shopCouponId = item.getCouponId();
                        }
                    }
                }
            }
            object.put("shopCouponId", shopCouponId);
            object.put("platformCouponId", platformCouponId);
            object.put("storeId", 2600002);
            object.put("receiptType", mInvoiceType);// 发票类型
            object.put("receiptName", mInvoiceName);// 发票抬头
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=creatreCustomizationOrder", object.toString(), new OrderHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the create-order reply; on success it opens the payment screen and closes this page,
     * and on failure it only shows a message, so the user can try again.
     */
    private static class OrderHandler extends NetHandler {
        /**
         * Through the soft reference the pending request does not hold the activity strongly; each
         * callback checks for null before using it.
         */
        private SoftReference<DiyPlaceOrderActivity> mRef;

        public OrderHandler(DiyPlaceOrderActivity act) {
            mRef = new SoftReference<>(act);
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
                // netStart and netFinish wrap each request in a progress dialog, which netFinish
                // removes.
                mRef.get().showProgressDialog(R.string.is_submitting);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            DiyPlaceOrderActivity act = mRef.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    String code = object.getString("code");
                    if (code.equals("GOOD")) {
                        object = object.getJSONObject("content");
                        // The reply's content object carries the new order id and the remaining
                        // pay time, which go to the payment screen; this page is then finished so
                        // it cannot be submitted twice.
                        DoPayActivity2.intoActivity(act, object.getString("orderId"), object.getInt("remainPayTime"), 3);
                        act.finish();
                    } else {
                        // On a non-GOOD code the content field holds a message string, which is
                        // shown as it is.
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
            if (mRef.get() != null) {
                mRef.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if (mRef.get() != null) {
                mRef.get().removeProgressDialog();
            }
        }
    }

    /**
     * Handles the tea-type list reply; errors only show messages, so the tea row can be tapped
     * again to retry.
     */
    private static class TeaTypeHandler extends NetHandler {
        private SoftReference<DiyPlaceOrderActivity> mRef;

        public TeaTypeHandler(DiyPlaceOrderActivity act) {
            mRef = new SoftReference<>(act);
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
            DiyPlaceOrderActivity act = mRef.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    String code = object.getString("code");
                    if (code.equals("GOOD")) {
                        // TypeToken keeps the generic element type, so Gson builds DiyTeaModel
                        // objects instead of untyped maps.
                        Type type = new TypeToken<List<DiyTeaModel>>() {
                        }.getType();
                        List<DiyTeaModel> list = new Gson().fromJson(object.getString("content"), type);
                        act.setTeaList(list);
                    } else {
                        act.showToast(object.getString("content"));
                    }
                } catch (JSONException e) {
                    act.showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void netFailure() {
            if (mRef.get() != null) {
                mRef.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if (mRef.get() != null) {
                mRef.get().removeProgressDialog();
            }
        }
    }

    /**
     * Takes the goods reply: it stores the order data, shows the picture, name, price and delivery
     * note, sets the starting count, and then starts the coupon request.
     */
    private void setGoodsParam(DiyPlaceOrderParam param) {
        mOrderParam = param;
        // Only a first purchase has mould data; this call also starts the tea-list request, which
        // opens the tea dialog as soon as the list arrives.
        if (mMouldParam != null) {
            mOrderParam.setMouldParam(mMouldParam);
            getTeaTypeParam();
        }
        Glide.with(this).load(mOrderParam.getSynPicUrl()).fitCenter().into(mIvProductPic);
        mTvProductName.setText(mOrderParam.getSceneOrderName());
        mTvPrice.setText("￥" + mOrderParam.getGoodsPrice());
        // The count starts at the buy limit; the setText below fires the text watcher, which sees
        // a valid count and fills both price labels with the undiscounted total.
        mBuyCount = mOrderParam.getBuyLimit();
        mTvBuyCount.setText("" + mBuyCount);
        mTvExpressNote.setText(mOrderParam.getExpressDes());
        // Called last, because the coupon request sends mBuyCount and the scene id, and both have
        // to be set first.
        getCouponList();
    }

    private void setTeaList(List<DiyTeaModel> list) {
        // On an empty list mTeaList stays null, so the next tap on the tea row asks the server
        // again.
        if (list.isEmpty()) {
            showToast(R.string.find_no_diy_tea);
        } else {
            mTeaList = list;
            // No tea id is passed, so the dialog opens with nothing preselected.
            new DiyTeaListDialog(this, mTeaList, null, mTeaListener).show();
        }
    }

    /**
     * 没有优惠券时隐藏优惠券布局
     */
    private void setCouponList(List<Coupon> ableList, List<Coupon> unableList) {
        // Both server lists are merged because the server's split is not kept;
        // checkAvailableCouponCount redoes it locally against the current total.
        mCouponList = new ArrayList<>();
        mCouponList.addAll(ableList);
        mCouponList.addAll(unableList);
        // With no coupons at all the coupon row is hidden and mAbleList and mUnableList stay null,
        // and the later coupon steps return early on that.
        if (mCouponList.isEmpty()) {
            mLlCoupon.setVisibility(View.GONE);
        } else {
            // Empty lists are created here and filled by checkAvailableCouponCount, which clears
            // and refills them on every call.
            mAbleList = new ArrayList<>();
            mUnableList = new ArrayList<>();
        }
    }

    /**
     * 首次默认选择合适价格最大的可用优惠券
     */
    private void selectMaxCouponWhenFirst() {
        // Picks the starting selection after the first coupon reply and shows the discount and the
        // amount to pay.
        double worthCash = 0;
        if (mAbleList == null || mAbleList.isEmpty()) {
            return;
        }
        String lastShopId = null;
        Coupon coupon = null;
        // Walking from the last coupon to the first, a coupon is checked when its shop id differs
        // from that of the coupon checked just before, so a run of coupons with the same shop id
        // gets only one checked. The comparison with null at the start means the last coupon is
        // always checked.
        for (int i = mAbleList.size() - 1; i >= 0; i--) {
            coupon = mAbleList.get(i);
            // Example: shop ids ["", "", "s1"] with usable cash 5, 3 and 10: index 2 (s1) is
            // checked, index 1 ("") is checked, and index 0 ("") is unchecked, so the discount is
            // 13.
            if (coupon.getShopId().equals(lastShopId)) {
                coupon.setCheck(false);
            } else {
                coupon.setCheck(true);
                lastShopId = coupon.getShopId();
                worthCash = MoneyDecimalUtil.sum(worthCash, coupon.getCouponUsableCash());
            }
        }
        // Stored so that refreshRealPrice can subtract the same discount until a sync recomputes
        // it.
        mCouponWorthPrice = worthCash;
        mCouponPrice.setText("-￥" + StrUtil.getPriceStr(worthCash));
        // Real pay is price times count minus the discount; for example 39.9 × 2 − 13 = 66.8.
        mTvRealPay.setText("￥" + StrUtil.getPriceStr(MoneyDecimalUtil.sub(MoneyDecimalUtil.mul(mOrderParam.getGoodsPrice(), mBuyCount), worthCash)));
    }

    /**
     * 检查可用优惠券个数
     */
    private void checkAvailableCouponCount() {
        // Returns early when no coupons were loaded; mAbleList and mUnableList are null in that
        // case and must not be cleared.
        if (mCouponList == null || mCouponList.isEmpty()) {
            return;
        }
        // Coupons are measured against the undiscounted total for the current count.
        double orginPrice = MoneyDecimalUtil.mul(mOrderParam.getGoodsPrice(), mBuyCount);
        mAbleList.clear();
        mUnableList.clear();
        double shortCash;
        for (Coupon item : mCouponList) {
            // A positive shortfall means the total is below the coupon's required amount. Example:
            // requirement 100 against 39.9 × 2 = 79.8 leaves 20.2, so the coupon becomes unusable.
            shortCash = MoneyDecimalUtil.sub(item.getCouponRequireCash(), orginPrice);
            if (shortCash > 0) {
                item.setShortCash(shortCash);
                // A coupon that becomes unusable is also unchecked, so its value is no longer
                // counted when syncAbleList later sums the checked coupons.
                item.setCheck(false);
                mUnableList.add(item);
            } else {
                mAbleList.add(item);
            }
        }
        // The count label is made invisible rather than gone when no coupon is usable, which keeps
        // the row layout unchanged.
        int count = mAbleList.size();
        if (count == 0) {
            mTvAvailableCoupon.setVisibility(View.INVISIBLE);
        } else {
            mTvAvailableCoupon.setText(count + "张可用");
            mTvAvailableCoupon.setVisibility(View.VISIBLE);
        }
        // Both lists are sorted with the same comparator, giving the order that
        // selectMaxCouponWhenFirst walks and that the coupon screen's result is matched against.
        Collections.sort(mAbleList, Coupon.getComparator());
        Collections.sort(mUnableList, Coupon.getComparator());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is applied only with RESULT_OK and non-null data; a cancelled child screen
        // leaves the page as it was.
        if (requestCode == REQUEST_CODE_FOR_ADDRESS && resultCode == RESULT_OK && data != null) {
            mTvReceiverName.setText(data.getStringExtra("receiverName"));
            mTvReceiverTel.setText(data.getStringExtra("receiverTel"));
            // Only the address from this screen goes through formatReceiverAddress; the default
            // address and setReceiver show their text unchanged.
            mTvReceiverAddress.setText(StrUtil.formatReceiverAddress(data.getStringExtra("receiverAddress")));
            tv_add.setVisibility(View.GONE);
        } else if (requestCode == REQUEST_CODE_FOR_COUPON && resultCode == RESULT_OK && data != null) {
            // The coupon screen returns the usable list with its new check states, and these are
            // copied by position onto mAbleList.
            ArrayList<Coupon> list = data.getParcelableArrayListExtra("list");
            syncAbleList(list);
        } else if (requestCode == REQUEST_CODE_FOR_INVOICE && resultCode == RESULT_OK && data != null) {
            mInvoiceType = data.getIntExtra("invoiceType", 0);
            mInvoiceName = data.getStringExtra("invoiceName");
            // The returned type decides what the invoice row shows, and placeOrder later sends
            // both the type and the name.
            if (mInvoiceType == 2) {
                tv_inv.setText(mInvoiceName);
            } else {
                tv_inv.setText("个人");
            }

        }
    }

    /**
     * @param receiverName
     * @param receiverTel
     * @param receiverAddress
     * @描述:设置收货地址参数
     */
    public void setReceiver(String receiverName, String receiverTel, String receiverAddress) {
        mTvReceiverName.setText(receiverName);
        mTvReceiverTel.setText(receiverTel);
        mTvReceiverAddress.setText(receiverAddress);
        tv_add.setVisibility(View.GONE);
    }

    /**
     * 刷新实际付款并重新获取可用优惠券
     */
    private void refreshRealPrice() {
        // Taken before the coupon re-split; it only depends on the price and the count, so the
        // order of these steps does not change it.
        double realPrice = MoneyDecimalUtil.mul(mOrderParam.getGoodsPrice(), mBuyCount);
        // Re-splitting first lets coupons that became unusable at the new count be unchecked, so
        // they drop out of the discount.
        checkAvailableCouponCount();
        if (mAbleList != null) {
            // Passing mAbleList to itself copies nothing new and only re-sums the checked coupons
            // into mCouponWorthPrice.
            syncAbleList(mAbleList);
        }
        // When no coupon list exists, this line sets real pay using the stored discount, which is
        // still 0.
        mTvRealPay.setText("￥" + StrUtil.getPriceStr(MoneyDecimalUtil.sub(realPrice, mCouponWorthPrice)));
    }

    /**
     * 将更改的数据拷贝到可用优惠券集合
     *
     * @param list 可用优惠券集合
     */
    private void syncAbleList(ArrayList<Coupon> list) {
        // The loop goes over the size of the given list and indexes mAbleList by position, so it
        // relies on the given list being no longer than mAbleList and in the same order.
        int count = list.size();
        Coupon copyCoupon;
        double couponWorth = 0;
        for (int i = 0; i < count; i++) {
            // Check states are copied onto the objects in mAbleList, so placeOrder and later syncs
            // see the user's choice.
            copyCoupon = mAbleList.get(i);
            copyCoupon.setCheck(list.get(i).isCheck());
            if (copyCoupon.isCheck()) {
                couponWorth = MoneyDecimalUtil.sum(couponWorth, copyCoupon.getCouponUsableCash());
            }
        }
        // Example: checked coupons worth 5 and 3 give 8; at 39.9 × 2 the real pay shown is 79.8 −
        // 8 = 71.8.
        mCouponWorthPrice = couponWorth;
        mCouponPrice.setText("-￥" + StrUtil.getPriceStr(couponWorth));
        mTvRealPay.setText("￥" + StrUtil.getPriceStr(MoneyDecimalUtil.sub(MoneyDecimalUtil.mul(mOrderParam.getGoodsPrice(), mBuyCount), couponWorth)));
    }

    /**
     * Handles the goods reply, which everything else on the page depends on; on a non-GOOD code, a
     * parse error or a network failure it finishes the activity instead of leaving an unusable
     * page.
     */
    private static class GoodsInfoHandler extends NetHandler {
        private SoftReference<DiyPlaceOrderActivity> mRefernence;

        public GoodsInfoHandler(DiyPlaceOrderActivity act) {
            mRefernence = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if (mRefernence.get() != null) {
                mRefernence.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netStart() {
            if (mRefernence.get() != null) {
                mRefernence.get().showProgressDialog(R.string.is_loading);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            DiyPlaceOrderActivity act = mRefernence.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    String code = object.getString("code");
                    if (code.equals("GOOD")) {
                        // The dialog is removed here because this handler has no netFinish
                        // override; it is removed before setGoodsParam starts the follow-up
                        // requests, which show their own dialogs.
                        act.removeProgressDialog();
                        // content为一个diy球商品的订单实体
                        DiyPlaceOrderParam param = new Gson().fromJson(object.getString("content"), DiyPlaceOrderParam.class);
                        act.setGoodsParam(param);// 为订单设置参数，且获取茶的种类(如果是首次购买而非再次购买)
                    } else {
                        // The server message is shown and the page is closed, since no order can
                        // be built without the goods data.
                        act.showToast(object.getString("content"));
                        act.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    act.showToast(R.string.data_parse_error);
                    act.finish();
                }
            }
        }

        @Override
        public void netFailure() {
            if (mRefernence.get() != null) {
                mRefernence.get().showToast(R.string.unknown_error);
                mRefernence.get().finish();
            }
        }
    }

    /**
     * Handles the coupon reply and runs the three coupon steps in the order they need: store and
     * merge, split by price, then choose the first selection.
     */
    private static class CouponHandler extends NetHandler {
        private SoftReference<DiyPlaceOrderActivity> mReference;

        public CouponHandler(DiyPlaceOrderActivity act) {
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
            DiyPlaceOrderActivity activity = mReference.get();
            if (activity != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    String code = object.getString("code");
                    if (code.equals("GOOD")) {
                        object = object.getJSONObject("content");
                        Type type = new TypeToken<List<Coupon>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<Coupon> ableCouponList = gson.fromJson(object.getString("availableList"), type);
                        List<Coupon> unableCouponList = gson.fromJson(object.getString("unavailableList"), type);
                        // The two server lists are passed in only to be merged; their server-side
                        // split is replaced by the local one made in the next call.
                        activity.setCouponList(ableCouponList, unableCouponList);
                        activity.checkAvailableCouponCount();
                        activity.selectMaxCouponWhenFirst();
                    } else {
                        activity.showToast(object.getString("content"));
                        // A coupon error closes the whole page, just as a goods error does.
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
            // Only the NetHandler default failure handling runs, so this page stays open after a
            // coupon network failure.
            super.netFailure();
        }

        @Override
        public void netFinish() {
            if (mReference.get() != null) {
                mReference.get().removeProgressDialog();
            }
        }
    }

}
