/*
 * Times a block of code: beginRun stores the start in one static field shared by all callers, and
 * endRun logs and returns the milliseconds since then.
 */
package com.jallario.campusstory.utils;

import android.util.Log;

/**
 * 测试工具类
 */
public class TestUtils {
	private static long start;
	private static final String TAG = "TestUtils";

	/**
	 * 开始测试
	 */
	public static void beginRun() {
		start = System.currentTimeMillis();
	}

	/**
	 * 结束测试
	 * 
	 * @param desc
	 *            功能描述
	 * @return 功能耗时
	 */
	public static long endRun(String desc) {
		long end = System.currentTimeMillis();
		long time = end - start;
		Log.i(TAG, desc + time + "ms");
		return time;
	}

}
