package com.yi.yingyisafe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the app, its config, and waiting for the app's own threads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.ProcessMemoryHost.class, AppTestBase.WidgetHost.class })
public abstract class AppTestBase {

	/** The host answers getProcessMemoryInfo with nulls; a device gives each process its memory: 2 MB here. */
	@Implements(ActivityManager.class)
	public static class ProcessMemoryHost extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				infos[i].otherPss = 2048;
			}
			return infos;
		}
	}

	/** The host drops updates addressed to a provider; a launcher applies them to its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	protected final Application app = RuntimeEnvironment.getApplication();

	protected SharedPreferences config() {
		return app.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until cond holds, letting the app's threads work in between. */
	protected static void until(BooleanSupplier cond) {
		until(cond, new Object());
	}

	/**
	 * The same while a splash screen lives: its progress thread posts without end, so the host's
	 * clock is held while the looper runs, and that thread waits instead of outrunning it.
	 */
	protected static void untilSplash(BooleanSupplier cond) {
		until(cond, ShadowPausedSystemClock.class);
	}

	private static void until(BooleanSupplier cond, Object hold) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			synchronized (hold) {
				looper.idle();
				if (cond.getAsBoolean()) {
					return;
				}
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The text of the app's own custom toast (layout custom_toast_show). */
	protected static String customToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_costom_toast)).getText().toString();
	}

	/** The text of the TextView id inside view. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Puts the asset databases into the files dir, as the splash screen does on a first start. */
	protected void copyDbs() throws Exception {
		for (String name : new String[] { "address.db", "antivirus.db", "clearpath.db" }) {
			try (InputStream in = app.getAssets().open(name);
					OutputStream out = new FileOutputStream(new File(app.getFilesDir(), name))) {
				in.transferTo(out);
			}
		}
	}

	/** The windows that the app's services have added. */
	protected List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	protected static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Running processes as the system reports them: this app and the given packages. */
	protected void running(String... packages) {
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
		list.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null));
		for (int i = 0; i < packages.length; i++) {
			list.add(new ActivityManager.RunningAppProcessInfo(packages[i], 100 + i, null));
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
	}
}
