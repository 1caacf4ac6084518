/*
 * Lets the user redeem one catalog item for coins. The item arrives as a serialized intent extra,
 * its picture, name, unit price and per-user limit fill the screen, and the receiver fields start
 * from the stored default receiver. doOtherEvents loads the account's coin balance into
 * accountAvailableCoin, and any failure there closes the screen. The minus and plus buttons change
 * wantExchangeCount and recompute the total. isCountOk checks that total against the balance, the
 * per-user limit and the remaining stock before submission, which also needs a receiver name, a
 * confirmation dialog and a non-empty address before doExchange posts the order.
 */
package com.dallara.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.address.activity.AddressManagementActivity;
import com.dallara.base.BaseActivity;
import com.dallara.entity.ExchangeItem;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;
import com.dallara.widget.dialog.CoinPoorDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品兑换页面
 */
public class ExchangeActivity extends BaseActivity {
	private RelativeLayout rl_back;
	private ImageView iv_award, iv_minus, iv_plus;
	private TextView tv_award_name, tv_award_price, tv_available_coin, tv_limited_count, tv_exchange_count, tv_pay_coin,
			tv_receiver_name, tv_receiver_tel, tv_receiver_address, tv_sure;
	private LinearLayout ll_select_address;

	/**
	 * Item being redeemed, read from the "exchangeItem" extra; its score is a numeric string that
	 * is parsed again on every total computation.
	 */
	private ExchangeItem mExchangeInfo;
	/**
	 * Chosen quantity; it starts at 1 and the minus button never lowers it below 1, while plus has
	 * no cap, so isCountOk is what rejects a count that is too high.
	 */
	private int wantExchangeCount = 1;
	/**
	 * Coin balance from the server; it stays 0 until getAccountCoin succeeds, so until then any
	 * positive total fails isCountOk with the low-coin dialog.
	 */
	private int accountAvailableCoin = 0;

	/**
	 * Ties the address picker launched from ll_select_address to its branch in onActivityResult.
	 */
	private final static int REQUEST_CODE_FOR_ADDRESS = 2001;

	@Override
	protected int findContentView() {
		return R.layout.activity_exchange;
	}

