/*
 * Runs shop scenarios end to end through the app driver and server that AppTestBase provides: each
 * test logs a member in, opens a screen by intent, taps and types by view id, then checks
 * on-screen text, toasts, dialogs, the current activity and the server's request log. The dataFile
 * override gives the server an extra, already-paid pre-order only for test methods whose name
 * starts with "aPayment", and returns null for every other test. The helpers log, text and
 * dialogShown turn that state into strings and booleans the assertions compare.
 */
package com.norveren.activity;

import static com.norveren.activity.ShopMoreJobsTest.PHONE;
import static com.norveren.activity.ShopMoreJobsTest.intent;
import static com.norveren.activity.ShopMoreJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dallara.activity.DoPayActivity;
import com.dallara.activity.ExchangeActivity;
import com.dallara.activity.ExchangeListActivity;
import com.dallara.activity.GoodsCommentActivity;
import com.dallara.activity.GoodsDetailActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.OrderDetailActivity;
import com.dallara.activity.OrderHistoryActivity;
import com.dallara.activity.PaySuccessActivity;
import com.dallara.activity.PlaceOrderActivity;
import com.dallara.activity.SeeLocActivity;
import com.dallara.address.activity.AddressAddActivity;
import com.dallara.address.activity.AddressEditActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.widget.dialog.CoinPoorDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norveren.activity.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The rules, branches and error paths the shop's second-half jobs rest on. */
public class ShopMoreRulesTest extends AppTestBase {

	/**
	 * Holds the name of the running test method, which dataFile reads to choose the server's data
	 * for that test.
	 */
	@Rule
	public TestName name = new TestName();

	/** For the payment test: an order the buyer has paid elsewhere, which the server knows (src/test only). */
	@Override
	protected String dataFile() {
		// Only the payment test matches this prefix, so every other test gets null and no
		// temporary file is written for it.
		if (!name.getMethodName().startsWith("aPayment")) {
			return null;
		}
		// Any read, parse or write failure in this block is rethrown as an unchecked
		// IllegalStateException, so the test fails at setup rather than running against the wrong
		// data.
		try {
			// The path is relative to the working directory, so the tests must run from the
			// directory that contains the stubs folder.
			JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
					StandardCharsets.UTF_8)).getAsJsonObject();
			// deepCopy is needed because the property changes below would otherwise also rewrite
			// the first pre-order, and the array would then hold the same object twice.
			JsonObject order = data.getAsJsonArray("preOrders").get(0).getAsJsonObject().deepCopy();
			order.addProperty("orderId", "PO1603100002");
			order.addProperty("rowNum", "2");
			order.addProperty("goodsId", "p202");
			order.addProperty("payPrice", 298);
			order.addProperty("orderStatus", "1");
			// 1800 seconds is what the order history shows as 30:00 in the payment test.
			order.addProperty("remainPayTime", 1800);
			order.addProperty("payState", "1");
			data.getAsJsonArray("preOrders").add(order);
			// The file is deleted when the JVM exits, and its path is what the server is pointed
			// at.
			File file = File.createTempFile("paid", ".json");
			file.deleteOnExit();
			Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
			return file.getPath();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Joining the lines lets one contains call find a request anywhere in the log.
	 */
	String log() {
		return String.join("\n", server.log());
	}

