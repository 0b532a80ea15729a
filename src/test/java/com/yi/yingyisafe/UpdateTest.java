/*
 * Checks the splash screen's update check against a local HTTP server that @Before starts for each
 * test through reflection. Each case stores a URL under updateURL in config(), builds the splash
 * and waits until it opens the home screen, then reads the dialog or toast left behind. The
 * default server offers version 2.1 and serves a 14000-byte file as the download. Tests that stop
 * or replace the server start another one themselves.
 */
package com.yi.yingyisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.sun.net.httpserver.HttpServer;
import com.yi.yingyisafe.activity.HomeActivity;
import com.yi.yingyisafe.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** J2: the update check against the update server stand-in of stubs/server. */
public class UpdateTest extends AppTestBase {
	private HttpServer server;
	private ActivityController<SplashActivity> splash;
	private Intent next;

	@Before
	public void serve() throws Exception {
		File apk = File.createTempFile("update", ".apk");
		// "update\n" is 7 bytes, and 7 × 2000 = 14000 bytes, the size the download bar reaches
		// below.
		Files.write(apk.toPath(), "update\n".repeat(2000).getBytes());
		server = start("2.1", "发现新版本", "修复了若干问题", apk);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the stand-in of stubs/server (a class of the default package) on a free port. */
	private static HttpServer start(String version, String title, String des, File apk) throws Exception {
		// Loads the server class by name and calls its static start with port 0; url() reads the
		// port actually bound from the server's address.
		return (HttpServer) Class.forName("UpdateServer")
				.getMethod("start", int.class, String.class, String.class, String.class, File.class)
				.invoke(null, 0, version, title, des, apk);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void launch(String updateURL) {
		config().edit().putString("updateURL", updateURL).commit();
		// Uses create/start/resume without visible(); next is cleared so wentHome waits for this
		// launch's intent.
		splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
		next = null;
	}

	/** Waits until the splash opens the home screen, then closes the splash. */
	private void wentHome() {
		// Keeps the first started activity in next for the assert below.
		untilSplash(() -> (next = shadowOf(splash.get()).getNextStartedActivity()) != null);
		splash.pause().stop().destroy();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void newVersionIsOfferedDownloadedAndItsSignatureChecked() {
		launch(url("/update"));
		untilSplash(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
		NumberProgressBar bar = (NumberProgressBar) splash.get().findViewById(R.id.splash_bar_1);
		// Accepting the offer downloads the file, and the home screen opens afterwards.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		wentHome();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// 14000 is the byte size of the file written in serve().
		assertEquals(14000, bar.getMax());
		assertEquals(14000, bar.getProgress());
		// not this app's signed APK: refused and removed
		assertEquals("安装包校验失败，无法更新", customToast());
		assertEquals(false, new File(Environment.getExternalStorageDirectory(), "yingyisafe.apk").exists());
	}

	@Test
	public void sameVersionGoesStraightHome() throws Exception {
		server.stop(0);
		// Replaces the server with one that reports version 2.0; any existing file will do for the
		// download, since none is fetched.
		server = start("2.0", "t", "d", new File("pom.xml"));
		launch(url("/update"));
		wentHome();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failuresToastAndGoHome() throws Exception {
		int closed = server.getAddress().getPort();
		server.stop(0);
		// The stopped server's port refuses the connection, which gives error 2.
		launch("http://127.0.0.1:" + closed + "/update");
		wentHome();
		assertEquals("宝贝儿，服务器没开呢...无法更新，错误号2", customToast());

		// A string that is not a URL gives error 1.
		launch("no such url");
		wentHome();
		assertEquals("宝贝儿，服务器没开呢...无法更新，错误号1", customToast());

		// serve() starts a fresh server, because the one above was stopped.
		serve();
		// Pointing the check at the download path instead of /update gives error 3.
		launch(url("/yingyisafe.apk"));
		wentHome();
		assertEquals("宝贝儿，服务器没开呢...无法更新，错误号3", customToast());

		server.createContext("/gone", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		// A 404 answer gives error 2, the same as the closed port.
		launch(url("/gone"));
		wentHome();
		assertEquals("宝贝儿，服务器没开呢...无法更新，错误号2", customToast());

		launch(url("/update"));
		untilSplash(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Unmounting storage after the offer makes accepting give the SD-card toast, and the
		// splash still goes home.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		wentHome();
		assertEquals("SB,你的SD卡有问题！", customToast());

		// the server goes away between the offer and the download
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
		launch(url("/update"));
		// The previous dialog stays the latest until this launch shows its own, so the wait
		// compares against it.
		untilSplash(() -> ShadowAlertDialog.getLatestAlertDialog() != offered);
		server.stop(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		wentHome();
		assertEquals("下载失败，无法更新", customToast());
	}
}
