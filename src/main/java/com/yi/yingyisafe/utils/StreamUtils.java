/*
 * Reads an input stream to its end in 1 KB chunks and returns the bytes decoded as UTF-8.
 */
package com.yi.yingyisafe.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流转字符串
 */
public class StreamUtils {
	public static String getString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		while ((len = in.read(b)) != -1) {
			out.write(b, 0, len);
		}
		// The stream is closed here only on success; if a read throws, it stays open for the
		// caller.
		in.close();
		return out.toString("UTF-8");
	}
}
