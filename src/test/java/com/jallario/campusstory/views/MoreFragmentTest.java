/*
 * Exercises the rows of the settings tab in MainActivity: update checks at two server versions,
 * logout, cache clearing, feedback, and the about and QR-code screens. Every test reaches the tab
 * through more(), and tests that open another screen go through open(). Tests that change shared
 * state undo it in a finally block: the StandInServer version and the paused image loader.
 * assertInsideRow guards the layout of the right-hand values whenever their text or visibility
 * changes.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.MainService;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

public class MoreFragmentTest extends AppTestCase {

	/**
	 * Opens MainActivity on tab index 4 and waits until the logout row exists, so callers can look
	 * up that tab's rows right away.
	 */
	private static MainActivity more() {
		MainActivity activity = start(MainActivity.class, null);
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		waitUntil(() -> activity.findViewById(R.id.trLogout) != null);
		return activity;
	}

	/**
	 * Clicks the row, checks that the started intent names the expected class, and starts that
	 * class with that intent.
	 */
	private static <T extends Activity> T open(MainActivity main, int rowId, Class<T> cls) {
		main.findViewById(rowId).performClick();
		Intent intent = nextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** A value on the right of a row shows whole, inside the row's padding. */
	private static void assertInsideRow(View value) {
		// The value's parent must be the row itself. For a row 720 wide with a right padding of
		// 16, the value needs a nonzero width and a right edge of at most 704.
		View row = (View) value.getParent();
		assertTrue(value.getWidth() > 0 && value.getRight() <= row.getWidth() - row.getPaddingRight());
	}

	@Test
	public void checkUpdateSaysVersionIsNew() {
		MainActivity activity = more();
		activity.findViewById(R.id.trCheckAppUpdate).performClick();
		waitForToast(R.string.message_version_is_new);
		assertEquals(View.GONE, activity.findViewById(R.id.ivNewApp).getVisibility());
	}

	@Test
	public void checkUpdateAsksForNewerVersion() throws Exception {
		// Raises the version StandInServer reports so that the app finds an update; the finally
		// block sets it back to 1 for later tests.
		StandInServer.setVersion(2);
		try {
			MainActivity activity = more();
			// A dialog appears at start without any click. Dismissing it lets the dialog opened by
			// the row be told apart by identity.
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
			atStart.dismiss();
			waitUntil(() -> activity.findViewById(R.id.ivNewApp).getVisibility() == View.VISIBLE);
			// Runs pending main-looper work so layout is done before the row geometry is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertInsideRow(activity.findViewById(R.id.tvVersionName));
			assertInsideRow(activity.findViewById(R.id.ivNewApp));
			activity.findViewById(R.id.trCheckAppUpdate).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(atStart, dialog);
			assertTrue(dialog.isShowing());
			assertEquals("1. 修复了已知问题\n2. 优化了列表加载速度", shadowOf(dialog).getMessage().toString());
		} finally {
			StandInServer.setVersion(1);
		}
	}

	@Test
	public void logoutAsksThenExits() {
		loginAs("1");
		MainActivity activity = more();
		activity.findViewById(R.id.trLogout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.message_if_logout), shadowOf(dialog).getMessage().toString());
		// Confirms the dialog; the idle that follows lets posted work run before the logout
		// effects are checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SettingsManager.isLogin(activity));
		assertEquals(MainService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clearCacheShowsSizeBeforeAndAfter() throws Exception {
		File file = new File(context().getCacheDir(), "cached.bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The 4096 bytes written here are expected to show as "4.00KB", that is 4096 / 1024.
			out.write(new byte[4096]);
		}
		ImageLoader.getInstance().pause(); // keeps the news pictures out of the cache meanwhile
		try {
			MainActivity activity = more();
			TextView size = activity.findViewById(R.id.tvCacheSize);
			assertEquals("4.00KB", size.getText().toString());
			assertInsideRow(size);
			activity.findViewById(R.id.trClearCache).performClick();
			waitForToast(R.string.message_clear_cache_success);
			assertEquals("0B", size.getText().toString());
			// The shorter text changes the layout, so the looper is idled again before the row
			// check is repeated.
			shadowOf(Looper.getMainLooper()).idle();
			assertInsideRow(size);
			assertFalse(file.exists());
		} finally {
			// Resumes image loading even when an assert fails, so later tests still get their
			// pictures.
			ImageLoader.getInstance().resume();
		}
	}

	@Test
	public void feedbackRefusesEmptyAndIsStored() throws Exception {
		loginAs("1");
		FeedbackActivity activity = open(more(), R.id.trAdvice, FeedbackActivity.class);
		activity.findViewById(R.id.btnSubmit).performClick();
		// The refusal of empty content is read straight from the latest toast, with no wait.
		assertEquals(activity.getString(R.string.message_feedback_not_empty), ShadowToast.getTextOfLatestToast());

		// The nanoTime suffix makes the content unique, so a match in the last feedback record
		// shows that this submit stored it.
		String content = "建议" + System.nanoTime();
		((EditText) activity.findViewById(R.id.etContent)).setText(content);
		activity.findViewById(R.id.btnSubmit).performClick();
		waitForToast(R.string.message_feedback_success);
		assertTrue(activity.isFinishing());
		JsonArray all = StandInServer.records("feedback");
		JsonObject stored = all.get(all.size() - 1).getAsJsonObject();
		assertEquals(content, stored.get("Content").getAsString());
		assertEquals("1", stored.get("UserId").getAsString());
	}

	@Test
	public void aboutShowsNameAndVersionAndQRCodesLoad() {
		MainActivity main = more();
		AboutUsActivity about = open(main, R.id.trAboutUs, AboutUsActivity.class);
		assertEquals("校园故事 v1.0", ((TextView) about.findViewById(R.id.tvAppName)).getText().toString());

		// Both screens are opened one after the other from the same MainActivity.
		QRCodeActivity qr = open(main, R.id.trQRCode, QRCodeActivity.class);
		ImageView code = qr.findViewById(R.id.ivAndroidQRCode);
		// The QR code counts as loaded once the view holds a bitmap 160 pixels wide.
		waitUntil(() -> code.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 160);
	}
}
