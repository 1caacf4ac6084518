/*
 * Runs the social screens end to end through the app driver and server from AppTestBase: phone
 * seeds the device's album and address book, enter logs the demo member in, and push delivers
 * server push messages as JSON. rows and texts flatten an adapter's rows into one "/ a | b /"
 * string, so a whole list can be checked in one assertion. count and called search the server log
 * by line prefix. offline(true) saves the active NetworkInfo in the network field and clears it;
 * offline(false) puts the saved one back, so each call with false must follow one with true.
 */
package com.norveren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.StandInChattingActivity;
import com.dallara.activity.GroupChatActivity;
import com.dallara.activity.MessageActivity;
import com.dallara.activity.NoticeActivity;
import com.dallara.activity.PersonDetailActivity;
import com.dallara.activity.SearchFriendOneNumActivity;
import com.dallara.activity.SendInfoToAddFriendActivity;
import com.dallara.activity.SingleChatActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The social jobs: messages, friends, chat, groups, customer service. */
public class SocialJobsTest extends AppTestBase {

	/** Puts on the phone its address book (a registered member who is no friend yet, and a stranger) and its album (one picture). */
	static void phone(AppDriver app) throws Exception {
		// Writes a 40 by 30 picture, all black, into the cache directory; the photo step then adds
		// it to the album.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tea.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		app.step("photo " + file);
		// Two contacts go in; their spaced numbers are later sent to the server with the spaces
		// removed.
		app.step("contact 原茶官方 100 0000 0001");
		app.step("contact 张三 135 1111 2222");
	}

	/** Starts the app past the guide, logs the demo member in and closes the pop-up its data brings. */
	static void enter(AppDriver app) throws Exception {
		app.start();
		// Choosing page 3 of the view pager passes the guide.
		app.item("view_pager", 3);
		// The login screen is opened by class name rather than by a class literal.
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.dallara.activity.IdentifyLoginActivity"));
		app.type("et_tel", "13800138000");
		app.click("btn_get_code");
		// 1100 ms lets the code request finish and the login complete; back then closes the pop-up
		// that the member's data opens.
		app.waitFor(1100);
		app.back();
	}

	static String text(AppDriver app, String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	static boolean shows(AppDriver app, String text) {
		return app.screen().contains(text);
	}

	/**
	 * Matches by prefix, so a call written without its trailing fields still counts when the
	 * request carries more.
	 */
	static int count(StandInServer server, String call) {
		int n = 0;
		for (String line : server.log()) {
			n += line.startsWith(call) ? 1 : 0;
		}
		return n;
	}

	static boolean called(StandInServer server, String call) {
		return count(server, call) > 0;
	}

	/** Every row of a list as its adapter makes it: "/ " then the row's visible texts joined by " | ", per row. */
	static String rows(AdapterView<?> list) {
		// Each row is built fresh from the adapter with no recycled view, so rows scrolled off
		// screen are included too; rows ["A","B"] and ["C"] give "/ A | B / C /", and an empty
		// adapter gives "/".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<>();
			texts(list.getAdapter().getView(i, null, list), texts);
			sb.append("/ ").append(String.join(" | ", texts)).append(" ");
		}
		return sb.append("/").toString();
	}

	static String rows(AppDriver app, String id) {
		return rows((AdapterView<?>) app.find(id));
	}

