/*
 * Tests the shop's second half through the same driver and server as ShopJobsTest: coupons,
 * addresses, shop and seller pages, pre-purchase with coins and its payment, legacy orders and
 * reviews, coin exchange, the lottery pages, themes, pushed notices, events, collections, the map
 * and the home tabs' buttons. Most tests log in first and then either open a screen by Intent or
 * call a JS bridge method on a web page. Checks read the joined request log, the server's records
 * via ShopJobsTest.record, and the visible view tree. The private helpers reach the map's overlay
 * list by reflection, and walk only shown views to find and tap buttons the way a finger would.
 */
package com.norveren.activity;

import static com.norveren.activity.ShopJobsTest.calls;
import static com.norveren.activity.ShopJobsTest.inOrder;
import static com.norveren.activity.ShopJobsTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.StandInChattingActivity;
import com.baidu.mapapi.map.MapView;
import com.dallara.activity.EventActivity;
import com.dallara.activity.ExchangeActivity;
import com.dallara.activity.ExchangeListActivity;
import com.dallara.activity.GoodsCommentActivity;
import com.dallara.activity.GoodsDetailActivity2;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.LogisticsInquireActivity;
import com.dallara.activity.MoreSettingActivity;
import com.dallara.activity.MyCollectionActivity;
import com.dallara.activity.MyCouponActivity;
import com.dallara.activity.MyEventActivity;
import com.dallara.activity.MyTeaMeetListActivity;
import com.dallara.activity.MyTeaSendListActivity;
import com.dallara.activity.OrderHistoryActivity;
import com.dallara.activity.PlaceOrderActivity;
import com.dallara.activity.PromotionActivity;
import com.dallara.activity.PromotionNoticeActivity;
import com.dallara.activity.SearchResultActivity2;
import com.dallara.activity.SeeLocActivity;
import com.dallara.activity.ShopDetailActivity;
import com.dallara.activity.ShopDetailActivity2;
import com.dallara.activity.ShopGoodsActivity;
import com.dallara.activity.TeaMeetListActivity;
import com.dallara.activity.ZeroBuyActivity;
import com.dallara.activity.HomeActivity;
import com.dallara.activity.IdentifyLoginActivity;
import com.dallara.address.activity.AddressManagementActivity;
import com.dallara.constant.NetAddress;
import com.dallara.activity.DoPayActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.tab.ClassifyFragment;
import com.norveren.activity.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** One test per job of the shop's second half. */
public class ShopMoreJobsTest extends AppTestBase {

	/**
	 * The demo member's phone; tests expect it in request bodies and address rows.
	 */
	static final String PHONE = "13800138000";

	static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	String log() {
		// Joins the request lines with newlines, so a contains check on one request's text cannot
		// run across two requests.
		return String.join("\n", server.log());
	}

	String screen() {
		return app.screen();
	}

