/*
 * Article extended with the URL of its page.
 */
package com.jallario.campusstory.domain;

/**
 * 文章详情:文章及其页面的url
 */
public class ArticleDetails extends Article {

	private String Url;

	public String getUrl() {
		return Url;
	}
}
