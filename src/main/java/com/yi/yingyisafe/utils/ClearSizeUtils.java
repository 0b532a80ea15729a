/*
 * Walks a file tree to total its size or to delete it all, recursing into every subdirectory.
 */
package com.yi.yingyisafe.utils;

import java.io.File;

/**
 * 文件/文件夹的大小与删除
 */
public class ClearSizeUtils {
	public static long getClearSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null for a plain file or an unreadable directory, so that case adds
		// nothing.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getClearSize(child);
			}
		}
		return size;
	}

	/**
	 * Children are deleted before their parent, because a directory can only be removed once it is
	 * empty.
	 */
	public static void clearDelete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				clearDelete(child);
			}
		}
		file.delete();
	}
}
