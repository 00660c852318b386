package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;

import android.widget.TabWidget;

import com.jallario.campusstory.AppTestCase;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startShowsFiveTabs() {
		MainActivity activity = start(MainActivity.class, null);
		TabWidget tabs = activity.findViewById(android.R.id.tabs);
		assertEquals(5, tabs.getTabCount());
	}
}
