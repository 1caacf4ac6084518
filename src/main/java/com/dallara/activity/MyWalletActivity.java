/*
 * Shows a wallet summary with a money balance and a voucher count, and opens the matching detail
 * screen for each row. setViews fills the numbers once through refreshVoucherAndMoney. A single
 * click listener routes the back button and the two summary rows by view id.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LoginChecker;

public class MyWalletActivity extends BaseActivity {

	private TextView txtTeaMoney, txtVoucherNum, txtVoucherCanUse;
	private RelativeLayout layoutBack;
	private LinearLayout layoutTeaMoney, layoutVoucher;

	@Override
	protected int findContentView() {
		return R.layout.activity_my_wallet;
	}

	@Override
	protected void findViews() {
		layoutBack = findAndCastView(R.id.myWallet_btn__back);
		layoutTeaMoney = findAndCastView(R.id.myWallet_layout_teaMoney);
		layoutVoucher = findAndCastView(R.id.myWallet_layout_voucher);
		txtTeaMoney = findAndCastView(R.id.myWallet_txt_teaMoney);
		txtVoucherNum = findAndCastView(R.id.myWallet_txt_voucherNum);
		txtVoucherCanUse = findAndCastView(R.id.myWallet_txt_voucherCanUse);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {

		refreshVoucherAndMoney();
	}

	/**
	 * When logged in, the balance text is the account money held by PrefersConfig; when logged
	 * out, both the balance and the voucher count are set to 0.
	 */
	private void refreshVoucherAndMoney() {
		if (LoginChecker.isLogined()) {
			int moneyCount = PrefersConfig.getInstance().getAccountMoney();
			txtTeaMoney.setText(String.valueOf(moneyCount));
		} else {
			txtTeaMoney.setText(String.valueOf(0));
			txtVoucherNum.setText(String.valueOf(0));
		}
	}

	@Override
	protected void registerListeners() {
		// One listener serves all three clickable views; ids without a case fall to the default
		// branch and are ignored.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.myWallet_btn__back:
					finish();
					break;
				case R.id.myWallet_layout_teaMoney:
					startActivity(new Intent(MyWalletActivity.this,
							TeaMoneyActivity.class));
					break;
				// The voucher row opens MyVoucherActivity with its three voucher pages.
				case R.id.myWallet_layout_voucher:
					startActivity(new Intent(MyWalletActivity.this,
							MyVoucherActivity.class));
					break;
				default:
					break;
				}
			}
		};
		layoutBack.setOnClickListener(listener);
		layoutTeaMoney.setOnClickListener(listener);
		layoutVoucher.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {

	}

}
