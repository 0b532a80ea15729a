/*
 * Tests the app manager, the app lock and the task manager against a fake package list of Notes, a
 * user app, and Settings, a system app, next to this app itself. Helpers find list rows by the
 * label in their name view and tap them the way a user would; lists load on worker threads, so
 * each test waits on the main looper until the adapter is set.
 */
package com.yi.yingyisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yi.yingyisafe.activity.ProcesskeyActivity;
import com.yi.yingyisafe.activity.SofeManagerActivity;
import com.yi.yingyisafe.activity.TastManagerActivity;
import com.yi.yingyisafe.db.dao.WatchDogDao;
import com.yi.yingyisafe.service.WatchDogService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** J10 app manager (with the app-lock refusals), J11 app lock, J12 task manager. */
public class AppsTest extends AppTestBase {
	/**
	 * A user app, installed with no flags.
	 */
	private static final String NOTES = "com.example.notes";
	/**
	 * Installed with FLAG_SYSTEM so it falls in the system section.
	 */
	private static final String SETTINGS = "com.android.settings";
	private ListView list;

	/**
	 * Runs before every test, so each starts with both fake packages installed.
	 */
	@Before
	public void install() {
		install(NOTES, "Notes", 0);
		install(SETTINGS, "Settings", ApplicationInfo.FLAG_SYSTEM);
	}

