/*
 * Module extended with an icon URL and a page URL, both read-only.
 */
package com.jallario.campusstory.domain;

/**
 * 服务器下发的模块:图标的url和点击打开的网页url
 */
public class DynamicModule extends Module {

	private String Url;

	/** 图标url */
	private String Icon;

	public String getUrl() {
		return Url;
	}

	public String getIcon() {
		return Icon;
	}
}
