package com.yi.yingyisafe.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.yi.yingyisafe.activity.ProcesskeyActivity;
import com.yi.yingyisafe.db.dao.WatchDogDao;
import com.yi.yingyisafe.utils.MyLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WatchDogService extends Service {

	/**
	 * Locked package names, reassigned by the observer and read by the timer thread.
	 */
	private List<String> list;
	private ActivityManager am;
	private Timer timer;
	private WatchDogDao dogDao;
	private OffScreen offScreen;
	private Onpackage onpackage;
	/**
	 * The one package the user has just let through; null means none, so every locked app is
	 * intercepted.
	 */
	private String on_package;
	private ContentObserver observer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 锁屏时清除已放行的包名
		offScreen = new OffScreen();
		IntentFilter filter1 = new IntentFilter("android.intent.action.SCREEN_OFF");
		registerReceiver(offScreen, filter1);
		
		// 自定义广播接收者当前或者是跳转activity的时候进行
		onpackage = new Onpackage();
		IntentFilter filter = new IntentFilter();
		// The broadcast carries the released package in its "on_package" extra, which Onpackage
		// reads.
		filter.addAction("com.ying.yi.processkeyactivity");
		registerReceiver(onpackage, filter);

		// 1.创建一个监控程序服务
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		dogDao = new WatchDogDao(this);

		// 2.通过当前窗体来判断栈顶包名
		// 进行轮询 timetak
		timer = new Timer();

		// 不应该这个进行轮询
		list = dogDao.queryAll();

		// a.内容观察者
		ContentResolver resolver = getContentResolver();
		observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				// 被调用
				MyLog.e("WatchDogDao_Observer", "收到");
				list = dogDao.queryAll();
			}
		};
		resolver.registerContentObserver(Uri.parse("content://packageName"),
				true, observer);
		// The first check runs after 1 second, then every 500 ms on the timer's own thread, not
		// the main thread.
		timer.schedule(new TimerTask() {
			// 这个方法是在子线程中
			@Override
			public void run() {
				// 获取运行的任务集合,
				RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
				// 在任务中获取根组件对象
				ComponentName baseActivity = taskInfo.baseActivity;
				// 通过component对象获取包名
				String packageName = baseActivity.getPackageName();
				// 将当前的包和小数据看进行对比若存在就拦截否则执行操作
				if (list.contains(packageName)) {
					// 当前要监控的

					if (!packageName.equals(on_package)) {
						// 进行拦截
						Intent intent = new Intent(WatchDogService.this,
								ProcesskeyActivity.class);
						// Hands the intercepted package to ProcesskeyActivity under the
						// "packageName" extra.
						intent.putExtra("packageName", packageName);
						intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
						// 在服务里开启activity需开辟栈
						startActivity(intent);
					}
				}
			}
		}, 1000, 500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (offScreen!=null) {
			unregisterReceiver(offScreen);
		}
		if (onpackage!=null) {
			unregisterReceiver(onpackage);
		}
		// The observer is always assigned in onCreate, so it is unregistered without a null check.
		getContentResolver().unregisterContentObserver(observer);
	}
	
	private class Onpackage extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A later broadcast replaces the earlier package, so only one app is let through at a
			// time.
			on_package = intent.getStringExtra("on_package");
		}
		
	}
	private class OffScreen extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Turning the screen off withdraws the release, so the next visit to any locked app is
			// intercepted again.
			on_package=null;
		}
		
	}
}
