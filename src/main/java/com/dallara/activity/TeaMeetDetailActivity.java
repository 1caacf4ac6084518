/*
 * Shows one tea-party registration, passed in through the Intent as a serialized MyTeaMeetListInfo
 * under the key "detail", filling the avatar, names, phone, time and event image from it. The
 * base-class hooks split the work: findViews binds the widgets, setViews styles them,
 * registerListeners wires the back button, and doOtherEvents reads the extra and binds data, so it
 * needs the views from findViews to be in place. The shop label opens ShopGoodsActivity with the
 * store id, and the detail row opens TeaWebDetailActivity with a page address built from the
 * seller id, activity id and stored account phone.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.MyTeaMeetListInfo;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.GlideRoundTransform;
import com.dallara.util.IntentUtils;
import com.dallara.widget.RatioImageView;
import com.dallara.widget.RoundImageView;

public class TeaMeetDetailActivity extends BaseActivity{

    private TextView back;
    private TextView title;
    private TextView tvName;
    private TextView tvShop;
    private RoundImageView ivAvatar;
    private RatioImageView ivMeet;
    private TextView tvDesc;
    private TextView tvPhone;
    private TextView tvNickName;
    private TextView tvTime;
    /**
     * Stays null when the Intent has no "detail" extra; every data binding and both click handlers
     * in doOtherEvents are set only when it is non-null.
     */
    private MyTeaMeetListInfo info;
    private LinearLayout llDetail;

    @Override
    protected int findContentView() {
        return R.layout.activity_meet_detail;
    }

    @Override
    protected void findViews() {
        back = (TextView) findAndCastView(R.id.back);
        title = (TextView) findAndCastView(R.id.title);
        tvName = (TextView) findAndCastView(R.id.tv_name);
        tvShop = (TextView) findAndCastView(R.id.tv_shop);
        tvDesc = (TextView) findAndCastView(R.id.tv_desc);
        tvPhone = (TextView) findAndCastView(R.id.tv_phone);
        tvNickName = (TextView) findAndCastView(R.id.tv_nickName);
        tvTime = (TextView) findAndCastView(R.id.tv_time);
        ivAvatar = (RoundImageView) findAndCastView(R.id.iv_avatar);
        ivMeet = (RatioImageView) findAndCastView(R.id.iv_meet);
        llDetail = (LinearLayout) findAndCastView(R.id.ll_detail);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        title.setText("活动详情");
        // Fixed display settings for the two custom image views, applied before any data arrives;
        // setType(0) and setProportion(1) are the same values TeaSendDetailActivity gives its
        // avatar.
        ivAvatar.setType(0);
        ivAvatar.setProportion(1);
        ivMeet.setAspectRatio(1.5f);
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
            // getSerializableExtra returns null when the key is absent, which leaves info null and
            // skips all binding below; the cast expects the sender to have put a
            // MyTeaMeetListInfo.
            info = (MyTeaMeetListInfo) getIntent().getSerializableExtra("detail");
        }
        if (info!=null){
            Glide.with(this).load(info.getHeadUrl()).into(ivAvatar);
            tvName.setText(info.getNickName());
            // An empty store id hides the shop label, so the click handler set on it below can
            // only be reached for a registration tied to a store.
            tvShop.setVisibility(info.getStoreid().isEmpty()?View.GONE:View.VISIBLE);
            tvDesc.setText(info.getTitle());
            tvPhone.setText(info.getPhone());
            tvNickName.setText(info.getName());
            tvTime.setText(info.getEnrollTime());

            // Loads the event image center-cropped with corners rounded at radius 12, caching both
            // source and resized images on disk, showing default_tea_large until it arrives and
            // then fading it in.
            Glide.with(this)
                    .load(info.getImgUrl())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(this, 12.0f)})
                    .placeholder(R.drawable.default_tea_large)
                    .crossFade()
                    .into(ivMeet);
            tvShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shopId",info.getStoreid());
                    IntentUtils.to(TeaMeetDetailActivity.this,ShopGoodsActivity.class,bundle);
                }
            });
            llDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The query carries sellerId, activityId, a fixed type=100 and the account
                    // phone read from PrefersConfig at click time, not when the screen opened;
                    // inType "meet" goes along with it to TeaWebDetailActivity.
                    Bundle bundle = new Bundle();
                    bundle.putString("inType","meet");
                    bundle.putString("url", "http://picture.teahouse.example/chashangtong/tea_party/index.html?sellerId="
                            +info.getSellerId()+"&activityId="+info.getActivityId()+"&type=100&phoneNum="+PrefersConfig.getInstance().getAccountPhone());
                    IntentUtils.to(TeaMeetDetailActivity.this,TeaWebDetailActivity.class,bundle);
                }
            });
        }
    }
}
