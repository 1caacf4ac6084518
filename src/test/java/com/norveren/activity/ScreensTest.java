/*
 * Opens each activity the manifest declares, in turn, with the extras looked up by its simple
 * class name, and gathers failures instead of stopping at the first. At runtime it notes crashes
 * while opening, on other threads and on closing, and clickable picture buttons without a picture
 * or a label over them. It only prints screens that finished themselves at start. Afterwards a
 * static pass reads each screen's source and the sources it reaches, and reports ids passed to
 * findViewById that no layout in reach declares. The test fails once, listing every failure.
 */
package com.norveren.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.address.entity.AddressDetail;
import com.dallara.diy.entity.SaveEditParam;
import com.dallara.diy.entity.SaveMouldParam;
import com.dallara.diy_teapot.entity.Material;
import com.dallara.entity.Coupon;
import com.dallara.entity.ExchangeItem;
import com.dallara.entity.GoodsDetail;
import com.dallara.entity.GoodsForOrder;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.MyTeaMeetListInfo;
import com.dallara.entity.MyTeaSmpleListInfo;
import com.dallara.entity.PrePurchaseProductSeri;
import com.dallara.image.ImgPathHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens every activity the manifest declares, with the extras its callers pass, and fails on a crash
 * or on a view that a screen's code (or a fragment, adapter or helper it creates) looks up and the
 * layouts it inflates lack.
 */
public class ScreensTest extends AppTestBase {

