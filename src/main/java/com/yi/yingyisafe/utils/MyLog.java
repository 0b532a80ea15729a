/*
 * Writes error-level log lines only in debug builds; in release builds each call does nothing.
 */
package com.yi.yingyisafe.utils;

import android.util.Log;

import com.yi.yingyisafe.BuildConfig;

/**
 * 调试日志：只在 DEBUG 构建时输出
 */
public class MyLog {
	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
