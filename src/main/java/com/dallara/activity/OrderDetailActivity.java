/*
 * Shows one order fetched by its id, lets the user act on it according to its status, and counts
 * down the payment window for unpaid orders. The order id arrives in the launching Intent.
 * getOrderDetail posts it to the order service and, on a GOOD reply, parses the content into
 * detailInfo and fills the views, after which refreshOrderStatusAndOptions decides which action
 * buttons show. A single click listener routes every clickable view; several actions open another
 * screen built from detailInfo and close this one, while cancelOrder and recognizeReceive post the
 * id again and broadcast the order's new status through MyActivityManager before leaving.
 * detailInfo stays null until the detail reply succeeds, and timeHandler exists only for unpaid
 * orders and is cleared in onDestroy.
 */
package com.dallara.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.OrderDetailInfo;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页面
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Views bound by findViews; the text views are filled from detailInfo in the detail reply, and
     * the action buttons are shown or hidden by refreshOrderStatusAndOptions according to the
     * order status.
     */
    private TextView tv_order_code;
    private TextView tv_receiver_name;
    private TextView tv_receiver_tel;
    private TextView tv_receiver_address;
    private ImageView iv_seller_head;
    private TextView tv_seller_name;
    private TextView tv_order_state;
    private RelativeLayout rl_goodsinfo;
    private ImageView iv_product_pic;
    private TextView tv_product_name;
    private TextView tv_product_introduce;
    private TextView tv_price;
    private TextView tv_count;
    private TextView tv_coin;
    private TextView tv_leave_msg;
    private TextView tv_total_price;
    private TextView tv_customer_service;
    private TextView tv_buy_again;
    private TextView tv_to_comment;
    private TextView tv_to_pay;
    private TextView tv_logistics_inquire;
    private TextView tv_to_cancel;
    private TextView tv_recognize_receive;
    private TextView tv_create_time;
    private TextView tv_pay_time;
    private TextView tv_delivery_time;
    private TextView tv_receive_time;
    private LinearLayout ll_auto_receive;
    private TextView tv_auto_receive_left_time;
    private RelativeLayout rl_back;

    /**
     * Order id read from the launching Intent's "orderId" extra; it is the only field in the body
     * of all three requests, and it is also handed on to the pay and buy-again screens.
     */
    private String orderId;
    /**
     * Parsed content of the last GOOD detail reply; it is null until then, which is why the
     * goods-info click checks it before use.
     */
    private OrderDetailInfo detailInfo;

    /**
     * Created only when the order is waiting for payment; it re-posts MSG_TIME_DOWN to itself
     * every second, so onDestroy has to remove its pending messages to end the loop.
     */
    private Handler timeHandler;
    /**
     * 剩余支付时间，单位s
     */
    private int leftTime;
    /**
     * What-code of the countdown message; handleMessage ignores any other value, and onDestroy
     * removes pending messages by this code.
     */
    private static final int MSG_TIME_DOWN = 6000;

    @Override
    protected int findContentView() {
        // Layout whose ids findViews looks up; every field bound there must exist in it.
        return R.layout.activity_order_detail;
    }

    @Override
    protected void findViews() {
        // Binds each view field to its layout id; registerListeners and the reply handlers
        // dereference these fields, so this must have run before them.
        rl_back = findAndCastView(R.id.rl_back);
        tv_order_code = findAndCastView(R.id.tv_order_code);
        tv_receiver_name = findAndCastView(R.id.tv_receiver_name);
        tv_receiver_tel = findAndCastView(R.id.tv_receiver_tel);
        tv_receiver_address = findAndCastView(R.id.tv_receiver_address);
        iv_seller_head = findAndCastView(R.id.iv_seller_head);
        tv_seller_name = findAndCastView(R.id.tv_seller_name);
        tv_order_state = findAndCastView(R.id.tv_order_state);
        rl_goodsinfo = findAndCastView(R.id.rl_goodsinfo);
        iv_product_pic = findAndCastView(R.id.iv_product_pic);
        tv_product_name = findAndCastView(R.id.tv_product_name);
        tv_product_introduce = findAndCastView(R.id.tv_product_introduce);
        tv_price = findAndCastView(R.id.tv_price);
        tv_count = findAndCastView(R.id.tv_count);
        tv_coin = findAndCastView(R.id.tv_coin);
        tv_leave_msg = findAndCastView(R.id.tv_leave_msg);
        tv_total_price = findAndCastView(R.id.tv_total_price);
        tv_customer_service = findAndCastView(R.id.tv_customer_service);
        tv_buy_again = findAndCastView(R.id.tv_buy_again);
        tv_to_comment = findAndCastView(R.id.tv_to_comment);
        tv_to_pay = findAndCastView(R.id.tv_to_pay);
        tv_logistics_inquire = findAndCastView(R.id.tv_logistics_inquire);
        tv_to_cancel = findAndCastView(R.id.tv_to_cancel);
        tv_recognize_receive = findAndCastView(R.id.tv_recognize_receive);
        tv_create_time = findAndCastView(R.id.tv_create_time);
        tv_pay_time = findAndCastView(R.id.tv_pay_time);
        tv_delivery_time = findAndCastView(R.id.tv_delivery_time);
        tv_receive_time = findAndCastView(R.id.tv_receive_time);
        ll_auto_receive = findAndCastView(R.id.ll_auto_receive);
        tv_auto_receive_left_time = findAndCastView(R.id.tv_auto_receive_left_time);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // No check is made here; a missing extra leaves orderId null, and getOrderDetail sends
        // whatever this holds.
        orderId = getIntent().getStringExtra("orderId");
    }

    @Override
    protected void registerListeners() {
        // One listener serves all nine registered views and switches on the view id; when
        // OnClickUtil.isTooFast reports true the click is dropped before any case runs.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnClickUtil.isTooFast()) {
                    switch (v.getId()) {
                        case R.id.rl_back:
                            finish();
                            break;
                        case R.id.rl_goodsinfo:
                            // The detail reply may not have arrived yet; without this check
                            // getGoodsId would be called on null.
                            if (detailInfo == null) {
                                break;
                            }
                            // 跳转到商品详情
                            MobclickAgent.onEvent(OrderDetailActivity.this, "order_detail_product_pic");
                            // Goods id and type come from the loaded order; unlike the other
                            // navigation cases, this one leaves the order screen open beneath the
                            // goods screen.
                            Intent intent_goodsdetail = new Intent(OrderDetailActivity.this, GoodsDetailActivity.class);
                            intent_goodsdetail.putExtra("goodsId", detailInfo.getGoodsId());
                            intent_goodsdetail.putExtra("goodsType", detailInfo.getGoodsType());
                            startActivity(intent_goodsdetail);
                            break;
                        case R.id.tv_customer_service:
                            // 联系客服
                            Uri uri = Uri.parse("tel:400-000-0000");
                            // ACTION_DIAL only opens the dialer with the number filled in and
                            // leaves placing the call to the user.
                            Intent intent_Tel = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent_Tel);
                            break;
                        case R.id.tv_to_cancel:
                            // 取消订单
                            MobclickAgent.onEvent(OrderDetailActivity.this, "order_cancel");
                            // The request runs asynchronously; this screen closes only from the
                            // GOOD reply, not here.
                            cancelOrder();
                            break;
                        case R.id.tv_logistics_inquire:
                            // 物流查询
                            MobclickAgent.onEvent(OrderDetailActivity.this, "order_logistics_inquire");
                            // Carries order, express and goods fields so the logistics screen can
                            // show them without another lookup, then finishes this screen; the
                            // button is made visible only for statuses 3, 4 and 5.
                            Intent intent = new Intent(OrderDetailActivity.this, LogisticsInquireActivity.class);
                            intent.putExtra("orderId", detailInfo.getOrderId());
                            intent.putExtra("orderCode", detailInfo.getOrderNo());
                            intent.putExtra("expressCompany", detailInfo.getExpressCompany());
                            intent.putExtra("expressNum", detailInfo.getExpressNo());
                            intent.putExtra("goodsPicUrl", detailInfo.getGoodsImageUrl());
                            intent.putExtra("goodsName", detailInfo.getGoodsName());
                            intent.putExtra("goodsPrice", detailInfo.getGoodsPrice());
                            intent.putExtra("buyCount", detailInfo.getBuyCount());
                            intent.putExtra("goodsIntroduce", detailInfo.getGoodsDes());
                            startActivity(intent);
                            finish();
                            break;
                        case R.id.tv_to_comment:
                            // 去评论
                            MobclickAgent.onEvent(OrderDetailActivity.this, "order_comment");
                            // Uses the same goods extras keys as recognizeReceive's success path,
                            // so both routes open the comment screen in the same form; the button
                            // is made visible only for status 4.
                            Intent intent_comment = new Intent(OrderDetailActivity.this, GoodsCommentActivity.class);
                            intent_comment.putExtra("order_id", detailInfo.getOrderId());
                            intent_comment.putExtra("product_pic", detailInfo.getGoodsImageUrl());
                            intent_comment.putExtra("product_name", detailInfo.getGoodsName());
                            intent_comment.putExtra("product_introduce", detailInfo.getGoodsDes());
                            intent_comment.putExtra("product_price", detailInfo.getGoodsPrice());
                            intent_comment.putExtra("buy_count", detailInfo.getBuyCount());
                            startActivity(intent_comment);
                            finish();
                            break;
                        case R.id.tv_buy_again:
                            // 再次购买
                            MobclickAgent.onEvent(OrderDetailActivity.this, "order_buy_again");
                            // Only the order id is passed; the button is made visible for statuses
                            // 4 and 5, and then only when goodsState is 1.
                            Intent intent_buyagain = new Intent(OrderDetailActivity.this, PlaceOrderActivity.class);
                            intent_buyagain.putExtra("orderId", orderId);
                            startActivity(intent_buyagain);
                            finish();
                            break;
                        case R.id.tv_to_pay:
                            // 去支付
                            MobclickAgent.onEvent(OrderDetailActivity.this, "order_pay");
                            // needRequest is set to true, and the goods name, description and
                            // image URL go along as share title, share description and bmpUrl;
                            // orderId here is the Intent value, not detailInfo's.
                            Intent intent_pay = new Intent(OrderDetailActivity.this, DoPayActivity.class);
                            intent_pay.putExtra("goodsId", detailInfo.getGoodsId());
                            intent_pay.putExtra("orderId", orderId);
                            intent_pay.putExtra("needRequest", true);
                            intent_pay.putExtra("shareTitle", detailInfo.getGoodsName());
                            intent_pay.putExtra("shareDescribe", detailInfo.getGoodsDes());
                            intent_pay.putExtra("bmpUrl", detailInfo.getGoodsImageUrl());
                            startActivity(intent_pay);
                            finish();
                            break;
                        case R.id.tv_recognize_receive:
                            // 确认收货
                            MobclickAgent.onEvent(OrderDetailActivity.this, "order_recognize_receive");
                            // Like cancel, the result arrives asynchronously and recognizeReceive
                            // decides whether the screen moves on.
                            recognizeReceive();
                            break;
                    }
                }
            }
        };
        // Each id handled in the switch is registered here; a new case needs a matching
        // registration, or it can never be reached.
        rl_back.setOnClickListener(listener);
        tv_customer_service.setOnClickListener(listener);
        tv_buy_again.setOnClickListener(listener);
        tv_to_cancel.setOnClickListener(listener);
        tv_to_pay.setOnClickListener(listener);
        tv_to_comment.setOnClickListener(listener);
        tv_logistics_inquire.setOnClickListener(listener);
        tv_recognize_receive.setOnClickListener(listener);
        rl_goodsinfo.setOnClickListener(listener);
    }

    @Override
    protected void doOtherEvents() {
        // Starts the detail request; detailInfo and everything shown beyond the static layout come
        // from its reply.
        getOrderDetail();
    }

    private void getOrderDetail() {
        // netSuccess expects msg.obj to be the response body as a String; netStart shows a loading
        // dialog and netFinish removes it.
        NetHandler handler = new NetHandler() {
            @Override
            public void netNull() {
                showToast(R.string.no_net);
            }

            @Override
            public void netStart() {
                showProgressDialog(R.string.is_loading);
            }

            @Override
            public void netSuccess(Message msg) {
                try {
                    // A GOOD code means content holds the order as a JSON string; any other code
                    // means content holds a message, shown as a toast.
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    if (jObject.getString("code").equals("GOOD")) {
                        // detailInfo is assigned before refreshOrderStatusAndOptions runs, because
                        // that method reads it directly.
                        detailInfo = new Gson().fromJson(jObject.getString("content"), OrderDetailInfo.class);
                        tv_order_code.setText(getString(R.string.order_code, detailInfo.getOrderNo()));
                        tv_receiver_name.setText(detailInfo.getReceiveName());
                        tv_receiver_tel.setText(detailInfo.getReceivePhone());
                        tv_receiver_address.setText(detailInfo.getReceiveAddress());
                        tv_seller_name.setText(detailInfo.getNickName());
                        // leftTime has to be set before the status refresh, because status 1
                        // formats it at once and starts counting down from it.
                        leftTime = detailInfo.getRemainPayTime();
                        refreshOrderStatusAndOptions(detailInfo.getOrderStatus());
                        // Glide shows the placeholder until the image loads; centerCrop fills the
                        // view by cropping the overflow.
                        Glide.with(OrderDetailActivity.this).load(detailInfo.getHeadImageUrl()).centerCrop()
                                .placeholder(R.drawable.default_order_shop).into(iv_seller_head);
                        Glide.with(OrderDetailActivity.this).load(detailInfo.getGoodsImageUrl()).centerCrop()
                                .placeholder(R.drawable.default_tea_product).into(iv_product_pic);
                        tv_product_name.setText(detailInfo.getGoodsName());
                        tv_product_introduce.setText(detailInfo.getGoodsDes());
                        // Price and count get literal prefixes, e.g. a price of 25 and a count of
                        // 2 display as ￥25 and x2.
                        tv_price.setText("￥" + detailInfo.getGoodsPrice());
                        tv_count.setText("x" + detailInfo.getBuyCount());
                        // The coin amount, buyer message and paid total are inserted into their
                        // format strings as returned by the getters.
                        tv_coin.setText(getString(R.string.coin_pay, detailInfo.getCoinUsePrice()));
                        tv_leave_msg.setText(getString(R.string.leave_msg, detailInfo.getOrderMessage()));
                        tv_total_price.setText(getString(R.string.total_price_structure, detailInfo.getPayPrice()));
                    } else {
                        // Non-GOOD reply: the server's message is shown and the views keep their
                        // layout defaults.
                        showToast(jObject.getString("content"));
                    }
                } catch (JSONException e) {
                    // Reached on an unparsable body or a missing code or content key; the user
                    // gets a parse-error toast.
                    showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void netFailure() {
                // Request failure gets a generic error toast; the screen stays with its empty
                // layout.
                showToast(R.string.unknown_error);
            }

            @Override
            public void netFinish() {
                removeProgressDialog();
            }
        };
        // If building the body throws, post2 is never called, so no callback runs and no dialog
        // appears.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("orderId", orderId);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/my_order?methods=commonOrderInfo",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据订单状态刷新订单状态及相关操作
     */
    private void refreshOrderStatusAndOptions(String orderStatus) {
        // orderStatus is compared as a string; an unrecognised value such as "6" sets no state
        // text and leaves the buttons as the layout declares them, while the create time and the
        // time rows below still update.
        tv_create_time.setText(getString(R.string.order_create_time, detailInfo.getOrderCreateTime()));
        if (orderStatus.equals("0")) {
            // 关闭订单
            tv_order_state.setText(R.string.over_time_close);
            // Closed order: every action button is hidden.
            tv_buy_again.setVisibility(View.GONE);
            tv_to_pay.setVisibility(View.GONE);
            tv_to_comment.setVisibility(View.GONE);
            tv_to_cancel.setVisibility(View.GONE);
            tv_logistics_inquire.setVisibility(View.GONE);
            tv_recognize_receive.setVisibility(View.GONE);
        } else if (orderStatus.equals("1")) {
            // 待支付
            tv_order_state.setText(getString(R.string.left_time_to_pay, StrUtil.leftPayTime(leftTime)));
            // Waiting for payment: only pay and cancel are offered, and the state text is the
            // formatted remaining time.
            tv_buy_again.setVisibility(View.GONE);
            tv_to_pay.setVisibility(View.VISIBLE);
            tv_to_comment.setVisibility(View.GONE);
            tv_to_cancel.setVisibility(View.VISIBLE);
            tv_logistics_inquire.setVisibility(View.GONE);
            tv_recognize_receive.setVisibility(View.GONE);
            // Each tick takes one second off leftTime and either re-posts itself a second later
            // or, at zero or below, toasts and closes; e.g. leftTime 3 shows 2, then 1, and closes
            // on the third tick, three seconds after the start.
            timeHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only MSG_TIME_DOWN is acted on; once onDestroy removes the pending message
                    // nothing re-posts, so the loop ends.
                    if (msg.what == MSG_TIME_DOWN) {
                        leftTime--;
                        if (leftTime <= 0) {
                            // 支付超时
                            showToast(R.string.order_already_close);
                            finish();
                        } else {
                            tv_order_state.setText(getString(R.string.left_time_to_pay, StrUtil.leftPayTime(leftTime)));
                            timeHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
                        }
                    }
                }
            };
            // The first tick is one second away, so the text set above shows the full leftTime for
            // that second.
            timeHandler.sendEmptyMessageDelayed(MSG_TIME_DOWN, 1000);
        } else if (orderStatus.equals("2")) {
            // 待发货
            tv_order_state.setText(R.string.wait_delivery);
            // Waiting for delivery: no action button is offered.
            tv_buy_again.setVisibility(View.GONE);
            tv_to_pay.setVisibility(View.GONE);
            tv_to_comment.setVisibility(View.GONE);
            tv_to_cancel.setVisibility(View.GONE);
            tv_logistics_inquire.setVisibility(View.GONE);
            tv_recognize_receive.setVisibility(View.GONE);
        } else if (orderStatus.equals("3")) {
            // 待收货
            tv_order_state.setText(R.string.wait_receive);
            // Waiting for receipt: only logistics inquiry and confirm receipt are shown.
            tv_buy_again.setVisibility(View.GONE);
            tv_to_pay.setVisibility(View.GONE);
            tv_to_comment.setVisibility(View.GONE);
            tv_to_cancel.setVisibility(View.GONE);
            tv_logistics_inquire.setVisibility(View.VISIBLE);
            tv_recognize_receive.setVisibility(View.VISIBLE);
        } else if (orderStatus.equals("4")) {
            // 待评论
            tv_order_state.setText(R.string.wait_comment);
            // goodsState 0 hides buy-again and 1 shows it; any other value leaves its visibility
            // as it was.
            if (detailInfo.getGoodsState() == 0) {
                tv_buy_again.setVisibility(View.GONE);
            } else if (detailInfo.getGoodsState() == 1) {
                tv_buy_again.setVisibility(View.VISIBLE);
            }
            tv_to_pay.setVisibility(View.GONE);
            tv_to_comment.setVisibility(View.VISIBLE);
            tv_to_cancel.setVisibility(View.GONE);
            tv_logistics_inquire.setVisibility(View.VISIBLE);
            tv_recognize_receive.setVisibility(View.GONE);
        } else if (orderStatus.equals("5")) {
            // 完成
            tv_order_state.setText(R.string.finish);
            if (detailInfo.getGoodsState() == 0) {
                tv_buy_again.setVisibility(View.GONE);
            } else if (detailInfo.getGoodsState() == 1) {
                tv_buy_again.setVisibility(View.VISIBLE);
            }
            tv_to_pay.setVisibility(View.GONE);
            tv_to_comment.setVisibility(View.GONE);
            tv_to_cancel.setVisibility(View.GONE);
            tv_logistics_inquire.setVisibility(View.VISIBLE);
            tv_recognize_receive.setVisibility(View.GONE);
        }

        // Each time row is shown only when its time string is non-empty; TextUtils.isEmpty treats
        // null as empty, so a missing time leaves the row as the layout sets it.
        if (!TextUtils.isEmpty(detailInfo.getPayTime())) {
            // 付款时间
            tv_pay_time.setVisibility(View.VISIBLE);
            tv_pay_time.setText(getString(R.string.order_pay_time, detailInfo.getPayTime()));
        }
        if (!TextUtils.isEmpty(detailInfo.getSendTime())) {
            // 发货时间
            tv_delivery_time.setVisibility(View.VISIBLE);
            tv_delivery_time.setText(getString(R.string.order_delivery_time, detailInfo.getSendTime()));
        }
        if (!TextUtils.isEmpty(detailInfo.getReceiveTime())) {
            // 收货时间
            tv_receive_time.setVisibility(View.VISIBLE);
            tv_receive_time.setText(getString(R.string.order_receive_time, detailInfo.getReceiveTime()));
        }
        // The auto-receive countdown shows only between dispatch and receipt, i.e. when a send
        // time exists but no receive time; the remaining time is derived from the send time by
        // StrUtil.getAutoReceiveLeftTime.
        if (!TextUtils.isEmpty(detailInfo.getSendTime()) && TextUtils.isEmpty(detailInfo.getReceiveTime())) {
            // 自动确认收货剩余时间
            ll_auto_receive.setVisibility(View.VISIBLE);
            tv_auto_receive_left_time.setText(getString(R.string.auto_sure_receive_left_time,
                    StrUtil.getAutoReceiveLeftTime(detailInfo.getSendTime())));
        }
    }

    @Override
    protected void onDestroy() {
        // Removing pending ticks ends the self-re-posting loop; without it the handler would keep
        // updating views and could call finish after destruction.
        if (timeHandler != null) {
            timeHandler.removeMessages(MSG_TIME_DOWN);
            timeHandler = null;
        }
        super.onDestroy();
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Posts the order id to the cancelOrder method; only a GOOD reply closes the screen, after
        // broadcasting the order's new status.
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
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    if (jObject.getString("code").equals("GOOD")) {
                        showToast(R.string.submit_success);
                        // The status value uses the same codes as orderStatus in
                        // refreshOrderStatusAndOptions, where 0 is the closed branch.
                        SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
                        bundle.add("key_order_new_status", 0);   // 订单关闭
                        MyActivityManager.getInstance().sync(bundle);
                        finish();
                    } else {
                        // Non-GOOD reply: the server's message is shown and the screen stays open,
                        // so the user can try again.
                        showToast(jObject.getString("content"));
                    }
                } catch (JSONException e) {
                    showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void netFailure() {
                // Failure leaves the order unchanged on screen; the dialog is still removed in
                // netFinish.
                showToast(R.string.unknown_error);
            }

            @Override
            public void netFinish() {
                removeProgressDialog();
            }
        };
        // The body carries only the order id, the same shape as the detail request.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("orderId", orderId);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/my_order?methods=cancelOrder",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            // Nothing is posted when building the body fails, so the cancel click appears to do
            // nothing.
            e.printStackTrace();
        }
    }

    /**
     * 确认收货
     */
    private void recognizeReceive() {
        // Posts the order id to the recvOrder method; on GOOD it broadcasts status 4, the
        // awaiting-comment code, and opens the comment screen in place of this one.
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
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    if (jObject.getString("code").equals("GOOD")) {
                        showToast(R.string.submit_success);
                        // Other screens learn of the change through MyActivityManager.sync; this
                        // one finishes right after, so it never redraws the new status itself.
                        SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
                        bundle.add("key_order_new_status", 4);   // 待评论
                        MyActivityManager.getInstance().sync(bundle);
                        Intent intent = new Intent(OrderDetailActivity.this, GoodsCommentActivity.class);
                        // The order id comes from the Intent while the goods fields come from
                        // detailInfo; the extras keys match those used by the comment button.
                        intent.putExtra("order_id", orderId);
                        intent.putExtra("product_pic", detailInfo.getGoodsImageUrl());
                        intent.putExtra("product_name", detailInfo.getGoodsName());
                        intent.putExtra("product_introduce", detailInfo.getGoodsDes());
                        intent.putExtra("product_price", detailInfo.getGoodsPrice());
                        intent.putExtra("buy_count", detailInfo.getBuyCount());
                        startActivity(intent);
                        finish();
                    } else {
                        // Non-GOOD reply: the server's message is shown and the order screen stays
                        // as it was.
                        showToast(jObject.getString("content"));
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
            }
        };
        // Same one-key body as the other requests; only the method in the query string differs
        // between the three calls.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("orderId", orderId);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/my_order?methods=recvOrder",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            // As in the other requests, a failure to build the body means nothing is sent and no
            // callback fires.
            e.printStackTrace();
        }
    }
}