	String text(String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A web page of the app with its JS bridge, as the home page and the activity pages are. */
	void webPage() {
		// The page is loaded into JustWebActivity so that app.js calls reach its JS bridge.
		app.open(intent(JustWebActivity.class).putExtra("config",
				new JustWebConfig("原茶", "http://picture.appserver.example/yuanchaPlatform/index.html")));
	}

	/** Leaves a web page (its back key opens the home screen when there is none, which is not this area's). */
	void closeWeb() {
		// finish is used instead of back, then settle lets the screen below resume before the next
		// check.
		app.current().finish();
		app.settle();
	}

	@Test
	public void myCouponsAreListedByStateAndAShopCouponLeadsToItsShop() throws Exception {
		login(PHONE);
		app.open(intent(MyCouponActivity.class));
		String s = screen();
		assertTrue(s, s.contains("10 | 满100元可用 | 原茶平台 | 使用期限：2016-01-01至2030-12-31"));
		// The default list shows only usable coupons; the shop coupon is not among them.
		assertFalse(s.contains("云岭茶庄"));

		app.click("tv_deprecated_coupon");
		// The expired tab requests couponType 1 from the first page.
		assertTrue(log().contains("business?myCouponInfos {\"phoneNum\":\"13800138000\",\"couponType\":1,\"beginId\":\"0\""));
		app.text("云岭茶庄");
		assertTrue(app.current() instanceof ShopGoodsActivity);
		assertEquals("s01", app.current().getIntent().getStringExtra("shopId"));

		app.back();
		app.click("tv_used_coupon");
		// The used tab has no coupons and says so with a toast.
		assertEquals("尚无优惠券", toast());
	}

	@Test
	public void addressesAreListedAddedWithTheAreaPickerAndDeleted() throws Exception {
		login(PHONE);
		app.open(intent(AddressManagementActivity.class));
		assertTrue(screen().contains("张品茶 | 13800138000 | 浙江省杭州市西湖区龙井路1号"));

		app.click("addressList_btn_add");
		app.type("myAddress_et_name", "李四");
		app.type("myAddress_et_tel", "13700000003");
		app.click("myAddress_tv_save");
		// Saving without an area is refused.
		assertEquals("请选择所属区域", toast());
		app.click("tv_belong_area");
		// Submitting the area picker unchanged gives the province, city and district whose codes
		// 330000, 330100 and 330106 go into the add request.
		app.click("dialogAddress_btn_submit");
		assertEquals("浙江省杭州市西湖区", text("tv_belong_area"));
		app.type("myAddress_et_address", "文三路8号");
		app.click("myAddress_tv_save");
		assertTrue(log().contains("address_manage?addressAdd {\"phoneNum\":\"13800138000\",\"recvPersonName\":\"李四\",\"recvPhoneNum\":\"13700000003\","
				+ "\"province\":\"浙江省\",\"provinceCode\":\"330000\",\"city\":\"杭州市\",\"cityCode\":\"330100\",\"district\":\"西湖区\",\"districtCode\":\"330106\",\"detailAddress\":\"文三路8号\"}"));
		assertTrue(app.current() instanceof AddressManagementActivity);
		assertTrue(screen().contains("李四 | 13700000003 | 浙江省杭州市西湖区文三路8号"));

		// The first delete button belongs to the first row, address a1, so after confirming only
		// the new address remains.
		app.click("tv_delete");
		app.text("确定");
		assertEquals("删除成功", toast());
		assertTrue(log().contains("address_manage?addressDelete {\"id\":\"a1\",\"phoneNum\":\"13800138000\"}"));
		assertFalse(screen().contains("张品茶"));
		assertTrue(screen().contains("李四"));
	}

	@Test
	public void aShopShowsItsGoodsGivesItsCouponsAndItsProfile() throws Exception {
		login(PHONE);
		webPage();
		app.js("toShopWithShopId", "s01");
		assertTrue(app.current() instanceof ShopGoodsActivity);
		String s = screen();
		assertTrue(s, s.contains("云岭茶庄 | 云岭茶庄 | 好评率  98% | 20 | 满200减20 | 已领取"));
		assertTrue(s.contains("冰岛古树普洱生茶  云南临沧·2015年春茶 | ￥398.00 | 已售126份"));
		app.item("lv_coupon", 0);
		// The member already has this shop's coupon, so tapping it sends no request.
		assertTrue("the member's own coupon is not asked for", calls(server, "business?addStoreCouponInfos").isEmpty());
		app.open(intent(ShopGoodsActivity.class).putExtra("shopId", "s03"));
		app.item("lv_coupon", 0);
		assertEquals("领取成功", toast());
		// The other shop's coupon is taken with one request and its row then reads as taken.
		assertTrue(log().contains("business?addStoreCouponInfos {\"phoneNum\":\"13800138000\",\"couponId\":\"c2\"}"));
		assertTrue(screen().contains("满500减50 | 已领取"));
		app.back();

		app.click("tv_order_time");
		assertEquals("滇红金芽 冰岛古树普洱生茶", inOrder(screen(), "冰岛古树普洱生茶", "滇红金芽"));
		app.click("tv_order_integration");
		assertEquals("冰岛古树普洱生茶 滇红金芽", inOrder(screen(), "冰岛古树普洱生茶", "滇红金芽"));
		app.click("tv_order_sale");
		assertEquals("滇红金芽 冰岛古树普洱生茶", inOrder(screen(), "冰岛古树普洱生茶", "滇红金芽"));
		// The first price tap sends sortType 3 and shows the price arrow; the second reverses the
		// order.
		app.click("ll_order_price");
		assertTrue(log().contains("business?goodsListsInfos {\"shopId\":\"s01\",\"phoneNum\":\"13800138000\",\"sortType\":3,\"beginId\":\"0\""));
		assertEquals(View.VISIBLE, app.find("iv_order_price").getVisibility());
		assertEquals("滇红金芽 冰岛古树普洱生茶", inOrder(screen(), "冰岛古树普洱生茶", "滇红金芽"));
		app.click("ll_order_price");
		assertEquals("price again sorts the other way", "冰岛古树普洱生茶 滇红金芽", inOrder(screen(), "冰岛古树普洱生茶", "滇红金芽"));

		app.item("grid_view", 1);
		assertTrue(app.current() instanceof GoodsDetailActivity2);
		// Grid item 1 is g102.
		assertEquals("g102", app.current().getIntent().getStringExtra("goodsId"));
		app.back();
		app.click("ll_shop_detail");
		assertTrue(app.current() instanceof ShopDetailActivity2);
		s = screen();
		assertTrue(s, s.contains("客服电话 | 0871-5550100 | 店铺名称 | 云岭茶庄 | 公司名称 | 云岭茶业有限公司 | 所在地区 | 云南省昆明市 | 开店时间 | 2008-05-01"));
	}

	@Test
	public void aSellersPageListsProductsThatOpenTheShopPageAndShowsWhereTheSellerIs() throws Exception {
		login(PHONE);
		app.open(intent(ShopDetailActivity.class).putExtra("phoneNum", "10000000001"));
		String s = screen();
		assertTrue(s, s.contains("原茶官方 | 10000000001 | 聊天 | 电话 | 浙江省杭州市西湖区龙井路1号 | 距离未知"));
		assertTrue(s.contains("安吉白茶预售 | ￥158.00 | ￥198.00 | 评分4.8 已售36"));

		app.item("list_view", 1);
		assertTrue(app.current() instanceof JustWebActivity);
		WebView web = (WebView) app.find("wv");
		// The web URL carries the member's phone as both buyerNum and phoneNum. The page gets the
		// bridge named CppB and an order button.
		assertEquals("http://shop.example:8080/tea-shop/index.html?goodsId=p201&buyerNum=13800138000&phoneNum=13800138000", shadowOf(web).getLastLoadedUrl());
		assertNotNull(shadowOf(web).getJavascriptInterface("CppB"));
		assertEquals("立即下单", text("tv_place_order"));
		assertEquals(View.VISIBLE, app.find("tv_place_order").getVisibility());
		app.click("iv_custom_service");
		assertTrue("the goods card goes to the service chat", app.current() instanceof StandInChattingActivity);
		app.back();

		// closeWeb finishes the web screen instead of pressing back, which would open the home
		// screen.
		closeWeb();
		app.click("tv_to_locate");
		assertTrue(app.current() instanceof SeeLocActivity);
		assertEquals("浙江省杭州市西湖区龙井路1号", text("tv_addr"));
	}

	@Test
	public void aPrePurchaseIsOrderedWithCoinsAndItsPaymentIsLeftToTheServer() throws Exception {
		login(PHONE);
		app.open(intent(ShopDetailActivity.class).putExtra("phoneNum", "10000000001"));
		app.item("list_view", 1);
		app.click("tv_place_order");
		assertTrue(app.current() instanceof PlaceOrderActivity);
		// Opening the order asks the server for the goods with the member's phone.
		assertTrue(log().contains("prepare_shop?goodsInfo {\"goodsId\":\"p201\",\"phoneNum\":\"13800138000\"}"));
		assertEquals("1", text("tv_buy_count"));
		String s = screen();
		assertTrue(s, s.contains("安吉白茶预售 | 2016年明前头采 | ￥158.0"));
		assertEquals("当前茶币：1200", text("tv_current_account_coin"));
		assertEquals("100", text("et_coin_pay_count"));
		// 100 coins are used by default and take ￥1 off: 158.0 − 1 = 157.0.
		assertEquals("￥157.0", text("tv_really_pay"));

		app.click("tv_sure");
		assertEquals("请选择收货人", toast());
		app.click("ll_select_receiver");
		app.item("addressList_listview", 0);
		assertTrue(app.current() instanceof PlaceOrderActivity);
		assertEquals("张品茶", text("tv_receiver_name"));

		app.click("iv_plus");
		assertEquals("2", text("tv_buy_count"));
		// Two pieces raise the default coins to 200, so 316.0 − 2 = 314.0 is due.
		assertEquals("200", text("et_coin_pay_count"));
		assertEquals("￥316.0", text("tv_total_price"));
		assertEquals("￥314.0", text("tv_really_pay"));
		app.type("et_leave_msg", "周末送达");
		app.click("tv_sure");
		assertTrue(log().contains("prepare_shop?generateOrder {\"goodsId\":\"p201\",\"phoneNum\":\"13800138000\",\"receiveName\":\"张品茶\","
				+ "\"receivePhone\":\"13800138000\",\"receiveAddress\":\"浙江省杭州市西湖区龙井路1号\",\"orderCount\":2,\"coinUseCount\":200,\"orderMessage\":\"周末送达\"}"));
		assertTrue(app.current() instanceof DoPayActivity);
		assertEquals("2 × 158 less 200 coins", "314", app.current().getIntent().getStringExtra("payPrice"));
		assertTrue(text("tv_left_time"), text("tv_left_time").startsWith("剩余付款时间：29:5"));

		app.click("ll_zfb_pay");
		// This payment button sends payType 1. The server answers with failure, so the screen
		// stays.
		assertTrue(log().contains("my_order?payOrder {\"orderId\":\"900001\",\"payType\":1}"));
		assertEquals("支付失败", toast());
		assertTrue(app.current() instanceof DoPayActivity);

		// WeChat reports a payment: the server has the last word
		app.open(intent(WXPayEntryActivity.class).putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0));
		app.waitFor(2100);
		assertTrue(log().contains("prepare_shop?payResult {\"orderId\":\"900001\"}"));
		assertEquals("支付未完成，请稍后在订单中查看", toast());
		assertTrue(app.current() instanceof ShopDetailActivity);
		app.open(intent(OrderHistoryActivity.class));
		// The order is listed with the 314 total.
		assertTrue(screen(), screen().contains("合计：￥314"));
	}

