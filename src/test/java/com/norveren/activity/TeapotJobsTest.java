package com.norveren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallara.activity.BrowsePicsActivity;
import com.dallara.activity.IdentifyLoginActivity;
import com.dallara.diy_teapot.activity.ArtisanDetailActivity;
import com.dallara.diy_teapot.activity.SelectArtisanActivity;
import com.dallara.diy_teapot.activity.SelectTeapotActivity;
import com.dallara.diy_teapot.activity.TeapotArtisanListActivity;
import com.dallara.diy_teapot.activity.TeapotDetailActivity;
import com.dallara.diy_teapot.activity.TeapotDiyActivity;
import com.dallara.diy_teapot.activity.TeapotDiyOptionsShowActivity;
import com.dallara.diy_teapot.activity.TeapotGoodsCommentActivity;
import com.dallara.diy_teapot.activity.TeapotLogisticsActivity;
import com.dallara.diy_teapot.activity.TeapotOrderDetailActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The zisha teapot jobs: types and artisans, pots, customising, detail pages, ordering, order details, reviews. */
public class TeapotJobsTest extends AppTestBase {

	@Override
	protected String dataFile() {
		return DiyJobsTest.withDiyOrders();
	}

	private String log() {
		// Entries are joined with newlines, so a contains() search for a single-line entry cannot
		// match across two entries.
		return String.join("\n", server.log());
	}

