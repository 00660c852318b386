/*
 * Static access to one private SharedPreferences file holding the logged-in user id, two first-run
 * flags, a cookie and a per-install id. Login state is simply whether a user id is stored. Every
 * write uses commit, so the value is saved before the method returns.
 */
package com.jallario.campusstory;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallario.campusstory.domain.User;

import java.util.UUID;

/**
 * 应用设置与登录状态，保存在一个SharedPreferences文件中
 */
public class SettingsManager {

	/** 本应用所服务的校园 */
	private static final String CAMPUS_ID = "1";

	private static final String PREFS_NAME = "settings";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_FIRST_USE = "firstUse";
	private static final String KEY_FIRST_SHOW_ACCOUNT_INFO = "firstShowAccountInfo";
	private static final String KEY_COOKIE = "cookie";
	private static final String KEY_APP_ID = "appId";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isLogin(Context context) {
		// True exactly while a user id is stored; setUser stores one and logout removes it.
		return getUserId(context) != null;
	}

	/**
	 * @return 当前用户ID，未登录时为null
	 */
	public static String getUserId(Context context) {
		return prefs(context).getString(KEY_USER_ID, null);
	}

	public static void setUser(Context context, User user) {
		// Storing a null id leaves getUserId returning null, so isLogin then reads false.
		prefs(context).edit().putString(KEY_USER_ID, user.getId()).commit();
	}

	public static void logout(Context context) {
		prefs(context).edit().remove(KEY_USER_ID).commit();
	}

	public static String getCampusId() {
		return CAMPUS_ID;
	}

	/**
	 * 只在第一次调用时返回true，并记录已使用
	 */
	public static boolean isFirstUse(Context context) {
		SharedPreferences sp = prefs(context);
		// A missing key reads as true. So the first call on a fresh install returns true and
		// writes false, and every later call returns false.
		boolean first = sp.getBoolean(KEY_FIRST_USE, true);
		if (first) {
			sp.edit().putBoolean(KEY_FIRST_USE, false).commit();
		}
		return first;
	}

	public static boolean isFirstShowAccountInfo(Context context) {
		// Unlike isFirstUse, reading does not clear the flag; setFirstShowAccountInfo has to be
		// called to mark it as seen.
		return prefs(context).getBoolean(KEY_FIRST_SHOW_ACCOUNT_INFO, true);
	}

	public static void setFirstShowAccountInfo(Context context) {
		prefs(context).edit().putBoolean(KEY_FIRST_SHOW_ACCOUNT_INFO, false).commit();
	}

	public static String getAppName(Context context) {
		return context.getString(R.string.app_name);
	}

	public static String getCookie(Context context) {
		// Returns an empty string, not null, when no cookie is stored.
		return prefs(context).getString(KEY_COOKIE, "");
	}

	/**
	 * 应用安装标识，首次调用时生成并保存
	 */
	public static String getAppId(Context context) {
		SharedPreferences sp = prefs(context);
		String appId = sp.getString(KEY_APP_ID, null);
		// Generated only when missing and then saved, so later calls return the same value until
		// the app's data is cleared.
		if (appId == null) {
			appId = UUID.randomUUID().toString();
			sp.edit().putString(KEY_APP_ID, appId).commit();
		}
		return appId;
	}
}