	@Test
	public void legacyOrdersAreListedTrackedReceivedAndCommented() throws Exception {
		login(PHONE);
		app.open(intent(OrderHistoryActivity.class));
		String s = screen();
		// The legacy order shows as awaiting receipt, with tracking and receive buttons.
		assertTrue(s, s.contains("原茶官方 | 待收货 | 铁观音试饮装 | 安溪清香型 试饮 20克 | ￥9.9 | x1 | 合计：￥9.9 | 查看物流 | 确认收货"));

		app.click("tv_logistics_inquire");
		assertTrue(app.current() instanceof LogisticsInquireActivity);
		assertEquals("韵达快递：YD5000600070", text("tv_code"));
		app.back();

		app.click("tv_recognize_receive");
		// Receiving sends recvOrder and opens the review screen for the order's product.
		assertTrue(log().contains("my_order?recvOrder {\"orderId\":\"PO1602280001\"}"));
		assertTrue(app.current() instanceof GoodsCommentActivity);
		assertEquals("铁观音试饮装", text("tv_product_name"));
		app.type("et_input_comment", "回甘好");
		app.click("tv_submit");
		assertTrue(log().contains("my_order?evaluation {\"orderId\":\"PO1602280001\",\"goodsScore\":"));
		assertTrue(log().contains("\"comments\":\"回甘好\"}"));
		assertTrue(log().contains("score?add {\"phoneNum\":\"13800138000\",\"score\":10,\"getType\":\"24\",\"getDescripe\":\"评价送茶币\""));
		// The review earns 10 coins through score?add, so the member's currency goes from 1200 to
		// 1210.
		assertEquals("the review's coins are added", 1210, ShopJobsTest.record(server, "members", "memberId", "1001").get("currency").getAsInt());
		// the coins' own toast shows only if their answer beats the closing screen's stop
		assertTrue(ShadowToast.showedToast("提交成功"));
		assertTrue(app.current() instanceof OrderHistoryActivity);
		// Back on the order list, the order shows as complete.
		assertTrue(screen().contains("原茶官方 | 完成"));

		app.text("铁观音试饮装");
		s = screen();
		assertTrue(s, s.contains("订单编号：PO1602280001 | 张品茶 | 13800138000 | 浙江省杭州市西湖区龙井路1号"));
	}

