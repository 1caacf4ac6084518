package com.norveren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dallara.activity.GuideActivity;
import com.dallara.activity.HomeActivity;
import com.dallara.tab.CartFragment;
import com.dallara.tab.ClassifyFragment;
import com.dallara.tab.DiyFragment;
import com.dallara.tab.HomeFragment;
import com.dallara.tab.MyFragment2;

import org.junit.Test;

/** The start job: WelcomeActivity to HomeActivity, as a new and a returning user meet it. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsTheGuideThenHomeWithItsTabs() throws Exception {
		app.start();
		assertTrue(app.current() instanceof GuideActivity);
		app.back();
		assertTrue("the guide cannot be left with back", app.current() instanceof GuideActivity);
		// Choosing guide page index 3 is what moves on to HomeActivity, and back on the guide does
		// not; one remaining activity shows the guide has closed itself.
		app.item("view_pager", 3);
		assertTrue(app.current() instanceof HomeActivity);
		assertEquals(1, app.activities().size());

		// Each pair is a tab's view id and its label, and the label is the failure message; the
		// order matches the fragments array index by index and ends on home.
		String[][] tabs = { { "ll_circle", "分类" }, { "rl_diy", "定制" }, { "ll_cart", "购物车" }, { "rl_my", "我的" },
				{ "ll_home", "首页" } };
		Class<?>[] fragments = { ClassifyFragment.class, DiyFragment.class, CartFragment.class, MyFragment2.class,
				HomeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			app.click(tabs[i][0]);
			Fragment visible = null;
			// The loop keeps the last visible fragment, skipping null entries, so a hidden
			// fragment from an earlier tab is not picked.
			for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
				if (f != null && f.isVisible()) {
					visible = f;
				}
			}
			// If no fragment is visible, isInstance(null) is false and the assertion fails with
			// the tab's label.
			assertTrue(tabs[i][1], fragments[i].isInstance(visible));
		}
	}

	@Test
	public void returningUserIsResyncedSeesTheStartupPictureAndTheCartBadge() throws Exception {
		app.start();
		app.item("view_pager", 3);
		login("13800138000");
		TextView badge = (TextView) app.find("iv_car_warn");
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		// 10 s after the home screen opens it fetches the startup picture for the next start
		app.waitFor(11000);
		assertTrue(server.log().toString().contains("common/getStartupPic.do"));
		app.back(); // closes the teapot pop-up that the stand-in's data brings up
		app.back();
		app.back(); // a second back within 3 s leaves the app
		assertEquals(0, app.activities().size());

		app.start();
		// The second start resyncs the stored login through the no-password request, without the
		// login screen.
		assertTrue(server.log().toString().contains("androidMember/loginNoPassword1.do"));
		assertEquals("com.dallara.activity.WelcomeActivity", app.current().getClass().getName());
		// The skip button shows that the startup picture fetched during the first run is displayed
		// this time.
		assertEquals(View.VISIBLE, app.find("tv_jump_ad").getVisibility());
		app.click("tv_jump_ad");
		assertTrue(app.current() instanceof HomeActivity);
	}
}
