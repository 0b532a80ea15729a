/*
 * Formats the free space of internal data storage and of external storage as readable sizes such
 * as "1.20 GB".
 */
package com.yi.yingyisafe.utils;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

/**
 * 手机内存与SD卡的可用空间
 */
public class AppSpaceUtils {
	public static String getRomSpace(Context context) {
		return Formatter.formatFileSize(context, Environment.getDataDirectory().getFreeSpace());
	}

	public static String getSDSpace(Context context) {
		return Formatter.formatFileSize(context, Environment.getExternalStorageDirectory().getFreeSpace());
	}
}
