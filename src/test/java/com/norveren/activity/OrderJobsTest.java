/*
 * Drives the app's order screens against the test server: paying an unpaid order, the order list
 * tabs, order detail actions, parcel tracking, writing reviews and confirming a lettering preview.
 * Most tests log in, open a screen with the extras its callers pass, and tap views by id or by
 * shown text. Each then checks which activity is on top, what the screen or a toast shows, and
 * what the server recorded: the request bodies it got and the fields it changed in its order,
 * remark and impression records. Some tests edit those records themselves to act as an outside
 * event before the app reacts.
 */
package com.norveren.activity;

import static com.norveren.activity.ShopJobsTest.calls;
import static com.norveren.activity.ShopJobsTest.last;
import static com.norveren.activity.ShopJobsTest.record;
import static com.norveren.activity.ShopJobsTest.records;
import static com.norveren.activity.ShopJobsTest.screen;
import static com.norveren.activity.ShopJobsTest.text;
import static com.norveren.activity.ShopJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dallara.activity.DoPayActivity2;
import com.dallara.activity.LogisticsActivity;
import com.dallara.activity.MyOrderActivity;
import com.dallara.activity.OrderDetailActivity2;
import com.dallara.activity.RemarkCenterActivity;
import com.dallara.activity.WriteRemarkActivity;
import com.dallara.activity.paySuccess2Activity;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Order jobs: pay, my orders, order detail, parcel tracking, reviews, teapot lettering preview. */
public class OrderJobsTest extends AppTestBase {


	/** WeChat calls the app back with the result of a pay request. */
	private void weChatAnswers(int errCode) {
		// Opens the app's pay entry screen directly with the response extras, so no WeChat client
		// has to run; the screen then reacts as it would to a real answer.
		app.open(screen("com.norveren.activity.wxapi.WXPayEntryActivity").putExtra(BaseResp.EXTRA_TYPE, 5)
				.putExtra(BaseResp.EXTRA_ERR_CODE, errCode));
	}

	/**
	 * The pay tests below start here: tab index 1 lists unpaid orders, the first pay button
	 * belongs to O1603050001, and that order must still be unpaid on the server.
	 */
	private void openUnpaidOrderToPay() throws Exception {
		login("13800138000");
		app.open(screen("com.dallara.activity.MyOrderActivity").putExtra("index", 1));
		app.text("去付款");
		assertTrue(app.current() instanceof DoPayActivity2);
		assertEquals("O1603050001", app.current().getIntent().getStringExtra("orderId"));
	}

	@Test
	public void payIsLeftUnpaidWhenAlipayRefusesOrTheServerHasNoPayment() throws Exception {
		openUnpaidOrderToPay();
		// Only the prefix is compared because the countdown from thirty minutes has already begun
		// ticking, so the last seconds digit depends on timing.
		assertTrue(text(app, "tv_left_time").startsWith("剩余付款时间：00:29:5"));
		app.click("ll_zfb_pay");
		// The last payOrderInfos body tells which pay option was chosen: payType 1 for the first
		// button here, 2 for the WeChat button below.
		assertTrue(last(calls(server, "business?payOrderInfos")).contains("\"payType\":1"));
		// When this request fails, the app shows the failure toast and stays on the pay screen, so
		// the second option can be tried without reopening it.
		assertEquals("支付失败", toast());
		assertTrue(app.current() instanceof DoPayActivity2);

		app.click("ll_wx_pay");
		assertTrue(last(calls(server, "business?payOrderInfos")).contains("\"payType\":2"));
		// WeChat answers at the app's pay entry screen that the person cancelled
		List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("wxpay");
		// Only the newest entry under the wxpay tag is read, because earlier answers may already
		// be logged under that tag.
		assertTrue(answers.get(answers.size() - 1).msg.contains("@@-2@@"));
		assertTrue(app.current() instanceof DoPayActivity2);
		// A success code from WeChat alone is not enough: after the wait the app asks
		// payOrderResult, the server still has payState "0", so the app shows the not-finished
		// toast and moves to the order list.
		weChatAnswers(0);
		app.waitFor(2500);
		assertTrue(last(calls(server, "business?payOrderResult")).contains("O1603050001"));
		assertEquals("支付未完成，请稍后在订单中查看", toast());
		assertTrue(app.current() instanceof MyOrderActivity);
		assertEquals("0", record(server, "orders", "orderId", "O1603050001").get("payState").getAsString());
	}

