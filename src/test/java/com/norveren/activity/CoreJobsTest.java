/*
 * Drives the app's core screens end to end under Robolectric, one test per job, through the `app`
 * driver and fake `server` that AppTestBase provides. Most tests first reach the home screen
 * (home), log in by SMS code (logIn), or do both (demoAtHome). They then act on views by id name
 * and check the current activity, screen text, toasts, stored preferences and the server's request
 * log. Small static helpers read shadow state: a WebView's last loaded URL, posted notifications
 * and what tapping them opens, and the latest toast. dataFile chooses the server's data by test
 * name, so only tests named "update…" meet a server with a newer version.
 */
package com.norveren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.StandInChattingActivity;
import com.dallara.activity.AboutActivity;
import com.dallara.activity.AddTagActivity;
import com.dallara.activity.BrowsePicsActivity;
import com.dallara.activity.ChangeNickActivity;
import com.dallara.activity.CoinWebActivity;
import com.dallara.activity.GetPhotoActivity;
import com.dallara.activity.GroupAddMemberActivity;
import com.dallara.activity.GuideActivity;
import com.dallara.activity.HomeActivity;
import com.dallara.activity.IdentifyLoginActivity;
import com.dallara.activity.InvitationActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.MessageActivity;
import com.dallara.activity.MoreSettingActivity;
import com.dallara.activity.MyInfoActivity;
import com.dallara.activity.MyOrderActivity;
import com.dallara.activity.NoticeActivity;
import com.dallara.activity.PushSettingActivity;
import com.dallara.activity.SearchProductActivity;
import com.dallara.activity.SelectTagActivity;
import com.dallara.activity.SetHeadActivity;
import com.dallara.activity.SetSuccessActicity;
import com.dallara.activity.TeaGiftActivity;
import com.dallara.activity.TopicDetailActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.ShareTag;
import com.dallara.image.ImgPathHelper;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.TagFrameLayout;
import com.norveren.activity.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import cn.jpush.android.api.JPushInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/** The jobs of the core area (start, shell, account and settings screens), one test each. */
public class CoreJobsTest extends AppTestBase {

	/**
	 * Phone of a member the server already knows; tests that log in with it expect account id 1001
	 * and the nick shown on the My tab.
	 */
	static final String DEMO = "13800138000";

	/**
	 * JUnit applies a rule only from a public field; dataFile reads the running method's name from
	 * it.
	 */
	@Rule
	public TestName name = new TestName();

	/** The update job meets a server that has a newer version. */
	@Override
	protected String dataFile() {
		// Matches by prefix, so updateOfferedAtStartCanBePutOffOrTriedAndFail gets the update data
		// and every other test returns null.
		return name.getMethodName().startsWith("update") ? "src/test/resources/core-update.json" : null;
	}

