/*
 * Checks the anti-theft screen and the SIM check run at boot, with their settings written to
 * config() before each screen or broadcast. Each of the screen's tiles opens a number dialog that
 * refuses an empty number and otherwise sends one command text by SMS, read back through the
 * shadow SmsManager. The boot check compares binding_sim with the SIM serial the phone reports and
 * texts safe_number when they differ and a number is stored.
 */
package com.yi.yingyisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.yi.yingyisafe.activity.Guide_1_Activity;
import com.yi.yingyisafe.activity.SecurityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** J6 remote commands, J7 SIM-change alert. */
public class SecurityTest extends AppTestBase {

	/**
	 * Shadow of the default SmsManager, which records the last text sent and its address.
	 */
	private ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	@Test
	public void tilesSendTheirCommandBySms() {
		// With mark and launch_state both true, the screen opens and shows the protected label;
		// mark alone gives the off label in the next test.
		config().edit().putBoolean("mark", true).putBoolean("launch_state", true).commit();
		SecurityActivity screen = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		assertEquals("保护中", ((TextView) screen.findViewById(R.id.tv_start_state)).getText().toString());
		GridView menu = (GridView) screen.findViewById(R.id.gv_menu);
		String[] commands = { "#*location*#", "#*alarm*#", "#*wipedata*#", "#*lockscreen*#" };
		for (int i = 0; i < 4; i++) {
			// Opens tile i, confirms once with an empty number to get the refusal toast, then with
			// a number to send commands[i], so the tile order must match the array.
			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.findViewById(R.id.bt_dialog_enter).performClick();
			assertEquals("请输入号码！！", toast());
			((EditText) dialog.findViewById(R.id.et_input_security)).setText("13900000000");
			dialog.findViewById(R.id.bt_dialog_enter).performClick();
			assertEquals("13900000000", sms().getLastSentTextMessageParams().getDestinationAddress());
			assertEquals(commands[i], sms().getLastSentTextMessageParams().getText());
		}
		screen.findViewById(R.id.fangdao_go_guide).performClick();
		assertEquals(Guide_1_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stateLabelsAndWizardRedirect() {
		// Without mark the screen sends the user to the first guide step and finishes itself.
		SecurityActivity unset = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		assertEquals(Guide_1_Activity.class.getName(), shadowOf(unset).getNextStartedActivity().getComponent().getClassName());
		assertTrue(unset.isFinishing());
		config().edit().putBoolean("mark", true).commit();
		SecurityActivity off = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		assertEquals("未开启", ((TextView) off.findViewById(R.id.tv_start_state)).getText().toString());
	}

	/**
	 * Clears the last recorded SMS so each boot is judged alone, sets the reported SIM serial,
	 * then idles the main looper so the boot receiver has run before the asserts.
	 */
	private void boot(String currentSim) {
		sms().clearLastSentTextMessageParams();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(currentSim);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void changedSimAtBootAlertsTheSafeNumber() {
		config().edit().putString("binding_sim", "89860012345").putString("safe_number", "13800001111").commit();
		boot("89860012345");
		// Same serial as the stored one, so nothing is sent.
		assertNull(sms().getLastSentTextMessageParams());
		boot("89860099999");
		assertEquals("13800001111", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("主人我被偷了！", sms().getLastSentTextMessageParams().getText());
	}

	@Test
	public void changedSimAtBootWithoutSafeNumberSendsNothing() {
		config().edit().putString("binding_sim", "89860012345").commit();
		boot("89860099999");
		assertNull(sms().getLastSentTextMessageParams());
	}
}
