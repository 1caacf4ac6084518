/*
 * Drives the app through its circle, topic, knowledge, event and tea-gift screens and checks both
 * what the screens show and the exact requests the server logs. Each test starts from a fresh
 * install and login (via the shared `enter` helper), opens a screen through a JS bridge call, taps
 * or a menu. It then compares flattened row text from `rows`, or a logged request prefix from
 * `called`, against fixed values from the server's data. Private helpers reach into the circle's
 * topic pages: `topicPage`, `topics`, `tapInRow`, `pull`. The last two tests cover push messages,
 * their notifications and the unread dots they raise.
 */
package com.norveren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norveren.activity.SocialJobsTest.CHAT_1002;
import static com.norveren.activity.SocialJobsTest.INVITE_1004;
import static com.norveren.activity.SocialJobsTest.called;
import static com.norveren.activity.SocialJobsTest.count;
import static com.norveren.activity.SocialJobsTest.enter;
import static com.norveren.activity.SocialJobsTest.phone;
import static com.norveren.activity.SocialJobsTest.rows;
import static com.norveren.activity.SocialJobsTest.shows;
import static com.norveren.activity.SocialJobsTest.text;
import static com.norveren.activity.SocialJobsTest.visibleTab;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.mobileim.StandInChattingActivity;
import com.dallara.activity.GroupChatActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.SingleChatActivity;
import com.dallara.activity.TeaGiftTakeActivity;
import com.google.gson.JsonObject;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The circle, knowledge, events and gift jobs, and the pushes and unread dots that lead into the social screens. */
public class CircleJobsTest extends AppTestBase {





	/**
	 * Screen checks compare the shown activity's simple class name, so a screen is identified
	 * without its package.
	 */
	private String screen() {
		return app.current().getClass().getSimpleName();
	}




	/** The topic page the circle shows now. */
	private View topicPage() throws Exception {
		// The circle holds one `TopicTab` per tab in its private `tabs` array and the shown one's
		// index in `mIndex`. Both are read by reflection, so the page follows whichever tab the
		// last click selected.
		Activity circle = app.current();
		java.lang.reflect.Field tabs = circle.getClass().getDeclaredField("tabs");
		java.lang.reflect.Field index = circle.getClass().getDeclaredField("mIndex");
		tabs.setAccessible(true);
		index.setAccessible(true);
		return ((com.dallara.tab.TopicTab[]) tabs.get(circle))[index.getInt(circle)].getView();
	}

	/**
	 * Rows are read from the `listview` inside the shown topic page, not from the activity's root.
	 * Every tab page may hold a list with the same id.
	 */
	private AdapterView<?> topics() throws Exception {
		return (AdapterView<?>) topicPage().findViewById(R.id.listview);
	}

