/*
 * Latest published version: an int number for comparison, release notes and a download URL.
 */
package com.jallario.campusstory.domain;

/**
 * 最新版本的信息
 */
public class VersionInfo {

	/** 版本号,与versionCode比较 */
	private int Version;

	private String Remark;

	private String DownLoadUrl;

	public int getVersion() {
		return Version;
	}

	public String getRemark() {
		return Remark;
	}

	public String getDownLoadUrl() {
		return DownLoadUrl;
	}
}