	private String text(String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	private static Intent intent(Class<?> screen) {
		// An explicit intent to the screen class lets a test start mid-flow, with only the extras
		// that screen reads.
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** Taps an item of the grid inside this row of a list. */
	private void rowGridItem(String listId, int row, int position) {
		ListView list = (ListView) app.find(listId);
		// getChildAt counts only rows on screen, so the row must already be visible; unlike
		// optionRow, nothing scrolls here.
		AdapterView<?> grid = (AdapterView<?>) list.getChildAt(row).findViewById(R.id.grid_view);
		// The position doubles as the id, and settle() then runs the click's work before the
		// caller asserts on the opened screen.
		grid.performItemClick(grid.getChildAt(position), position, position);
		app.settle();
	}

	@Test
	public void teapotTypesAndArtisansLeadToTheirPots() throws Exception {
		app.open(intent(TeapotArtisanListActivity.class).putExtra("sellerId", "3045703"));
		assertEquals(2, ((AdapterView<?>) app.find("grid_view")).getAdapter().getCount());
		ListView list = (ListView) app.find("list_view");
		View row = list.getChildAt(1);
		assertEquals("- 王艺人 -", ((TextView) row.findViewById(R.id.tv_artisan_name)).getText().toString());
		assertEquals("4.8", ((TextView) row.findViewById(R.id.tv_artisan_score)).getText().toString());
		assertEquals("680+", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
		app.item("grid_view", 1);
		assertTrue(app.current() instanceof SelectArtisanActivity);
		// Picking type index 1 sends its type id together with the seller id from the intent.
		assertTrue(log().contains("custom?getPotByCraftsman {\"potTypeId\":\"pt2\",\"sellerId\":\"3045703\"}"));
		app.back();
		app.item("list_view", 2);
		assertTrue(app.current() instanceof SelectTeapotActivity);
		assertEquals("李匠定制茶壶", text("tv_artisan_diy"));
		app.back();
		app.click("iv_custom_service");
		assertTrue("the chat needs a login", app.current() instanceof IdentifyLoginActivity);
	}

	@Test
	public void potsOfATypeAreGroupedByArtisan() throws Exception {
		app.open(intent(SelectArtisanActivity.class).putExtra("sellerId", "3045703").putExtra("typeId", "pt2")
				.putExtra("typeName", "石瓢"));
		ListView list = (ListView) app.find("list_view");
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second artisan's group, labelled with the artisan and the type name passed
		// in.
		assertEquals("李匠 · 石瓢", ((TextView) list.getChildAt(1).findViewById(R.id.tv_artisan_teapot)).getText().toString());
		// The first pot in that row's grid is pot3, as the logged request below shows.
		rowGridItem("list_view", 1, 0);
		assertTrue(app.current() instanceof TeapotDiyActivity);
		assertTrue(log().contains("custom?getCustomPotInfo {\"potId\":\"pot3\"}"));
		app.back();
		app.text("王艺人 · 石瓢");
		assertTrue(app.current() instanceof ArtisanDetailActivity);
		assertTrue(log().contains("custom?getCraftsmanDetail {\"craftsmanId\":\"ca1\"}"));
	}

	@Test
	public void potsOfOneArtisan() throws Exception {
		app.open(intent(SelectTeapotActivity.class).putExtra("artisanId", "ca1").putExtra("artisanName", "王艺人"));
		assertEquals("王艺人定制茶壶", text("tv_artisan_diy"));
		assertEquals(2, ((AdapterView<?>) app.find("grid_view")).getAdapter().getCount());
		app.item("grid_view", 1);
		assertTrue(app.current() instanceof TeapotDiyActivity);
		assertTrue(log().contains("custom?getCustomPotInfo {\"potId\":\"pot2\"}"));
		app.click("ll_pack_expand");
		// optionRow(0) is the pack group, and its inner list holds one box for pot2.
		assertEquals("pot2 comes in one box", 1, ((AdapterView<?>) optionRow(0).findViewById(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void artisanProfileShowsBuyerShowsPerPotThePotOriginAndPersonalShows() throws Exception {
		app.open(intent(ArtisanDetailActivity.class).putExtra("artisanId", "ca1"));
		assertEquals("王艺人", text("tv_name"));
		assertEquals("680元起", text("tv_price"));
		AdapterView<?> shows = (AdapterView<?>) app.find("grid_view");
		assertEquals("pot1's two pictures make one show", 1, shows.getAdapter().getCount());
		// Choosing pot index 1 reloads the shows and the origin text for pot2, which the origin
		// link then opens.
		app.item("lv_teapot", 1);
		assertEquals(1, shows.getAdapter().getCount());
		assertEquals("紫泥石瓢壶的由来", text("tv_source"));
		app.click("tv_source");
		assertEquals("http://static.example/dingzhi/zishaDingzhi/multiImgs.html?businessCode=potSource&businessId=pot2",
				shadowOf((WebView) app.find("wv")).getLastLoadedUrl());
		app.click("tv_person_show");
		assertTrue(app.current() instanceof BrowsePicsActivity);
		app.back();
		app.click("tv_person_show");
		// Splitting on the escaped path gives one more piece than there are matches: one request
		// gives two pieces, 2 - 1 = 1, so the second tap reused the fetched pictures.
		assertEquals("the pictures are fetched once", 1, log().split("custom\\?getMultiImgs").length - 1);
		app.back();
		app.click("tv_to_buy");
		assertTrue(app.current() instanceof SelectTeapotActivity);
		assertEquals("王艺人定制茶壶", text("tv_artisan_diy"));
	}

	/** The options pop-up's row of this group (0 pack, 1 engraving, 2 drawing), scrolled into sight. */
	private View optionRow(int group) {
		// The pop-up is the application's latest popup window, so ll_pack_expand must have opened
		// it first.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_view);
		// The list only has views for visible rows, so an off-screen group is scrolled to and
		// settled before it is read.
		if (group < list.getFirstVisiblePosition() || group > list.getLastVisiblePosition()) {
			list.setSelection(group);
			app.settle();
		}
		// Child indexes are relative to the first visible row: with row 1 first visible, group 2
		// is child 1.
		return list.getChildAt(group - list.getFirstVisiblePosition());
	}

	/** Taps the check mark of an option in the pop-up's strip for this group. */
	private void checkOption(int group, int option) {
		AdapterView<?> strip = (AdapterView<?>) optionRow(group).findViewById(R.id.list_view);
		// Tapping the check mark chooses the option in place, whereas tapping the strip item opens
		// its picture screen.
		strip.getChildAt(option).findViewById(R.id.iv_check).performClick();
		app.settle();
	}

	@Test
	public void customiseClayCapacityAndEngravingThenBuy() throws Exception {
		login("13800138000");
		app.open(intent(TeapotDiyActivity.class).putExtra("potId", "pot1"));
		assertEquals("壶型：朱泥西施壶", text("tv_teapot"));
		assertEquals("包装·刻字·刻画", text("tv_pack"));
		assertEquals("1/2", text("tv_pic_num"));
		assertEquals("35天周期", text("tv_produce_time"));
		assertEquals("￥260.0", text("tv_total_price"));
		assertEquals("可退货", text("tv_return_goods"));
		// Material index 1 and capacity index 1 leave one picture and lower the price from 260 to
		// 240.
		app.item("lv_material", 1);
		app.item("lv_capacity", 1);
		assertEquals("1/1", text("tv_pic_num"));
		assertEquals("35天周期", text("tv_produce_time"));
		assertEquals("￥240.0", text("tv_total_price"));
		app.click("ll_pack_expand");
		checkOption(1, 0);
		// Engraving costs 50, and the options total of 110 also counts the box's 60, which the
		// price already held.
		assertEquals("￥50.0", text("tv_price_1"));
		assertEquals("￥110.0", text("tv_price_total"));
		((TextView) optionRow(1).findViewById(R.id.et_draw_text)).setText("清心");
		app.back(); // closes the options
		// Engraving adds 50 and 3 days, so 240 becomes 290 and 35 days become 38.
		assertEquals("38天周期", text("tv_produce_time"));
		assertEquals("￥290.0", text("tv_total_price"));
		assertEquals("an engraved pot cannot be returned", "不可退货", text("tv_return_goods"));
		app.click("tv_to_buy");
		assertEquals("TeapotPlaceOrderActivity", app.current().getClass().getSimpleName());
		// The customised pot goes to ordering as hyphen-joined ids, so changing material and
		// capacity changes this string.
		assertEquals("mk1-me1-mp2-mc2", app.current().getIntent().getStringExtra("customId"));
		assertEquals("包装·刻字", text("tv_diy_options"));
		assertEquals("￥290.0", text("tv_price"));
		assertEquals("38天周期", text("tv_time"));
	}

	@Test
	public void aPotWithoutEngravingIsCustomisedAndBought() throws Exception {
		// The me1 material record is limited to pot1 and pot3 before the screen loads, so pot2 is
		// customised without it.
		ShopJobsTest.record(server, "materials", "itemId", "me1").addProperty("potId", "pot1,pot3");
		login("13800138000");
		app.open(intent(TeapotDiyActivity.class).putExtra("potId", "pot2"));
		assertEquals("包装·刻画", text("tv_pack"));
		app.click("ll_pack_expand");
		checkOption(1, 0);
		assertEquals("￥150.0", text("tv_price_2"));
		app.back(); // closes the options
		app.click("tv_to_buy");
		assertEquals("TeapotPlaceOrderActivity", app.current().getClass().getSimpleName());
		assertEquals("mk1-md1-mp1-mc1", app.current().getIntent().getStringExtra("customId"));
	}

	@Test
	public void optionsChosenOnTheirPictureScreenAndEngravingNeedsItsText() throws Exception {
		login("13800138000");
		app.open(intent(TeapotDiyActivity.class).putExtra("potId", "pot1"));
		app.click("ll_pack_expand");
		AdapterView<?> strip = (AdapterView<?>) optionRow(2).findViewById(R.id.list_view);
		// Tapping the drawing's strip item, rather than its check mark, opens the drawing's
		// picture screen.
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		app.settle();
		assertTrue(app.current() instanceof TeapotDiyOptionsShowActivity);
		// the options pop-up stays open under this screen
		assertEquals("刻画", ((TextView) app.current().findViewById(R.id.tv_name)).getText().toString());
		assertEquals("￥150.0", ((TextView) app.current().findViewById(R.id.tv_price)).getText().toString());
		// The check on the picture screen chooses the drawing, and back returns to the customising
		// screen with it chosen.
		app.click("iv_check");
		app.back();
		assertTrue(app.current() instanceof TeapotDiyActivity);
		assertEquals("the drawing came back chosen", "￥150.0", text("tv_price_2"));
		checkOption(1, 0);
		app.back(); // closes the options
		// 260 for the pot, 150 for the drawing and 50 for the engraving make 460.
		assertEquals("￥460.0", text("tv_total_price"));
		app.click("tv_to_buy");
		// Buying stops while the chosen engraving has no text.
		assertEquals("请输入您的刻字内容", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof TeapotDiyActivity);
	}

	@Test
	public void swipingPastTheLastPictureOpensTheDetailPagesToBuyFrom() throws Exception {
		login("13800138000");
		app.open(intent(TeapotDiyActivity.class).putExtra("potId", "pot1"));
		// The first left swipe moves to picture 2 of 2, and only the swipe past the last picture
		// opens the detail pages.
		app.swipe("vp_goods_pic", "left");
		assertTrue(app.current() instanceof TeapotDiyActivity);
		assertEquals("2/2", text("tv_pic_num"));
		app.swipe("vp_goods_pic", "left");
		assertTrue(app.current() instanceof TeapotDetailActivity);
		assertEquals("http://picture.potshop.example/dingzhi/zishaDingzhi/comIntroduct.html?goodsId=pot1",
				shadowOf((WebView) app.find("wv_goods_describe")).getLastLoadedUrl());
		app.click("tv_goods_remark");
		assertEquals("http://picture.potshop.example/dingzhi/zishaDingzhi/dzpingjia.html?goodsId=pot1",
				shadowOf((WebView) app.find("wv_goods_remark")).getLastLoadedUrl());
		app.click("tv_to_buy");
		assertEquals("TeapotPlaceOrderActivity", app.current().getClass().getSimpleName());
		// With nothing customised, the id has three parts, and the time stays at the pot's 35
		// days.
		assertEquals("mk1-mp1-mc1", app.current().getIntent().getStringExtra("customId"));
		assertEquals("35天周期", text("tv_time"));
	}

	@Test
	public void orderACustomisedTeapotWithACouponAndAReceiver() throws Exception {
		login("13800138000");
		app.open(intent(TeapotDiyActivity.class).putExtra("potId", "pot1"));
		app.click("tv_to_buy");
		// Opening the order screen sends the pot, the logged-in phone and the customId built on
		// the customising screen.
		assertTrue(log().contains("custom?diyGoodsInfo {\"potId\":\"pot1\",\"phoneNum\":\"13800138000\",\"customId\":\"mk1-mp1-mc1\"}"));
		// Every dialog shown so far is checked, since the screen loads several answers and each
		// may close a loading dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("no loading dialog stays, whichever answer comes last", d instanceof ProgressDialog && d.isShowing());
		}
		assertEquals("王艺人", text("tv_seller_name"));
		assertEquals("*顺丰包邮，全程保价", text("tv_express_note"));
		assertEquals("1张可用", text("tv_available_coupon"));
		// 260 less the one usable coupon gives 250, which the stored order's payCash confirms
		// below.
		assertEquals("￥250.00", text("tv_really_pay"));
		// At quantity 1, minus only shows a toast.
		app.click("iv_minus");
		assertEquals("至少购买1件", ShadowToast.getTextOfLatestToast());
		app.click("tv_sure");
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		assertTrue(app.find("tv_default").isShown());
		app.click("ll_select_receiver");
		app.item("addressList_listview", 0);
		assertFalse("the hint goes once a receiver is picked", app.find("tv_default").isShown());
		app.type("et_leave_msg", "请小心包装");
		app.click("tv_sure");
		// The log is the failure message, so a mismatch prints every request sent.
		assertTrue(log(), log().contains("business?genRedwareMainOrder {\"goodsId\":\"pot1\",\"customId\":\"mk1-mp1-mc1\""));
		// The platform coupon c3 is chosen on its own, and the shop coupon id is sent as an empty
		// string.
		assertTrue(log().contains("\"platformCouponId\":\"c3\",\"shopCouponId\":\"\""));
		assertEquals("DoPayActivity2", app.current().getClass().getSimpleName());
		for (Activity a : app.activities()) {
			assertTrue("the customising screens are closed", !(a instanceof TeapotDiyActivity));
		}
		JsonObject order = ShopJobsTest.record(server, "orders", "orderId", app.current().getIntent().getStringExtra("orderId"));
		assertEquals("clay, capacity and box", "260", order.get("goodsPrice").getAsString());
		assertEquals("the box", "60", order.get("extraPrice").getAsString());
		assertEquals("less the coupon", "250", order.get("payCash").getAsString());
		app.open(ShopJobsTest.screen("com.dallara.activity.MyOrderActivity"));
		// The order list row shows the pot price 260, the paid 250 and a 30-minute payment
		// countdown.
		assertTrue(app.screen(), app.screen().contains("王艺人 | 待付款 | 定制 | 朱泥西施壶 | ￥260.00 | x1 | 剩余付款时间：00:30:00 | 合计：￥250.00"));
		app.open(teapotOrder(order.get("orderCode").getAsString()));
		assertEquals("买家留言：请小心包装", text("tv_leave_msg"));
		assertEquals("the pot's 30 days and the clay's 5", "35", text("tv_time"));
	}

	private Intent teapotOrder(String orderCode) {
		return intent(TeapotOrderDetailActivity.class).putExtra("orderCode", orderCode);
	}

	@Test
	public void shippedTeapotOrderShowsItsOptionsAndLogisticsThenIsReviewedForCoins() throws Exception {
		login("13800138000");
		app.open(teapotOrder("TC4001"));
		assertEquals("待收货", text("tv_order_state"));
		assertEquals("包装·刻字", text("tv_diy_options"));
		assertEquals("￥110", text("tv_diy_extra_cost"));
		// The engraving text entered on order appears among the detail's texts.
		assertTrue("the engraving is shown", app.screen().contains("| 清心 |"));
		assertEquals("王艺人", text("tv_artisan"));
		app.click("tv_logistics_inquire");
		assertTrue(app.current() instanceof TeapotLogisticsActivity);
		assertEquals("SF1000200032", text("tv_express_code"));
		assertEquals("周期：38天", text("tv_time"));
		app.back();
		// Confirming receipt sends the order code and opens the review screen, whose request uses
		// the order id T4001.
		app.click("tv_recognize_receive");
		assertTrue(log().contains("business?confirmHarvest {\"orderCode\":\"TC4001\"}"));
		assertTrue(app.current() instanceof TeapotGoodsCommentActivity);
		app.type("et_input_comment", "壶很漂亮");
		app.click("tv_submit");
		assertTrue(log().contains("custom?evaluationDiyOrder {\"orderId\":\"T4001\""));
		assertEquals("恭喜您获取10茶币", ShadowToast.getTextOfLatestToast());
		assertTrue(!(app.current() instanceof TeapotGoodsCommentActivity));
	}

	@Test
	public void aTeapotOrderWithoutExtrasShowsItsDetail() throws Exception {
		// The copy keeps TC4001 unchanged, while the new order has no options and no extra cost,
		// so the options text is empty and the cost is ￥0.
		JsonObject plain = ShopJobsTest.record(server, "orders", "orderCode", "TC4001").deepCopy();
		plain.addProperty("orderId", "T4003");
		plain.addProperty("orderCode", "TC4003");
		plain.addProperty("customId", "mp1-mc1");
		plain.addProperty("extraPrice", "0");
		ShopJobsTest.records(server, "orders").add(plain);
		login("13800138000");
		app.open(teapotOrder("TC4003"));
		assertEquals("待收货", text("tv_order_state"));
		assertEquals("", text("tv_diy_options"));
		assertEquals("￥0", text("tv_diy_extra_cost"));
	}

	@Test
	public void unpaidTeapotOrderCountsDownAndGoesToPay() throws Exception {
		login("13800138000");
		app.open(teapotOrder("TC4002"));
		assertEquals("待支付", text("tv_order_state"));
		assertEquals("包装·刻画", text("tv_diy_options"));
		// Waiting past two seconds lets the countdown write its remaining payment time.
		app.waitFor(2100);
		assertTrue(text("tv_auto_receive_left_time"), text("tv_auto_receive_left_time").startsWith("剩余付款时间："));
		app.click("tv_to_pay");
		assertEquals("DoPayActivity2", app.current().getClass().getSimpleName());
		// Going to pay closes the order detail, so it is not left under the pay screen.
		for (Activity a : app.activities()) {
			assertTrue(!(a instanceof TeapotOrderDetailActivity));
		}
	}
}
