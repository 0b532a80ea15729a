/*
 * Drives the blacklist screen (CommunicateActivity) and the interception service BlackNumService
 * against a real BlackNumDao. The list tests seed numbers through the DAO and open the screen.
 * They add numbers through the add dialog, and edit or delete them through CustomUpdateActivity,
 * whose result is handed back by hand; each change is checked in both the adapter rows and the
 * DAO. The paging test also fires the list's scroll listener to pull in the next page. The
 * interception tests seed one number per mode, create the service, then send an ordered SMS
 * broadcast or move the shadow telephony state, and judge the outcome by a lower-priority
 * receiver, by call-log observers and by recorded delete statements.
 */
package com.yi.yingyisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yi.yingyisafe.activity.CommunicateActivity;
import com.yi.yingyisafe.activity.CustomUpdateActivity;
import com.yi.yingyisafe.bean.BlackNumInfo;
import com.yi.yingyisafe.db.dao.BlackNumDao;
import com.yi.yingyisafe.service.BlackNumService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J8 blacklist screen with its paging, J9 interception with its modes. */
public class BlacklistTest extends AppTestBase {
	/**
	 * Set by each test before any helper runs, because scrollToEnd and showsEachNumberOnce compare
	 * the list against it.
	 */
	private BlackNumDao dao;
	private CommunicateActivity screen;
	private ListView list;

	/**
	 * Each call builds a new activity and replaces both screen and list. The wait for a non-null
	 * adapter covers a first page that arrives after setup returns.
	 */
	private void open() {
		screen = Robolectric.buildActivity(CommunicateActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.lv_communicate);
		until(() -> list.getAdapter() != null);
	}

	/**
	 * Rows are BlackNumInfo items with the newest first: after 111 and then 222 are added, row 0
	 * is 222.
	 */
	private String row(int position) {
		return ((BlackNumInfo) list.getAdapter().getItem(position)).getBlackNum();
	}

