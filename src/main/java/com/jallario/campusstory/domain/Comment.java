/*
 * Comment on an item. Setters fill the item id, item type, author id and text of a new comment.
 * Nickname, head portrait and time can only be read, so whatever builds the object from outside
 * sets them.
 */
package com.jallario.campusstory.domain;

import java.util.Date;

/**
 * 评论;ItemType 为被评论项目的类型(Constants.COMMENT_ITEM_TYPE_*)
 */
public class Comment {

	private String Id;

	private String ItemId;

	private String ItemType;

	private String UserId;

	private String NickName;

	/** 头像,Base64文本 */
	private String HeadPortrait;

	private String Content;

	private Date Time;

	public void setItemId(String itemId) {
		this.ItemId = itemId;
	}

	public void setItemType(String itemType) {
		this.ItemType = itemType;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public String getNickName() {
		return NickName;
	}

	public String getHeadPortrait() {
		return HeadPortrait;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public Date getTime() {
		return Time;
	}
}
