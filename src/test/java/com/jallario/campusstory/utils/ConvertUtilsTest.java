/*
 * Pins down two ConvertUtils conversions. Dates become the /Date(millis)/ text that GsonUtils also
 * writes, and null passes through as null. Ints become four bytes, most significant first.
 */
package com.jallario.campusstory.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class ConvertUtilsTest {

	@Test
	public void toDotNetDateStringWritesAsGsonUtilsAndNullForNull() {
		Date date = new Date(1400000000123L);
		assertEquals("/Date(1400000000123)/", ConvertUtils.toDotNetDateString(date));
		assertEquals(GsonUtils.createGson().toJson(date), "\"" + ConvertUtils.toDotNetDateString(date) + "\"");
		assertNull(ConvertUtils.toDotNetDateString(null));
	}

	@Test
	public void intToBytesIsBigEndian() {
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, ConvertUtils.intToBytes(0x01020304));
		// 300 = 1 * 256 + 44, so the last two bytes are 1 and 44.
		assertArrayEquals(new byte[] { 0, 0, 1, 44 }, ConvertUtils.intToBytes(300));
		assertArrayEquals(new byte[] { (byte) 0x80, 0, 0, (byte) 0xff }, ConvertUtils.intToBytes(0x800000ff));
	}
}
