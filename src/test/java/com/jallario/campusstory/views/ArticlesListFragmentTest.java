/*
 * Robolectric tests of the headline article list on the first main tab. They wait for the first
 * page of ten rows, then check the order of the rows, the ad header and what tapping ads and rows
 * opens. They also check loading more and refreshing from the top, that a refresh interrupted by
 * leaving the screen is over on return, and that praise counts survive an activity restart. The
 * static helpers articles, ids, ads and tapAds build on AppTestCase helpers such as page, rows,
 * waitUntil and nextStartedActivity, and on the records StandInServer serves.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.Article;
import com.jallario.campusstory.service.ArticleService;
import com.jallario.campusstory.views.widgets.AutoScrollViewPager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StandInServer;

public class ArticlesListFragmentTest extends AppTestCase {

	/** The list of a tab's page once its first page of articles is there. */
	static PullToRefreshListView articles(MainActivity main, int tab, int page, int count) {
		// page(main, tab, page) gives the fragment, and waitUntil blocks until exactly count rows
		// are loaded, so callers pass the number the first load should yield, for example 10.
		PullToRefreshListView list = page(main, tab, page).getView().findViewById(R.id.plvArticle);
		waitUntil(() -> rows(list.getRefreshableView()).size() == count);
		return list;
	}

	static List<String> ids(ListView list) {
		// Every row rows returns is cast to Article, so a row of another type would throw
		// ClassCastException.
		return rows(list).stream().map(a -> ((Article) a).getId()).collect(Collectors.toList());
	}

	/** The ad bar at the top of the list, once it holds its ads. */
	static AutoScrollViewPager ads(ListView list, int count) {
		View header = null;
		// Asks the adapter for views from position 0 upward until one is the ad pager, so the
		// header's position need not be known.
		for (int i = 0; !(header instanceof AutoScrollViewPager); i++) {
			header = list.getAdapter().getView(i, null, list);
		}
		AutoScrollViewPager ads = (AutoScrollViewPager) header;
		// Waits until count ad pages are attached, then checks that the pager got a nonzero
		// height, so it takes up space on screen.
		waitUntil(() -> ads.getChildCount() == count);
		assertTrue(ads.getLayoutParams().height > 0);
		return ads;
	}

	/** The ids of the articles the ads open, tapping each ad. */
	static Set<String> tapAds(AutoScrollViewPager ads) {
		Set<String> ids = new HashSet<>();
		// Each click must start ArticleActivity. The id extras are gathered in a set, so the order
		// of the pages does not matter and two ads opening one article count once.
		for (int i = 0; i < ads.getChildCount(); i++) {
			ads.getChildAt(i).performClick();
			Intent intent = nextStartedActivity();
			assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
			ids.add(intent.getStringExtra(ArticleActivity.EXTRA_KEY_ID));
		}
		return ids;
	}

	@Test
	public void headlinesShowAdsAndArticlesNewerOnTopMoreAtEnd() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		PullToRefreshListView plv = articles(main, 0, 0, 10);
		ListView list = plv.getRefreshableView();
		// Rows come newest first as the seeded records give them: ids 1 to 10.
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"), ids(list));
		AutoScrollViewPager ads = ads(list, 2);
		assertEquals(new HashSet<>(Arrays.asList("1", "6")), tapAds(ads));
		// Idling the main looper four seconds at a time moves the pager on: page 1 after the first
		// wait and back to 0 after the second, so with two ads it wraps around.
		for (int page : new int[] {1, 0}) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(page, ads.getCurrentItem());
		}

		// Row index 2 must open article "3" and pass the title shown in that row.
		tapRow(list, 2);
		Intent intent = nextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra(ArticleActivity.EXTRA_KEY_ID));
		assertEquals(((Article) rows(list).get(2)).getTitle(), intent.getStringExtra(ArticleActivity.EXTRA_KEY_TITLE));

		// 加载后才发表的文章不进入"更多"(以首次加载的SearchTime为界), 下拉时出现在最前, 再下拉不重复
		JsonObject item = new JsonObject();
		item.addProperty("CategoryCode", "news_headlines");
		item.addProperty("Title", "新文章");
		// put returns the stored record with the Id it was given, which is kept to find the new
		// article after refreshing.
		String id = StandInServer.put("article", item).get("Id").getAsString();
		// Loading more at the bottom adds rows 11 and 12. The article published after the first
		// load is not among them.
		pull(plv, false);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"), ids(list));
		// Refreshing from the top puts the new article first, making 13 rows. A second refresh
		// must not add it again.
		pull(plv, true);
		assertEquals(13, rows(list).size());
		assertEquals(id, ids(list).get(0));
		pull(plv, true);
		assertEquals(13, rows(list).size());
	}

	@Test
	public void pullCutShortByLeavingIsOverOnReturn() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		PullToRefreshListView plv = articles(controller.get(), 0, 0, 10);
		// With AsyncTask on a paused executor the refresh task never finishes, so the pull is
		// still running when the activity pauses.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		startPull(plv, true);
		// Pausing and resuming must end the refresh indicator even though the task never ran.
		controller.pause().resume();
		assertFalse(plv.isRefreshing());
	}

	@Test
	public void restoredArticlesKeepTheirPraiseCounts() throws Exception {
		// Praises article 2 under a fresh key built from nanoTime, so repeated runs do not reuse
		// one.
		ArticleService.getInstance().praiseArticle(context(), "p" + System.nanoTime(), "2");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		articles(controller.get(), 0, 0, 10);
		// restart(controller) recreates the activity. The restored second row must show the count
		// ArticleActivityTest.praises reports for article 2.
		ListView list = articles(restart(controller), 0, 0, 10).getRefreshableView();
		assertEquals(ArticleActivityTest.praises("2"), ((Article) rows(list).get(1)).getPraiseCount());
	}
}
