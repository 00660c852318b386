/*
 * Read-only rental listing with name, summary, address, thumbnail and comment count. Price is kept
 * as a String and is not parsed.
 */
package com.jallario.campusstory.domain;

/**
 * 租赁信息;价格按收到的文本保存
 */
public class Rent {

	private String Id;

	private String Name;

	private String Summary;

	private String Address;

	private String ThumbImage;

	private String Price;

	/**
	 * Reads as 0 when the source had no value.
	 */
	private int CommentCount;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getSummary() {
		return Summary;
	}

	public String getAddress() {
		return Address;
	}

	public String getThumbImage() {
		return ThumbImage;
	}

	public String getPrice() {
		return Price;
	}

	public int getCommentCount() {
		return CommentCount;
	}
}
