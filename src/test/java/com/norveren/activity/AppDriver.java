package com.norveren.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallara.activity.WelcomeActivity;
import com.dallara.http.AbThreadFactory;

import cn.jpush.android.api.JPushInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import standin.StandInServer;

/**
 * Plays the host's part for the app under Robolectric: starts the activities the app starts, goes
 * back when one finishes, lets the main looper and the background threads run, and performs the
 * steps of the start command and the tests.
 */
public class AppDriver {

	/** One activity on the back stack, with the request that started it. */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Intent intent;
		/** The request as its requester sent it (an implicit one has no component), for the result. */
		Intent request;
		int requestCode;
		Activity requester;
	}

	/**
	 * The phone's album (MediaStore's images, newest first; a file it is told of joins it), address
	 * book (the contacts' phone numbers, by sort key) and SMS inbox (newest first): the rows put on the phone.
	 */
	public static class Phone extends ContentProvider {
		private static final String[] PICTURE = { "_id", "_data", "mime_type", "date_modified" };
		private final List<ContentValues> pictures = new ArrayList<>();
		private final List<ContentValues> contacts = new ArrayList<>();
		private final List<ContentValues> texts = new ArrayList<>();

		static ContentValues picture(String path) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);
			values.put(MediaStore.Images.Media.MIME_TYPE, path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
			values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
			return values;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			List<ContentValues> rows = new ArrayList<>(rows(uri));
			if (rows(uri) != contacts) {
				Collections.reverse(rows);
			} else {
				rows.sort(Comparator.comparing(v -> v.getAsString("sort_key")));
			}
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : PICTURE);
			for (ContentValues v : rows) {
				Object[] row = new Object[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = v.get(cursor.getColumnName(i));
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			List<ContentValues> rows = rows(uri);
			ContentValues row = new ContentValues(values);
			row.put("_id", rows.size() + 1);
			rows.add(row);
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		private List<ContentValues> rows(Uri uri) {
			return "media".equals(uri.getAuthority()) ? pictures : "sms".equals(uri.getAuthority()) ? texts : contacts;
		}

		/** MediaStore.scanFile: the file joins the album and gets its content address. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture(arg)));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File file = new File(pictures.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.Images.Media.DATA));
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's camera: takes a picture into the output it is given. */
	public static class Camera extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(0xFF8B5A2B);
			writePicture(this, bmp, (Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
			setResult(RESULT_OK);
			finish();
		}
	}

	/** The phone's crop app: cuts the picture to the asked shape and size into its output and reports success. */
	public static class CropApp extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent in = getIntent();
			Uri out = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Bitmap src = BitmapFactory.decodeFile(in.getData().getPath());
			if (src == null) {
				finish();
				return;
			}
			int w = src.getWidth(), h = src.getHeight();
			int ax = in.getIntExtra("aspectX", 0), ay = in.getIntExtra("aspectY", 0);
			if (ax > 0 && ay > 0) {
				if (w * ay > h * ax) {
					w = h * ax / ay;
				} else {
					h = w * ay / ax;
				}
			}
			Bitmap cut = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
			writePicture(this, Bitmap.createScaledBitmap(cut, in.getIntExtra("outputX", w), in.getIntExtra("outputY", h), true), out);
			setResult(RESULT_OK, new Intent().setData(out));
			finish();
		}
	}

	/** Saves a picture as a JPEG, as the camera and the crop app do. */
	static void writePicture(Context context, Bitmap bmp, Uri out) {
		if ("file".equals(out.getScheme())) {
			new File(out.getPath()).getParentFile().mkdirs();
		}
		try (OutputStream os = context.getContentResolver().openOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	private final StandInServer server;
	private int smsDelivered;
	private int toastsShown;
	/** Kept across the runs of one JVM: the app's tap debounce is static too. */
	private static long lastTap;
	private final PrintStream out;
	/** Any activity of the run: Robolectric logs every start on one list, read through it. */
	private Activity last;

	public AppDriver(StandInServer server, PrintStream out) {
		this.out = out;
		this.server = server;
		Phone phone = Robolectric.setupContentProvider(Phone.class, "media");
		ShadowContentResolver.registerProviderInternal("com.android.contacts", phone);
		ShadowContentResolver.registerProviderInternal("sms", phone);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Context ctx = RuntimeEnvironment.getApplication();
		// a targetSdk 22 app has its permissions from the install on
		try {
			String[] permissions = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// free memory and a mounted card
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1L << 30;
		memory.totalMem = 2L << 30;
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the camera and the crop app, apps of their own
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
		crop.addCategory(Intent.CATEGORY_DEFAULT);
		crop.addDataScheme("file");
		try {
			crop.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalStateException(e);
		}
		ComponentName camera = new ComponentName("phone.camera", Camera.class.getName());
		ComponentName cropApp = new ComponentName("phone.crop", CropApp.class.getName());
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(camera, capture);
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(cropApp);
		shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(cropApp, crop);
		// WeChat, as its install leaves it
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(ctx.getPackageManager()).installPackage(weChat);
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<>();
		for (Entry e : stack) {
			list.add(e.activity);
		}
		return list;
	}

	/** Starts the launcher screen as the home screen's icon would. */
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		open(intent, -1, null);
		settle();
	}

	/** Opens one screen directly, as a caller's intent would. */
	public Activity open(Intent intent) {
		if (intent.getComponent() == null || intent.getComponent().getPackageName().isEmpty()) {
			intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), intent.getComponent().getClassName()));
		}
		open(intent, -1, current());
		settle();
		return current();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode, Activity requester) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (reuse(cls, intent)) {
			return;
		}
		Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null) {
			top.controller.pause();
		}
		Entry e = new Entry();
		e.intent = intent;
		e.requestCode = requestCode;
		e.requester = requester;
		e.controller = Robolectric.buildActivity(cls, intent);
		e.activity = e.controller.get();
		last = e.activity;
		stack.add(e);
		e.controller.setup();
		if (top != null && !top.activity.isFinishing()) {
			top.controller.stop();
		}
	}

	/** singleTask and singleTop screens, and CLEAR_TOP intents, go back to the instance there is. */
	private boolean reuse(Class<? extends Activity> cls, Intent intent) {
		int mode = ActivityInfo.LAUNCH_MULTIPLE;
		try {
			mode = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), cls), 0).launchMode;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.activity.getClass() != cls) {
				continue;
			}
			boolean top = i == stack.size() - 1;
			if (!(mode == ActivityInfo.LAUNCH_SINGLE_TASK || (mode == ActivityInfo.LAUNCH_SINGLE_TOP && top)
					|| clearTop)) {
				return false;
			}
			if (!top) {
				stack.get(stack.size() - 1).controller.pause();
				while (stack.size() > i + 1) {
					Entry gone = stack.remove(stack.size() - 1);
					gone.activity.finish();
					gone.controller.stop().destroy();
				}
				e.controller.newIntent(intent).restart().resume();
			} else {
				e.controller.pause().newIntent(intent).resume();
			}
			return true;
		}
		return false;
	}

	/** Runs the main looper and waits for the app's background work until all is quiet. */
	public void settle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 5) {
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			main.idle();
			boolean changed = startPending() | finishPending();
			if (changed || !main.isIdle() || busy()) {
				quiet = 0;
			} else {
				quiet++;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Texts the stand-in sent reach the phone's inbox a second into a wait, as an SMS would. */
	private void deliverSms() {
		List<String> sent = server.sms();
		for (; smsDelivered < sent.size(); smsDelivered++) {
			ContentValues values = new ContentValues();
			values.put("body", sent.get(smsDelivered));
			RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		}
	}

	private boolean busy() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AbThreadFactory.getExecutorService();
		if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
			return true;
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getState() == Thread.State.RUNNABLE && !t.isDaemon()
					&& t != Thread.currentThread() && !t.getName().startsWith("main")
					&& !t.getName().startsWith("HTTP-Dispatcher") && !t.getName().startsWith("Signal")
					&& !t.getName().startsWith("Reference") && !t.getName().startsWith("Finalizer")) {
				return true;
			}
		}
		return false;
	}

	private boolean startPending() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		List<ShadowActivity.IntentForResult> started = new ArrayList<>();
		ShadowActivity.IntentForResult next;
		if (last == null) {
			return false;
		}
		while ((next = shadowOf(last).getNextStartedActivityForResult()) != null) {
			started.add(next);
		}
		while (app.getNextStartedActivity() != null) {
			// the same starts, logged twice by Robolectric
		}
		Collections.reverse(started);
		for (ShadowActivity.IntentForResult r : started) {
			Intent intent = r.intent;
			Activity requester = current();
			if (intent.getComponent() == null) {
				intent = new Intent(intent).setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
			}
			if (intent.getComponent() == null) {
				out.println("(outside the app: " + intent.getAction() + " " + intent.getData() + ")");
				if (r.requestCode >= 0 && requester != null) {
					shadowOf(requester).receiveResult(intent, Activity.RESULT_CANCELED, null);
				}
				continue;
			}
			open(intent, r.requestCode, requester);
			if (stack.get(stack.size() - 1).intent == intent) {
				stack.get(stack.size() - 1).request = r.intent;
			}
		}
		return !started.isEmpty();
	}

	private boolean finishPending() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.activity.isFinishing()) {
				continue;
			}
			changed = true;
			boolean top = i == stack.size() - 1;
			stack.remove(i);
			if (top) {
				e.controller.pause();
				Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				if (e.requestCode >= 0 && e.requester != null && !e.requester.isFinishing()) {
					ShadowActivity se = shadowOf(e.activity);
					shadowOf(e.requester).receiveResult(e.request != null ? e.request : e.intent, se.getResultCode(),
							parcelled(se.getResultIntent(), e.requester));
				}
				if (below != null && !below.activity.isFinishing()) {
					below.controller.restart().resume();
				}
				e.controller.stop().destroy();
			} else {
				e.controller.stop().destroy();
			}
		}
		return changed;
	}

	/** A result crosses processes on Android: the requester gets a copy, never the sender's own objects. */
	static Intent parcelled(Intent data, Activity requester) {
		if (data == null) {
			return null;
		}
		Parcel p = Parcel.obtain();
		try {
			data.writeToParcel(p, 0);
			p.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(p);
			copy.setExtrasClassLoader(requester.getClassLoader());
			return copy;
		} finally {
			p.recycle();
		}
	}

	// ---- steps ----

	public void runSteps(List<String> lines) throws Exception {
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			step(line);
			out.print(screen());
		}
	}

	public void step(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		switch (w[0]) {
			case "start":
				start();
				break;
			case "click":
				click(w[1]);
				break;
			case "text":
				text(line.substring(5).trim());
				break;
			case "type":
				type(w[1], w.length > 2 ? w[2] : "");
				break;
			case "item":
				item(w[1], Integer.parseInt(w[2]));
				break;
			case "js":
				js(w[1], w.length > 2 ? w[2].split("\\s+") : new String[0]);
				break;
			case "tap":
				String[] xy = w[2].split("\\s+");
				tap(w[1], Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				break;
			case "swipe":
				swipe(w[1], w[2]);
				break;
			case "photo":
				photo(line.substring(5).trim());
				break;
			case "contact":
				contact(w[1], w[2]);
				break;
			case "location":
				location(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
				break;
			case "push":
				push(line.substring(4).trim());
				break;
			case "back":
				back();
				break;
			case "wait":
				waitFor(Long.parseLong(w[1]));
				break;
			case "screen":
				break;
			case "shot":
				shot(w[1]);
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	/** The views a step looks in: the latest pop-up, the latest dialog, then the current screen. */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		PopupWindow pop = popup();
		if (pop != null) {
			roots.add(pop.getContentView());
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		if (current() != null) {
			roots.add(current().getWindow().getDecorView());
		}
		return roots;
	}

	/** The latest pop-up while it shows over the screen on top. */
	private PopupWindow popup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop != null && pop.isShowing() && onTop(pop.getContentView().getContext()) ? pop : null;
	}

	/** The latest dialog that shows over the screen on top (one closed since leaves the one under it in sight). */
	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && onTop(shown.get(i).getContext())) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Whether a window made in this context is over the screen on top (one of no screen is). */
	private boolean onTop(Context context) {
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return !(context instanceof Activity) || context == current();
	}

	/** The view with this id that shows on screen, else the first one there is. */
	public View find(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		List<View> found = views(v -> v.getId() == id);
		for (View v : found) {
			if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
				return v;
			}
		}
		if (found.isEmpty()) {
			throw new AssertionError("no view " + idName + " on " + current());
		}
		return found.get(0);
	}

	/** The views that match, in the step's windows (see roots) and each window's drawing order. */
	List<View> views(Predicate<View> match) {
		List<View> found = new ArrayList<>();
		for (View root : roots()) {
			collect(root, match, found);
		}
		return found;
	}

	private static void collect(View v, Predicate<View> match, List<View> found) {
		if (match.test(v)) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), match, found);
			}
		}
	}

	/** A person taps at most about twice a second; the app drops taps that come faster. */
	private void pace() {
		long gap = 600 - (System.nanoTime() - lastTap) / 1000000;
		if (gap > 0) {
			try {
				Thread.sleep(gap);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		lastTap = System.nanoTime();
	}

	public void click(String idName) {
		View v = find(idName);
		pace();
		// a box toggles on a click, with or without a listener
		if (!v.performClick() && !(v instanceof CompoundButton)) {
			throw new AssertionError(idName + " does not respond to a click");
		}
		settle();
	}

	/** A finger taps the text's centre, the text on screen first: what lies on top there takes it. */
	public void text(String text) {
		frames();
		List<View> found = views(v -> v.isShown() && v instanceof TextView
				&& text.equals(((TextView) v).getText().toString().trim()));
		if (found.isEmpty()) {
			throw new AssertionError("no text \"" + text + "\" on " + current());
		}
		View v = null;
		for (int i = 0; v == null && i < found.size(); i++) {
			v = onScreen(found.get(i)) ? found.get(i) : null;
		}
		for (int i = 0; v == null && i < found.size(); i++) {
			// out of sight: the finger scrolls it in first
			View f = found.get(i);
			f.requestRectangleOnScreen(new Rect(0, 0, f.getWidth(), f.getHeight()), true);
			settle();
			v = onScreen(f) ? f : null;
		}
		if (v == null) {
			throw new AssertionError("text \"" + text + "\" is out of sight on " + current());
		}
		pace();
		touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
		settle();
	}

	/** Whether the view's centre shows on screen, where a finger can touch it. */
	private static boolean onScreen(View v) {
		Rect r = new Rect();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return v.getGlobalVisibleRect(r) && r.contains(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
	}

	/** A finger presses and lifts at this point of the view (its pixels). */
	public void tap(String idName, float x, float y) {
		frames();
		View v = find(idName);
		pace();
		touch(v, x, y);
		settle();
	}

	/** A press and release at a point of the view, through its window: what lies on top there takes it. */
	private void touch(View v, float x, float y) {
		View root = v.getRootView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		x += at[0];
		y += at[1];
		long down = SystemClock.uptimeMillis();
		if (!root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))) {
			throw new AssertionError("nothing takes a touch at " + v);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// a list's row and a gesture's single tap answer a moment after the finger lifts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
	}

	public void type(String idName, String text) {
		((EditText) find(idName)).setText(text);
		settle();
	}

	public void item(String idName, int position) {
		View v = find(idName);
		pace();
		if (v instanceof ViewPager) {
			// a pager's item: its page is shown, then tapped
			ViewPager pager = (ViewPager) v;
			pager.setCurrentItem(position, false);
			settle();
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				if (page.getLeft() == pager.getScrollX()) {
					page.performClick();
				}
			}
			settle();
			return;
		}
		AdapterView<?> list = (AdapterView<?>) v;
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		if (child == null) {
			child = list.getAdapter().getView(position, null, list);
		}
		list.performItemClick(child, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** A finger drags across the view (left, right, up or down) and lifts; the phone draws the frames that follow. */
	public void swipe(String idName, String way) {
		frames();
		View v = find(idName);
		pace();
		View root = v.getRootView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		boolean across = way.equals("left") || way.equals("right");
		boolean back = way.equals("left") || way.equals("up");
		float size = across ? v.getWidth() : v.getHeight();
		float from = size * (back ? 0.8f : 0.2f), to = size * (back ? 0.2f : 0.8f);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			float d = (across ? at[0] : at[1]) + from + (to - from) * i / 10;
			if (i > 0) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			}
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN
					: i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, across ? d : x, across ? y : d, 0));
		}
		frames();
	}

	/** The phone draws its windows, frame by frame while anything on them moves (at most 40 frames). */
	private void frames() {
		settle();
		List<View> roots = new ArrayList<>();
		List<Canvas> screens = new ArrayList<>();
		for (View v : roots()) {
			roots.add(v.getRootView());
			screens.add(new Canvas(Bitmap.createBitmap(Math.max(v.getRootView().getWidth(), 1),
					Math.max(v.getRootView().getHeight(), 1), Bitmap.Config.ARGB_8888)));
		}
		for (int i = 0; i < 40; i++) {
			boolean drawn = false;
			for (int r = 0; r < roots.size(); r++) {
				if (i == 0 || roots.get(r).isDirty()) {
					roots.get(r).draw(screens.get(r));
					drawn = true;
				}
			}
			if (!drawn) {
				break;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		settle();
	}

	public void js(String method, String... args) throws Exception {
		Object bridge = null;
		List<View> webs = views(v -> v instanceof WebView && v.isShown());
		if (!webs.isEmpty()) {
			bridge = shadowOf((WebView) webs.get(0)).getJavascriptInterface("Cpp");
			if (bridge == null) {
				bridge = shadowOf((WebView) webs.get(0)).getJavascriptInterface("CppB");
			}
		}
		if (bridge == null) {
			throw new AssertionError("no JS bridge on " + current());
		}
		// the bridge's own methods: a screen that is its own bridge has supertypes whose members
		// name support classes this build lacks
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					Class<?> t = m.getParameterTypes()[i];
					values[i] = t == int.class ? (Object) Integer.parseInt(args[i])
							: t == boolean.class ? (Object) Boolean.parseBoolean(args[i]) : args[i];
				}
				m.invoke(bridge, values);
				settle();
				return;
			}
		}
		throw new AssertionError("no bridge method " + method + "/" + args.length);
	}

	/** Puts a picture on the phone: the album lists it, newest first. */
	public void photo(String file) {
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				Phone.picture(new File(file).getAbsolutePath()));
	}

	/** Puts a name and a phone number into the phone's address book. */
	public void contact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("data1", number);
		values.put("sort_key", name);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), values);
	}

	/** The phone's GPS gets a fix here: it is the last known location, and reaches those who listen. */
	public void location(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setAccuracy(10);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		settle();
	}

	/** Delivers a custom message as the push service does. */
	public void push(String json) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, json);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		settle();
	}

	/** The phone's back key: a focusable pop-up takes it first, then a dialog, then the screen. */
	public void back() {
		pace();
		PopupWindow pop = popup();
		Dialog dialog = dialog();
		if (pop != null && pop.isFocusable()) {
			pop.dismiss();
		} else if (dialog != null) {
			dialog.onBackPressed();
		} else if (current() != null) {
			current().onBackPressed();
		}
		settle();
	}

	public void waitFor(long ms) {
		long step = 100;
		for (long t = 0; t < ms; t += step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - t)));
			if (t >= 1000) {
				deliverSms();
			}
			settle();
		}
	}

	/** The current screen's name and every visible text, the latest dialog or pop-up first. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(current() == null ? "(no screen)" : current().getClass().getSimpleName()).append("]\n");
		if (ShadowToast.shownToastCount() > toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			sb.append("  (toast) ").append(ShadowToast.getTextOfLatestToast()).append("\n");
		}
		for (View root : roots()) {
			List<String> texts = new ArrayList<>();
			texts(root, texts);
			if (!texts.isEmpty()) {
				sb.append("  ").append(String.join(" | ", texts)).append("\n");
			}
		}
		return sb.toString();
	}

	private void texts(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (!t.isEmpty()) {
				texts.add(t.replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), texts);
			}
		}
	}

	public void shot(String file) throws Exception {
		View root = current().getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream os = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}
}
