/*
 * Compares the SIM serial stored under "binding_sim" in the "config" preferences with the serial
 * the telephony service reports now, and texts the stored "safe_number" when they differ. All
 * state comes from preferences written elsewhere, and nothing is kept between broadcasts.
 */
package com.yi.yingyisafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 类描述:开机启动接收广播
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		System.out.println("已经启动广播接收者");
		//1.获取保存的sim卡序列号
		SharedPreferences sp=context.getSharedPreferences("config", context.MODE_PRIVATE);
		
		// An empty default means no SIM was ever bound, which the check below treats as nothing to
		// compare.
		String old_sim=sp.getString("binding_sim", "");
		//绑定的安全号码
		String safe_number=sp.getString("safe_number", "");
		
		//2.最新的sim卡序列号
		TelephonyManager tm=(TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		String new_sim=tm.getSimSerialNumber();
		
		System.out.println("new_sim"+new_sim);
		System.out.println("old_sim"+old_sim);
		
		//3.对比
		if (!TextUtils.isEmpty(old_sim)&&!TextUtils.isEmpty(new_sim)) {
			// Both serials must be non-empty, so a missing SIM or an unbound app never sends the
			// text. A changed serial with no safe number also sends nothing.
			if (!old_sim.equals(new_sim)&&!TextUtils.isEmpty(safe_number)) {
				// 4.发送短信告警
				SmsManager smsManager = SmsManager.getDefault();
				// No sent or delivery intents are passed, so a failed send is not reported back
				// here.
				smsManager.sendTextMessage(safe_number, null, "主人我被偷了！", null, null);
			}
		}
		
	}

}
