/*
 * Lists the goods being ordered, passed in as a parcelable list with a total count, and hands the
 * same list back as the result when the user leaves. Both the back icon and the system back key
 * call beforeBack first, so the caller receives RESULT_OK with the list on either path.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.adapter.PlaceOrderGoodsAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.GoodsForOrder;

import java.util.ArrayList;

/**
 * 购买的商品列表
 */
public class PlaceOrderGoodsActivity extends BaseActivity {

	private ImageView mIvBack;
	private TextView mTvTotalCount;
	private ListView mLvGoods;

	private ArrayList<GoodsForOrder> mList;

	@Override
	protected int findContentView() {
		return R.layout.activity_place_order_goods;
	}

	@Override
	protected void findViews() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTotalCount = (TextView) findViewById(R.id.tv_total_count);
		mLvGoods = (ListView) findViewById(R.id.lv_goods);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// Defaults to 0 when the caller gives no count.
		int buyCount = getIntent().getIntExtra("buyCount", 0);
		mTvTotalCount.setText(getString(R.string.total_buy_count, buyCount));
		mList = getIntent().getParcelableArrayListExtra("list");
		mLvGoods.setAdapter(new PlaceOrderGoodsAdapter(this, mList));
	}

	@Override
	protected void registerListeners() {
		mIvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				beforeBack();
				finish();
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		
	}
	
	@Override
	public void onBackPressed() {
		beforeBack();
		super.onBackPressed();
	}

	/**
	 * Must run before finishing so the result is set in time to be delivered; mList is returned as
	 * it stands.
	 */
	private void beforeBack() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("list", mList);
		setResult(RESULT_OK, intent);
	}
}
