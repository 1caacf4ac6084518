/*
 * Drives the tea-pack customisation screens with Robolectric and checks what each screen shows,
 * which requests it sends and where it leads. The server runs on a data file that gains extra
 * orders. Tests open screens by intent or from home, act through the app driver, and check
 * requests by searching the joined request log for route-and-JSON text. Photo picks are simulated
 * by writing an image file, storing its path in preferences and finishing the picker with
 * RESULT_OK.
 */
package com.norveren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.mobileim.StandInChattingActivity;
import com.dallara.activity.GetPhotoActivity;
import com.dallara.activity.IdentifyLoginActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.diy.activity.DiyEditActivity;
import com.dallara.diy.activity.DiyGoodsCommentActivity;
import com.dallara.diy.activity.DiyLogisticsActivity;
import com.dallara.diy.activity.DiyNormalOrderActivity;
import com.dallara.diy.activity.DiyPackShowActivity;
import com.dallara.diy.activity.DiyPlaceOrderActivity;
import com.dallara.diy.activity.DiyPreviewActivity;
import com.dallara.diy.activity.DiySceneDetailActivity;
import com.dallara.diy.activity.DiySceneListActivity;
import com.dallara.diy.activity.WorkListActivity;
import com.dallara.diy.entity.DiyPackShow;
import com.dallara.diy_teapot.activity.TeapotArtisanListActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.manager.PrefersConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/** The tea-pack DIY jobs: the DIY tab, scenes, pack showcase, editor, preview, works, orders. */
public class DiyJobsTest extends AppTestBase {

	/**
	 * Points the server at the merged data file, so every test here sees the extra orders.
	 */
	@Override
	protected String dataFile() {
		return withDiyOrders();
	}

