/*
 * Shows the after-sale detail of one custom teapot order and lets the user file an after-sale
 * request for it. The order id comes from the launching intent in setViews, and doOtherEvents
 * posts it to the detail endpoint. DetailHandler parses the reply and hands a TeapotOrderDetail to
 * setOrderInfo, which fills the views and then calls setDiyOptions. The submit button checks the
 * three form fields and calls applyAfterSale. On success, ApplyHandler announces status 6 for the
 * order through MyActivityManager and closes the screen. Both handlers reach the activity only
 * through a SoftReference, so each callback checks it for null first.
 */
package com.dallara.diy_teapot.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.entity.Material;
import com.dallara.diy_teapot.entity.TeapotOrderDetail;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.util.StrUtil;

import java.lang.ref.SoftReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to activity_teapot_abnormal_order. The view fields are filled once in findViews and used
 * later by setOrderInfo and setDiyOptions.
 */
public class TeapotAbnormalOrderDetailActivity extends BaseActivity {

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
    private ViewStub mVsPack;
    private ViewStub mVsText;
    private ViewStub mVsDraw;
    private TextView mTvLeaveMsg;
    private TextView mTvTotalPrice;
    private LinearLayout mLlAutoReceive;
    private TextView mTvAutoReceiveTime;
    private TextView mTvCreateTime;
    private TextView mTvPayTime;
    private TextView mTvDeliveryTime;
    private TextView mTvReceiveTime;
    private LinearLayout mLlCustomerService;
    private EditText mEtContactName;
    private EditText mEtContactTel;
    private EditText mEtQuestionDes;
    private TextView mTvFeedStatus;
    private TextView mTvFeedContent;
    private TextView mTvTip;
    private TextView mTvSubmit;

    /**
     * Read from the "orderId" intent extra and sent unchanged in both request bodies. It is also
     * read back through getOrderId when the status change is announced.
     */
    private String mOrderId;
    /**
     * Assigned at the top of setOrderInfo. setDiyOptions reads the detail from this field, so it
     * must be set before that method runs.
     */
    private TeapotOrderDetail mDetail;
    /**
     * Holds the pieces of the detail's semicolon-separated DIY property string. Only indexes 0 and
     * 1 are shown.
     */
    String[] diyProperties;

    @Override
    protected int findContentView() {
        return R.layout.activity_teapot_abnormal_order;
    }

    @Override
    protected void findViews() {
        mIvBack = findAndCastView(R.id.iv_back);
        mTvOrderCode = findAndCastView(R.id.tv_order_code);
        mTvReceiverName = findAndCastView(R.id.tv_receiver_name);
        mTvReceiverTel = findAndCastView(R.id.tv_receiver_tel);
        mTvReceiverAddress = findAndCastView(R.id.tv_receiver_address);
        mIvSellerHead = findAndCastView(R.id.iv_seller_head);
        mTvSellerName = findAndCastView(R.id.tv_seller_name);
        mTvOrderState = findAndCastView(R.id.tv_order_state);
        mIvProductPic = findAndCastView(R.id.iv_product_pic);
        mTvPrice = findAndCastView(R.id.tv_price);
        mTvCount = findAndCastView(R.id.tv_count);
        mTvProductName = findAndCastView(R.id.tv_product_name);
        mTvArtisan = findAndCastView(R.id.tv_artisan);
        mTvTime = findAndCastView(R.id.tv_time);
        mVsDiyOptions = findAndCastView(R.id.viewstub_diy_options);
        mVsPack = findAndCastView(R.id.viewstub_diy_item_0);
        mVsText = findAndCastView(R.id.viewstub_diy_item_1);
        mVsDraw = findAndCastView(R.id.viewstub_diy_item_2);
        mTvLeaveMsg = findAndCastView(R.id.tv_leave_msg);
        mTvTotalPrice = findAndCastView(R.id.tv_total_price);
        mLlAutoReceive = findAndCastView(R.id.ll_auto_receive);
        mTvAutoReceiveTime = findAndCastView(R.id.tv_auto_receive_left_time);
        mTvCreateTime = findAndCastView(R.id.tv_create_time);
        mTvPayTime = findAndCastView(R.id.tv_pay_time);
        mTvDeliveryTime = findAndCastView(R.id.tv_delivery_time);
        mTvReceiveTime = findAndCastView(R.id.tv_receive_time);
        mLlCustomerService = findAndCastView(R.id.ll_customer_service);
        mEtContactName = findAndCastView(R.id.et_contact_name);
        mEtContactTel = findAndCastView(R.id.et_contact_tel);
        mEtQuestionDes = findAndCastView(R.id.et_question_describe);
        mTvFeedStatus = findAndCastView(R.id.tv_feedback_status);
        mTvFeedContent = findAndCastView(R.id.tv_feedback_content);
        mTvTip = findAndCastView(R.id.tv_tip);
        mTvSubmit = findAndCastView(R.id.tv_submit);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // Stored here so that the order id is in place before doOtherEvents starts the detail
        // request.
        mOrderId = getIntent().getStringExtra("orderId");
    }