	@Test
	public void payTheServerConfirmsShowsSuccessAndLeadsToThePaidOrders() throws Exception {
		openUnpaidOrderToPay();
		app.click("ll_wx_pay");
		// the payment platform tells the server the order is paid (played here by the test)
		record(server, "orders", "orderId", "O1603050001").addProperty("payState", "1");
		weChatAnswers(0);
		app.waitFor(2500);
		assertEquals("支付成功", toast());
		assertTrue(app.current() instanceof paySuccess2Activity);
		assertEquals("返回首页", text(app, "tv_finish"));
		app.click("tv_my_order");
		assertTrue(app.current() instanceof MyOrderActivity);
		// Tapping the my-orders link opens the list on page 2, the paid-orders tab this test's
		// name refers to, not on the to-pay tab.
		assertEquals(2, ((ViewPager) app.find("view_pager")).getCurrentItem());
	}

	@Test
	public void payScreenClosesWhenThePayTimeRunsOut() throws Exception {
		// Opened directly with only a few seconds left, so the countdown can reach zero during the
		// short wait below.
		app.open(screen("com.dallara.activity.DoPayActivity2").putExtra("orderId", "O1603050001")
				.putExtra("remainPayTime", 5).putExtra("bigSpec", 1));
		assertEquals("剩余付款时间：00:00:01", text(app, "tv_left_time"));
		app.waitFor(1500);
		assertEquals("订单已关闭", toast());
		// When time runs out the pay screen finishes itself and nothing else stays open.
		assertTrue(app.activities().isEmpty());
	}

	@Test
	public void myOrdersListByStateCountDownAndConfirmReceipt() throws Exception {
		login("13800138000");
		// Index 3 is the to-receive tab; the orderStatus 3 in the list request below confirms it.
		app.open(screen("com.dallara.activity.MyOrderActivity").putExtra("index", 3));
		String screen = app.screen();
		// The screen text joins the shown strings with " | "; the total is 588.00 + 2 × 88.00 =
		// 764.00.
		assertTrue(screen, screen.contains("西湖龙井茶社 | 待收货 | 明前西湖龙井 | 浙江杭州·狮峰特级 | ￥588.00 | x1 | 龙井手绘盖碗 | 景德镇·白瓷盖碗 | ￥88.00 | x2 | 合计：￥764.00 | 联系客服 | 查看物流 | 确认收货"));
		assertTrue(last(calls(server, "business?orderInfoList")).contains("\"orderStatus\":3"));
		app.text("确认收货");
		assertTrue(last(calls(server, "business?confirmHarvest")).contains("O1602250003"));
		// Confirming receipt moves the order on the server from status 3 to 4, and the button
		// leaves the row.
		assertEquals(4, record(server, "orders", "orderId", "O1602250003").get("orderStatus").getAsInt());
		assertFalse(app.screen().contains("确认收货"));

		app.click("tv_wait_pay");
		assertTrue(app.screen().contains("云岭茶庄 | 待付款 | 滇红金芽"));
		assertTrue(app.screen().contains("剩余付款时间：00:30:00"));
		// After about two seconds the countdown has left 00:30:00 but is still in 00:29:5x, which
		// both asserts below rely on.
		app.waitFor(2100);
		assertFalse(app.screen().contains("剩余付款时间：00:30:00"));
		assertTrue(app.screen().contains("剩余付款时间：00:29:5"));
	}

