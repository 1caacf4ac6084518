/*
 * Read-only screen that shows a DIY order's courier name, tracking code and product summary. All
 * of these come from Intent extras in setViews, and no network request is made. The back button,
 * its only control, finishes the activity. The extra keys are camelCase names such as picUrl and
 * count, which differ from the comment screen's keys, so callers must supply these exact names.
 */
package com.dallara.diy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;

/**
 * 描述：Diy订单物流
 */
public class DiyLogisticsActivity extends BaseActivity {

	private ImageView mIvBack;
	private TextView mTvExpressName;
	private TextView mTvexpressCode;

	private TextView mTvTeaName;
	private ImageView mIvProductPic;
	private TextView mTvProductName;
	private TextView mTvPrice;
	private TextView mTvCount;

	@Override
	protected int findContentView() {
		return R.layout.activity_diy_logistics_inquire;
	}

	@Override
	protected void findViews() {
		mIvBack = findAndCastView(R.id.iv_back);
		mTvExpressName = findAndCastView(R.id.tv_express_name);
		mTvexpressCode = findAndCastView(R.id.tv_express_code);

		mTvTeaName = findAndCastView(R.id.tv_tea_name);
		mIvProductPic = findAndCastView(R.id.iv_product_pic);
		mTvProductName = findAndCastView(R.id.tv_product_name);
		mTvPrice = findAndCastView(R.id.tv_price);
		mTvCount = findAndCastView(R.id.tv_count);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mTvExpressName.setText(intent.getStringExtra("expressName"));
		mTvexpressCode.setText(intent.getStringExtra("expressCode"));

		mTvTeaName.setText(intent.getStringExtra("teaName"));
		// Glide loads the product picture from the picUrl extra; fitCenter scales it to fit inside
		// the view while keeping its aspect ratio.
		Glide.with(this).load(intent.getStringExtra("picUrl")).fitCenter().into(mIvProductPic);
		mTvProductName.setText(intent.getStringExtra("productName"));
		// Price and count are formatted through the price and buy_count string resources, with the
		// raw extra text as the argument.
		mTvPrice.setText(getString(R.string.price, intent.getStringExtra("price")));
		mTvCount.setText(getString(R.string.buy_count, intent.getStringExtra("count")));
	}

	@Override
	protected void registerListeners() {
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Left empty because everything this screen displays is already supplied in the launching
	 * Intent.
	 */
	@Override
	protected void doOtherEvents() {
		
	}
}
