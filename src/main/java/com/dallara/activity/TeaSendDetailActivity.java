/*
 * Shows one tea-sample order passed in as a serialized MyTeaSmpleListInfo under the "detail"
 * extra: requester, store link, recipient contact and address, order number, payment lines and the
 * first of its comma-separated images. An empty pay price switches the postage, payment, time and
 * pay-way labels to fixed no-payment texts; otherwise they show the price, pay time and pay way.
 * The hooks split the work as in TeaMeetDetailActivity, with doOtherEvents needing the widgets
 * bound in findViews, and the detail row opens TeaWebDetailActivity on the sample page for the
 * activity id.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.MyTeaSmpleListInfo;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.IntentUtils;
import com.dallara.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeaSendDetailActivity extends BaseActivity{

    private TextView back;
    private TextView title;
    private TextView tvName;
    private TextView tvShop;
    private RoundImageView ivAvatar;
    private RoundImageView ivMeet;
    private TextView tvDesc;
    private TextView tvPhone;
    private TextView tvNickName;
    private TextView tvLocation;
    private TextView postage;
    private TextView realPay;
    private TextView orderPhone;
    private TextView orderTime;
    private TextView orderPayway;
    private MyTeaSmpleListInfo info;
    /**
     * Image addresses split from the comma-joined imgUrl; only the first is loaded, into ivMeet.
     */
    private List<String> mList = new ArrayList<>();
    private LinearLayout llDetail;

    @Override
    protected int findContentView() {
        return R.layout.activity_send_detail;
    }

    @Override
    protected void findViews() {
        back = (TextView) findAndCastView(R.id.back);
        title = (TextView) findAndCastView(R.id.title);
        tvName = (TextView) findAndCastView(R.id.tv_name);
        tvShop = (TextView) findAndCastView(R.id.tv_shop);
        tvDesc = (TextView) findAndCastView(R.id.tv_desc);
        postage = (TextView) findAndCastView(R.id.postage);
        realPay = (TextView) findAndCastView(R.id.real_pay);
        tvPhone = (TextView) findAndCastView(R.id.tv_phone);
        tvNickName = (TextView) findAndCastView(R.id.tv_nickName);
        tvLocation = (TextView) findAndCastView(R.id.tv_location);
        orderPhone = (TextView) findAndCastView(R.id.order_phone);
        orderTime = (TextView) findAndCastView(R.id.order_time);
        orderPayway = (TextView) findAndCastView(R.id.order_payway);
        ivAvatar = (RoundImageView) findAndCastView(R.id.iv_avatar);
        ivMeet = (RoundImageView) findAndCastView(R.id.iv_meet);
        llDetail = (LinearLayout) findAndCastView(R.id.ll_detail);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        title.setText("活动详情");
        info = new MyTeaSmpleListInfo();
        ivAvatar.setType(0);
        ivAvatar.setProportion(1);
        // Shape settings for the sample image: type 1, proportion 0.6666667 (about 2/3) and border
        // radius 6, where the avatar uses type 0 and proportion 1.
        ivMeet.setType(1);
        ivMeet.setProportion(0.6666667f);
        ivMeet.setBorderRadius(6);
    }

    @Override
    protected void registerListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        if (getIntent()!=null){
            info = (MyTeaSmpleListInfo) getIntent().getSerializableExtra("detail");
        }
        if (info!=null){
            Glide.with(this).load(info.getHeadUrl()).into(ivAvatar);
            tvName.setText(info.getNickName());
            tvShop.setVisibility(info.getStoreid().isEmpty()?View.GONE:View.VISIBLE);
            tvDesc.setText(info.getTitle());

            // An empty payPrice is read as a free order; otherwise the same price string fills
            // both the postage line and the amount-paid line.
            if (info.getPayPrice().isEmpty()){
                postage.setText("邮费：免邮");
                realPay.setText("无需付款");
                orderTime.setText("无需付款");
                orderPayway.setText("无需付款");
            }else {
                postage.setText("邮费：￥"+info.getPayPrice());
                realPay.setText("实付：￥"+info.getPayPrice());
                orderTime.setText(info.getPayTime());
                // A pay way of "1" shows the first label; every other value, including an
                // unexpected one, shows the second.
                orderPayway.setText(info.getPayWay().equals("1")?"微信支付":"支付宝支付");
            }

            tvPhone.setText(info.getPhone());
            tvNickName.setText(info.getName());
            tvLocation.setText(info.getAddress());
            orderPhone.setText(info.getOrderNum());
            // "a,b" splits into two addresses, and a string with no comma yields one element, the
            // whole string.
            String[] s = info.getImgUrl().split(",");
            mList.addAll(Arrays.asList(s));
            tvShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shopId",info.getStoreid());
                    IntentUtils.to(TeaSendDetailActivity.this,ShopGoodsActivity.class,bundle);
                }
            });
            llDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Unlike the tea-party page, this query carries only activityId, the fixed
                    // type=100 and the account phone, and inType is "sample".
                    bundle.putString("inType","sample");
                    bundle.putString("url", "http://picture.teahouse.example/chashangtong/sample/index.html?activityId="
                            +info.getActivityId()+"&type=100&phoneNum="+PrefersConfig.getInstance().getAccountPhone());
                    IntentUtils.to(TeaSendDetailActivity.this,TeaWebDetailActivity.class,bundle);
                }
            });

        }
        // Runs outside the info check, so with no detail extra mList stays empty and ivMeet is
        // left unloaded.
        if (!mList.isEmpty())
            Glide.with(this).load(mList.get(0)).into(ivMeet);
    }
}
