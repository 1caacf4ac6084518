/*
 * Confirmation screen: Back closes it, and the coin image opens CoinWebActivity on a redeem page
 * whose query carries the stored phone and head URL, then closes this screen.
 */
package com.dallara.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.manager.PrefersConfig;

public class SetSuccessActicity extends BaseActivity {

	private RelativeLayout rl_back;
	private ImageView iv_to_consume_coin;

	@Override
	protected int findContentView() {
		return R.layout.activity_set_success;
	}

	@Override
	protected void findViews() {
		rl_back = findAndCastView(R.id.rl_back);
		iv_to_consume_coin = findAndCastView(R.id.iv_to_consume_coin);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
	}

	@Override
	protected void registerListeners() {
		
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_to_consume_coin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetSuccessActicity.this, CoinWebActivity.class);
				intent.putExtra("title", "茶币兑换");
				// Uri.encode escapes both values, so characters like '&' or '/' in the head URL
				// cannot break the query string.
				intent.putExtra("url", "http://picture.app.example/151211/chabi/dui.html" + "?phoneNum="+Uri.encode(PrefersConfig.getInstance().getAccountPhone())+"&headUrl="+Uri.encode(PrefersConfig.getInstance().getAccountHeadUrl()));
				startActivity(intent);	
				// Because this screen finishes here, returning from the web page skips it.
				finish();
			}
		});
	}

	@Override
	protected void doOtherEvents() {

	}

}
