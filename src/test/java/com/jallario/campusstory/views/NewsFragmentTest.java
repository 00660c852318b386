/*
 * Checks the tab indicator of the news fragment, which MainActivity shows on start. The tests
 * cover the titles and selection of its three tabs, the page that tapping each tab brings up, the
 * text size on an xhdpi screen, and the pager page kept when the activity is recreated. For the
 * second page it reuses the article-list helpers of ArticlesListFragmentTest.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class NewsFragmentTest extends AppTestCase {

	@Test
	public void indicatorTabsShowTheirPages() {
		MainActivity main = start(MainActivity.class, null);
		Fragment news = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		ViewGroup indicator = news.getView().findViewById(R.id.indicator);
		// The tab views sit two levels below the indicator: its first child's first child holds
		// one view per tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) indicator.getChildAt(0)).getChildAt(0);
		int[] titles = {R.string.news_tab_headlines, R.string.news_tab_internet, R.string.news_tab_original};
		assertEquals(3, tabs.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(main.getString(titles[i]), ((TextView) tabs.getChildAt(i)).getText().toString());
			// Only the first tab starts selected.
			assertEquals(i == 0, tabs.getChildAt(i).isSelected());
		}

		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) news.getView().findViewById(R.id.viewPager)).getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
		// The second page's article list is expected to show ids 13, 14 and 15, and tapping the
		// ads found there is expected to reach only id 13.
		ListView internet = ArticlesListFragmentTest.articles(main, 0, 1, 3).getRefreshableView();
		assertEquals(Arrays.asList("13", "14", "15"), ArticlesListFragmentTest.ids(internet));
		assertEquals(Collections.singleton("13"), ArticlesListFragmentTest.tapAds(ArticlesListFragmentTest.ads(internet, 1)));

		tabs.getChildAt(2).performClick();
		assertTrue(page(main, 0, 2) instanceof BullshitsListFragment);
		assertTrue(tabs.getChildAt(2).isSelected());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void tabTextHasItsDimenSizeOnADenseScreen() {
		MainActivity main = start(MainActivity.class, null);
		ViewGroup indicator = main.findViewById(R.id.indicator);
		TextView tab = (TextView) ((ViewGroup) ((ViewGroup) indicator.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// getDimension returns the dimen in pixels at xhdpi scale, and the tab's text size must
		// match it within 0.01.
		assertEquals(main.getResources().getDimension(R.dimen.tab_item_text_size), tab.getTextSize(), 0.01f);
	}

	@Test
	public void recreatedNewsTabComesBackOnItsPage() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Moves the news pager to page index 2 before the activity is recreated.
		page(controller.get(), 0, 2);
		// the pager's own saved state would hide whether NewsFragment saves its page
		controller.get().findViewById(R.id.viewPager).setSaveEnabled(false);
		controller.recreate();
		Fragment news = controller.get().getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		assertEquals(2, ((ViewPager) news.getView().findViewById(R.id.viewPager)).getCurrentItem());
	}
}