	/** A finger's pull on a pull-to-refresh view: down refreshes, up loads more. */
	private void pull(View pullView, boolean down) {
		// the list is scrolled to the end it is pulled at
		android.widget.AbsListView content = (android.widget.AbsListView) ((ViewGroup) pullView).getChildAt(1);
		// Scrolls at most 20 steps of 300 pixels toward the end being pulled. Direction -1 asks
		// whether the list can still go up (pull down); 1 asks whether it can go down (pull up).
		// The bound keeps the loop finite if the list never reports its end.
		for (int i = 0; i < 20 && content.canScrollVertically(down ? -1 : 1); i++) {
			content.scrollListBy(down ? -300 : 300);
		}
		// A pull down moves the finger from y 10 to 600; a pull up moves it from 300 to -400.
		float from = down ? 10 : 300;
		float to = down ? 600 : -400;
		pullView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, from, 0));
		// The first move goes a tenth of the way, so the view sees a drag start before the full
		// move. Down: 10 + 590 / 10 = 69. Up: 300 - 700 / 10 = 230.
		pullView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) / 10, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, to, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, to, 0));
		// The refresh or load-more request runs in the background; settling lets its answer reach
		// the list before the caller asserts.
		app.settle();
	}

	@Test
	public void circleTabsTagsAndPaging() throws Exception {
		// Opening the circle fetches the ad column and the hot list, whose type is 1. The new list
		// asked for later uses type 0.
		enter(app);
		app.js("toCirlceList");
		assertEquals("CircleActivity", screen());
		assertTrue(called(server, "common/getHomePageAdColumnList.do {\"memberId\":\"1001\"}"));
		assertEquals("/ 晒茶 / 茶席 / 紫砂 / 茶点 / 老茶 /", rows(app, "lv_tags"));
		assertTrue(called(server, "clientShare/searchShareInfoList.do {\"maxSize\":\"10\",\"beginId\":\"\",\"direction\":\"0\",\"memberId\":\"1001\",\"type\":\"1\"}"));
		String hot = rows(topics());
		assertTrue(hot, hot.startsWith("/ 西湖小龙井 | 2016-03-08 16:20 | 已关注 | 西湖龙井 | 晒茶 | 雨后的龙井村，泡一杯新茶 | 2 | 1 | 分享 / 老普 | 2016-03-06 09:10 | 关注 |"));
		assertTrue(hot, hot.endsWith("| 十年老生普，汤色已经转红 | 1 | 1 | 分享 | 获赏5茶币 /"));
		// Pulling up asks for the page after the hot list's last row. That row is topic 3002, so
		// beginId is 3002 and direction is -1. The server has nothing older, so the app shows its
		// no-more-data toast.
		pull(topicPage().findViewById(R.id.pullview), false);
		assertTrue(called(server, "clientShare/searchShareInfoList.do {\"maxSize\":\"10\",\"beginId\":\"3002\",\"direction\":\"-1\""));
		assertEquals("已是全部数据", ShadowToast.getTextOfLatestToast());

		app.click("tv_new_topic");
		assertTrue(called(server, "clientShare/searchShareInfoList.do {\"maxSize\":\"10\",\"beginId\":\"\",\"direction\":\"0\",\"memberId\":\"1001\",\"type\":\"0\"}"));
		// The count is checked with the row text as its message, so a failure shows what the page
		// held.
		assertEquals(rows(topics()), 3, topics().getCount());
		assertTrue(rows(topics()), rows(topics()).contains("/ 壶艺王老师 | 2016-03-01 20:00 | 关注 |"));
		assertTrue(rows(topics()), rows(topics()).endsWith("| 新做的朱泥小品，大家看看 | 点赞 | 评论 | 分享 /"));
		app.click("tv_favor_topic");
		assertTrue(called(server, "clientShare/getMyAttentShareInfoList.do {\"maxSize\":\"10\",\"beginId\":\"\",\"direction\":\"0\",\"memberId\":\"1001\"}"));
		assertEquals(1, topics().getCount());

		// The hot list is selected again so that row 0 is topic 3003, which is the detail request
		// checked next.
		app.click("tv_hot_topic");
		app.item("listview", 0);
		assertEquals("TopicDetailActivity", screen());
		assertTrue(called(server, "clientShare/getShareInfoDetail1.do {\"memberId\":\"1001\",\"shareId\":\"3003\""));
		app.back();
		// Tag row 1 opens the search screen titled with that tag.
		app.item("lv_tags", 1);
		assertEquals("SearchTopicActivity", screen());
		assertEquals("茶席", text(app, "tv_title"));
	}

	@Test
	public void anOfficialAuctionTopicsGoodsPageOpensTheServiceChat() throws Exception {
		// Topic 3003's record is copied rather than changed, so other tests' data stays as it is.
		// The copy is added under shareId 3004 before the app starts, so the detail request finds
		// it.
		JsonObject auction = ShopJobsTest.record(server, "topics", "shareId", "3003").deepCopy();
		auction.addProperty("shareId", "3004");
		auction.addProperty("sharePeopleId", "1004"); // the official account
		auction.addProperty("relationId", "p201");
		auction.addProperty("status", "1");
		auction.addProperty("goodsName", "安吉白茶预售");
		ShopJobsTest.records(server, "topics").add(auction);
		enter(app);
		app.js("toCircleDetailWithShareId", "3004");
		app.text("拍卖进行中");
		assertTrue(app.current() instanceof JustWebActivity);
		// On this screen the service icon opens the chat activity.
		app.click("iv_custom_service");
		assertTrue("the goods card goes to the service chat", app.current() instanceof StandInChattingActivity);
	}

	@Test
	public void topicDetailLikeCommentReplyDeleteAndShare() throws Exception {
		enter(app);
		app.js("toCircleDetailWithShareId", "3002");
		assertEquals("TopicDetailActivity", screen());
		assertTrue(called(server, "clientShare/getShareInfoDetail1.do {\"memberId\":\"1001\",\"shareId\":\"3002\",\"maxSize\":30}"));
		// Rows of the detail list: 0 header, 1 text, 2 tag, 3 reward, 4 like count, 5 the existing
		// comment. Rows added below push later positions on, which the item taps further down rely
		// on.
		assertEquals("/ 云南普洱客 | 2016-03-06 09:10 / 十年老生普，汤色已经转红 / 老茶 / 打赏 | 获赏5茶币 / 1人赞过 / 西湖小龙井 这个汤色漂亮 /", rows(app, "listview"));
		// the member liked it before: a tap takes the like back, the next gives it again
		app.click("iv_favor");
		// The take-back request carries the earlier like's praiseId and isCancel 0. The new like
		// at the next tap carries isCancel 1 and the author's id.
		assertTrue(called(server, "androidReviewReply/detelePraise.do {\"shareId\":\"3002\",\"memberId\":\"1001\",\"isCancel\":\"0\",\"praiseId\":\"pr3\"}"));
		assertFalse(rows(app, "listview").contains("人赞过"));
		app.click("iv_favor");
		assertTrue(called(server, "androidReviewReply/createPraise.do {\"shareId\":\"3002\",\"praisePerson\":\"1001\",\"isCancel\":\"1\",\"nickName\":\"品茶人\",\"sharePeopleId\":\"1002\"}"));
		assertTrue(rows(app, "listview").contains("/ 1人赞过 /"));

		app.type("et_comment", "好茶");
		app.click("tv_send");
		assertEquals("a review earns the coins of the stand-in's rule", "恭喜获得2茶币", ShadowToast.getTextOfLatestToast());
		assertTrue(called(server, "androidReviewReply/creatReview.do {\"reviewContent\":\"好茶\",\"shareId\":\"3002\",\"reviewPerson\":\"1001\",\"sharePeopleId\":\"1002\",\"nickName\":\"品茶人\",\"isBid\":0}"));
		// The new comment appears as row 6, after the existing comment.
		assertTrue(rows(app, "listview"), rows(app, "listview").endsWith("/ 西湖小龙井 这个汤色漂亮 / 品茶人 好茶 /"));
		app.type("et_comment", "好茶");
		app.click("tv_send");
		// The second send of the same text is refused with a toast, and no second review is
		// checked for.
		assertEquals("请不要重复发送相同的内容", ShadowToast.getTextOfLatestToast());

		// a tap on a comment answers it
		app.item("listview", 5);
		// Row 5 is the other member's comment. The tap turns the input into a reply whose hint
		// names that comment's author. The reply request then carries that author's id as
		// beReplyPerson and the comment's id as parentReviewId.
		assertEquals("回复西湖小龙井：", ((TextView) app.find("et_comment")).getHint().toString());
		app.type("et_comment", "是啊");
		app.click("tv_send");
		assertTrue(called(server, "clientShare/creatReply.do {\"reviewContent\":\"是啊\",\"shareId\":\"3002\",\"reviewPerson\":\"1001\",\"sharePeopleId\":\"1002\",\"nickName\":\"品茶人\",\"beReplyPerson\":\"1003\",\"parentReviewId\":\"rv2\"}"));
		assertTrue(rows(app, "listview"), rows(app, "listview").endsWith("/ 品茶人 回复 西湖小龙井 是啊 /"));

		// one's own comment goes with a long press
		AdapterView<?> list = (AdapterView<?>) app.find("listview");
		// Position 6 is the member's own comment from above; the reply sits at 7. The long press
		// raises a confirm dialog, whose yes button is tapped next.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 6, 6);
		app.text("是");
		// Only the start of the request is matched, because the review id comes from the server.
		assertTrue(called(server, "androidReviewReply/deleteReview.do {\"shareId\":\"3002\",\"reviewId\":\""));
		assertFalse(rows(app, "listview"), rows(app, "listview").contains("品茶人 好茶"));

		app.click("iv_share");
		assertTrue(app.screen(), shows(app, "分享到 | 微信好友 | 朋友圈"));
		app.waitFor(1000); // the dialog takes no tap within a second
		app.text("微信好友");
		assertFalse(shows(app, "分享到"));
	}

	@Test
	public void linkedGoodsTopicLikeThenItsAuthorsTopics() throws Exception {
		enter(app);
		// a business member's topic that links one of his goods
		app.js("toCircleDetailWithShareId", "3001");
		// This topic starts with no like row; one like adds it and a second tap removes it again,
		// so the list returns to its first text.
		assertEquals("/ 宜兴壶艺 | 2016-03-01 20:00 / 新做的朱泥小品，大家看看 / 紫砂 / 打赏 /", rows(app, "listview"));
		app.click("iv_favor");
		assertEquals("/ 宜兴壶艺 | 2016-03-01 20:00 / 新做的朱泥小品，大家看看 / 紫砂 / 打赏 / 1人赞过 /", rows(app, "listview"));
		app.click("iv_favor");
		assertEquals("/ 宜兴壶艺 | 2016-03-01 20:00 / 新做的朱泥小品，大家看看 / 紫砂 / 打赏 /", rows(app, "listview"));

		// The author's head opens his profile, and its topic entry opens his own topic list for
		// memberId 1005.
		app.click("iv_head");
		assertEquals("PersonDetailActivity", screen());
		app.click("rl_topic");
		assertEquals("TopicListActivity", screen());
		assertTrue(called(server, "clientMember/searchPersonalShareList.do {\"maxSize\":10,\"beginId\":\"\",\"direction\":\"0\",\"loginMemberId\":\"1001\",\"memberId\":\"1005\"}"));
		String list = rows(app, "listview");
		assertTrue(list, list.startsWith("/ 壶艺王老师 | 136****0005 / 壶艺王老师 | 2016-03-01 20:00 |"));
		// following another author on his own topic list leaves this author's follow button as it was
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.dallara.activity.TopicListActivity")
				.putExtra("userId", "1002").putExtra("nick", "云南普洱客").putExtra("sex", "1").putExtra("tel", "13900000002"));
		// Row 1 of another author's list is addressed as a child offset by the first visible
		// position. Only visible rows have child views.
		AdapterView<?> other = (AdapterView<?>) app.find("listview");
		other.getChildAt(1 - other.getFirstVisiblePosition()).findViewById(R.id.tv_attent).performClick();
		app.settle();
		assertTrue(called(server, "androidProduct/createAttent.do"));
		app.back();
		// Back on the first author's list, the rows, follow labels included, must match the text
		// saved before.
		assertEquals(list, rows(app, "listview"));
		app.item("listview", 1);
		assertEquals("TopicDetailActivity", screen());
		// The last detail request for 3001 must come after the personal list request in the log.
		// This shows that tapping row 1 fetched the detail again and did not reuse the earlier
		// one.
		assertTrue(server.log().toString().lastIndexOf("getShareInfoDetail1.do {\"memberId\":\"1001\",\"shareId\":\"3001\"") > server.log().toString().indexOf("searchPersonalShareList"));
	}

	/** A tap on a view inside the shown topic page's row. */
	private void tapInRow(int row, int id) throws Exception {
		// The row must be on screen: children exist only for visible positions, so `row -
		// firstVisiblePosition` indexes the shown child.
		AdapterView<?> list = topics();
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id).performClick();
		// The click's request answers in the background; settling lets the row update before the
		// caller reads it.
		app.settle();
	}


	@Test
	public void listRowsLikeShareAndUnfollow() throws Exception {
		enter(app);
		app.js("toCirlceList");
		tapInRow(0, R.id.tv_favor);
		// The like count of row 0 goes from 2 to 3 right after the request.
		assertTrue(called(server, "androidReviewReply/createPraise.do {\"shareId\":\"3003\",\"praisePerson\":\"1001\",\"isCancel\":\"1\",\"nickName\":\"品茶人\",\"sharePeopleId\":\"1003\"}"));
		assertTrue(rows(topics()), rows(topics()).startsWith("/ 西湖小龙井 | 2016-03-08 16:20 | 已关注 | 西湖龙井 | 晒茶 | 雨后的龙井村，泡一杯新茶 | 3 | 1 | 分享 /"));
		tapInRow(0, R.id.tv_favor);
		// The second tap on a liked row sends no request, so the log still holds exactly one.
		assertEquals("liked once only", 1, count(server, "androidReviewReply/createPraise.do"));
		// The share dialog is closed with back so the page underneath takes the next clicks.
		tapInRow(0, R.id.tv_share);
		assertTrue(shows(app, "分享到 | 微信好友 | 朋友圈"));
		app.back();

		// unfollowing the only followed author empties the followed page; pulling it up then finds nothing more
		app.click("tv_favor_topic");
		assertEquals(1, topics().getCount());
		// On the followed page the row's follow button unfollows after a confirm. The empty page
		// then has no last row, and pulling up still ends in the no-more-data toast.
		tapInRow(0, R.id.tv_attent);
		app.text("是");
		assertTrue(called(server, "androidProduct/cancelAttent.do {\"memberId\":\"1001\",\"attentId\":\"1003\"}"));
		assertEquals(0, topics().getCount());
		pull(topicPage().findViewById(R.id.pullview), false);
		assertEquals("已是全部数据", ShadowToast.getTextOfLatestToast());
		app.click("tv_hot_topic");
		// The unfollow also shows on the hot list: row 0's author is no longer marked as followed.
		assertTrue(rows(topics()), rows(topics()).startsWith("/ 西湖小龙井 | 2016-03-08 16:20 | 关注 |"));
	}

	@Test
	public void countsAndMarksComeBackFromTheServerAfterALikeAReviewARewardAndAFollow() throws Exception {
		enter(app);
		app.js("toCirlceList");
		// The steps are: like row 0 from the list, comment on it from its detail page, reward it 8
		// coins, then follow the author of row 1 from his detail.
		tapInRow(0, R.id.tv_favor);
		app.item("listview", 0);
		app.type("et_comment", "好茶");
		app.click("tv_send");
		app.back();
		tapInRow(0, R.id.iv_give_reward);
		app.click("tv_reward_any");
		app.type("et_reward_num", "8");
		app.click("tv_give_reward");
		app.item("listview", 1);
		app.click("tv_attent");
		app.back();

		// the circle opened again shows the counts and marks as the server has them
		app.back();
		app.js("toCirlceList");
		String hot = rows(topics());
		// Row 0 now shows likes 2 + 1 = 3, comments 1 + 1 = 2 and the 8-coin reward; row 1's
		// author shows as followed.
		assertTrue(hot, hot.startsWith("/ 西湖小龙井 | 2016-03-08 16:20 | 已关注 | 西湖龙井 | 晒茶 | 雨后的龙井村，泡一杯新茶 | 3 | 2 | 分享 | 获赏8茶币 / 老普 | 2016-03-06 09:10 | 已关注 |"));
		tapInRow(0, R.id.iv_give_reward);
		// A topic the member has already rewarded does not open the reward screen again.
		assertEquals("rewarded once only", "CircleActivity", screen());
	}

	/** Taps the give-reward button of the topic page's reward row. */
	private void giveRewardOnPage() throws Exception {
		// Each row view is made fresh from the adapter with no recycled view, so the reward row is
		// found even when it lies off screen. The first row holding the give button is clicked.
		AdapterView<?> list = (AdapterView<?>) app.find("listview");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View give = list.getAdapter().getView(i, null, list).findViewById(R.id.iv_give_reward);
			if (give != null) {
				give.performClick();
				break;
			}
		}
		// The reward screen and its coin request come up in the background; settling lets the
		// balance show before it is read.
		app.settle();
	}

	@Test
	public void coinsEarnedByAReviewAndGivenByAReward() throws Exception {
		enter(app);
		app.js("toCircleDetailWithShareId", "3001");
		app.type("et_comment", "好壶");
		app.click("tv_send");
		// The review earns 2 coins, so the balance read next is 1200 + 2 = 1202.
		assertEquals("恭喜获得2茶币", ShadowToast.getTextOfLatestToast());
		giveRewardOnPage();
		assertEquals("当前茶币：1202", text(app, "tv_my_coin"));
		app.click("tv_reward_any");
		app.type("et_reward_num", "8");
		app.click("tv_give_reward");
		assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
		app.back();
		app.js("toCircleDetailWithShareId", "3003");
		// After the 8-coin reward, the balance is 1202 - 8 = 1194 when the reward screen opens for
		// another topic.
		giveRewardOnPage();
		assertEquals("当前茶币：1194", text(app, "tv_my_coin"));
	}

	@Test
	public void publishATopicWithTagsAndAPictureThenDeleteIt() throws Exception {
		// The shared `phone` helper runs before the circle is entered.
		phone(app);
		enter(app);
		app.js("toCirlceList");
		app.click("iv_write");
		assertEquals("GetPhotoActivity", screen());
		// Grid item 1 picks the cover picture and leads to the tag step; the tag picked there goes
		// with the topic.
		app.item("gridview", 1);
		assertEquals("AddTagActivity", screen());
		app.click("fl_tag");
		assertEquals("SelectTagActivity", screen());
		app.text("普洱");
		app.click("tv_next");
		assertEquals("PublishTopicActivity", screen());
		// one more picture beside the cover
		app.item("gridview", 0);
		app.item("gridview", 1);
		assertEquals(2, ((AdapterView<?>) app.find("gridview")).getCount());
		app.type("et_text", "今天的茶席");
		app.click("tv_publish");
		// The topic is created first. The picture request then carries the shareId 900001 that the
		// server gave the new topic.
		assertTrue(called(server, "clientShare/createShare.do {\"sharePeopleId\":\"1001\",\"shareText\":\"今天的茶席\",\"nickName\":\"品茶人\""));
		assertTrue(called(server, "androidShare/createSharePic.do {\"sharePeopleId\":\"1001\",\"shareId\":\"900001\""));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Two toasts come up here, so the coin toast is found by `showedToast` rather than as the
		// latest one.
		assertTrue(ShadowToast.showedToast("恭喜获得5茶币"));
		assertEquals("CircleActivity", screen());

		app.click("tv_new_topic");
		assertTrue(rows(topics()), rows(topics()).startsWith("/ 品茶人 | "));
		// On a topic of one's own, the row's follow button shows delete, so `tv_attent` in the
		// next step deletes the topic after a confirm.
		assertTrue(rows(topics()), rows(topics()).contains("| 删除 | 普洱 | 今天的茶席 | 点赞 | 评论 | 分享 /"));
		tapInRow(0, R.id.tv_attent);
		app.text("是");
		assertTrue(called(server, "androidShare/deleteShareInfo.do {\"shareId\":\"900001\",\"memberId\":\"1001\"}"));
		assertFalse(rows(topics()).contains("今天的茶席"));
	}

	@Test
	public void topicsWithATagLikedFromTheGrid() throws Exception {
		enter(app);
		app.js("toCirlceList");
		app.item("lv_tags", 0);
		assertEquals("SearchTopicActivity", screen());
		// Tag row 0 searches topics by that tag name with an empty beginId, which asks for the
		// first page.
		assertTrue(called(server, "clientShare/getShareListByTagName.do {\"maxSize\":10,\"beginId\":\"\",\"direction\":\"0\",\"memberId\":\"1001\",\"tagName\":\"晒茶\"}"));
		assertEquals("/ 西湖小龙井 | 赞 | 2 | 评论 | 1 /", rows(app, "gridview"));
		AdapterView<?> grid = (AdapterView<?>) app.find("gridview");
		// Likes in the grid go through each cell's own like area, not an item click, which would
		// open the detail instead.
		grid.getChildAt(0).findViewById(R.id.ll_favor).performClick();
		app.settle();
		assertTrue(called(server, "androidReviewReply/createPraise.do {\"shareId\":\"3003\""));
		assertEquals("/ 西湖小龙井 | 赞 | 3 | 评论 | 1 /", rows(app, "gridview"));
		grid.getChildAt(0).findViewById(R.id.ll_favor).performClick();
		app.settle();
		// A second tap on a liked cell sends nothing more.
		assertEquals("liked once only", 1, count(server, "androidReviewReply/createPraise.do"));
		app.item("gridview", 0);
		assertEquals("TopicDetailActivity", screen());
		// The detail shows the like given from the grid: 2 + 1 = 3 likes.
		assertTrue(rows(app, "listview"), rows(app, "listview").contains("/ 3人赞过 /"));
	}

	@Test
	public void rewardATopicThenSeeWhoRewardedIt() throws Exception {
		enter(app);
		app.js("toCirlceList");
		tapInRow(0, R.id.iv_give_reward);
		assertEquals("GiveRewardActivity", screen());
		assertTrue(called(server, "clientCurrency/getPersonalCurrency.do {\"memberId\":\"1001\"}"));
		assertEquals("当前茶币：1200", text(app, "tv_my_coin"));
		app.click("tv_reward_any");
		// 200 is above the reward limit that the toast names as 100, so nothing is sent. 8 then
		// goes through.
		app.type("et_reward_num", "200");
		app.click("tv_give_reward");
		assertEquals("打赏上限100", ShadowToast.getTextOfLatestToast());
		app.type("et_reward_num", "8");
		app.click("tv_give_reward");
		assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
		// The reward request names both sides: the giver's member id 1001 and the topic author's
		// member id 1003, with the score 8.
		assertTrue(called(server, "clientShare/shareReward.do {\"reducePhoneNum\":\"13800138000\",\"plusPhoneNum\":\"13700000003\",\"score\":8,\"reduceMemberId\":\"1001\",\"plusMemberId\":\"1003\""));
		assertEquals("CircleActivity", screen());
		assertTrue(rows(topics()), rows(topics()).startsWith("/ 西湖小龙井 | 2016-03-08 16:20 | 已关注 | 西湖龙井 | 晒茶 | 雨后的龙井村，泡一杯新茶 | 2 | 1 | 分享 | 获赏8茶币 /"));
		// The reward screen does not open again for a topic already rewarded.
		tapInRow(0, R.id.iv_give_reward);
		assertEquals("rewarded once only", "CircleActivity", screen());

		app.item("listview", 0);
		AdapterView<?> list = (AdapterView<?>) app.find("listview");
		AdapterView<?> men = null;
		// The grid of rewarders sits inside one of the detail's rows; rows are built fresh until
		// one holds it.
		for (int i = 0; i < list.getAdapter().getCount() && men == null; i++) {
			men = (AdapterView<?>) list.getAdapter().getView(i, null, list).findViewById(R.id.gv_reward_man);
		}
		// The item click is made on the grid itself, since it is not attached to the window.
		men.performItemClick(men.getAdapter().getView(0, null, men), 0, 0);
		app.settle();
		assertEquals("RewardManActivity", screen());
		// The rewarders' list asks from beginId 0 in pages of 15 and shows the 8-coin reward just
		// given.
		assertTrue(called(server, "clientShare/getShareRewardList.do {\"beginId\":\"0\",\"memberId\":\"1001\",\"direction\":\"0\",\"maxSize\":15,\"shareId\":\"3003\"}"));
		assertEquals("/ 品茶人 | 打赏8茶币 /", rows(app, "list_view"));
	}

	@Test
	public void knowledgeByCategorySearchAndRead() throws Exception {
		enter(app);
		app.js("toKnowledge");
		assertEquals("KnowledgeActivity", screen());
		// The first load asks for every category and no key; picking a category repeats the
		// request with that cateType.
		assertTrue(called(server, "clientShare/getTeaTalkList.do {\"memberId\":\"1001\",\"phoneNum\":\"13800138000\",\"cateType\":\"\",\"key\":\"\",\"beginId\":\"0\",\"count\":10}"));
		app.click("ll_chongpao");
		assertTrue(called(server, "clientShare/getTeaTalkList.do {\"memberId\":\"1001\",\"phoneNum\":\"13800138000\",\"cateType\":\"冲泡\""));
		String list = rows(app, "list_view");
		assertTrue(list, list.endsWith("/ 绿茶冲泡的水温与投茶量 | 80℃的水最能保留龙井的鲜爽 | 浏览 128 /"));
		// Row 1 of the list is article k1. Reading it is reported to the server, and the list
		// shown on return counts one more view, 128 to 129.
		app.item("list_view", 1);
		assertTrue(called(server, "clientShare/viewTeaArticle.do {\"articleId\":\"k1\",\"phoneNum\":\"13800138000\"}"));
		assertEquals("JustWebActivity", screen());
		assertTrue(shows(app, "绿茶冲泡的水温与投茶量"));
		app.back();
		assertTrue(rows(app, "list_view").endsWith("| 浏览 129 /"));

		app.click("ll_search");
		assertEquals("KnowledgeSearchActivity", screen());
		assertTrue(called(server, "common/getTagByType.do {\"tagType\":\"4\"}"));
		assertTrue(app.screen(), shows(app, "热门搜索 | 冲泡方法 | 普洱存储 | 绿茶功效 | 茶具保养 | 搜索历史 | 暂无历史纪录"));
		// Typing a key asks for matching titles. Tapping the first tip then loads the knowledge
		// list with that title as key and puts it into the search history.
		app.type("et_key", "普洱");
		assertTrue(called(server, "clientShare/getArticleKeyWordList.do {\"key\":\"普洱\"}"));
		app.item("lv_auto_tip", 0);
		assertEquals("KnowledgeActivity", screen());
		assertTrue(called(server, "clientShare/getTeaTalkList.do {\"memberId\":\"1001\",\"phoneNum\":\"13800138000\",\"cateType\":\"\",\"key\":\"普洱存储的三个要点\""));
		assertEquals("/ 普洱存储的三个要点 | 通风、避光、无异味 | 浏览 128 /", rows(app, "list_view"));
		app.click("ll_search");
		assertTrue(app.screen(), shows(app, "搜索历史 | 普洱存储的三个要点"));
		// An empty key is refused with a toast before any request.
		app.type("et_key", "");
		app.click("tv_search");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eventsListTeaPartiesAndSamplesToTheirPages() throws Exception {
		enter(app);
		app.js("toActivityList");
		assertEquals("EventActivity", screen());
		// Row 0 of the events list opens the tea parties. Their first row is an explanation, so
		// row 1 below is the first party.
		app.item("list_view", 0);
		assertEquals("TeaMeetListActivity", screen());
		assertTrue(called(server, "shop_pass_inter?getTeaPartyList {\"beginId\":0,\"count\":20}"));
		String parties = rows(app, "list_view");
		assertTrue(parties, parties.startsWith("/ 【茶话会说明】 | 与茶友面对面，品茶论道 / 西湖龙井茶社 | 浏览  326 | 龙井问茶·春茶品鉴会 | 杭州·龙井村 | 门票仅剩  8 /"));
		assertTrue(parties, parties.contains("| 普洱老茶品鉴 | 昆明·翠湖 | 已满员 /"));
		app.item("list_view", 1);
		assertEquals("TeaWebDetailActivity", screen());
		assertEquals("茶话会", text(app, "title"));
		// The party's web page is loaded with its seller id, activity id, type 100 and the
		// member's phone as query parameters.
		assertEquals("http://picture.teahouse.example/chashangtong/tea_party/index.html?sellerId=s03&activityId=tp1&type=100&phoneNum=13800138000",
				shadowOf((android.webkit.WebView) app.find("webView")).getLastLoadedUrl());
		outsideLinkLeavesTheView(app, (android.webkit.WebView) app.find("webView"));
		// Two steps back return to the events list, where row 1 opens the samples.
		app.back();
		app.back();
		app.item("list_view", 1);
		assertEquals("TeaSendListActivity", screen());
		assertTrue(called(server, "shop_pass_inter?getTeaSamplesList {\"beginId\":0,\"count\":20}"));
		// Row 1 of the samples list opens a sample's web page; its query parameters differ in
		// order from the party's.
		app.item("list_view", 1);
		assertEquals("派发样品", text(app, "title"));
		assertEquals("http://picture.shop.example/chashangtong/sample/index.html?activityId=ts1&sellerId=s02&type=100&phoneNum=13800138000",
				shadowOf((android.webkit.WebView) app.find("webView")).getLastLoadedUrl());
	}

	@Test
	public void myTeaPartiesAndSamples() throws Exception {
		enter(app);
		app.click("rl_my");
		app.click("tv_crowdfunding");
		assertEquals("MyEventActivity", screen());
		// The counts on the screen show one sample, one party and no crowdfunding.
		assertTrue(shows(app, "茶样申领 | 1 | 茶会 | 1 | 众筹 | 0"));
		app.click("rl_meet");
		assertTrue(called(server, "shop_pass_inter?getMyTeaPartyList {\"phoneNum\":\"13800138000\",\"beginId\":0,\"count\":20}"));
		app.item("list_view", 0);
		assertEquals("TeaMeetDetailActivity", screen());
		assertTrue(shows(app, "西湖龙井茶社 | 张品茶 | 13800138000 | 2016-03-08 20:00:00 | 龙井问茶·春茶品鉴会"));
		app.click("ll_detail");
		assertEquals("TeaWebDetailActivity", screen());
		app.back();
		// Three steps back lead from the web page through the party detail and the party list to
		// the member's events screen.
		app.back();
		app.back();
		app.click("rl_sample");
		assertTrue(called(server, "shop_pass_inter?getMyTeaSamplesList {\"phoneNum\":\"13800138000\",\"beginId\":0,\"count\":20}"));
		app.item("list_view", 0);
		assertEquals("TeaSendDetailActivity", screen());
		assertTrue(app.screen(), shows(app, "武夷岩茶坊 | 张品茶 | 13800138000 | 浙江省杭州市西湖区龙井路1号 | 邮费：￥8 | 实付：￥8 | S1603090001 | 2016-03-09 10:00:00 | 微信支付 | 肉桂茶样免费领"));
	}

	@Test
	public void teaGiftsClaimAndRedeemACode() throws Exception {
		enter(app);
		app.click("rl_my");
		app.click("rl_tea_gift");
		assertEquals("TeaGiftActivity", screen());
		assertTrue(called(server, "clientGiftBag/getJsGiftBagList.do {\"phoneNum\":\"13800138000\"}"));
		assertEquals("/ 新人茶礼包：明前龙井试饮装 | 领取时间：2016-03-01 09:00:00 | 取茶时间： | 领取 / 评价有礼：普洱小沱茶 | 领取时间：2016-01-10 09:00:00 | 取茶时间：2016-01-12 15:20:00 | 已取 /", rows(app, "lv_gift"));
		app.text("领取");
		assertEquals("TeaGiftTakeActivity", screen());
		// Submitting with empty fields is refused with a toast and no request.
		app.click("tv_sure");
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
		app.type("et_name", "张品茶");
		app.type("et_tel", "13800138000");
		app.type("et_address", "杭州市龙井路1号");
		app.click("tv_sure");
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		// The claim is sent with the gift's order id g5001, and the list shown on return has a
		// take time and no claim button for it.
		assertTrue(called(server, "clientGiftBag/submitMailInfo.do {\"phoneNum\":\"13800138000\",\"memberPhone\":\"13800138000\",\"memberName\":\"张品茶\",\"memberAddress\":\"杭州市龙井路1号\",\"orderId\":\"g5001\"}"));
		assertEquals("TeaGiftActivity", screen());
		assertTrue(rows(app, "lv_gift"), rows(app, "lv_gift").startsWith("/ 新人茶礼包：明前龙井试饮装 | 领取时间：2016-03-01 09:00:00 | 取茶时间：20"));
		assertFalse(rows(app, "lv_gift").contains("| 领取 /"));
		// the gift's take screen once more: the server answers it was taken
		app.open(new Intent(RuntimeEnvironment.getApplication(), TeaGiftTakeActivity.class).putExtra("giftId", "g5001"));
		app.type("et_name", "张品茶");
		app.type("et_tel", "13800138000");
		app.type("et_address", "杭州市龙井路1号");
		app.click("tv_sure");
		assertEquals("已领取过", ShadowToast.getTextOfLatestToast());

		app.click("tv_gift_exchange");
		// A wrong code gets the server's refusal toast; a valid one adds a new gift to the list.
		app.type("et_exchange_code", "WRONG");
		app.click("tv_sure");
		assertEquals("兑换码无效或已使用", ShadowToast.getTextOfLatestToast());
		app.click("tv_gift_exchange");
		app.type("et_exchange_code", "CHA2016");
		app.click("tv_sure");
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertTrue(called(server, "ad?exchange {\"phoneNum\":\"13800138000\",\"exchangeCode\":\"CHA2016\"}"));
		assertTrue(rows(app, "lv_gift"), rows(app, "lv_gift").contains("兑换码礼包：武夷岩茶品鉴装"));
	}




	@Test
	public void pushesNotifyAndTheirNotificationsOpenTheirScreens() throws Exception {
		enter(app);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Four pushes, each of a different mode, each raise a notification under its own id: the
		// chat 2, the group 4, the like 5, the promotion 3.
		app.push("{\"mode\":\"5\",\"type\":\"1\",\"id\":\"2001\",\"clubName\":\"周末茶话会\",\"sendId\":\"1003\",\"sendNickName\":\"西湖小龙井\","
				+ "\"remark\":\"\",\"recordId\":\"g1\",\"createTime\":\"2016-03-10 10:05:00\",\"voiceTime\":\"0\"}");
		app.push("{\"mode\":\"3\",\"type\":\"4\",\"id\":\"3003\",\"sendId\":\"1002\",\"sendNickName\":\"云南普洱客\",\"createTime\":\"2016-03-10 10:06:00\"}");
		app.push("{\"mode\":\"7\",\"type\":\"2\",\"id\":\"p1\",\"sendNickName\":\"春茶上新，全场九折\",\"clubName\":\"false\",\"createTime\":\"2016-03-10 10:07:00\"}");
		app.push(String.format(CHAT_1002, "在吗", "r9"));
		Notification chat = shadowOf(nm).getNotification(2);
		assertEquals("聊天消息", shadowOf(chat).getContentTitle());
		assertEquals("云南普洱客发来聊天信息", shadowOf(chat).getContentText());
		assertEquals("群聊消息", shadowOf(shadowOf(nm).getNotification(4)).getContentTitle());
		assertEquals("老普点赞了您的分享", shadowOf(shadowOf(nm).getNotification(5)).getContentText());
		assertEquals("春茶上新，全场九折", shadowOf(shadowOf(nm).getNotification(3)).getContentText());

		// Each notification is followed by opening the intent saved in its content intent, as a
		// tap on it would.
		app.open(shadowOf(chat.contentIntent).getSavedIntent());
		assertTrue(app.current() instanceof SingleChatActivity);
		assertEquals("云南普洱客", text(app, "nick_name_tv"));
		// Opening the chat clears its own notification only; the group's stays until opened.
		assertEquals("the chat's notification is gone", null, shadowOf(nm).getNotification(2));
		assertTrue("the group's stays", shadowOf(nm).getNotification(4) != null);
		app.back();
		app.open(shadowOf(shadowOf(nm).getNotification(4).contentIntent).getSavedIntent());
		assertTrue(app.current() instanceof GroupChatActivity);
		assertEquals("周末茶话会", text(app, "nick_name_tv"));
		app.back();
		app.open(shadowOf(shadowOf(nm).getNotification(5).contentIntent).getSavedIntent());
		// Full class names are compared for the activities not imported here.
		assertEquals("com.dallara.activity.TopicDetailActivity", app.current().getClass().getName());
		assertTrue(called(server, "clientShare/getShareInfoDetail1.do {\"memberId\":\"1001\",\"shareId\":\"3003\""));
		app.back();
		app.open(shadowOf(shadowOf(nm).getNotification(3).contentIntent).getSavedIntent());
		assertEquals("com.dallara.activity.PromotionNoticeActivity", app.current().getClass().getName());
		assertTrue(app.screen(), shows(app, "春茶上新，全场九折"));
	}

	@Test
	public void unreadDotsShowUntilTheMessagesAreRead() throws Exception {
		enter(app);
		// The home tab carries the service icon, and its message dot starts hidden.
		assertTrue(visibleTab(app).findViewById(R.id.iv_custom_service) != null);
		assertEquals(View.GONE, visibleTab(app).findViewById(R.id.view_message_warn).getVisibility());
		// A push of an invitation raises both dots: the one on the member's tab and the one on the
		// message entry.
		app.push(INVITE_1004);
		assertEquals(View.VISIBLE, app.find("iv_my_wran").getVisibility());
		assertEquals(View.VISIBLE, visibleTab(app).findViewById(R.id.view_message_warn).getVisibility());
		app.click("rl_my");
		assertEquals(View.VISIBLE, visibleTab(app).findViewById(R.id.view_message_warn).getVisibility());
		app.click("iv_my_message");
		// Reading the message at row 2 of the member's messages and going back two screens hides
		// the message dot again.
		app.item("listview", 2);
		app.back();
		app.back();
		assertEquals(View.GONE, visibleTab(app).findViewById(R.id.view_message_warn).getVisibility());
	}
}