	@Test
	public void coinsBuyAGiftThatThenShowsAmongMyExchanges() throws Exception {
		login(PHONE);
		webPage();
		app.js("toCoinExchange");
		assertTrue(app.current() instanceof ExchangeListActivity);
		assertTrue(screen().contains("茶则茶针套装 | 竹制 六君子 | ￥68 | 500茶币"));

		app.click("tv_exchange");
		assertTrue(app.current() instanceof ExchangeActivity);
		// The member has 1200 coins and the gift costs 500.
		assertEquals("可用茶币：1200", text("tv_available_coin"));
		assertEquals("500", text("tv_pay_coin"));
		app.click("ll_select_address");
		app.item("addressList_listview", 0);
		assertEquals("张品茶", text("tv_receiver_name"));
		app.click("tv_sure");
		app.text("确定");
		assertTrue(log().contains("exchange?exchange {\"id\":\"e1\",\"phoneNum\":\"13800138000\",\"exchangeCount\":1,\"account\":\"\","
				+ "\"recvPhoneNum\":\"13800138000\",\"recvPersonName\":\"张品茶\",\"recvAddress\":\"浙江省杭州市西湖区龙井路1号\"}"));
		assertEquals("兑换成功", toast());
		assertTrue(app.current() instanceof ExchangeListActivity);
		// After exchanging one gift the member has 1200 − 500 = 700 coins, and the gift's
		// remainCount reads 78.
		assertEquals(700, record(server, "members", "memberId", "1001").get("currency").getAsInt());
		assertEquals(78, record(server, "exchangeGoods", "id", "e1").get("remainCount").getAsInt());

		app.click("tv_my_exchange");
		String s = screen();
		assertTrue(s, s.contains("茶则茶针套装"));
		assertTrue(s, s.contains("张品茶"));
	}

