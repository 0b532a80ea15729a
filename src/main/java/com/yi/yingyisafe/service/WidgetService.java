/*
 * Keeps a home-screen widget showing the running-process count and the available memory,
 * refreshing it every 2 seconds while the screen is on, and frees memory on request. onCreate
 * registers receivers for the widget's "com.ying.yi" click broadcast and for screen off and on,
 * then calls updateData, which also starts RocketService. Screen off cleans and stops the refresh
 * timer, screen on cleans and restarts it, and a widget click only cleans. clearProcess kills the
 * other processes on a worker thread and posts a toast with the freed size. onDestroy unregisters
 * the receivers and cancels the timer.
 */
package com.yi.yingyisafe.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.example.fly.RocketService;
import com.yi.yingyisafe.R;
import com.yi.yingyisafe.receiver.MyDeskWidget;
import com.yi.yingyisafe.utils.MyLog;
import com.yi.yingyisafe.utils.MyToast;
import com.yi.yingyisafe.utils.TastUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetService extends Service {

	private AppWidgetManager appWidgetManager;
	/**
	 * The refresh timer; it is null whenever refreshing is stopped, which cancelTimer relies on.
	 */
	private Timer timer;
	private OffScreenReceiver offScreenReceiver;
	private OnScreenReceiver onScreenReceiver;
	private ClearReceiver clearReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 动态注册
		clearReceiver = new ClearReceiver();
		IntentFilter filter = new IntentFilter("com.ying.yi");
		registerReceiver(clearReceiver, filter);

		offScreenReceiver = new OffScreenReceiver();
		IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(offScreenReceiver, filter2);

		onScreenReceiver = new OnScreenReceiver();
		IntentFilter filter3 = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(onScreenReceiver, filter3);

		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		updateData();

	}

	/**
	 * Runs from onCreate and on every screen-on. Calling cancelTimer first ensures only one
	 * refresh timer is running. Each call also sends RocketService another start request, which
	 * reaches an already running service as a new start command.
	 */
	private void updateData() {
		// 开启小火箭服务
		Intent intent = new Intent(this, RocketService.class);
		startService(intent);

		// 每2秒刷新一次桌面小控件(先停掉之前的定时器)
		cancelTimer();
		timer = new Timer();
		// Each tick rebuilds the whole RemoteViews and pushes it to every MyDeskWidget instance;
		// the first refresh comes after 2 seconds.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ComponentName componentName = new ComponentName(
						getApplicationContext(), MyDeskWidget.class);
				RemoteViews remoteViews = new RemoteViews(getPackageName(),
						R.layout.process_widget);
				// 正在运行的软件
				remoteViews.setTextViewText(
						R.id.process_count,
						"正在运行的软件："
								+ TastUtils
										.runProcessesCount(getApplicationContext()) + "个");
				// 可用内存
				remoteViews.setTextViewText(
						R.id.process_memory,
						"可用内存："
								+ TastUtils.availMemSize(getApplicationContext()));
				// 点击事件
				// 跳转的页面还有执行操作的功能都放在桌面小控件里
				Intent intent = new Intent();
				// This action matches the filter ClearReceiver registered in onCreate, so tapping
				// the widget's clear button reaches clearProcess.
				intent.setAction("com.ying.yi");
				// action+data一起用作唯一标识
				PendingIntent broadcast = PendingIntent.getBroadcast(
						getApplicationContext(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent on
				// every tick instead of adding a new one.
				remoteViews.setOnClickPendingIntent(R.id.btn_clear, broadcast);
				appWidgetManager.updateAppWidget(componentName, remoteViews);
			}
		}, 2000, 2000);
	}

	private class ClearReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A click only cleans memory and leaves the refresh timer alone.
			clearProcess();
		}
	}

	private class OffScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.e("WidgetService_OffScreenReceiver", "OffScreenReceiver");
			clearProcess();
			// No widget refresh runs while the screen is off; OnScreenReceiver restarts it.
			cancelTimer();
		}
	}

	private class OnScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.e("WidgetService_OnScreenReceiver", "OnScreenReceiver");
			clearProcess();
			// Restarts the refresh through updateData, which also sends RocketService another
			// start request.
			updateData();
		}
	}

	/**
	 * Created along with the service, so it posts to the main thread, where the worker thread
	 * sends its toast.
	 */
	Handler handler = new Handler();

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
						MyLog.e("WidgetService_clearProcess", processName);
						// 获取到进程所占用的内存大小(先量再杀)
						int pid = runningAppProcessInfo.pid;
						Debug.MemoryInfo[] processMemoryInfo = am
								.getProcessMemoryInfo(new int[] { pid });
						// getTotalPss reports kilobytes, and multiplying by 1024 gives bytes;
						// 10240 KB becomes 10485760 bytes, shown as about 10 MB.
						long totalPss = processMemoryInfo[0].getTotalPss() * 1024;
						totalMemSize = totalMemSize + totalPss;
						// The memory is measured before the kill, because a killed process has
						// nothing left to report.
						am.killBackgroundProcesses(processName);
					}
				}
				// Formatting happens on the worker thread; only the toast is posted to the main
				// thread.
				final String size = Formatter.formatFileSize(getApplicationContext(),
						totalMemSize);
				handler.post(new Runnable() {

					@Override
					public void run() {
						MyToast.myShow(getApplicationContext(), "小异为您清理了" + size);
					}
				});
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		// 在服务注销时
		super.onDestroy();
		if (offScreenReceiver != null) {
			unregisterReceiver(offScreenReceiver);
		}
		if (onScreenReceiver != null) {
			unregisterReceiver(onScreenReceiver);
		}
		// Stops the refresh so that no timer thread keeps updating the widget after the service is
		// gone.
		cancelTimer();
		if (clearReceiver != null) {
			unregisterReceiver(clearReceiver);
		}
	}

	/**
	 * Does nothing when no timer is running, so updateData, screen off and onDestroy can call it
	 * in any order.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
