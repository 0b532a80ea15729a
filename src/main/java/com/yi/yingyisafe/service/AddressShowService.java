/*
 * Shows a draggable floating window with the looked-up location of a number during incoming and
 * outgoing calls. onCreate registers a call-state listener and an outgoing-call receiver. Both
 * pass the number to AddressDao.queryAdddress and, when the result is non-empty, to
 * showAddressToast, which replaces any window already shown. The window, its layout params, the
 * screen size and the preferences are fields shared by showAddressToast, the drag listener and
 * hideToast. An idle call state or onDestroy removes the window, and a drag stores its final
 * position under "x" and "y" for the next call.
 */
package com.yi.yingyisafe.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.db.dao.AddressDao;

public class AddressShowService extends Service {

	private TelephonyManager telephonyManager;
	private MyPhoneListener myPhoneListener;
	private MyOutCallReceiver myOutCallReceiver;
	private IntentFilter intentFilter;
	/**
	 * Together with view, this is non-null only while a window is attached; hideToast relies on
	 * that to know whether there is anything to remove.
	 */
	private WindowManager windowManager;
	private View view;
	/**
	 * The screen size in pixels is reread each time a window is shown, and the drag listener uses
	 * it to keep the window on screen.
	 */
	private int height;
	private int width;
	private SharedPreferences config;
	/**
	 * Layout of the current window; the drag listener changes its x and y in place and saves them
	 * on release.
	 */
	private android.view.WindowManager.LayoutParams params;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 开启来电服务
		// 电话状态的获取
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		myPhoneListener = new MyPhoneListener();
		// 注册一个电话状态监听
		telephonyManager.listen(myPhoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// 拨出电话动态注册广播接收者
		myOutCallReceiver = new MyOutCallReceiver();
		intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
		// Registering in code ties this receiver to the service's lifetime, and onDestroy
		// unregisters it.
		registerReceiver(myOutCallReceiver, intentFilter);
	}

	// 拨出电话的广播接收者
	class MyOutCallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// For an outgoing call, the dialed number arrives as the broadcast's result data
			// rather than as an extra.
			String resultData = getResultData();
			// 调用getResultData获取外拨的电话号码.
			// 将获取的号码结合数据库表进行查询吧.运行一个查询的方法.传入电话号码.
			String queryAdddress = AddressDao.queryAdddress(context, resultData);

