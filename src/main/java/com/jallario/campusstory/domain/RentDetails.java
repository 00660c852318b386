/*
 * Rental listing extended with the URL of its page.
 */
package com.jallario.campusstory.domain;

/**
 * 租赁详情:租赁信息及其页面的url
 */
public class RentDetails extends Rent {

	private String Url;

	public String getUrl() {
		return Url;
	}
}
