/*
 * Exercises the floating rocket service, the screen-state cleaning service and the process widget.
 * Each clean is judged by its toast and by the package that the shadow ActivityManager records as
 * killed in the background. A game process is set running before every test, so each clean has
 * something to kill. The rocket tests press and drag the rocket's window view with synthetic
 * touches, then build the activities it started from their recorded intents. The widget test
 * creates the widget through the shadow AppWidgetManager and drives WidgetService with screen
 * broadcasts and the widget's clear button.
 */
package com.yi.yingyisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.example.fly.BackGroundActivity;
import com.example.fly.CloudActivity;
import com.example.fly.RocketService;
import com.yi.yingyisafe.activity.HomeActivity;
import com.yi.yingyisafe.receiver.MyDeskWidget;
import com.yi.yingyisafe.service.ScreenService;
import com.yi.yingyisafe.service.WidgetService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J18 rocket, J19 screen on/off clean, J20 home-screen widget. */
public class FloatTest extends AppTestBase {

	@Before
	public void processes() {
		running("com.example.game");
	}

	/**
	 * Waits for a toast with the given prefix, then checks that the game is the package that was
	 * killed.
	 */
	private void cleaned(String prefix) {
		until(() -> toast().startsWith(prefix));
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
	}

	/** Drags the pressed rocket into the launch zone at the bottom centre and lets it go. */
	private void fly(View rocket) {
		// Both the move and the release land on one point taken from the display size: on a 1080
		// by 1920 display that is x -40, y 2420.
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		touch(rocket, MotionEvent.ACTION_MOVE, 500 - width / 2f, 500 + height);
		touch(rocket, MotionEvent.ACTION_UP, 500 - width / 2f, 500 + height);
	}

	@Test
	public void rocketDraggedToTheLaunchZoneFliesAndCleans() {
		// the host has no audio decoder: the launch sound is taken as a 1 s clip
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ServiceController<RocketService> service = Robolectric.buildService(RocketService.class).create();
		View rocket = windows().get(0);

		// Pressing the rocket starts the backdrop activity and its frame animation.
		touch(rocket, MotionEvent.ACTION_DOWN, 500, 500);
		Intent backdrop = shadowOf(app).getNextStartedActivity();
		assertEquals(BackGroundActivity.class.getName(), backdrop.getComponent().getClassName());
		assertTrue(((AnimationDrawable) rocket.findViewById(R.id.iv_rocket).getBackground()).isRunning());
		fly(rocket);
		Intent cloud = shadowOf(app).getNextStartedActivity();
		assertEquals(CloudActivity.class.getName(), cloud.getComponent().getClassName());
		// The launch sets the cloud flag in config; CloudActivity clears it when it opens.
		assertTrue(config().getBoolean("cloud", false));
		assertNotNull(rocket.findViewById(R.id.iv_rocket).getAnimation());
		cleaned("小异为您清理了");
		// The flying rocket's window is replaced by one new window, kept as back.
		until(() -> windows().size() == 1 && windows().get(0) != rocket);
		View back = windows().get(0);

		ActivityController<BackGroundActivity> pad = Robolectric.buildActivity(BackGroundActivity.class, backdrop).setup();
		assertNotNull(pad.get().findViewById(R.id.halo));
		// Stopping the backdrop activity finishes it.
		pad.pause().stop();
		assertTrue(pad.get().isFinishing());

		CloudActivity smoke = Robolectric.buildActivity(CloudActivity.class, cloud).setup().get();
		assertNotNull(smoke.findViewById(R.id.iv_long));
		assertFalse(config().getBoolean("cloud", true));
		until(smoke::isFinishing);
		// Opened while the flag is false, CloudActivity goes on to HomeActivity instead.
		CloudActivity again = Robolectric.buildActivity(CloudActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// Destroying the service must also remove the window left behind after the launch.
		service.destroy();
		assertFalse(windows().contains(back));
	}

	@Test
	public void rocketStoppedRightAfterALaunchDoesNotComeBack() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ServiceController<RocketService> service = Robolectric.buildService(RocketService.class).create();
		View rocket = windows().get(0);
		touch(rocket, MotionEvent.ACTION_DOWN, 500, 500);
		fly(rocket);
		// The service is destroyed between the launch and the clean, so the rocket's later return
		// must add no window.
		service.destroy();
		cleaned("小异为您清理了");
		// the rocket's return, 3 s of the host's clock after the launch, is posted by then
		Thread.sleep(300);
		// Runs whatever the return posted, so the check below sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(windows().isEmpty());
	}

	@Test
	public void screenOffAndOnClean() {
		// Only created; the same service handles both screen off and screen on, and each one
		// cleans.
		Robolectric.buildService(ScreenService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		cleaned("小异为锁屏您清理了");
		// Reset so the second wait needs a new toast rather than matching the first one.
		ShadowToast.reset();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		cleaned("小异为锁屏您清理了");
	}


	@Test
	public void widgetShowsProcessesAndMemoryAndCleans() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Creating the widget records a start of WidgetService without running it, so the test
		// builds the service itself.
		int id = shadowOf(widgets).createWidget(MyDeskWidget.class, R.layout.process_widget);
		assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ServiceController<WidgetService> service = Robolectric.buildService(WidgetService.class).create();
		try {
			// the refresh applies its views on the timer's thread: wait until both texts stand
			until(() -> text(shadowOf(widgets).getViewFor(id), R.id.process_count).equals("正在运行的软件：2个")
					&& text(shadowOf(widgets).getViewFor(id), R.id.process_memory).startsWith("可用内存："));
			// screen off: clean and stop refreshing; then the button cleans; screen on refreshes again
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			cleaned("小异为您清理了");
			// Screen off sets the service's private timer field to null; reflection reads it.
			assertNull(ReflectionHelpers.getField(service.get(), "timer"));
			ShadowToast.reset();
			shadowOf(widgets).getViewFor(id).findViewById(R.id.btn_clear).performClick();
			cleaned("小异为您清理了");
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			shadowOf(Looper.getMainLooper()).idle();
			// Screen on puts a timer back.
			assertNotSame(null, ReflectionHelpers.getField(service.get(), "timer"));

			// Cleared so that only what the disable broadcast does is seen.
			shadowOf(app).clearStartedServices();
			// Disabling the widget provider stops WidgetService.
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, MyDeskWidget.class)));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		} finally {
			// In finally, so the service is torn down even when an assertion fails.
			service.destroy();
		}
	}
}
