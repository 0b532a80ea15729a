/*
 * Plain holder for one running process as shown in a task list: its label, memory use, package
 * name, icon, whether it is selected and whether it belongs to a user app. TastInfoEngine fills
 * every field at once through the six-argument constructor.
 */
package com.yi.yingyisafe.bean;

import android.graphics.drawable.Drawable;

public class TastInfo {
	private String name;
	/**
	 * Memory in bytes; TastInfoEngine stores total PSS kilobytes times 1024.
	 */
	private long ramSize;
	private String packgeName;
	private Drawable icon;
	/**
	 * Selection flag; TastInfoEngine starts it true for user apps and false for system apps.
	 */
	private boolean isChecked;
	private boolean isUser;

	public String getName() {
		return name;
	}



	public long getramSize() {
		return ramSize;
	}

	
	public String getPackgeName() {
		return packgeName;
	}
	
	
	public Drawable getIcon() {
		return icon;
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	
	public boolean isUser() {
		return isUser;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setramSize(long ramSize) {
		this.ramSize = ramSize;
	}
	
	public void setPackgeName(String packgeName) {
		this.packgeName = packgeName;
	}
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public void setUser(boolean isUser) {
		this.isUser = isUser;
	}
	
	
	
	public TastInfo() {
		super();
	}



	public TastInfo(String name, long ramSize,
			String packgeName, Drawable icon, boolean isChecked, boolean isUser) {
		super();
		this.name = name;
		this.ramSize = ramSize;
		this.packgeName = packgeName;
		this.icon = icon;
		this.isChecked = isChecked;
		this.isUser = isUser;
	}



	@Override
	public String toString() {
		return "TastInfo [name=" + name + ", ramSize=" + ramSize
				+ ", packgeName=" + packgeName + ", icon=" + icon
				+ ", isChecked=" + isChecked + ", isUser=" + isUser + "]";
	}

	

}
