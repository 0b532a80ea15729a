/*
 * Reports how many app processes are running and the device's free and total memory, formatted as
 * readable sizes.
 */
package com.yi.yingyisafe.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 进程数与运行内存
 */
public class TastUtils {
	public static int runProcessesCount(Context context) {
		// Counts the process list as the activity manager returns it, so this app's own process is
		// included.
		return getAm(context).getRunningAppProcesses().size();
	}

	/**
	 * Free memory comes from ActivityManager.MemoryInfo, filled in by the getMemoryInfo call.
	 */
	public static String availMemSize(Context context) {
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		getAm(context).getMemoryInfo(outInfo);
		return Formatter.formatFileSize(context, outInfo.availMem);
	}

	public static String totalMemSize(Context context) {
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		getAm(context).getMemoryInfo(outInfo);
		return Formatter.formatFileSize(context, outInfo.totalMem);
	}

	// 低版本没有 totalMem，读 /proc/meminfo 的 MemTotal（单位kB）
	public static String totalMemSizeeOld(Context context) {
		long total = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// For "MemTotal:  2048000 kB" every non-digit run is removed, giving 2048000,
					// and times 1024 gives bytes.
					total = Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
					break;
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the line is missing or reading fails, total stays 0 and is formatted as a zero size.
		return Formatter.formatFileSize(context, total);
	}

	private static ActivityManager getAm(Context context) {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
}
