/*
 * Final screen after a payment, with three buttons: back and the finish button close the screen,
 * and the order button opens MyOrderActivity with "index" set to 2 and closes. The "inType" extra
 * picks the labels: "sample" hides the order button and relabels the finish button, no extra gives
 * the home label, and any other value keeps the layout's defaults.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;

public class paySuccess2Activity extends BaseActivity {
	
	private RelativeLayout back;
	private TextView myOrder;
	private TextView goHome;
	
	/**
	 * Read once in doOtherEvents from the launching intent and used only to set the labels.
	 */
	private String inType;
	
	@Override
	protected int findContentView() {
		return R.layout.activity_pay_success_2;
	}

	@Override
	protected void findViews() {
		back = findAndCastView(R.id.rl_back);
		myOrder = findAndCastView(R.id.tv_my_order);
		goHome = findAndCastView(R.id.tv_finish);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;

				case R.id.tv_my_order:
					// 跳转至订单界面
					Intent intent = new Intent(paySuccess2Activity.this, MyOrderActivity.class);
					intent.putExtra("index", 2);
					startActivity(intent);
					finish();
					break;
					
				case R.id.tv_finish:
					finish();
				}
			}
		};
		
		back.setOnClickListener(l);
		myOrder.setOnClickListener(l);
		goHome.setOnClickListener(l);
	}

	@Override
	protected void doOtherEvents() {
		// Runs after registerListeners, so the buttons already have listeners when their
		// visibility and text change here.
		inType = getIntent().getStringExtra("inType");
		if (inType != null) { // 如果是相应活动发样品的话
			// A non-null value other than "sample" changes nothing, leaving the layout's own text
			// and visibility.
			if (inType.equals("sample")) {
				myOrder.setVisibility(View.GONE);
				goHome.setText("返回活动");
			}
		} else { // 否则就是完全没有其他多余字段
			goHome.setText("返回首页");
			myOrder.setVisibility(View.VISIBLE);
		}
		
	}

}
