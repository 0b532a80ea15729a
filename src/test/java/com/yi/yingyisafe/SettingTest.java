/*
 * Exercises the settings screen, whose rows are SettingView items that each hold a
 * CheckSwitchButton, and the screen that places the caller-location box. Clicking a row's switch
 * writes a config() value or starts or stops a service, which the shadow application records.
 * Dialogs are filled in and confirmed through their view ids. The location test feeds raw touch
 * events and clicks to the box, then reads the saved x and y back from config().
 */
package com.yi.yingyisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.example.compoundbuttonview.view.CheckSwitchButton;
import com.example.fly.RocketService;
import com.yi.yingyisafe.activity.CostomAddressShowLocation;
import com.yi.yingyisafe.activity.SettingActivity;
import com.yi.yingyisafe.service.AddressShowService;
import com.yi.yingyisafe.service.BlackNumService;
import com.yi.yingyisafe.service.WatchDogService;
import com.yi.yingyisafe.ui.SettingView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J16 settings and the custom location of the caller box. */
public class SettingTest extends AppTestBase {
	private SettingActivity screen;

	@Before
	public void open() {
		screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Returns the switch inside the SettingView with the given id; clicking it toggles that row.
	 */
	private CheckSwitchButton check(int row) {
		return ((SettingView) screen.findViewById(row)).getCheck();
	}


	@Test
	public void switchesSaveAndStartOrStopTheirServices() {
		check(R.id.custom_setting).performClick();
		// The read defaults to true, so false proves the click stored the setting as off.
		assertFalse(config().getBoolean("examine", true));
		assertEquals("自动更新已关闭", text(screen.findViewById(R.id.custom_setting), R.id.tv_setting_des));

		int[] rows = { R.id.custom_show_address, R.id.custom_setting_blacknum, R.id.custom_setting_rocket };
		Class<?>[] services = { AddressShowService.class, BlackNumService.class, RocketService.class };
		// Each service row starts its service on the first click and stops the same one on the
		// second; the shadow's started and stopped queues are read in that order.
		for (int i = 0; i < rows.length; i++) {
			check(rows[i]).performClick();
			assertEquals(services[i].getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			check(rows[i]).performClick();
			assertEquals(services[i].getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		}

		screen.findViewById(R.id.custom_setting_style).performClick();
		// Choosing item 3 in the style dialog stores 3 under which and shows that style's name in
		// the row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(3, config().getInt("which", 0));
		assertEquals("金属灰", text(screen.findViewById(R.id.custom_setting_style), R.id.tv_setting_des));

		screen.findViewById(R.id.custom_setting_laction).performClick();
		assertEquals(CostomAddressShowLocation.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Fills both fields of the set-password dialog and confirms; unequal values give the mismatch
	 * toast.
	 */
	private void passwords(String first, String second) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_username)).setText(first);
		((EditText) dialog.findViewById(R.id.et_password)).setText(second);
		dialog.findViewById(R.id.bt_login).performClick();
	}

	/**
	 * Fills the single field of the unlock dialog and confirms.
	 */
	private void login(String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_next_password)).setText(password);
		dialog.findViewById(R.id.bt_login).performClick();
	}

	@Test
	public void appLockSetsItsPasswordFirstAndAsksForItToTurnOff() {
		CheckSwitchButton lock = check(R.id.custom_setting_sofelock);
		lock.performClick();
		passwords("8888", "8889");
		assertEquals("两次输入的密码不一致", toast());
		passwords("8888", "8888");
		assertEquals("8888", config().getString("sofe_key", null));
		// With no password stored, the first click only sets one: the switch stays off and no
		// service starts.
		assertFalse(lock.isChecked());
		assertEquals(null, shadowOf(app).getNextStartedService());

		// Once a password is stored, turning the lock on starts WatchDogService at once.
		lock.performClick();
		assertEquals(WatchDogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		lock.performClick();
		// A wrong password leaves the lock on and stops nothing.
		login("1234");
		assertEquals("逗逼你不会把密码忘了吧！", toast());
		assertTrue(lock.isChecked());
		assertEquals(null, shadowOf(app).getNextStoppedService());
		lock.performClick();
		login("8888");
		assertEquals("已关闭哦", toast());
		assertEquals(WatchDogService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void customLocationSavesTheDragAndCentresOnDoubleClick() {
		CostomAddressShowLocation location = Robolectric.buildActivity(CostomAddressShowLocation.class).setup().get();
		View box = location.findViewById(R.id.ll_toast_location);
		long t = SystemClock.uptimeMillis();
		// The drag moves the box 30 px right and 60 px down, so the saved 230 and 260 are those
		// amounts added to where the box started.
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 130, 160, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 130, 160, 0));
		assertEquals(230, config().getInt("x", 0));
		assertEquals(260, config().getInt("y", 0));

		// Moves the clock on a second before the two back-to-back clicks below, which count as a
		// double click.
		SystemClock.sleep(1000);
		box.performClick();
		box.performClick();
		int width = location.getResources().getDisplayMetrics().widthPixels;
		// A double click centres the box across the screen: for example, a 480 px screen with a
		// 100 px box gives x = (480 - 100) / 2 = 190.
		assertEquals((width - box.getWidth()) / 2, config().getInt("x", 0));
	}
}
