/*
 * Declares intent extra keys for an id and a title on a BaseActivity subclass.
 */
package com.jallario.campusstory.views;

import com.jallario.campusstory.BaseActivity;

public class BullshitActivity extends BaseActivity {
	public final static String EXTRA_KEY_ID = "id";
	public final static String EXTRA_KEY_TITLE = "title";

}
