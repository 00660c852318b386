/*
 * Checks that MainService polls StandInServer for new notices on its own looper and posts one
 * notification per notice. The test finds the service's looper by its thread name and stores
 * notices on the server with notice(). It then moves that looper's clock forward, so polling runs
 * without real waiting. find() looks a notification up by title and also checks its text and small
 * icon, and intentOf() reads back the intent its content PendingIntent would start.
 */
package com.jallario.campusstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.jallario.campusstory.views.ArticleActivity;
import com.jallario.campusstory.views.WebActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

public class MainServiceTest extends AppTestCase {

	private static final String PAGE = "http://127.0.0.1:13349/CampusStoryService/Page/module/1";

	@Test
	public void pollsNewestNoticesAndNotifiesEachOnce() throws Exception {
		ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
		Looper looper = ShadowLooper.getAllLoopers().stream()
				.filter(l -> l.getThread().getName().equals("MainService")).findFirst().get();
		Thread.sleep(5);
		notice("讲座通知", "news_headlines", "3", "");
		notice("停水通知", "live_job", "1", PAGE);
		// Five simulated minutes run any poll due in that span. After them both notices must be
		// shown: the one with an item id opens ArticleActivity, and the one with a detail URL
		// opens WebActivity.
		shadowOf(looper).idleFor(Duration.ofMinutes(5));
		List<Notification> shown = shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(2, shown.size());
		Intent article = intentOf(find(shown, "讲座通知", "讲座通知的内容"));
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("3", article.getStringExtra("id"));
		// The intent is started from a notification rather than from an activity, so it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((article.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent page = intentOf(find(shown, "停水通知", "停水通知的内容"));
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(PAGE, page.getStringExtra("url"));

		// A third notice with no category, item id or URL is still notified. A total of three
		// after two more polling spans shows that the first two notices were not posted again.
		notice("选课通知", "", "", "");
		shadowOf(looper).idleFor(Duration.ofMinutes(5));
		shadowOf(looper).idleFor(Duration.ofMinutes(5));
		shown = shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(3, shown.size());
		find(shown, "选课通知", "选课通知的内容");
		controller.destroy();
	}

	private static void notice(String title, String category, String itemId, String url) throws Exception {
		JsonObject notice = new JsonObject();
		notice.addProperty("Title", title);
		notice.addProperty("Description", title + "的内容");
		notice.addProperty("CategoryCode", category);
		notice.addProperty("ItemId", itemId);
		notice.addProperty("DetailUrl", url);
		StandInServer.put("notice", notice);
	}

	private static Notification find(List<Notification> shown, String title, String text) {
		Notification n = shown.stream().filter(x -> title.equals(x.extras.getString(Notification.EXTRA_TITLE)))
				.findFirst().get();
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon_app, n.getSmallIcon().getResId());
		return n;
	}

	private static Intent intentOf(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}
}