	/** The stand-in's data with DIY orders in the states the seller moves them to (shipped, unpaid). */
	static String withDiyOrders() {
		// Reads both JSON files and appends the extra file's orders after the base orders. It
		// writes the result under target and returns that path. Any read or write failure becomes
		// an IllegalStateException, so the test fails at setup.
		try {
			JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
					StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject extra = JsonParser.parseString(new String(Files.readAllBytes(
					Paths.get("src/test/resources/standin/diy-orders.json")), StandardCharsets.UTF_8)).getAsJsonObject();
			// addAll appends without checking ids, so an order present in both files would appear
			// twice.
			data.getAsJsonArray("orders").addAll(extra.getAsJsonArray("orders"));
			Path file = Paths.get("target/diy-data.json");
			Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
			return file.toString();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Joins the request lines with newlines, so a contains check can match a route together with
	 * its JSON body in one string.
	 */
	private String log() {
		return String.join("\n", server.log());
	}

	/**
	 * Reads the current text of the view with this id; the view must be a TextView or the cast
	 * fails.
	 */
	private String text(String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	/**
	 * Item 3 of view_pager leads from the guide on, so home tabs such as rl_diy can then be
	 * clicked.
	 */
	private void toHome() {
		app.start();
		app.item("view_pager", 3);
	}

	/** Taps the card of the DIY tab's vertical pager at this position. */
	private void tapDiyCard(int position) {
		// Position 0 of vp_big_type is the teapot card and position 1 the pack designer card; item
		// 0 of vp_item then taps the card on that page.
		app.item("vp_big_type", position);
		app.item("vp_item", 0);
	}

	@Test
	public void diyTabCardsOpenTheTeapotAndThePackDesigners() throws Exception {
		toHome();
		app.click("rl_diy");
		tapDiyCard(0);
		assertTrue(app.current() instanceof TeapotArtisanListActivity);
		// Opening the teapot list requests its main data for seller 3045703.
		assertTrue(log().contains("custom?getRedwareMain {\"sellerId\":\"3045703\"}"));
		app.back();
		tapDiyCard(1);
		assertTrue(app.current() instanceof DiySceneListActivity);
	}

	@Test
	public void sceneListShowsScenesAndOpensASceneWithItsPacks() throws Exception {
		app.open(new Intent(RuntimeEnvironment.getApplication(), DiySceneListActivity.class));
		ListView list = (ListView) app.find("list_view");
		// The scene list loads two scenes, and my works sends a visitor to login.
		assertEquals(2, list.getAdapter().getCount());
		app.click("tv_my_work");
		assertTrue("my works need a login", app.current() instanceof IdentifyLoginActivity);
		app.back();
		app.item("list_view", 0);
		assertTrue(app.current() instanceof DiySceneDetailActivity);
		assertEquals("http://picture.appserver.example/dingzhi/scene/sc1.html",
				shadowOf((WebView) app.find("wv")).getLastLoadedUrl());
		outsideLinkLeavesTheView(app, (WebView) app.find("wv"));
		app.click("ll_pack_show");
		assertTrue(app.current() instanceof DiyPackShowActivity);
		// The pack showcase requests the pictures of the scene it came from, sc1.
		assertTrue(log().contains("diy?showImgs {\"sceneId\":\"sc1\"}"));
	}

	@Test
	public void sceneDetailSharesAndSendsToReviewsAndTheLoginBeforeDesigning() throws Exception {
		app.open(sceneDetail());
		app.click("iv_share");
		// Share opens a dialog that the to-friend choice closes, designing sends a visitor to
		// login, and other designs open the review page with sceneId appended to its url.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		app.click("tv_to_friend");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		app.click("tv_self_diy");
		assertTrue("designing needs a login", app.current() instanceof IdentifyLoginActivity);
		app.back();
		app.click("ll_other_diy");
		assertTrue(app.current() instanceof JustWebActivity);
		assertEquals("http://static.example/common/dzpingjia/dzpingjia.html?sceneId=sc1",
				((JustWebConfig) app.current().getIntent().getParcelableExtra("config")).getUrl());
	}

	@Test
	public void packShowSwitchesPicturesByItselfAndByDragging() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyPackShowActivity.class);
		// the clock moves with the waits only, not with each frame the pictures' loading draws
		ShadowChoreographer.setPaused(true);
		app.open(intent.putExtra("sceneId", "sc1"));
		ListView list = (ListView) app.find("list_view");
		// Waits in 100 ms steps, at most 30 times, until the first pack is listed and its
		// slideshow index reaches 2, the last of its three pictures.
		for (int i = 0; i < 30 && (list.getAdapter().isEmpty() || ((DiyPackShow) list.getAdapter().getItem(0)).getCurrIndex() < 2); i++) {
			app.waitFor(100); // the slideshow steps on each second
		}
		DiyPackShow red = (DiyPackShow) list.getAdapter().getItem(0);
		assertEquals("红色喜庆款", ((TextView) list.getChildAt(0).findViewById(R.id.tv_pack_name)).getText().toString());
		assertEquals("the slideshow reaches the last picture", 2, red.getCurrIndex());
		assertEquals("左右滑动可切换图片", ShadowToast.getTextOfLatestToast());
		// a drag left steps the three pictures on from the last to the first, a drag right back
		app.swipe("iv_bg", "left");
		assertEquals(0, red.getCurrIndex());
		app.swipe("iv_bg", "right");
		assertEquals(2, red.getCurrIndex());
		// A full second later the index is still 2, although the slideshow steps each second while
		// running.
		app.waitFor(1000);
		assertEquals("a touch ends the slideshow", 2, red.getCurrIndex());
	}

	/**
	 * Carries what the scene detail screen reads: the page url, the scene id, and the share title,
	 * description, picture and link used by the share dialog.
	 */
	private Intent sceneDetail() {
		return new Intent(RuntimeEnvironment.getApplication(), DiySceneDetailActivity.class)
				.putExtra("url", "http://picture.appserver.example/dingzhi/scene/sc1.html").putExtra("sceneId", "sc1")
				.putExtra("shareTitle", "婚礼伴手礼茶包").putExtra("shareDes", "把祝福印在茶包上")
				.putExtra("shareBmpUrl", "http://picture.appserver.example/img/scene_wedding.jpg")
				.putExtra("shareUrl", "http://picture.appserver.example/dingzhi/scene/share_sc1.html");
	}

	/** Draws the view as the screen would, which is when DiyView fetches its pictures. */
	private void render(View v) {
		// The first draw starts the picture fetches, settle lets them finish, and the second draw
		// paints with them; a view of zero width or height makes createBitmap throw.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		app.settle();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void designAPackPreviewItAndSaveItAsAWork() throws Exception {
		// An 800x600 album picture is handed to app.photo; picking item 1 of gridview later gives
		// the clear-print message, while the 200-wide pick in the next test gives the low-quality
		// one.
		File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", album);
		app.photo(album.getPath());
		login("13800138000");
		app.open(new Intent(RuntimeEnvironment.getApplication(), DiyEditActivity.class).putExtra("sceneId", "sc1"));
		assertTrue(log().contains("diy?diyParamInfo {\"sceneId\":\"sc1\",\"phoneNum\":\"13800138000\"}"));
		app.back(); // the pack dialog
		assertEquals("方形茶包-囍字款", text("tv_mould_name"));
		app.tap("diy_view", 160, 274); // the greeting
		app.type("et_diy", "永结同心");
		app.click("tv_kai_font");
		app.click("iv_sure");
		app.tap("diy_view", 160, 146); // the photo
		// Tapping the photo area starts the picker with an outputX extra of 400.
		assertEquals(400, app.current().getIntent().getIntExtra("outputX", 0));
		app.item("gridview", 1); // the album's photo, cut by the crop app
		assertEquals("图片清晰，打印效果好", text("tv_print_quality"));
		app.click("tv_preview");
		assertTrue(app.current() instanceof DiyPreviewActivity);
		assertEquals("方形茶包-囍字款", text("tv_mould_name"));
		app.click("ll_save_work");
		// The saved work lists each edit area: ea1 carries the uploaded photo url and no letter,
		// and ea2 carries the greeting with letterFont 2, chosen by tv_kai_font, and no image.
		assertTrue(log().contains("diy?saveMyDiyWork {\"sceneId\":\"sc1\",\"packId\":\"pk1\",\"mouldId\":\"m1\""));
		assertTrue(log().contains("{\"editAreaId\":\"ea1\",\"letter\":\"\",\"imgUrl\":\"http://picture.appserver.example/upload/"));
		assertTrue(log().contains("\"picQual\":\"1\"},{\"editAreaId\":\"ea2\",\"letter\":\"永结同心\",\"imgUrl\":\"\",\"letterFont\":\"2\""));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	/** Returns a photo of this width from the photo picker, as its crop step would (width 0: an empty file). */
	private void pickPhoto(int width, int height) throws Exception {
		Activity pick = app.current();
		assertTrue(pick instanceof GetPhotoActivity);
		// The width is part of the file name, so each size gets its own file; width 0 writes a
		// zero-byte file that does not decode as an image.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + width + ".png");
		if (width > 0)
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", photo);
		else
			Files.write(photo.toPath(), new byte[0]);
		// The calling screen reads the photo path from preferences, not from a result intent, so
		// only RESULT_OK is set before the picker finishes; settle lets the caller handle the
		// return.
		PrefersConfig.getInstance().setPhotoPath(photo.getPath());
		pick.setResult(Activity.RESULT_OK);
		pick.finish();
		app.settle();
	}

	@Test
	public void anUnfinishedDesignWarnsBeforeOrderingAndASmallPhotoPrintsBadly() throws Exception {
		login("13800138000");
		app.open(new Intent(RuntimeEnvironment.getApplication(), DiyEditActivity.class).putExtra("sceneId", "sc1"));
		app.back();
		// The design view is drawn so its pictures are loaded before the preview.
		render(app.find("diy_view"));
		app.click("tv_preview");
		app.click("tv_place_order");
		// Ordering an unfinished design asks for confirmation, and accepting it opens the order
		// screen.
		assertEquals("作品尚未完成，仍要继续吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		app.text("确定");
		assertTrue(app.current() instanceof DiyPlaceOrderActivity);
		// Splitting on upload/document gives one more part than there are matches, so length minus
		// one counts the uploads: here exactly one.
		assertEquals("only the composite picture goes up", 1, log().split("upload/document").length - 1);
		app.click("iv_back");
		app.click("ll_edit_again");
		// Back in the editor, a 200x150 photo gives the low-quality message.
		app.tap("diy_view", 160, 146);
		pickPhoto(200, 150);
		assertEquals("图片清晰度低，打印效果差", text("tv_print_quality"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aMouldPictureOnThePhoneIsFittedAHairlineGreetingDrawsAndAnEmptyPhotoPrintsBadly() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mould.png");
		ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), "png", picture);
		// Mould m1's record is changed in the server data: its picture url becomes a 600x800 file
		// in the cache, and its second edit area is given a height of 1.
		JsonObject mould = ShopJobsTest.record(server, "moulds", "mouldId", "m1");
		mould.addProperty("mouldImgUrl", picture.getPath());
		mould.getAsJsonArray("editAreaList").get(1).getAsJsonObject().addProperty("height", 1);
		login("13800138000");
		app.open(new Intent(RuntimeEnvironment.getApplication(), DiyEditActivity.class).putExtra("sceneId", "sc1"));
		app.back();
		render(app.find("diy_view"));
		app.tap("diy_view", 160, 146); // the photo
		pickPhoto(0, 0); // a crop that left an empty file behind
		assertEquals("图片清晰度低，打印效果差", text("tv_print_quality"));
	}

	@Test
	public void myWorksConfirmAnEffectPictureAndDeleteAWork() throws Exception {
		login("13800138000");
		app.open(new Intent(RuntimeEnvironment.getApplication(), WorkListActivity.class));
		ListView list = (ListView) app.find("list_view");
		// Two works load and contact service opens the chatting screen. Confirming sends w2 and
		// shows the confirmed mark on the second row, and deleting after its dialog sends w1 and
		// leaves one work.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("方形茶包-囍字款", text("tv_work_name"));
		app.text("联系客服");
		assertTrue(app.current() instanceof StandInChattingActivity);
		app.back();
		app.text("确认效果图");
		assertTrue(log().contains("business?confirmImpressPic {\"workId\":\"w2\"}"));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_already_sure).getVisibility());
		app.text("删除");
		app.text("确定");
		assertTrue(log().contains("diy?deleteMyDiyWork {\"workId\":\"w1\",\"phoneNum\":\"13800138000\"}"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void orderAWorkWithATeaAReceiverAndTheBestCoupon() throws Exception {
		login("13800138000");
		app.open(new Intent(RuntimeEnvironment.getApplication(), WorkListActivity.class));
		app.text("购买");
		assertTrue(app.current() instanceof DiyPlaceOrderActivity);
		app.item("list_view", 1); // the tea list opens by itself
		assertEquals("滇红工夫", text("tv_tea_type"));
		assertEquals("婚礼伴手礼茶包", text("tv_product_name"));
		// The count starts at 20, the minimum, so minus is refused with a toast; 20 and scene sc1
		// go into the coupon request.
		assertEquals("20", text("tv_buy_count"));
		assertTrue(log().contains("\"buyCount\":20,\"sceneId\":\"sc1\""));
		assertEquals("1张可用", text("tv_available_coupon"));
		assertEquals("￥126.00", text("tv_really_pay"));
		app.click("iv_minus");
		assertEquals("至少购买20", ShadowToast.getTextOfLatestToast());
		app.click("tv_sure");
		// Submitting without a receiver is refused, and the add hint stays until an address is
		// picked.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		assertTrue(app.find("tv_add").isShown());
		app.click("ll_select_receiver");
		app.item("addressList_listview", 0);
		assertEquals("张品茶", text("tv_receiver_name"));
		assertFalse("the hint goes once a receiver is picked", app.find("tv_add").isShown());
		app.type("et_leave_msg", "节前送到");
		app.click("tv_sure");
		assertTrue(log().contains("\"teaId\":\"dt2\""));
		// Only platform coupon c3 is applied, and the shop coupon id stays empty.
		assertTrue(log().contains("\"shopCouponId\":\"\",\"platformCouponId\":\"c3\""));
		assertEquals("DoPayActivity2", app.current().getClass().getSimpleName());
		// The created order is looked up in the server records by the orderId the pay screen
		// received.
		JsonObject order = ShopJobsTest.record(server, "orders", "orderId", app.current().getIntent().getStringExtra("orderId"));
		assertEquals("less the coupon", "126", order.get("payCash").getAsString());
		app.open(ShopJobsTest.screen("com.dallara.activity.MyOrderActivity"));
		// The order list shows the order unpaid and customised at 6.80 a pack times 20 with a
		// 30-minute pay window; 6.80 x 20 = 136, so the 126.00 total is 10 less once the coupon is
		// taken.
		assertTrue(app.screen(), app.screen().contains("原茶 | 待付款 | 定制 | 婚礼伴手礼茶包 | ￥6.80 | x20 | 剩余付款时间：00:30:00 | 合计：￥126.00"));
		app.open(diyOrder(order.get("orderCode").getAsString()));
		assertEquals("滇红工夫·3克/包", text("tv_tea_name"));
		assertEquals("茶币抵扣：￥0", text("tv_coin"));
		assertEquals("买家留言：节前送到", text("tv_leave_msg"));
	}

	@Test
	public void buyingAPackAgainOffersTheTeasOfItsPack() throws Exception {
		login("13800138000");
		// Opened with existing order D3002, the screen lists teas by that order's scene pack sp2,
		// which offers one tea.
		app.open(new Intent(RuntimeEnvironment.getApplication(), DiyPlaceOrderActivity.class).putExtra("orderId", "D3002"));
		app.click("rl_tea_type");
		assertTrue(log(), log().contains("diy?teaLeafList {\"scenePackId\":\"sp2\""));
		assertEquals(1, ((ListView) app.find("list_view")).getAdapter().getCount());
		app.item("list_view", 0);
		assertEquals("西湖龙井", text("tv_tea_type"));
	}

	@Test
	public void effectPicturePopupOnHomeConfirmsThePicture() throws Exception {
		toHome();
		login("13800138000");
		// Logging in on home shows the effect-picture popup for a teapot order, and confirming
		// sends that order's id.
		assertEquals("西施壶", text("tv_teapot_artisan"));
		app.click("tv_sure");
		assertTrue(log().contains("business?confirmImpressPic {\"orderId\":\"O1602200006\"}"));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	private Intent diyOrder(String orderCode) {
		return new Intent(RuntimeEnvironment.getApplication(), DiyNormalOrderActivity.class).putExtra("orderCode", orderCode);
	}

	@Test
	public void shippedPackOrderShowsLogisticsThenConfirmedLeadsToTheReview() throws Exception {
		login("13800138000");
		app.open(diyOrder("DC3001"));
		// DC3001 is shipped: there is no pay button, logistics show the express code, and
		// confirming receipt sends the code and opens the review.
		assertEquals("订单编号：DC3001", text("tv_order_code"));
		assertEquals("婚礼伴手礼茶包", text("tv_product_name"));
		assertEquals(View.GONE, app.find("tv_to_pay").getVisibility());
		app.click("tv_logistics_inquire");
		assertTrue(app.current() instanceof DiyLogisticsActivity);
		assertEquals("SF1000200031", text("tv_express_code"));
		app.back();
		app.click("tv_recognize_receive");
		assertTrue(log().contains("business?confirmHarvest {\"orderCode\":\"DC3001\"}"));
		assertTrue(app.current() instanceof DiyGoodsCommentActivity);
		assertEquals("西湖龙井 3克/包", text("tv_tea_name"));
	}

	@Test
	public void unpaidPackOrderCountsDownAndCanBeCancelled() throws Exception {
		login("13800138000");
		app.open(diyOrder("DC3002"));
		// DC3002 is unpaid: after 2.1 seconds of waiting the countdown text is set, and cancelling
		// sends the order code and closes the screen.
		assertEquals(View.VISIBLE, app.find("tv_to_pay").getVisibility());
		app.waitFor(2100);
		assertTrue(text("tv_left_time"), text("tv_left_time").startsWith("剩余付款时间："));
		app.click("tv_to_cancel");
		assertTrue(log().contains("business?cancalOrder {\"orderCode\":\"DC3002\"}"));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!(app.current() instanceof DiyNormalOrderActivity));
	}

	@Test
	public void reviewAReceivedPackOrderEarnsTeaCoinsThenItCanBeBoughtAgain() throws Exception {
		login("13800138000");
		app.open(diyOrder("DC3001"));
		app.click("tv_recognize_receive");
		app.click("tv_submit");
		// An empty review is refused. A five-star rating is sent as goodsScore 10, and 10 tea
		// coins are added with getType 24.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		app.type("et_input_comment", "包装精美，茶也好喝");
		((RatingBar) app.find("rb_goods_stars")).setRating(5);
		app.click("tv_submit");
		assertTrue(log(), log().contains("diy?evaluationDiyOrder {\"orderId\":\"D3001\",\"goodsScore\":10"));
		assertTrue(log().contains("score?add {\"phoneNum\":\"13800138000\",\"score\":10,\"getType\":\"24\""));
		assertEquals("恭喜您获取10茶币", ShadowToast.getTextOfLatestToast());
		assertTrue(!(app.current() instanceof DiyGoodsCommentActivity));

		app.open(diyOrder("DC3001"));
		// Reopened, the reviewed order hides its review button, and buying again requests that
		// order and reloads the coupons for 20 packs of sc1.
		assertEquals(View.GONE, app.find("tv_to_comment").getVisibility());
		app.click("tv_buy_again");
		assertTrue(app.current() instanceof DiyPlaceOrderActivity);
		assertTrue(log().contains("diy?buyDiyAgain {\"orderId\":\"D3001\"}"));
		assertEquals("婚礼伴手礼茶包", text("tv_product_name"));
		assertTrue(log().contains("business?addCustomizationOrderCouponInfos {\"phoneNum\":\"13800138000\",\"buyCount\":20,\"sceneId\":\"sc1\""));
		// Every dialog shown is checked, so a progress dialog still open after the coupons load
		// fails the test.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("the coupons' loading dialog is gone", d instanceof ProgressDialog && d.isShowing());
		}
	}

	@Test
	public void editingASavedWorkUpdatesItWithItsAreas() throws Exception {
		login("13800138000");
		app.open(new Intent(RuntimeEnvironment.getApplication(), WorkListActivity.class));
		app.text("编辑");
		// Editing w1 loads its details, and saving sends an update for w1 rather than a new work;
		// ea1 keeps a photo url and ea2 takes the new greeting.
		assertTrue(log().contains("diy?myWorkDes {\"workId\":\"w1\",\"phoneNum\":\"13800138000\"}"));
		assertEquals("方形茶包-囍字款", text("tv_mould_name"));
		app.tap("diy_view", 160, 274);
		assertEquals("the saved greeting is offered for editing", "百年好合", text("et_diy"));
		app.type("et_diy", "白头偕老");
		app.click("iv_sure");
		app.click("tv_preview");
		app.click("ll_save_work");
		assertTrue(log(), log().contains("diy?updateMyDiyWork {\"workId\":\"w1\""));
		assertTrue(log().contains("{\"editAreaId\":\"ea1\",\"letter\":\"\",\"imgUrl\":\"http://"));
		assertTrue(log().contains("{\"editAreaId\":\"ea2\",\"letter\":\"白头偕老\""));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}
}
