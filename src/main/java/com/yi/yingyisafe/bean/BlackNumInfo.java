/*
 * Pairs one blocked number with the integer mode that says how it is blocked; both values are
 * fixed when the object is built.
 */
package com.yi.yingyisafe.bean;

/**
 * 黑名单中的一个号码及其拦截模式
 */
public class BlackNumInfo {
	private int mode;
	private String blackNum;

	public BlackNumInfo(int mode, String blackNum) {
		this.mode = mode;
		this.blackNum = blackNum;
	}

	public int getMode() {
		return mode;
	}

	public String getBlackNum() {
		return blackNum;
	}
}
