/*
 * Tests the shop flows end to end through the app driver and the StandInServer: searching, the
 * hot-sale mall, try-drink, goods detail, shop coupons, the cart, cart checkout and buy-now. Each
 * test opens screens, taps views and reads texts and toasts through the inherited `app` object. It
 * then checks either the request lines the server logged or the server's own records. The static
 * helpers reach those records by reflection and filter the request log by route; ShopMoreJobsTest
 * imports `calls`, `inOrder` and `record` from here. Tests that edit a record in place do so
 * before opening the screen that should read it.
 */
package com.norveren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallara.activity.CartOrderActivity;
import com.dallara.activity.DirectOrderActivity;
import com.dallara.activity.DoPayActivity2;
import com.dallara.activity.GoodsDetailActivity2;
import com.dallara.activity.GoodsDetailActivity3;
import com.dallara.activity.HomeActivity;
import com.dallara.activity.IdentifyLoginActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.PlaceOrderGoodsActivity;
import com.dallara.activity.SearchProductActivity;
import com.dallara.activity.SearchResultActivity2;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.PrePurchaseProductSeri;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/** Shop jobs: search, hot-sale mall, try-drink, goods detail, shop coupons, cart, check out, buy now. */
public class ShopJobsTest extends AppTestBase {

	/**
	 * Builds an explicit Intent from the activity's class name, given as a string, within the
	 * application's package. setClassName returns the same Intent, so callers chain putExtra on
	 * the result.
	 */
	static Intent screen(String cls) {
		return new Intent().setClassName(RuntimeEnvironment.getApplication(), cls);
	}

	/** The stand-in's records of one collection (live: changes show at once on the server). */
	@SuppressWarnings("unchecked")
	static List<JsonObject> records(StandInServer server, String table) throws Exception {
		// The server keeps its data in a private `store` field, and that object's `table` method
		// returns one collection's list. Both are reached by reflection and opened with
		// setAccessible, so renaming either on the server side breaks every helper that reads
		// records.
		Field f = StandInServer.class.getDeclaredField("store");
		f.setAccessible(true);
		Object store = f.get(server);
		Method m = store.getClass().getDeclaredMethod("table", String.class);
		m.setAccessible(true);
		return (List<JsonObject>) m.invoke(store, table);
	}

	/** The last record whose key field has this value. */
	static JsonObject record(StandInServer server, String table, String key, String value) throws Exception {
		// Scans the whole collection and does not stop at the first hit, so when several records
		// share the key value the later one in the list wins; it returns null when none match.
		JsonObject found = null;
		for (JsonObject r : records(server, table)) {
			// Records lacking the key are skipped. A null `value` would throw here, so callers
			// always pass a literal.
			if (r.has(key) && value.equals(r.get(key).getAsString())) {
				found = r;
			}
		}
		return found;
	}

	/** The calls of one route, in order. */
	static List<String> calls(StandInServer server, String route) {
		List<String> out = new ArrayList<>();
		for (String line : server.log()) {
			// Log lines read "route {json}", so the added space makes the match exact:
			// "business?searchGoods" does not also pick up a longer route that merely starts with
			// it.
			if (line.startsWith(route + " ")) {
				out.add(line);
			}
		}
		return out;
	}

	static String last(List<String> list) {
		// Fails the test with "no such call" instead of letting get(-1) throw an index error when
		// the route was never called.
		assertFalse("no such call", list.isEmpty());
		return list.get(list.size() - 1);
	}

