/*
 * Tests the second main tab. After waiting for eight grid cells and three ads, it taps each cell
 * and each ad and compares a short description of every started intent. It then adds a shop ad,
 * starts the main screen again and checks that the ad opens RentActivity. Finally it starts
 * WebActivity with the last module intent and checks its title and the url it loads. describe
 * builds the "class title what" strings the checks compare.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import server.StandInServer;

public class LiveFragmentTest extends AppTestCase {

	/**
	 * Base of the module page urls; the expected urls append module/1 and module/2.
	 */
	static final String PAGE = "http://127.0.0.1:13349/CampusStoryService/Page/";

	@Test
	public void gridCellsAndAdsOpenTheirScreens() throws Exception {
		MainActivity activity = start(MainActivity.class, null);
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The tab's views exist only after the tab switch is processed, hence the null check
		// inside the wait.
		waitUntil(() -> activity.findViewById(R.id.gvModules) != null
				&& ((GridView) activity.findViewById(R.id.gvModules)).getCount() == 8
				&& ((ViewPager) activity.findViewById(R.id.adsViewPager)).getAdapter().getCount() == 3);
		GridView grid = activity.findViewById(R.id.gvModules);
		List<String> opened = new ArrayList<>();
		Intent module = null;
		// getView builds each cell anew, and clicking it starts that module's screen. module ends
		// up holding the intent of cell 7, which is used for WebActivity at the end.
		for (int i = 0; i < 8; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			cell.performClick();
			module = nextStartedActivity();
			opened.add(((TextView) cell.findViewById(R.id.tvTitle)).getText() + " " + describe(module));
		}
		// The order follows the grid positions. "null null" means the intent carries no title and
		// no category.
		assertEquals(Arrays.asList("特权 CommodityListActivity null null", "租房 RentListActivity 租房 live_rent",
				"购物 RentListActivity 购物 live_shop", "美食 RentListActivity 美食 live_cater", "兼职 JobListActivity null null",
				"其他 RentListActivity 其他 live_other", "校历 WebActivity 校历 " + PAGE + "module/1",
				"校车时刻 WebActivity 校车时刻 " + PAGE + "module/2"), opened);

		ViewPager ads = activity.findViewById(R.id.adsViewPager);
		opened.clear();
		// Jumping to page 1 without animation attaches pages 0, 1 and 2 as children, so all three
		// can be clicked.
		ads.setCurrentItem(1, false);
		waitUntil(() -> ads.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			ads.getChildAt(i).performClick();
			opened.add(describe(nextStartedActivity()));
		}
		// Sorting makes the check independent of the order of the children.
		opened.sort(null);
		assertEquals(Arrays.asList("CommodityActivity 奶茶第二杯半价 1", "JobActivity 周末家教兼职 1", "RentActivity 学校南门两室出租 1"),
				opened);

		// 购物的广告也打开它的店
		JsonObject shop = new JsonObject();
		// An ad with category live_shop and item 3. A second MainActivity fetches the ads again
		// and must show four.
		shop.addProperty("PlaceCode", "live_privilege");
		shop.addProperty("CategoryCode", "live_shop");
		shop.addProperty("ItemId", "3");
		shop.addProperty("Title", "校园文具店");
		StandInServer.put("ad", shop);
		MainActivity again = start(MainActivity.class, null);
		((FragmentTabHost) again.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		waitUntil(() -> again.findViewById(R.id.adsViewPager) != null
				&& ((ViewPager) again.findViewById(R.id.adsViewPager)).getAdapter().getCount() == 4);
		ViewPager shopAds = again.findViewById(R.id.adsViewPager);
		// Moving to page 3 attaches the new ad. Every attached child is clicked, and one must open
		// RentActivity for item 3.
		shopAds.setCurrentItem(3, false);
		opened.clear();
		for (int i = 0; i < shopAds.getChildCount(); i++) {
			shopAds.getChildAt(i).performClick();
			opened.add(describe(nextStartedActivity()));
		}
		assertTrue(opened.toString(), opened.contains("RentActivity 校园文具店 3"));

		WebActivity web = start(WebActivity.class, module);
		assertEquals("校车时刻", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(PAGE + "module/2", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** The started screen, its title and what it shows (category, url or item id). */
	static String describe(Intent intent) {
		// A url wins over an id, and an id over a category. The regex keeps only the text after
		// the last dot of the short class name.
		String what = intent.hasExtra("url") ? intent.getStringExtra("url")
				: intent.hasExtra("id") ? intent.getStringExtra("id") : intent.getStringExtra("category");
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("title") + " " + what;
	}
}
