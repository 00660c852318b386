/*
 * Write-only feedback payload: the caller sets the content and, when known, the user id.
 */
package com.jallario.campusstory.domain;

/**
 * 意见反馈;未登录时UserId为null
 */
public class Feedback {

	private String UserId;

	private String Content;

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public void setContent(String content) {
		this.Content = content;
	}
}
