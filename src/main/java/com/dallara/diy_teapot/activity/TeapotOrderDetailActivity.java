/*
 * Loads one teapot order by the order code passed in the intent, shows its receiver, product,
 * custom options and timeline, and offers the actions that fit its status. doOtherEvents posts the
 * code to the detail service, and DetailHandler parses the JSON reply with Gson and hands the
 * model to setOrderInfo. setOrderInfo fills the views, inflates the custom-option stubs and
 * chooses the action buttons from the status string. The model, the split artisan/time pair and
 * the countdown handler are fields that later clicks read, so the actions depend on a successful
 * load. Confirming receipt and cancelling post the same code to their own endpoints and broadcast
 * the new status through MyActivityManager.
 */
package com.dallara.diy_teapot.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.activity.DoPayActivity2;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.entity.Material;
import com.dallara.diy_teapot.entity.TeapotOrderDetail;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;

import java.lang.ref.SoftReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeapotOrderDetailActivity extends BaseActivity {

    /**
     * The "what" value used only by the pay countdown; onDestroy drops every pending message of
     * mHandler, so no stale tick survives the screen.
     */
    private static final int MSG_TIME_DOWN = 6000;

    private ImageView mIvBack;
    private TextView mTvOrderCode;
    private TextView mTvReceiverName;
    private TextView mTvReceiverTel;
    private TextView mTvReceiverAddress;
    private ImageView mIvSellerHead;
    private TextView mTvSellerName;
    private TextView mTvOrderState;
    private ImageView mIvProductPic;
    private TextView mTvPrice;
    private TextView mTvCount;
    private TextView mTvProductName;
    private TextView mTvArtisan;
    private TextView mTvTime;
    private ViewStub mVsDiyOptions;
    /**
     * One stub per custom-option type; a ViewStub can be inflated only once, so each type expects
     * at most one item per order.
     */
    private ViewStub mVsPack, mVsText, mVsDraw;
    private TextView mTvLeaveMsg;
    private TextView mTvTotalPrice;
    private LinearLayout mLlAutoReceive;
    private TextView mTvAutoReceiveTime;
    private TextView mTvCreateTime;
    private TextView mTvPayTime;
    private TextView mTvDeliveryTime;
    private TextView mTvReceiveTime;
    private TextView mTvCustomerService;
    private TextView mTvToCancel;
    private TextView mTvLogisticsInquire;
    private TextView mTvToComment;
    private TextView mTvToPay;
    private TextView mTvRecognizeReceive;

    /**
     * Set from the intent in setViews and sent as the key of every request; it stays null if the
     * extra is absent.
     */
    private String mOrderCode;
    /**
     * Null until DetailHandler delivers a model; the click actions, the countdown and the option
     * views all read it afterwards.
     */
    private TeapotOrderDetail mDetail;
    /**
     * Created only for unpaid orders (status "1"), so onDestroy checks it for null.
     */
    private TimeHandler mHandler;
    // artisan and production time, separated by ";" in the order data
    String[] diyProperties;

    @Override
    protected int findContentView() {
        return R.layout.activity_teapot_order_detail;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findAndCastView(R.id.iv_back);
        mTvOrderCode = (TextView) findAndCastView(R.id.tv_order_code);
        mTvReceiverName = (TextView) findAndCastView(R.id.tv_receiver_name);
        mTvReceiverTel = (TextView) findAndCastView(R.id.tv_receiver_tel);
        mTvReceiverAddress = (TextView) findAndCastView(R.id.tv_receiver_address);
        mIvSellerHead = (ImageView) findAndCastView(R.id.iv_seller_head);
        mTvSellerName = (TextView) findAndCastView(R.id.tv_seller_name);
        mTvOrderState = (TextView) findAndCastView(R.id.tv_order_state);
        mIvProductPic = (ImageView) findAndCastView(R.id.iv_product_pic);
        mTvPrice = (TextView) findAndCastView(R.id.tv_price);
        mTvCount = (TextView) findAndCastView(R.id.tv_count);
        mTvProductName = (TextView) findAndCastView(R.id.tv_product_name);
        mTvArtisan = (TextView) findAndCastView(R.id.tv_artisan);
        mTvTime = (TextView) findAndCastView(R.id.tv_time);
        mVsDiyOptions = (ViewStub) findAndCastView(R.id.viewstub_diy_options);
        mVsPack = (ViewStub) findAndCastView(R.id.viewstub_diy_item_0);
        mVsText = (ViewStub) findAndCastView(R.id.viewstub_diy_item_1);
        mVsDraw = (ViewStub) findAndCastView(R.id.viewstub_diy_item_2);
        mTvLeaveMsg = (TextView) findAndCastView(R.id.tv_leave_msg);
        mTvTotalPrice = (TextView) findAndCastView(R.id.tv_total_price);
        mLlAutoReceive = (LinearLayout) findAndCastView(R.id.ll_auto_receive);
        mTvAutoReceiveTime = (TextView) findAndCastView(R.id.tv_auto_receive_left_time);
        mTvCreateTime = (TextView) findAndCastView(R.id.tv_create_time);
        mTvPayTime = (TextView) findAndCastView(R.id.tv_pay_time);
        mTvDeliveryTime = (TextView) findAndCastView(R.id.tv_delivery_time);
        mTvReceiveTime = (TextView) findAndCastView(R.id.tv_receive_time);
        mTvCustomerService = (TextView) findAndCastView(R.id.tv_customer_service);
        mTvToCancel = (TextView) findAndCastView(R.id.tv_to_cancel);
        mTvLogisticsInquire = (TextView) findAndCastView(R.id.tv_logistics_inquire);
        mTvToComment = (TextView) findAndCastView(R.id.tv_to_comment);
        mTvToPay = (TextView) findAndCastView(R.id.tv_to_pay);
        mTvRecognizeReceive = (TextView) findAndCastView(R.id.tv_recognize_receive);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // Reads the order code once. getOrderDetail depends on it already being set when
        // doOtherEvents runs.
        mOrderCode = getIntent().getStringExtra("orderCode");
    }

    @Override
    protected void registerListeners() {
        // One listener serves all seven clickable views and dispatches by view id.
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click is dropped before any id check whenever OnClickUtil.isTooFast() returns
                // true.
                if (OnClickUtil.isTooFast()) {
                    return;
                }
                switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_customer_service:
                    Uri uri = Uri.parse("tel:400-000-0000");
                    // ACTION_DIAL only fills in the dialer, so the user still places the call and
                    // no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                    break;
                case R.id.tv_to_cancel:
                    cancelOrder();
                    break;
                case R.id.tv_logistics_inquire:
                    toLogisticsInquire();
                    break;
                case R.id.tv_to_comment:
                    toCommentPage();
                    break;
                case R.id.tv_to_pay:
                    // getRemainPayTime must hold a decimal integer string, because parseInt throws
                    // on anything else; this screen finishes once the pay screen is started.
                    DoPayActivity2.intoActivity(TeapotOrderDetailActivity.this, mOrderCode, Integer.parseInt(mDetail.getRemainPayTime()), 4);
                    finish();
                    break;
                case R.id.tv_recognize_receive:
                    recognizeReceive();
                    break;
                default:
                    break;
                }
            }
        };
        mIvBack.setOnClickListener(l);
        mTvCustomerService.setOnClickListener(l);
        mTvToCancel.setOnClickListener(l);
        mTvToPay.setOnClickListener(l);
        mTvToComment.setOnClickListener(l);
        mTvLogisticsInquire.setOnClickListener(l);
        mTvRecognizeReceive.setOnClickListener(l);
    }

    @Override
    protected void doOtherEvents() {
        // Starts the one detail fetch; everything else on screen waits for its reply.
        getOrderDetail();
    }

    private void getOrderDetail() {
        JSONObject object = new JSONObject();
        try {
            object.put("orderCode", mOrderCode);
            // The body is {"orderCode": code}; a JSONException can come only from put, and then no
            // request is sent and the screen stays empty.
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=redwareMainOrderDetailInfo", object.toString(), new DetailHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for the detail request; a soft reference to the screen lets a late reply skip its
     * work once the activity is gone, which is why each callback checks get() for null.
     */
    private static class DetailHandler extends NetHandler {

        private SoftReference<TeapotOrderDetailActivity> mRef;

        public DetailHandler(TeapotOrderDetailActivity act) {
            mRef = new SoftReference<TeapotOrderDetailActivity>(act);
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
                // The dialog shown here is removed in netFinish, so every outcome clears it.
                mRef.get().showProgressDialog(R.string.is_loading);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            TeapotOrderDetailActivity act = mRef.get();
            if (act == null) {
                return;
            }
            try {
                JSONObject object = new JSONObject((String) msg.obj);
                // A missing "code" field throws and lands in the catch as a parse error; any code
                // other than "GOOD" leaves the screen unfilled with no message.
                if (object.getString("code").equals("GOOD")) {
                    Gson gson = new Gson();
                    // "content" holds the order as a JSON string; Gson returns null for a JSON
                    // null or empty input, which the check below reports as a parse error.
                    TeapotOrderDetail model = gson.fromJson(object.getString("content"), TeapotOrderDetail.class);
                    if (model != null) {
                        act.setOrderInfo(model);
                    } else {
                        act.showToast(R.string.data_parse_error);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                act.showToast(R.string.data_parse_error);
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
     * Renders one model into every field, then builds the option rows and buttons; since it
     * inflates stubs, it can run only once per activity.
     */
    private void setOrderInfo(TeapotOrderDetail detail) {
        mDetail = detail;
        // The code label uses the intent value, not a field of the model.
        mTvOrderCode.setText(getString(R.string.order_code, mOrderCode));
        mTvReceiverName.setText(detail == null ? "" : detail.getReceiveName());
        mTvReceiverTel.setText(detail.getReceivePhone());
        mTvReceiverAddress.setText(detail.getReceiveAddress());
        Glide.with(this).load(detail.getBuyerHeadUrl()).fitCenter().into(mIvSellerHead);
        mTvSellerName.setText(detail.getBuyerName());
        Glide.with(this).load(detail.getGoodsImgUrl()).fitCenter().into(mIvProductPic);
        mTvProductName.setText(detail.getGoodsName());
        mTvPrice.setText(getString(R.string.price, detail.getGoodsPrice()));
        mTvCount.setText(getString(R.string.buy_count, detail.getBuyCount()));
        // The value must contain at least one ";" so that both indexes exist, e.g. "A;B" gives
        // artisan "A" and time "B"; the same array later feeds the logistics and comment screens.
        diyProperties = detail.getDiyProperties().split(";");
        mTvArtisan.setText(diyProperties[0]);
        mTvTime.setText(diyProperties[1]);
        mTvLeaveMsg.setText(getString(R.string.leave_msg, detail.getBuyerMessage()));
        mTvTotalPrice.setText(getString(R.string.total_price_structure, detail.getPayCash()));
        mTvCreateTime.setText(getString(R.string.order_create_time, detail.getOrderCreateTime()));
        String payTime = detail.getPayTime();
        // Pay, delivery and receive times appear only when non-empty; otherwise these views keep
        // their layout visibility.
        if (!TextUtils.isEmpty(payTime)) {
            mTvPayTime.setVisibility(View.VISIBLE);
            mTvPayTime.setText(getString(R.string.order_pay_time, payTime));
        }
        String deliveryTime = detail.getSendTime();
        if (!TextUtils.isEmpty(deliveryTime)) {
            mTvDeliveryTime.setVisibility(View.VISIBLE);
            mTvDeliveryTime.setText(getString(R.string.order_delivery_time, deliveryTime));
        }
        String receiveTime = detail.getRecvTime();
        if (!TextUtils.isEmpty(receiveTime)) {
            mTvReceiveTime.setVisibility(View.VISIBLE);
            mTvReceiveTime.setText(getString(R.string.order_receive_time, receiveTime));
        }
        // Status "3" shows the auto-receive row with the time left, which StrUtil derives from the
        // send time.
        if (detail.getOrderStatus().equals("3")) {
            mLlAutoReceive.setVisibility(View.VISIBLE);
            mTvAutoReceiveTime.setText(getString(R.string.auto_sure_receive_left_time, StrUtil.getAutoReceiveLeftTime(detail.getSendTime())));
        }
        if (detail.getOrderStatus().equals("1")) {
            // awaiting payment: count down the remaining pay time every second
            mTvAutoReceiveTime.setVisibility(View.VISIBLE);
            // The first tick comes one second after load; each tick schedules the next in
            // setTimeDown.
            mHandler = new TimeHandler(this);
            mHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
        }
        // Both calls read mDetail, so they must follow the assignment at the top of this method.
        setDiyOptions();
        refreshOptionView();
    }

    /**
     * Adds one row per known custom item (pack, engrave, draw) by inflating its stub, builds the
     * "·"-joined type summary, then inflates the summary row with the extra price.
     */
    private void setDiyOptions() {
        List<Material> list = mDetail.getCustomList();
        String diyStr = "";
        // A null list throws here; items whose type matches none of the three branches are skipped
        // and add nothing to the summary.
        for (Material item : list) {
            String itemType = item.getItemType();
            if (itemType.equals("potPack")) {
                diyStr = diyStr + "·包装";
                View view = mVsPack.inflate();
                // An isReturn of 1 marks the item as returned by showing the return label.
                if (item.getIsReturn() == 1) {
                    view.findViewById(R.id.tv_return_goods).setVisibility(View.VISIBLE);
                }
                ((TextView) view.findViewById(R.id.tv_type_name)).setText("包装");
                ((TextView) view.findViewById(R.id.tv_price)).setText("￥" + item.getAffectPrice());
                ImageView ivPic = ((ImageView) view.findViewById(R.id.iv_pic));
                Glide.with(this).load(item.getItemImgUrl()).into(ivPic);
                ((TextView) view.findViewById(R.id.tv_name)).setText(item.getItemName());
            } else if (itemType.equals("potEngrave")) {
                diyStr = diyStr + "·刻字";
                View view = mVsText.inflate();
                if (item.getIsReturn() == 1) {
                    view.findViewById(R.id.tv_return_goods).setVisibility(View.VISIBLE);
                }
                ((TextView) view.findViewById(R.id.tv_type_name)).setText("刻字");
                ((TextView) view.findViewById(R.id.tv_price)).setText("￥" + item.getAffectPrice());
                ImageView ivPic = ((ImageView) view.findViewById(R.id.iv_pic));
                Glide.with(this).load(item.getItemImgUrl()).into(ivPic);
                ((TextView) view.findViewById(R.id.tv_name)).setText(item.getItemName());
                TextView tvDrawText = (TextView) view.findViewById(R.id.tv_draw_text);
                tvDrawText.setVisibility(View.VISIBLE);
                // The engraved text comes from the order, not from the item.
                tvDrawText.setText(mDetail.getEngraveMessage());
            } else if (itemType.equals("potDraw")) {
                diyStr = diyStr + "·刻画";
                View view = mVsDraw.inflate();
                if (item.getIsReturn() == 1) {
                    view.findViewById(R.id.tv_return_goods).setVisibility(View.VISIBLE);
                }
                ((TextView) view.findViewById(R.id.tv_type_name)).setText("刻画");
                ((TextView) view.findViewById(R.id.tv_price)).setText("￥" + item.getAffectPrice());
                ImageView ivPic = ((ImageView) view.findViewById(R.id.iv_pic));
                Glide.with(this).load(item.getItemImgUrl()).into(ivPic);
                ((TextView) view.findViewById(R.id.tv_name)).setText(item.getItemName());
            }
        }
        // Inflated after the loop so the summary holds every type; e.g. a pack and an engrave item
        // give "·X·Y", trimmed to "X·Y", while an empty string is kept as is, since substring(1)
        // would throw on it.
        View view = mVsDiyOptions.inflate();
        // drop the leading separator
        ((TextView) view.findViewById(R.id.tv_diy_options)).setText(diyStr.isEmpty() ? diyStr : diyStr.substring(1));
        ((TextView) view.findViewById(R.id.tv_diy_extra_cost)).setText("￥" + mDetail.getExtraPrice());
    }

    /**
     * Maps status codes "0" to "5" to a label and to which of the five action buttons show: "1"
     * pay and cancel, "3" logistics and confirm, "4" comment and logistics, "5" logistics only,
     * "0" and "2" none; any other code leaves the views untouched.
     */
    private void refreshOptionView() {
        String orderStatus = mDetail.getOrderStatus();
        if (orderStatus.equals("0")) {
            mTvOrderState.setText("已关闭");
            mTvToPay.setVisibility(View.GONE);
            mTvToComment.setVisibility(View.GONE);
            mTvToCancel.setVisibility(View.GONE);
            mTvLogisticsInquire.setVisibility(View.GONE);
            mTvRecognizeReceive.setVisibility(View.GONE);
        } else if (orderStatus.equals("1")) {
            mTvOrderState.setText("待支付");
            mTvToPay.setVisibility(View.VISIBLE);
            mTvToComment.setVisibility(View.GONE);
            mTvToCancel.setVisibility(View.VISIBLE);
            mTvLogisticsInquire.setVisibility(View.GONE);
            mTvRecognizeReceive.setVisibility(View.GONE);
        } else if (orderStatus.equals("2")) {
            mTvOrderState.setText("待发货");
            mTvToPay.setVisibility(View.GONE);
            mTvToComment.setVisibility(View.GONE);
            mTvToCancel.setVisibility(View.GONE);
            mTvLogisticsInquire.setVisibility(View.GONE);
            mTvRecognizeReceive.setVisibility(View.GONE);
        } else if (orderStatus.equals("3")) {
            mTvOrderState.setText("待收货");
            mTvToPay.setVisibility(View.GONE);
            mTvToComment.setVisibility(View.GONE);
            mTvToCancel.setVisibility(View.GONE);
            mTvLogisticsInquire.setVisibility(View.VISIBLE);
            mTvRecognizeReceive.setVisibility(View.VISIBLE);
        } else if (orderStatus.equals("4")) {
            mTvOrderState.setText("待评价");
            mTvToPay.setVisibility(View.GONE);
            mTvToComment.setVisibility(View.VISIBLE);
            mTvToCancel.setVisibility(View.GONE);
            mTvLogisticsInquire.setVisibility(View.VISIBLE);
            mTvRecognizeReceive.setVisibility(View.GONE);
        } else if (orderStatus.equals("5")) {
            mTvOrderState.setText("完成");
            mTvToPay.setVisibility(View.GONE);
            mTvToComment.setVisibility(View.GONE);
            mTvToCancel.setVisibility(View.GONE);
            mTvLogisticsInquire.setVisibility(View.VISIBLE);
            mTvRecognizeReceive.setVisibility(View.GONE);
        }
    }

    private void toLogisticsInquire() {
        // Passes the express company and number plus the same product summary the comment page
        // gets, including both split parts.
        TeapotLogisticsActivity.intoActivity(this, mDetail.getExpressCompany(), mDetail.getExpressNo(), mDetail.getGoodsImgUrl(), mDetail.getGoodsName(), mDetail.getGoodsPrice(), mDetail.getBuyCount(), diyProperties[0], diyProperties[1]);
    }

    private void recognizeReceive() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("orderCode", mOrderCode);
            // Same body shape as the detail request; success is handled in RecognizeHandler.
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=confirmHarvest", jObject.toString(), new RecognizeHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for confirming receipt, with the same soft-reference checks as DetailHandler.
     */
    private static class RecognizeHandler extends NetHandler {

        private SoftReference<TeapotOrderDetailActivity> mRef;

        public RecognizeHandler(TeapotOrderDetailActivity act) {
            mRef = new SoftReference<TeapotOrderDetailActivity>(act);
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
                mRef.get().showProgressDialog(R.string.is_submitting);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            TeapotOrderDetailActivity act = mRef.get();
            if (act == null) {
                return;
            }
            try {
                JSONObject jObject = new JSONObject((String) msg.obj);
                if (jObject.getString("code").equals("GOOD")) {
                    act.showToast(R.string.submit_success);
                    // Broadcasts new status 4 so other screens holding this order can update; this
                    // screen stays open and moves on to the comment page.
                    SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
                    bundle.add("key_order_new_status", 4);
                    MyActivityManager.getInstance().sync(bundle);
                    act.toCommentPage();
                } else {
                    // On a non-"GOOD" code the reply's "content" text is shown as the message.
                    act.showToast(jObject.getString("content"));
                }
            } catch (JSONException e) {
                act.showToast(R.string.data_parse_error);
                e.printStackTrace();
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

    private void cancelOrder() {
        JSONObject object = new JSONObject();
        try {
            object.put("orderCode", mOrderCode);
            // Posts the code to the cancel method; CancelHandler closes this screen on success.
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=cancalOrder", object.toString(), new CancelHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static class CancelHandler extends NetHandler {

        /**
         * Holds the base type, since cancelling needs only toast, dialog and finish from the
         * screen.
         */
        private SoftReference<BaseActivity> mRef;

        public CancelHandler(BaseActivity act) {
            mRef = new SoftReference<BaseActivity>(act);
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
                mRef.get().showProgressDialog(R.string.is_submitting);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            BaseActivity act = mRef.get();
            if (act == null) {
                return;
            }
            try {
                JSONObject object = new JSONObject((String) msg.obj);
                if (object.getString("code").equals("GOOD")) {
                    act.showToast(R.string.submit_success);
                    SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
                    // Broadcasts new status 0 before finishing, so screens listening through
                    // MyActivityManager see the cancelled order.
                    bundle.add("key_order_new_status", 0);
                    MyActivityManager.getInstance().sync(bundle);
                    act.finish();
                } else {
                    act.showToast(object.getString("content"));
                }
            } catch (JSONException e) {
                act.showToast(R.string.data_parse_error);
                e.printStackTrace();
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
     * Drives the pay countdown on the thread whose looper it was created on; the soft reference
     * keeps a queued tick from holding the screen.
     */
    private static class TimeHandler extends Handler {

        private SoftReference<TeapotOrderDetailActivity> mRef;

        public TimeHandler(TeapotOrderDetailActivity act) {
            mRef = new SoftReference<TeapotOrderDetailActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only MSG_TIME_DOWN is acted on, and only while the screen is still reachable.
            if (msg.what == MSG_TIME_DOWN) {
                if (mRef.get() != null) {
                    mRef.get().setTimeDown();
                }
            }
        }
    }

    /**
     * One countdown tick: asks the model to advance its remaining time, then either closes the
     * screen or redraws the label and schedules the next tick.
     */
    private void setTimeDown() {
        mDetail.setTimeDown();
        // At zero or below, the order is reported closed and the screen finishes without
        // rescheduling, which ends the loop.
        if (mDetail.getLeftTime() <= 0) {
            showToast(R.string.order_already_close);
            finish();
        } else {
            mTvAutoReceiveTime.setText(getString(R.string.left_time_to_pay, StrUtil.leftPayTime(mDetail.getLeftTime())));
            // Rescheduling only on this branch keeps exactly one tick pending while time remains.
            mHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
        }
    }

    private void toCommentPage() {
        // Uses the order id, not the order code, along with the product summary and both split DIY
        // parts.
        TeapotGoodsCommentActivity.intoActivity(this, mDetail.getOrderId(), mDetail.getGoodsImgUrl(), mDetail.getGoodsName(), mDetail.getGoodsPrice(), mDetail.getBuyCount(), diyProperties[0], diyProperties[1]);
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Drops the pending tick so setTimeDown never runs on a destroyed screen; the null
            // check covers orders that never started a countdown.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }
}
