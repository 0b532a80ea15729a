/*
 * Blocks SMS and calls from numbers whose mode in BlackNumDao is SMS, CALL or ALL. onCreate
 * registers a high-priority SMS receiver and a call-state listener. The receiver aborts the
 * broadcast for a blocked sender, and the listener ends a ringing call from a blocked number
 * through the ITelephony interface reached by reflection. After ending a call, it watches the call
 * log once and deletes that number's rows when the log changes. onDestroy unregisters the receiver
 * and the listener.
 */
package com.yi.yingyisafe.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.yi.yingyisafe.db.dao.BlackNumDao;

import java.lang.reflect.Method;

public class BlackNumService extends Service {
	private BlackNumReceiver blackNumReceiver;
	private BlackNumDao blackNumDao;
	private TelephonyManager tm;
	private MyPhoneStateListener myPhoneStateListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		blackNumDao = new BlackNumDao(getApplicationContext());

		// 1.开启短信的服务,且要优先级高于系统中的短信应用
		// 动态注册一个广播接收者
		blackNumReceiver = new BlackNumReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Receivers with a higher priority get an ordered broadcast first, so abortBroadcast here
		// can keep the message from receivers with a lower priority.
		intentFilter.setPriority(18888);
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// 监听短信必须申请权限android.permission.RECEIVE_SMS
		registerReceiver(blackNumReceiver, intentFilter);

		// 2.开启电话监听服务
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		myPhoneStateListener = new MyPhoneStateListener();
		tm.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * 在这个方法中接收黑名单中号码的信息
	 */
	private class BlackNumReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取短信中封装的内容
			Bundle extras = intent.getExtras();
			// One SMS can arrive as several PDUs, and each one is decoded and checked separately.
			Object[] objs = (Object[]) extras.get("pdus");
			// 遍历字节集合
			for (Object obj : objs) {
				// 通过字节来获取短信对象
				SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) obj);
				// 通过短信对象获取短信相关信息

				String messageBody = smsMessage.getMessageBody();// 接受的信息
				String sender = smsMessage.getOriginatingAddress();// 发送者的号码

				// 判断当前的发送者是否在黑名单中,且拦截模式是短信或者短信加电话
				int mode = blackNumDao.queryNum(sender);

				// Aborting on any one part stops the whole broadcast, not just that part.
				if (mode == BlackNumDao.ALL || mode == BlackNumDao.SMS) {
					// 将短信进行拦截.中断短信发送
					abortBroadcast();
				}
			}
		}
	}

	/**
	 * 类描述: 电话状态监听器
	 */
	class MyPhoneStateListener extends PhoneStateListener {
		/**
		 * Set on each blocked ring and read by the observer below; a second blocked call before
		 * the log changes overwrites them.
		 */
		private ContentResolver resolver;
		private Uri myUri;

		@Override
		public void onCallStateChanged(int state, final String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:// 响铃状态

				// 先查询一次看看当前的状态
				int mode = blackNumDao.queryNum(incomingNumber);
				// Only CALL and ALL end the call; a number marked SMS-only still rings.
				if (mode == BlackNumDao.ALL || mode == BlackNumDao.CALL) {
					endCall();// 结束电话

					// 现在只是结束了电话,但是通话记录还在.

					// 添加内容观察者,在通话记录写入后删除该号码的记录
					myUri = Uri.parse("content://call_log/calls");
					resolver = getContentResolver();
					// With notifyForDescendants set to false, only changes reported for the calls
					// URI itself fire this observer.
					resolver.registerContentObserver(myUri, false,
							new ContentObserver(new Handler()) {
								@Override
								public void onChange(boolean selfChange) {
									super.onChange(selfChange);

									// Deletes every log row with exactly this number, not just the
									// newest one, then unregisters itself so each blocked call
									// triggers only one delete.
									resolver.delete(myUri,
											"number=?",
											new String[] { incomingNumber });
									resolver.unregisterContentObserver(this);
								}
							});
				}
				break;

			default:
				break;
			}
		}

		// 使用反射调用隐藏类的隐藏方法的的方式结束通话
		private void endCall() {
			try {
				// ServiceManager.getService is not part of the public SDK, so it is looked up by
				// reflection to get the raw telephony binder.
				Class<?> customClass = Class.forName("android.os.ServiceManager");
				// 获取方法
				Method method = customClass.getDeclaredMethod("getService",
						String.class);

				IBinder binder = (IBinder) method.invoke(null,
						Context.TELEPHONY_SERVICE);

				// 使用框架亲定的存根进行aidl编程取获取远程服务的代理对象

				ITelephony iTelephony = ITelephony.Stub.asInterface(binder);
				// The binder is wrapped in the ITelephony proxy so that endCall can be invoked on
				// the telephony service.
				iTelephony.endCall();
			} catch (Throwable e) {
				// Any failure, such as a missing method or a refused call, is only printed, and
				// the call-log observer below is still registered.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unregisters the SMS receiver and stops call-state updates.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(blackNumReceiver);
		// 取消电话监听
		tm.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
}