	/**
	 * Inflates a new row view for the position instead of reading an on-screen child, so it also
	 * works for rows that are not laid out.
	 */
	private String modeLabel(int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_communicate_mode)).getText().toString();
	}

	/**
	 * mode is the radio button's view id, such as R.id.rb_mode_call, not a BlackNumDao mode
	 * constant.
	 */
	private void add(String number, int mode) {
		screen.findViewById(R.id.bt_communicate_add).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_input_custom_add_black)).setText(number);
		((RadioButton) dialog.findViewById(mode)).setChecked(true);
		dialog.findViewById(R.id.bt_dialog_blacknum_enter).performClick();
	}

	/** Taps a row, picks edit (2) or delete (1) on CustomUpdateActivity and hands its result back. */
	private void tapAndChoose(int position, int choice) {
		// The position is passed both as the position and as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The row click starts an activity for result with the row's number under "num". That same
		// intent is used to build CustomUpdateActivity and to route its result back.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(row(position), request.getStringExtra("num"));
		CustomUpdateActivity update = Robolectric.buildActivity(CustomUpdateActivity.class, request).setup().get();
		assertEquals(row(position), ((TextView) update.findViewById(R.id.tv_custom_update_num)).getText().toString());
		// choice 2 clicks the edit row and any other value clicks the delete row. The next
		// assertion ties the result code to that choice.
		update.findViewById(choice == 2 ? R.id.rl_custom_update_check : R.id.rl_custom_delete_check).performClick();
		assertEquals(choice, shadowOf(update).getResultCode());
		// Delivers the result to the list screen's onActivityResult, which is where the edit
		// dialog opens or the delete happens.
		shadowOf(screen).receiveResult(request, choice, shadowOf(update).getResultIntent());
	}

	private void scrollToEnd() throws InterruptedException {
		// Selects the last loaded row and idles the main looper, so the list is laid out at its
		// end before the scroll callback fires.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is read from ListView's private field because the list never scrolls on its
		// own here. Calling it with SCROLL_STATE_IDLE runs whatever load the screen hooked to it.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		int before = list.getAdapter().getCount();
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// the page read on the worker thread meanwhile joins the list on the UI thread only
		Thread.sleep(300);
		// The count must still be the old one after the wait, which shows that nothing was
		// appended off the UI thread.
		assertEquals(before, list.getAdapter().getCount());
		// Ends once rows were added, or when every stored row is already shown, so a last page
		// with nothing left still returns.
		until(() -> list.getAdapter().getCount() > before || dao.queryAll().size() == before);
	}

	/**
	 * Fails on the first number shown twice and names it in the message. The size check against
	 * the DAO then also catches a row that is missing.
	 */
	private void showsEachNumberOnce() {
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertTrue(row(i), shown.add(row(i)));
		}
		assertEquals(dao.queryAll().size(), shown.size());
	}

	@Test
	public void numbersAreAddedEditedAndDeleted() {
		dao = new BlackNumDao(app);
		dao.addNum("111", BlackNumDao.CALL);
		dao.addNum("222", BlackNumDao.SMS);
		open();
		// 222 was inserted after 111, so it is on top, shown with its SMS-mode label.
		assertEquals("222", row(0));
		assertEquals("拦截SB短信", modeLabel(0));

		// Pressing enter with the field left empty must give the custom toast and add nothing.
		screen.findViewById(R.id.bt_communicate_add).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_dialog_blacknum_enter).performClick();
		assertEquals("2B!不输入号码怎么添加？", customToast());
		add("333", R.id.rb_mode_call);
		assertEquals(BlackNumDao.CALL, dao.queryNum("333"));
		assertEquals("333", row(0));

		// After 333 went on top, row 1 is 222. Editing it opens the add dialog already filled with
		// 222.
		tapAndChoose(1, 2);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("222", ((EditText) edit.findViewById(R.id.et_input_custom_add_black)).getText().toString());
		((RadioButton) edit.findViewById(R.id.rb_mode_all)).setChecked(true);
		edit.findViewById(R.id.bt_dialog_blacknum_enter).performClick();
		assertEquals(BlackNumDao.ALL, dao.queryNum("222"));
		assertEquals("拦截短信与电话", modeLabel(1));

		// Deleting row 0 (333) removes it from the DAO, where queryNum gives -1 for a number not
		// stored, and from the adapter.
		tapAndChoose(0, 1);
		assertEquals(-1, dao.queryNum("333"));
		assertEquals(2, list.getAdapter().getCount());

		// an edit dialog cancelled: the add button adds again
		tapAndChoose(0, 2);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_dialog_blacknum_cencel).performClick();
		add("444", R.id.rb_mode_sms);
		assertEquals(BlackNumDao.SMS, dao.queryNum("444"));
		assertEquals(BlackNumDao.ALL, dao.queryNum("222"));
		assertEquals("444", row(0));
	}

	@Test
	public void pagingShowsEachNumberOnceAfterAddAndDelete() throws Exception {
		dao = new BlackNumDao(app);
		// Stores 1000 to 1024 in ALL mode. The first page holds 20 rows with 1024 on top, which
		// leaves five for the scroll.
		for (int i = 0; i < 25; i++) {
			dao.addNum(String.valueOf(1000 + i), BlackNumDao.ALL);
		}
		open();
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("1024", row(0));
		// Adding before scrolling changes the stored count by one, and the next page must still
		// neither repeat nor skip a row.
		add("9999", R.id.rb_mode_sms);
		scrollToEnd();
		showsEachNumberOnce();

		// A fresh screen, then a delete before paging: the opposite change in the stored count.
		open();
		tapAndChoose(3, 1);
		scrollToEnd();
		showsEachNumberOnce();
	}

	private static byte[] smsPdu(String sender) {
		// SMS-DELIVER without SMSC: sender in semi-octets, 7-bit text "hi"
		StringBuilder hex = new StringBuilder("0004").append(String.format("%02X", sender.length())).append("81");
		// Semi-octets need an even count, so an odd number is padded with F: 13800001111 becomes
		// 13800001111F.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each digit pair is written reversed: 13 80 00 01 11 1F becomes 31 08 00 10 11 F1.
			hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
		}
		hex.append("0000").append("52116121430000").append("02E834");
		// Two hex characters per byte. The cast keeps values above 7F as negative bytes with the
		// same bits.
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return pdu;
	}

	/** Whether an SMS from sender still reaches an ordinary SMS app (priority 0) after the service. */
	private boolean delivered(String sender) {
		// An array, so the anonymous receiver can set the flag.
		boolean[] got = { false };
		BroadcastReceiver smsApp = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got[0] = true;
			}
		};
		// Registered without a priority, so an abort by a higher-priority receiver in the service
		// keeps the broadcast from ever reaching it.
		app.registerReceiver(smsApp, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { smsPdu(sender) });
		sms.putExtra("format", "3gpp");
		// Only an ordered broadcast can be aborted, so an unordered one would reach every
		// receiver.
		app.sendOrderedBroadcast(sms, null);
		// Receivers run on the main looper, so got stays false until the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// Unregistered so that later calls are not counted by this receiver.
		app.unregisterReceiver(smsApp);
		return got[0];
	}

	/**
	 * Stores one number each in SMS, CALL and ALL mode, then only creates the service. Callers
	 * that need to destroy it use the returned controller.
	 */
	private ServiceController<BlackNumService> blacklist() {
		dao = new BlackNumDao(app);
		dao.addNum("13800001111", BlackNumDao.SMS);
		dao.addNum("13900002222", BlackNumDao.CALL);
		dao.addNum("13700003333", BlackNumDao.ALL);
		return Robolectric.buildService(BlackNumService.class).create();
	}

	@Test
	public void smsIsAbortedInSmsAndAllModes() {
		blacklist();
		// Only SMS-mode and ALL-mode senders are blocked; a CALL-mode number and an unlisted
		// number both get through.
		assertFalse(delivered("13800001111"));
		assertFalse(delivered("13700003333"));
		assertTrue(delivered("13900002222"));
		assertTrue(delivered("13600004444"));
	}

	@Test
	public void callIsEndedInCallAndAllModesAndLeavesNoCallLog() {
		blacklist();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Uri calls = Uri.parse("content://call_log/calls");
		String[] numbers = { "13800001111", "13900002222", "13700003333" };
		boolean[] ended = { false, true, true };
		for (int i = 0; i < numbers.length; i++) {
			// ending the call goes through the hidden telephony call, which SDK 35 lacks: the service must survive it
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, numbers[i]);
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, numbers[i]);
			// A call-log observer is registered only for calls the service ended, so the CALL and
			// ALL numbers get one and the SMS number gets none.
			assertEquals(numbers[i], ended[i], !shadowOf(app.getContentResolver()).getContentObservers(calls).isEmpty());
			// The change notification, run by the idle that follows, lets that observer delete the
			// log entry.
			app.getContentResolver().notifyChange(calls, null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<org.robolectric.shadows.ShadowContentResolver.DeleteStatement> deletes = shadowOf(app.getContentResolver()).getDeleteStatements();
		// Exactly two deletes, in ringing order, each with the number as its first selection
		// argument.
		assertEquals(2, deletes.size());
		assertEquals("13900002222", deletes.get(0).getSelectionArgs()[0]);
		assertEquals("13700003333", deletes.get(1).getSelectionArgs()[0]);
	}

	@Test
	public void callsAreLeftAloneOnceTheServiceIsStopped() {
		// Destroying the service right after creating it must stop its call handling: a listed
		// number rings, yet no observer is added and nothing is deleted.
		blacklist().destroy();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Uri calls = Uri.parse("content://call_log/calls");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900002222");
		assertTrue(shadowOf(app.getContentResolver()).getContentObservers(calls).isEmpty());
		app.getContentResolver().notifyChange(calls, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app.getContentResolver()).getDeleteStatements().isEmpty());
	}
}
