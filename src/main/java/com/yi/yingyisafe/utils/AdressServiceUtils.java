/*
 * Checks whether a service with the given class name is among the services the activity manager
 * reports as running.
 */
package com.yi.yingyisafe.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

/**
 * 判断某个服务是否在运行
 */
public class AdressServiceUtils {
	public static Boolean getAdressServiceStatus(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services reported are examined; a service past that limit is
		// reported as not running.
		for (RunningServiceInfo info : am.getRunningServices(100)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
