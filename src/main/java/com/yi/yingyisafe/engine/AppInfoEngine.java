/*
 * Builds one AppInfo for every package the package manager reports as installed. The label, icon
 * and version come from each package, and the two flags are read from its application flags
 * bitmask.
 */
package com.yi.yingyisafe.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yi.yingyisafe.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInfoEngine {
	/**
	 * 获取所有已安装的应用
	 */
	public static List<AppInfo> getAppinfo(Context context) {
		List<AppInfo> list = new ArrayList<AppInfo>();
		PackageManager pm = context.getPackageManager();
		// Passing flag 0 asks for basic package data only; labels and icons are loaded separately
		// from the manager.
		for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			String name = applicationInfo.loadLabel(pm).toString();
			// Any package without the system bit counts as a user app.
			boolean isUser = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
			// The external-storage bit marks apps installed on the SD card.
			boolean isSD = (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
			list.add(new AppInfo(name, packageInfo.packageName, applicationInfo.loadIcon(pm),
					packageInfo.versionName, isUser, isSD));
		}
		return list;
	}
}
