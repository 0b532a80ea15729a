/*
 * Holds one installed app for the software manager list: its label, package name, icon and
 * version, plus two flags that sort it into user or system and internal or SD storage. Each value
 * is set once in the constructor and only read afterwards.
 */
package com.yi.yingyisafe.bean;

import android.graphics.drawable.Drawable;

/**
 * 软件管理列表中的一个应用
 */
public class AppInfo {
	private String name;
	private String packgeName;
	private Drawable icon;
	private String versionName;
	/**
	 * True when the package lacks the system flag, as filled in by the app-info engine.
	 */
	private boolean isUser;
	private boolean isSD;

	public AppInfo(String name, String packgeName, Drawable icon,
			String versionName, boolean isUser, boolean isSD) {
		this.name = name;
		this.packgeName = packgeName;
		this.icon = icon;
		this.versionName = versionName;
		this.isUser = isUser;
		this.isSD = isSD;
	}

	public String getName() {
		return name;
	}

	public String getPackgeName() {
		return packgeName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getVersionName() {
		return versionName;
	}

	public boolean isUser() {
		return isUser;
	}

	public boolean isSD() {
		return isSD;
	}
}