	/**
	 * Registers a package with the shadow package manager; nonLocalizedLabel is the name the
	 * screens show for it.
	 */
	private void install(String packageName, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Asks the adapter for a fresh row view each time, so it reflects the current data rather than
	 * a recycled view.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The list position of the row whose name view shows label. */
	private int position(int nameId, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) row(i).findViewById(nameId);
			if (name != null && label.equals(name.getText().toString())) {
				return i;
			}
		}
		throw new AssertionError(label);
	}

	/**
	 * Goes through the list's item-click path, the same as a real tap, with the position used as
	 * the id too.
	 */
	private void tap(int position) {
		list.performItemClick(row(position), position, position);
	}

	/**
	 * Header rows are plain TextViews, so the row itself holds the section text.
	 */
	private String header(int position) {
		return ((TextView) row(position)).getText().toString();
	}

	@Test
	public void appManagerListsSectionsAndActsOnATappedApp() throws Exception {
		SofeManagerActivity screen = Robolectric.buildActivity(SofeManagerActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.lv_sofemanager);
		// The app list loads on a worker thread; until runs the main looper until the adapter
		// appears.
		until(() -> list.getAdapter() != null);
		assertEquals("用户程序：2个", header(0));
		assertEquals("系统程序：1个", header(3));
		assertTrue(((TextView) screen.findViewById(R.id.tv_sofemanager_rom)).getText().toString().startsWith("内存可用:"));
		assertTrue(((TextView) screen.findViewById(R.id.tv_sofemanager_sd)).getText().toString().startsWith("SD卡可用:"));

		// The four popup actions are tried in turn on Notes; a null expected action means no
		// activity should start.
		int[] actions = { R.id.ll_popuwindow_uninstall, R.id.ll_popuwindow_start, R.id.ll_popuwindow_share, R.id.ll_popuwindow_detail };
		// Notes has no launch activity, so Start only shows a toast.
		String[] started = { Intent.ACTION_DELETE, null, Intent.ACTION_SEND, Settings.ACTION_APPLICATION_DETAILS_SETTINGS };
		Intent uninstall = null;
		for (int i = 0; i < actions.length; i++) {
			popup(screen, position(R.id.tv_item_sofe_name, "Notes")).getContentView().findViewById(actions[i]).performClick();
			Intent intent = shadowOf(screen).getNextStartedActivity();
			// Keeps the uninstall intent so its result can be fed back below.
			uninstall = i == 0 ? intent : uninstall;
			if (started[i] == null) {
				assertNull(intent);
				assertEquals("这是核心应用，打不开", toast());
			} else {
				assertEquals(started[i], intent.getAction());
			}
		}
		// Uninstall is refused for this app itself and for system apps, each with its own toast
		// and no activity started.
		popup(screen, position(R.id.tv_item_sofe_name, "颖异卫士")).getContentView().findViewById(R.id.ll_popuwindow_uninstall).performClick();
		assertEquals("文明社会，杜绝自杀！", toast());
		popup(screen, position(R.id.tv_item_sofe_name, "Settings")).getContentView().findViewById(R.id.ll_popuwindow_uninstall).performClick();
		assertEquals("这是系统应用，臣妾做不到！", toast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// back from uninstalling Notes: the list reloads, its rows swapped on the UI thread only
		shadowOf(app.getPackageManager()).deletePackage(NOTES);
		// Feeding back the uninstall result starts a reload on a worker thread.
		shadowOf(screen).receiveResult(uninstall, Activity.RESULT_OK, null);
		// the worker thread loads meanwhile; the main looper does not run
		Thread.sleep(500);
		// After half a second without the main looper running, the old 5 rows must still be in
		// place, since only the UI thread may swap them.
		assertEquals(5, list.getAdapter().getCount());
		// Once the looper runs, the list drops to 4 rows, because Notes is gone.
		until(() -> list.getAdapter().getCount() == 4);
		assertEquals("用户程序：1个", header(0));
	}

	/** Taps a row until its popup shows: a tap while a popup shows only closes it. */
	private PopupWindow popup(SofeManagerActivity screen, int position) {
		tap(position);
		if (ReflectionHelpers.getField(screen, "popupWindow") == null) {
			tap(position);
		}
		return ReflectionHelpers.getField(screen, "popupWindow");
	}

	@Test
	public void longPressLocksAndUnlocksOtherAppsOnly() {
		SofeManagerActivity screen = Robolectric.buildActivity(SofeManagerActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.lv_sofemanager);
		until(() -> list.getAdapter() != null);
		WatchDogDao dao = new WatchDogDao(app);
		int notes = position(R.id.tv_item_sofe_name, "Notes");
		list.getOnItemLongClickListener().onItemLongClick(list, row(notes), notes, notes);
		assertTrue(dao.queryPackage(NOTES));
		assertEquals("已加密", toast());
		list.getOnItemLongClickListener().onItemLongClick(list, row(notes), notes, notes);
		assertFalse(dao.queryPackage(NOTES));
		assertEquals("已取消加密", toast());
		int own = position(R.id.tv_item_sofe_name, "颖异卫士");
		list.getOnItemLongClickListener().onItemLongClick(list, row(own), own, own);
		assertFalse(dao.queryPackage(app.getPackageName()));
		assertEquals("亲，臣妾做不到！", toast());
	}

	/**
	 * Polls for the next started activity every 20 ms and gives back null once millis pass with
	 * none.
	 */
	private Intent nextLockScreen(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return intent;
	}

	@Test
	public void lockedAppOnTopAsksForThePassword() throws Exception {
		new WatchDogDao(app).addPackage(NOTES);
		// The stored lock password is compared with what is typed in the dialog.
		config().edit().putString("sofe_key", "8888").commit();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.baseActivity = new ComponentName(NOTES, NOTES + ".Main");
		// The fake top task's base activity belongs to Notes, so the watchdog sees Notes in front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// The service polls on its own thread, so the lock screen is awaited for up to 5 seconds.
		ServiceController<WatchDogService> service = Robolectric.buildService(WatchDogService.class).create();
		try {
			Intent lock = nextLockScreen(5000);
			assertEquals(ProcesskeyActivity.class.getName(), lock.getComponent().getClassName());
			assertEquals(NOTES, lock.getStringExtra("packageName"));

			ProcesskeyActivity key = Robolectric.buildActivity(ProcesskeyActivity.class, lock).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The password dialog reuses the input and button ids from the black-number dialog.
			EditText password = (EditText) dialog.findViewById(R.id.et_input_custom_add_black);
			dialog.findViewById(R.id.bt_dialog_blacknum_enter).performClick();
			assertEquals("不输入密码？你逗我呢", toast());
			password.setText("1234");
			dialog.findViewById(R.id.bt_dialog_blacknum_enter).performClick();
			assertEquals("逗逼密码错误，你是本人吗?", toast());
			password.setText("8888");
			dialog.findViewById(R.id.bt_dialog_blacknum_enter).performClick();
			assertTrue(key.isFinishing());
			// After the right password the service must record Notes as its unlocked package.
			until(() -> NOTES.equals(ReflectionHelpers.getField(service.get(), "on_package")));
			// Lock screens queued before the password was accepted are drained; the loop ends once
			// 1.2 s pass with none.
			while (nextLockScreen(1200) != null) {
				// drain the checks made before the password was given; then none follows
			}

			// Screen off must clear the unlocked package, so Notes asks for the password again.
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			until(() -> ReflectionHelpers.getField(service.get(), "on_package") == null);
			Intent again = nextLockScreen(5000);
			ProcesskeyActivity cancel = Robolectric.buildActivity(ProcesskeyActivity.class, again).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_dialog_blacknum_cencel).performClick();
			// Cancel sends the user to the home screen and closes the lock screen.
			assertTrue(shadowOf(cancel).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
			assertTrue(cancel.isFinishing());
		} finally {
			service.destroy();
		}
	}

	/** The task manager over this app, Notes and Settings, once its list is loaded. */
	private TastManagerActivity openTaskManager() {
		running(NOTES, SETTINGS);
		TastManagerActivity screen = Robolectric.buildActivity(TastManagerActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.lv_tastmanager);
		until(() -> list.getAdapter() != null);
		return screen;
	}

	@Test
	public void taskManagerKillsTheTickedProcessesButNeverItself() {
		TastManagerActivity screen = openTaskManager();
		assertEquals("运行中的进程：\n3个", ((TextView) screen.findViewById(R.id.tv_tastmanager_count)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.tv_tastmanager_size)).getText().toString().startsWith("剩余/总内存:\n"));
		assertEquals("用户程序：2个", header(0));
		assertEquals("系统程序：1个", header(3));
		int own = position(R.id.tv_item_task_name, "颖异卫士");
		CheckBox ownBox = (CheckBox) row(own).findViewById(R.id.cb_item_task_check);
		// This app's own row hides its checkbox, so it can never be ticked.
		assertEquals(View.INVISIBLE, ownBox.getVisibility());
		assertTrue(((CheckBox) row(position(R.id.tv_item_task_name, "Notes")).findViewById(R.id.cb_item_task_check)).isChecked());
		assertFalse(((CheckBox) row(position(R.id.tv_item_task_name, "Settings")).findViewById(R.id.cb_item_task_check)).isChecked());

		tap(position(R.id.tv_item_task_name, "Settings"));
		tap(own);
		screen.findViewById(R.id.bt_tastmanager_clean).performClick();
		// Two processes, Notes and Settings, are killed, and the toast reports 2.
		assertTrue(toast(), toast().startsWith("小异一共为您清理了2个后台应用，释放了"));
		// 3 rows stay: two headers and this app's row.
		assertEquals(3, list.getAdapter().getCount());
		position(R.id.tv_item_task_name, "颖异卫士");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Settings is the last package passed to the kill call.
		assertEquals(SETTINGS, shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void taskManagerShowsWhatIsLeftAfterEachClean() {
		TastManagerActivity screen = openTaskManager();
		TextView left = (TextView) screen.findViewById(R.id.tv_tastmanager_rom);
		assertEquals("发现" + Formatter.formatFileSize(app, 3 * 2097152) + "可清理", left.getText().toString());
		// The first clean kills only Notes, which is ticked by default; the second kills Settings
		// after it is ticked.
		screen.findViewById(R.id.bt_tastmanager_clean).performClick();
		tap(position(R.id.tv_item_task_name, "Settings"));
		screen.findViewById(R.id.bt_tastmanager_clean).performClick();
		// Only this app's 2 MB remains.
		assertEquals("剩余" + Formatter.formatFileSize(app, 2097152) + "可清理", left.getText().toString());
	}
}