	@Test
	public void everyDeclaredScreenOpensAndFindsItsViews() throws Exception {
		login("13800138000");
		// The stack must be empty before each open, because the check after it compares the first
		// open activity with the screen just started.
		closeAll();
		List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Crashes on other threads land in this list instead of ending the run. The list is
		// synchronized because those threads add to it, and the old handler comes back in the
		// finally block so later tests keep it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		List<String> failures = new ArrayList<>();
		List<String> selfFinished = new ArrayList<>();
		ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
				RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		Map<String, Object[]> extras = extras();
		try {
			for (ActivityInfo info : declared) {
				Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name);
				// The key is the simple name: com.example.x.DoPayActivity2 looks up
				// "DoPayActivity2". Screens without an entry open with no extras, since putExtras
				// returns on null.
				putExtras(intent, extras.get(info.name.substring(info.name.lastIndexOf('.') + 1)));
				try {
					app.open(intent);
					List<Activity> open = app.activities();
					// A screen that is gone, or not first, right after opening is only listed in
					// the printed summary, not counted as a failure.
					if (open.isEmpty() || !open.get(0).getClass().getName().equals(info.name)) {
						selfFinished.add(info.name);
					}
					// Runs while the screen is still open, since it reads the views shown now.
					failures.addAll(wordlessButtons(info.name));
				} catch (Throwable e) {
					failures.add(info.name + " crashed: " + trace(e));
				}
				// Checked after each screen so that a crash on another thread is charged to the
				// screen that caused it; only the first is reported and the rest are dropped.
				if (!uncaught.isEmpty()) {
					failures.add(info.name + " crashed off the main thread: " + trace(uncaught.get(0)));
					uncaught.clear();
				}
				try {
					closeAll();
				} catch (Throwable e) {
					failures.add(info.name + " crashed on closing: " + trace(e));
					// A fresh driver replaces one left in an unknown state, so the remaining
					// screens still get opened.
					app = new AppDriver(server, System.out);
				}
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		System.out.println("ScreensTest: " + declared.length + " screens opened; finished themselves at start: " + selfFinished);
		// The static pass runs after all screens are opened and closed, so its failures come after
		// the runtime ones in the message.
		failures.addAll(missingViews(declared));
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}

	/** Views that show a picture the member or the server gives (a head photo, a cover), not a fixed one. */
	private static final Set<String> PICTURE_SLOTS = new HashSet<>(Arrays.asList("iv", "iv_head", "iv_cover"));

	/** Picture buttons that show neither a picture nor a label over them: a finger can't tell what they do. */
	private List<String> wordlessButtons(String screen) {
		// Labels are shown text views with at least one character.
		List<View> labels = app.views(v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0);
		List<String> failures = new ArrayList<>();
		// Candidates are shown, clickable image views with no drawable but with a content
		// description.
		for (View b : app.views(v -> v instanceof ImageView && v.isShown() && v.hasOnClickListeners()
				&& ((ImageView) v).getDrawable() == null && v.getContentDescription() != null)) {
			// Slots listed in PICTURE_SLOTS are skipped by their id name, because their picture
			// comes from member or server data and may be missing at test time.
			String name = b.getResources().getResourceEntryName(b.getId());
			if (PICTURE_SLOTS.contains(name)) {
				continue;
			}
			Rect r = new Rect();
			b.getGlobalVisibleRect(r);
			boolean labelled = false;
			for (View l : labels) {
				Rect lr = new Rect();
				// A button counts as labelled when some label's visible rect contains its centre:
				// a button at (0,0)-(100,40) has centre (50,20), and a label at (10,5)-(90,35)
				// covers it. A label that is not visible has getGlobalVisibleRect return false and
				// covers nothing.
				labelled |= l.getGlobalVisibleRect(lr) && lr.contains(r.centerX(), r.centerY());
			}
			if (!labelled) {
				failures.add(screen + ": " + name + " (" + b.getContentDescription() + ") shows no word");
			}
		}
		return failures;
	}

	/**
	 * Finishes from the last activity to the first, then settles the driver before the next screen
	 * is opened.
	 */
	private void closeAll() {
		List<Activity> open = app.activities();
		for (int i = open.size() - 1; i >= 0; i--) {
			open.get(i).finish();
		}
		app.settle();
	}

	/**
	 * Keeps a report short: the exception line, then the first three frames always, plus any frame
	 * in the app's packages, until six app frames are kept. A 40-frame trace whose frames 0-2 are
	 * library and frames 10 and 11 are the app's gives five "at" lines.
	 */
	private static String trace(Throwable e) {
		StringBuilder sb = new StringBuilder(e.toString());
		// the first frames, then the app's own
		StackTraceElement[] st = e.getStackTrace();
		int own = 0;
		for (int i = 0; i < st.length && own < 6; i++) {
			boolean app = st[i].getClassName().startsWith("com.dallara") || st[i].getClassName().startsWith("com.norveren.activity.wxapi");
			if (i < 3 || app) {
				sb.append("\n\tat ").append(st[i]);
				own += app ? 1 : 0;
			}
		}
		// Each cause is added the same way; a cause that is the exception itself is not followed.
		if (e.getCause() != null && e.getCause() != e) {
			sb.append("\ncaused by ").append(trace(e.getCause()));
		}
		return sb.toString();
	}

	// ---- the extras each screen's callers pass (one representative caller each) ----

	private static final Gson GSON = new Gson();
	/**
	 * One picture address, shared by every extra below that needs an image.
	 */
	private static final String PIC = "http://picture.appserver.example/img/goods_g101_1.jpg";

	/**
	 * Gson reads leniently here, so the unquoted keys and single-quoted strings in the texts below
	 * parse.
	 */
	private static <T> T json(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}

	/**
	 * Returns an ArrayList that can be changed, the type putExtras needs to pick a list extra.
	 */
	private static <T> ArrayList<T> list(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	/**
	 * Maps a simple class name to a flat array of alternating keys and values. Each value's Java
	 * type picks the Intent overload in putExtras, so 880D becomes a double extra and 35 an int
	 * extra.
	 */
	private static Map<String, Object[]> extras() {
		GoodsForOrder goods = json("{goodsId:'g101',cartId:'',goodsName:'冰岛古树普洱生茶',goodsDes:'云南临沧·2015年春茶',price:398,"
				+ "buyCount:1,shopId:'s01',skuId:'skug101',skuDes:'',goodsImgUrl:'" + PIC + "',isDiy:0,bigSpec:0}", GoodsForOrder.class);
		GoodsForOrder cartGoods = json("{goodsId:'g102',cartId:'cart1',goodsName:'武夷山大红袍',goodsDes:'岩茶',price:268,"
				+ "buyCount:2,shopId:'s01',skuId:'skug102',skuDes:'',goodsImgUrl:'" + PIC + "',isDiy:0,bigSpec:0}", GoodsForOrder.class);
		Coupon coupon = json("{couponId:'c1',shopId:'s01',shopName:'云岭茶庄',couponStartTime:'2016-01-01 00:00:00',"
				+ "couponEndTime:'2030-12-31 23:59:59',couponRequireCash:200,couponUsableCash:20,sortId:'3',alreadyGot:1}", Coupon.class);
		// the old order screens (OrderDetailActivity, DoPayActivity) show pre-purchase orders
		String[] order = { "orderId", "PO1602280001" };
		String[] share = { "shareTitle", "冰岛古树普洱生茶", "shareDescribe", "云南临沧·2015年春茶", "bmpUrl", PIC };
		Object[] teapot = { "potId", "pot1", "goodsUrl", "http://picture.appserver.example/img/pot_pot1.jpg", "goodsName", "朱泥西施壶",
				"artisanName", "王艺人", "customId", "mp1", "customOptionStr", "朱泥", "drawText", "清心", "price", 880D, "time", 35 };
		Map<String, Object[]> m = new HashMap<>();
		m.put("AddTagActivity", new Object[] { "isFromHome", true });
		m.put("AfterSaleRequestActivity", new Object[] { "orderId", "PO1602280001", "goodsId", "p203", "hasRequested", false });
		m.put("BrowsePicsActivity", new Object[] { "PathList", list(new ImgPathHelper("orginal", "goods_g101_1.jpg", PIC)), "CurIndex", 0 });
		m.put("CartOrderActivity", new Object[] { "goodsList", list(cartGoods) });
		m.put("ChangeGroupNameActivity", new Object[] { "groupId", "2001", "groupName", "周末茶话会" });
		m.put("CoinWebActivity", new Object[] { "title", "我的茶币", "url",
				"http://picture.shop.example/151211/chabi/index.html?phoneNum=13800138000" });
		m.put("DirectOrderActivity", new Object[] { "goods", goods });
		// concat appends order's key and value after the others; a String[] can be passed where
		// Object[] is expected.
		m.put("DoPayActivity", concat(new Object[] { "goodsId", "g101", "needRequest", true }, order, share));
		m.put("DoPayActivity2", concat(new Object[] { "remainPayTime", 1800, "bigSpec", 1 }, order));
		m.put("ExchangeActivity", new Object[] { "exchangeItem", json("{id:'e1',name:'茶则茶针套装',imgUrl:'" + PIC
				+ "',note:'竹制 六君子',price:'￥68',score:'3000',enabledTimeFrom:'2016-01-01 00:00:00',enabledTimeTo:'2030-12-31 23:59:59',"
				+ "exchangedCount:'21',remainCount:'79',status:1,limitInEnabled:1}", ExchangeItem.class) });
		m.put("GetPhotoActivity", new Object[] { "isFromHome", true, "isNeedTag", true });
		m.put("GiveRewardActivity", new Object[] { "targetUserId", "1003", "targetUserTel", "13700000003", "shareId", "3003" });
		m.put("GoodsCommentActivity", new Object[] { "order_id", "PO1602280001", "product_pic", PIC, "product_name", "冰岛古树普洱生茶",
				"product_introduce", "云南临沧·2015年春茶", "product_price", "398", "buy_count", "1" });
		m.put("GoodsDetailActivity", new Object[] { "goodsId", "p203", "goodsType", "2" });
		m.put("GoodsDetailActivity2", new Object[] { "goodsId", "g101" });
		m.put("GoodsDetailActivity3", new Object[] { "detail", json("{goodsId:'g101',shopId:'s01',skuid:'skug101',goodsName:'冰岛古树普洱生茶',"
				+ "goodsDes:'云南临沧·2015年春茶',goodsPrice:'398',goodsImgUrls:'" + PIC + "',goodRemark:'98%',serviceId:'原茶app:客服',"
				+ "hasCoupon:'1',bigSpec:0,isUp:'1',saleOut:'1',goodsSpec:'规格：250克'}", GoodsDetail.class), "cartNum", 2, "type", 0 });
		// A list of strings, so putExtras makes it a string list extra.
		m.put("GroupAddMemberActivity", new Object[] { "isCreated", false, "stableMemberIds", list("1001", "1002", "1003"),
				"groupId", "2001", "groupName", "周末茶话会" });
		m.put("GroupChatActivity", new Object[] { "groupId", "2001", "groupName", "周末茶话会" });
		m.put("GroupDetailActivity", new Object[] { "groupId", "2001", "groupName", "周末茶话会" });
		m.put("InvoiceActivity", new Object[] { "invoiceName", "", "type", 0 });
		m.put("JustWebActivity", new Object[] { "config", new JustWebConfig("绿茶冲泡的水温与投茶量",
				"http://picture.appserver.example/article/k1.html", 0, "http://picture.appserver.example/article/share/k1.html",
				"绿茶冲泡的水温与投茶量", "80℃的水最能保留龙井的鲜爽", PIC, 0) });
		m.put("KnowledgeSearchActivity", new Object[] { "key", "冲泡" });
		m.put("LogisticsActivity", new Object[] { "orderCode", "O1602250003" });
		m.put("LogisticsInquireActivity", new Object[] { "orderId", "PO1602280001", "orderCode", "PO1602280001", "expressCompany", "顺丰速运",
				"expressNum", "SF1000200030", "goodsPicUrl", PIC, "goodsName", "冰岛古树普洱生茶", "goodsPrice", "398", "buyCount", "1",
				"goodsIntroduce", "云南临沧·2015年春茶" });
		m.put("ModifyFriendRemarkActivity", new Object[] { "FriendName", "老普", "FriendMemId", "1002" });
		m.put("MyOrderActivity", new Object[] { "index", 1 });
		// The empty list still becomes a parcelable list extra, because putExtras treats an empty
		// ArrayList as parcelable.
		m.put("OrderCouponActivity", new Object[] { "ableList", list(coupon), "unableList", new ArrayList<Coupon>() });
		// The two-entry order array is used as it stands: key orderId, value PO1602280001.
		m.put("OrderDetailActivity", order);
		m.put("OrderDetailActivity2", new Object[] { "orderCode", "O1603050001", "orderType", "0", "shopId", "s01" });
		m.put("OrderHistoryActivity", new Object[] { "index", 0 });
		m.put("PaySuccessActivity", concat(new Object[] { "payMoney", "398.00", "receiverName", "张品茶", "receiverTel", "13800138000",
				"receiverAddress", "浙江省杭州市西湖区龙井路1号", "shareUrl",
				"http://picture.appserver.example/yuanchaPlatform/goods/index.html?goodsId=g101" }, share));
		m.put("PersonDetailActivity", new Object[] { "userId", "1003" });
		m.put("PlaceOrderActivity", new Object[] { "goodsId", "p201" });
		m.put("PlaceOrderGoodsActivity", new Object[] { "list", list(cartGoods), "buyCount", 2 });
		m.put("ProductDetailActivity", new Object[] { "productId", "n1", "viewType", "1" });
		m.put("ProductListActivity", new Object[] { "memberId", "1005" });
		m.put("RewardManActivity", new Object[] { "shareId", "3002" });
		m.put("ScreeningTeaActivity", new Object[] { "firstIndex", 0, "secondIndex", 0 });
		m.put("SearchFriendOneNumActivity", new Object[] { "PhoneNum", "13700000003", "Name", "茶友小林", "Relation", "0",
				"UserMemberId", "1003" });
		m.put("SearchResultActivity2", new Object[] { "key", "普洱" });
		m.put("SearchTopicActivity", new Object[] { "tagText", "晒茶" });
		m.put("SeeLocActivity", new Object[] { "Addr", "江苏省宜兴市丁蜀镇", "Lon", "119.8560", "Lat", "31.3420" });
		m.put("SendInfoToAddFriendActivity", new Object[] { "TgtId", "1003" });
		m.put("SetNickActivity", new Object[] { "headPath", "" });
		m.put("SetSexActivity", new Object[] { "headPath", "", "nick", "品茶人" });
		m.put("SetAgeActivity", new Object[] { "headPath", "", "nick", "品茶人", "sex", 1 });
		m.put("SetLikeActivity", new Object[] { "headPath", "", "nick", "品茶人", "sex", 1, "age", "80后" });
		m.put("ShopDetailActivity", new Object[] { "phoneNum", "13600000005", "distance", "1200" });
		m.put("ShopDetailActivity2", new Object[] { "shopId", "s01" });
		m.put("ShopGoodsActivity", new Object[] { "shopId", "s01" });
		m.put("SingleChatActivity", new Object[] { "targetId", "1002", "targetName", "老普",
				"targetHeadUrl", "http://picture.appserver.example/img/head_1002.jpg" });
		m.put("TeaGiftTakeActivity", new Object[] { "giftId", "g5001", "giftUrl", "http://picture.appserver.example/img/gift_longjing.jpg" });
		m.put("TeaLookerActivity", new Object[] { "activityId", "n1" });
		m.put("TeaMeetDetailActivity", new Object[] { "detail", json("{activityId:'tp1',nickName:'西湖龙井茶社',headUrl:'" + PIC
				+ "',imgUrl:'" + PIC + "',title:'龙井问茶·春茶品鉴会',storeid:'s03',phone:'13800138000',name:'张品茶',"
				+ "enrollTime:'2016-03-05 10:00:00',sellerId:'s03',createTime:'2016-03-05 10:00:00',briefAddress:'杭州·龙井村'}",
				MyTeaMeetListInfo.class) });
		m.put("TeaMeetListActivity", new Object[] { "desc", "与茶友面对面，品茶论道" });
		m.put("TeaSendDetailActivity", new Object[] { "detail", json("{activityId:'ts1',nickName:'武夷岩茶坊',headUrl:'" + PIC
				+ "',imgUrl:'" + PIC + "',title:'肉桂茶样免费领',storeid:'s02',phone:'13800138000',name:'张品茶',orderNum:'1',"
				+ "address:'浙江省杭州市西湖区龙井路1号',payWay:'1',payTime:'2016-03-06 10:00:00',payPrice:'10',"
				+ "createTime:'2016-03-06 10:00:00'}", MyTeaSmpleListInfo.class) });
		m.put("TeaSendListActivity", new Object[] { "desc", "免费领取茶样" });
		m.put("TeaWebDetailActivity", new Object[] { "inType", "meet", "url",
				"http://picture.teahouse.example/chashangtong/tea_party/index.html?sellerId=s03&activityId=tp1" });
		m.put("TopicDetailActivity", new Object[] { "shareId", "3003" });
		m.put("TopicListActivity", new Object[] { "userId", "1003", "headUrl", "http://picture.appserver.example/img/head_1003.jpg",
				"nick", "茶友小林", "sex", "0", "tel", "13700000003" });
		m.put("WriteRemarkActivity", new Object[] { "goodsImgUrl", PIC, "goodsName", "冰岛古树普洱生茶", "goodsPrice", "398",
				"goodsId", "g101", "orderId", "O1602100004" });
		m.put("ZeroBuyActivity", new Object[] { "title", "一元夺宝", "url", "http://picture.app.example/151211/duobao/index.html", "type", 0 });
		m.put("paySuccess2Activity", new Object[] { "inType", "sample" });
		m.put("AddressAddActivity", new Object[] { "selectType", 6 });
		m.put("AddressEditActivity", new Object[] { "selectType", 6, "addressInfo", json("{id:'a1',phoneNum:'13800138000',"
				+ "recvPersonName:'张品茶',recvPhoneNum:'13800138000',province:'浙江省',provinceCode:'330000',city:'杭州市',"
				+ "cityCode:'330100',district:'西湖区',districtCode:'330106',detailAddress:'龙井路1号'}", AddressDetail.class) });
		m.put("AddressManagementActivity", new Object[] { "selectType", 6 });
		m.put("DiyAbnormalOrderActivity", new Object[] { "orderId", "O1602200006" });
		m.put("DiyDoPayActivity", new Object[] { "orderId", "O1602200006", "remainPayTime", 1800, "type", 1 });
		m.put("DiyEditActivity", new Object[] { "sceneId", "sc1" });
		m.put("DiyGoodsCommentActivity", new Object[] { "order_id", "O1602200006", "product_pic", PIC, "product_name", "我的婚礼茶包",
				"tea_name", "西湖龙井", "product_price", "60", "buy_count", "1" });
		m.put("DiyLogisticsActivity", new Object[] { "expressName", "顺丰速运", "expressCode", "SF1000200030", "teaName", "西湖龙井",
				"picUrl", PIC, "productName", "我的婚礼茶包", "price", "60", "count", "1" });
		m.put("DiyNormalOrderActivity", new Object[] { "orderCode", "O1602200006" });
		m.put("DiyPackShowActivity", new Object[] { "sceneId", "sc1" });
		SaveMouldParam mould = new SaveMouldParam("sc1", "pk1", "m1", "sp1", "方形茶包-囍字款");
		m.put("DiyPlaceOrderActivity", new Object[] { "mouldParam", mould });
		m.put("DiyPreviewActivity", new Object[] { "params1", mould, "params2", list(json("{editAreaId:'ea2',letter:'百年好合',imgUrl:'',"
				+ "letterFont:'1',picQual:''}", SaveEditParam.class)) });
		m.put("DiySceneDetailActivity", new Object[] { "url", "http://picture.appserver.example/dingzhi/scene/sc1.html", "sceneId", "sc1",
				"shareTitle", "婚礼茶包", "shareDes", "定制你的婚礼茶包", "shareBmpUrl", PIC,
				"shareUrl", "http://picture.appserver.example/dingzhi/share/sc1.html" });
		m.put("ArtisanDetailActivity", new Object[] { "artisanId", "ca1" });
		m.put("SelectArtisanActivity", new Object[] { "sellerId", "3045703", "typeId", "pt1", "typeName", "西施" });
		m.put("SelectTeapotActivity", new Object[] { "artisanId", "ca1", "artisanName", "王艺人" });
		m.put("TeapotAbnormalOrderDetailActivity", new Object[] { "orderId", "O1602200006" });
		m.put("TeapotArtisanListActivity", new Object[] { "sellerId", "3045703" });
		// Both teapot screens get the same array, so they receive the same extras.
		m.put("TeapotDetailActivity", teapot);
		m.put("TeapotPlaceOrderActivity", teapot);
		m.put("TeapotDiyActivity", new Object[] { "potId", "pot1" });
		m.put("TeapotDiyOptionsShowActivity", new Object[] { "list", list(json("{itemId:'mp1',itemType:'potPug',itemName:'朱泥',"
				+ "itemImgUrl:'" + PIC + "',affectPrice:200,cycleTime:5,isReturn:1}", Material.class)), "index", 0 });
		m.put("TeapotGoodsCommentActivity", new Object[] { "order_id", "O1602200006", "product_pic", PIC, "product_name", "朱泥西施壶",
				"product_price", "880", "buy_count", "1", "artisan", "王艺人", "time", "35" });
		m.put("TeapotLogisticsActivity", new Object[] { "expressName", "顺丰速运", "expressCode", "SF1000200030", "picUrl", PIC,
				"productName", "朱泥西施壶", "price", "880", "count", "1", "artisan", "王艺人", "time", "35" });
		m.put("TeapotOrderDetailActivity", new Object[] { "orderCode", "O1602200006" });
		m.put("StandInChattingActivity", new Object[] { "contact", "13900000002" });
		return m;
	}

	/**
	 * Appends the arrays in the given order: {a, 1} and {b, 2} give {a, 1, b, 2}.
	 */
	private static Object[] concat(Object[]... parts) {
		List<Object> all = new ArrayList<>();
		for (Object[] p : parts) {
			all.addAll(Arrays.asList(p));
		}
		return all.toArray();
	}

	@SuppressWarnings("unchecked")
	private static void putExtras(Intent intent, Object[] kv) {
		if (kv == null) {
			return;
		}
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof String) {
				intent.putExtra(k, (String) v);
			} else if (v instanceof Integer) {
				intent.putExtra(k, (int) (Integer) v);
			} else if (v instanceof Boolean) {
				intent.putExtra(k, (boolean) (Boolean) v);
			} else if (v instanceof Double) {
				intent.putExtra(k, (double) (Double) v);
			} else if (v instanceof ArrayList && (((ArrayList<?>) v).isEmpty() || ((ArrayList<?>) v).get(0) instanceof Parcelable)) {
				intent.putParcelableArrayListExtra(k, (ArrayList<Parcelable>) v);
			} else if (v instanceof ArrayList) {
				intent.putStringArrayListExtra(k, (ArrayList<String>) v);
			} else if (v instanceof Parcelable) {
				intent.putExtra(k, (Parcelable) v);
			} else {
				intent.putExtra(k, (Serializable) v);
			}
		}
	}

