/*
 * Checks how NoticeService.createIntent chooses the screen that opens a notice. intent() builds a
 * notice with a fixed title and item id and the given category and detail URL. assertOpens()
 * checks the target class and that the title is passed. It also checks that the item id is passed
 * only when the URL is null or empty.
 */
package com.jallario.campusstory.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.domain.Notice;
import com.jallario.campusstory.views.ArticleActivity;
import com.jallario.campusstory.views.CommodityActivity;
import com.jallario.campusstory.views.JobActivity;
import com.jallario.campusstory.views.MainActivity;
import com.jallario.campusstory.views.RentActivity;
import com.jallario.campusstory.views.WebActivity;

import org.junit.Test;

public class NoticeServiceTest extends AppTestCase {

	private static Intent intent(String category, String url) {
		Notice notice = new Notice();
		notice.setTitle("标题");
		notice.setItemId("7");
		notice.setCategoryCode(category);
		notice.setDetailUrl(url);
		return NoticeService.createIntent(context(), notice);
	}

	private static void assertOpens(Class<?> cls, String category, String url) {
		Intent intent = intent(category, url);
		// The category is the failure message, so a failing loop names the code that was routed
		// wrongly.
		assertEquals(category, cls.getName(), intent.getComponent().getClassName());
		assertEquals("标题", intent.getStringExtra("title"));
		assertEquals(url == null || url.isEmpty() ? "7" : null, intent.getStringExtra("id"));
	}

	@Test
	public void createIntentRoutesByCategory() {
		for (String c : new String[] { "activity_news", "news_headlines", "news_internet" }) {
			assertOpens(ArticleActivity.class, c, null);
		}
		// An empty URL counts as no URL, so the category still decides the screen.
		assertOpens(ArticleActivity.class, "news_internet", "");
		assertOpens(CommodityActivity.class, "live_privilege", null);
		assertOpens(JobActivity.class, "live_job", null);
		for (String c : new String[] { "live_cater", "live_rent", "live_shop", "live_other" }) {
			assertOpens(RentActivity.class, c, "");
		}
	}

	@Test
	public void createIntentOpensDetailUrlInWebActivityAndUnknownInMainActivity() {
		// Any non-empty URL wins over the category and opens WebActivity, which gets both the URL
		// and the title.
		Intent web = intent("live_job", "http://127.0.0.1/page");
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/page", web.getStringExtra("url"));
		assertEquals("标题", web.getStringExtra("title"));
		// news_original and a null category both fall back to MainActivity with no extras at all.
		for (String c : new String[] { "news_original", null }) {
			Intent main = intent(c, null);
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			assertNull(main.getExtras());
		}
	}
}
