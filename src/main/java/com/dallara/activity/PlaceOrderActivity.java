/*
 * Shows an order confirmation screen for one product where the user picks a receiver, a quantity
 * and a coin offset, then submits the order and passes the server's payment data on to
 * DoPayActivity. It starts either from a goodsId extra, which loads the product from the
 * goods-info request and uses the stored default receiver, or from an orderId extra, which loads
 * product, quantity and receiver from the buy-again request. The values goodsId and orderId are
 * read in setViews and decide which loader doOtherEvents runs. The fields price, buy_count,
 * availableCoin, limitCoin and pay_coin are shared by the click handlers, the coin text watcher,
 * refreshPayCoin and refreshPrice, which together keep the shown totals in step.
 */
package com.dallara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.address.activity.AddressManagementActivity;
import com.dallara.base.BaseActivity;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.MoneyDecimalUtil;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;
import com.dallara.widget.dialog.CoinPoorDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单
 *
 */
public class PlaceOrderActivity extends BaseActivity{
	/**
	 * Matched in onActivityResult so that only the address picker's result updates the receiver.
	 */
	private static final int REQUEST_CODE_FOR_ADDRESS = 2001;
	private RelativeLayout rl_back;
	private LinearLayout ll_select_receiver;
	private TextView tv_receiver_name,tv_receiver_tel,tv_receiver_address;
	private ImageView iv_seller_head;
	private TextView tv_seller_name;
	private ImageView iv_product_pic;
	private TextView tv_product_name;
	private TextView tv_price;
	private ImageView iv_plus;
	private ImageView iv_minus;
	private TextView tv_buy_count;
	private TextView tv_product_introduce;
	private TextView tv_express_note;
	private EditText et_leave_msg;
	private TextView tv_total_price;
	private TextView tv_account_coin;
	private TextView tv_coin_can_use;
	private EditText et_pay_coin;
	private TextView tv_pay_coin_worth;
	private CheckBox cb_use_coin;
	private TextView tv_real_pay;
	private TextView tv_sure;

	private String goodsId;
	private String orderId;
	/**
	 * An empty value means no receiver is chosen, and tv_sure refuses to place the order until one
	 * is set.
	 */
	private String receiverId="";
	private String headUrl;
	private String productUrl;
	private String shareUrl;
	private String shareTitle;
	private String shareDescribe;

	private double price;
	/**
	 * Kept at 1 or more by the minus button, and no higher than buyLimit when buyLimit is
	 * non-zero.
	 */
	private int buy_count=1;//购买的数量
	/** 可抵价的宝泡泡数量 */
	private int availableCoin;
	/** 单个商品可折算的宝泡泡 */
	private int limitCoin;
	/** 使用宝泡泡数量 */
	private int pay_coin;
	/**
	 * Maximum quantity per order from the server; 0 turns the plus-button limit off.
	 */
	private int buyLimit;

	@Override
	protected int findContentView() {
		return R.layout.activity_place_order;
	}

