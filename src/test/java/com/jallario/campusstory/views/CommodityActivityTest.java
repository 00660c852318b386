/*
 * Tests the commodity list. The first test reuses RentActivityTest helpers to fill records, check
 * paging by name and open one commodity to praise it. The second swaps in a paused executor so
 * every load is held, resumes, pauses and resumes again, then runs all held tasks and checks that
 * the list has rows and no repeated ids.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.Commodity;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

public class CommodityActivityTest extends AppTestCase {

	@Test
	public void listLoadsMoreAndOpensACommodityToPraise() throws Exception {
		List<JsonObject> commodities = RentActivityTest.fill("commodity", null, null);
		PullToRefreshListView list = start(CommodityListActivity.class, null).findViewById(R.id.listview);
		RentActivityTest.checkPages(list, R.id.tvName, commodities, "Name");
		RentActivityTest.openAndPraise(list, CommodityActivity.class, "commodity", commodities.get(1));
	}

	@Test
	public void returningWhileTheListLoadsLoadsItOnce() throws Exception {
		ActivityController<CommodityListActivity> controller = Robolectric.buildActivity(CommodityListActivity.class).create();
		PausedExecutorService background = new PausedExecutorService();
		// Reflection sets the private executor field before start, so every load the activity
		// submits waits in background until runAll.
		Field executor = CommodityListActivity.class.getDeclaredField("executor");
		executor.setAccessible(true);
		executor.set(controller.get(), background);
		// Resume, pause and resume may each submit a load, and the list must still hold each
		// commodity once.
		controller.start().resume().pause().resume();
		background.runAll();
		// Idling the main looper delivers the results the background tasks posted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshListView) controller.get().findViewById(R.id.listview)).getRefreshableView();
		List<String> ids = rows(list).stream().map(c -> ((Commodity) c).getId()).collect(Collectors.toList());
		assertFalse(ids.isEmpty());
		// A set of the same size as the list means no id appears twice.
		assertEquals(new HashSet<>(ids).size(), ids.size());
	}
}
