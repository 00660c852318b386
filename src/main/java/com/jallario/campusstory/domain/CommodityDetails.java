/*
 * Commodity extended with its detail page URL, carrying its own serialization version id.
 */
package com.jallario.campusstory.domain;

/**
 * 商品详情:商品及其页面的url
 */
public class CommodityDetails extends Commodity {

	private static final long serialVersionUID = -1545806212431170392L;

	private String Url;

	public String getUrl() {
		return Url;
	}
}
