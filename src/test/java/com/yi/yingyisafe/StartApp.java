/*
 * Runs the launcher activity named in the manifest, waits until it has copied its databases and
 * started the next screen, then checks what it left behind. The splash is driven without visible()
 * and torn down by hand, and a second launch checks that the shortcut broadcast is not sent again.
 * The home screen is then built from the captured intent, and each tile's label is printed.
 */
package com.yi.yingyisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import com.daimajia.numberprogressbar.NumberProgressBar;
import android.widget.TextView;

import com.example.fly.RocketService;
import com.yi.yingyisafe.activity.HomeActivity;
import com.yi.yingyisafe.service.ScreenService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (J1): launches the manifest's MAIN/LAUNCHER activity with auto-update off (no
 * update server is called), follows it to the screen it reaches and prints that screen.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		config().edit().putBoolean("examine", false).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> splash = launch(launch);
		Activity screen = splash.get();
		System.out.println("START " + screen.getClass().getSimpleName());
		assertEquals("娱乐版:2.0", ((TextView) screen.findViewById(R.id.splash_version)).getText().toString());
		List<Intent> next = new ArrayList<>();
		// Keeps every result of getNextStartedActivity, nulls included, and stops once the last
		// one is an intent and all three databases are in place; add() on an ArrayList returns
		// true, so it never cuts the check short.
		untilSplash(() -> next.add(shadowOf(screen).getNextStartedActivity()) && next.get(next.size() - 1) != null
				&& dbsCopied());
		NumberProgressBar bar = (NumberProgressBar) screen.findViewById(R.id.splash_bar);
		// Waits for the splash bar to pass 1 before the splash is torn down.
		untilSplash(() -> bar.getProgress() > 1);
		splash.pause().stop().destroy();
		Intent home = next.get(next.size() - 1);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The splash starts RocketService before ScreenService, and the shadow's queue returns
		// them in that order.
		assertEquals(RocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		launch(launch).pause().stop().destroy();
		// After two launches there is still exactly one shortcut broadcast.
		assertEquals(1, shortcuts());

		// Builds the home screen with the intent the splash started.
		Activity reached = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		System.out.println("REACHED " + reached.getClass().getSimpleName());
		GridView grid = (GridView) reached.findViewById(R.id.gv_home);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			System.out.println("TILE " + (i + 1) + " " + ((TextView) tile.findViewById(R.id.item_tv_home)).getText());
		}
	}

	/**
	 * Loads the class named in the intent's component; asSubclass throws if it is not an Activity.
	 */
	private ActivityController<? extends Activity> launch(Intent launch) throws Exception {
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// create/start/resume without visible(): the splash's progress thread posts until it is destroyed
		return Robolectric.buildActivity(launcher, launch).create().start().resume();
	}

	/**
	 * True when each database file exists and holds at least 8192 bytes; an absent or shorter file
	 * counts as not yet copied.
	 */
	private boolean dbsCopied() {
		for (String name : new String[] { "address.db", "antivirus.db", "clearpath.db" }) {
			File file = new File(app.getFilesDir(), name);
			if (!file.exists() || file.length() < 8192) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts the INSTALL_SHORTCUT broadcasts the app sent, checks that each targets the expected
	 * action, and fails when there are none.
	 */
	private int shortcuts() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				assertEquals("com.ying.yi.tastmanageractivity", target.getAction());
				count++;
			}
		}
		assertTrue(count > 0);
		return count;
	}
}