	// ---- the static check: ids looked up against the layouts inflated ----

	private static final Pattern LAYOUT = Pattern.compile("R\\.layout\\.(\\w+)");
	/**
	 * Only ids written literally as R.id.name inside findViewById or findAndCastView are caught;
	 * an id held in a variable is not checked.
	 */
	private static final Pattern LOOKUP = Pattern.compile("(?:findViewById|findAndCastView)\\s*\\(\\s*R\\.id\\.(\\w+)");
	/**
	 * Group 1 holds the class in "new OrderAdapter(" or "new List<", group 2 the class in
	 * "OrderFragment.newInstance(". Either is kept only if resolve finds it among the project's
	 * sources.
	 */
	private static final Pattern CREATED = Pattern.compile("new\\s+([A-Z]\\w*)\\s*[(<]|\\b([A-Z]\\w*)\\.newInstance\\s*\\(");
	private static final Pattern IMPORT = Pattern.compile("import\\s+([\\w.]+)\\s*;");
	private static final Pattern XML_ID = Pattern.compile("android:id\\s*=\\s*\"@\\+?id/(\\w+)\"");
	private static final Pattern XML_INCLUDE = Pattern.compile("layout\\s*=\\s*\"@layout/(\\w+)\"");
	/**
	 * Custom views named by full class name in a layout tag; their sources are checked too.
	 */
	private static final Pattern XML_VIEW = Pattern.compile("<(com\\.dallara[\\w.]*)");
	/**
	 * A class is looked up first in the main sources, then in the stubs. resolve keeps only files
	 * under src, while screens and views named in layouts may come from either root.
	 */
	private static final String[] ROOTS = { "src/main/java", "stubs/java" };

