/*
 * Lists running app processes as TastInfo entries and records their summed memory in the static
 * totalSize. For each process it looks up application info by process name, asks ActivityManager
 * for that pid's memory, loads label and icon, and marks system apps as unchecked and non-user.
 * totalSize is set only once the loop ends, so read it after getTastInfo returns.
 */
package com.yi.yingyisafe.engine;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import com.yi.yingyisafe.bean.TastInfo;

import java.util.ArrayList;
import java.util.List;

public class TastInfoEngine {
	/**
	 * Sum in bytes of the listed processes from the latest getTastInfo call; shared by all
	 * callers.
	 */
	public static long  totalSize;
	public static List<TastInfo> getTastInfo(Context context){
		ArrayList<TastInfo> list = new ArrayList<TastInfo>();
		
		ActivityManager am=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	      List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
	      PackageManager packageManager = context.getPackageManager();
	      long ramSize = 0;
	      long total = 0;
	      for (RunningAppProcessInfo processInfo : processes) {
			String processName = processInfo.processName;
			try {
				
				// A process whose name is not an installed package name throws here and is left
				// out of both the list and the total.
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(processName, 0);
				int pid = processInfo.pid;
				Debug.MemoryInfo[] memInfoByPid = am.getProcessMemoryInfo(new int[]{pid});
				Debug.MemoryInfo memoryInfo = memInfoByPid[0];
				int totalPss = memoryInfo.getTotalPss();
				// getTotalPss reports kilobytes, so 2048 becomes 2097152 bytes.
				ramSize = totalPss*1024;
				total += ramSize;
				Drawable icon = applicationInfo.loadIcon(packageManager);
				String name = applicationInfo.loadLabel(packageManager).toString();
				boolean isChecked = true;
				boolean isUser = true;
				// FLAG_SYSTEM is bit 0, so the mask yields 1 exactly for system apps.
				if ((applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==1) {
					isChecked = false;
					isUser = false;
				}
				TastInfo taskInfo = new TastInfo(name, ramSize, processName, icon, isChecked, isUser);
				list.add(taskInfo);
			
				
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			
			
		}
	      totalSize = total;
	     
	     return list;
	}
	
}
