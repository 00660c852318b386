/*
 * Checks that statistics calls and category lookups reach StandInServer. last() returns the newest
 * record the server stored under a kind, so each assertion reads what the service has just sent. A
 * nanoTime suffix makes each value unique, so a record stored by another test cannot match by
 * chance.
 */
package com.jallario.campusstory.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.domain.Category;
import com.jallario.campusstory.domain.ErrorLog;
import com.jallario.campusstory.domain.PageStatistics;

import java.util.List;

import org.junit.Test;

import server.StandInServer;

public class StatisticsServiceTest extends AppTestCase {

	private static JsonObject last(String kind) throws Exception {
		JsonArray all = StandInServer.records(kind);
		// Takes the final element, so this throws when nothing has been stored under the kind.
		return all.get(all.size() - 1).getAsJsonObject();
	}

	@Test
	public void logErrorAndPageStatisticsAreStored() throws Exception {
		String summary = "NullPointerException " + System.nanoTime();
		ErrorLog log = new ErrorLog();
		log.setErrorSummary(summary);
		StatisticsService.LogError(context(), log);
		JsonObject stored = last("errorLog");
		assertEquals(summary, stored.get("ErrorSummary").getAsString());
		// UserAgent was never set on the log, so the service fills it in; only its /Android/ part
		// is checked.
		assertTrue(stored.get("UserAgent").getAsString().contains("/Android/"));

		PageStatistics page = new PageStatistics();
		page.setPageName("ArticleActivity" + System.nanoTime());
		StatisticsService.addPageStatistics(context(), page);
		assertEquals(page.getPageName(), last("pageStatistics").get("PageName").getAsString());
	}

	@Test
	public void getCategoriesGivesTheChildrenOfAParent() throws Exception {
		List<Category> children = BaseInfoService.getInstance().getCategories(context(), "dormitory", "10", 0, 10).getData();
		// The categories are turned back into JSON so that their fields can be read by their
		// serialized names.
		JsonArray json = new Gson().toJsonTree(children).getAsJsonArray();
		assertEquals(2, json.size());
		assertEquals("11", json.get(0).getAsJsonObject().get("Id").getAsString());
		assertEquals("二号楼", json.get(1).getAsJsonObject().get("Name").getAsString());
		assertEquals("10", json.get(1).getAsJsonObject().get("ParentId").getAsString());
		// Changing the fourth argument from 0 to 1, with the same size of 10, must drop the result
		// from two children to one.
		assertEquals(1, BaseInfoService.getInstance().getCategories(context(), "dormitory", "10", 1, 10).getData().size());
	}
}
