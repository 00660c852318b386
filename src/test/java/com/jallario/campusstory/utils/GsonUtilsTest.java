/*
 * Checks the Gson built by GsonUtils against the /Date(millis)/ form. Reading accepts an offset
 * suffix and negative millis, and a date in any other text form gives null. Writing emits the same
 * form, which reads back to the same instant, and leaves out null fields.
 */
package com.jallario.campusstory.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.jallario.campusstory.domain.Notice;

import java.util.Date;

import org.junit.Test;

public class GsonUtilsTest {

	private final Gson gson = GsonUtils.createGson();

	@Test
	public void readsDotNetDatesWithAndWithoutOffset() {
		assertEquals(new Date(1400000000123L), gson.fromJson("{\"EditTime\":\"/Date(1400000000123)/\"}", Notice.class).getEditTime());
		// The +0800 suffix does not shift the result: the instant comes from the millis alone.
		assertEquals(new Date(1400000000123L), gson.fromJson("{\"EditTime\":\"/Date(1400000000123+0800)/\"}", Notice.class).getEditTime());
		assertEquals(new Date(-5000), gson.fromJson("\"/Date(-5000)/\"", Date.class));
		assertNull(gson.fromJson("{\"EditTime\":\"2014-05-13\"}", Notice.class).getEditTime());
	}

	@Test
	public void writesDotNetDatesAndReadsThemBack() {
		Notice notice = new Notice();
		notice.setEditTime(new Date(1400000000123L));
		String json = gson.toJson(notice);
		assertEquals("{\"EditTime\":\"/Date(1400000000123)/\"}", json);
		assertEquals(notice.getEditTime(), gson.fromJson(json, Notice.class).getEditTime());
		assertEquals("{}", gson.toJson(new Notice()));
	}
}