	@Override
	protected void findViews() {
		rl_back=findAndCastView(R.id.rl_back);
		ll_select_receiver=findAndCastView(R.id.ll_select_receiver);
		tv_receiver_name=findAndCastView(R.id.tv_receiver_name);
		tv_receiver_tel=findAndCastView(R.id.tv_receiver_tel);
		tv_receiver_address=findAndCastView(R.id.tv_receiver_address);
		iv_seller_head=findAndCastView(R.id.iv_seller_head);
		tv_seller_name=findAndCastView(R.id.tv_seller_name);
		iv_product_pic=findAndCastView(R.id.iv_product_pic);
		tv_product_name=findAndCastView(R.id.tv_product_name);
		tv_price=findAndCastView(R.id.tv_price);
		iv_plus=findAndCastView(R.id.iv_plus);
		iv_minus=findAndCastView(R.id.iv_minus);
		tv_buy_count=findAndCastView(R.id.tv_buy_count);
		tv_product_introduce=findAndCastView(R.id.tv_product_introduce);
		tv_express_note=findAndCastView(R.id.tv_express_note);
		et_leave_msg=findAndCastView(R.id.et_leave_msg);
		tv_total_price=findAndCastView(R.id.tv_total_price);
		tv_account_coin=findAndCastView(R.id.tv_current_account_coin);
		tv_coin_can_use=findAndCastView(R.id.tv_coin_can_use);
		et_pay_coin=findAndCastView(R.id.et_coin_pay_count);
		tv_pay_coin_worth=findAndCastView(R.id.tv_coin_pay_worth);
		cb_use_coin=findAndCastView(R.id.cb_coin_pay);
		tv_real_pay=findAndCastView(R.id.tv_really_pay);
		tv_sure=findAndCastView(R.id.tv_sure);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		goodsId=getIntent().getStringExtra("goodsId");
		orderId=getIntent().getStringExtra("orderId");

		// The default receiver is only applied for a fresh purchase, and only when one has been
		// saved.
		if(goodsId!=null&&!PrefersConfig.getInstance().getDefaultReceiverId().isEmpty()){
			receiverId=PrefersConfig.getInstance().getDefaultReceiverId();
			tv_receiver_name.setText(PrefersConfig.getInstance().getDefaultReceiverName());
			tv_receiver_tel.setText(PrefersConfig.getInstance().getDefaultReceiverTel());
			tv_receiver_address.setText(PrefersConfig.getInstance().getDefaultReceiverAddress());
		}else if(orderId!=null){
			// Any non-empty id lets the tv_sure check pass; the receiver text itself is filled
			// later from the buy-again response.
			receiverId="-1";
		}
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener clickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Rapid repeated taps are dropped when OnClickUtil.isTooFast reports true, so the
                // order is not submitted twice.
                if(OnClickUtil.isTooFast()){
                    return;
                }
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.ll_select_receiver:
					MobclickAgent.onEvent(PlaceOrderActivity.this,"buy_select_receiver");
					Intent intent=new Intent(PlaceOrderActivity.this,AddressManagementActivity.class);
					intent.putExtra("selectType", 2);//选择领取地址
					// The chosen receiver comes back through onActivityResult under
					// REQUEST_CODE_FOR_ADDRESS.
					startActivityForResult(intent, REQUEST_CODE_FOR_ADDRESS);
					break;
				case R.id.iv_minus:
					MobclickAgent.onEvent(PlaceOrderActivity.this,"buy_count_minus");
					// The quantity never drops below 1.
					if(buy_count==1){
						return;
					}
					buy_count--;
					tv_buy_count.setText(""+buy_count);
					// The coin amount is recalculated before the price because the coin cap scales
					// with quantity.
					refreshPayCoin();
					refreshPrice();
					break;
				case R.id.iv_plus:
					MobclickAgent.onEvent(PlaceOrderActivity.this,"buy_count_plus");
					// For example, with buyLimit 3 and buy_count already 3, the next tap only
					// shows the limit toast.
					if(buyLimit!=0&&buy_count+1>buyLimit){
						showToast(getString(R.string.limit_buy_tip, buyLimit));
						return;
					}
					buy_count++;
					tv_buy_count.setText(""+buy_count);
					refreshPayCoin();
					refreshPrice();
					break;
				case R.id.tv_sure:
					MobclickAgent.onEvent(PlaceOrderActivity.this,"place_order_sure");
					if(TextUtils.isEmpty(receiverId)){
						showToast(R.string.please_select_receiver);
						return;
					}
					placeOrder();
					break;
				}
			}
		};
		rl_back.setOnClickListener(clickListener);
		ll_select_receiver.setOnClickListener(clickListener);
		iv_plus.setOnClickListener(clickListener);
		iv_minus.setOnClickListener(clickListener);
		tv_sure.setOnClickListener(clickListener);

		et_pay_coin.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A cleared field counts as zero coins.
				if(TextUtils.isEmpty(s)){
					pay_coin=0;
				}else {
					pay_coin=Integer.parseInt(s.toString());
					// The typed value is capped by both the balance and limitCoin per item. For
					// example, with availableCoin 50, limitCoin 20 and buy_count 2, typing 60
					// shows the dialog and reduces it to 50, then to 40.
					if(pay_coin>availableCoin){
						new CoinPoorDialog(PlaceOrderActivity.this).show();
						pay_coin=availableCoin;
						if(pay_coin>buy_count*limitCoin){
							pay_coin=buy_count*limitCoin;
						}
						// setText fires this watcher again with the capped value. That second pass
						// falls through to refreshPrice, which is why the branch returns here
						// without refreshing.
						et_pay_coin.setText(""+pay_coin);
						return;
					}else if(pay_coin>buy_count*limitCoin){
						pay_coin=buy_count*limitCoin;
						et_pay_coin.setText(""+pay_coin);
						return;
					}
				}
				refreshPrice();
			}
		});
		cb_use_coin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling the checkbox only changes whether the coin worth is subtracted from the
				// amount to pay.
				refreshPrice();
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// A fresh purchase takes priority when both extras are present.
		if(goodsId!=null){
			getGoodsInfo();
		}else if(orderId!=null){
			buyAgainGoodsInfo();
		}
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
        // The result is ignored on cancel or when no data is returned, which leaves the current
        // receiver unchanged.
        if(arg0==REQUEST_CODE_FOR_ADDRESS&&arg1==Activity.RESULT_OK&&arg2!=null){
        	receiverId=arg2.getStringExtra("receiverId");

        	tv_receiver_name.setText(arg2.getStringExtra("receiverName"));
        	tv_receiver_tel.setText(arg2.getStringExtra("receiverTel"));
        	// The address from the picker is passed through StrUtil.formatReceiverAddress. The
        	// address from setReceiver is shown as given.
        	tv_receiver_address.setText(StrUtil.formatReceiverAddress(arg2.getStringExtra("receiverAddress")));
        }
	}

	/**
	 * Replaces the receiver id and its three text views directly, with no formatting of the
	 * address.
	 */
	public void setReceiver(String id, String receiverName,
			String receiverTel,String receiverAddress) {
		receiverId=id;
        tv_receiver_name.setText(receiverName);
        tv_receiver_tel.setText(receiverTel);
        tv_receiver_address.setText(receiverAddress);
	}

	/**
	 * 获取商品信息
	 */
	private void getGoodsInfo(){
		NetHandler handler=new NetHandler() {
			@Override
			public void netNull() {
				// With no network a toast is shown but the screen stays open, unlike
				// buyAgainGoodsInfo, which finishes.
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_loading);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject=new JSONObject((String) msg.obj);
					// Any code other than GOOD treats content as an error message, shows it and
					// closes the screen.
					if(jObject.getString("code").equals("GOOD")){
						//更新数据
						jObject=jObject.getJSONObject("content");

						JSONArray jArray=jObject.getJSONArray("goodsImageUrl");
						// An empty image list falls back to the default product drawable, and
						// productUrl is left unset.
						if(jArray.length()!=0){
							productUrl=jArray.getString(0);
							Glide.with(PlaceOrderActivity.this).load(productUrl).centerCrop()
									.placeholder(R.drawable.default_tea_product).into(iv_product_pic);
						}else {
							iv_product_pic.setImageResource(R.drawable.default_tea_product);
						}
						// A missing head image URL becomes an empty string here, whereas the
						// buy-again handler throws and closes the screen.
						headUrl=jObject.optString("headImageUrl", "");
						Glide.with(PlaceOrderActivity.this).load(headUrl).centerCrop()
								.placeholder(R.drawable.default_order_shop).into(iv_seller_head);
						tv_seller_name.setText(jObject.getString("nickName"));
						tv_product_name.setText(jObject.getString("goodsName"));
						tv_product_introduce.setText(jObject.getString("goodsDes"));
						price=jObject.getDouble("goodsPrice");
						tv_price.setText(getString(R.string.price,""+price));
						tv_express_note.setText("*快递："+jObject.getString("expressDes"));
						tv_total_price.setText(getString(R.string.price,""+price));//默认购买一件商品
						availableCoin=jObject.getInt("hasCoinCount");
						limitCoin=jObject.getInt("CoinUseLimit");
						tv_account_coin.setText(getString(R.string.current_coin,""+availableCoin));
						// The initial offset is for one item: the smaller of the coin balance and
						// the per-item limit.
						pay_coin=Math.min(availableCoin,limitCoin);
						tv_coin_can_use.setText(""+pay_coin);
						et_pay_coin.setText(""+pay_coin);
						// Coin worth is the coin count divided by 100, so 250 coins show as 2.5.
						tv_pay_coin_worth.setText("￥"+MoneyDecimalUtil.div(pay_coin, 100,2));
						// This first display subtracts the coin worth whatever the checkbox state;
						// later updates go through refreshPrice, which checks it.
						tv_real_pay.setText("￥"+MoneyDecimalUtil.sub(price, MoneyDecimalUtil.div(pay_coin, 100,2)));
						buyLimit=jObject.getInt("buyLimitCount");

						// A blank share URL, after trimming, falls back to the goods detail URL.
						shareUrl=jObject.getString("goodsShareUrl").trim();
						if(shareUrl.isEmpty()){
							shareUrl=jObject.getString("goodsDetailUrl");
						}
						shareTitle=jObject.getString("goodsName");
						shareDescribe=jObject.getString("goodsDes");
					}else {
						showToast(jObject.getString("content"));
						finish();
					}
				} catch (JSONException e) {
					// A missing or mistyped field ends up here, closing the screen.
					showToast(R.string.data_parse_error);
					finish();
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
				finish();
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}
		};
		JSONObject jObject=new JSONObject();
		try {
			jObject.put("goodsId", goodsId);
			jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			AbHttpTask.getInstance().post2("http://203.0.113.1:54321/service/teabubble/prepare_shop?methods=goodsInfo", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 再次购买商品信息
	 */
	private void buyAgainGoodsInfo(){
		NetHandler handler=new NetHandler() {
			@Override
			public void netNull() {
				showToast(R.string.no_net);
				finish();
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_loading);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject=new JSONObject((String) msg.obj);
					if(jObject.getString("code").equals("GOOD")){
						//更新数据
						jObject=jObject.getJSONObject("content");
						// goodsId is taken from the response because placeOrder sends it and this
						// path starts with only orderId.
						goodsId=jObject.getString("goodsId");

						JSONArray jArray=jObject.getJSONArray("goodsImageUrl");
						if(jArray.length()!=0){
							productUrl=jArray.getString(0);
							Glide.with(PlaceOrderActivity.this).load(productUrl).centerCrop()
									.placeholder(R.drawable.default_tea_product).into(iv_product_pic);
						}else {
							iv_product_pic.setImageResource(R.drawable.default_tea_product);
						}
						headUrl=jObject.getString("headImageUrl");
						Glide.with(PlaceOrderActivity.this).load(headUrl).centerCrop()
								.placeholder(R.drawable.default_order_shop).into(iv_seller_head);
						tv_seller_name.setText(jObject.getString("nickName"));
						tv_product_name.setText(jObject.getString("goodsName"));
						tv_product_introduce.setText(jObject.getString("goodsDes"));
						price=jObject.getDouble("goodsPrice");
						tv_price.setText(getString(R.string.price,""+price));
						tv_express_note.setText("*快递："+jObject.getString("expressDes"));
						tv_total_price.setText(getString(R.string.price,""+price));//默认购买一件商品
						availableCoin=jObject.getInt("hasCoinCount");
						limitCoin=jObject.getInt("CoinUseLimit");
						tv_account_coin.setText(getString(R.string.current_coin,""+availableCoin));
						pay_coin=Math.min(availableCoin,limitCoin);
						tv_coin_can_use.setText(""+pay_coin);
						et_pay_coin.setText(""+pay_coin);
						tv_pay_coin_worth.setText("￥"+MoneyDecimalUtil.div(pay_coin, 100, 2));
						tv_real_pay.setText("￥"+MoneyDecimalUtil.sub(price, MoneyDecimalUtil.div(pay_coin, 100,2)));

						// A missing limit defaults to 0, meaning no quantity cap.
						buyLimit=jObject.optInt("buyLimitCount", 0);
						// The previous order's quantity replaces the default of 1, then the coin
						// cap and totals are recalculated for it. For example, an orderCount of 3
						// with limitCoin 20 and availableCoin 50 gives pay_coin 50.
						buy_count=jObject.getInt("orderCount");
						tv_buy_count.setText(""+buy_count);
						refreshPayCoin();
						refreshPrice();

						// Receiver details come from the previous order; receiverId stays the
						// value set in setViews.
						tv_receiver_name.setText(jObject.getString("receiveName"));
						tv_receiver_tel.setText(jObject.getString("receivePhone"));
						tv_receiver_address.setText(jObject.getString("receiveAddress"));

						shareUrl=jObject.getString("goodsShareUrl").trim();
						if(shareUrl.isEmpty()){
							shareUrl=jObject.getString("goodsDetailUrl");
						}
						shareTitle=jObject.getString("goodsName");
						shareDescribe=jObject.getString("goodsDes");
					}else {
						showToast(jObject.getString("content"));
						finish();
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					finish();
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
				finish();
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}
		};
		JSONObject jObject=new JSONObject();
		try {
			jObject.put("orderId", orderId);
			AbHttpTask.getInstance().post2("http://203.0.113.1:54321/service/teabubble/my_order?methods=buyAgain", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新可抵价的宝泡泡
	 */
	private void refreshPayCoin(){
		// The cap is limitCoin per item, limited by the balance. Setting the text also runs the
		// coin watcher, which then calls refreshPrice.
		pay_coin=Math.min(limitCoin*buy_count, availableCoin);
		tv_coin_can_use.setText(""+pay_coin);
		et_pay_coin.setText(""+pay_coin);
	}

	/**
	 * 刷新总价
	 */
	private void refreshPrice(){
		// Total is price times quantity, and the coin worth is pay_coin divided by 100.
		tv_total_price.setText("￥"+MoneyDecimalUtil.mul(price,buy_count));
		tv_pay_coin_worth.setText("￥"+MoneyDecimalUtil.div(pay_coin, 100,2));
		// For example, with price 12.5, buy_count 2 and pay_coin 300, the total is 25 and the
		// amount to pay is 22 when checked or 25 when unchecked.
		if(cb_use_coin.isChecked()){
			tv_real_pay.setText("￥"+MoneyDecimalUtil.sub(MoneyDecimalUtil.mul(price,buy_count), MoneyDecimalUtil.div(pay_coin, 100,2)));
		}else {
			tv_real_pay.setText("￥"+MoneyDecimalUtil.mul(price,buy_count));
		}
	}

	/**
	 * 下单
	 */
	private void placeOrder() {
		NetHandler handler=new NetHandler() {
			@Override
			public void netNull() {
				// On failure paths the screen stays open with the form intact, so the user can
				// submit again.
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject=new JSONObject((String) msg.obj);
					if(jObject.getString("code").equals("GOOD")){
						jObject=jObject.getJSONObject("content");
						// The server's order id, payment info and remaining pay time go to the
						// payment screen, along with the receiver and share data collected here.
						Intent intent=new Intent(PlaceOrderActivity.this,DoPayActivity.class);
						intent.putExtra("goodsId", goodsId);
						intent.putExtra("orderId", jObject.getString("orderId"));
						intent.putExtra("orderInfo", jObject.getString("orderInfo"));
						intent.putExtra("signInfoAliPay", jObject.getString("signInfoAliPay"));
						intent.putExtra("signInfoWxPay", jObject.getString("signInfoWxPay"));
						intent.putExtra("payPrice", jObject.getString("payPrice"));
						intent.putExtra("remainPayTime", jObject.getInt("remainPayTime"));
						intent.putExtra("receiverName", tv_receiver_name.getText().toString());
						intent.putExtra("receiverTel", tv_receiver_tel.getText().toString());
						intent.putExtra("receiverAddress", tv_receiver_address.getText().toString());
						intent.putExtra("shareUrl", shareUrl);
						intent.putExtra("shareTitle", shareTitle);
						intent.putExtra("shareDescribe", shareDescribe);
						intent.putExtra("bmpUrl", productUrl);
						// This screen closes once the payment screen starts.
						startActivity(intent);
						finish();
					}else {
						// On a non-GOOD code the server's message is shown and the form stays as
						// it is.
						showToast(jObject.getString("content"));
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}
		};
		JSONObject jObject=new JSONObject();
		try {
			jObject.put("goodsId", goodsId);
			jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());

			// The receiver is sent as the text shown in the views, not as receiverId.
			jObject.put("receiveName", tv_receiver_name.getText().toString());
			jObject.put("receivePhone", tv_receiver_tel.getText().toString());
			jObject.put("receiveAddress", tv_receiver_address.getText().toString());
			jObject.put("orderCount", buy_count);
			// Coins are only sent when the checkbox is checked; otherwise 0 is sent, whatever is
			// typed in the field.
			if(cb_use_coin.isChecked()){
				jObject.put("coinUseCount", pay_coin);
			}else {
				jObject.put("coinUseCount", 0);
			}
			jObject.put("orderMessage", et_leave_msg.getText().toString());
			AbHttpTask.getInstance().post2("http://203.0.113.1:54321/service/teabubble/prepare_shop?methods=generateOrder", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
