/*
 * Device and package helpers. They read the version code and name from the package manager, read
 * the device's ANDROID_ID, hide the soft keyboard for the focused view, and open the system
 * installer for a downloaded APK.
 */
package com.jallario.campusstory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/**
 * 通用工具类
 */
public class Utils {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// On lookup failure returns an empty PackageInfo, so getVersionCode gives 0 and
			// getVersionName gives null instead of throwing.
			return new PackageInfo();
		}
	}

	/**
	 * 获取应用的版本号
	 */
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * 获取应用的版本名称
	 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * 获取设备的标识
	 */
	public static String getDeviceId(Context context) {
		// Reads ANDROID_ID from Settings.Secure on each call; nothing is cached here.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInputFromWindow(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so the call does nothing.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 安装下载的新版本
	 */
	public static void updateApp(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK allows starting the installer from a context that is not an activity, such as a
		// service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
