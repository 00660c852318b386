/*
 * Text helpers: a relative Chinese time phrase for a date, and a check for an 11-digit mobile
 * number.
 */
package com.jallario.campusstory.utils;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * Eleven digits with a first digit of 1 and a second digit from 3 to 9, so "13812345678"
	 * matches and "12812345678" does not.
	 */
	private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 友好的时间描述,如"刚刚"、"5分钟前"、"3天前";超过30天显示日期
	 */
	public static String getFriendlyTime(Date date) {
		if (date == null) {
			return "";
		}
		// Whole minutes, truncated. 90 minutes gives "1小时前" and 53 hours gives "2天前". A future
		// date gives a negative count and so "刚刚".
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		// From 30 days on, shows the date formatted with ConvertUtils in the default locale.
		return ConvertUtils.formatDate(date, "yyyy-MM-dd");
	}

	/**
	 * 是否为手机号码(11位,1开头)
	 */
	public static boolean isMobileNumber(String text) {
		return text != null && MOBILE_NUMBER.matcher(text).matches();
	}
}
