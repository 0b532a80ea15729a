/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package com.yi.yingyisafe.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，小写十六进制
 */
public class MD5Util {
	public static String passwordMD5(String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes without an argument uses the platform default charset, so the same text
			// hashes the same only under the same charset.
			byte[] bytes = digest.digest(password.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns a negative byte such as -1 into 255, giving "ff" and
				// always two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
