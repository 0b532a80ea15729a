/*
 * Opens HomeActivity before each test and drives its nine-tile grid with item clicks on freshly
 * inflated tile views. The first test checks each tile's label and icon, and which screen it opens
 * or the toast for tiles that open none. It then checks the round clean button and the back key.
 * Tile 0 opens the anti-theft password dialog instead. On first use it asks for the password twice
 * and saves a hex digest in the securityPassword preferences; once first_mark is set, it asks once
 * and compares.
 */
package com.yi.yingyisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yi.yingyisafe.activity.AntiVirusActivity;
import com.yi.yingyisafe.activity.ClearCacheActivity;
import com.yi.yingyisafe.activity.CommunicateActivity;
import com.yi.yingyisafe.activity.HomeActivity;
import com.yi.yingyisafe.activity.SecurityActivity;
import com.yi.yingyisafe.activity.SettingActivity;
import com.yi.yingyisafe.activity.SofeManagerActivity;
import com.yi.yingyisafe.activity.TastManagerActivity;
import com.yi.yingyisafe.activity.ToolActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3 home screen, J4 anti-theft password. */
public class HomeTest extends AppTestBase {
	private HomeActivity home;
	private GridView grid;

	@Before
	public void open() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		grid = (GridView) home.findViewById(R.id.gv_home);
	}

	private void tap(int position) {
		// Inflates a new tile view for each click; the position also serves as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void tilesOpenTheirScreensAndTheRoundButtonCleans() {
		String[] names = { "手机防盗", "通讯卫士", "软件管理", "进程管理", "流量统计", "手机杀毒", "缓存清理", "高级工具", "设置中心" };
		Class<?>[] screens = { null, CommunicateActivity.class, SofeManagerActivity.class, TastManagerActivity.class, null,
				AntiVirusActivity.class, ClearCacheActivity.class, ToolActivity.class, SettingActivity.class };
		assertEquals(9, grid.getAdapter().getCount());
		for (int i = 0; i < 9; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], ((TextView) tile.findViewById(R.id.item_tv_home)).getText().toString());
			assertNotNull(((ImageView) tile.findViewById(R.id.item_iv_home)).getDrawable());
			// Tile 0 is skipped because it opens the password dialog, which the tests below cover.
			if (i == 0) {
				continue;
			}
			tap(i);
			Intent started = shadowOf(home).getNextStartedActivity();
			// A null entry marks a tile that starts nothing and only shows the toast.
			if (screens[i] == null) {
				assertNull(started);
				assertEquals("没什么卵用，暂不开放！", toast());
			} else {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			}
		}

		// The running game gives the round button something to kill.
		running("com.example.game");
		home.findViewById(R.id.jiasu_beijing).performClick();
		until(() -> toast().startsWith("小异为您清理了"));
		ActivityManager am = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());

		// Back starts an intent in the home category.
		home.onBackPressed();
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	private AlertDialog passwordDialog() {
		tap(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void passwordIsSetOnceAsMd5ThenAskedFor() {
		AlertDialog set = passwordDialog();
		type(set, R.id.et_username, "123");
		type(set, R.id.et_password, "123");
		set.findViewById(R.id.bt_login).performClick();
		SharedPreferences saved = app.getSharedPreferences("securityPassword", Context.MODE_PRIVATE);
		// The saved value for "123" is this hex digest, not the typed text.
		assertEquals("20afc63422f93c1d3adf1ba1802f9049", saved.getString("securityPassword", null));
		assertEquals(SecurityActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		AlertDialog login = passwordDialog();
		// The second open shows the one-field login dialog instead.
		assertNotNull(login.findViewById(R.id.et_next_password));
		type(login, R.id.et_next_password, "123");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals(SecurityActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordRefusals() {
		AlertDialog set = passwordDialog();
		// Each row holds a password, its confirmation and the expected toast, all tried on the
		// same dialog.
		String[][] cases = { { "", "", "密码不能为空" }, { "123", "", "确认密码不能为空" }, { "123", "124", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			type(set, R.id.et_username, c[0]);
			type(set, R.id.et_password, c[1]);
			set.findViewById(R.id.bt_login).performClick();
			assertEquals(c[2], toast());
		}
		// No refused attempt sets first_mark.
		assertFalse(app.getSharedPreferences("first_mark", Context.MODE_PRIVATE).getBoolean("first_mark", false));

		// Setting both preferences by hand leads to the login dialog, with the digest that "123"
		// produces.
		app.getSharedPreferences("first_mark", Context.MODE_PRIVATE).edit().putBoolean("first_mark", true).commit();
		app.getSharedPreferences("securityPassword", Context.MODE_PRIVATE).edit()
				.putString("securityPassword", "20afc63422f93c1d3adf1ba1802f9049").commit();
		AlertDialog login = passwordDialog();
		type(login, R.id.et_next_password, "");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals("SB!密码不能为空", toast());
		type(login, R.id.et_next_password, "321");
		login.findViewById(R.id.bt_login).performClick();
		// A wrong password gives its toast and starts no screen.
		assertEquals("逗逼你不会把密码忘了吧！", toast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
