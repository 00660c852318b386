/*
 * Write-only account appeal payload: a contact phone, the account it concerns and a category. Only
 * setters exist.
 */
package com.jallario.campusstory.domain;

/**
 * 帐号申诉
 */
public class UserAppeal {

	private String Phone;

	/** 申诉的帐号(学号) */
	private String UserId;

	private String Category;

	public void setPhone(String phone) {
		this.Phone = phone;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public void setCategory(String category) {
		this.Category = category;
	}
}
