/*
 * Tests move through the app with these statics: launch or start opens a screen, and next, tab and
 * result follow what that screen starts. Each of these ends in settle, which keeps running the
 * main looper while the app's HTTP pool, read by reflection, still has work. App statics outlive a
 * test here, so endProcess has to run between tests.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import stubs.server.StubServer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.xh.judicature.service.SynchronizeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the parts of the Android system that Robolectric, the app's host here, leaves out:
 * it launches the app through the manifest's launcher intent, binds the app's services, starts the
 * activity of a tab, follows the activities the app starts, and lets the main looper run until the
 * server replacement's answers have arrived. Used by the start (Start) and by the tests.
 */
public final class Host {

	private Host() {
	}

	/**
	 * What ends with a process: the app's singletons (the event bus with the screens registered on
	 * it among them) and the server replacement's memory, so that the next test starts as a new
	 * install against a fresh server.
	 */
	public static void endProcess() {
		// Only the statics listed here are nulled. Any other static state in the app carries into
		// the next test, which a new process would not do.
		for (String[] f : new String[][] { { "com.xh.judicature.service.SystemInfo", "info" },
				{ "com.xh.judicature.service.ImageDownloadService", "imageDownloadService" },
				{ "com.xh.judicature.audio.sql.Dao", "dao" },
				{ "com.xh.judicature.audio.PlayerService", "mMediaPlayer" },
				{ "com.xh.judicature.SifaApplication", "synchronizeService" },
				{ "de.greenrobot.event.EventBus", "defaultInstance" } }) {
			try {
				java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
				field.setAccessible(true);
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		com.xh.judicature.SifaApplication.getDownloadingMap().clear();
		com.xh.judicature.jiangyi.JiangYiListActivity.map.clear();
		services.clear();
		StubServer.get().reset();
	}

	/** The launcher activity of the manifest, started as a user starts the app. */
	public static ActivityController<Activity> launch() {
		bindServices();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<Activity> c = start(intent);
		settle();
		return c;
	}

	/** Starts the activity an intent names, as the system would, and shows it. */
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<Activity> c = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
			idle();
			return c;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity that an activity asked the system to start, started; null if none. */
	public static ActivityController<Activity> next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		ActivityController<Activity> c = start(intent);
		settle();
		return c;
	}

	/** Hands a result back to the activity that started another for a result. */
	public static void result(Activity from, Activity started) {
		ShadowActivity s = shadowOf(started);
		ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		if (req != null) {
			shadowOf(from).receiveResult(req.intent, s.getResultCode(), s.getResultIntent());
		}
		settle();
	}

	/** Starts the activity of a tab of a TabActivity (the system's LocalActivityManager part). */
	public static ActivityController<Activity> tab(TabHost host, String tag) {
		TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tag);
		if (spec != null) {
			// The tab's activity is built and shown as a separate activity, with getParent() left
			// null. LocalActivityManager would instead embed it in the TabHost's content.
			ActivityController<Activity> c = start(shadowOf(spec).getContentAsIntent());
			settle();
			return c;
		}
		throw new IllegalArgumentException("no tab " + tag);
	}

	/**
	 * Puts the indicators of these tabs into the TabWidget, as the system's TabHost.addTab does
	 * (Robolectric's TabHost adds them to the TabHost itself, one over the other, and so turns their
	 * layout params into a FrameLayout's: the weight, 1 for each tab, is given back here).
	 */
	public static void tabBar(TabHost host, String... tags) {
		android.widget.TabWidget widget = host.findViewById(android.R.id.tabs);
		for (String tag : tags) {
			View indicator = shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView();
			if (indicator.getParent() != widget) {
				ViewGroup.LayoutParams lp = indicator.getLayoutParams();
				((ViewGroup) indicator.getParent()).removeView(indicator);
				indicator.setLayoutParams(new android.widget.LinearLayout.LayoutParams(lp.width, lp.height, 1));
				widget.addView(indicator);
			}
		}
		widget.setCurrentTab(Math.max(host.getCurrentTab(), 0));
	}

	/** Connects the services the application bound (SynchronizeService). */
	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (ServiceConnection conn : shadowOf(app).getBoundServiceConnections()) {
			// A new SynchronizeService is created for every recorded connection, whatever intent
			// that connection was bound with. Android would create the service once and share it
			// among its connections.
			IBinder binder = Robolectric.buildService(SynchronizeService.class).create().get().onBind(new Intent());
			conn.onServiceConnected(new ComponentName(app, SynchronizeService.class), binder);
		}
	}

	private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();

	/** Starts the services the app asked to start, as the system would: created once, each intent to onStartCommand. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				// Such intents are never started. Android would resolve them through the
				// manifest's intent filters for an app that targets below Lollipop.
				continue; // implicit: HostContextImpl's rule
			}
			org.robolectric.android.controller.ServiceController c = services.get(intent.getComponent().getClassName());
			try {
				if (c == null) {
					c = Robolectric.buildService((Class) Class.forName(intent.getComponent().getClassName()), intent).create();
					services.put(intent.getComponent().getClassName(), c);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// The startId passed here is the number of distinct services created so far. Android
			// instead passes a count of this service's own start requests.
			c.withIntent(intent).startCommand(0, services.size());
		}
		idle();
	}

	/** The device's external storage: mounted, with this much free space (MB). */
	public static void sdcard(int freeMb) {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		int blocks = freeMb * 256; // 4096-byte blocks
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	/** The media framework's part: a file MediaPlayer can open, lasting durationMs. */
	public static void media(String path, int durationMs) {
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/** Runs what is queued on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the main looper run until requests to the server have been answered and handled, and at
	 * least 400 ms (the app's own short-lived threads and tasks).
	 */
	public static void settle() {
		java.util.concurrent.ThreadPoolExecutor http = httpPool();
		long start = System.currentTimeMillis(), end = start + 15000;
		int quiet = 0;
		while ((quiet < 4 || System.currentTimeMillis() < start + 400) && System.currentTimeMillis() < end) {
			idle();
			quiet = http.getActiveCount() > 0 || !http.getQueue().isEmpty() ? 0 : quiet + 1;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (quiet < 4) {
			System.err.println("settle: requests still running after 15 s");
		}
		idle();
	}

	/** The thread pool of the app's HTTP client (Urls.httpClient), where requests run. */
	private static java.util.concurrent.ThreadPoolExecutor httpPool() {
		try {
			java.lang.reflect.Field f = com.xh.judicature.url.Urls.MyAsyncHttpClient.class.getDeclaredField("client");
			f.setAccessible(true);
			return (java.util.concurrent.ThreadPoolExecutor) ((com.loopj.android.http.AsyncHttpClient) f
					.get(com.xh.judicature.url.Urls.httpClient)).getThreadPool();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds or the time (ms) is up; answers the condition. */
	public static boolean await(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		idle();
		return done.getAsBoolean();
	}

	/** The texts a screen shows, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws an activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
	public static File screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The window is always laid out at 480 x 800 pixels, whatever screen size the activity's
		// configuration has.
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
