/*
 * Shows the courier name and tracking code for one custom teapot order, next to the product
 * picture, name, price, count, artisan and production time. All values come from intent extras
 * written by intoActivity and are only displayed. The back button is the only interaction.
 */
package com.dallara.diy_teapot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;

/**
 * 定制茶具查询物流
 */
public class TeapotLogisticsActivity extends BaseActivity {
    private ImageView mIvBack;
    private TextView mTvExpressName, mTvexpressCode, mTvProductName, mTvPrice, mTvCount, mTvArtisanName, mTvTime;
    private ImageView mIvProductPic;

    /**
     * The extra keys here ("picUrl", "price", "count" and so on) must match those read in
     * setViews; they differ from the keys the comment screen uses, so the two launchers are not
     * interchangeable.
     */
    public static void intoActivity(BaseActivity act, String expressName, String expressCode, String picUrl,
                                    String productName, String price, String count, String artisan, String time) {
        Intent intent = new Intent(act, TeapotLogisticsActivity.class);
        intent.putExtra("expressName", expressName);
        intent.putExtra("expressCode", expressCode);
        intent.putExtra("picUrl", picUrl);
        intent.putExtra("productName", productName);
        intent.putExtra("price", price);
        intent.putExtra("count", count);
        intent.putExtra("artisan", artisan);
        intent.putExtra("time", time);
        act.startActivity(intent);
    }

    @Override
    protected int findContentView() {
        return R.layout.activity_teapot_logistics_inquire;
    }

    @Override
    protected void findViews() {
        mIvBack = findAndCastView(R.id.iv_back);
        mTvExpressName = findAndCastView(R.id.tv_express_name);
        mTvexpressCode = findAndCastView(R.id.tv_express_code);

        mIvProductPic = findAndCastView(R.id.iv_product_pic);
        mTvProductName = findAndCastView(R.id.tv_product_name);
        mTvPrice = findAndCastView(R.id.tv_price);
        mTvCount = findAndCastView(R.id.tv_count);
        mTvArtisanName = findAndCastView(R.id.tv_artisan);
        mTvTime = findAndCastView(R.id.tv_time);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The express name and code are shown as received, with no label or formatting; a missing
        // extra leaves the view empty.
        mTvExpressName.setText(intent.getStringExtra("expressName"));
        mTvexpressCode.setText(intent.getStringExtra("expressCode"));

        Glide.with(this)
                .load(intent.getStringExtra("picUrl"))
                .fitCenter()
                .into(mIvProductPic);
        mTvProductName.setText(intent.getStringExtra("productName"));
        // Price and count use the same format string resources as the comment screen, so both
        // screens render these values alike.
        mTvPrice.setText(getString(R.string.price, intent.getStringExtra("price")));
        mTvCount.setText(getString(R.string.buy_count, intent.getStringExtra("count")));
        mTvArtisanName.setText("匠人：" + intent.getStringExtra("artisan"));
        // The time value is wrapped with a cycle label and a day suffix, so the caller passes just
        // the number of days.
        mTvTime.setText("周期：" + intent.getStringExtra("time") + "天");
    }

    @Override
    protected void registerListeners() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() returns to whichever screen called intoActivity.
                finish();
            }
        });
    }

    @Override
    protected void doOtherEvents() {
    }
}
