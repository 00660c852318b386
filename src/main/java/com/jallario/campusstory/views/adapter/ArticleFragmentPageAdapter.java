/*
 * Builds one pager page per category: each page is a new fragment whose arguments carry its
 * category code, and its tab title is read from the titles list at the same position.
 */
package com.jallario.campusstory.views.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jallario.campusstory.views.ArticlesListFragment;
import com.jallario.campusstory.views.BullshitsListFragment;

import java.util.List;

/**
 * 文章分类的页面适配器：每个分类一页，"news_original"（原创）页显示帖子列表
 */
public class ArticleFragmentPageAdapter extends FragmentPagerAdapter {

	private static final String CATEGORY_ORIGINAL = "news_original";

	private List<String> titles;
	private List<String> categories;

	public ArticleFragmentPageAdapter(FragmentManager fm, List<String> titles, List<String> categories) {
		super(fm);
		this.titles = titles;
		this.categories = categories;
	}

	@Override
	public Fragment getItem(int position) {
		String category = categories.get(position);
		Bundle args = new Bundle();
		args.putString(ArticlesListFragment.EXTRA_KEY_ARTICLE_CATEGORY, category);
		// Only the exact code news_original gets the post list. Because equals is called on the
		// constant, a null code falls through to the article list without an exception.
		if (CATEGORY_ORIGINAL.equals(category)) {
			return BullshitsListFragment.newInstance(args);
		}
		return ArticlesListFragment.newInstance(args);
	}

	@Override
	public int getCount() {
		// The count follows categories, so the titles list must be at least as long, or
		// getPageTitle throws for the last positions.
		return categories.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
