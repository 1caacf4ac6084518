/*
 * Drives the app through its screens with Robolectric and checks the refusals and fallbacks around
 * the main flows. These are starting and sending feedback while offline, refusing bad phone
 * numbers and codes, web-page payments that end unpaid, bridge calls that send a visitor to login
 * first, push messages sorted by the switch and by their kind, and the input rules of the profile
 * steps. Each test acts through the shared app driver and reads toasts and helpers from
 * CoreJobsTest. Outgoing requests are checked by scanning the server's request log with called.
 */
package com.norveren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.dallara.activity.FeedbackActivity;
import com.dallara.activity.GuideActivity;
import com.dallara.activity.HomeActivity;
import com.dallara.activity.IdentifyLoginActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.MyInfoActivity;
import com.dallara.activity.SetHeadActivity;
import com.dallara.activity.SetNickActivity;
import com.dallara.db.NoticeDBManager;
import com.dallara.db.PromotionDBManager;
import com.dallara.entity.JustWebConfig;
import com.dallara.manager.PrefersConfig;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules and error paths the core jobs rest on. */
public class CoreRulesTest extends AppTestBase {

	/**
	 * Payment payload with aliPayInfo and aliPaySign fields, handed twice to the web bridge's
	 * toPayRecord call; each time the test expects the payment-failed toast.
	 */
	private static final String ALIPAY = "{\"aliPayInfo\":\"partner=\\\"standin\\\"&out_trade_no=\\\"o9\\\"\",\"aliPaySign\":\"unsigned\"}";


	/**
	 * Builds an explicit intent by class name against the test application, so a screen can be
	 * opened directly without walking through the screens before it.
	 */
	private static Intent screen(Class<?> cls) {
		return new Intent().setClassName(RuntimeEnvironment.getApplication(), cls.getName());
	}

