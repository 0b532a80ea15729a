/*
 * Drives the antivirus and cache-clean screens through Robolectric against fake packages
 * registered with the shadow package manager. install() gives each package a label equal to its
 * name, a single signature and an optional cache size, and the setup signs this app with something
 * other than VIRUS. Tests that pause a scan hold the screen's monitor while setting it up and
 * clicking, so its worker blocks there. Because the work runs off the main thread, the tests sleep
 * or poll with until(). Results are read back through views, the shadow dialog and the next
 * started intent.
 */
package com.yi.yingyisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yi.yingyisafe.activity.AntiVirusActivity;
import com.yi.yingyisafe.activity.ClearCacheActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** J13 antivirus, J14 cache clean. */
public class ScanTest extends AppTestBase {

	@Before
	public void data() throws Exception {
		copyDbs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives this app's own package a signature other than VIRUS, so its entry scans as clean
		// unless a test re-signs it.
		sign(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()), "308201aa");
	}

	/**
	 * Signature hex that the scans below report as a hit: the package installed with it is the one
	 * flagged, and re-signing this app with it makes the app a hit.
	 */
	private static final String VIRUS = "3082025f308201c8a003020102";

	/**
	 * Replaces the signatures with exactly one and returns the same object, so the call can be
	 * passed straight on.
	 */
	private static PackageInfo sign(PackageInfo info, String signature) {
		info.signatures = new Signature[] { new Signature(signature) };
		return info;
	}

	/**
	 * Registers an installed package whose label is its own name, so list rows show the package
	 * name; cacheSize is the cache size the package manager reports for it.
	 */
	private void install(String packageName, String signature, long cacheSize) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = packageName;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = cacheSize;
		shadowOf(app.getPackageManager()).addPackage(sign(info, signature), stats);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void scanPausesResumesAndOffersToUninstallAHit() throws Exception {
		install("com.example.bad", VIRUS, 0);
		install("com.example.good", "3082aaaa", 0);
		ActivityController<AntiVirusActivity> controller = Robolectric.buildActivity(AntiVirusActivity.class);
		AntiVirusActivity screen = controller.get();
		// holding the screen's monitor keeps the scan before its first package while it is paused
		synchronized (screen) {
			controller.setup();
			screen.findViewById(R.id.bt_antivirus).performClick();
		}
		ProgressBar bar = (ProgressBar) screen.findViewById(R.id.pb_antivirus);
		// Gives the worker time to reach its wait once the monitor is released; the label then
		// reads 继续 and no package has been counted yet.
		Thread.sleep(300);
		assertEquals("继续", text(screen.findViewById(R.id.bt_antivirus)));
		assertEquals(0, bar.getProgress());
		// A second click resumes the scan and turns the label back to 暂停.
		screen.findViewById(R.id.bt_antivirus).performClick();
		assertEquals("暂停", text(screen.findViewById(R.id.bt_antivirus)));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提醒!发现1个病毒", shadowOf(dialog).getTitle().toString());
		// Three packages are scanned (this app, com.example.bad and com.example.good), and the bar
		// ends full.
		assertEquals(3, bar.getMax());
		assertEquals(bar.getMax(), bar.getProgress());
		// Accepting the dialog starts the uninstall; idling the main looper runs what the click
		// posted before the started intent is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent uninstall = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.bad", uninstall.getDataString());
	}

	@Test
	public void leavingMidScanShowsNoResult() throws Exception {
		// This app is signed as a hit, so a scan that reported its result would raise the alert
		// dialog.
		sign(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()), VIRUS);
		ActivityController<AntiVirusActivity> controller = Robolectric.buildActivity(AntiVirusActivity.class);
		AntiVirusActivity screen = controller.get();
		// the scan waits for the screen's monitor at its first package while the screen is left
		synchronized (screen) {
			controller.setup();
			Thread.sleep(300);
			screen.onBackPressed();
		}
		ProgressBar bar = (ProgressBar) screen.findViewById(R.id.pb_antivirus);
		// Only this app is installed, so progress 1 means the scan went through its single package
		// after the screen was left.
		until(() -> bar.getProgress() == 1);
		// The sleep and the idle give any result the worker posts a chance to run before checking
		// that no dialog appeared.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cleanScanOffersARescan() {
		install("com.example.good", "3082aaaa", 0);
		AntiVirusActivity screen = Robolectric.buildActivity(AntiVirusActivity.class).setup().get();
		Button button = (Button) screen.findViewById(R.id.bt_antivirus);
		// With no hit the scan ends by offering 从新查杀 and showing the no-virus panel.
		until(() -> text(button).equals("从新查杀"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_antivirus_no_virus).getVisibility());
		button.performClick();
		assertEquals("暂停", text(button));
		until(() -> text(button).equals("从新查杀"));
		// After two full scans the table holds 2 rows, one each for this app and com.example.good,
		// so a rescan does not keep the first scan's rows.
		assertEquals(2, ((android.widget.LinearLayout) screen.findViewById(R.id.ll_antivirus_table_1)).getChildCount());
	}

	@Test
	public void cacheCleanSizesPackagesAndFreesThem() throws Exception {
		PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// This app is registered with empty stats so it is sized too, but with nothing to clean it
		// gets no row.
		shadowOf(app.getPackageManager()).addPackage(own, new PackageStats(own.packageName));
		install("com.tencent.mm", "3082bbbb", 4096);
		install("com.example.good", "3082aaaa", 0);
		// The 1000-byte file here adds to the 4096 bytes reported for com.tencent.mm: 4096 + 1000
		// = 5096, the size its row shows.
		File folder = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg");
		folder.mkdirs();
		Files.write(new File(folder, "cache.dat").toPath(), new byte[1000]);

		ActivityController<ClearCacheActivity> controller = Robolectric.buildActivity(ClearCacheActivity.class);
		ClearCacheActivity screen = controller.get();
		Button button;
		// Clicking while the monitor is held pauses the sizing before it finishes, as in the
		// antivirus test.
		synchronized (screen) {
			controller.setup();
			button = (Button) screen.findViewById(R.id.bt_clear);
			button.performClick();
		}
		Thread.sleep(300);
		assertEquals("继续", text(button));
		// While paused, the status line has not reached 检测完毕.
		assertFalse(text(screen.findViewById(R.id.tv_clear_name)).equals("检测完毕"));
		button.performClick();
		until(() -> text(button).equals("一键清理"));

		ListView rows = (ListView) screen.findViewById(R.id.lv_clear);
		// Only the 5096-byte package has anything to clean, so it is the only row; this app and
		// com.example.good report zero.
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("com.tencent.mm", text(row.findViewById(R.id.tv_item_clrear_name)));
		assertEquals(android.text.format.Formatter.formatFileSize(app, 5096), text(row.findViewById(R.id.tv_item_zise)));
		button.performClick();
		until(() -> text(button).equals("完成"));
		// Cleaning removes the whole folder, not just its file; the next click on 完成 closes the
		// screen.
		assertFalse(folder.exists());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_clear_ok).getVisibility());
		button.performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Draws each row fresh and returns the index whose name view equals name; fails the test with
	 * that name if none matches.
	 */
	private static int rowOf(ListView rows, String name) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (text(rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_item_clrear_name)).equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void cacheCleanTakesLateSizesAndLeavesUncheckedFolders() throws Exception {
		install("com.tencent.mm", "3082bbbb", 4096);
		install("com.sina.weibo", "3082cccc", 0);
		File[] folders = { new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg"),
				new File(Environment.getExternalStorageDirectory(), "sina/weibo") };
		for (File folder : folders) {
			folder.mkdirs();
			Files.write(new File(folder, "cache.dat").toPath(), new byte[1000]);
		}
		ClearCacheActivity screen = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
		Button button = (Button) screen.findViewById(R.id.bt_clear);
		until(() -> text(button).equals("一键清理"));
		ListView rows = (ListView) screen.findViewById(R.id.lv_clear);
		// com.sina.weibo reports no cache, so its row comes only from its 1000-byte folder; that
		// gives 2 rows.
		assertEquals(2, rows.getCount());

		// a size that comes in on a binder thread after the scan gets its row
		install("com.example.late", "3082dddd", 2048);
		PackageStats late = new PackageStats("com.example.late");
		late.cacheSize = 2048;
		// Takes the screen's own stats callback by reflection and calls it from a separate thread,
		// as a size reported after the scan would arrive.
		IPackageStatsObserver observer = ReflectionHelpers.getField(screen, "mStatsObserver");
		Thread binder = new Thread(() -> {
			try {
				observer.onGetStatsCompleted(late, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		binder.start();
		binder.join();
		// the row is added on the UI thread, not under the list's feet
		assertEquals(2, rows.getAdapter().getCount());
		// Idling the main looper runs the posted add; only then does the list show the third row.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, rows.getCount());

		// weibo unticked: shown so when drawn again, and its folder is kept
		int weibo = rowOf(rows, "com.sina.weibo");
		// The click unticks the row; drawing it again with no recycled view shows the state the
		// adapter keeps, not one left in an old view.
		rows.performItemClick(rows.getAdapter().getView(weibo, null, rows), weibo, weibo);
		View row = rows.getAdapter().getView(weibo, null, rows);
		assertFalse(((android.widget.CheckBox) row.findViewById(R.id.cb_item_clrear_check)).isChecked());
		button.performClick();
		until(() -> text(button).equals("完成"));
		// Only ticked rows are cleaned: folders[0] is removed while the unticked folders[1]
		// survives.
		assertFalse(folders[0].exists());
		assertTrue(folders[1].exists());
	}
}
