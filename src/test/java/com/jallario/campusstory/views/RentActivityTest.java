package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

public class RentActivityTest extends AppTestCase {

	@Test
	public void categoryListLoadsMoreAndOpensARentToPraise() throws Exception {
		List<JsonObject> rents = fill("rent", "CategoryCode", "live_cater");
		Intent intent = new Intent(context(), RentListActivity.class).putExtra("title", "美食").putExtra("category", "live_cater");
		RentListActivity activity = start(RentListActivity.class, intent);
		assertEquals("美食", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		PullToRefreshListView list = activity.findViewById(R.id.listview);
		checkPages(list, R.id.tvTitle, rents, "Name");
		openAndPraise(list, RentActivity.class, "rent", rents.get(1));
	}

	@Test
	public void praiseStateComesFromTheStandIn() throws Exception {
		Intent intent = new Intent(context(), RentActivity.class).putExtra("id", "3").putExtra("title", "校园文具店");
		String user = "u" + System.nanoTime();
		loginAs(user);
		View page = start(RentActivity.class, intent).getWindow().getDecorView();
		waitUntil(() -> shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl() != null);
		click(page, R.id.llPraise);
		waitForToast(R.string.message_praise_success);
		// opened logged out, so it has not asked: the stand-in answers that it is praised already
		SettingsManager.logout(context());
		View unasked = start(RentActivity.class, intent).getWindow().getDecorView();
		loginAs(user);
		click(unasked, R.id.llPraise);
		waitForToast(R.string.err_already_praise);
		// opened logged in, it shows the praise and a tap cancels it
		View asked = start(RentActivity.class, intent).getWindow().getDecorView();
		waitUntil(() -> asked.findViewById(R.id.ivPraiseIcon).getBackground() != null && R.drawable.icon_like
				== shadowOf(asked.findViewById(R.id.ivPraiseIcon).getBackground()).getCreatedFromResId());
		click(asked, R.id.llPraise);
		waitForToast(R.string.message_cancel_success);
	}

	/** The items of a kind (those whose key has the value, when given), topped up by the stand-in to 11 for a second page. */
	static List<JsonObject> fill(String kind, String key, String value) throws Exception {
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement e : StandInServer.records(kind))
			if (key == null || value.equals(e.getAsJsonObject().get(key).getAsString()))
				items.add(e.getAsJsonObject());
		while (items.size() < 11) {
			JsonObject item = new JsonObject();
			if (key != null)
				item.addProperty(key, value);
			item.addProperty("Name", "第" + items.size() + "项");
			item.addProperty("Title", "第" + items.size() + "项");
			items.add(StandInServer.put(kind, item));
		}
		return items;
	}

	/** The list shows the first page of the items, and after a pull the next page too. */
	static void checkPages(PullToRefreshListView list, int textId, List<JsonObject> items, String key) throws Exception {
		List<String> names = new ArrayList<>();
		for (JsonObject item : items)
			names.add(item.get(key).getAsString());
		waitUntil(() -> !texts(list, textId).isEmpty());
		assertEquals(names.subList(0, 10), texts(list, textId));
		pull(list);
		assertEquals(names.subList(0, Math.min(20, names.size())), texts(list, textId));
	}

	/** The texts the rows show in the view with the id. */
	static List<String> texts(PullToRefreshListView list, int textId) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < rows(list.getRefreshableView()).size(); i++)
			texts.add(((TextView) row(list.getRefreshableView(), i).findViewById(textId)).getText().toString());
		return texts;
	}

	/**
	 * Taps the second row: the item's screen loads its page; a logged-out praise asks for login; logged in, praise
	 * and cancel each say so.
	 */
	static void openAndPraise(PullToRefreshListView list, Class<? extends Activity> cls, String kind, JsonObject item) {
		tapRow(list.getRefreshableView(), 1);
		Intent intent = nextStartedActivity();
		assertEquals(cls.getName() + " " + item.get("Id").getAsString(),
				intent.getComponent().getClassName() + " " + intent.getStringExtra("id"));
		SettingsManager.logout(context());
		View page = start(cls, intent).getWindow().getDecorView();
		WebView web = page.findViewById(R.id.webView);
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(LiveFragmentTest.PAGE + kind + "/" + item.get("Id").getAsString(), shadowOf(web).getLastLoadedUrl());
		click(page, R.id.llPraise);
		assertEquals(context().getString(R.string.message_login_before_praise),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		loginAs("u" + System.nanoTime());
		click(page, R.id.llPraise);
		waitForToast(R.string.message_praise_success);
		click(page, R.id.llPraise);
		waitForToast(R.string.message_cancel_success);
	}
}