	/**
	 * Matches by prefix, so a route counts as called whatever its logged arguments are; an empty
	 * log gives false.
	 */
	private boolean called(String route) {
		for (String line : server.log()) {
			if (line.startsWith(route)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void offlinePhoneStillStartsAndFeedbackWaitsForTheNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved before being cleared, so the same info can be restored later
		// to bring the phone back online mid-test.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.start();
		assertEquals("网络不可用，请检查网络", CoreJobsTest.toast());
		assertTrue("no update check, still the guide", app.current() instanceof GuideActivity);
		// Item 3 of the guide pager leads on, and the clicks then walk the my tab, settings and
		// feedback to the form.
		app.item("view_pager", 3);
		app.click("rl_my");
		app.click("iv_my_setup");
		app.click("rl_feedback");
		app.step("type et_feedback 页面打不开");
		app.click("tv_submit");
		// Submitting offline only toasts and keeps the form open, so the second submit after the
		// network returns needs no retyping and succeeds.
		assertEquals("请检查网络", CoreJobsTest.toast());
		assertTrue(app.current() instanceof FeedbackActivity);
		shadowOf(cm).setActiveNetworkInfo(online);
		app.click("tv_submit");
		assertEquals("提交成功", CoreJobsTest.toast());
		assertFalse(app.current() instanceof FeedbackActivity);
	}

	@Test
	public void loginRefusesBadNumbersAndWrongCodes() throws Exception {
		app.open(screen(IdentifyLoginActivity.class));
		// A seven-digit number fails the length check on login, while an eleven-digit number
		// starting with 2 passes that check but is refused when a code is requested; these are two
		// separate checks.
		app.step("type et_tel 1380013");
		app.click("btn_login");
		assertEquals("请输入11位手机号", CoreJobsTest.toast());
		app.step("type et_tel 23800138000");
		app.click("btn_get_code");
		assertEquals("非法号码", CoreJobsTest.toast());
		app.step("type et_tel " + CoreJobsTest.DEMO);
		app.click("btn_login");
		assertEquals("请输入验证码", CoreJobsTest.toast());
		// With a valid number, an empty code and then a wrong one are each refused; the screen
		// stays and the stored account phone stays empty.
		app.step("type et_code 000000");
		app.click("btn_login");
		assertEquals("验证码有误", CoreJobsTest.toast());
		assertTrue(app.current() instanceof IdentifyLoginActivity);
		assertEquals("", PrefersConfig.getInstance().getAccountPhone());
	}

	@Test
	public void payFromAnyWebPageAnswersUnpaid() throws Exception {
		// The same payload fails first for a visitor on the home page and then for a logged-in
		// member on a separate web page.
		CoreJobsTest.home(app);
		// the home page pays a shop's order with AliPay
		app.js("toPayRecord", "o9", "1", ALIPAY);
		assertEquals("支付失败", CoreJobsTest.toast());
		assertTrue(app.current() instanceof HomeActivity);
		CoreJobsTest.logIn(app, CoreJobsTest.DEMO);
		app.back();
		app.open(CoreJobsTest.web(new JustWebConfig("试饮", "http://picture.shop.example/sample/index.html")));
		app.js("toPayRecord", "o9", "1", ALIPAY);
		assertEquals("支付失败", CoreJobsTest.toast());
		// a sample order paid with AliPay: the order is made, the payment is not
		app.js("payOrderWithGoodsIdUserIdRecvPhoneNumRecvPersonNameRecvPersonAddressMessageType", "p201", "1001",
				CoreJobsTest.DEMO, "品茶人", "杭州市西湖区", "", "2");
		// The order-generation route is logged but no pay-result query follows, so the order
		// exists, the payment never completes, and the web page stays open.
		assertTrue(called("shop_pass_inter?generateCHYOrder"));
		assertEquals("支付失败", CoreJobsTest.toast());
		assertFalse(called("shop_pass?getPayResult"));
		assertTrue(app.current() instanceof JustWebActivity);
	}

	@Test
	public void bridgeCallsNeedALogin() throws Exception {
		app.open(CoreJobsTest.web(new JustWebConfig("活动", "http://picture.shop.example/act/index.html")));
		// Adding to the cart as a visitor opens login instead and sends no cart request; the
		// login-only link does the same.
		app.js("addGoodToCartWithGoodIdSkuidSkuDesIsDiyBigSpecPackIdBuyCount", "g103", "skug103", "", "0", "0", "", "1");
		assertTrue(app.current() instanceof IdentifyLoginActivity);
		assertFalse(called("business?addToShoppingCart"));
		app.back();
		app.js("linkAfterLoginWithTitleUrl", "抽奖", "http://picture.shop.example/act/lottery.html");
		assertTrue(app.current() instanceof IdentifyLoginActivity);
		app.back();
		CoreJobsTest.logIn(app, CoreJobsTest.DEMO);
		// Once logged in, the link opens in a web screen with the member's number appended as the
		// phoneNum query parameter, for example lottery.html?phoneNum= followed by the demo
		// number.
		app.js("linkAfterLoginWithTitleUrl", "抽奖", "http://picture.shop.example/act/lottery.html");
		assertTrue(app.current() instanceof JustWebActivity);
		assertEquals("http://picture.shop.example/act/lottery.html?phoneNum=" + CoreJobsTest.DEMO,
				CoreJobsTest.loadedUrl(app.current()));
	}

	@Test
	public void pushesRespectTheSwitchAndTheirKinds() throws Exception {
		CoreJobsTest.home(app);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The marker starts hidden, so the later VISIBLE check shows that the broadcast caused it.
		assertEquals(View.GONE, app.find("view_message_warn").getVisibility());
		// the push service's own notification is kept as an unread promotion; the home screen marks it
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(pkg)
				.putExtra(JPushInterface.EXTRA_ALERT, "新茶到店").putExtra(JPushInterface.EXTRA_PUSH_ID, "p2"));
		// Lets the broadcast be handled before its effects are checked.
		app.settle();
		assertEquals(View.VISIBLE, app.find("view_message_warn").getVisibility());
		assertEquals(1, PromotionDBManager.getInstance().getUnreadCount());
		// a club's own promotion is not for the member
		app.push("{\"mode\":\"7\",\"type\":\"3\",\"id\":\"89\",\"sendNickName\":\"茶会通知\",\"clubName\":\"true\"}");
		// No notification with id 3 appears and the promotion count stays at one, so the club
		// message is neither shown nor stored as a promotion.
		assertNull(CoreJobsTest.notification(3));
		assertEquals(1, PromotionDBManager.getInstance().getUnreadCount());
		// push switched off: the notice is kept, nothing shows in the status bar
		app.find("rl_my").performClick();
		PrefersConfig.getInstance().setPush(false);
		app.push(CoreJobsTest.INVITE);
		assertNull(CoreJobsTest.notification(1));
		assertEquals(1, NoticeDBManager.getInstance().getUnreadCount());
		// the push service's notification opened, without a page: the app starts
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(pkg)
				.putExtra(JPushInterface.EXTRA_ALERT, "新茶到店").putExtra(JPushInterface.EXTRA_PUSH_ID, "p2"));
		app.settle();
		// Opening the notification marks the promotion read, so its unread count drops back to
		// zero.
		assertEquals(0, PromotionDBManager.getInstance().getUnreadCount());
		// Two version checks in the log mean the app started twice, the second time from the
		// opened notification.
		int starts = 0;
		for (String line : server.log()) {
			starts += line.startsWith("version/checkVersion.do") ? 1 : 0;
		}
		assertEquals(2, starts);
		assertTrue(app.current() instanceof HomeActivity);
	}

	@Test
	public void profileStepsKeepTheirRules() throws Exception {
		CoreJobsTest.logIn(app, "13912345678");
		app.click("iv_complete_info");
		assertTrue(app.current() instanceof SetHeadActivity);
		// Backing out asks for confirmation: the continue choice keeps the step open, while the
		// leave choice closes every activity.
		app.click("rl_back");
		app.text("继续设置");
		assertTrue(app.current() instanceof SetHeadActivity);
		app.click("rl_back");
		app.text("去意已决");
		assertEquals(0, app.activities().size());

		// the nick step: a nick must be given, and not the phone's last four digits
		app.open(screen(SetNickActivity.class).putExtra("headPath", "/sdcard/head.jpg"));
		// Opened with a head path, the nick field is filled with 5678, the last four digits of the
		// logged-in number, and next stays unclickable for that value and for a blank nick.
		assertEquals("5678", ((android.widget.TextView) app.find("et_nick")).getText().toString());
		assertFalse(app.find("tv_next").isClickable());
		app.step("type et_nick 小王");
		assertTrue(app.find("tv_next").isClickable());
		app.step("type et_nick  ");
		assertFalse(app.find("tv_next").isClickable());
		app.step("type et_nick 5678");
		assertFalse(app.find("tv_next").isClickable());
		app.back();

		// my info saved unchanged: nothing to send
		app.open(screen(MyInfoActivity.class));
		// Saving an unchanged form closes the screen and sends no update request.
		app.click("myAddress_tv_save");
		assertEquals(0, app.activities().size());
		assertFalse(called("androidMember/update.do"));
	}
}