	@Test
	public void orderDetailPaysCancelsAndConfirmsReceipt() throws Exception {
		login("13800138000");
		app.open(screen("com.dallara.activity.MyOrderActivity"));
		app.text("滇红金芽");
		assertTrue(app.current() instanceof OrderDetailActivity2);
		String screen = app.screen();
		assertTrue(screen, screen.contains("订单编号：O1603050001 | 张品茶 | 13800138000 | 浙江省杭州市西湖区龙井路1号 | 云岭茶庄 | 待付款"));
		// The unpaid order's total, 168.00, is shown beside its countdown and its cancel and pay
		// actions.
		assertTrue(screen, screen.contains("合计：￥168.00 | 剩余付款时间：00:30:00 | 创建时间：2016-03-05 10:00:00 | 取消订单 | 去付款"));
		app.click("tv_to_pay");
		assertTrue(app.current() instanceof DoPayActivity2);
		assertEquals("O1603050001", app.current().getIntent().getStringExtra("orderId"));
		app.back();
		assertTrue(app.current() instanceof MyOrderActivity);

		app.text("滇红金芽");
		// Cancelling sets the server's orderStatus to 0 and returns to the list, where the row
		// then shows the cancelled state.
		app.click("tv_to_cancel");
		assertTrue(app.current() instanceof MyOrderActivity);
		assertEquals(0, record(server, "orders", "orderId", "O1603050001").get("orderStatus").getAsInt());
		assertTrue(app.screen().contains("云岭茶庄 | 已取消 | 滇红金芽"));

		app.click("tv_wait_receive");
		app.text("明前西湖龙井");
		assertTrue(app.current() instanceof OrderDetailActivity2);
		assertTrue(app.screen().contains("待收货"));
		// Confirming receipt from the detail screen moves the same order from 3 to 4, as the list
		// button did above.
		app.click("tv_recognize_receive");
		assertTrue(app.current() instanceof MyOrderActivity);
		assertEquals(4, record(server, "orders", "orderId", "O1602250003").get("orderStatus").getAsInt());
	}

	@Test
	public void parcelTrackingListsTheNewestStepFirst() throws Exception {
		login("13800138000");
		app.open(screen("com.dallara.activity.MyOrderActivity").putExtra("index", 3));
		app.text("查看物流");
		assertTrue(app.current() instanceof LogisticsActivity);
		assertEquals("快递公司：顺丰速运", text(app, "tv_express_company"));
		assertEquals("运单号码：SF1000200030", text(app, "tv_express_code"));
		ListView steps = (ListView) app.find("lv_logistics");
		assertEquals(2, steps.getAdapter().getCount());
		// The row's description view is found by its resource name in the app package; row 0 must
		// hold the newest of the two tracking steps.
		TextView newest = (TextView) steps.getChildAt(0).findViewById(app.find("tv_express_code").getResources()
				.getIdentifier("tv_logistics_des", "id", RuntimeEnvironment.getApplication().getPackageName()));
		assertEquals("【杭州市】派件员 王师傅 13500000000 正在派件", newest.getText().toString());
	}

	@Test
	public void reviewOfABoughtGoodsIsSavedAndLeavesTheList() throws Exception {
		login("13800138000");
		app.open(screen("com.dallara.activity.RemarkCenterActivity"));
		assertTrue(app.screen().contains("冰岛古树普洱生茶 | 写评价"));
		app.text("写评价");
		assertTrue(app.current() instanceof WriteRemarkActivity);
		// The price is shown without decimals.
		assertEquals("￥398", text(app, "tv_goods_price"));
		// Submitting with an empty text is refused with a toast and the review screen stays open.
		app.click("tv_submit");
		assertEquals("请输入内容", toast());

		app.type("et_remark", "回甘持久，值得回购");
		((RatingBar) app.find("rb_goods_stars")).setRating(4);
		app.click("tv_submit");
		assertTrue(app.current() instanceof RemarkCenterActivity);
		assertTrue(ShadowToast.showedToast("暂无可评价商品"));
		assertFalse(app.screen().contains("写评价"));
		// A saved review earns the member 10 points, sent with getType "24".
		assertTrue(last(calls(server, "score?add")).contains("{\"phoneNum\":\"13800138000\",\"score\":10,\"getType\":\"24\""));
		JsonObject remark = record(server, "remarks", "orderId", "O1602100004");
		assertEquals("g101", remark.get("goodsId").getAsString());
		assertEquals("回甘持久，值得回购", remark.get("remarkContent").getAsString());
		assertEquals(8.0, remark.get("remarkScore").getAsDouble(), 0.001);
	}