	/** Puts a picture on the phone in each of these folders. */
	private List<String> photos(String... folders) throws Exception {
		// Paths come back in the order the folders were given, so callers can index them or check
		// membership.
		List<String> paths = new ArrayList<>();
		for (String folder : folders) {
			// Every picture is named tea.png under the app's external files folder, so paths
			// differ only by folder: "DCIM" gives …/DCIM/tea.png.
			File pic = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder + "/tea.png");
			// The folder must exist before ImageIO writes; mkdirs' result is ignored, and it is
			// false when the folder is already there.
			pic.getParentFile().mkdirs();
			// A blank 60×60 RGB image written with desktop ImageIO, since the test runs on the JVM
			// rather than a device.
			ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", pic);
			// Announces the file to the driver as a "photo" step, one step per folder.
			app.step("photo " + pic);
			paths.add(pic.getPath());
		}
		return paths;
	}

	/** A first start: the guide, then the home screen. */
	static void home(AppDriver app) {
		// After a first start the guide is shown; moving its pager to item 3 leads on, and the
		// assert checks that the home screen was reached.
		app.start();
		app.item("view_pager", 3);
		assertTrue(app.current() instanceof HomeActivity);
	}

	/** Logs in as AppTestBase.login does, waiting only until the SMS has come. */
	static void logIn(AppDriver app, String phone) throws Exception {
		// Opens the login screen directly, so it can be called before or after home.
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), IdentifyLoginActivity.class.getName()));
		app.step("type et_tel " + phone);
		app.click("btn_get_code");
		// 1100 ms is enough for the SMS to arrive. Callers then carry on as a logged-in member:
		// demoAtHome next expects the home pop-up.
		app.waitFor(1100);
	}

	/** The demo member logged in on the home screen, its teapot pop-up closed. */
	private void demoAtHome() throws Exception {
		// home comes first so the login lands on top of the home screen. Back then closes the
		// pop-up and leaves HomeActivity current.
		home(app);
		logIn(app, DEMO);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		app.back();
	}

	static Intent web(JustWebConfig config) {
		return new Intent().setClassName(RuntimeEnvironment.getApplication(), JustWebActivity.class.getName())
				.putExtra("config", config);
	}

	static String loadedUrl(Activity act) {
		// Reads what the WebView with id wv was last told to load, not what it shows. A later
		// loadUrl replaces the value, which webPageWithItsBridge relies on.
		return shadowOf((WebView) act.findViewById(R.id.wv)).getLastLoadedUrl();
	}

	static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks the notification up by id in the shadow manager. Pushes are numbered in order of
		// arrival, so the first push is id 1, the second id 2 and so on.
		return shadowOf(nm).getNotification(id);
	}

	static String text(Notification n) {
		// Throws if the notification has no text extra; callers use it only on notifications they
		// expect to carry one.
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** What a tap on the notification opens. */
	static Intent opens(Notification n) {
		// Unwraps the PendingIntent to the Intent it was built from, so tests can check its target
		// or open it themselves.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private String text(String id) {
		// The id must name a TextView, EditText included, or the cast fails.
		return ((TextView) app.find(id)).getText().toString();
	}

	private int shown(String id) {
		// Gives View.VISIBLE, INVISIBLE or GONE, which tests compare exactly; INVISIBLE and GONE
		// are not interchangeable here.
		return app.find(id).getVisibility();
	}

	private String logged(String route) {
		// Scans the whole log and keeps the last match, so a route requested twice yields its
		// latest request.
		String found = null;
		for (String line : server.log()) {
			if (line.startsWith(route)) {
				found = line;
			}
		}
		// Null when nothing matched; tests use this with assertNull to prove a request was never
		// made.
		return found;
	}

	/** The member's record as the server keeps it, asked as the app's start asks for it. */
	static JSONObject member(String phone) throws Exception {
		// Asks the fake server directly, outside the app, so the check sees what the server stored
		// rather than what the screen shows.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-host.example:8099/tea/androidMember/loginNoPassword1.do")
				.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The body is built by concatenation, so phone is put in as given, without JSON escaping.
		c.getOutputStream().write(("{\"memberAccount\":\"" + phone + "\"}").getBytes(StandardCharsets.UTF_8));
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The "\\A" delimiter makes the whole response a single token, and only its "body"
			// object is returned.
			return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("body");
		}
	}

	static String toast() {
		// Only the latest toast is seen, so each check has to follow the action that raised it.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void updateOfferedAtStartCanBePutOffOrTriedAndFail() throws Exception {
		// With the update data served, the start opens the update offer before anything else.
		app.start();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		// The offer lists the new version's changes; the whole screen text is the assert message
		// so a failure shows what was there.
		assertTrue(app.screen(), app.screen().contains("1. 新增紫砂壶定制"));
		// Putting the update off dismisses the offer and lets the start go on to the guide.
		app.text("以后再说");
		assertTrue(app.current() instanceof GuideActivity);

		// the next start: the person updates now; the phone has room and a card
		app.item("view_pager", 3);
		// The first back on the home screen only warns, as the shell test shows, so it takes two
		// backs to close the app.
		app.back();
		app.back();
		// No activity is left, so the next start is a fresh one and offers the update again.
		assertEquals(0, app.activities().size());
		app.start();
		app.text("立即更新");
		// the file comes, but it is no package signed like the app: it is dropped
		assertTrue(logged("GET http://www.shop-update.example:8099/tea/version/downLoad.do").endsWith("-> 200"));
		// The downloaded file is deleted rather than kept for installing.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/tea_3.5.1.apk").exists());
		assertEquals("下载失败", toast());
		assertEquals("a failed download closes the app", 0, app.activities().size());
	}

	// The tabs and the cart badge are StartTest's.
	@Test
	public void homeShellWarnsOfGiftsAndShowsTheTeapotEffect() throws Exception {
		// Logging in before home means the start already has a member whose gift and teapot effect
		// it can ask about.
		logIn(app, DEMO);
		home(app);
		// the server has a teapot effect picture awaiting a look, and a gift, asked for 3 s after the start
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("西施壶", text("tv_teapot_artisan"));
		app.back();
		// The gift warning stays hidden until the gift query, made 3 s after the start, has
		// answered; 3100 ms takes the clock past it.
		assertEquals(View.INVISIBLE, shown("iv_my_wran"));
		app.waitFor(3100);
		assertEquals(View.VISIBLE, shown("iv_my_wran"));
		app.click("rl_my");
		assertEquals(View.VISIBLE, shown("tv_gift_num"));
		app.click("rl_tea_gift");
		assertTrue(app.current() instanceof TeaGiftActivity);
		app.back();
		// Opening the gift screen clears both the count on the My tab and the stored warning flag.
		assertEquals(View.INVISIBLE, shown("tv_gift_num"));
		assertFalse(PrefersConfig.getInstance().getGiftWarn());
		// The first back on home only warns with a toast and keeps HomeActivity current.
		app.back();
		assertEquals("再次点击退出", toast());
		assertTrue(app.current() instanceof HomeActivity);
	}

	@Test
	public void homePageLoadsAndItsShortcutsLead() throws Exception {
		home(app);
		// The home tab is a WebView that loads the shop's home page at start.
		assertEquals("http://picture.shop.example/platform/home/index.html", loadedUrl(app.current()));
		outsideLinkLeavesTheView(app, (WebView) app.current().findViewById(R.id.wv));
		app.click("ll_search");
		assertTrue(app.current() instanceof SearchProductActivity);
		app.back();
		app.click("iv_my_message");
		// Without a member, the messages shortcut leads to login instead.
		assertTrue("messages need a login", app.current() instanceof IdentifyLoginActivity);
		app.back();
		// After logging in, back returns to home, and the same kind of shortcut now works.
		logIn(app, DEMO);
		app.back();
		app.click("iv_custom_service");
		assertTrue(app.current() instanceof StandInChattingActivity);
		assertTrue(app.screen(), app.screen().contains("客服会话：demoapp:helper"));
		app.back();
		// Calls the page's JavaScript bridge method with a goods id; the detail screen is checked
		// by class name.
		app.js("toGoodDetailWithGoodId", "g101");
		assertEquals("com.dallara.activity.GoodsDetailActivity2", app.current().getClass().getName());
	}

	@Test
	public void loginFromMyTabWithTheSmsCodeShowsTheMember() throws Exception {
		home(app);
		app.click("rl_my");
		assertEquals(View.VISIBLE, shown("tv_to_login"));
		app.click("tv_to_login");
		assertTrue(app.current() instanceof IdentifyLoginActivity);
		// Ten digits keep the code button unclickable; the eleventh below enables it.
		app.step("type et_tel 1380013800");
		assertFalse("the code button waits for 11 digits", app.find("btn_get_code").isClickable());
		app.step("type et_tel " + DEMO);
		assertTrue(app.find("btn_get_code").isClickable());
		app.click("btn_get_code");
		assertEquals("验证码短信已经发出，请注意查收", toast());
		// the code comes by SMS; the screen reads it, fills it in and logs in by itself
		app.waitFor(1500);
		// The logged register request must carry the code the server sent to this phone. The
		// expected string ends right after the code, so any fields that follow don't matter.
		assertNotNull(logged("androidMember/regNoPassword.do {\"memberAccount\":\"" + DEMO + "\",\"authCode\":\"" + server.smsCode(DEMO)));
		assertTrue(app.current() instanceof HomeActivity);
		assertEquals("品茶人", text("tv_nick"));
		assertEquals(View.INVISIBLE, shown("tv_to_login"));
		// The member's id from the server is kept in preferences.
		assertEquals("1001", PrefersConfig.getInstance().getAccountId());
	}

	@Test
	public void newMemberCompletesTheProfileWizard() throws Exception {
		// A photo must exist for the picker, and a location is set; the phone used is one the
		// server doesn't know yet.
		photos("DCIM");
		app.step("location 30.25 120.16");
		logIn(app, "13912345678");
		// a new member is offered tea coins for completing the profile
		app.click("iv_complete_info");
		assertTrue(app.current() instanceof SetHeadActivity);
		// Next stays disabled until a head picture is chosen.
		assertFalse(app.find("tv_next").isClickable());
		app.click("iv_head");
		assertTrue(app.current() instanceof GetPhotoActivity);
		// Item 0 of the picker grid is the camera, so item 1 is the first photo.
		app.item("gridview", 1);
		assertTrue(app.current() instanceof SetHeadActivity);
		assertTrue(app.find("tv_next").isClickable());
		app.click("tv_next");
		app.step("type et_nick 茶友小王");
		app.click("tv_next");
		app.click("tv_woman");
		app.click("tv_80");
		// Next is disabled again until hobbies are picked; likes 0 and 2 reach the server as two
		// names joined by a colon.
		assertFalse(app.find("tv_next").isClickable());
		app.click("view_like_0");
		app.click("view_like_2");
		app.click("tv_next");
		// the head picture is read by Glide; on JDK 17 Robolectric then needs java.io opened
		// (surefire argLine --add-opens java.base/java.io=ALL-UNNAMED), or the step never ends
		assertTrue(app.current() instanceof SetSuccessActicity);
		assertEquals("the wizard's screens are closed", 1, app.activities().size());
		JSONObject member = member("13912345678");
		assertEquals("茶友小王", member.getString("nickName"));
		// tv_woman is sent as sex "0", as myInfoChangesHeadNickAndSex also shows.
		assertEquals("0", member.getString("memberSex"));
		assertEquals("80后", member.getString("ageSection"));
		assertEquals("绿茶:乌龙茶", member.getString("memberHobby"));
		assertEquals("茶友小王", PrefersConfig.getInstance().getAccountNick());
		assertTrue(PrefersConfig.getInstance().getAccountHeadUrl().startsWith("http"));
		// The coins offered for completing the profile are credited on the server.
		assertEquals("the promised coins are added", 500, member.getInt("currency"));
		app.click("iv_to_consume_coin");
		assertTrue(app.current() instanceof CoinWebActivity);
		assertEquals("茶币兑换", text("tv_title"));
	}

	@Test
	public void myTabShowsTheMemberTheOrderCountsAndLeadsOn() throws Exception {
		demoAtHome();
		app.click("rl_my");
		assertEquals("品茶人", text("tv_nick"));
		// Each order-count badge is visible and shows 1 for the demo member.
		for (String count : new String[] { "tv_wait_pay_num", "tv_wait_delivery_num", "tv_wait_receive_num",
				"tv_wait_comment_num", "tv_impression_drawing_num" }) {
			assertEquals(count, View.VISIBLE, shown(count));
			assertEquals(count, "1", text(count));
		}
		app.click("rl_wait_receive");
		assertTrue(app.current() instanceof MyOrderActivity);
		// The "wait receive" row opens the order list at tab index 3.
		assertEquals(3, app.current().getIntent().getIntExtra("index", 0));
		app.back();
		app.click("tv_edit_info");
		assertTrue(app.current() instanceof MyInfoActivity);
		app.back();
		app.click("ll_customer_service");
		assertTrue(app.screen(), app.screen().contains("客服会话：示例app:客服小助手"));
		app.back();
		app.click("tv_address");
		// Checked by class name, since that screen lives in another package.
		assertEquals("com.dallara.address.activity.AddressManagementActivity", app.current().getClass().getName());
	}

	@Test
	public void myInfoChangesHeadNickAndSex() throws Exception {
		photos("DCIM");
		demoAtHome();
		app.click("rl_my");
		app.click("tv_edit_info");
		// The demo member starts as a man; choosing sex below flips it to woman.
		assertEquals(View.VISIBLE, shown("iv_man"));
		app.click("rl_head");
		// First the head is taken from photo item 1; then from item 0, the camera, whose picture
		// is cropped.
		app.item("gridview", 1);
		assertTrue(app.current() instanceof MyInfoActivity);
		// or a picture from the camera, cut square by the crop app
		app.click("rl_head");
		app.item("gridview", 0);
		assertTrue(app.current() instanceof MyInfoActivity);
		// The cropped head saved at the stored photo path is square, 240 by 240.
		Bitmap head = BitmapFactory.decodeFile(PrefersConfig.getInstance().getPhotoPath());
		assertEquals(240, head.getWidth());
		assertEquals(240, head.getHeight());
		app.click("rl_nick");
		assertTrue(app.current() instanceof ChangeNickActivity);
		assertEquals("品茶人", text("et_nick"));
		app.step("type et_nick 原茶迷");
		app.click("tv_save");
		// A nick reserved for the official account is refused. Clearing the field and saving is
		// refused too, before a valid nick is taken.
		assertEquals("抱歉，官方账号不允许被占用", toast());
		app.click("iv_clear");
		app.click("tv_save");
		assertEquals("昵称不能为空", toast());
		app.step("type et_nick 龙井控");
		app.click("tv_save");
		assertTrue(app.current() instanceof MyInfoActivity);
		assertEquals("龙井控", text("et_nick"));
		app.click("rl_sex");
		assertEquals(View.VISIBLE, shown("iv_woman"));
		app.click("myAddress_tv_save");
		assertEquals("修改成功", toast());
		String update = logged("androidMember/update.do");
		// The single update request carries the new nick, sex "0" and a non-empty photo path; the
		// update string is the message when it fails.
		assertTrue(update, update.contains("\"nickName\":\"龙井控\"") && update.contains("\"memberSex\":\"0\"")
				&& !update.contains("\"memberPhotoPath\":\"\""));
		assertEquals("0", PrefersConfig.getInstance().getAccountSex());
		// The stored head URL no longer ends in the member's old head file.
		assertFalse(PrefersConfig.getInstance().getAccountHeadUrl().endsWith("head_1001.jpg"));
		app.click("rl_back");
		assertEquals("龙井控", text("tv_nick"));
		// The sex icon on the My tab is now built from the my_woman drawable.
		assertEquals(R.drawable.my_woman, shadowOf(((ImageView) app.find("iv_sex")).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void settingsSwitchPushSendFeedbackAndLogOut() throws Exception {
		demoAtHome();
		app.click("rl_my");
		app.click("iv_my_setup");
		assertTrue(app.current() instanceof MoreSettingActivity);
		app.click("rl_push_setting");
		assertTrue(app.current() instanceof PushSettingActivity);
		assertTrue(((CheckBox) app.find("cb_push")).isChecked());
		// The checkbox is clicked directly, and settle lets the screen's posted work run before
		// the shade and preference are checked.
		app.find("cb_push").performClick();
		app.settle();
		assertEquals(View.VISIBLE, shown("view_shade"));
		// Turning push off is stored in preferences right away.
		assertFalse(PrefersConfig.getInstance().canPush());
		app.back();
		app.click("rl_feedback");
		app.click("tv_submit");
		// An empty feedback is refused with a toast; a filled one is sent and closes the feedback
		// screen.
		assertEquals("请输入内容", toast());
		app.step("type et_feedback 希望多上些白茶");
		app.click("tv_submit");
		assertEquals("提交成功", toast());
		assertTrue(app.current() instanceof MoreSettingActivity);
		// The logged request must match exactly, with the member id and the typed text.
		assertNotNull(logged("common/commitSuggest.do {\"memberId\":\"1001\",\"suggestContent\":\"希望多上些白茶\"}"));
		app.click("rl_about");
		assertTrue(app.current() instanceof AboutActivity);
		app.back();
		app.click("tv_loginout");
		// Logging out needs the confirm dialog. It returns to home with the login link shown and
		// the stored phone cleared to "".
		app.text("确定");
		assertTrue(app.current() instanceof HomeActivity);
		assertEquals(View.VISIBLE, shown("tv_to_login"));
		assertEquals("", PrefersConfig.getInstance().getAccountPhone());
	}

	@Test
	public void walletPageLeadsToTheInvitationShares() throws Exception {
		demoAtHome();
		app.click("rl_my");
		app.click("tv_wallet");
		assertTrue(app.current() instanceof CoinWebActivity);
		assertEquals("我的茶币", text("tv_title"));
		String url = loadedUrl(app.current());
		// The wallet page URL carries the member's phone and head URL as query parameters.
		assertTrue(url, url.startsWith("http://images.shop.example/151211/chabi/index.html?phoneNum=" + DEMO + "&headUrl="));
		// indexOf equals lastIndexOf only when the parameter appears exactly once.
		assertEquals("phoneNum once", url.indexOf("phoneNum"), url.lastIndexOf("phoneNum"));
		// the page's calls (the bridge is the screen itself)
		((CoinWebActivity) app.current()).toAllUrl("赚取茶币", "http://images.shop.example/151211/chabi/zhuan.html");
		app.settle();
		assertEquals("赚取茶币", text("tv_title"));
		((CoinWebActivity) app.current()).toInviteHasGift();
		app.settle();
		assertTrue(app.current() instanceof InvitationActivity);
		// Only home and the invitation screen remain, so both coin pages were closed on the way.
		assertEquals("every coin page is closed", 2, app.activities().size());
		app.click("invitation_btn_weChat");
		app.click("invitation_btn_friends");
		// Both share buttons leave the invitation screen in place; its own back button returns to
		// home.
		assertTrue(app.current() instanceof InvitationActivity);
		app.click("invitation_btn_back");
		assertTrue(app.current() instanceof HomeActivity);
	}

	@Test
	public void webPageWithItsBridge() throws Exception {
		demoAtHome();
		Activity home = app.current();
		app.open(web(new JustWebConfig("活动", "http://picture.shop.example/act/index.html?id=7", JustWebConfig.CAN,
				"http://picture.shop.example/act/share.html", "好茶一起喝", 0)));
		Activity page = app.current();
		assertEquals("活动", text("tv_title"));
		assertEquals(View.VISIBLE, shown("iv_share"));
		// The member's phone is appended with "&" because the page URL already has a query.
		assertEquals("http://picture.shop.example/act/index.html?id=7&phoneNum=" + DEMO, loadedUrl(page));
		app.js("addGoodToCartWithGoodIdSkuidSkuDesIsDiyBigSpecPackIdBuyCount", "g103", "skug103", "", "0", "0", "", "1");
		assertEquals("已加入购物车", toast());
		// Adding to cart updates the badge on the home activity still alive beneath the page; the
		// cart now holds 3.
		assertEquals("3", ((TextView) home.findViewById(R.id.iv_car_warn)).getText().toString());
		app.js("toAllUrl", "详情", "http://picture.shop.example/act/detail.html");
		assertEquals("详情", text("tv_title"));
		((WebView) page.findViewById(R.id.wv)).loadUrl("http://picture.shop.example/act/step2.html");
		app.js("comBackward");
		assertTrue(app.current() == page);
		assertEquals("the page below reloads", "http://picture.shop.example/act/index.html?id=7&phoneNum=" + DEMO,
				loadedUrl(page));
		app.click("iv_share");
		// The share panel opens after a delay; picking friends closes its dialog.
		app.waitFor(1000);
		app.click("tv_to_friend");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		app.js("toCoinExchange");
		assertEquals("com.dallara.activity.ExchangeListActivity", app.current().getClass().getName());
		app.back();
		app.click("rl_back");
		// rl_back closes the page and, after ExchangeListActivity was backed out, leaves the very
		// home activity seen at the start.
		assertTrue(app.current() == home);
	}

	@Test
	public void photoPickerListsThePhonesPhotosAndAlbums() throws Exception {
		// Two folders give two photos, each its own album.
		List<String> photos = photos("DCIM", "Pictures");
		// a chat screen asks for a photo as it is, uncropped
		Activity picker = app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), GetPhotoActivity.class.getName())
				.putExtra("isCliped", false));
		AdapterView<?> grid = (AdapterView<?>) app.find("gridview");
		// The picker grid shows a camera cell ahead of the photos.
		assertEquals("the camera and two photos", 3, grid.getAdapter().getCount());
		app.click("iv_select_album");
		AdapterView<?> albums = (AdapterView<?>) app.find("gridview");
		// The album list is a different view that uses the same id; app.find reaches the one now
		// shown.
		assertTrue(albums != grid);
		assertEquals(2, albums.getAdapter().getCount());
		app.item("gridview", 0);
		// Choosing album 0 reloads the first grid with that album's single photo, behind the
		// camera cell.
		assertEquals("the camera and the album's photo", 2, grid.getAdapter().getCount());
		// With isCliped false there is no crop step: picking item 1 ends the picker with RESULT_OK
		// and stores the photo's path.
		app.item("gridview", 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertTrue(photos.contains(PrefersConfig.getInstance().getPhotoPath()));
	}

	@Test
	public void photoGetsTagsBeforeItsTopic() throws Exception {
		photos("DCIM");
		logIn(app, DEMO);
		// isNeedTag sends the picked photo to the tag screen instead of back to the caller.
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), GetPhotoActivity.class.getName())
				.putExtra("isNeedTag", true));
		app.item("gridview", 1);
		assertTrue(app.current() instanceof AddTagActivity);
		TagFrameLayout tags = (TagFrameLayout) app.find("fl_tag");
		// Tapping the photo at a point opens tag selection for that point.
		app.tap("fl_tag", 60, 80);
		assertTrue(app.current() instanceof SelectTagActivity);
		app.text("绿茶");
		assertEquals(1, tags.getTagCount());
		// Choosing the same tag again doesn't add a second one.
		app.click("fl_tag");
		app.text("绿茶");
		assertEquals("no tag twice", 1, tags.getTagCount());
		// a double tap turns the tag over and back: the wave of the side left at once stays still
		// (the clock moves with the wait only, so a started wave would still be running)
		ShadowChoreographer.setPaused(true);
		((View) tags.findViewById(R.id.wave_view).getParent()).performClick();
		View turned = tags.findViewById(R.id.wave_view);
		((View) turned.getParent()).performClick();
		app.waitFor(600);
		// mAnimator is read by reflection on the wave view that was shown after the first tap.
		assertFalse(((ValueAnimator) ReflectionHelpers.getField(turned, "mAnimator")).isStarted());
		ShadowChoreographer.setPaused(false);
		app.tap("fl_tag", 200, 220);
		app.click("tv_save");
		// An own tag with empty text is refused; typed text is saved and offered among the
		// choices.
		assertEquals("请输入标签", toast());
		app.step("type auto_edit 岩茶");
		app.click("tv_save");
		app.click("fl_tag");
		assertTrue("the own tag is kept", app.screen().contains("岩茶"));
		app.text("茶席");
		assertEquals(3, tags.getTagCount());
		app.click("fl_tag");
		// A fourth tag is refused; three is the limit.
		assertEquals("最多添加3个标签", toast());
		app.click("tv_next");
		// TAG_LIST is a static list on the tag screen, read after tv_next.
		assertEquals(3, AddTagActivity.TAG_LIST.size());
		List<ShareTag> placed = AddTagActivity.TAG_LIST;
		// Positions are kept as fractions of the frame, not pixels: the tap at 60,80 gives 0.19
		// 0.25 and the one at 200,220 gives 0.62 0.69.
		assertEquals("the tags stand where the photo was tapped", "0.19 0.25 0.62 0.69", placed.get(0).getTagX() + " "
				+ placed.get(0).getTagY() + " " + placed.get(1).getTagX() + " " + placed.get(1).getTagY());
	}

	@Test
	public void bigPicturesPageDeleteAndSave() throws Exception {
		ArrayList<ImgPathHelper> picked = new ArrayList<>();
		for (String path : photos("a", "b", "c")) {
			// Local pictures use the "clip" kind; the web picture below uses "orginal", and for it
			// delete is hidden.
			picked.add(new ImgPathHelper("clip", "", path));
		}
		Activity pics = app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), BrowsePicsActivity.class.getName())
				.putParcelableArrayListExtra("PathList", picked).putExtra("CurIndex", 1));
		// CurIndex 1 opens on the second of three, shown as "2/3".
		assertEquals("2/3", text("tv_pic_num"));
		String second = picked.get(1).getUrl();
		app.click("tv_delete");
		app.text("是");
		// After deleting, the counter reads "2/2": the index stays 1 and the total drops to 2.
		assertEquals("2/2", text("tv_pic_num"));
		app.back();
		assertTrue(pics.isFinishing());
		// The remaining paths go back in the result under "paths", without the deleted one.
		ArrayList<String> left = shadowOf(pics).getResultIntent().getStringArrayListExtra("paths");
		assertEquals(2, left.size());
		assertFalse(left.contains(second));

		ArrayList<ImgPathHelper> web = new ArrayList<>();
		web.add(new ImgPathHelper("orginal", "", "http://picture.appserver.example/img/goods_g101_1.jpg"));
		pics = app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), BrowsePicsActivity.class.getName())
				.putParcelableArrayListExtra("PathList", web));
		assertEquals(View.GONE, shown("tv_delete"));
		View photo = app.find("pic_iv");
		long down = SystemClock.uptimeMillis();
		// A long press made by hand: down, a 700 ms wait, longer than Android's default long-press
		// timeout, then up with the same down time. It opens the save menu.
		photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
		app.waitFor(700);
		photo.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
		app.text("保存图片");
		assertEquals("已经保存到手机文件夹TeaPic", toast());
	}

	@Test
	public void messagesHubShowsTalksAndContactsAndStartsAGroup() throws Exception {
		demoAtHome();
		app.click("iv_my_message");
		assertTrue(app.current() instanceof MessageActivity);
		assertTrue(app.screen(), app.screen().contains("通知消息"));
		app.click("tv_contact");
		// The contact list loads after a delay, so the clock is moved past it.
		app.waitFor(2100);
		assertTrue("a friend shows under the remark name", app.screen().contains("老普"));
		app.click("iv_more_options");
		app.waitFor(200);
		// The "more" menu needs a moment to show before its group chat item can be chosen.
		app.text("发起群聊");
		assertTrue(app.current() instanceof GroupAddMemberActivity);
		// Starting a group closes the messages hub, so it is nowhere in the stack.
		for (Activity a : app.activities()) {
			assertFalse("the hub closes", a instanceof MessageActivity);
		}
	}

	/**
	 * A push payload that pushesNotifyAndMarkTheHomeScreen shows to be a friend request from
	 * sender 1003, posted with a title, a text and an intent to the notice list.
	 */
	static final String INVITE = "{\"mode\":\"0\",\"type\":\"A\",\"id\":\"1003\",\"sendId\":\"1003\",\"sendNickName\":\"西湖小龙井\","
			+ "\"remark\":\"我是小龙井\",\"createTime\":\"2016-03-05 10:00:00\"}";
	/**
	 * A push payload that the notice list shows as a like on topic 3001; its id is the shareId the
	 * topic screen receives.
	 */
	static final String LIKE = "{\"mode\":\"3\",\"type\":\"4\",\"id\":\"3001\",\"sendId\":\"1002\",\"sendNickName\":\"云南普洱客\","
			+ "\"createTime\":\"2016-03-05 11:00:00\"}";

	@Test
	public void noticesListOpensTheTopicAndDeletes() throws Exception {
		logIn(app, DEMO);
		// Each push posts its own notification, numbered 1 and 2; tapping the first one opens the
		// notice list.
		app.push(INVITE);
		app.push(LIKE);
		app.open(opens(notification(1)));
		assertTrue(app.current() instanceof NoticeActivity);
		String screen = app.screen();
		assertTrue(screen, screen.contains("西湖小龙井") && screen.contains("请求加好友：我是小龙井") && screen.contains("茶圈点赞"));
		AdapterView<?> list = (AdapterView<?>) app.find("lv_notice");
		// Both pushes are listed; item 0 is LIKE, since opening it gives shareId 3001.
		assertEquals(2, list.getCount());
		app.item("lv_notice", 0);
		assertTrue(app.current() instanceof TopicDetailActivity);
		assertEquals("3001", app.current().getIntent().getStringExtra("shareId"));
		app.back();
		// The long-click listener is called directly for position 1, and the delete choice removes
		// that notice.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		app.text("删除");
		assertEquals(1, list.getCount());
	}

	@Test
	public void pushesNotifyAndMarkTheHomeScreen() throws Exception {
		demoAtHome();
		// The message dot on home is hidden until a push arrives.
		assertEquals(View.GONE, shown("view_message_warn"));
		app.push(INVITE);
		Notification invite = notification(1);
		assertEquals("好友请求", invite.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("西湖小龙井申请加您为好友", text(invite));
		assertEquals(NoticeActivity.class.getName(), opens(invite).getComponent().getClassName());
		assertEquals(View.VISIBLE, shown("view_message_warn"));

		app.push("{\"mode\":\"1\",\"type\":\"1\",\"sendId\":\"1002\",\"sendNickName\":\"云南普洱客\",\"remark\":\"在吗\"}");
		assertEquals("云南普洱客发来聊天信息", text(notification(2)));
		// A chat push opens the chat with its sender, passing the sendId as targetId.
		assertEquals("1002", opens(notification(2)).getStringExtra("targetId"));

		app.push("{\"mode\":\"7\",\"type\":\"3\",\"id\":\"88\",\"sendNickName\":\"春茶上新\"}");
		Notification promotion = notification(3);
		// A promotion push without a club name is still posted, with its nick as text.
		assertNotNull("a promotion push without a club name", promotion);
		assertEquals("春茶上新", text(promotion));
		app.open(opens(promotion));
		// Opening it loads the notice page for the push record id, which is the push's id field.
		assertTrue(loadedUrl(app.current()), loadedUrl(app.current()).startsWith(
				"http://www.push-notice.example:8099/tea/teaArticle/getPushNoticeContent.do?pushRecordId=88"));
		app.back();

		// the push service's own notification, opened: its page, or the app
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(JPushInterface.EXTRA_ALERT, "新茶到店").putExtra(JPushInterface.EXTRA_PUSH_ID, "p1")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"cppurl\":\"http://picture.shop.example/new.html\"}");
		// The push service's own "opened" broadcast goes to the app; its extra carries a page URL,
		// and the alert becomes the page title.
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		app.settle();
		assertTrue(app.current() instanceof JustWebActivity);
		assertEquals("新茶到店", text("tv_title"));
	}

	@Test
	public void weChatPayCallbackAsksTheServerAboutTheSampleOrder() throws Exception {
		demoAtHome();
		app.open(web(new JustWebConfig("试饮", "http://picture.shop.example/sample/index.html")));
		Activity page = app.current();
		// The page's pay call creates the sample order on the server and stores its id.
		app.js("payOrderWithGoodsIdUserIdRecvPhoneNumRecvPersonNameRecvPersonAddressMessageType", "p201", "1001", DEMO,
				"品茶人", "杭州市西湖区", "", "1");
		assertNotNull(logged("shop_pass_inter?generateCHYOrder"));
		String orderId = PrefersConfig.getInstance().getSampleOrderId();
		assertFalse(orderId.isEmpty());

		// WeChat reports the person cancelled: nothing is asked
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class.getName())
				.putExtra(BaseResp.EXTRA_TYPE, 5).putExtra(BaseResp.EXTRA_ERR_CODE, -2));
		assertTrue(app.current() == page);
		assertNull(logged("business?payOrderResult"));

		// WeChat reports it paid: the server is asked, and it has no payment
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class.getName())
				.putExtra(BaseResp.EXTRA_TYPE, 5).putExtra(BaseResp.EXTRA_ERR_CODE, 0));
		// Only a paid result queries the server, with the stored order id.
		assertTrue(logged("business?payOrderResult"), logged("business?payOrderResult").contains("\"orderId\":\"" + orderId + "\""));
		assertEquals("支付未完成，请稍后在订单中查看", toast());
		// With no payment on the server, the toast says the payment is unfinished and the web page
		// is closed.
		assertTrue(page.isFinishing());
	}
}
