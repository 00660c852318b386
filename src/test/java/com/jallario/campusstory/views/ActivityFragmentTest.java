/*
 * Opens MainActivity and reaches the article list on tab 2, page 0 through
 * ArticlesListFragmentTest's helpers. It checks that the list shows articles 16, 17 and 18 in that
 * order, and that the ads reached through those helpers lead to article 16 alone.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.jallario.campusstory.AppTestCase;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ActivityFragmentTest extends AppTestCase {

	@Test
	public void activityTabShowsActivityArticles() {
		MainActivity main = start(MainActivity.class, null);
		ListView list = ArticlesListFragmentTest.articles(main, 2, 0, 3).getRefreshableView();
		assertEquals(Arrays.asList("16", "17", "18"), ArticlesListFragmentTest.ids(list));
		assertEquals(Collections.singleton("16"), ArticlesListFragmentTest.tapAds(ArticlesListFragmentTest.ads(list, 1)));
	}
}