	/** The items a list or grid holds, its header cells left out. */
	static int items(AdapterView<?> list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Null items are the header cells the doc comment mentions. Every non-null item
			// counts, so a grid of five goods behind one header gives 5.
			if (list.getAdapter().getItem(i) != null) {
				n++;
			}
		}
		return n;
	}

	static String text(AppDriver app, String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Those of these names that the screen shows, in its order. */
	static String inOrder(String screen, String... names) {
		List<String> shown = new ArrayList<>(Arrays.asList(names));
		// Names missing from the screen are dropped, so a filter that hides an item shows up as a
		// shorter result instead of a failure here.
		shown.removeIf(n -> !screen.contains(n));
		// Sorts by each name's first position in the screen text. For example, a screen listing
		// the first tea at offset 10 and the second at offset 40, asked for both names plus a
		// third that is absent, returns the first and second names in that order.
		shown.sort(Comparator.comparingInt(screen::indexOf));
		return String.join(" ", shown);
	}

	private void openHomeLoggedIn() throws Exception {
		app.start();
		// Picks item 3 of the start screen's view pager, which the tests do before the home screen
		// is usable.
		app.item("view_pager", 3);
		login("13800138000");
		app.back(); // the teapot preview the demo member has waiting
	}

	@Test
	public void searchByHotWordListsGoodsSortsAndKeepsHistory() throws Exception {
		app.open(screen("com.dallara.activity.SearchProductActivity"));
		ViewGroup hot = (ViewGroup) app.find("layout_hot");
		// The hot-word layout is expected to hold exactly six word views.
		assertEquals(6, hot.getChildCount());
		app.click("tv_search");
		// Searching with an empty key stays on the search screen and only shows this toast.
		assertEquals("请输入关键字", toast());

		app.text("普洱");
		assertTrue(app.current() instanceof SearchResultActivity2);
		assertEquals("普洱", text(app, "tv_key"));
		assertTrue(app.screen().contains("冰岛古树普洱生茶 | ￥398.00 | 已售126份"));
		// The first tap on the price header asks the server for sortType 3 and the second for
		// sortType 4, so each tap flips the price order.
		app.click("ll_order_price");
		assertTrue(last(calls(server, "business?searchGoods")).contains("\"sortType\":\"3\""));
		app.click("ll_order_price");
		assertTrue(last(calls(server, "business?searchGoods")).contains("\"sortType\":\"4\""));

		app.text("冰岛古树普洱生茶");
		assertTrue(app.current() instanceof GoodsDetailActivity2);
		assertEquals("g101", app.current().getIntent().getStringExtra("goodsId"));
		app.back();
		app.click("tv_key");
		assertTrue(app.current() instanceof SearchProductActivity);
		ListView history = (ListView) app.find("list_view");
		// The key just searched is at the head of the history list.
		assertEquals("普洱", history.getAdapter().getItem(0));
		app.back(); // the key's tips lie over the history
		app.text("清除历史纪录");
		// After clearing, the adapter still holds one placeholder row, so the count is 1, not 0.
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("暂无历史纪录", history.getAdapter().getItem(0));
	}

	@Test
	public void searchTipsFollowTypingAndAnEmptySearchTurnsToRecommendations() throws Exception {
		app.open(screen("com.dallara.activity.SearchProductActivity"));
		app.type("et_key", "龙井");
		ListView tips = (ListView) app.find("lv_auto_tip");
		// A key with matching tips shows the tip list. A key with none hides it as INVISIBLE, not
		// GONE.
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals("明前西湖龙井", tips.getAdapter().getItem(0));
		app.type("et_key", "咖啡");
		assertEquals(View.INVISIBLE, tips.getVisibility());

		app.click("tv_search");
		assertTrue(app.current() instanceof SearchResultActivity2);
		// A search with no hits shows the empty panel and hides the sort options.
		assertEquals(View.VISIBLE, app.find("rl_search_nothing").getVisibility());
		assertEquals(View.GONE, app.find("ll_options").getVisibility());
		// With no hits there are no goods ids to base recommendations on, so the request carries
		// an empty goodsIds string; the five recommended items fill the grid.
		assertTrue(last(calls(server, "business?recommendGoodsInfos")).contains("\"goodsIds\":\"\""));
		assertEquals(5, items((AdapterView<?>) app.find("grid_view")));
	}

	@Test
	public void hotSaleMallFiltersByTeaTypeSortsAndOpensTheGoodsPage() throws Exception {
		app.open(screen("com.dallara.activity.MallActivity"));
		assertTrue(app.screen().contains("安吉白茶预售 | 2016年明前头采 | ￥158 | ￥198 | 已售36份"));
		assertTrue(app.screen().contains("金骏眉预售"));
		app.click("tv_order_time");
		// With a three-name check, each sort shows which two of the three teas are listed and in
		// what order; a missing name shows it is not in the list.
		assertEquals("金骏眉预售 安吉白茶预售", inOrder(app.screen(), "安吉白茶预售", "金骏眉预售", "铁观音试饮装"));
		app.click("tv_order_sale");
		assertEquals("铁观音试饮装 金骏眉预售", inOrder(app.screen(), "安吉白茶预售", "金骏眉预售", "铁观音试饮装"));
		app.click("ll_order_price");
		assertEquals("铁观音试饮装 安吉白茶预售", inOrder(app.screen(), "安吉白茶预售", "金骏眉预售", "铁观音试饮装"));
		// A second price tap reverses the first one's order.
		app.click("ll_order_price");
		assertEquals("金骏眉预售 安吉白茶预售", inOrder(app.screen(), "安吉白茶预售", "金骏眉预售", "铁观音试饮装"));

		app.click("ll_filter");
		app.text("绿茶");
		assertEquals("绿茶", text(app, "tv_tea_type"));
		// Choosing a tea type both relabels the filter and sends it to the server as productType,
		// and the filtered list drops teas of other types.
		assertTrue(last(calls(server, "prepare_shop?searchGoodsList")).contains("\"productType\":\"绿茶\""));
		assertFalse(app.screen().contains("金骏眉预售"));
		app.click("ll_order_price");
		app.click("ll_order_price");
		// Two price taps within the filtered list leave orderType 3 in the request.
		assertTrue(last(calls(server, "prepare_shop?searchGoodsList")).contains("\"orderType\":\"3\""));

		app.text("安吉白茶预售");
		assertTrue(app.current() instanceof JustWebActivity);
		JustWebConfig config = app.current().getIntent().getParcelableExtra("config");
		// A mall product opens the web detail page with goodsType=2. Its product extra has
		// isNeedJudgeTime false, while a try-drink item sets it true.
		assertTrue(config.getUrl(), config.getUrl().contains("chapp-detail/index.html?goodsId=p201&goodsType=2"));
		PrePurchaseProductSeri product = (PrePurchaseProductSeri) app.current().getIntent().getSerializableExtra("product");
		assertEquals("p201", product.getGoodsId());
		assertFalse(product.isNeedJudgeTime());
	}

	@Test
	public void tryDrinkListShowsItsBannerAndOpensTheGoodsPage() throws Exception {
		app.open(screen("com.dallara.activity.TryDrinkActivity"));
		assertTrue(app.screen().contains("【铁观音试饮装】"));
		// The banner is fetched once: one ad list request and one image download.
		assertEquals(1, calls(server, "ad?list").size());
		assertEquals(1, calls(server, "GET http://picture.appserver.example/img/try_drink_banner.jpg").size());

		app.item("list_view", 1);
		assertTrue(app.current() instanceof JustWebActivity);
		JustWebConfig config = app.current().getIntent().getParcelableExtra("config");
		// A try-drink item opens a different web page with goodsType=1, and its product asks for
		// the time check.
		assertTrue(config.getUrl(), config.getUrl().contains("chapp-dongtai/detail.html?goodsId=p203&goodsType=1"));
		assertTrue(((PrePurchaseProductSeri) app.current().getIntent().getSerializableExtra("product")).isNeedJudgeTime());
	}

	@Test
	public void tryDrinkOrderIsRefusedWhenSoldOutButNotWhenItsSaleRunsIntoNextYear() throws Exception {
		JsonObject goods = record(server, "preGoods", "goodsId", "p203");
		// The record is edited before the screen is opened, so the screen reads a zero remaining
		// count.
		goods.addProperty("RemainCount", "0");
		app.open(screen("com.dallara.activity.TryDrinkActivity"));
		app.item("list_view", 1);
		app.click("tv_place_order");
		// Ordering a sold-out item is refused with a toast and leaves the web page open.
		assertEquals("已结束", toast());
		assertTrue(app.current() instanceof JustWebActivity);

		// The end time is set one year ahead less one day, so the sale ends in the next calendar
		// year. It is formatted in the "yyyy-MM-dd HH:mm:ss" pattern the record uses, with
		// Locale.US so digits stay ASCII.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 1);
		end.add(Calendar.DAY_OF_YEAR, -1);
		goods.addProperty("RemainCount", "64");
		goods.addProperty("orderEndTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(end.getTime()));
		app.open(screen("com.dallara.activity.TryDrinkActivity"));
		app.item("list_view", 1);
		app.click("tv_place_order");
		// Reaching the login screen shows the order was not refused; the guest is then asked to
		// log in.
		assertTrue(app.current() instanceof IdentifyLoginActivity);
	}

	@Test
	public void goodsDetailShowsTheGoodsAndAddsTheChosenCountToTheCart() throws Exception {
		login("13800138000");
		app.open(screen("com.dallara.activity.GoodsDetailActivity2").putExtra("goodsId", "g101"));
		String screen = app.screen();
		assertTrue(screen, screen.contains("1/3 | 冰岛古树普洱生茶（云南临沧·2015年春茶） | ￥398 | 规格：250克;产地：云南临沧"));
		assertTrue(screen, screen.contains("98% | 云南普洱客 | 茶气足，回甘快，值得收藏"));
		// The badge starts at 2, the count the logged-in member's cart already has on the server.
		assertEquals("2", text(app, "tv_cart_goods_count"));
		WebView promise = (WebView) app.find("wv_goods_describe");
		assertTrue(shadowOf(promise).getLastLoadedUrl().endsWith("promise/index.html?goodsId=g101&type=0"));

		// The buy count does not go below 1, so minus at 1 leaves 1; plus then makes 2.
		app.click("iv_minus");
		assertEquals("1", text(app, "tv_buy_count"));
		app.click("iv_plus");
		app.click("tv_add_to_cart");
		assertEquals("已加入购物车", toast());
		// Adding two pieces raises the badge from 2 to 4, and the new cart record stores buyCount
		// 2 under the member's phone.
		assertEquals("4", text(app, "tv_cart_goods_count"));
		JsonObject added = record(server, "cart", "goodsId", "g101");
		assertEquals(2, added.get("buyCount").getAsInt());
		assertEquals("13800138000", added.get("phoneNum").getAsString());
	}

	@Test
	public void homePageAddsGoodsToTheCartAndTheBadgeFollows() throws Exception {
		openHomeLoggedIn();
		assertEquals("2", text(app, "iv_car_warn"));
		// Calls the home page's JS bridge method with goods id, sku id, an empty sku description,
		// the diy flag "0", big spec "1", an empty pack id and count "2", in the order its name
		// lists them.
		app.js("addGoodToCartWithGoodIdSkuidSkuDesIsDiyBigSpecPackIdBuyCount", "g103", "skug103", "", "0", "1", "", "2");
		assertEquals("已加入购物车", toast());
		JsonObject added = record(server, "cart", "goodsId", "g103");
		assertEquals("2", added.get("buyCount").getAsString());
		assertEquals("13800138000", added.get("phoneNum").getAsString());
		// After the add the badge reads 3.
		assertEquals("3", text(app, "iv_car_warn"));
	}

	@Test
	public void guestsAreSentToLoginAndSoldOutGoodsCannotBeOrdered() throws Exception {
		app.open(screen("com.dallara.activity.GoodsDetailActivity2").putExtra("goodsId", "g101"));
		// A guest has no badge.
		assertEquals(View.GONE, app.find("tv_cart_goods_count").getVisibility());
		app.click("tv_add_to_cart");
		// A guest who taps add-to-cart is sent to login.
		assertTrue(app.current() instanceof IdentifyLoginActivity);
		app.back();

		// Setting saleOut to "0" makes g104 show the no-product panel. Neither buy button then
		// leaves the page or posts an addToShoppingCart request.
		record(server, "goods", "goodsId", "g104").addProperty("saleOut", "0");
		app.open(screen("com.dallara.activity.GoodsDetailActivity2").putExtra("goodsId", "g104"));
		assertEquals(View.VISIBLE, app.find("ll_no_product").getVisibility());
		app.click("tv_add_to_cart");
		app.click("tv_buy_at_once");
		assertTrue(app.current() instanceof GoodsDetailActivity2);
		assertTrue(calls(server, "business?addToShoppingCart").isEmpty());
	}

	@Test
	public void shopCouponIsTakenFromTheGoodsDetail() throws Exception {
		login("13800138000");
		app.open(screen("com.dallara.activity.GoodsDetailActivity2").putExtra("goodsId", "g101"));
		app.click("rl_get_coupon");
		// The first shop's coupon is already taken by this member, so its row reads as taken.
		assertTrue("the member's own coupon", app.screen().contains("20 | 满200元可用 | 云岭茶庄 | 使用期限：2016-01-01至2030-12-31 | 已领取"));
		// a second page of the same shop, its coupon offered before it is taken
		app.open(screen("com.dallara.activity.GoodsDetailActivity2").putExtra("goodsId", "g106"));
		app.click("rl_get_coupon");
		// The g106 dialog's state view is kept while it still offers the coupon, before the same
		// coupon is taken on g105. The id is resolved by name at runtime because the test has no
		// constant for it.
		TextView stale = (TextView) ShadowDialog.getLatestDialog().findViewById(app.find("rl_get_coupon").getContext().getResources()
				.getIdentifier("tv_state", "id", RuntimeEnvironment.getApplication().getPackageName()));
		app.open(screen("com.dallara.activity.GoodsDetailActivity2").putExtra("goodsId", "g105"));
		app.click("rl_get_coupon");
		Dialog coupons = ShadowDialog.getLatestDialog();
		assertTrue(app.screen().contains("50 | 满500元可用 | 西湖龙井茶社 | 使用期限：2016-01-01至2030-12-31 | 领取"));
		app.text("领取");
		// Taking the coupon turns its row's state to taken. The server stores it for the member
		// with couponType 0.
		assertEquals("领取成功", toast());
		TextView state = (TextView) coupons.findViewById(app.find("rl_get_coupon").getContext().getResources()
				.getIdentifier("tv_state", "id", RuntimeEnvironment.getApplication().getPackageName()));
		assertEquals("已领取", state.getText().toString());
		JsonObject mine = record(server, "myCoupons", "couponId", "c2");
		assertEquals("13800138000", mine.get("phoneNum").getAsString());
		assertEquals("0", mine.get("couponType").getAsString());
		// The coupon count is kept so the later refused retake can prove nothing was added.
		int stored = records(server, "myCoupons").size();
		app.back(); // the coupons' dialog
		app.back();
		// Back on the g106 page, the stale dialog view still offers the coupon; tapping it must be
		// refused by the server.
		stale.performClick();
		app.settle();
		assertEquals("a coupon is taken once", "您已领取过该优惠券", toast());
		assertEquals(stored, records(server, "myCoupons").size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cartSelectsGoodsDeletesThemAndNeedsOneForAnOrder() throws Exception {
		openHomeLoggedIn();
		app.click("ll_cart");
		String screen = app.screen();
		// The cart lists two shops: 2 × ￥168.00 from the first and 1 × ￥588.00 from the second.
		assertTrue(screen, screen.contains("云岭茶庄 | 领券 | 滇红金芽  云南凤庆·一级 | ￥168.00 | 2 | 西湖龙井茶社 | 领券 | 明前西湖龙井  浙江杭州·狮峰特级 | ￥588.00 | 1"));
		app.click("tv_place_order");
		assertEquals("请至少选择一款商品", toast());
		// With nothing selected, checkout shows a toast and the cart tab stays inside
		// HomeActivity.
		assertTrue(app.current() instanceof HomeActivity);

		app.click("iv_select_all");
		// Select-all sums 168 × 2 + 588 × 1 = 924, and the checkout button counts 3 pieces.
		assertEquals("￥924.00", text(app, "tv_total_price"));
		TextView sum = (TextView) app.find("tv_total_price");
		// NATIVE graphics mode makes measureText and layout widths real, so this checks that the
		// total is not cut off on the small screen.
		assertTrue("the sum shows whole on the 320 dp screen", sum.getWidth() >= sum.getPaint().measureText("￥924.00"));
		assertEquals("去结算(3)", text(app, "tv_place_order"));
		app.click("iv_select_all");
		assertEquals("去结算(0)", text(app, "tv_place_order"));
		// After deselecting all, the first shop's check selects only its line, 168 × 2 = 336.
		app.click("iv_shop_check");
		assertEquals("￥336.00", text(app, "tv_total_price"));

		app.click("tv_edit");
		assertEquals("完成", text(app, "tv_edit"));
		// In edit mode, delete removes the selected line cart1 after the dialog is confirmed. The
		// server keeps one cart record and the badge drops to 1.
		app.click("tv_delete");
		app.text("删除");
		assertTrue(last(calls(server, "business?deleteShoppingCartGoods")).contains("\"cartId\":\"cart1\""));
		assertTrue(app.screen().contains("西湖龙井茶社"));
		assertFalse(app.screen().contains("云岭茶庄"));
		assertEquals(1, records(server, "cart").size());
		assertEquals("1", text(app, "iv_car_warn"));
	}

	@Test
	public void guestCartOffersLoginAndPagesItsRecommendations() throws Exception {
		app.start();
		app.item("view_pager", 3);
		app.click("ll_cart");
		assertEquals(View.GONE, app.find("tv_edit").getVisibility());
		AdapterView<?> grid = (AdapterView<?>) app.find("grid_view");
		assertEquals(5, items(grid));
		// A guest's cart never asks the server for cart lines.
		assertTrue(calls(server, "business?shoppingCartListInfos").isEmpty());

		// pulling up asks for the page after the last recommendation
		Method footer = app.find("pull_view").getClass().getDeclaredMethod("footerLoading");
		footer.setAccessible(true);
		footer.invoke(app.find("pull_view"));
		app.settle();
		// The next page starts after the last recommendation shown, beginId 2. The server has no
		// more, so the toast reports all loaded and the grid stays at 5.
		assertTrue(last(calls(server, "business?recommendGoodsInfos")).contains("\"beginId\":\"2\""));
		assertEquals("已加载全部数据", toast());
		assertEquals(5, items(grid));

		app.click("iv_empty_tip");
		assertTrue(app.current() instanceof IdentifyLoginActivity);
	}

	@Test
	public void cartCheckoutTakesReceiverInvoiceCouponAndMessageAndOpensPayment() throws Exception {
		openHomeLoggedIn();
		app.click("ll_cart");
		app.click("iv_select_all");
		app.click("tv_place_order");
		assertTrue(app.current() instanceof CartOrderActivity);
		String screen = app.screen();
		// 924 in goods less the one usable ￥10 coupon gives 914.
		assertTrue(screen, screen.contains("共3件商品 | 发票 | 商品金额 | ￥924.00 | 优惠券 | 1张可用 | -￥10.00 | ￥914.00"));
		app.click("tv_sure");
		assertEquals("请选择收货人", toast());

		app.click("ll_select_receiver");
		app.item("addressList_listview", 0);
		assertEquals("张品茶", text(app, "tv_receiver_name"));

		app.click("ll_invoice");
		app.click("tv_sure");
		// Confirming the invoice dialog without a choice leaves the invoice text empty.
		assertEquals("", text(app, "tv_inv"));
		app.click("ll_invoice");
		app.click("iv_check_company");
		app.type("et_invoice_target", "西湖茶业有限公司");
		app.click("tv_sure");
		assertEquals("西湖茶业有限公司", text(app, "tv_inv"));

		app.click("ll_coupon");
		// Opening the coupon list and going back keeps the coupon already chosen.
		app.back();
		app.click("tv_goods_count");
		assertTrue(app.current() instanceof PlaceOrderGoodsActivity);
		ListView goods = (ListView) app.find("lv_goods");
		// Row 0 is the first shop's line; its diy flag is hidden.
		assertEquals(View.GONE, goods.getChildAt(0).findViewById(app.find("lv_goods").getResources()
				.getIdentifier("tv_diy_flag", "id", RuntimeEnvironment.getApplication().getPackageName())).getVisibility());
		EditText message = (EditText) goods.getChildAt(0).findViewById(app.find("lv_goods").getResources()
				.getIdentifier("et_leave_msg", "id", RuntimeEnvironment.getApplication().getPackageName()));
		// The message is typed into that row only, so the second shop's order must carry an empty
		// message.
		message.setText("周末送达");
		app.back();

		app.click("tv_sure");
		// On failure the message carries the screen text and the request log.
		assertTrue(app.screen() + server.log(), app.current() instanceof DoPayActivity2);
		String orderId = app.current().getIntent().getStringExtra("orderId");
		JsonObject first = null, second = null;
		// Both shops' orders share the payment screen's orderId, so they are told apart by shopId.
		for (JsonObject o : records(server, "orders")) {
			if (o.get("orderId").getAsString().equals(orderId)) {
				if (o.get("shopId").getAsString().equals("s01")) {
					first = o;
				} else {
					second = o;
				}
			}
		}
		assertEquals("周末送达", first.get("buyerMessage").getAsString());
		assertEquals("", second.get("buyerMessage").getAsString());
		assertEquals("s03", second.get("shopId").getAsString());
		assertEquals("张品茶", first.get("receiverName").getAsString());
		// Choosing the company invoice yields receiptType 2 with the typed company name.
		assertEquals(2, first.get("receiptType").getAsInt());
		assertEquals("西湖茶业有限公司", first.get("receiptName").getAsString());
		assertEquals("c3", first.get("platformCouponId").getAsString());
		assertEquals("cart1", first.getAsJsonArray("goodsList").get(0).getAsJsonObject().get("cartId").getAsString());
		// The first order pays 168 × 2 = 336 in full. The ￥10 platform coupon comes off the
		// second, 588 − 10 = 578, and is then stored as couponType 2.
		assertEquals("336", first.get("payCash").getAsString());
		assertEquals("the platform coupon is taken off one order", "578", second.get("payCash").getAsString());
		assertEquals("2", record(server, "myCoupons", "couponId", "c3").get("couponType").getAsString());
		assertTrue("the ordered lines left the cart", records(server, "cart").isEmpty());
		// The payment screen gets remainPayTime 1800, since 1800 − 3 = 1797.
		assertEquals(1797, app.current().getIntent().getIntExtra("remainPayTime", 0) - 3);
	}

	@Test
	public void buyNowOrdersOneGoodsWithTheChosenCount() throws Exception {
		login("13800138000");
		app.open(screen("com.dallara.activity.GoodsDetailActivity2").putExtra("goodsId", "g101"));
		app.click("iv_plus");
		app.click("tv_buy_at_once");
		assertTrue(app.current() instanceof DirectOrderActivity);
		// Two pieces at 398 give 796, less the ￥10 coupon 786.
		assertTrue(app.screen().contains("共2件商品 | 购买数量 | 2 | 发票 | 商品金额 | ￥796.00 | 优惠券 | 1张可用 | -￥10.00 | ￥786.00"));
		app.click("iv_minus");
		// Minus brings it back to one piece, ￥398.00.
		assertEquals("￥398.00", text(app, "tv_orgin_price"));
		app.click("tv_sure");
		assertEquals("请选择收货人", toast());

		app.click("ll_select_receiver");
		app.item("addressList_listview", 0);
		app.click("tv_sure");
		assertTrue(app.current() instanceof DoPayActivity2);
		JsonObject order = record(server, "orders", "orderId", app.current().getIntent().getStringExtra("orderId"));
		assertEquals("s01", order.get("shopId").getAsString());
		// One piece, 398 − 10 = 388. An empty cartId marks the line as bought directly, not from
		// the cart.
		assertEquals("less the coupon", "388", order.get("payCash").getAsString());
		JsonObject line = order.getAsJsonArray("goodsList").get(0).getAsJsonObject();
		assertEquals("g101", line.get("goodsId").getAsString());
		assertEquals(1, line.get("buyCount").getAsInt());
		assertEquals("", line.get("cartId").getAsString());
	}

	@Test
	public void buyNowDropsACouponTheSmallerCountNoLongerReaches() throws Exception {
		login("13800138000");
		app.open(screen("com.dallara.activity.GoodsDetailActivity2").putExtra("goodsId", "g106"));
		app.click("iv_plus");
		app.click("tv_buy_at_once");
		assertTrue(app.current() instanceof DirectOrderActivity);
		// At two pieces the coupon applies and 176 − 10 = 166 is due; at one piece the full 88 is
		// due with no coupon.
		assertEquals("-￥10.00", text(app, "tv_coupon_worth_price"));
		assertEquals("￥166.00", text(app, "tv_real_pay"));
		app.click("iv_minus");
		assertEquals("￥88.00", text(app, "tv_real_pay"));
	}

	@Test
	public void swipingPastThePicturesOpensTheDetailPageWhichBuysToo() throws Exception {
		login("13800138000");
		app.open(screen("com.dallara.activity.GoodsDetailActivity2").putExtra("goodsId", "g101"));
		// the pictures, then the tip page past them
		int pages = ((ViewPager) app.find("vp_goods_pic")).getAdapter().getCount();
		for (int i = 0; i < pages - 1; i++) {
			app.swipe("vp_goods_pic", "left");
		}
		assertTrue(app.current() instanceof GoodsDetailActivity3);
		// a device hands the new screen its extras through a Parcel
		Intent delivered = AppDriver.parcelled(app.current().getIntent(), app.current());
		app.back();
		app.open(delivered);
		assertEquals("2", text(app, "tv_cart_goods_count"));

		app.click("tv_buy_at_once");
		assertTrue(app.current() instanceof DirectOrderActivity);
		assertEquals("￥398.00", text(app, "tv_orgin_price"));
		// last fails the test when no addOrderCouponInfos request was made.
		assertNotNull(last(calls(server, "business?addOrderCouponInfos")));
	}

	@Test
	public void aServerRefusalIsShownAndBuyingStopsWhenTheServerIsLost() throws Exception {
		login("13800138000");
		app.open(screen("com.dallara.activity.GoodsDetailActivity2").putExtra("goodsId", "g999"));
		// An unknown goods id shows the server's refusal toast, and the shop and share buttons
		// then stay on the page.
		assertEquals("暂无此记录", toast());
		app.click("ll_shop");
		app.click("tv_share");
		assertTrue(app.current() instanceof GoodsDetailActivity2);

		app.open(screen("com.dallara.activity.GoodsDetailActivity2").putExtra("goodsId", "g101"));
		// With the server stopped, buy-now shows an error toast and stays on the detail page.
		server.stop();
		app.click("tv_buy_at_once");
		assertEquals("未知错误", toast());
		assertTrue(app.current() instanceof GoodsDetailActivity2);
	}
}