	String text(String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	/**
	 * The latest dialog stays reported after it is dismissed, and it is null when none was made,
	 * so both checks are needed.
	 */
	static boolean dialogShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	@Test
	public void anAddressAddedWhilePickingIsUsedAndBecomesTheDefaultForTheNextOrder() throws Exception {
		login("13900000009"); // a new member, no address yet
		app.open(intent(PlaceOrderActivity.class).putExtra("goodsId", "p201"));
		// The new member has no address yet, so the receiver name starts empty.
		assertEquals("", text("tv_receiver_name"));
		// With no address on file, tapping the receiver row shows the toast and still asks the
		// server for this phone's address list.
		app.click("ll_select_receiver");
		assertEquals("您没有地址信息", toast());
		assertTrue(log().contains("address_manage?list {\"phoneNum\":\"13900000009\"}"));

		app.click("addressList_btn_add");
		assertTrue(app.current() instanceof AddressAddActivity);
		app.type("myAddress_et_name", "王五");
		// The area dialog is submitted with its preset choice, which supplies the province, city
		// and district prefix checked below.
		app.click("tv_belong_area");
		app.click("dialogAddress_btn_submit");
		app.type("myAddress_et_address", "文一路2号");
		app.click("myAddress_tv_save");
		// Saving goes straight back to the order page with the new address filled in, skipping the
		// address list.
		assertTrue(app.current() instanceof PlaceOrderActivity);
		assertEquals("王五", text("tv_receiver_name"));
		assertEquals("浙江省杭州市西湖区文一路2号", text("tv_receiver_address"));
		app.click("tv_sure");
		assertTrue(log().contains("prepare_shop?generateOrder {\"goodsId\":\"p201\",\"phoneNum\":\"13900000009\",\"receiveName\":\"王五\""));
		assertTrue(app.current() instanceof DoPayActivity);

		// A second order for other goods opens already filled, which shows that the new address
		// became the default.
		app.open(intent(PlaceOrderActivity.class).putExtra("goodsId", "p202"));
		assertEquals("王五", text("tv_receiver_name"));
		assertEquals("13900000009", text("tv_receiver_tel"));
	}

	@Test
	public void aPickedOrEditedAddressReachesTheSampleSignUpPage() throws Exception {
		login(PHONE);
		app.open(intent(JustWebActivity.class).putExtra("config",
				new JustWebConfig("样品报名", "http://picture.appserver.example/yuanchaPlatform/sample/apply.html")));
		WebView web = (WebView) app.find("wv");
		// Calls the page's address-manage bridge; picking row 0 returns to the web page and loads
		// a javascript: URL that passes name, phone and address to selectAddress.
		app.js("toAddressManage");
		app.item("addressList_listview", 0);
		assertTrue(app.current() instanceof JustWebActivity);
		assertEquals("javascript:selectAddress(\"张品茶\",\"13800138000\",\"浙江省杭州市西湖区龙井路1号\")", shadowOf(web).getLastLoadedUrl());

		// The second trip edits the address instead; the changed name must reach both the server's
		// addressEdit request and the page.
		app.js("toAddressManage");
		app.click("tv_edit");
		assertTrue(app.current() instanceof AddressEditActivity);
		app.type("myAddress_et_name", "张三");
		app.click("myAddress_tv_save");
		assertTrue(log().contains("address_manage?addressEdit {\"id\":\"a1\",\"phoneNum\":\"13800138000\",\"recvPersonName\":\"张三\""));
		assertTrue(app.current() instanceof JustWebActivity);
		assertEquals("javascript:selectAddress(\"张三\",\"13800138000\",\"浙江省杭州市西湖区龙井路1号\")", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void anEvaluationTheServerRefusesEarnsNoCoins() throws Exception {
		login(PHONE);
		app.open(intent(GoodsCommentActivity.class).putExtra("order_id", "PO0000000000").putExtra("product_name", "铁观音试饮装"));
		// The first submit has no text and is refused locally, before any request is made.
		app.click("tv_submit");
		assertEquals("请输入内容", toast());
		app.type("et_input_comment", "不错");
		// The order id has no record on the server, so its refusal shows as a toast and no coin
		// request (score?add) follows.
		app.click("tv_submit");
		assertTrue(log().contains("my_order?evaluation {\"orderId\":\"PO0000000000\""));
		assertEquals("暂无此记录", toast());
		assertFalse(log().contains("score?add"));
		assertTrue(app.current() instanceof GoodsCommentActivity);
		assertFalse("the progress dialog is closed", dialogShown());
	}

	@Test
	public void theLegacyGoodsPageCanBeFollowedStraightAway() throws Exception {
		login(PHONE);
		app.open(intent(OrderDetailActivity.class).putExtra("orderId", "PO1602280001"));
		assertEquals("订单编号：PO1602280001", text("tv_order_code"));
		// This order's goods row opens the goods page for p203 with goodsType 2, where following
		// sends a focus request and relabels the button.
		app.click("rl_goodsinfo");
		assertTrue(app.current() instanceof GoodsDetailActivity);
		assertTrue(shadowOf((WebView) app.find("wv")).getLastLoadedUrl().startsWith("http://static.example/151203/chapp-detail/index.html?goodsId=p203&goodsType=2"));
		app.click("tv_follow");
		assertTrue(log().contains("prepare_shop?focus {\"goodsId\":\"p203\",\"phoneNum\":\"13800138000\"}"));
		assertEquals("已关注", text("tv_follow"));
	}

	@Test
	public void theCoinBoxIsCappedByTheCoinsOwnedAndTheGoodsLimitAndTheBuyLimitHolds() throws Exception {
		login(PHONE);
		app.open(intent(PlaceOrderActivity.class).putExtra("goodsId", "p203"));
		assertEquals("100", text("et_coin_pay_count"));
		// The box allows at most 100 coins a piece, so with one piece 300 is cut back to 100 and
		// no dialog opens.
		app.type("et_coin_pay_count", "300");
		assertEquals("at most 100 coins a piece", "100", text("et_coin_pay_count"));
		assertFalse(dialogShown());

		// Each extra piece raises the coin cap by 100; a third piece is refused by the buy-limit
		// toast and the count stays at 2.
		app.click("iv_plus");
		assertEquals("200", text("et_coin_pay_count"));
		app.click("iv_plus");
		assertEquals("每人限购2件", toast());
		assertEquals("2", text("tv_buy_count"));

		// 5000 is more than the member owns, so the coin-poor dialog opens and the box keeps 200.
		app.type("et_coin_pay_count", "5000");
		assertTrue("more coins than owned", ShadowDialog.getLatestDialog() instanceof CoinPoorDialog && dialogShown());
		assertEquals("200", text("et_coin_pay_count"));
		assertEquals("￥17.8", text("tv_really_pay"));

		CheckBox useCoins = (CheckBox) app.find("cb_coin_pay");
		useCoins.performClick(); // a check box's tap has no click listener to report
		// Runs the work the click queued so the price is recomputed before it is read.
		app.settle();
		assertFalse(useCoins.isChecked());
		// Turning coin pay off raises the price from 17.8 to 19.8, so the 200 coins were worth
		// 2.0, that is 100 coins to 1.
		assertEquals("￥19.8", text("tv_really_pay"));
	}

	@Test
	public void aPaymentTheServerConfirmsShowsThePaidPageAndLeadsToMyOrders() throws Exception {
		login(PHONE);
		app.open(intent(OrderHistoryActivity.class));
		ListView list = (ListView) app.find("list_view");
		// Row 1 is the extra pre-order added by dataFile; its 1800 seconds show as 30:00.
		View row = list.getChildAt(1);
		TextView left = (TextView) row.findViewById(R.id.tv_left_time);
		assertEquals("剩余付款时间：30:00", left.getText().toString());
		// After 2000 ms of clock the row has counted down two seconds.
		app.waitFor(2000);
		assertEquals("the unpaid order counts down", "剩余付款时间：29:58", left.getText().toString());

		// The pay button opens the pay page, which fetches the unpaid order and runs a countdown
		// of its own.
		app.text("去付款");
		assertTrue(app.current() instanceof DoPayActivity);
		assertTrue(log().contains("my_order?unpayedOrderInfo {\"orderId\":\"PO1603100002\"}"));
		assertEquals("剩余付款时间：29:59", text("tv_left_time"));

		// Delivers a pay result to the pay-result entry activity with error code 0, as if returned
		// after payment.
		app.open(intent(WXPayEntryActivity.class).putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0));
		// The success toast and page appear only after this wait.
		app.waitFor(2100);
		assertEquals("支付成功", toast());
		assertTrue(app.current() instanceof PaySuccessActivity);
		assertEquals("￥298", text("tv_pay_money"));
		assertEquals("浙江省杭州市西湖区龙井路1号", text("tv_receiver_address"));

		app.click("tv_my_order");
		assertTrue(app.current() instanceof OrderHistoryActivity);
		// Leaving the paid page for my orders removes both pay pages from the activity stack.
		assertFalse(app.activities().stream().anyMatch(a -> a instanceof PaySuccessActivity || a instanceof DoPayActivity));
	}

	@Test
	public void anExchangeIsHeldToItsLimitTheCoinsOwnedAndTheStockLeft() throws Exception {
		login(PHONE);
		app.open(intent(ExchangeListActivity.class));
		ListView list = (ListView) app.find("list_view");
		// Row 1 is sold out and row 0 is open, and the two exchange labels must differ in colour.
		TextView soldOut = (TextView) list.getChildAt(1).findViewById(R.id.tv_exchange);
		TextView open = (TextView) list.getChildAt(0).findViewById(R.id.tv_exchange);
		assertNotEquals(open.getCurrentTextColor(), soldOut.getCurrentTextColor());
		// Tapping the sold-out row leaves the list open.
		soldOut.performClick();
		app.settle();
		assertTrue("nothing left to exchange", app.current() instanceof ExchangeListActivity);

		app.click("tv_exchange");
		assertTrue(app.current() instanceof ExchangeActivity);
		// The first plus is refused with the limit toast; after the second, the coin price of 1500
		// is more than the member owns, so the coin-poor dialog opens.
		app.click("iv_plus");
		assertEquals("超过限兑数量", toast());
		app.click("iv_plus");
		assertEquals("1500", text("tv_pay_coin"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof CoinPoorDialog && dialogShown());
		app.back();
		// Submitting while the price is still 1500 opens the same dialog again instead of sending
		// anything.
		app.click("tv_sure");
		assertTrue(ShadowDialog.getLatestDialog() instanceof CoinPoorDialog && dialogShown());
		app.back();
		// Two minuses bring the price to 500; submitting then stops for the missing receiver, and
		// no exchange request reaches the server.
		app.click("iv_minus");
		app.click("iv_minus");
		assertEquals("500", text("tv_pay_coin"));
		app.click("tv_sure");
		assertEquals("请选择收货人", toast());
		assertFalse(log().contains("exchange?exchange"));
	}

	@Test
	public void theRouteWaitsForAFixAndGpsIsAskedForWhenOff() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is turned off before the screen opens, so the screen asks for the GPS setting at
		// once.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		app.open(intent(SeeLocActivity.class).putExtra("Addr", "宜兴市丁蜀镇").putExtra("Lat", "31.3420").putExtra("Lon", "119.8560"));
		assertTrue("GPS setting is asked for", dialogShown());
		app.back();
		// Without a location fix the route button only shows the please-wait toast.
		app.click("tv_go_to");
		assertEquals("定位中,请稍后..", toast());
		Object map = ((MapView) app.find("bmapView")).getMap();
		// Reads the map's private overlay list by reflection, which depends on the map class
		// keeping a field with this name; one overlay means only the place's marker and no route.
		Field f = map.getClass().getDeclaredField("mOverlays");
		f.setAccessible(true);
		assertEquals("only the place's marker", 1, ((List<?>) f.get(map)).size());
	}
}
