/*
 * Shows the signed-in user's account panel. On view creation it binds the views, fills them either
 * from stored account preferences or with a login prompt, and attaches one shared click listener
 * that sends each tapped row to its screen, most of them only after a login check. onResume
 * refreshes the order-status badge counts at most once per 30 seconds and, when signed in,
 * refreshes the coin balance; both use asynchronous HTTP posts whose handlers write the results
 * back into the views. sync receives login, logout and profile-change events and redraws only the
 * affected views. The order-count timestamp is static, so every instance of this fragment shares
 * the same throttle.
 */
package com.dallara.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.AfterSaleListActivity;
import com.dallara.activity.CoinWebActivity;
import com.dallara.activity.IdentifyLoginActivity;
import com.dallara.activity.InvitationActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.MoreSettingActivity;
import com.dallara.activity.MyCollectionActivity;
import com.dallara.activity.MyInfoActivity;
import com.dallara.activity.OrderHistoryActivity;
import com.dallara.activity.PersonDetailActivity;
import com.dallara.activity.SetHeadActivity;
import com.dallara.activity.TeaGiftActivity;
import com.dallara.address.activity.AddressManagementActivity;
import com.dallara.base.BaseFragment;
import com.dallara.diy.activity.DiyAbnormalListActivity;
import com.dallara.diy.activity.DiyOrderListActivity;
import com.dallara.diy.activity.WorkListActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LoginChecker;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment {

	private ImageView iv_head, iv_sex;
	private TextView tv_nick, tv_login;
	private RelativeLayout rl_my_nick, rl_my_order, rl_my_gift,
			rl_to_share, rl_to_address, rl_setting;
	private TextView tv_edit_info;
	private RelativeLayout rl_order_wait_pay, rl_order_wait_delivery, rl_order_wait_receive, rl_order_wait_comment, rl_order_after_sale,
			rl_crowdfunding, rl_my_collection, rl_my_tea_money, rl_diy_work, rl_diy_normal_order, rl_diy_abnormal_order;
	private TextView tv_coin_count;
	private RelativeLayout rl_head_frame;
	private ImageView iv_gift_warn;

	/**
	 * Time in milliseconds of the last order-count request. Starting at 1 makes the current time
	 * minus this value far exceed the delay, so the first onResume always fetches.
	 */
	private static long GET_ORDER_NUM_TIME = 1;
	/**
	 * Minimum gap between order-count requests, 30 000 ms.
	 */
	private static final long GET_ORDER_NUM_DELAY = 1000 * 30;
	/**
	 * Badge texts in a fixed order: slots 0 to 4 match the first five entries of the server's
	 * count array, slot 5 shows the DIY order total and slot 6 shows the DIY abnormal count.
	 */
	private TextView[] order_num_views;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_my, container, false);
		// findViews must run first, because setViews and registerListeners dereference the fields
		// it assigns and would hit null otherwise.
		findViews(v);
		setViews(savedInstanceState);
		registerListeners();
		return v;
	}

	private void findViews(View v) {

		// account info
		rl_my_nick = (RelativeLayout) v.findViewById(R.id.rl_my_nick);
		tv_edit_info = (TextView) v.findViewById(R.id.tv_edit_info);
		iv_head = (ImageView) v.findViewById(R.id.iv_head);
		rl_head_frame = (RelativeLayout) v.findViewById(R.id.rl_head_frame);
		tv_nick = (TextView) v.findViewById(R.id.tv_nick);
		iv_sex = (ImageView) v.findViewById(R.id.iv_sex);
		tv_login = (TextView) v.findViewById(R.id.tv_to_login);

		// item
		rl_crowdfunding = (RelativeLayout) v.findViewById(R.id.rl_crowdfunding);
		rl_my_tea_money = (RelativeLayout) v.findViewById(R.id.rl_tea_money);
		tv_coin_count = (TextView) v.findViewById(R.id.tv_coin_count);
		// - order center
		rl_my_order = (RelativeLayout) v.findViewById(R.id.rl_my_order);
		rl_order_wait_pay = (RelativeLayout) v.findViewById(R.id.rl_wait_pay);
		rl_order_wait_delivery =
				(RelativeLayout) v.findViewById(R.id.rl_wait_delivery);
		rl_order_wait_receive =
				(RelativeLayout) v.findViewById(R.id.rl_wait_receive);
		rl_order_wait_comment =
				(RelativeLayout) v.findViewById(R.id.rl_wait_comment);
		rl_order_after_sale = (RelativeLayout) v.findViewById(R.id.rl_after_sale);
		// This order must match the indices that netSuccess in getVariousOrderStatusNum writes to.
		order_num_views = new TextView[]{
				(TextView) v.findViewById(R.id.tv_wait_pay_num),
				(TextView) v.findViewById(R.id.tv_wait_delivery_num),
				(TextView) v.findViewById(R.id.tv_wait_receive_num),
				(TextView) v.findViewById(R.id.tv_wait_comment_num),
				(TextView) v.findViewById(R.id.tv_after_sale_num),
				(TextView) v.findViewById(R.id.tv_diy_order_num),
				(TextView) v.findViewById(R.id.tv_diy_abnormal_order_num)
		};
		// -- share
		rl_to_share = (RelativeLayout) v.findViewById(R.id.rl_to_share);
		// -- gift
		rl_my_gift = (RelativeLayout) v.findViewById(R.id.rl_my_gift);
		iv_gift_warn = (ImageView) v.findViewById(R.id.iv_gift_warn);
		// - address manage
		rl_to_address = (RelativeLayout) v.findViewById(R.id.rl_my_address);
		// - my collections
		rl_my_collection = (RelativeLayout) v.findViewById(R.id.rl_my_collection);
		// - my setting
		rl_setting = (RelativeLayout) v.findViewById(R.id.rl_setting);
		// - my diy
		rl_diy_work = (RelativeLayout) v.findViewById(R.id.rl_diy_work);
		rl_diy_normal_order = (RelativeLayout) v.findViewById(R.id.rl_diy_normal_order);
		rl_diy_abnormal_order = (RelativeLayout) v.findViewById(R.id.rl_diy_abnormal_order);

	}

	private void setViews(Bundle savedInstanceState) {

		// The logged-in branch fills the header from locally stored account preferences; it makes
		// no network call here.
		if (LoginChecker.isLogined()) {

			// INVISIBLE rather than GONE keeps each view's layout space, so the header does not
			// shift when login state changes.
			tv_login.setVisibility(View.INVISIBLE);
			rl_head_frame.setVisibility(View.VISIBLE);
			rl_my_nick.setVisibility(View.VISIBLE);
			tv_edit_info.setVisibility(View.VISIBLE);

			String headUrl = PrefersConfig.getInstance().getAccountHeadUrl();
			Glide.with(this).load(headUrl).centerCrop()
					.placeholder(R.drawable.default_head_round)
					.into(iv_head);

			tv_nick.setText(PrefersConfig.getInstance().getAccountNick());
			// The string "1" selects the male drawable, and any other stored value selects the
			// female one.
			int sexID = PrefersConfig.getInstance().getAccountSex().equals("1") ?
					R.drawable.male : R.drawable.female;
			iv_sex.setImageResource(sexID);

			// Resetting to 1 makes the next onResume pass the 30-second check and fetch counts for
			// the account that just logged in.
			GET_ORDER_NUM_TIME = 1;

		} else {

			rl_head_frame.setVisibility(View.INVISIBLE);
			rl_my_nick.setVisibility(View.INVISIBLE);
			tv_edit_info.setVisibility(View.INVISIBLE);
			tv_login.setVisibility(View.VISIBLE);
			// Clearing the coin text and every badge stops the previous account's numbers from
			// staying visible after logout.
			tv_coin_count.setText(null);
			for (TextView view : order_num_views) {
				view.setVisibility(View.INVISIBLE);
				view.setText(null);
			}

		}
		// Runs in both branches, so the gift dot is hidden whenever nobody is logged in.
		refreshGiftWarn();
	}

	protected void registerListeners() {
		
		// One listener serves every registered view and picks its action from the view id.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				switch (view.getId()) {

					// The activity opens only when loginCheck returns true. An empty stored head
					// URL routes to head setup; otherwise the info editor opens.
					case R.id.tv_edit_info:
						MobclickAgent.onEvent(mActivity, "my_info_in");
						if (LoginChecker.loginCheck(mActivity)) {
							if (PrefersConfig.getInstance().getAccountHeadUrl().isEmpty()) {
								startActivity(new Intent(mActivity, SetHeadActivity.class));
							} else {
								startActivity(new Intent(mActivity, MyInfoActivity.class));
							}
						}
						break;

					case R.id.rl_my_nick:
						MobclickAgent.onEvent(mActivity, "my_album_in");
						if (LoginChecker.loginCheck(mActivity)) {
							Intent intent = new Intent(mActivity, PersonDetailActivity.class);
							// Opens the detail screen for the current user's own account id,
							// passed under "userId".
							intent.putExtra("userId", PrefersConfig.getInstance().getAccountId());
							startActivity(intent);
						}
						break;

					case R.id.rl_my_order:
						MobclickAgent.onEvent(mActivity, "my_order_all");
						if (LoginChecker.loginCheck(mActivity)) {
							toMyOrder(0);
						}
						break;

					case R.id.tv_to_login:
						MobclickAgent.onEvent(mActivity, "my_login");
						startActivity(new Intent(mActivity, IdentifyLoginActivity.class));
						break;

					case R.id.rl_tea_money:
						MobclickAgent.onEvent(mActivity, "my_money_in");
						if (LoginChecker.loginCheck(mActivity)) {
							Intent intent = new Intent(mActivity, CoinWebActivity.class);
							intent.putExtra("title", "我的茶币");
							// The phone and head URL are passed through Uri.encode so characters
							// such as & or ? inside them cannot break the query string.
							intent.putExtra("url", "http://picture.shop.example/151211/chabi/index.html?phoneNum=" +
									Uri.encode(PrefersConfig.getInstance().getAccountPhone()) +
									"&headUrl=" + Uri.encode(PrefersConfig.getInstance().getAccountHeadUrl()));
							startActivity(intent);
						}
						break;

					case R.id.rl_my_gift:
						MobclickAgent.onEvent(mActivity, "my_gift_in");
						if (LoginChecker.loginCheck(mActivity)) {

							// The stored flag is cleared and the dot hidden before the screen
							// opens, so a later refreshGiftWarn keeps the dot hidden.
							if (PrefersConfig.getInstance().getGiftWarn()) {
								PrefersConfig.getInstance().setGiftWarn(false);
								iv_gift_warn.setVisibility(View.INVISIBLE);
							}

							startActivity(new Intent(mActivity, TeaGiftActivity.class));
						}
						break;

					case R.id.rl_to_share:
						MobclickAgent.onEvent(mActivity, "my_invitation_in");
						if (LoginChecker.loginCheck(mActivity)) {
							startActivity(new Intent(mActivity, InvitationActivity.class));
						}
						break;

					case R.id.rl_my_address:
						MobclickAgent.onEvent(mActivity, "my_address_in");
						if (LoginChecker.loginCheck(mActivity)) {
							Intent moneyIntent = new Intent(mActivity, AddressManagementActivity.class);
							startActivity(moneyIntent);
						}
						break;

					case R.id.rl_setting:
						startActivity(new Intent(mActivity, MoreSettingActivity.class));
						break;

					// A default label in the middle of a switch still only applies to ids that
					// match no case, so the cases after it are reached as usual.
					default:
						break;

					case R.id.rl_wait_pay:
						MobclickAgent.onEvent(mActivity, "my_order_wait_pay");
						if (LoginChecker.loginCheck(mActivity)) {
							toMyOrder(1);
						}
						break;

					case R.id.rl_wait_delivery:
						MobclickAgent.onEvent(mActivity, "my_order_wait_delivery");
						if (LoginChecker.loginCheck(mActivity)) {
							toMyOrder(2);
						}
						break;

					case R.id.rl_wait_receive:
						MobclickAgent.onEvent(mActivity, "my_order_wait_receive");
						if (LoginChecker.loginCheck(mActivity)) {
							toMyOrder(3);
						}
						break;

					case R.id.rl_wait_comment:
						MobclickAgent.onEvent(mActivity, "my_order_wait_comment");
						if (LoginChecker.loginCheck(mActivity)) {
							toMyOrder(4);
						}
						break;

					case R.id.rl_after_sale:
						MobclickAgent.onEvent(mActivity, "my_order_after_sale");
						if (LoginChecker.loginCheck(mActivity)) {
							toMyOrder(5);
						}
						break;

					case R.id.rl_diy_normal_order:
						if (LoginChecker.loginCheck(mActivity)) {
							startActivity(new Intent(mActivity, DiyOrderListActivity.class));
						}
						break;

					case R.id.rl_diy_abnormal_order:
						if (LoginChecker.loginCheck(mActivity)) {
							startActivity(new Intent(mActivity, DiyAbnormalListActivity.class));
						}
						break;

					case R.id.rl_diy_work:
						if (LoginChecker.loginCheck(mActivity)) {
							startActivity(new Intent(mActivity, WorkListActivity.class));
						}
						break;

					case R.id.rl_crowdfunding:
						MobclickAgent.onEvent(mActivity, "my_crowdfunding");
						if (LoginChecker.loginCheck(mActivity)) {
							// JustWebConfig carries the page title and address, and
							// JustWebActivity receives it under the "config" extra.
							JustWebConfig config = new JustWebConfig("我的众筹", "http://picture.shop.example/common/zhongchou/my.html");
							Intent intent = new Intent(mActivity, JustWebActivity.class);
							intent.putExtra("config", config);
							startActivity(intent);
						}
						break;

					case R.id.rl_my_collection:
						MobclickAgent.onEvent(mActivity, "my_collect");
						if (LoginChecker.loginCheck(mActivity)) {
							startActivity(new Intent(mActivity, MyCollectionActivity.class));
						}
						break;

				}

			}

		};

		tv_login.setOnClickListener(clickListener);
		iv_head.setOnClickListener(clickListener);
		tv_nick.setOnClickListener(clickListener);
		iv_sex.setOnClickListener(clickListener);
		rl_my_nick.setOnClickListener(clickListener);
		tv_edit_info.setOnClickListener(clickListener);
		rl_my_tea_money.setOnClickListener(clickListener);
		rl_to_share.setOnClickListener(clickListener);
		rl_my_gift.setOnClickListener(clickListener);
		rl_to_address.setOnClickListener(clickListener);
		rl_my_order.setOnClickListener(clickListener);
		rl_setting.setOnClickListener(clickListener);
		rl_order_wait_pay.setOnClickListener(clickListener);
		rl_order_wait_delivery.setOnClickListener(clickListener);
		rl_order_wait_receive.setOnClickListener(clickListener);
		rl_order_wait_comment.setOnClickListener(clickListener);
		rl_order_after_sale.setOnClickListener(clickListener);
		rl_my_collection.setOnClickListener(clickListener);
		rl_setting.setOnClickListener(clickListener);
		rl_crowdfunding.setOnClickListener(clickListener);
		rl_diy_work.setOnClickListener(clickListener);
		rl_diy_normal_order.setOnClickListener(clickListener);
		rl_diy_abnormal_order.setOnClickListener(clickListener);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Example: with the last fetch at 100 000 ms, a resume at 120 000 gives 20 000, which is
		// not above 30 000, so nothing is fetched; a resume at 131 000 gives 31 000 and triggers a
		// fetch. The timestamp is updated before the request, so a failed request also blocks
		// retries for 30 seconds.
		if (System.currentTimeMillis() - GET_ORDER_NUM_TIME > GET_ORDER_NUM_DELAY) {
			GET_ORDER_NUM_TIME = System.currentTimeMillis();
			getVariousOrderStatusNum();
		}
		// The coin balance is not throttled and is requested on every resume while logged in.
		if (LoginChecker.isLogined()) {
			getMoneyCount();
		}
	}

	@Override
	public void sync(SyncBundle bundle) {
		switch (bundle.getType()) {

			// login / logout
			case SyncBundle.TYPE_JUST_LOGIN:
			// Login and logout both rebuild the whole header through setViews, which also resets
			// the order-count throttle on login.
			case SyncBundle.TYPE_JUST_LOGINOUT:
				setViews(null);
				break;

			// head changed
			case SyncBundle.TYPE_MODIFY_ACCOUNT_HEAD:
				String tempUrl = PrefersConfig.getInstance().getAccountHeadUrl();
				// The new head URL is read from preferences rather than from the bundle.
				Glide.with(this).load(tempUrl).centerCrop().into(iv_head);
				break;

			// nick changed
			case SyncBundle.TYPE_MODIFY_ACCOUNT_NICK:
				// The new nickname comes from the bundle under "key_account_nick", not from
				// preferences.
				String newNick = bundle.getString("key_account_nick");
				tv_nick.setText(newNick);
				break;

			// sex changed
			case SyncBundle.TYPE_MODIFY_ACCOUNT_SEX:
				String newSex = bundle.getString("key_account_sex");
				// "1" selects my_man, and any other value selects my_woman.
				iv_sex.setImageResource(newSex.equals("1") ?
						R.drawable.my_man : R.drawable.my_woman);
				break;

		}
	}

	/**
	 * Public, so code outside the fragment can update the gift dot. When logged out, the dot is
	 * hidden whatever the stored flag says.
	 */
	public void refreshGiftWarn() {
		if (LoginChecker.isLogined()) {
			boolean show = PrefersConfig.getInstance().getGiftWarn();
			iv_gift_warn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		} else {
			iv_gift_warn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Index 5 opens the after-sale list. Indices 0 to 4 open order history with the tab passed as
	 * "index": 0 comes from the all-orders row, and 1 to 4 come from badge rows 0 to 3.
	 */
	private void toMyOrder(int index) {
		if (index == 5) {
			startActivity(new Intent(mActivity, AfterSaleListActivity.class));
		} else {
			Intent intent = new Intent(mActivity, OrderHistoryActivity.class);
			intent.putExtra("index", index);
			startActivity(intent);
		}
	}

	private void getVariousOrderStatusNum() {
		// When logged out nothing is requested, but onResume has already moved the timestamp
		// forward.
		if (LoginChecker.isLogined()) {
			NetHandler netHandler = new NetHandler() {

				@Override
				public void netSuccess(Message msg) {
					try {
						// The response must hold a "content" array of at least ten entries. A
						// shorter array throws JSONException partway through, leaving the badges
						// already updated in place.
						JSONObject jObject1 = new JSONObject((String) msg.obj);
						JSONArray jArray = jObject1.getJSONArray("content");
						for (int i = 0; i < 5; i++) {
							String numStr = jArray.getString(i);
							// An empty string or "0" hides the badge and clears its text; any
							// other string is shown exactly as received.
							if (numStr.isEmpty() || numStr.equals("0")) {
								order_num_views[i].setVisibility(View.INVISIBLE);
								order_num_views[i].setText(null);
							} else {
								order_num_views[i].setVisibility(View.VISIBLE);
								order_num_views[i].setText(numStr);
							}
						}
						// diy order num: entries 5-8 are summed, entry 9 is the abnormal count
						int diy_order_num =
								jArray.getInt(5) + jArray.getInt(6) + jArray.getInt(7) + jArray.getInt(8);
						// Example: entries 5 to 8 of 1, 0, 2, 0 show "3" on badge 5, and an entry
						// 9 of 0 hides badge 6.
						int diy_abnormal_order_num = jArray.getInt(9);
						if (diy_order_num == 0) {
							order_num_views[5].setVisibility(View.INVISIBLE);
							order_num_views[5].setText(null);
						} else {
							order_num_views[5].setVisibility(View.VISIBLE);
							order_num_views[5].setText(diy_order_num + "");
						}
						if (diy_abnormal_order_num == 0) {
							order_num_views[6].setVisibility(View.INVISIBLE);
							order_num_views[6].setText(null);
						} else {
							order_num_views[6].setVisibility(View.VISIBLE);
							order_num_views[6].setText(diy_abnormal_order_num + "");
						}
					} catch (JSONException e) {
						// Parse errors are only logged, so the badges keep whatever state they
						// had.
						e.printStackTrace();
					}
				}

			};

			JSONObject outerObject = new JSONObject();
			try {
				// The request body is a JSON object with the account phone under "phoneNum", and
				// netHandler receives the reply.
				outerObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
				AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/my_order?methods=orderCount",
						outerObject.toString(), netHandler);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void getMoneyCount() {

		// Handles the coin-balance reply. netNull shows the no-network message, and netFailure
		// shows the unknown-error message.
		NetHandler netHandler = new NetHandler() {

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					// A "result" of 0 means the balance came back; any other value shows the
					// load-failure message.
					if (jObject.getInt("result") == 0) {
						String countStr = jObject.optString("currency");
						// An empty or "0" currency clears the text. Any other value is formatted
						// through the round_bracket string resource with countStr as its argument.
						if (!TextUtils.isEmpty(countStr) && !countStr.equals("0")) {
							// The reply arrives asynchronously, and getString needs the fragment
							// to be attached, so the text is set only while isAdded is true.
							if (isAdded()) {
								tv_coin_count.setText(getString(R.string.round_bracket, countStr));
							}
						} else {
							tv_coin_count.setText(null);
						}
					} else {
						if (isAdded()) {
							showToast(R.string.load_failure);
						}
					}
				} catch (JSONException e) {
					// A missing "result" key or an invalid body lands here, and the parse-error
					// message appears only while the fragment is attached.
					if (isAdded()) {
						showToast(R.string.data_parse_error);
					}
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				if (isAdded()) {
					showToast(R.string.unknown_error);
				}
			}

		};

		JSONObject jObject = new JSONObject();
		try {
			// The body sends the stored account id under "memberId", and the balance request uses
			// post rather than post2.
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			AbHttpTask.getInstance().post("http://www.shop.example:8099/tea/clientCurrency/getPersonalCurrency.do",
					jObject.toString(), netHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}



}
