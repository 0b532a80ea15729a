/*
 * Frees memory whenever the screen turns off or on by killing the background processes whose names
 * differ from this app's package, then shows a toast with the amount reclaimed. onCreate registers
 * one receiver for each screen broadcast, and both call clearProcess. clearProcess measures and
 * kills processes on a new thread and posts the toast back through handler. onDestroy unregisters
 * both receivers.
 */
package com.yi.yingyisafe.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;

import com.yi.yingyisafe.utils.MyLog;
import com.yi.yingyisafe.utils.MyToast;

import java.util.List;

public class ScreenService extends Service {
	private OffScreenReceiver offScreenReceiver;
	private OnScreenReceiver onScreenReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 锁屏广播接收者
		offScreenReceiver = new OffScreenReceiver();
		// Screen on and off broadcasts are delivered only to receivers registered in code, which
		// is why both are registered here.
		IntentFilter filter2 = new IntentFilter("android.intent.action.SCREEN_OFF");
		registerReceiver(offScreenReceiver, filter2);

		// 开屏幕广播接收者
		onScreenReceiver = new OnScreenReceiver();
		IntentFilter filter3 = new IntentFilter("android.intent.action.SCREEN_ON");
		registerReceiver(onScreenReceiver, filter3);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销两个屏幕广播接收者
		unregisterReceiver(offScreenReceiver);
		unregisterReceiver(onScreenReceiver);
	}

	private class OffScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.e("ScreenService_OffScreenReceiver", "OffScreenReceiver");
			clearProcess();

		}

	}
	private class OnScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.e("ScreenService_OnScreenReceiver", "OnScreenReceiver");
			clearProcess();
		}

	}

	/**
	 * Created along with the service, so it posts to the main thread, where the worker thread
	 * sends its toast.
	 */
	Handler handler = new Handler();

	/**
	 * Each screen event starts its own thread, so two quick events can run two passes at the same
	 * time.
	 */
	private void clearProcess() {
		new Thread() {
			@Override
			public void run() {
				// 1.获取一个可操作进程的ActivityManager
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// 2.获取当前正在运行的进程
				List<RunningAppProcessInfo> list = am.getRunningAppProcesses();

				long totalMemSize = 0;
				for (RunningAppProcessInfo runningAppProcessInfo : list) {
					String processName = runningAppProcessInfo.processName;
					// Processes whose name equals this app's package are skipped, so the app's own
					// main process is spared.
					if (!processName.equals(getPackageName())) {// 不是当前进程
						MyLog.e("ScreenService_clearProcess", processName);
						// 获取到进程所占用的内存大小(先量再杀)
						int pid = runningAppProcessInfo.pid;
						Debug.MemoryInfo[] processMemoryInfo = am
								.getProcessMemoryInfo(new int[] { pid });
						// getTotalPss reports kilobytes, and multiplying by 1024 gives the bytes
						// that formatFileSize expects; 20480 KB becomes 20971520 bytes, shown as
						// about 20 MB.
						long totalPss = processMemoryInfo[0].getTotalPss() * 1024;
						totalMemSize = totalMemSize + totalPss;
						// The memory is measured before the kill, because a killed process has
						// nothing left to report.
						am.killBackgroundProcesses(processName);
					}
				}
				// Formatting happens on the worker thread; only the toast itself is posted to the
				// main thread.
				final String size = Formatter.formatFileSize(
						getApplicationContext(), totalMemSize);
				handler.post(new Runnable() {

					@Override
					public void run() {
						MyToast.myShow(getApplicationContext(), "小异为锁屏您清理了"
								+ size);
					}
				});
			}
		}.start();
	}
}
