/*
 * Maps file extensions to MIME types and formats byte counts for display. getFileFormat takes a
 * lowercase extension from a path or URL, getMIMEType looks it up in the fixed table, and
 * isAudioOrVideoFile checks the type's prefix.
 */
package com.jallario.campusstory.utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文件工具类
 */
public class FileUtils {

	/** 扩展名-MIME类型 */
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		// Alternating extension and type entries. Keys must be lowercase, because getFileFormat
		// lowercases before the lookup.
		String[] types = { "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
				"bmp", "image/bmp", "webp", "image/webp", "mp3", "audio/mpeg", "wav", "audio/x-wav",
				"amr", "audio/amr", "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg", "wma", "audio/x-ms-wma",
				"mp4", "video/mp4", "3gp", "video/3gpp", "avi", "video/x-msvideo", "flv", "video/x-flv",
				"mkv", "video/x-matroska", "mov", "video/quicktime", "wmv", "video/x-ms-wmv", "rmvb", "video/vnd.rn-realvideo",
				"apk", "application/vnd.android.package-archive", "pdf", "application/pdf",
				"txt", "text/plain", "htm", "text/html", "html", "text/html" };
		// Steps two entries at a time, so the array must have an even length.
		for (int i = 0; i < types.length; i += 2) {
			MIME_TYPES.put(types[i], types[i + 1]);
		}
	}

	/**
	 * 格式化文件大小,如 1.50MB
	 */
	public static String formatFileSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int i = 0;
		// Divides until the value is under 1024 or the unit is TB; for example, 1572864 becomes
		// 1536 and then 1.5 at MB.
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		// Bytes keep the integer, e.g. 500 gives "500B"; larger units get two decimals, e.g.
		// "1.50MB".
		return (i == 0 ? String.valueOf(size) : new DecimalFormat("0.00").format(value)) + units[i];
	}

	/**
	 * 是否为音频或视频文件
	 */
	public static boolean isAudioOrVideoFile(String url) {
		String type = getMIMEType(url);
		return type.startsWith("audio/") || type.startsWith("video/");
	}

	/**
	 * 根据url或路径的扩展名取得MIME类型,未知时为 * / *
	 */
	public static String getMIMEType(String urlOrPath) {
		String type = MIME_TYPES.get(getFileFormat(urlOrPath));
		return type != null ? type : "*/*";
	}

	/**
	 * 取得文件的扩展名(小写,不含点),url的参数和锚点不计
	 */
	public static String getFileFormat(String path) {
		if (path == null) {
			return "";
		}
		int end = path.length();
		// Cuts the path at whichever of '?' or '#' comes first.
		for (char c : new char[] { '?', '#' }) {
			int i = path.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		String name = path.substring(path.lastIndexOf('/', end - 1) + 1, end);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}
}