    @Override
    protected void registerListeners() {
        // One listener serves all three clickable views and tells them apart by view id.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.tv_submit:
                        // The fields are checked in a fixed order: name, then phone, then
                        // description. The first empty one shows its toast and stops the submit.
                        // Because of trim(), a field holding only spaces counts as empty.
                        String contactName = mEtContactName.getText().toString().trim();
                        if (contactName.isEmpty()) {
                            showToast(R.string.need_input_contact_name);
                            break;
                        }
                        String contactTel = mEtContactTel.getText().toString().trim();
                        if (contactTel.isEmpty()) {
                            showToast(R.string.need_input_contact_tel);
                            break;
                        }
                        String des = mEtQuestionDes.getText().toString().trim();
                        if (des.isEmpty()) {
                            showToast(R.string.need_input_question_describe);
                            break;
                        }
                        // Runs only when all three checks pass. The trimmed values are what gets
                        // sent.
                        applyAfterSale(contactName, contactTel, des);
                        break;
                    case R.id.ll_customer_service:
                        // ACTION_DIAL opens the dialer with the number already filled in but does
                        // not place the call.
                        Uri uri = Uri.parse("tel:400-000-0000");
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(dialIntent);
                        break;
                }
            }
        };
        mIvBack.setOnClickListener(l);
        mTvSubmit.setOnClickListener(l);
        mLlCustomerService.setOnClickListener(l);
    }

    @Override
    protected void doOtherEvents() {
        // Loads the detail as soon as the screen's setup steps have run. Until the reply arrives,
        // the views keep their layout defaults.
        getOrderDetail();
    }

    private void getOrderDetail() {
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", mOrderId);
            // The body is {"orderId": ...}. DetailHandler drives the progress dialog and parses
            // the response.
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/custom?methods=afterSaleDiyOrderDes",
                    object.toString(), new DetailHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applyAfterSale(String contactName, String contactTel, String des) {
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", mOrderId);
            object.put("contactName", contactName);
            object.put("contactPhoneNum", contactTel);
            object.put("problem", des);
            // The keys orderId, contactName, contactPhoneNum and problem are the fields the apply
            // endpoint receives. The reply goes to ApplyHandler.
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/custom?methods=applyDiyAfterSale",
                    object.toString(), new ApplyHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every section from one detail object in the order the screen lays them out.
     * Status-dependent parts come last, and the DIY option stubs are filled at the very end.
     */
    private void setOrderInfo(TeapotOrderDetail detail) {
        mDetail = detail;
        mTvOrderCode.setText(getString(R.string.order_code, detail.getOrderCode()));
        //收货人信息
        mTvReceiverName.setText(detail.getReceiveName());
        mTvReceiverTel.setText(detail.getReceivePhone());
        mTvReceiverAddress.setText(detail.getReceiveAddress());

        //商家信息
        Glide.with(this).load(detail.getBuyerHeadUrl()).fitCenter().into(mIvSellerHead);
        mTvSellerName.setText(detail.getBuyerName());

        //产品
        Glide.with(this).load(detail.getGoodsImgUrl()).fitCenter().into(mIvProductPic);
        mTvProductName.setText(detail.getGoodsName());
        mTvPrice.setText(getString(R.string.price, detail.getGoodsPrice()));
        mTvCount.setText(getString(R.string.buy_count, detail.getBuyCount()));

        // For example, "X;Y" splits into ["X", "Y"], so the artisan label gets "X" and the time
        // label gets "Y". The string needs at least two parts for index 1 to exist.
        diyProperties = detail.getDiyProperties().split(";");
        mTvArtisan.setText(diyProperties[0]);
        mTvTime.setText(diyProperties[1]);

        //留言
        mTvLeaveMsg.setText(getString(R.string.leave_msg, detail.getBuyerMessage()));

        //总价
        mTvTotalPrice.setText(getString(R.string.total_price_structure, detail.getPayCash()));

        //订单信息
        mTvCreateTime.setText(getString(R.string.order_create_time, detail.getOrderCreateTime()));

        // Each time row is made visible only when its value is non-empty. Otherwise it keeps the
        // visibility set in the layout.
        String payTime = detail.getPayTime();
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

        //待收货状态才显示自动确认收货
        if (detail.getOrderStatus().equals("3")) {
            mLlAutoReceive.setVisibility(View.VISIBLE);
            // The remaining time comes from the send time passed through
            // StrUtil.getAutoReceiveLeftTime, which is why this row only makes sense once the
            // order has been sent.
            mTvAutoReceiveTime.setText(getString(R.string.auto_sure_receive_left_time, StrUtil.getAutoReceiveLeftTime(detail.getSendTime())));
        }

        //订单状态及售后信息
        String orderStatus = mDetail.getOrderStatus();
        // Status codes "2" to "7" each map to a fixed label. Any other code leaves the label as
        // the layout set it.
        if (orderStatus.equals("2"))
            mTvOrderState.setText("待发货");
        else if (orderStatus.equals("3"))
            mTvOrderState.setText("待收货");
        else if (orderStatus.equals("4"))
            mTvOrderState.setText("待评价");
        else if (orderStatus.equals("5"))
            mTvOrderState.setText("完成");
        else if (orderStatus.equals("6"))
            mTvOrderState.setText("售后中");
        else if (orderStatus.equals("7"))
            mTvOrderState.setText("售后完成");

        // Statuses "6" and "7" mean a request was already filed. The form turns read-only and
        // shows the stored contact name, phone and problem instead of taking new input.
        if (orderStatus.equals("6") || orderStatus.equals("7")) {
            mTvTip.setVisibility(View.GONE);
            mTvSubmit.setVisibility(View.GONE);
            mEtContactName.setEnabled(false);
            mEtContactTel.setEnabled(false);
            mEtQuestionDes.setEnabled(false);
            mEtContactName.setText(detail.getContactName());
            mEtContactTel.setText(detail.getContactPhoneNum());
            mEtQuestionDes.setText(detail.getProblem());

            // While the request is in progress (status 6), there is no feedback text, so that view
            // is hidden. Once it is finished (status 7), the feedback text is shown.
            if (orderStatus.equals("6")) {
                mTvFeedStatus.setText(R.string.after_sale_ing);
                mTvFeedContent.setVisibility(View.GONE);
            } else if (orderStatus.equals("7")) {
                mTvFeedStatus.setText(R.string.after_sale_finish);
                mTvFeedContent.setText(detail.getFeedback());
            }
        } else {
            // For any other status, no request exists yet, so both feedback views are hidden and
            // the form stays editable.
            mTvFeedStatus.setVisibility(View.GONE);
            mTvFeedContent.setVisibility(View.GONE);
        }

        // Called last because it reads mDetail, which was assigned at the start of this method.
        setDiyOptions();
    }

    /**
     * Walks the custom item list and inflates the stub for each known item type: potPack,
     * potEngrave or potDraw. Any other type is skipped. A stub can be inflated only once, so each
     * type may appear once in the list and this method may run only once. Each match adds "·" plus
     * its name to a summary. For example, potPack then potDraw gives "·包装·刻画", and substring(1)
     * turns that into "包装·刻画".
     */
    private void setDiyOptions() {
        List<Material> list = mDetail.getCustomList();
        String ss = "";
        for (Material item : list) {
            String type = item.getItemType();
            if (type.equals("potPack")) {//包装
                ss += "·包装";
                View packView = mVsPack.inflate();
                // An isReturn value of 1 shows the return marker on that item. Any other value
                // leaves the marker as the layout set it.
                if (item.getIsReturn() == 1) {
                    packView.findViewById(R.id.tv_return_goods).setVisibility(View.VISIBLE);
                }
                ((TextView) packView.findViewById(R.id.tv_type_name)).setText("包装");
                ((TextView) packView.findViewById(R.id.tv_price)).setText("￥" + item.getAffectPrice());
                ImageView ivPic = (ImageView) packView.findViewById(R.id.iv_pic);
                Glide.with(this).load(item.getItemImgUrl()).into(ivPic);
                ((TextView) packView.findViewById(R.id.tv_name)).setText(item.getItemName());
            } else if (type.equals("potEngrave")) {//刻字
                ss += "·刻字";
                View textView = mVsText.inflate();
                if (item.getIsReturn() == 1) {
                    textView.findViewById(R.id.tv_return_goods).setVisibility(View.VISIBLE);
                }
                ((TextView) textView.findViewById(R.id.tv_type_name)).setText("刻字");
                ((TextView) textView.findViewById(R.id.tv_price)).setText("￥" + item.getAffectPrice());
                ImageView ivPic = (ImageView) textView.findViewById(R.id.iv_pic);
                Glide.with(this).load(item.getItemImgUrl()).into(ivPic);
                ((TextView) textView.findViewById(R.id.tv_name)).setText(item.getItemName());
                // Only the engraving item shows the EditText. It holds the order-level engrave
                // message, not a value taken from the item.
                EditText et = (EditText) textView.findViewById(R.id.et_draw_text);
                et.setVisibility(View.VISIBLE);
                et.setText(mDetail.getEngraveMessage());
            } else if (type.equals("potDraw")) {//刻画
                ss += "·刻画";
                View drawView = mVsDraw.inflate();
                if (item.getIsReturn() == 1) {
                    drawView.findViewById(R.id.tv_return_goods).setVisibility(View.VISIBLE);
                }
                ((TextView) drawView.findViewById(R.id.tv_type_name)).setText("刻画");
                ((TextView) drawView.findViewById(R.id.tv_price)).setText("￥" + item.getAffectPrice());
                ImageView ivPic = (ImageView) drawView.findViewById(R.id.iv_pic);
                Glide.with(this).load(item.getItemImgUrl()).into(ivPic);
                ((TextView) drawView.findViewById(R.id.tv_name)).setText(item.getItemName());
            }
        }
        // The summary stub is inflated even when the list is empty. In that case the summary is
        // blank and only the extra cost is shown.
        View ll_diy_options = mVsDiyOptions.inflate();
        ((TextView) ll_diy_options.findViewById(R.id.tv_diy_options)).setText(ss.isEmpty() ? "" : ss.substring(1));
        ((TextView) ll_diy_options.findViewById(R.id.tv_diy_extra_cost)).setText("￥" + mDetail.getExtraPrice());
    }

    /**
     * Lets the static ApplyHandler read the order id through its reference to the activity.
     */
    private String getOrderId() {
        return mOrderId;
    }

    /**
     * Static, so it holds no implicit link to the activity. The SoftReference may be cleared, in
     * which case each callback does nothing.
     */
    private static class DetailHandler extends NetHandler {

        private SoftReference<TeapotAbnormalOrderDetailActivity> mRef;

        public DetailHandler(TeapotAbnormalOrderDetailActivity act) {
            mRef = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if (mRef.get() != null)
                mRef.get().showToast(R.string.no_net);
        }

        @Override
        public void netStart() {
            if (mRef.get() != null)
                mRef.get().showProgressDialog(R.string.is_loading);
        }

        /**
         * msg.obj is read as the raw response string. Only the code "GOOD" leads to display:
         * "content" is parsed by Gson into the detail and passed to setOrderInfo. Any other code
         * is ignored without a message.
         */
        @Override
        public void netSuccess(Message msg) {
            TeapotAbnormalOrderDetailActivity act = mRef.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if (object.getString("code").equals("GOOD")) {
                        String json = object.getString("content");
                        TeapotOrderDetail model = new Gson().fromJson(json, TeapotOrderDetail.class);
                        act.setOrderInfo(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Raised when the response is not JSON or lacks "code" or "content".
                    act.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if (mRef.get() != null)
                mRef.get().showToast(R.string.unknown_error);
        }

        @Override
        public void netFinish() {
            // Closes the dialog that netStart opened.
            if (mRef.get() != null)
                mRef.get().removeProgressDialog();
        }
    }

    /**
     * Mirrors DetailHandler for the apply request. Only netSuccess differs.
     */
    private static class ApplyHandler extends NetHandler {

        private SoftReference<TeapotAbnormalOrderDetailActivity> mRef;

        public ApplyHandler(TeapotAbnormalOrderDetailActivity act) {
            mRef = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if (mRef.get() != null)
                mRef.get().showToast(R.string.no_net);
        }

        @Override
        public void netStart() {
            if (mRef.get() != null)
                mRef.get().showProgressDialog(R.string.is_loading);
        }

        @Override
        public void netSuccess(Message msg) {
            TeapotAbnormalOrderDetailActivity act = mRef.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    // On "GOOD", the user sees a success toast, the new status is announced and
                    // the screen closes. For any other code, the server's "content" string is
                    // shown as the message.
                    if (object.getString("code").equals("GOOD")) {
                        act.showToast(R.string.submit_success);
                        //同步
                        SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
                        bundle.add("key_order_id", act.getOrderId());
                        bundle.add("key_order_new_status", 6);
                        MyActivityManager.getInstance().sync(bundle);
                        act.finish();
                    } else
                        act.showToast(object.getString("content"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    act.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if (mRef.get() != null)
                mRef.get().showToast(R.string.unknown_error);
        }

        @Override
        public void netFinish() {
            if (mRef.get() != null)
                mRef.get().removeProgressDialog();
        }
    }

}