	@Test
	public void theZeroPriceLotteryOpensItsPagesAndItsHistoryAfterLogin() throws Exception {
		webPage();
		app.js("toZeroBuyWithTitleUrl", "一元夺宝", "http://picture.appserver.example/duobao/index.html");
		assertTrue(app.current() instanceof ZeroBuyActivity);
		assertEquals("一元夺宝", text("tv_title"));
		app.click("tv_buy_histoy");
		// The history button sends a guest to login.
		assertTrue("history needs a login", app.current() instanceof IdentifyLoginActivity);
		app.back();

		login(PHONE);
		app.open(intent(ZeroBuyActivity.class).putExtra("title", "一元夺宝")
				.putExtra("url", "http://picture.appserver.example/duobao/index.html").putExtra("type", 1));
		app.click("tv_buy_histoy");
		assertEquals("夺宝记录", text("tv_title"));
		// On the history page the history button is hidden.
		assertEquals(View.INVISIBLE, app.find("tv_buy_histoy").getVisibility());
		assertTrue(shadowOf((WebView) app.find("wv")).getLastLoadedUrl().startsWith("http://picture.appserver.example/duobao/db-list.html"));

		// the page's own bridge is the screen itself, called on the bridge's thread
		ZeroBuyActivity page = (ZeroBuyActivity) app.current();
		// The page calls this bridge method off the main thread. join waits for it, then settle
		// runs what it posted, which shows the share dialog.
		Thread bridge = new Thread(() -> page.shareWithTitleContentUrl("一元夺宝", "好物一元", "http://picture.appserver.example/duobao/index.html"));
		bridge.start();
		bridge.join();
		app.settle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		app.back();
		((ZeroBuyActivity) app.current()).toAllUrl("往期揭晓", "http://picture.appserver.example/duobao/past.html");
		app.settle();
		assertEquals("往期揭晓", text("tv_title"));
		// comBackward closes one screen, so the count drops by one and the history page's title
		// shows again.
		int screens = app.activities().size();
		((ZeroBuyActivity) app.current()).comBackward();
		app.settle();
		assertEquals(screens - 1, app.activities().size());
		assertEquals("夺宝记录", text("tv_title"));
	}