	/** Per layout (with those it includes, over every qualifier folder): its ids, and the app's own views it names. */
	private final Map<String, Set<String>> layoutIds = new HashMap<>();
	/**
	 * Filled together with layoutIds by load; both hold only what load has read so far.
	 */
	private final Map<String, Set<String>> layoutViews = new HashMap<>();

	/**
	 * For each declared screen, each file of it and of what it creates (fragments, adapters, dialogs, helpers,
	 * and the app's views its layouts name): ids looked up that neither the file's layouts nor its creator's have.
	 */
	private List<String> missingViews(ActivityInfo[] declared) throws IOException {
		// Works per screen as a queue of (file, the layouts of the file that created it). A file's
		// lookups may use its own layouts plus its creator's, one level only. An adapter made by a
		// fragment sees the fragment's layouts, not the activity's. The seen set is reset per
		// screen, so a shared class is checked again under each screen, but within one screen only
		// with the first creator reached.
		List<String> failures = new ArrayList<>();
		for (ActivityInfo info : declared) {
			File main = source(info.name);
			if (main == null) {
				failures.add(info.name + ": no source file");
				continue;
			}
			Set<File> seen = new HashSet<>();
			Deque<Object[]> todo = new ArrayDeque<>();
			todo.add(new Object[] { main, Collections.<String>emptySet() });
			while (!todo.isEmpty()) {
				Object[] next = todo.poll();
				File file = (File) next[0];
				if (!seen.add(file)) {
					continue;
				}
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				// Any R.layout mention counts as a layout of the file, whether or not it is
				// inflated there.
				Set<String> layouts = all(LAYOUT, text);
				@SuppressWarnings("unchecked")
				Set<String> inReach = new HashSet<>((Set<String>) next[1]);
				inReach.addAll(layouts);
				Set<String> missing = all(LOOKUP, text);
				for (String l : inReach) {
					// Loads each layout on first use; a layout without any XML file gives an empty
					// id set, so every lookup against it alone is reported.
					load(l);
					missing.removeAll(layoutIds.get(l));
				}
				if (!missing.isEmpty()) {
					failures.add(info.name + ": " + file.getName() + " looks up " + missing + " which its layouts "
							+ layouts + " (and its creator's) lack");
				}
				Matcher m = CREATED.matcher(text);
				while (m.find()) {
					File created = resolve(m.group(1) != null ? m.group(1) : m.group(2), file, text);
					if (created != null) {
						// Passes this file's own layouts, not inReach, so reach never grows past
						// one creator.
						todo.add(new Object[] { created, layouts });
					}
				}
				for (String l : layouts) {
					for (String view : layoutViews.get(l)) {
						File f = source(view);
						if (f != null) {
							todo.add(new Object[] { f, layouts });
						}
					}
				}
			}
		}
		return failures;
	}

