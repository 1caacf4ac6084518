package com.dallara.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.CoinWebActivity;
import com.dallara.activity.IdentifyLoginActivity;
import com.dallara.activity.ImpressionDrawingActivity;
import com.dallara.activity.MessageActivity;
import com.dallara.activity.MoreSettingActivity;
import com.dallara.activity.MyCollectionActivity;
import com.dallara.activity.MyCouponActivity;
import com.dallara.activity.MyEventActivity;
import com.dallara.activity.MyInfoActivity;
import com.dallara.activity.MyOrderActivity;
import com.dallara.activity.PersonDetailActivity;
import com.dallara.activity.RemarkCenterActivity;
import com.dallara.activity.SetHeadActivity;
import com.dallara.activity.TeaGiftActivity;
import com.dallara.address.activity.AddressManagementActivity;
import com.dallara.base.BaseFragment;
import com.dallara.db.NoticeDBManager;
import com.dallara.db.PromotionDBManager;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.diy.activity.WorkListActivity;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.IntentUtils;
import com.dallara.util.LoginChecker;
import com.dallara.widget.RoundImageView;
import com.dallara.yunwang.LoginSampleHelper;
import com.dallara.yunwang.YWLatestRecord;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment2 extends BaseFragment {

    private RoundImageView ivHead;
    private RelativeLayout rlMyNick;
    private TextView tvNick;
    private ImageView ivSex;
    private TextView tvToLogin;
    private TextView tvEditInfo;
    private ImageView ivMyMessage;
    private ImageView ivMySetup;
    private TextView tvCoupon; // 优惠券
    private TextView tvCollection; //我的收藏

    private RelativeLayout rlWaitPay;
    private RelativeLayout rlWaitDelivery;
    private RelativeLayout rlWaitReceive;
    private RelativeLayout rlWaitComment;
    private RelativeLayout rlImpressionDrawing;
    private RelativeLayout rlTeaGift; // 茶叶礼品卡

    private TextView tvWallet; // 我的钱包
    private TextView tvCrowdfunding; // 我的众筹
    private TextView tvDiyWork; // 设计作品
    private TextView tvAddress; // 地址管理
    private TextView[] tvNums;

    private TextView tvGiftNum;

    private LinearLayout llCustomerService;// 在线客服
    private LinearLayout llServicePhone;//客服热线

    private View viewMessageWarn;

    private long GET_ORDER_NUM_TIME = 1;
    private final long GET_ORDER_NUM_DELAY = 3000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_2, container, false);
        findViews(view);
        setViews();
        registerListeners();
        return view;
    }

    private void findViews(View view) {
        ivHead = (RoundImageView) view.findViewById(R.id.iv_head);
        ivHead.setProportion(1f); // 设置宽高比为 1:1

        rlMyNick = (RelativeLayout) view.findViewById(R.id.rl_my_nick);
        tvNick = (TextView) view.findViewById(R.id.tv_nick);
        ivSex = (ImageView) view.findViewById(R.id.iv_sex);
        tvToLogin = (TextView) view.findViewById(R.id.tv_to_login);
        tvEditInfo = (TextView) view.findViewById(R.id.tv_edit_info);
        ivMyMessage = (ImageView) view.findViewById(R.id.iv_my_message);
        ivMySetup = (ImageView) view.findViewById(R.id.iv_my_setup);
        viewMessageWarn = view.findViewById(R.id.view_message_warn);

        rlWaitPay = (RelativeLayout) view.findViewById(R.id.rl_wait_pay);
        rlWaitDelivery = (RelativeLayout) view.findViewById(R.id.rl_wait_delivery);
        rlWaitReceive = (RelativeLayout) view.findViewById(R.id.rl_wait_receive);
        rlWaitComment = (RelativeLayout) view.findViewById(R.id.rl_wait_comment);
        rlImpressionDrawing = (RelativeLayout) view.findViewById(R.id.rl_impression_drawing);

        tvCoupon = (TextView) view.findViewById(R.id.tv_coupon);
        tvWallet = (TextView) view.findViewById(R.id.tv_wallet);
        tvCrowdfunding = (TextView) view.findViewById(R.id.tv_crowdfunding);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);

        rlTeaGift = (RelativeLayout) view.findViewById(R.id.rl_tea_gift);
        tvGiftNum = (TextView) view.findViewById(R.id.tv_gift_num);
        tvDiyWork = (TextView) view.findViewById(R.id.tv_diy_work);
        tvCollection = (TextView) view.findViewById(R.id.tv_collection);
        llCustomerService = (LinearLayout) view.findViewById(R.id.ll_customer_service);
        llServicePhone = (LinearLayout) view.findViewById(R.id.ll_service_phone);

        tvNums = new TextView[]{
                (TextView) view.findViewById(R.id.tv_wait_pay_num),
                (TextView) view.findViewById(R.id.tv_wait_delivery_num),
                (TextView) view.findViewById(R.id.tv_wait_receive_num),
                (TextView) view.findViewById(R.id.tv_wait_comment_num),
                (TextView) view.findViewById(R.id.tv_impression_drawing_num)
        };
    }

    private void setViews() {
        if (LoginChecker.isLogined()) {
            tvToLogin.setVisibility(View.INVISIBLE);
            ivHead.setVisibility(View.VISIBLE);
            rlMyNick.setVisibility(View.VISIBLE);
            tvEditInfo.setVisibility(View.VISIBLE);

            String headUrl = PrefersConfig.getInstance().getAccountHeadUrl();
            Glide.with(this).load(headUrl).centerCrop().placeholder(R.drawable.default_head_round).into(ivHead);
            tvNick.setText(PrefersConfig.getInstance().getAccountNick());
            int sexImageRes = PrefersConfig.getInstance().getAccountSex().equals("1") ?
                    R.drawable.male : R.drawable.female;
            ivSex.setImageResource(sexImageRes);
            GET_ORDER_NUM_TIME = 1;
        } else {
            ivHead.setVisibility(View.INVISIBLE);
            rlMyNick.setVisibility(View.INVISIBLE);
            tvEditInfo.setVisibility(View.INVISIBLE);
            tvToLogin.setVisibility(View.VISIBLE);
            for (TextView item : tvNums) {
                item.setVisibility(View.INVISIBLE);
                item.setText(null);
            }
        }
        refreshGiftWarn();
    }

    protected void registerListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_my_message: // 我的消息
                        if (LoginChecker.loginCheck(mActivity))
                            startActivity(new Intent(mActivity, MessageActivity.class));
                        break;
                    case R.id.tv_coupon: // 我的优惠券
                        if (LoginChecker.loginCheck(mActivity))
                            startActivity(new Intent(mActivity, MyCouponActivity.class));
                        break;
                    case R.id.tv_to_login: // 去登录
                        MobclickAgent.onEvent(mActivity, "my_login");
                        startActivity(new Intent(mActivity, IdentifyLoginActivity.class));
                        break;
                    case R.id.tv_edit_info: // 编辑资料，进入 ”我的资料“
                        MobclickAgent.onEvent(mActivity, "my_info_in");
                        if (LoginChecker.loginCheck(mActivity)) {
                            if (PrefersConfig.getInstance().getAccountHeadUrl().isEmpty()) // 头像为空重设头像
                                startActivity(new Intent(mActivity, SetHeadActivity.class));
                            else
                                startActivity(new Intent(mActivity, MyInfoActivity.class));
                        }
                        break;
                    case R.id.rl_wait_pay: // 进入待付款列表
                        MobclickAgent.onEvent(mActivity, "my_order_wait_pay");
                        if (LoginChecker.loginCheck(mActivity)) toMyOrder(1);
                        break;
                    case R.id.rl_wait_delivery: // 进入待发货列表
                        MobclickAgent.onEvent(mActivity, "my_order_wait_delivery");
                        if (LoginChecker.loginCheck(mActivity)) toMyOrder(2);
                        break;
                    case R.id.rl_wait_receive: // 进入待收货列表
                        MobclickAgent.onEvent(mActivity, "my_order_wait_receive");
                        if (LoginChecker.loginCheck(mActivity)) toMyOrder(3);
                        break;
                    case R.id.rl_wait_comment: // 进入待评价列表
                        MobclickAgent.onEvent(mActivity, "my_order_wait_comment");
                        if (LoginChecker.loginCheck(mActivity)) toMyOrder(4);
                        break;
                    case R.id.iv_my_setup: // 更多设置（on click setup）
                        startActivity(new Intent(mActivity, MoreSettingActivity.class));
                        break;
                    case R.id.rl_impression_drawing: // 印象绘制（on click impression drawing）
                        MobclickAgent.onEvent(mActivity, "my_order_after_sale");
                        if (LoginChecker.loginCheck(mActivity)) toMyOrder(5);
                        break;
                    case R.id.tv_wallet: // 我的钱包
                        MobclickAgent.onEvent(mActivity, "my_money_in");
                        if (LoginChecker.loginCheck(mActivity)) {
                            Intent intent = new Intent(mActivity, CoinWebActivity.class);
                            intent.putExtra("title", "我的茶币");
                            intent.putExtra("url", "http://images.shop.example/151211/chabi/index.html?phoneNum=" + Uri.encode(PrefersConfig.getInstance().getAccountPhone()) + "&headUrl=" + Uri.encode(PrefersConfig.getInstance().getAccountHeadUrl()));
                            startActivity(intent);
                        }
                        break;
                    case R.id.tv_crowdfunding: // 我的众筹
                        MobclickAgent.onEvent(mActivity, "my_crowdfunding");
                        if (LoginChecker.loginCheck(mActivity))
                            IntentUtils.to(mActivity, MyEventActivity.class);
                        break;
                    case R.id.tv_address: // 地址管理
                        MobclickAgent.onEvent(mActivity, "my_address_in");
                        if (LoginChecker.loginCheck(mActivity)) {
                            Intent moneyIntent = new Intent(mActivity, AddressManagementActivity.class);
                            startActivity(moneyIntent);
                        }
                        break;
                    case R.id.rl_tea_gift: // 茶叶券
                        MobclickAgent.onEvent(mActivity, "my_gift_in");
                        if (LoginChecker.loginCheck(mActivity)) {
                            if (PrefersConfig.getInstance().getGiftWarn()) {
                                PrefersConfig.getInstance().setGiftWarn(false); // 取消提示小点
                                tvGiftNum.setVisibility(View.INVISIBLE);
                            }
                            startActivity(new Intent(mActivity, TeaGiftActivity.class));
                        }
                        break;
                    case R.id.ll_customer_service: // 客服（on click customer service）
                        if (LoginChecker.loginCheck(mActivity))
                            LoginSampleHelper.getInstance().intoEServicePage("示例app:客服小助手", mActivity);
                        break;
                    case R.id.tv_diy_work: // 设计作品
                        if (LoginChecker.loginCheck(mActivity))
                            startActivity(new Intent(mActivity, WorkListActivity.class));
                        break;
                    case R.id.tv_collection: // 我的收藏（my collection）
                        MobclickAgent.onEvent(mActivity, "my_collect");
                        if (LoginChecker.loginCheck(mActivity))
                            startActivity(new Intent(mActivity, MyCollectionActivity.class));
                        break;
                    case R.id.iv_head:
                    case R.id.rl_my_nick:
                        MobclickAgent.onEvent(mActivity, "my_album_in");
                        if (LoginChecker.loginCheck(mActivity)) {
                            Intent intent = new Intent(mActivity, PersonDetailActivity.class);
                            intent.putExtra("userId", PrefersConfig.getInstance().getAccountId());
                            startActivity(intent);
                        }
                        break;
                    case R.id.ll_service_phone:
                        try {
                            Uri uri = Uri.parse("tel:" + "400-555-0100");
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            showToast(R.string.dial_error);
                        }
                        break;
                }
            }
        };
        ivMyMessage.setOnClickListener(onClickListener);
        ivMySetup.setOnClickListener(onClickListener);
        tvToLogin.setOnClickListener(onClickListener);
        tvEditInfo.setOnClickListener(onClickListener);

        ivHead.setOnClickListener(onClickListener);
        rlMyNick.setOnClickListener(onClickListener);

        rlWaitPay.setOnClickListener(onClickListener);
        rlWaitDelivery.setOnClickListener(onClickListener);
        rlWaitReceive.setOnClickListener(onClickListener);
        rlWaitComment.setOnClickListener(onClickListener);
        rlImpressionDrawing.setOnClickListener(onClickListener);

        tvCoupon.setOnClickListener(onClickListener);
        tvWallet.setOnClickListener(onClickListener);
        tvCrowdfunding.setOnClickListener(onClickListener);
        tvAddress.setOnClickListener(onClickListener);

        rlTeaGift.setOnClickListener(onClickListener);
        tvDiyWork.setOnClickListener(onClickListener);
        tvCollection.setOnClickListener(onClickListener);
        llCustomerService.setOnClickListener(onClickListener);
        llServicePhone.setOnClickListener(onClickListener);
    }

    /**
     * 刷新我的礼物小圆点
     */
    public void refreshGiftWarn() {
        if (LoginChecker.isLogined()) {
            boolean giftWarn = PrefersConfig.getInstance().getGiftWarn();
            tvGiftNum.setVisibility(giftWarn ? View.VISIBLE : View.INVISIBLE);
        } else {
            tvGiftNum.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 去往不同订单列表
     */
    private void toMyOrder(int index) {
        if (index == 5) {
            startActivity(new Intent(mActivity, ImpressionDrawingActivity.class));
        } else if (index == 4) { //评价中心
            startActivity(new Intent(mActivity, RemarkCenterActivity.class));
        } else {
            Intent intent = new Intent(mActivity, MyOrderActivity.class);
            intent.putExtra("index", index);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            if (System.currentTimeMillis() - GET_ORDER_NUM_TIME > GET_ORDER_NUM_DELAY) {
                GET_ORDER_NUM_TIME = System.currentTimeMillis();
                getVariousOrderStatusNum();
            }
            checkRead();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            if (System.currentTimeMillis() - GET_ORDER_NUM_TIME > GET_ORDER_NUM_DELAY) {
                GET_ORDER_NUM_TIME = System.currentTimeMillis();
                getVariousOrderStatusNum();
            }
            checkRead();
        }
    }

    @Override
    public void sync(SyncBundle bundle) {
        switch (bundle.getType()) {
            case SyncBundle.TYPE_MODIFY_ACCOUNT_HEAD: // 头像更新
                String headUrl = PrefersConfig.getInstance().getAccountHeadUrl();
                Glide.with(this).load(headUrl).centerCrop().into(ivHead);
                break;
            case SyncBundle.TYPE_MODIFY_ACCOUNT_NICK: // 昵称更新

                tvNick.setText(bundle.getString("key_account_nick"));
                break;
            case SyncBundle.TYPE_MODIFY_ACCOUNT_SEX: // 性别更新
                String sex = bundle.getString("key_account_sex");
                ivSex.setImageResource(sex.equals("1") ? R.drawable.my_man : R.drawable.my_woman);
                break;
            case SyncBundle.TYPE_JUST_LOGIN:
            case SyncBundle.TYPE_JUST_LOGINOUT:
                setViews();
                break;
        }
    }

    /**
     * 获取 待付款，待发货，待收货,待评价,售后 的订单数量
     */
    private void getVariousOrderStatusNum() {
        if (LoginChecker.isLogined()) {
            NetHandler handler = new NetHandler() {
                @Override
                public void netSuccess(Message msg) {
                    try {
                        JSONArray jArray = new JSONObject((String) msg.obj).getJSONArray("content"); // length = 5

                        for (int i = 0; i < 5; i++) {
                            String item = jArray.getString(i);
                            if (item.isEmpty() || item.equals("0")) {
                                tvNums[i].setVisibility(View.INVISIBLE);
                                tvNums[i].setText(null);
                            } else {
                                tvNums[i].setVisibility(View.VISIBLE);
                                tvNums[i].setText(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            JSONObject jObject = new JSONObject();
            try {
                jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
                AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=orderCounts", jObject.toString(), handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void showMsgWarn() {//显示红点
        viewMessageWarn.setVisibility(View.VISIBLE);
    }


    /**
     * 隐藏或者显示 消息未读的 指示器
     */
    public void checkRead() {

        int unreadCount = PromotionDBManager.getInstance().getUnreadCount();
        int YWUnreadCount = YWLatestRecord.getUnreadCount();
        int NoUnreadCount = NoticeDBManager.getInstance().getUnreadCount();
        boolean TalkUnreadCount = TalkRecordDBManager.getInstance().hasUnread();

        if (unreadCount > 0) {
            viewMessageWarn.setVisibility(View.VISIBLE);
        } else if (YWUnreadCount > 0) {
            viewMessageWarn.setVisibility(View.VISIBLE);
        } else if (NoUnreadCount > 0) {
            viewMessageWarn.setVisibility(View.VISIBLE);
        } else if (TalkUnreadCount) {
            viewMessageWarn.setVisibility(View.VISIBLE);
        } else {
            viewMessageWarn.setVisibility(View.GONE);
        }
    }
}
