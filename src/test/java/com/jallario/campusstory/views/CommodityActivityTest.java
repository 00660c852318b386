package com.jallario.campusstory.views;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;

import java.util.List;

import org.junit.Test;

public class CommodityActivityTest extends AppTestCase {

	@Test
	public void listLoadsMoreAndOpensACommodityToPraise() throws Exception {
		List<JsonObject> commodities = RentActivityTest.fill("commodity", null, null);
		PullToRefreshListView list = start(CommodityListActivity.class, null).findViewById(R.id.listview);
		RentActivityTest.checkPages(list, R.id.tvName, commodities, "Name");
		RentActivityTest.openAndPraise(list, CommodityActivity.class, "commodity", commodities.get(1));
	}
}
