/*
 * Shows one DIY order's details next to an after-sale form and submits that form. setViews reads
 * the orderId extra, and doOtherEvents fetches the detail. DetailHandler then passes the parsed
 * DiyOrderDetail to setOrderInfo, which fills the views and, based on the order status, either
 * leaves the form editable or locks it with the answers already stored. Tapping submit checks the
 * three form fields, and applyAfterSale posts them. On success, ApplyHandler broadcasts a status
 * change to 6 through MyActivityManager and closes the screen. Both handlers show a progress
 * dialog in netStart and remove it in netFinish.
 */
package com.dallara.diy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy.entity.DiyOrderDetail;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.util.StrUtil;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyAbnormalOrderActivity extends BaseActivity {

    private ImageView mIvBack;
    private TextView mTvOrderCode;
    private TextView mTvReceiverName;
    private TextView mTvReceiverTel;
    private TextView mTvReceiverAddress;
    private TextView mTvTeaName;
    private ImageView mIvProductPic;
    private TextView mTvProductName;
    private TextView mTvPrice;
    private TextView mTvCount;
    private TextView mTvCoin;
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
     * Read from the "orderId" intent extra, which DiyAbnormalListActivity sets when a row is
     * tapped. It is sent in both the detail request and the after-sale request.
     */
    private String mOrderId;

    @Override
    protected int findContentView() {
        return R.layout.activity_diy_abnormal_order;
    }

    @Override
    protected void findViews() {

        mIvBack = findAndCastView(R.id.iv_back);
        mTvOrderCode = findAndCastView(R.id.tv_order_code);
        mTvReceiverName = findAndCastView(R.id.tv_receiver_name);
        mTvReceiverTel = findAndCastView(R.id.tv_receiver_tel);
        mTvReceiverAddress = findAndCastView(R.id.tv_receiver_address);
        mTvTeaName = findAndCastView(R.id.tv_tea_name);
        mIvProductPic = findAndCastView(R.id.iv_product_pic);
        mTvProductName = findAndCastView(R.id.tv_product_name);
        mTvPrice = findAndCastView(R.id.tv_price);
        mTvCount = findAndCastView(R.id.tv_count);
        mTvCoin = findAndCastView(R.id.tv_coin);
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

        mOrderId = getIntent().getStringExtra("orderId");
    }

    /**
     * A single listener serves the back, customer-service and submit views and dispatches on the
     * view id.
     */
    @Override
    protected void registerListeners() {

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.ll_customer_service:
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Uri uri = Uri.parse("tel:400-000-0000");
                        Intent telIntent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(telIntent);
                        break;
                    // Fields are trimmed and checked in the order name, phone, problem. The first
                    // empty one shows its own toast, and break leaves the switch without sending.
                    // A name of only spaces trims to "" and stops at the first check.
                    case R.id.tv_submit:
                        String name = mEtContactName.getText().toString().trim();
                        if (name.isEmpty()) {
                            showToast(R.string.need_input_contact_name);
                            break;
                        }
                        String tel = mEtContactTel.getText().toString().trim();
                        if (tel.isEmpty()) {
                            showToast(R.string.need_input_contact_tel);
                            break;
                        }
                        String problem = mEtQuestionDes.getText().toString().trim();
                        if (problem.isEmpty()) {
                            showToast(R.string.need_input_question_describe);
                            break;
                        }
                        applyAfterSale(name, tel, problem);
                        break;
                }
            }
        };

        mIvBack.setOnClickListener(listener);
        mTvSubmit.setOnClickListener(listener);
        mLlCustomerService.setOnClickListener(listener);
    }

    /**
     * The detail is fetched each time the screen is set up. The form fields stay empty unless
     * setOrderInfo fills them.
     */
    @Override
    protected void doOtherEvents() {

        getOrderDetail();
    }

    /**
     * Sends only the order id, and the reply goes to a new DetailHandler. A JSONException while
     * building the body only prints the stack trace, so no request goes out.
     */
    private void getOrderDetail() {

        JSONObject object = new JSONObject();
        try {
            object.put("orderId", mOrderId);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=afterSaleDiyOrderDes",
                    object.toString(), new DetailHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the order id with the contact name, phone and problem text. Validation has already
     * happened in the submit click, and the reply goes to a new ApplyHandler.
     */
    private void applyAfterSale(String name, String tel, String problem) {

        JSONObject object = new JSONObject();
        try {
            object.put("orderId", mOrderId);
            object.put("contactName", name);
            object.put("contactPhoneNum", tel);
            object.put("problem", problem);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=applyDiyAfterSale",
                    object.toString(), new ApplyHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every detail view from the parsed model, passing prices, counts, coin value and
     * message through formatted string resources. Optional rows are made visible only when their
     * data is present; otherwise they are left as they are.
     */
    private void setOrderInfo(DiyOrderDetail detail) {

        mTvOrderCode.setText(getString(R.string.order_code, detail.getOrderCode()));
        mTvReceiverName.setText(detail.getReceiverName());
        mTvReceiverTel.setText(detail.getReceiverPhone());
        mTvReceiverAddress.setText(detail.getReceiverAddress());
        mTvTeaName.setText(detail.getDiyProperties());

        Glide.with(this).load(detail.getGoodsImageUrl()).fitCenter().into(mIvProductPic);
        mTvProductName.setText(detail.getSceneOrderName());
        mTvPrice.setText(getString(R.string.price, detail.getGoodsPrice()));
        mTvCount.setText(getString(R.string.buy_count, detail.getBuyCount()));
        mTvCoin.setText(getString(R.string.coin_pay_worth, detail.getCoinUsePrice()));
        mTvLeaveMsg.setText(getString(R.string.leave_msg, detail.getBuyerMessage()));
        mTvTotalPrice.setText(getString(R.string.total_price_structure, detail.getPayCash()));

        // The status is compared as a string. Only "3" shows the auto-receive row, with the
        // remaining time computed by StrUtil from the send time.
        String orderStatus = detail.getOrderStatus();
        if (orderStatus.equals("3")) {
            mLlAutoReceive.setVisibility(View.VISIBLE);
            mTvAutoReceiveTime.setText(getString(R.string.auto_sure_receive_left_time,
                    StrUtil.getAutoReceiveLeftTime(detail.getSendTime())));
        }
        mTvCreateTime.setText(getString(R.string.order_create_time, detail.getOrderCreateTime()));
        mTvPayTime.setText(getString(R.string.order_pay_time, detail.getPayTime()));

        // Delivery and receive times are shown only when non-empty; TextUtils.isEmpty treats null
        // and "" alike.
        String deliveryTime = detail.getSendTime();
        if (!TextUtils.isEmpty(deliveryTime)) {
            mTvDeliveryTime.setVisibility(View.VISIBLE);
            mTvDeliveryTime.setText(getString(R.string.order_delivery_time, deliveryTime));
        }

        String receiveTime = detail.getReceiveTime();
        if (!TextUtils.isEmpty(receiveTime)) {
            mTvReceiveTime.setVisibility(View.VISIBLE);
            mTvReceiveTime.setText(getString(R.string.order_receive_time, receiveTime));
        }

        // Statuses "6" and "7" lock the form: the three fields are disabled and filled with the
        // stored contact, phone and problem, and the tip and submit button are removed. Status "6"
        // is also the value ApplyHandler broadcasts after a submit. Any other status hides both
        // feedback views and leaves the form editable.
        if (orderStatus.equals("6") || orderStatus.equals("7")) {
            mTvTip.setVisibility(View.GONE);
            mTvSubmit.setVisibility(View.GONE);

            mEtContactName.setEnabled(false);
            mEtContactTel.setEnabled(false);
            mEtQuestionDes.setEnabled(false);
            mEtContactName.setText(detail.getContactName());
            mEtContactTel.setText(detail.getContactPhoneNum());
            mEtQuestionDes.setText(detail.getProblem());

            // "6" shows the in-progress label and hides the feedback text; "7" shows the finished
            // label together with the feedback text.
            if (orderStatus.equals("6")) {
                mTvFeedStatus.setText(R.string.after_sale_ing);
                mTvFeedContent.setVisibility(View.GONE);
            } else if (orderStatus.equals("7")) {
                mTvFeedStatus.setText(R.string.after_sale_finish);
                mTvFeedContent.setText(detail.getFeedback());
            }
        } else {
            mTvFeedStatus.setVisibility(View.GONE);
            mTvFeedContent.setVisibility(View.GONE);
        }
    }

    /**
     * Read by ApplyHandler to put this order's id into the sync bundle.
     */
    private String getOrderId() {
        return mOrderId;
    }

    /**
     * Drives the detail request. Like ApplyHandler, it keeps the activity in a SoftReference and
     * skips each callback once that reference is cleared.
     */
    private static class DetailHandler extends NetHandler {

        private SoftReference<DiyAbnormalOrderActivity> mRef;

        public DetailHandler(DiyAbnormalOrderActivity act) {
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

        /**
         * Only code "GOOD" fills the views. Any other code leaves them unfilled and shows no
         * message, and a malformed reply shows the parse-error toast.
         */
        @Override
        public void netSuccess(Message msg) {

            DiyAbnormalOrderActivity act = mRef.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if (object.getString("code").equals("GOOD")) {
                        DiyOrderDetail model = new Gson().fromJson(object.getString("content"), DiyOrderDetail.class);
                        act.setOrderInfo(model);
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

        /**
         * Removes the progress dialog opened in netStart.
         */
        @Override
        public void netFinish() {

            if (mRef.get() != null) {
                mRef.get().removeProgressDialog();
            }
        }
    }

    /**
     * Handles the reply to the after-sale submission made by applyAfterSale.
     */
    private static class ApplyHandler extends NetHandler {

        private SoftReference<DiyAbnormalOrderActivity> mRef;

        public ApplyHandler(DiyAbnormalOrderActivity act) {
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

        /**
         * On "GOOD", it shows a toast and sends a TYPE_ORDER_STATUS_CHANGE bundle carrying this
         * order id and new status 6, which lets a listening screen such as DiyAbnormalListActivity
         * patch its row. It then closes this screen. Any other code shows "content" as the error
         * toast, and the screen stays open so the user can submit again.
         */
        @Override
        public void netSuccess(Message msg) {

            DiyAbnormalOrderActivity act = mRef.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if (object.getString("code").equals("GOOD")) {
                        act.showToast(R.string.submit_success);

                        SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
                        bundle.add("key_order_id", act.getOrderId());
                        bundle.add("key_order_new_status", 6);
                        MyActivityManager.getInstance().sync(bundle);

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

            if (mRef.get() != null) {
                mRef.get().showToast(R.string.unknown_error);
            }
        }

        /**
         * Removes the progress dialog opened in netStart.
         */
        @Override
        public void netFinish() {

            if (mRef.get() != null) {
                mRef.get().removeProgressDialog();
            }
        }
    }


}
