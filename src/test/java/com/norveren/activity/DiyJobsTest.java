package com.norveren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallara.activity.HomeActivity;
import com.dallara.diy.activity.DiyPackShowActivity;
import com.dallara.diy.activity.DiySceneDetailActivity;
import com.dallara.diy.activity.DiySceneListActivity;
import com.dallara.diy_teapot.activity.TeapotArtisanListActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.dallara.activity.GetPhotoActivity;
import com.dallara.activity.IdentifyLoginActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.diy.activity.DiyEditActivity;
import com.dallara.diy.activity.DiyPreviewActivity;
import com.dallara.diy.entity.DiyPackShow;
import com.dallara.entity.JustWebConfig;
import com.dallara.manager.PrefersConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The tea-pack DIY jobs: the DIY tab, scenes, pack showcase, editor, preview, works, orders. */
public class DiyJobsTest extends AppTestBase {

	private String log() {
		return String.join("\n", server.log());
	}

	private void toHome() {
		app.start();
		app.item("view_pager", 3);
	}

	/** Taps the card of the DIY tab's vertical pager at this position. */
	private void tapDiyCard(int position) {
		ViewPager pager = (ViewPager) app.find("vp_big_type");
		pager.setCurrentItem(position, false);
		app.settle();
		View card = pager.getChildAt(position);
		ViewPager inner = (ViewPager) card.findViewById(R.id.vp_item);
		inner.getChildAt(0).performClick();
		app.settle();
	}

	@Test
	public void diyTabCardsOpenTheTeapotAndThePackDesigners() throws Exception {
		toHome();
		app.click("rl_diy");
		tapDiyCard(0);
		assertTrue(app.current() instanceof TeapotArtisanListActivity);
		assertTrue(log().contains("custom?getRedwareMain {\"sellerId\":\"3045703\"}"));
		app.back();
		tapDiyCard(1);
		assertTrue(app.current() instanceof DiySceneListActivity);
	}

	@Test
	public void sceneListShowsScenesAndOpensASceneWithItsPacks() throws Exception {
		app.open(new Intent(RuntimeEnvironment.getApplication(), DiySceneListActivity.class));
		ListView list = (ListView) app.find("list_view");
		assertEquals(2, list.getAdapter().getCount());
		app.item("list_view", 0);
		assertTrue(app.current() instanceof DiySceneDetailActivity);
		assertEquals("http://picture.appserver.example/dingzhi/scene/sc1.html",
				shadowOf((android.webkit.WebView) app.find("wv")).getLastLoadedUrl());
		app.click("ll_pack_show");
		assertTrue(app.current() instanceof DiyPackShowActivity);
		assertTrue(log().contains("diy?showImgs {\"sceneId\":\"sc1\"}"));
		app.screen();
		System.out.println(app.screen());
	}

	@Test
	public void sceneDetailSharesAndSendsToReviewsAndTheLoginBeforeDesigning() throws Exception {
		app.open(sceneDetail());
		app.click("iv_share");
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
		app.open(intent.putExtra("sceneId", "sc1"));
		app.waitFor(1100);
		assertEquals("左右滑动可切换图片", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) app.find("list_view");
		DiyPackShow red = (DiyPackShow) list.getAdapter().getItem(0), white = (DiyPackShow) list.getAdapter().getItem(1);
		assertEquals("红色喜庆款", ((TextView) list.getChildAt(0).findViewById(R.id.tv_pack_name)).getText().toString());
		assertEquals(2, red.getCurrIndex());
		// 90 px left steps the three pictures on from the last to the first
		drag(list.getChildAt(0).findViewById(R.id.iv_bg), -90);
		assertEquals(0, red.getCurrIndex());
		// 170 px right steps the two pictures back twice
		drag(list.getChildAt(1).findViewById(R.id.iv_bg), 170);
		assertEquals(0, white.getCurrIndex());
		app.waitFor(1000);
		assertEquals("a touch ends the slideshow", 0, red.getCurrIndex());
	}

	private void drag(View v, float dx) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200 + dx, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 + dx, 10, 0));
		app.settle();
	}

	private Intent sceneDetail() {
		return new Intent(RuntimeEnvironment.getApplication(), DiySceneDetailActivity.class)
				.putExtra("url", "http://picture.appserver.example/dingzhi/scene/sc1.html").putExtra("sceneId", "sc1")
				.putExtra("shareTitle", "婚礼伴手礼茶包").putExtra("shareDes", "把祝福印在茶包上")
				.putExtra("shareBmpUrl", "http://picture.appserver.example/img/scene_wedding.jpg")
				.putExtra("shareUrl", "http://picture.appserver.example/dingzhi/scene/share_sc1.html");
	}

	/** Draws the view as the screen would, which is when DiyView fetches its pictures. */
	private void render(View v) {
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		app.settle();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Taps a point of the mould (mould units) on a DiyView fitted to the stand-in's square pictures. */
	private void tapMould(View v, float x, float y, float mouldW, float mouldH) {
		float side = Math.min(v.getWidth(), v.getHeight());
		float vx = (v.getWidth() - side) / 2 + side * x / mouldW, vy = (v.getHeight() - side) / 2 + side * y / mouldH;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, vx, vy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, vx, vy, 0));
		app.settle();
	}

	@Test
	public void designAPackPreviewItAndSaveItAsAWork() throws Exception {
		login("13800138000");
		app.open(new Intent(RuntimeEnvironment.getApplication(), DiyEditActivity.class).putExtra("sceneId", "sc1"));
		assertTrue(log().contains("diy?diyParamInfo {\"sceneId\":\"sc1\",\"phoneNum\":\"13800138000\"}"));
		app.back(); // the pack dialog
		assertEquals("方形茶包-囍字款", ((TextView) app.find("tv_mould_name")).getText().toString());
		View diy = app.find("diy_view");
		render(diy);
		tapMould(diy, 300, 620, 600, 800); // the greeting
		app.type("et_diy", "永结同心");
		app.click("tv_kai_font");
		app.click("iv_sure");
		tapMould(diy, 300, 300, 600, 800); // the photo
		System.out.println(app.screen());
		Activity pick = app.current();
		assertTrue(pick instanceof GetPhotoActivity);
		assertEquals(400, pick.getIntent().getIntExtra("outputX", 0));
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(img, "png", photo);
		PrefersConfig.getInstance().setPhotoPath(photo.getPath());
		pick.setResult(Activity.RESULT_OK);
		pick.finish();
		app.settle();
		assertEquals("图片清晰，打印效果好", ((TextView) app.find("tv_print_quality")).getText().toString());
		app.click("tv_preview");
		assertTrue(app.current() instanceof DiyPreviewActivity);
		assertEquals("方形茶包-囍字款", ((TextView) app.find("tv_mould_name")).getText().toString());
		app.click("ll_save_work");
		System.out.println(log());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}
}
