/*
 * Walks the four setup-wizard pages in order. Each page is built fresh and judged by the screen it
 * starts and by its finishing, while the SIM binding, the safe number and the protection flag are
 * saved in config. Pages move on by next(null), the back key or a left swipe. Guide_3 picks a
 * contact through ContactsHost, and the same provider backs the ContactsEngine test. The other
 * tests cover the refusals: protection without a safe number, and the input rules for a safe
 * number.
 */
package com.yi.yingyisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.compoundbuttonview.view.CheckSwitchButton;
import com.yi.yingyisafe.activity.Guide_1_Activity;
import com.yi.yingyisafe.activity.Guide_2_Activity;
import com.yi.yingyisafe.activity.Guide_3_Activity;
import com.yi.yingyisafe.activity.Guide_4_Activity;
import com.yi.yingyisafe.activity.SecurityActivity;
import com.yi.yingyisafe.engine.ContactsEngine;
import com.yi.yingyisafe.receiver.Admin;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J5 setup wizard, with Guide_3's safe-number rules; J21 contacts reader. */
public class GuideTest extends AppTestBase {

	/**
	 * A page change must both start the given screen and finish the current page.
	 */
	private static void opened(Activity from, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(from.isFinishing());
	}

	/** A finger's swipe across the middle of the page, through its views as the window hands it on. */
	private static void swipeLeft(Activity page) {
		// All events share the down time t, with event times 10 ms apart. They run from x 280 to x
		// 40 at y 235: DOWN first, UP last, MOVE in between.
		long t = SystemClock.uptimeMillis();
		float[] xs = { 280, 200, 120, 40 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 235, 0));
		}
	}

	@Test
	public void wizardBindsSimAndSafeNumberThenTurnsProtectionOn() {
		Guide_1_Activity g1 = Robolectric.buildActivity(Guide_1_Activity.class).setup().get();
		g1.next(null);
		opened(g1, Guide_2_Activity.class);

		// The SIM serial is set before Guide_2 is built, so the switch binds that value.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89860012345");
		Guide_2_Activity g2 = Robolectric.buildActivity(Guide_2_Activity.class).setup().get();
		CheckSwitchButton sim = (CheckSwitchButton) g2.findViewById(R.id.mEnableCheckSwithcButton);
		sim.performClick();
		assertEquals("89860012345", config().getString("binding_sim", null));
		assertEquals("SIM卡已经绑定", ((TextView) g2.findViewById(R.id.tv_setting_des)).getText().toString());
		// A second click unbinds and leaves an empty string rather than removing the key. The
		// third click binds again so the wizard goes on bound.
		sim.performClick();
		assertEquals("", config().getString("binding_sim", null));
		sim.performClick();
		g2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		opened(g2, Guide_1_Activity.class);

		Robolectric.setupContentProvider(ContactsHost.class, "com.android.contacts");
		Guide_3_Activity g3 = Robolectric.buildActivity(Guide_3_Activity.class).setup().get();
		EditText number = (EditText) g3.findViewById(R.id.et_guide3_input_contact);
		Button bind = (Button) g3.findViewById(R.id.guide3_enter_add);
		// getContacts starts a pick for result. The reply with contact 1's URI makes the page read
		// Tom and his number from ContactsHost.
		g3.getContacts(null);
		Intent pick = shadowOf(g3).getNextStartedActivityForResult().intent;
		shadowOf(g3).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
		// The field is filled after the result returns, hence the wait.
		until(() -> number.getText().toString().equals("Tom(138-0000-1111)"));
		number.requestFocus();
		bind.performClick();
		// The digits of the number are saved without dashes: Tom(138-0000-1111) saves 13800001111,
		// and the button turns to unbind.
		assertEquals("13800001111", config().getString("safe_number", null));
		assertEquals("解绑", bind.getText().toString());
		bind.performClick();
		assertEquals("", config().getString("safe_number", null));
		assertEquals("绑定", bind.getText().toString());
		// Bound again so the wizard goes on with a safe number.
		bind.performClick();
		swipeLeft(g3);
		opened(g3, Guide_4_Activity.class);

		Guide_4_Activity g4 = Robolectric.buildActivity(Guide_4_Activity.class).setup().get();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, Admin.class);
		CheckSwitchButton protect = (CheckSwitchButton) g4.findViewById(R.id.mEnableCheckSwithcButton);
		// With both bindings in place, the switch asks for device admin rather than turning on at
		// once.
		protect.performClick();
		Intent request = shadowOf(g4).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		// The admin is made active before the result arrives, so the page finds it active on the
		// RESULT_OK.
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(g4).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(config().getBoolean("launch_state", false));
		assertEquals("开启成功！", toast());
		// Switching off clears launch_state and removes the admin.
		protect.performClick();
		assertFalse(config().getBoolean("launch_state", true));
		assertFalse(dpm.isAdminActive(admin));
		g4.next(null);
		// next sets mark and opens SecurityActivity.
		assertTrue(config().getBoolean("mark", false));
		opened(g4, SecurityActivity.class);
	}

	@Test
	public void protectionNeedsBothBindings() {
		// Only the SIM is bound, so the switch must stay off and request nothing.
		config().edit().putString("binding_sim", "89860012345").commit();
		Guide_4_Activity g4 = Robolectric.buildActivity(Guide_4_Activity.class).setup().get();
		CheckSwitchButton protect = (CheckSwitchButton) g4.findViewById(R.id.mEnableCheckSwithcButton);
		protect.performClick();
		assertEquals("安全号码没绑定！臣妾做不到！", toast());
		assertFalse(protect.isChecked());
		assertEquals(null, shadowOf(g4).getNextStartedActivityForResult());
	}

	@Test
	public void safeNumberRules() {
		Guide_3_Activity g3 = Robolectric.buildActivity(Guide_3_Activity.class).setup().get();
		EditText number = (EditText) g3.findViewById(R.id.et_guide3_input_contact);
		number.requestFocus();
		Button bind = (Button) g3.findViewById(R.id.guide3_enter_add);
		number.setText("");
		bind.performClick();
		// Empty input has its own toast.
		assertEquals("你妹啊！没输入号码怎么绑定嘛！", toast());
		// too short, not starting with 1, too long, and the last digit run wins
		for (String refused : new String[] { "12345", "23800001111", "138000011112", "13800001111 / 023456" }) {
			number.setText(refused);
			bind.performClick();
			assertEquals(refused, "SB!输入正确手机号可好？", toast());
		}
		// None of the refused inputs was saved.
		assertEquals("", config().getString("safe_number", ""));
		number.setText("Tom 021 (123456)");
		bind.performClick();
		// Only the last digit run, 123456, is kept. Six digits pass while five (12345) fail, and
		// eleven pass while twelve fail.
		assertEquals("123456", config().getString("safe_number", ""));
	}

	@Test
	public void contactsReaderGivesEachRawContactsOwnNameAndPhone() {
		Robolectric.setupContentProvider(ContactsHost.class, "com.android.contacts");
		List<String> read = new ArrayList<>();
		// One entry per raw contact that has a name. Raw contact 2 has only a number and adds
		// none, while Ann and Bob keep their own numbers even though Ann shares a contact.
		for (com.yi.yingyisafe.bean.ContactsBean contact : ContactsEngine.getContacts(app)) {
			read.add(contact.name + " " + contact.phone);
		}
		assertEquals(Arrays.asList("Tom 138-0000-1111", "Ann 139-0000-2222", "Bob 137-0000-3333"), read);
	}
}
