/*
 * Displays order and shipment details passed entirely in the launching Intent: courier and
 * tracking number, product picture, name, description, price and quantity. Nothing is requested
 * from a server; Glide loads only the picture, from the given URL.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;

/**
 * 物流信息查询页面
 */
public class LogisticsInquireActivity extends BaseActivity {
    private ImageView iv_logistics_logo;
    private TextView tv_logistics_state;
    private TextView tv_logistics_code;

    private ImageView iv_product_pic;
    private TextView tv_product_name;
    private TextView tv_product_introduce;
    private TextView tv_price;
    private TextView tv_count;

    private RelativeLayout rl_back;

    @Override
    protected int findContentView() {
        return R.layout.activity_logistics_inquire;
    }

    @Override
    protected void findViews() {
        rl_back = findAndCastView(R.id.rl_back);
        iv_logistics_logo = findAndCastView(R.id.iv_logistics_logo);
        tv_logistics_state = findAndCastView(R.id.tv_state);
        tv_logistics_code = findAndCastView(R.id.tv_code);
        iv_product_pic = findAndCastView(R.id.iv_product_pic);
        tv_product_name = findAndCastView(R.id.tv_product_name);
        tv_product_introduce = findAndCastView(R.id.tv_product_introduce);
        tv_price = findAndCastView(R.id.tv_price);
        tv_count = findAndCastView(R.id.tv_count);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The express_info format string receives the company and number extras, in that order.
        tv_logistics_code.setText(getString(R.string.express_info, intent.getStringExtra("expressCompany"), intent.getStringExtra("expressNum")));
        // centerCrop fills the image view, cropping the edges of a picture whose shape differs
        // from it.
        Glide.with(this)
                .load(intent.getStringExtra("goodsPicUrl"))
                .centerCrop()
                .into(iv_product_pic);
        tv_product_name.setText(intent.getStringExtra("goodsName"));
        tv_product_introduce.setText(intent.getStringExtra("goodsIntroduce"));
        // Price and count extras are shown as strings with a prefix. A buyCount of "3" shows as
        // "x3", and a missing extra is concatenated as the text "null".
        tv_price.setText("￥" + intent.getStringExtra("goodsPrice"));
        tv_count.setText("x" + intent.getStringExtra("buyCount"));
    }

    @Override
    protected void registerListeners() {
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Left empty because all content comes from the Intent in setViews.
     */
    @Override
    protected void doOtherEvents() {

    }
}
