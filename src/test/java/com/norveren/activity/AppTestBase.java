package com.norveren.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dallara.util.OnClickUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * Runs each test on a fresh app with the server stand-in: the app's singletons are dropped after each
 * test, so the next one meets the app as a new install would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StandInServer server;
	protected AppDriver app;

	/** The stand-in's data file; null is stubs/server/data.json. */
	protected String dataFile() {
		return null;
	}

	@Before
	public void startApp() throws Exception {
		// the app's tap filter keeps the last tap's time in a static field: a new run starts clean
		Field lastTap = OnClickUtil.class.getDeclaredField("lastTime");
		lastTap.setAccessible(true);
		lastTap.setLong(null, 0);
		server = StandInServer.start(dataFile());
		app = new AppDriver(server, System.out);
	}

	/** The next test's app makes its own singletons, from its own Application on. */
	@After
	public void stopApp() throws Exception {
		server.stop();
		resetSingletons();
	}

	/**
	 * A link on the page to another host goes to the phone's apps, not into the view that holds the app's
	 * JS bridge: the view keeps its page.
	 */
	static void outsideLinkLeavesTheView(AppDriver app, WebView web) {
		String shown = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://outside.example/page.html");
		assertEquals("http://outside.example/page.html",
				shadowOf(app.current()).getNextStartedActivity().getDataString());
		assertEquals(shown, shadowOf(web).getLastLoadedUrl());
	}

	/** Logs in through the login screen with the code the stand-in sends by SMS. */
	protected void login(String phone) throws Exception {
		app.open(new android.content.Intent().setClassName(org.robolectric.RuntimeEnvironment.getApplication(),
				"com.dallara.activity.IdentifyLoginActivity"));
		app.step("type et_tel " + phone);
		app.step("click btn_get_code");
		app.step("wait 3000");
	}

	private static void resetSingletons() throws Exception {
		Path root = Paths.get("target/classes");
		List<String> names;
		try (Stream<Path> files = Files.walk(root.resolve("com/dallara"))) {
			names = files.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class") && !n.contains("$"))
					.map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.')).collect(Collectors.toList());
		}
		for (String name : names) {
			Class<?> cls = Class.forName(name, false, AppTestBase.class.getClassLoader());
			for (Field f : cls.getDeclaredFields()) {
				if (f.getType() == cls && Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					if (f.get(null) == null) {
						continue;
					}
					Object fresh = null;
					if (name.endsWith("LoginSampleHelper")) {
						Constructor<?> c = cls.getDeclaredConstructor();
						c.setAccessible(true);
						fresh = c.newInstance();
					}
					f.set(null, fresh);
				}
			}
		}
	}
}