	@Test
	public void anOrderOfTwoGoodsClosesWhenBothAreReviewed() throws Exception {
		login("13800138000");
		// Marking the two-goods order as received (status 4) makes both its goods reviewable.
		record(server, "orders", "orderId", "O1602250003").addProperty("orderStatus", 4);
		app.open(screen("com.dallara.activity.RemarkCenterActivity"));
		assertTrue(app.screen(), app.screen().contains("明前西湖龙井 | 写评价"));
		app.text("写评价");
		app.type("et_remark", "鲜爽");
		app.click("tv_submit");
		assertTrue(app.current() instanceof RemarkCenterActivity);
		assertFalse(app.screen().contains("明前西湖龙井"));
		assertTrue("the order's other goods wait for their review", app.screen().contains("龙井手绘盖碗 | 写评价"));
		// After one of its two goods is reviewed, the order stays at status 4; only the second
		// review moves it to 5 below.
		assertEquals(4, record(server, "orders", "orderId", "O1602250003").get("orderStatus").getAsInt());
		app.text("写评价");
		app.type("et_remark", "釉色好");
		app.click("tv_submit");
		assertFalse(app.screen().contains("龙井手绘盖碗"));
		assertEquals(5, record(server, "orders", "orderId", "O1602250003").get("orderStatus").getAsInt());
	}

	@Test
	public void letteringPreviewConfirmedOnTheRowItShows() throws Exception {
		login("13800138000");
		app.open(screen("com.dallara.activity.ImpressionDrawingActivity"));
		String screen = app.screen();
		assertTrue(screen, screen.contains("西施壶 | 王艺人 | 刻字：清心 | 联系客服 | 确认效果"));
		assertEquals(2, ((ListView) app.find("list_view")).getAdapter().getCount());

		// the artisan sends a new preview, and the list is pulled down to refresh
		JsonObject fresh = new JsonObject();
		fresh.addProperty("phoneNum", "13800138000");
		fresh.addProperty("sortId", 3);
		fresh.addProperty("orderId", "O1603080008");
		fresh.addProperty("potName", "仿古壶");
		fresh.addProperty("artisan", "王艺人");
		fresh.addProperty("letteringDepiction", "刻字：静心");
		fresh.addProperty("effectState", "");
		// Added at index 0 with an empty effectState, so after the refresh it shows as the first
		// row with the confirm button.
		records(server, "impressions").add(0, fresh);
		((AbPullToRefreshView) app.find("pull_view")).headerRefreshing();
		app.settle();
		assertTrue(app.screen().contains("仿古壶 | 王艺人 | 刻字：静心 | 联系客服 | 确认效果"));

		// The tap hits the first confirm button, which must belong to the new top row: the request
		// names O1603080008 while O1602200006 keeps its empty effectState.
		app.text("确认效果");
		assertTrue(last(calls(server, "business?confirmImpressPic")).contains("O1603080008"));
		// fresh is the very object stored in the server's list, so the server's change is seen
		// through it.
		assertEquals("1", fresh.get("effectState").getAsString());
		assertEquals("", record(server, "impressions", "orderId", "O1602200006").get("effectState").getAsString());
		assertTrue(app.screen().contains("仿古壶 | 王艺人 | 刻字：静心 | 联系客服 | 已确认"));
	}
}
