/*
 * Tests the main screen. Setup shows five tabs and sends an installation record, and destroying
 * the activity stores a start record with usedTime. Back must be pressed twice within three
 * seconds to exit. When StandInServer reports version 2, a dialog shows the release notes, and
 * accepting it downloads a file and starts a view intent for it as an Android package.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabWidget;

import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startShowsFiveTabsReportsInstallationAndStoresStartRecordOnDestroy() throws Exception {
		// The counts are taken before start, so the waits look for a new record rather than an
		// exact count.
		int installations = StandInServer.records("installation").size();
		int startRecords = StandInServer.records("startRecord").size();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TabWidget tabs = controller.get().findViewById(android.R.id.tabs);
		assertEquals(5, tabs.getTabCount());
		waitUntil(() -> count("installation") > installations);

		controller.pause().stop().destroy();
		waitUntil(() -> count("startRecord") > startRecords);
		// The record at index startRecords is the one just added, as long as records are appended
		// in order.
		assertTrue(StandInServer.records("startRecord").get(startRecords).getAsJsonObject().has("usedTime"));
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws Exception {
		MainActivity activity = start(MainActivity.class, null);
		pressBack(activity);
		assertEquals(activity.getString(R.string.message_press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Sleeping past the three-second window makes the next press count as a first press again,
		// so it shows the toast instead of exiting. The third press falls within the window and
		// finishes the activity.
		Thread.sleep(3100); // System.currentTimeMillis() is real time here
		pressBack(activity);
		assertFalse(activity.isFinishing());
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startAsksToUpdateToNewerVersionAndInstallsDownload() throws Exception {
		StandInServer.setVersion(2);
		try {
			start(MainActivity.class, null);
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("1. 修复了已知问题\n2. 优化了列表加载速度", shadowOf(dialog).getMessage().toString());

			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A one-element array lets the lambda keep the intent it finds.
			Intent[] install = new Intent[1];
			waitUntil(() -> (install[0] = nextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			byte[] apk = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
			// An Android package is a zip archive, whose first two bytes are "PK".
			assertEquals("PK", new String(apk, 0, 2, "US-ASCII"));
		} finally {
			// Resetting to version 1 in finally keeps later tests from seeing the update dialog.
			StandInServer.setVersion(1);
		}
	}

	private static void pressBack(MainActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static int count(String kind) {
		// Wraps the checked exception from records so count can be called inside waitUntil
		// lambdas.
		try {
			return StandInServer.records(kind).size();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