	private static void texts(View v, List<String> texts) {
		// A view that is not visible is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; views are taken depth first, so texts come in layout order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/** The tab fragment HomeActivity shows now. */
	static View visibleTab(AppDriver app) {
		// The fragment list can hold null entries, and the first visible fragment is taken as the
		// current tab.
		for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				return f.getView();
			}
		}
		throw new AssertionError("no tab");
	}

	/**
	 * The template's two placeholders are filled in order with the message text and the record id.
	 */
	static final String CHAT_1002 = "{\"mode\":\"1\",\"type\":\"C\",\"sendId\":\"1002\",\"sendNickName\":\"云南普洱客\","
			+ "\"sendPhoto\":\"http://picture.appserver.example/img/head_1002.jpg\",\"remark\":\"%s\",\"recordId\":\"%s\","
			+ "\"createTime\":\"2016-03-10 10:01:00\",\"voiceTime\":\"0\"}";

	static final String INVITE_1004 = "{\"mode\":\"0\",\"type\":\"A\",\"sendId\":\"1004\",\"sendNickName\":\"原茶官方\","
			+ "\"remark\":\"我是官方\",\"id\":\"n1\",\"getId\":\"1001\",\"createTime\":\"2016-03-10 10:00:00\"}";

	/** The messages screen's contacts page, loaded. */
	private void contacts() throws Exception {
		app.click("iv_my_message");
		app.click("tv_contact");
		// The wait lets the contacts page load its list.
		app.waitFor(2100);
	}

	@Test
	public void conversationListOpensChatsAndDeletesARow() throws Exception {
		enter(app);
		// A chat push from member 1002 arrives before the messages screen opens, so it is listed
		// with an unread count of 1.
		app.push(String.format(CHAT_1002, "在吗", "r9"));
		app.click("iv_my_message");
		ListView list = (ListView) app.find("listview");
		// Four rows: the three fixed service and notice rows, then the chat from the push.
		assertEquals(4, list.getCount());
		String rows = app.screen();
		assertTrue(rows, rows.contains("客服记录 | 暂无 | 原茶活动 | 暂无 | 通知消息 | 暂无"));
		// the sender shows under the remark the member gave him, with the unread count
		assertTrue(rows, rows.contains("1 | 茶友 | 老普 | 2016-03-10 10:01 | 在吗"));

		app.item("listview", 3);
		assertTrue(app.current() instanceof SingleChatActivity);
		assertEquals("老普", text(app, "nick_name_tv"));
		app.back();
		// Opening the chat marks it read, so the unread count is gone.
		assertFalse("read once opened", app.screen().contains("1 | 茶友"));
		app.item("listview", 0);
		assertTrue(app.current() instanceof StandInChattingActivity);
		assertTrue(shows(app, "会话列表"));
		app.back();
		app.item("listview", 2);
		assertTrue(app.current() instanceof NoticeActivity);
		app.back();

		list = (ListView) app.find("listview");
		// The list's long-click listener is called directly for row 3, since the driver has no
		// long press.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 3);
		app.text("删除");
		assertEquals(3, list.getCount());
		app.back();
		app.push(String.format(CHAT_1002, "还在吗", "r10"));
		app.click("iv_my_message");
		// After the row is deleted, a new push starts the count again at 1 rather than adding to
		// the old count.
		assertTrue("only the new message counts", rows(app, "listview").endsWith("/ 1 | 茶友 | 老普 | 2016-03-10 10:01 | 还在吗 /"));
	}

	@Test
	public void contactsByLetterAndProfilesOfAFriendAndOneself() throws Exception {
		enter(app);
		app.click("rl_my");
		// The member's own profile hides chat, friend and product controls.
		app.click("iv_head");
		assertTrue(app.current() instanceof PersonDetailActivity);
		assertEquals("品茶人", text(app, "tv_nick"));
		assertEquals(View.GONE, app.find("tv_single_chat").getVisibility());
		assertEquals(View.INVISIBLE, app.find("tv_add_friend").getVisibility());
		assertEquals(View.GONE, app.find("rl_product").getVisibility());
		app.back();

		contacts();
		// The group entry's text is removed, leaving the empty first row "/  /"; friends follow
		// under their initial letters.
		assertEquals("/  / H | 壶艺王老师 / L | 老普 / X | 西湖小龙井 /", rows(app, "contact_lv").replace("群聊", ""));
		// Row 0 is the group entry, so row 1 is the first friend.
		app.item("contact_lv", 1);
		assertTrue(app.current() instanceof PersonDetailActivity);
		assertEquals("壶艺王老师", text(app, "tv_nick"));
		// The friend's account number is shown with its middle digits masked.
		assertEquals("账号：136****0005", text(app, "tv_account"));
		assertEquals(View.INVISIBLE, app.find("tv_add_friend").getVisibility());
		assertEquals(View.VISIBLE, app.find("iv_more_options").getVisibility());
		assertEquals(1, ((AdapterView<?>) app.find("gv_share_pics")).getCount());
		assertEquals(1, ((AdapterView<?>) app.find("gv_product_pics")).getCount());
		app.click("rl_topic");
		assertEquals("com.dallara.activity.TopicListActivity", app.current().getClass().getName());
		app.back();
		app.click("tv_single_chat");
		assertTrue(app.current() instanceof SingleChatActivity);
		assertEquals("宜兴壶艺", text(app, "nick_name_tv"));
		// Starting the chat closed the profile, so the messages screen sits right under the chat.
		assertTrue("the profile closed", app.activities().get(app.activities().size() - 2) instanceof MessageActivity);
	}

	@Test
	public void friendRequestFromAProfileHidesTheAddButton() throws Exception {
		enter(app);
		// a shop's page opens its owner's profile by phone number
		app.open(new Intent(RuntimeEnvironment.getApplication(), PersonDetailActivity.class).putExtra("targetPhone", "10000000001"));
		assertTrue(called(server, "androidMember/getMemberId.do {\"phoneNum\":\"10000000001\"}"));
		assertEquals("原茶官方", text(app, "tv_nick"));
		assertEquals(View.VISIBLE, app.find("tv_add_friend").getVisibility());
		app.click("tv_add_friend");
		assertTrue(app.current() instanceof SendInfoToAddFriendActivity);
		// The spaces around the message are trimmed before it is sent, as the logged remark shows.
		app.type("text_et", " 我是品茶人 ");
		app.click("send_btn");
		assertEquals("已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(called(server, "androidGoodFriend/applyFriend.do {\"sendMemberId\":\"1001\",\"acceptMemberId\":\"1004\""));
		assertTrue(server.log().toString().contains("\"nickName\":\"品茶人\",\"remark\":\"我是品茶人\"}"));
		assertTrue(app.current() instanceof PersonDetailActivity);
		// After one request is sent, the add button stays hidden.
		assertEquals("sent once is enough", View.INVISIBLE, app.find("tv_add_friend").getVisibility());
	}

	@Test
	public void acceptingAFriendRequestMakesAFriend() throws Exception {
		enter(app);
		// A friend-request push from member 1004 shows on the notice row of the messages list.
		app.push(INVITE_1004);
		app.click("iv_my_message");
		assertTrue(app.screen(), shows(app, "通知消息 | 2016-03-10 10:00 | 原茶官方想加你为好友"));
		app.item("listview", 2);
		assertTrue(app.current() instanceof NoticeActivity);
		assertTrue(shows(app, "原茶官方 | 请求加好友：我是官方 | 接受"));
		app.text("接受");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Accepting sends handleStatus 1 together with the notice id n1.
		assertTrue(called(server, "androidGoodFriend/agreeOrRefuseInfo.do {\"sendMemberId\":\"1001\",\"senderHeadUrl\":"));
		assertTrue(server.log().toString().contains("\"msgId\":\"n1\",\"acceptMemberId\":\"1004\",\"nickName\":\"品茶人\",\"handleStatus\":\"1\""));
		assertTrue(shows(app, "请求加好友：我是官方 | 已接受"));
		app.back();
		app.click("tv_contact");
		// The new friend now appears in the contacts under the letter Y.
		assertTrue(rows(app, "contact_lv"), rows(app, "contact_lv").contains("/ Y | 原茶官方 /"));
		// the other side's answer arrives as a push too
		app.push("{\"mode\":\"0\",\"type\":\"B\",\"sendId\":\"1003\",\"sendNickName\":\"西湖小龙井\",\"remark\":\"1\","
				+ "\"id\":\"n2\",\"createTime\":\"2016-03-10 11:00:00\"}");
		// The type B push shows the other side's acceptance on the notice row.
		app.click("tv_conversation");
		app.item("listview", 2);
		assertTrue(app.screen(), shows(app, "西湖小龙井 | 2016-03-10 11:00 | 已接受我的好友请求"));
	}

	@Test
	public void addFriendsFromThePhonesContactsOrBySearch() throws Exception {
		phone(app);
		enter(app);
		app.click("iv_my_message");
		app.click("iv_more_options");
		app.text("添加好友");
		// This contact is added after the app has started, and still shows in the contact list,
		// already added.
		app.step("contact 普洱老友 139 0000 0002");
		app.click("rl_from_contact");
		// The phone's contacts go to the server for filtering; the screen then marks each one as
		// added, addable, or to be invited.
		assertTrue(called(server, "androidGoodFriend/memberAccountFilter.do {\"memberId\":\"1001\",\"accountList\":[{\"accountName\":\"原茶官方\",\"memberAccount\":\"10000000001\""));
		assertTrue(app.screen(), shows(app, "P | 普洱老友 | 已添加 | Y | 原茶官方 | 添加 | Z | 张三 | 邀请"));
		app.text("添加");
		assertTrue(app.current() instanceof SearchFriendOneNumActivity);
		assertEquals("昵称:原茶官方", text(app, "nick_name_tv"));
		assertEquals(View.VISIBLE, app.find("btn_chat").getVisibility());
		app.click("btn_add");
		assertTrue(app.current() instanceof SendInfoToAddFriendActivity);
		app.back();
		// Three backs return to the messages screen, closing the request, member and contact
		// pages.
		app.back();
		app.back();

		// a contact picked by number is looked up; one who has no account gets an invitation
		app.click("rl_search_friend");
		// Typing digits filters the local contacts, leaving one match.
		app.type("search_friend_et", "135");
		assertEquals(1, ((ListView) app.find("contact_lv")).getCount());
		app.item("contact_lv", 0);
		// The picked number is sent to the server without its spaces; having no account, it turns
		// the add button into an invitation and hides chat.
		assertTrue(called(server, "androidGoodFriend/checkReg.do {\"memberId\":\"1001\",\"memberAccount\":\"13511112222\"}"));
		assertEquals("邀请好友开通", text(app, "btn_add"));
		assertEquals(View.GONE, app.find("btn_chat").getVisibility());
		app.find("btn_add").performClick();
		// The invitation starts an SMS to that number, with a download link in its body.
		Intent sms = shadowOf(app.current()).getNextStartedActivity();
		assertEquals("smsto:13511112222", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("/tea/version/downLoad.do"));
		app.back();

		// A search that finds the member himself is refused when its result is tapped; a search
		// that finds nobody shows a toast.
		app.type("search_friend_et", "品茶");
		app.click("contactSearch");
		app.item("lv_net_search_result", 0);
		assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());
		app.type("search_friend_et", "无此人");
		app.click("contactSearch");
		assertEquals("没有找到该用户", ShadowToast.getTextOfLatestToast());

		// a member page left before its lookup answers
		Robolectric.buildActivity(SearchFriendOneNumActivity.class, new Intent()
				.putExtra("PhoneNum", "10000000001").putExtra("Relation", "1")).create().destroy();
		app.waitFor(500);
	}

	@Test
	public void changeAFriendsRemarkThenDeleteHimWithHisChats() throws Exception {
		enter(app);
		app.push(String.format(CHAT_1002, "明天见", "r1"));
		contacts();
		assertTrue(shows(app, "老普 | 2016-03-10 10:01 | 明天见"));
		app.item("contact_lv", 2);
		// Deleting while offline is refused with the network toast and changes nothing, as the
		// list checked after reopening shows.
		offline(true);
		app.click("iv_more_options");
		app.text("删除好友");
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		offline(false);
		app.back();
		app.back();
		contacts();
		assertTrue(shows(app, "老普 | 2016-03-10 10:01 | 明天见"));
		app.item("contact_lv", 2);
		app.click("iv_more_options");
		app.text("修改备注");
		assertEquals("老普", text(app, "remark_et"));
		// Saving the unchanged remark is refused, and so is a blank one.
		app.click("modify_btn");
		assertEquals("未修改备注", ShadowToast.getTextOfLatestToast());
		app.type("remark_et", " ");
		app.click("modify_btn");
		assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());
		app.type("remark_et", "普洱老师");
		app.click("modify_btn");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Only the third try reaches the server, with the new remark.
		assertTrue(called(server, "androidGoodFriend/updateFreindRemark.do {\"myId\":\"1001\",\"friendId\":\"1002\",\"remark\":\"普洱老师\"}"));
		assertTrue(app.current() instanceof PersonDetailActivity);
		assertEquals("普洱老师", text(app, "tv_nick"));

		app.click("iv_more_options");
		app.text("删除好友");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(called(server, "androidGoodFriend/deleteFriend.do {\"memberId\":\"1001\",\"friendId\":\"1002\"}"));
		// After deletion the profile shows the member's own nickname, with add visible and the
		// options hidden.
		assertEquals("云南普洱客", text(app, "tv_nick"));
		assertEquals(View.VISIBLE, app.find("tv_add_friend").getVisibility());
		assertEquals(View.INVISIBLE, app.find("iv_more_options").getVisibility());
		app.back();
		assertEquals("/  / H | 壶艺王老师 / X | 西湖小龙井 /", rows(app, "contact_lv").replace("群聊", ""));
		// The friend's chats leave the conversation list with him.
		assertFalse(rows(app, "listview"), rows(app, "listview").contains("明天见"));
	}

	@Test
	public void deleteAFriendWhileTheContactsPageHasNotLoaded() throws Exception {
		enter(app);
		// The contacts page is opened offline, so its list never loads.
		offline(true);
		contacts();
		offline(false);
		// Deleting from a profile opened directly must still succeed and return to the messages
		// screen.
		app.open(new Intent(RuntimeEnvironment.getApplication(), PersonDetailActivity.class).putExtra("userId", "1002"));
		app.click("iv_more_options");
		app.text("删除好友");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		app.back();
		assertTrue(app.current() instanceof MessageActivity);
	}

	private void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			// Saves the current network so offline(false) can restore it; calling false first
			// would set null.
			network = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
		} else {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	private NetworkInfo network;

	private View row(String list, int position) {
		ListView lv = (ListView) app.find(list);
		// A ListView holds children only for rows on screen, so the first visible position is
		// subtracted; a row off screen gives null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	@Test
	public void chatWithAFriendInTextExpressionAndPicture() throws Exception {
		phone(app);
		enter(app);
		contacts();
		app.item("contact_lv", 2);
		app.click("tv_single_chat");
		assertTrue(app.current() instanceof SingleChatActivity);
		assertEquals("云南普洱客", text(app, "nick_name_tv"));
		assertTrue(rows(app, "lv"), rows(app, "lv").contains("/ 2016-03-01 10:12:00 | 新到的冰岛古树，要不要尝尝？ / 好啊，给我留一饼 /"));
		// With the input empty, the send button offers pictures; text turns it into send.
		assertEquals("加", text(app, "text_send_or_pic_btn"));

		app.click("face_btn");
		app.waitFor(200);
		assertEquals(View.VISIBLE, app.find("view_face_expression").getVisibility());
		// Grid item 1 puts its expression code into the input.
		app.item("grid_view", 1);
		assertEquals("f001", text(app, "text_input_et"));
		app.type("text_input_et", "你好f001");
		assertEquals("发送", text(app, "text_send_or_pic_btn"));
		app.click("text_send_or_pic_btn");
		assertTrue(called(server, "androidGoodFriend/createFriendChatInfo.do {\"memberId\":\"1001\""));
		assertTrue(server.log().toString().contains("\"listener\":\"1002\",\"record_id\":\"13800138000"));
		assertTrue(server.log().toString().contains("\"chat_type\":\"1\",\"nickName\":\"品茶人\",\"chat_content\":\"你好f001\",\"speaker\":\"1001\""));
		// Sending clears the input; the new row's sending spinner is hidden once the server
		// answers.
		assertEquals("", text(app, "text_input_et"));
		assertTrue(rows(app, "lv"), rows(app, "lv").endsWith("| 你好f001 /"));
		assertEquals(View.INVISIBLE, row("lv", 2).findViewById(R.id.pb_is_sending).getVisibility());

		// a picture from the phone's album goes out as a JPEG
		app.click("text_send_or_pic_btn");
		assertEquals("com.dallara.activity.GetPhotoActivity", app.current().getClass().getName());
		app.item("gridview", 1);
		assertTrue(app.current() instanceof SingleChatActivity);
		// A picture goes out as chat_type 2 and adds a fourth row, whose picture opens the
		// browser.
		assertTrue(server.log().toString().contains("\"chat_type\":\"2\""));
		ListView lv = (ListView) app.find("lv");
		assertEquals(4, lv.getCount());
		View pic = lv.getAdapter().getView(3, null, lv).findViewById(R.id.iv_my_pic);
		assertEquals(View.VISIBLE, pic.getVisibility());
		pic.performClick();
		app.settle();
		assertEquals("com.dallara.activity.BrowsePicsActivity", app.current().getClass().getName());
		app.back();

		// the friend's head opens his profile; leaving the chat puts it on the conversation list
		app.click("set_iv");
		assertTrue(app.current() instanceof PersonDetailActivity);
		app.back();
		app.back();
		app.click("tv_conversation");
		// Leaving the chat puts the friend on the conversation list under his remark.
		assertTrue(app.screen(), shows(app, "茶友 | 老普"));
	}

	@Test
	public void chatHistoryVoiceLivePushAndResendAfterAFailure() throws Exception {
		enter(app);
		app.push(String.format(CHAT_1002, "在吗", "r9"));
		app.click("iv_my_message");
		app.item("listview", 3);
		// The first fetch has an empty callId, direction 0, and asks for at most 20 records.
		assertTrue(called(server, "androidGoodFriend/searchfriendChatInfo.do {\"theme_id\":\"\",\"callId\":\"\",\"speaker\":\"1001\",\"direction\":\"0\",\"mode\":\"1\",\"listener\":\"1002\",\"maxSize\":20}"));
		// pulling down asks for the records before the first one
		((com.dallara.widget.pullrefreshview.AbPullToRefreshView) app.find("single_chat_content_pdv")).headerRefreshing();
		app.settle();
		assertTrue(called(server, "androidGoodFriend/searchfriendChatInfo.do {\"theme_id\":\"\",\"callId\":\"138001380001457000000\",\"speaker\":\"1001\",\"direction\":\"-1\""));
		assertEquals("无更多记录", ShadowToast.getTextOfLatestToast());

		// a message that arrives while the chat is open joins it, without a notification
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are cleared so the count below covers only the new push.
		nm.cancelAll();
		app.push("{\"mode\":\"1\",\"type\":\"E\",\"sendId\":\"1002\",\"sendNickName\":\"云南普洱客\",\"remark\":\"http://picture.appserver.example/voice/v1.amr\","
				+ "\"recordId\":\"r11\",\"createTime\":\"2016-03-10 10:05:00\",\"voiceTime\":\"7\"}");
		// With the chat open, the push adds a third row and posts no notification.
		assertEquals(0, shadowOf(nm).size());
		ListView lv = (ListView) app.find("lv");
		assertEquals(3, lv.getCount());
		View voice = lv.getAdapter().getView(2, null, lv);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.cv_other_voice).getVisibility());
		assertTrue(rows(app, "lv"), rows(app, "lv").endsWith("/ 2016-03-10 10:05:00 | 7\" /"));
		// its sound is fetched on a tap; a fetch that failed is tried again on the next tap
		row("lv", 2).findViewById(R.id.btn_view_chat_view).performClick();
		app.settle();
		row("lv", 2).findViewById(R.id.btn_view_chat_view).performClick();
		app.settle();
		int fetches = 0;
		for (String line : server.log()) {
			fetches += line.contains("/voice/v1.amr") ? 1 : 0;
		}
		assertEquals(2, fetches);

		// a press on the voice button shorter than a second sends nothing
		app.click("select_text_or_voice_btn");
		assertEquals("文本", text(app, "select_text_or_voice_btn"));
		View talk = app.find("voice_input_btn");
		assertEquals(View.VISIBLE, talk.getVisibility());
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, app.find("rl_record_tips").getVisibility());
		app.waitFor(300);
		// A press of 300 ms is under a second, so nothing is sent and the recording tips close.
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 300, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, app.find("rl_record_tips").getVisibility());
		// a press the phone cancels stops the recording and takes its tips down
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 300, android.view.MotionEvent.ACTION_CANCEL, 10, 10, 0));
		assertEquals(View.GONE, app.find("rl_record_tips").getVisibility());
		app.click("select_text_or_voice_btn");

		// sent without a network the message fails; its mark resends it once the network is back
		offline(true);
		app.type("text_input_et", "稍后再发");
		app.click("text_send_or_pic_btn");
		// Offline, the send fails, and row 3 shows the failure mark.
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		View failed = row("lv", 3).findViewById(R.id.iv_send_failure);
		assertEquals(View.VISIBLE, failed.getVisibility());
		// its row, scrolled off and reused for the friend's message, shows no mark there
		assertEquals(View.GONE, lv.getAdapter().getView(2, lv.getAdapter().getView(3, null, lv), lv).findViewById(R.id.iv_send_failure).getVisibility());
		offline(false);
		// Tapping the mark once online resends the text and hides the mark.
		failed.performClick();
		app.settle();
		assertTrue(server.log().toString().contains("\"chat_content\":\"稍后再发\""));
		assertEquals(View.INVISIBLE, row("lv", 3).findViewById(R.id.iv_send_failure).getVisibility());
	}

	@Test
	public void groupListThenRenameRemoveAMemberAndQuit() throws Exception {
		enter(app);
		contacts();
		// Row 0 of the contacts is the group entry; it loads the member's groups.
		app.item("contact_lv", 0);
		assertTrue(called(server, "androidGroup/getMyMemberGroupList.do {\"memberId\":\"1001\"}"));
		assertEquals("/ 周末茶话会 /", rows(app, "lv"));
		app.item("lv", 0);
		assertTrue(app.current() instanceof GroupChatActivity);
		assertEquals("周末茶话会", text(app, "nick_name_tv"));
		app.click("set_iv");
		assertEquals(View.VISIBLE, app.find("tv_member_remove").getVisibility());
		app.click("ll_group_name");
		app.type("et_nick", "周六茶会");
		app.click("tv_save");
		// The new name goes to the server and shows on the group page.
		assertTrue(called(server, "androidGroup/updateGroupName.do {\"memberId\":\"1001\",\"groupId\":\"2001\",\"groupName\":\"周六茶会\"}"));
		assertEquals("周六茶会", text(app, "tv_group_name"));

		app.click("tv_member_remove");
		// Grid item 1 removes member 1002, leaving two members.
		app.item("gv", 1);
		assertTrue(called(server, "androidGroup/removeGroupMember.do {\"memberId\":\"1001\",\"removedMemberId\":\"1002\""));
		assertEquals("/ 品茶人 | 移除 / 西湖小龙井 | 移除 /", rows(app, "gv"));

		app.click("iv_more_options");
		app.text("退出群聊");
		// Quitting needs the confirm tap; the group chat then closes with its page, and the list
		// still shows the renamed group.
		app.text("确认");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(called(server, "androidGroup/quitGroup.do {\"memberId\":\"1001\",\"groupId\":\"2001\",\"groupName\":\"周六茶会\""));
		// the group's chat closes with its page; the list shows the new name
		assertEquals("com.dallara.activity.GroupListActivity", app.current().getClass().getName());
		assertEquals("/ 周六茶会 /", rows(app, "lv"));
		// opened again, the list leaves out the group its creator quit
		app.back();
		app.item("contact_lv", 0);
		// Reopened, the list no longer has the group its creator quit.
		assertEquals("/", rows(app, "lv"));
		app.click("iv_more_options");
		app.text("创建群聊");
		assertEquals("com.dallara.activity.GroupAddMemberActivity", app.current().getClass().getName());
	}

	@Test
	public void createAGroupWithTwoFriends() throws Exception {
		enter(app);
		app.click("iv_my_message");
		app.click("iv_more_options");
		app.text("发起群聊");
		assertEquals("com.dallara.activity.GroupAddMemberActivity", app.current().getClass().getName());
		// Starting a group closed the messages screen, so it is at neither of the two lowest stack
		// places.
		assertFalse("the messages screen closed", app.activities().get(0) instanceof MessageActivity || app.activities().get(1) instanceof MessageActivity);
		assertEquals("/ H / 壶艺王老师 / L / 老普 / X / 西湖小龙井 /", rows(app, "lv"));
		app.click("tv_save");
		// Saving with nobody picked is refused.
		assertEquals("请选择至少一名成员", ShadowToast.getTextOfLatestToast());
		app.text("老普");
		app.text("西湖小龙井");
		app.click("tv_save");
		// The two friends picked are sent in list order, and the group gets a default name made
		// from the member's nickname.
		assertTrue(server.log().toString(), called(server, "androidGroup/createGroup.do {\"memberId\":\"1001\",\"nickName\":\"品茶人\",\"memberIds\":[\"1002\",\"1003\"]}"));
		assertTrue(app.current() instanceof GroupChatActivity);
		assertEquals("品茶人的茶友群", text(app, "nick_name_tv"));
		app.click("set_iv");
		assertEquals("/ 品茶人 / 老普 / 西湖小龙井 /", rows(app, "gv"));

		// a friend joins later from the group's page
		app.click("tv_member_add");
		// Inviting a friend from the group page brings the grid to four members.
		app.text("壶艺王老师");
		app.click("tv_save");
		assertTrue(server.log().toString().contains("androidGroup/inviteJoinGroup.do {\"memberId\":\"1001\",\"nickName\":\"品茶人\""));
		assertEquals("com.dallara.activity.GroupDetailActivity", app.current().getClass().getName());
		assertEquals(4, ((AdapterView<?>) app.find("gv")).getCount());
	}

	@Test
	public void groupChatShowsTheTalkAndSendsAndResends() throws Exception {
		enter(app);
		app.open(new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("groupId", "2001").putExtra("groupName", "周末茶话会"));
		assertTrue(rows(app, "lv"), rows(app, "lv").contains("周六下午两点，老地方喝茶 / 西湖小龙井 | 我带一泡大红袍 /"));
		app.type("text_input_et", "我带茶点");
		app.click("text_send_or_pic_btn");
		assertTrue(called(server, "androidGroup/createGroupChatInfo.do {\"memberId\":\"1001\",\"groupId\":\"2001\",\"groupName\":\"周末茶话会\""));
		assertTrue(rows(app, "lv"), rows(app, "lv").endsWith("品茶人 | 我带茶点 /"));
		// a member's message arrives while it is open
		app.push("{\"mode\":\"5\",\"type\":\"4\",\"id\":\"2001\",\"clubName\":\"周末茶话会\",\"sendId\":\"1002\",\"sendNickName\":\"云南普洱客\","
				+ "\"sendPhoto\":\"\",\"remark\":\"我也来\",\"recordId\":\"g9\",\"createTime\":\"2016-03-10 10:05:00\",\"voiceTime\":\"0\"}");
		assertTrue(rows(app, "lv"), rows(app, "lv").endsWith("云南普洱客 | 我也来 /"));

		offline(true);
		app.type("text_input_et", "断网了");
		app.click("text_send_or_pic_btn");
		ListView lv = (ListView) app.find("lv");
		// The last row is the failed message; tapping its mark resends it once online, and the
		// spinner is then hidden.
		View failed = row("lv", lv.getCount() - 1).findViewById(R.id.iv_send_failure);
		assertEquals(View.VISIBLE, failed.getVisibility());
		offline(false);
		failed.performClick();
		app.settle();
		assertTrue(server.log().toString().contains("\"chatType\":\"1\",\"chatContent\":\"断网了\""));
		assertEquals(View.INVISIBLE, row("lv", lv.getCount() - 1).findViewById(R.id.pb_is_sending).getVisibility());
	}


	@Test
	public void serviceChatsOpenForMembersAndAGoodsPageSendsItsCard() throws Exception {
		app.start();
		app.item("view_pager", 3);
		// Before login, the service button opens the login screen.
		app.click("iv_custom_service");
		assertEquals("com.dallara.activity.IdentifyLoginActivity", app.current().getClass().getName());
		app.type("et_tel", "13800138000");
		app.click("btn_get_code");
		app.waitFor(1100);
		app.back();
		// After login, the service warning mark is hidden.
		assertEquals(View.INVISIBLE, visibleTab(app).findViewById(R.id.view_custom_service_warn).getVisibility());
		app.click("iv_custom_service");
		assertTrue(app.current() instanceof StandInChattingActivity);
		assertTrue(shows(app, "客服会话：demoapp:helper"));
		app.back();
		app.click("rl_my");
		app.click("ll_customer_service");
		// The two entry points open chats with different service contacts.
		assertTrue(shows(app, "客服会话：示例app:客服小助手"));
		app.back();

		// an order's goods row opens the goods page, whose service button arms the goods card
		app.open(new Intent(RuntimeEnvironment.getApplication(), com.dallara.activity.GoodsDetailActivity.class).putExtra("goodsId", "p201").putExtra("goodsType", "2"));
		// The goods page's service button passes its goods on, so the chat shows the goods card
		// and the conversation's latest content is the goods id.
		app.click("iv_custom_service");
		// the chat page sends the goods and shows the card that the app's bound advice hands it
		assertTrue(app.screen(), shows(app, "客服会话：原茶app | 安吉白茶预售 | ￥158"));
		assertEquals("p201", com.dallara.yunwang.LoginSampleHelper.getInstance().getIMKit().getConversationService()
				.getConversation(new com.alibaba.mobileim.conversation.EServiceContact("原茶app", 0)).getLatestContent());

		// the service chat is listed first on the messages screen, with its latest message
		app.back();
		app.back();
		app.click("iv_my_message");
		// The service chat is listed first, with its latest time.
		assertTrue(app.screen(), shows(app, "客服记录 | 今天"));
		app.item("listview", 0);
		assertTrue(shows(app, "会话列表"));
	}

}