	@Test
	public void pastThemesOpenTheirGoodsOrTheirSearch() throws Exception {
		webPage();
		app.js("toPastThemeList");
		assertTrue(app.current() instanceof PromotionActivity);
		String s = screen();
		assertTrue(s, s.contains("2016-03-01 | 春茶上新 | 明前龙井、安吉白茶抢先尝"));

		app.text("春茶上新");
		// One theme opens its goods page, g105; the other opens a search for its key.
		assertTrue(app.current() instanceof GoodsDetailActivity2);
		assertEquals("g105", app.current().getIntent().getStringExtra("goodsId"));
		app.back();
		app.text("年货茶礼");
		assertTrue(app.current() instanceof SearchResultActivity2);
		assertEquals("普洱", app.current().getIntent().getStringExtra("key"));
	}

	@Test
	public void promotionNoticesFromPushOpenTheirPageAndCanBeDeleted() throws Exception {
		// A mode 7, type 4 push with a remark URL opens that URL in a web screen. A type 3 push
		// without one opens a server page chosen by its id.
		app.push("{\"mode\":\"7\",\"type\":\"4\",\"id\":\"n7\",\"sendNickName\":\"春茶节开幕\","
				+ "\"remark\":\"http://picture.appserver.example/act/spring.html\",\"clubName\":\"\"}");
		app.push("{\"mode\":\"7\",\"type\":\"3\",\"id\":\"n8\",\"sendNickName\":\"新品上市通知\",\"clubName\":\"\"}");
		app.open(intent(PromotionNoticeActivity.class));
		String s = screen();
		assertTrue(s, s.contains("新品上市通知"));
		assertTrue(s, s.contains("春茶节开幕"));

		app.text("春茶节开幕");
		assertTrue(app.current() instanceof JustWebActivity);
		assertEquals("http://picture.appserver.example/act/spring.html", shadowOf((WebView) app.find("wv")).getLastLoadedUrl()
				.replaceAll("[?&]phoneNum=.*", ""));
		closeWeb();
		app.text("新品上市通知");
		assertTrue(shadowOf((WebView) app.find("wv")).getLastLoadedUrl()
				.startsWith("http://www.leafstore.example:8099/tea/teaArticle/getPushNoticeContent.do?pushRecordId=n8"));
		closeWeb();

		ListView list = (ListView) app.find("lv_promotion");
		// The long-click listener is called directly on the first row; confirming the delete
		// leaves one notice.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		app.text("删除");
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void eventsOpenTheirListsAndMyEventsCountWhatIJoined() throws Exception {
		login(PHONE);
		webPage();
		app.js("toActivityList");
		assertTrue(app.current() instanceof EventActivity);
		String s = screen();
		assertTrue(s, s.contains("茶话会 | 2个活动 | 与茶友面对面，品茶论道"));

		app.text("茶话会");
		assertTrue(app.current() instanceof TeaMeetListActivity);
		assertEquals("与茶友面对面，品茶论道", app.current().getIntent().getStringExtra("desc"));
		app.back();

		app.click("tv_right");
		assertTrue(app.current() instanceof MyEventActivity);
		// The member joined one sample and one meet and no crowdfunding, so the crowdfunding row
		// only shows a toast.
		assertEquals("1", text("send_num"));
		assertEquals("1", text("meet_num"));
		assertEquals("0", text("crowd_num"));
		app.click("rl_crowd");
		assertEquals("暂无众筹", toast());
		app.click("rl_sample");
		assertTrue(app.current() instanceof MyTeaSendListActivity);
		app.back();
		app.click("rl_meet");
		assertTrue(app.current() instanceof MyTeaMeetListActivity);
	}

	@Test
	public void myCollectedArticlesOpenTheArticle() throws Exception {
		login(PHONE);
		app.open(intent(MyCollectionActivity.class));
		// Opening the collection asks the server for the member's collected articles.
		assertTrue(log().contains("clientShare/getMyTeaTalkList.do"));
		String s = screen();
		assertTrue(s, s.contains("六大茶类入门 | 从绿茶到黑茶，一张图看懂发酵程度"));
		assertEquals(View.GONE, app.find("rl_no_collection").getVisibility());

		app.text("六大茶类入门");
		assertTrue(app.current() instanceof JustWebActivity);
		assertTrue(shadowOf((WebView) app.find("wv")).getLastLoadedUrl().startsWith("http://picture.appserver.example/article/k2.html"));
	}

	@Test
	public void anEmptyCollectionIsPulledUpForMore() throws Exception {
		login("13900000002");
		app.open(intent(MyCollectionActivity.class));
		assertEquals(View.VISIBLE, app.find("rl_no_collection").getVisibility());

		app.swipe("pull_view", "up");
		assertTrue(app.current() instanceof MyCollectionActivity);
		// The member has nothing collected. Pulling up sends the same list request again, so two
		// are logged and the screen stays.
		assertEquals(2, server.log().stream().filter(l -> l.contains("clientShare/getMyTeaTalkList.do")).count());
	}

	@Test
	public void aPlaceIsMarkedAndADrivingRouteIsDrawnFromHere() throws Exception {
		// Sets the device location before the map is opened.
		app.step("location 30.27 120.16");
		webPage();
		app.js("gotoMapViewWithLatitudeLongitudeAddressTitleAddressDes", "30.2590", "120.1500", "断桥残雪", "北山街");
		assertTrue(app.current() instanceof SeeLocActivity);
		assertEquals("断桥残雪北山街", text("tv_addr"));
		// The overlay list is the map's live list, so the same reference read later shows overlays
		// added by the route.
		List<?> overlays = overlays();
		assertEquals("the place's marker", 1, overlays.size());

		// Waiting 200 ms lets the location arrive before the route is asked for.
		app.waitFor(200);
		assertEquals("GPS定位", text("isGpsText"));
		app.click("tv_go_to");
		assertEquals("路径规划中...", toast());
		assertTrue("the route replaces the marker", overlays.size() > 1);
	}

	@Test
	public void theCategoryTabShowsTheCategoryPageWhoseLinksSearch() throws Exception {
		app.start();
		app.item("view_pager", 3);
		assertTrue(app.current() instanceof HomeActivity);
		app.click("ll_circle");
		WebView web = visibleWeb();
		// The category tab loads the page at NetAddress.CLASSIFY_INDEX with the bridge named Cpp.
		assertEquals(NetAddress.CLASSIFY_INDEX, shadowOf(web).getLastLoadedUrl());
		assertNotNull(shadowOf(web).getJavascriptInterface("Cpp"));
		outsideLinkLeavesTheView(app, web);

		app.js("toSearchWithKeyword", "白茶");
		assertTrue(app.current() instanceof SearchResultActivity2);
		assertEquals("白茶", app.current().getIntent().getStringExtra("key"));
		app.back();

		// a promotion pushed meanwhile shows the unread dot when the tab is shown again
		app.push("{\"mode\":\"7\",\"type\":\"4\",\"id\":\"n9\",\"sendNickName\":\"限时优惠\",\"remark\":\"\",\"clubName\":\"\"}");
		// Switching to the home tab and back makes the category tab show again, which is when the
		// unread dot is set.
		app.click("ll_home");
		app.click("ll_circle");
		View dot = null;
		// Looks through the home screen's fragments for the category one; its view holds the dot.
		for (android.support.v4.app.Fragment f : ((HomeActivity) app.current()).getSupportFragmentManager().getFragments()) {
			if (f instanceof ClassifyFragment) {
				dot = f.getView().findViewById(R.id.view_message_warn);
			}
		}
		assertEquals(View.VISIBLE, dot.getVisibility());
	}

	@Test
	public void theMessageServiceAndSettingButtonsOfTheHomeCategoryAndMyTabsTakeAFingersTap() throws Exception {
		app.start();
		app.item("view_pager", 3);
		app.text("欢迎使用，点击任意处关闭提示");
		// Both tabs have a view with this id, so visibleById picks the one on the tab shown.
		for (String tab : new String[] { "ll_home", "ll_circle" }) {
			app.click(tab);
			tap(visibleById("iv_my_message"));
			assertTrue("a guest is asked to log in", app.current() instanceof IdentifyLoginActivity);
			app.back();
		}
		app.click("ll_home");
		tap(visibleById("iv_custom_service"));
		assertTrue(app.current() instanceof IdentifyLoginActivity);
		app.back();
		app.click("rl_my");
		tap(visibleById("iv_my_setup"));
		assertTrue(app.current() instanceof MoreSettingActivity);
		// Tapping the back arrow leaves the settings screen.
		tap(visibleById("iv_back"));
		assertFalse(app.current() instanceof MoreSettingActivity);
	}

	/** A finger's tap at the middle of the view as the screen lays it out. */
	private void tap(View v) {
		// The view's position in the window matches the decor view's coordinates, so dispatching
		// there makes the real hit test choose the target. For example, a 48 × 48 view at (100,
		// 40) is tapped at (124, 64).
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View root = app.current().getWindow().getDecorView();
		// Down then up at the same point and time 0 is a tap, not a long press or drag. settle
		// then runs the click's results.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		app.settle();
	}

	// ---- helpers that read the screen ----

	private List<?> overlays() throws Exception {
		// mOverlays is a private field of the map object, read by reflection.
		Object map = ((MapView) app.find("bmapView")).getMap();
		Field f = map.getClass().getDeclaredField("mOverlays");
		f.setAccessible(true);
		return (List<?>) f.get(map);
	}

	private WebView visibleWeb() {
		return (WebView) visibleById("wv");
	}

	private View visibleById(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		return find(app.current().getWindow().getDecorView(), id);
	}

	private static View find(View v, int id) {
		// Hidden subtrees are skipped whole, so of several views with the same id only a shown one
		// is returned; null means no shown view has the id.
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				// The search is depth-first in child order, and the first match wins.
				View found = find(g.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