			// An empty lookup shows nothing and leaves any earlier window in place.
			if (!TextUtils.isEmpty(queryAdddress)) {
				showAddressToast(queryAdddress);
			}
		}

	}

	// 自定义电话状态监听.
	class MyPhoneListener extends PhoneStateListener {

		// 初始化一个等待电话时的窗体显示.
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
				// The window stays up through ringing and off-hook, and is removed only once the
				// line is idle again.
				hideToast();
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 响铃状态
				// 调用一个自定义的方法.将电话号码传入然后运行一个查询的方法.
				String queryAdddress = AddressDao.queryAdddress(
						getApplicationContext(), incomingNumber);
				if (!TextUtils.isEmpty(queryAdddress)) {
					showAddressToast(queryAdddress);
				}
				break;

			default:
				break;
			}
		}
	}

	private void hideToast() {
		// 再更新界面之前判断当前的窗体是否已经被移除.如果是.
		if (windowManager != null && view != null) {
			// Clearing both fields turns a second call into a no-op, so idle, a new window and
			// onDestroy can all call hideToast without removing the view twice.
			windowManager.removeView(view);
			windowManager = null;
			view = null;
		}
	}

	/**
	 * Calls hideToast first so that at most one window is attached at a time; each call inflates a
	 * fresh view.
	 */
	private void showAddressToast(String queryAdddress) {
		// 先移除还在显示的上一个窗体
		hideToast();
		// 定义几个系统环境
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// 加载布局
		view = View.inflate(getApplicationContext(), R.layout.custom_toast_show, null);
		// 获取定义的归属地显示
		TextView tv_toast_text = (TextView) view.findViewById(R.id.tv_toast_text);
		// 将查询的结果进行设置给textview显示.
		tv_toast_text.setText(queryAdddress);
		
		DisplayMetrics metrics=new DisplayMetrics();
		Display defaultDisplay = windowManager.getDefaultDisplay();
		// The size is reread on every show, so the drag limits follow any rotation that happens
		// between calls.
		defaultDisplay.getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		

		// 根据记录的数值进行图片展示
		config = getSharedPreferences("config", MODE_PRIVATE);
		// Index into the five backgrounds below, with a default of 2; a stored value outside 0 to
		// 4 would throw when the array is indexed.
		int which = config.getInt("which", 2);
		int[] bgurl = { R.drawable.call_locate_white,
				R.drawable.call_locate_orange, R.drawable.call_locate_blue,
				R.drawable.call_locate_gray, R.drawable.call_locate_green };
		view.setBackgroundResource(bgurl[which]);
		
		
		// 将更新界面显示提出来.
		params = new WindowManager.LayoutParams();
		params.height=LayoutParams.WRAP_CONTENT;
		params.width=LayoutParams.WRAP_CONTENT;
		// The window is not focusable, so key input still reaches the app underneath, and the
		// screen stays on while the window shows.
		params.flags=LayoutParams.FLAG_NOT_FOCUSABLE//不可聚焦
				|LayoutParams.FLAG_KEEP_SCREEN_ON;//保持屏幕常亮
		params.format=PixelFormat.TRANSLUCENT;//透明模式
		//权限:android.permission.SYSTEM_ALERT_WINDOW
		params.type=LayoutParams.TYPE_PRIORITY_PHONE;
		// Top-left gravity makes x and y absolute pixel offsets from the screen's top-left corner,
		// which the drag clamps below assume.
		params.gravity=Gravity.LEFT|Gravity.TOP;
		
		// The window opens at the last dragged position, or at 500,600 if it has never been
		// dragged.
		params.x=config.getInt("x", 500);
		params.y=config.getInt("y", 600);
		
		
		//吐司触摸控制
		setMoveToast();
		// 显示添加窗体
		windowManager.addView(view, params);
	}

	/**
	 * Moves the window by each finger movement's delta and saves the position on release. It reads
	 * view and params, so it must run after showAddressToast has set them.
	 */
	private void setMoveToast() {
		//实现拖拉效果
		//1.触摸屏的监听
		view.setOnTouchListener(new OnTouchListener() {
			// Last raw screen position of the finger; it is reset after each move so that deltas
			// do not add up twice.
			private int startX;
			private int startY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) event.getRawX();
					startY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int disX=(int) event.getRawX();
					int disY=(int) event.getRawY();
					// Raw coordinates are relative to the screen, so the window moving under the
					// finger does not affect them; a finger going from x 300 to 340 moves the
					// window right by 40.
					int X=disX-startX;
					int Y=disY-startY;	
					params.x=params.x+X;
					params.y=params.y+Y;
					
					//容错处理
					if (params.x<0) {
						params.x=0;
					}
					if (params.y<0) {
						params.y=0;
					}
					// Right-edge limit: with a 1080-pixel-wide screen and a 300-pixel-wide view, x
					// stops at 780.
					if (params.x>width-view.getWidth()) {
						params.x=width-view.getWidth();
					}
					// The bottom limit leaves a further 25 pixels between the window and the
					// screen's bottom edge.
					if (params.y>height-view.getHeight()-25) {
						params.y=height-view.getHeight()-25;
					}
					
					windowManager.updateViewLayout(view, params);
					// Moving the start point after each move makes the next delta relative to this
					// event, not to ACTION_DOWN.
					startX=disX;
					startY=disY;
					break;
				case MotionEvent.ACTION_UP:
					// Saving only on release writes the preferences once per drag instead of on
					// every move.
					Editor edit = config.edit();
					int x=params.x;
					int y=params.y;
					edit.putInt("x", x);
					edit.putInt("y", y);
					edit.commit();
					break;
				default:
					break;
				}
				// Returning true keeps the rest of the gesture's move and up events coming to this
				// listener.
				return true;
			}
		});
	}
	/**
	 * Stops call-state updates, unregisters the outgoing-call receiver and removes any window
	 * still shown, undoing what onCreate and showAddressToast set up.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消电话监听服务
		telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_NONE);

		// 取消广播接收者
		unregisterReceiver(myOutCallReceiver);
		// 移除还在显示的窗体
		hideToast();
	}

}
