package com.yi.yingyisafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command: launches the manifest's MAIN/LAUNCHER activity in Robolectric (auto-update
 * off, so no update server is called), follows it to the screen it reaches and prints that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", 0).edit().putBoolean("examine", false).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("START " + launcher.getSimpleName());
		ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).create().start().resume();
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(10);
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("REACHED " + screen.getClass().getSimpleName());
		GridView grid = (GridView) screen.findViewById(R.id.gv_home);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			System.out.println("TILE " + (i + 1) + " " + ((TextView) tile.findViewById(R.id.item_tv_home)).getText());
		}
	}
}