	@Override
	protected void findViews() {
		rl_back = findAndCastView(R.id.rl_back);
		iv_award = findAndCastView(R.id.iv_award_pic);
		tv_award_name = findAndCastView(R.id.tv_award_name);
		tv_award_price = findAndCastView(R.id.tv_award_price);
		tv_available_coin = findAndCastView(R.id.tv_available_coin);
		tv_limited_count = findAndCastView(R.id.tv_limitedcount);
		iv_minus = findAndCastView(R.id.iv_minus);
		iv_plus = findAndCastView(R.id.iv_plus);
		tv_exchange_count = findAndCastView(R.id.tv_exchange_count);
		tv_pay_coin = findAndCastView(R.id.tv_pay_coin);
		ll_select_address = findAndCastView(R.id.ll_select_address);
		tv_receiver_name = findAndCastView(R.id.tv_receiver_name);
		tv_receiver_tel = findAndCastView(R.id.tv_receiver_tel);
		tv_receiver_address = findAndCastView(R.id.tv_receiver_address);
		tv_sure = findAndCastView(R.id.tv_sure);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// Every later line dereferences mExchangeInfo, so the launching intent must carry an
		// ExchangeItem under "exchangeItem".
		mExchangeInfo = (ExchangeItem) getIntent().getSerializableExtra("exchangeItem");

		Glide.with(this).load(mExchangeInfo.getImgUrl()).centerCrop().into(iv_award);
		tv_award_name.setText(mExchangeInfo.getName());
		tv_award_price.setText(getString(R.string.how_much_coin, mExchangeInfo.getScore()));
		tv_available_coin.setText(getString(R.string.available_coin, ""));
		tv_limited_count.setText("" + mExchangeInfo.getLimitInEnabled());
		tv_exchange_count.setText("1");
		// Shows 0 until a successful balance response replaces it with the real count.
		tv_available_coin.setText(getString(R.string.available_coin, "0"));
		// Quantity starts at 1, so the initial total is the unit score string shown unchanged.
		tv_pay_coin.setText(mExchangeInfo.getScore());

		// If no default receiver name is stored, this field stays empty and submitting shows the
		// please-select-receiver toast until an address is picked.
		tv_receiver_name.setText(PrefersConfig.getInstance().getDefaultReceiverName());
		tv_receiver_tel.setText(PrefersConfig.getInstance().getDefaultReceiverTel());
		tv_receiver_address.setText(
				StrUtil.formatReceiverAddress(PrefersConfig.getInstance().getDefaultReceiverAddress()));
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// Taps that come too soon after a previous one are dropped before any branch runs.
				if (OnClickUtil.isTooFast())
					return;
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.iv_minus:
					MobclickAgent.onEvent(ExchangeActivity.this, "exchange_num_minus");
					// Keeps the count at least 1; isCountOk still runs afterwards, so pressing
					// minus at 1 can still bring up a balance, limit or stock message.
					if (wantExchangeCount > 1) {
						wantExchangeCount--;
						tv_exchange_count.setText("" + wantExchangeCount);
						// Total is unit score times count, for example a score of "50" at count 3
						// shows 150.
						tv_pay_coin.setText(
								"" + Integer.parseInt(mExchangeInfo.getScore()) * wantExchangeCount);
					}
					isCountOk();
					break;
				case R.id.iv_plus:
					MobclickAgent.onEvent(ExchangeActivity.this, "exchange_num_plus");
					// No upper bound here: with a limit of 2, a third press shows 3 and its total,
					// and isCountOk then toasts the over-limit message.
					wantExchangeCount++;
					tv_exchange_count.setText("" + wantExchangeCount);
					tv_pay_coin.setText(
							"" + Integer.parseInt(mExchangeInfo.getScore()) * wantExchangeCount);
					isCountOk();
					break;
				case R.id.tv_sure:
					MobclickAgent.onEvent(ExchangeActivity.this, "exchange_submit");
					// Checks run in order: quantity and balance, receiver name, user confirmation,
					// then the address check inside doExchange.
					if (isCountOk()) {
						if (tv_receiver_name.getText().toString().trim().isEmpty()) {
							showToast(R.string.please_select_receiver);
						} else {
							// The confirmation text carries the same total as tv_pay_coin,
							// recomputed from the score and current count.
							new AlertDialog.Builder(ExchangeActivity.this).setMessage(getString(
									R.string.do_exchange_warn, ""
											+ Integer.parseInt(mExchangeInfo.getScore()) * wantExchangeCount))
									.setPositiveButton(R.string.sure,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													doExchange();
												}
											})
									.setNegativeButton(R.string.cancel, null).create().show();
						}
					}
					break;
				case R.id.ll_select_address:
					MobclickAgent.onEvent(ExchangeActivity.this, "exchange_select_address");
					Intent intent = new Intent(ExchangeActivity.this, AddressManagementActivity.class);
					intent.putExtra("selectType", 1);
					// The chosen receiver comes back through onActivityResult under this request
					// code.
					startActivityForResult(intent, REQUEST_CODE_FOR_ADDRESS);
					break;
				}
			}
		};
		rl_back.setOnClickListener(listener);
		iv_minus.setOnClickListener(listener);
		iv_plus.setOnClickListener(listener);
		ll_select_address.setOnClickListener(listener);
		tv_sure.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {
		getAccountCoin();
	}

	/**
	 * Only a RESULT_OK reply with data for the address request updates the fields; a cancelled
	 * pick leaves the current receiver as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_FOR_ADDRESS:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					tv_receiver_name.setText(data.getStringExtra("receiverName"));
					tv_receiver_tel.setText(data.getStringExtra("receiverTel"));
					// Formats the returned address with StrUtil the same way as the default
					// address in setViews.
					tv_receiver_address.setText(StrUtil.formatReceiverAddress(data.getStringExtra("receiverAddress")));
				}
			}
			break;
		}
	}

	/**
	 * Writes all three receiver fields at once; here the address text is shown as given, without
	 * StrUtil formatting.
	 */
	public void setReceiver(String receiverName, String receiverTel, String receiverAddress) {
		tv_receiver_name.setText(receiverName);
		tv_receiver_tel.setText(receiverTel);
		tv_receiver_address.setText(receiverAddress);
	}

	/**
	 * Runs three checks in order and reports only the first failure; for example, a score of 100,
	 * a count of 2 and a balance of 150 give 200 > 150, so the low-coin dialog shows and the limit
	 * and stock checks are skipped.
	 */
	private boolean isCountOk() {
		boolean result = false;
		if (Integer.parseInt(mExchangeInfo.getScore()) * wantExchangeCount > accountAvailableCoin) {
			new CoinPoorDialog(this).show();
		} else if (wantExchangeCount > mExchangeInfo.getLimitInEnabled()) {
			showToast(R.string.over_limited_num);
		} else if (wantExchangeCount > Integer.parseInt(mExchangeInfo.getRemainCount())) {
			showToast(R.string.over_remain_num);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Posts the member id and handles every outcome in the callbacks: no network, transport
	 * failure, a non-zero result or unparseable JSON each show a toast and finish the screen, so
	 * the page stays open only with a loaded balance.
	 */
	private void getAccountCoin() {
		NetHandler handler = new NetHandler() {
			public void netNull() {
				showToast(R.string.no_net);
				finish();
			}

			public void netStart() {
				showProgressDialog(R.string.is_loading);
			}

			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					// A "result" of 0 means success, and "currency" holds the integer balance that
					// both the label and isCountOk then use.
					if (jObject.getInt("result") == 0) {
						int count = jObject.getInt("currency");
						tv_available_coin.setText(getString(R.string.available_coin, count));
						accountAvailableCoin = count;
					} else {
						showToast(R.string.get_coin_error);
						finish();
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
					finish();
				}
			}

			public void netFailure() {
				showToast(R.string.unknown_error);
				finish();
			}

			public void netFinish() {
				removeProgressDialog();
			}
		};

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			AbHttpTask.getInstance().post("http://www.shop.example:8099/tea/clientCurrency/getPersonalCurrency.do",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-checks the address because the click handler only checks the receiver name. Failure
	 * responses keep the screen open so the user can retry, while success finishes it.
	 */
	private void doExchange() {
		if (tv_receiver_address.getText().toString().isEmpty()) {
			showToast(R.string.txt_address_emptyAddr);
		} else {
			NetHandler handler = new NetHandler() {
				public void netNull() {
					showToast(R.string.no_net);
				}

				public void netStart() {
					showProgressDialog(R.string.is_submitting);
				}

				public void netSuccess(Message msg) {
					try {
						JSONObject jObject = new JSONObject((String) msg.obj);
						// "GOOD" means the order went through, "BUSI-509" means no exchange
						// chances are left, and any other code has its server text in "content",
						// which is shown as is.
						if (jObject.getString("code").equals("GOOD")) {
							showToast(R.string.exchange_success);
							finish();
						} else if (jObject.getString("code").equals("BUSI-509")) {
							showToast(R.string.no_enough_exchange_chance);
						} else {
							showToast(jObject.getString("content"));
						}
					} catch (JSONException e) {
						showToast(R.string.data_parse_error);
						e.printStackTrace();
					}
				}

				public void netFailure() {
					showToast(R.string.unknown_error);
				}

				public void netFinish() {
					removeProgressDialog();
				}
			};

			JSONObject jObject = new JSONObject();
			try {
				// The body sends the item id, the account phone, the quantity and the receiver
				// fields exactly as currently displayed.
				jObject.put("id", mExchangeInfo.getId());
				jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
				jObject.put("exchangeCount", wantExchangeCount);
				jObject.put("account", "");
				jObject.put("recvPhoneNum", tv_receiver_tel.getText().toString());
				jObject.put("recvPersonName", tv_receiver_name.getText().toString());
				jObject.put("recvAddress", tv_receiver_address.getText().toString());
				AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/exchange?methods=exchange",
						jObject.toString(), handler);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
