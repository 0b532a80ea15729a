/*
 * Tests number-location lookup three ways: through the lookup screen reached from the tools
 * screen, directly through AddressDao, and as the floating caller box that the address service
 * shows while a call rings. Each test first copies the asset databases, because the DAO reads them
 * from the files directory.
 */
package com.yi.yingyisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.yi.yingyisafe.activity.AddressActivity;
import com.yi.yingyisafe.activity.ToolActivity;
import com.yi.yingyisafe.db.dao.AddressDao;
import com.yi.yingyisafe.service.AddressShowService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;


/** J15 number location, J17 caller location box, and the AddressDao lookup rules. */
public class AddressTest extends AppTestBase {

	/**
	 * Runs before every test, since AddressDao opens address.db from the files directory and fails
	 * without it.
	 */
	@Before
	public void dbs() throws Exception {
		copyDbs();
	}

	/**
	 * Follows the tools screen to the lookup screen, then checks the empty-input branch and a
	 * found mobile number.
	 */
	@Test
	public void toolsOpenTheLookupWhichShowsThePlace() {
		ToolActivity tools = Robolectric.buildActivity(ToolActivity.class).setup().get();
		tools.findViewById(R.id.rl_tools_address_go).performClick();
		Intent open = shadowOf(tools).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), open.getComponent().getClassName());

		AddressActivity lookup = Robolectric.buildActivity(AddressActivity.class, open).setup().get();
		EditText number = (EditText) lookup.findViewById(R.id.et_query_number);
		// The View argument is not used by query, so null stands in for the pressed button.
		lookup.query(null);
		assertEquals("号码不能为空！", toast());
		// An animation attached to the field shows that the shake started on empty input.
		assertTrue(number.getAnimation() != null);
		number.setText("13800138000");
		lookup.query(null);
		assertEquals("北京移动", ((TextView) lookup.findViewById(R.id.tv_query_result)).getText().toString());
	}

	/**
	 * Covers both number forms, a mobile prefix missing from the database, an unknown area code
	 * and a number in neither form; each miss returns "" rather than null.
	 */
	@Test
	public void lookupByMobilePrefixOrAreaCode() {
		assertEquals("北京移动", AddressDao.queryAdddress(app, "13800138000"));
		assertEquals("广东深圳固话", AddressDao.queryAdddress(app, "075512345678"));
		// Here the four-digit prefix 0101 finds nothing and the three-digit 010 supplies the
		// result.
		assertEquals("北京固话", AddressDao.queryAdddress(app, "01012345678"));
		assertEquals("", AddressDao.queryAdddress(app, "13512345678"));
		assertEquals("", AddressDao.queryAdddress(app, "09991234567"));
		assertEquals("", AddressDao.queryAdddress(app, "10086"));
	}



	/**
	 * Follows the caller box through a ringing call, a drag, the call going idle, an outgoing
	 * call, and a ringing call arriving while the box is still shown.
	 */
	@Test
	public void ringingShowsADraggableBoxThatGoesWhenIdle() {
		// Style index 1 of the box is expected to use the orange background checked below.
		config().edit().putInt("which", 1).commit();
		// Only creating the service is enough for it to listen for call-state changes.
		ServiceController<AddressShowService> service = Robolectric.buildService(AddressShowService.class).create();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		// The ringing state must add exactly one window holding the location box.
		assertEquals(1, windows().size());
		View box = windows().get(0);
		assertEquals("北京移动", ((TextView) box.findViewById(R.id.tv_toast_text)).getText().toString());
		assertEquals(R.drawable.call_locate_orange, shadowOf(box.getBackground()).getCreatedFromResId());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) box.getLayoutParams();
		// With no saved position the box is expected to start at x = 500.
		assertEquals(500, params.x);
		// Dragging from (100,100) to (80,130) moves the box; the UP event is what stores its new
		// place in config.
		touch(box, MotionEvent.ACTION_DOWN, 100, 100);
		touch(box, MotionEvent.ACTION_MOVE, 80, 130);
		touch(box, MotionEvent.ACTION_UP, 80, 130);
		assertEquals(params.x, config().getInt("x", 0));
		assertEquals(params.y, config().getInt("y", 0));
		// The drag must have moved y away from its starting value of 600.
		assertTrue(params.y != 600);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertTrue(windows().isEmpty());

		// The outgoing number travels as the ordered broadcast's result data, the way the system
		// delivers it.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, null, null, 0, "01012345678", null);
		// Idling the main looper delivers the broadcast before the box text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京固话", ((TextView) windows().get(0).findViewById(R.id.tv_toast_text)).getText().toString());
		// a call that rings while the box is up replaces it
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		// Still one window: the ringing call replaces the outgoing-call box instead of stacking a
		// second one.
		assertEquals(1, windows().size());
		assertEquals("北京移动", ((TextView) windows().get(0).findViewById(R.id.tv_toast_text)).getText().toString());
		service.destroy();
	}
}
