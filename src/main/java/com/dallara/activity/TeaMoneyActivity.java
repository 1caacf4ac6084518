/*
 * Shows the account's currency balance from PrefersConfig and sends taps through one listener that
 * switches on the view id: the back area closes the screen and the detail text opens
 * TeaMoneyHistoryActivity. Nothing is fetched here, so the figure is the locally stored value.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.manager.PrefersConfig;

public class TeaMoneyActivity extends BaseActivity {
	private RelativeLayout rl_back;
	private TextView tv_detail;
	private TextView tv_num;

	@Override
	protected int findContentView() {
		return R.layout.activity_tea_money;
	}

	@Override
	protected void findViews() {
		rl_back = (RelativeLayout) findAndCastView(R.id.rl_back);
		tv_detail = (TextView) findAndCastView(R.id.tv_detail);
		tv_num = (TextView) findAndCastView(R.id.tv_num);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// Adding "" makes the value a String, so setText shows it as text; a bare int would be
		// taken as a string resource id.
		tv_num.setText(PrefersConfig.getInstance().getAccountMoney() + "");
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.tv_detail:
					startActivity(new Intent(TeaMoneyActivity.this,TeaMoneyHistoryActivity.class));
					break;
				}
			}
		};
		rl_back.setOnClickListener(listener);
		tv_detail.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {

	}

}