	/**
	 * Collects group 1 of every match; the LinkedHashSet drops repeats and keeps first-seen order,
	 * so reports list ids in file order.
	 */
	private static Set<String> all(Pattern p, String text) {
		Set<String> found = new LinkedHashSet<>();
		Matcher m = p.matcher(text);
		while (m.find()) {
			found.add(m.group(1));
		}
		return found;
	}

	/**
	 * Turns a dotted class name into a path under each root, relative to the working directory,
	 * and returns the first that is a file, or null.
	 */
	private static File source(String className) {
		for (String root : ROOTS) {
			File f = new File(root, className.replace('.', '/') + ".java");
			if (f.isFile()) {
				return f;
			}
		}
		return null;
	}

	/** The project's own source file a simple name in this file stands for, if any. */
	private static File resolve(String simple, File from, String text) {
		Matcher m = IMPORT.matcher(text);
		while (m.find()) {
			if (m.group(1).endsWith("." + simple)) {
				File f = source(m.group(1));
				return f != null && f.getPath().startsWith("src") ? f : null;
			}
		}
		File same = new File(from.getParentFile(), simple + ".java");
		return same.isFile() && same.getPath().startsWith("src") ? same : null;
	}

	/**
	 * The entry is stored before reading so an include that leads back to this layout returns at
	 * once instead of looping. Ids and views are unioned over layout and every layout-qualifier
	 * folder, including those from included layouts. If the res folder cannot be listed, the sets
	 * stay empty.
	 */
	private void load(String layout) throws IOException {
		if (layoutIds.containsKey(layout)) {
			return;
		}
		Set<String> ids = new HashSet<>();
		Set<String> views = new HashSet<>();
		layoutIds.put(layout, ids);
		layoutViews.put(layout, views);
		File[] dirs = new File("src/main/res").listFiles((d, n) -> n.equals("layout") || n.startsWith("layout-"));
		for (File dir : dirs == null ? new File[0] : dirs) {
			File f = new File(dir, layout + ".xml");
			if (!f.isFile()) {
				continue;
			}
			String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			ids.addAll(all(XML_ID, xml));
			views.addAll(all(XML_VIEW, xml));
			for (String included : all(XML_INCLUDE, xml)) {
				load(included);
				ids.addAll(layoutIds.get(included));
				views.addAll(layoutViews.get(included));
			}
		}
	}
}
