/*
 * Measures and clears the app's internal and external cache directories by walking their file
 * trees recursively. The same walk is used for counting bytes and for deleting.
 */
package com.jallario.campusstory.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存工具类:图片加载器和WebView的缓存都在应用的缓存目录中
 */
public class AppUtils {

	private static File[] getCacheDirs(Context context) {
		// getExternalCacheDir can return null when external storage is unavailable; both callers
		// treat a null entry as empty.
		return new File[] { context.getCacheDir(), context.getExternalCacheDir() };
	}

	/**
	 * 获取缓存的大小(字节)
	 */
	public static long getCacheSize(Context context) {
		long size = 0;
		for (File dir : getCacheDirs(context)) {
			size += sizeOf(dir);
		}
		return size;
	}

	/**
	 * 清除缓存
	 */
	public static void clearCache(Context context) {
		for (File dir : getCacheDirs(context)) {
			// Deletes only the contents, so the cache directories themselves remain.
			File[] files = dir != null ? dir.listFiles() : null;
			if (files != null) {
				for (File f : files) {
					delete(f);
				}
			}
		}
	}

	private static long sizeOf(File file) {
		if (file == null) {
			return 0;
		}
		File[] files = file.listFiles();
		// listFiles returns null for a plain file, so that file's length is counted; a directory
		// that cannot be listed is counted by its own length instead.
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += sizeOf(f);
		}
		return size;
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		// Children are removed first because File.delete does not remove a non-empty directory; a
		// failed delete is ignored.
		file.delete();
	}
}
