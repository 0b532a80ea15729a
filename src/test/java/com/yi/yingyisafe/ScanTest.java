package com.yi.yingyisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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

import java.io.File;
import java.nio.file.Files;

/** J13 antivirus, J14 cache clean. */
public class ScanTest extends AppTestBase {

	@Before
	public void data() throws Exception {
		copyDbs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sign(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()), "308201aa");
	}

	private static PackageInfo sign(PackageInfo info, String signature) {
		info.signatures = new Signature[] { new Signature(signature) };
		return info;
	}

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
		install("com.example.bad", "3082025f308201c8a003020102", 0);
		install("com.example.good", "3082aaaa", 0);
		ActivityController<AntiVirusActivity> controller = Robolectric.buildActivity(AntiVirusActivity.class);
		AntiVirusActivity screen = controller.get();
		// holding the screen's monitor keeps the scan before its first package while it is paused
		synchronized (screen) {
			controller.setup();
			screen.findViewById(R.id.bt_antivirus).performClick();
		}
		ProgressBar bar = (ProgressBar) screen.findViewById(R.id.pb_antivirus);
		Thread.sleep(300);
		assertEquals("继续", text(screen.findViewById(R.id.bt_antivirus)));
		assertEquals(0, bar.getProgress());
		screen.findViewById(R.id.bt_antivirus).performClick();
		assertEquals("暂停", text(screen.findViewById(R.id.bt_antivirus)));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提醒!发现1个病毒", shadowOf(dialog).getTitle().toString());
		assertEquals(3, bar.getMax());
		assertEquals(bar.getMax(), bar.getProgress());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent uninstall = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.bad", uninstall.getDataString());
	}

	@Test
	public void cleanScanOffersARescan() {
		install("com.example.good", "3082aaaa", 0);
		AntiVirusActivity screen = Robolectric.buildActivity(AntiVirusActivity.class).setup().get();
		Button button = (Button) screen.findViewById(R.id.bt_antivirus);
		until(() -> text(button).equals("从新查杀"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_antivirus_no_virus).getVisibility());
		button.performClick();
		assertEquals("暂停", text(button));
		until(() -> text(button).equals("从新查杀"));
		assertEquals(2, ((android.widget.LinearLayout) screen.findViewById(R.id.ll_antivirus_table_1)).getChildCount());
	}

	@Test
	public void cacheCleanSizesPackagesAndFreesThem() throws Exception {
		PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		shadowOf(app.getPackageManager()).addPackage(own, new PackageStats(own.packageName));
		install("com.tencent.mm", "3082bbbb", 4096);
		install("com.example.good", "3082aaaa", 0);
		File folder = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg");
		folder.mkdirs();
		Files.write(new File(folder, "cache.dat").toPath(), new byte[1000]);

		ActivityController<ClearCacheActivity> controller = Robolectric.buildActivity(ClearCacheActivity.class);
		ClearCacheActivity screen = controller.get();
		Button button;
		synchronized (screen) {
			controller.setup();
			button = (Button) screen.findViewById(R.id.bt_clear);
			button.performClick();
		}
		Thread.sleep(300);
		assertEquals("继续", text(button));
		assertFalse(text(screen.findViewById(R.id.tv_clear_name)).equals("检测完毕"));
		button.performClick();
		until(() -> text(button).equals("一键清理"));

		ListView rows = (ListView) screen.findViewById(R.id.lv_clear);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("com.tencent.mm", text(row.findViewById(R.id.tv_item_clrear_name)));
		assertEquals(android.text.format.Formatter.formatFileSize(app, 5096), text(row.findViewById(R.id.tv_item_zise)));
		button.performClick();
		until(() -> text(button).equals("完成"));
		assertFalse(folder.exists());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_clear_ok).getVisibility());
		button.performClick();
		assertTrue(screen.isFinishing());
	}
}
