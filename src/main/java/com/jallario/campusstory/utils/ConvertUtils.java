/*
 * Small conversions: a date to the /Date(ms)/ text form, an int to four big-endian bytes, and a
 * date to text by pattern.
 */
package com.jallario.campusstory.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 类型转换工具类
 */
public class ConvertUtils {

	/**
	 * 转换为.NET的日期格式 /Date(ms)/,与GsonUtils写日期的格式相同;null返回null
	 */
	public static String toDotNetDateString(Date date) {
		// Epoch milliseconds 1500 give "/Date(1500)/"; no time zone offset is added.
		return date == null ? null : "/Date(" + date.getTime() + ")/";
	}

	/**
	 * int转换为4个字节,高位在前
	 */
	public static byte[] intToBytes(int value) {
		// 258 gives the bytes 0, 0, 1, 2; each cast keeps only the low 8 bits of the shifted
		// value.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/**
	 * 按格式格式化日期
	 */
	public static String formatDate(Date date, String pattern) {
		// A new formatter per call, so no SimpleDateFormat instance is shared between threads; the
		// text uses the default locale and time zone.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
