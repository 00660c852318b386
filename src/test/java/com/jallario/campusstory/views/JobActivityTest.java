/*
 * Tests the job list. Paging and praising reuse the RentActivityTest helpers. A sorted request
 * with a startDate sort must report a total equal to the number of job records. The period test
 * checks that a row's period label depends on which of startDate and endDate its job has. day
 * formats a record's date as yyyy-MM-dd for comparison.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;
import com.jallario.campusstory.service.JobService;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import server.StandInServer;

public class JobActivityTest extends AppTestCase {

	@Test
	public void listLoadsMoreAndOpensAJobToPraise() throws Exception {
		List<JsonObject> jobs = RentActivityTest.fill("job", null, null);
		PullToRefreshListView list = start(JobListActivity.class, null).findViewById(R.id.listview);
		RentActivityTest.checkPages(list, R.id.tvName, jobs, "Title");
		RentActivityTest.openAndPraise(list, JobActivity.class, "job", jobs.get(1));
	}

	@Test
	public void sortedListComesBack() throws Exception {
		// One sort entry, mapping startDate to false.
		List<Map<String, Boolean>> byStart = Collections.singletonList(Collections.singletonMap("startDate", false));
		// Asks for up to 1000 jobs from offset 0. getTotal must count every job record.
		assertEquals(StandInServer.records("job").size(), JobService.getInstance().getJobs(context(), null, byStart, 0, 1000).getTotal());
	}

	@Test
	public void periodSaysWhichDatesAJobHas() throws Exception {
		JsonObject endOnly = new JsonObject();
		endOnly.addProperty("Title", "仅有截止日期");
		// A job with only endDate. put returns the stored record, which is used to find its row
		// later.
		endOnly.addProperty("endDate", 240);
		endOnly = StandInServer.put("job", endOnly);
		List<JsonObject> jobs = RentActivityTest.fill("job", null, null);
		PullToRefreshListView list = start(JobListActivity.class, null).findViewById(R.id.listview);
		// Waits for the first page, then loads more so the rows up to the end-only job are on
		// screen.
		waitUntil(() -> !RentActivityTest.texts(list, R.id.tvPeriod).isEmpty());
		pull(list);
		List<String> periods = RentActivityTest.texts(list, R.id.tvPeriod);
		// seed: job 1 has both dates, job 2 only a start, job 3 none
		assertEquals(day(jobs.get(0), "startDate") + "-" + day(jobs.get(0), "endDate"), periods.get(0));
		assertEquals(day(jobs.get(1), "startDate") + "起", periods.get(1));
		assertEquals("长期有效", periods.get(2));
		// The end-only job's index in the list fill returned is taken as its row, so rows must
		// follow that list's order.
		assertEquals("截止到" + day(endOnly, "endDate"), periods.get(jobs.indexOf(endOnly)));
	}

	static String day(JsonObject item, String key) {
		// Every non-digit is stripped before parsing milliseconds, including a minus sign: "240"
		// parses to 240 ms and is formatted in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(item.get(key).getAsString().replaceAll("\\D", ""))));
	}
}
