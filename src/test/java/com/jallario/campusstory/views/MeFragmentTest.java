/*
 * Drives a newly created, logged-in user through their profile tab and an edit of nickname, gender
 * and photo, then checks both the StandInServer record and the profile view after it refreshes. A
 * new user first sees the student id as the account, the nickname "新人" and no gender row. The edit
 * screen refuses a blank nickname, then takes a new nickname, the female choice and a photo, and
 * saves and finishes. The photo comes through two activity results that the test feeds back to the
 * screen itself.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

public class MeFragmentTest extends AppTestCase {

	/**
	 * Returns null when no view has that id, so a missing row can be asserted instead of throwing.
	 */
	private static String text(View root, int id) {
		TextView view = root.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	@Test
	public void firstPromptThenEditedInfoIsSavedAndShownAgain() throws Exception {
		User user = newUser();
		loginAs(user.getId());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
		View me = main.get().getWindow().getDecorView();
		waitUntil(() -> me.findViewById(R.id.btnEdit) != null);
		assertEquals(user.getStudentId(), text(me, R.id.tvAccount));
		assertEquals("新人", text(me, R.id.tvNickName));
		assertNull(me.findViewById(R.id.tvGender));
		click(me, R.id.btnEdit);

		AccountInfoEditActivity edit = start(AccountInfoEditActivity.class, nextStartedActivity());
		View root = edit.getWindow().getDecorView();
		type(root, R.id.etNickName, " ");
		click(root, R.id.btnSave);
		waitForToast(R.string.message_nickname_can_not_empty);
		type(root, R.id.etNickName, "改过的");
		((RadioGroup) root.findViewById(R.id.rgGender)).check(R.id.rbFemale);
		click(root, R.id.ivPhoto);
		// Picks the second item of the photo dialog; the edit screen then starts an activity for
		// result, and the test answers it with a content URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity shadow = shadowOf(edit);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// After that URI comes a second request for a result, answered with a 150 by 150 bitmap in
		// the "data" extra; the profile photo checked at the end must have that width.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		click(root, R.id.btnSave);
		waitForToast(R.string.message_update_success);
		assertTrue(edit.isFinishing());

		// Stays null if no record has the user's id, so the asserts below would then fail with a
		// NullPointerException.
		JsonObject stored = null;
		for (Object o : StandInServer.records("user"))
			if (user.getId().equals(((JsonObject) o).get("Id").getAsString()))
				stored = (JsonObject) o;
		assertEquals("改过的", stored.get("NickName").getAsString());
		// Checking rbFemale is expected to be stored as -1, which the profile view then shows as
		// "女".
		assertEquals(-1, stored.get("Gender").getAsInt());
		// Pauses and resumes the activity before waiting for the profile view to show the edited
		// values.
		main.pause().resume();
		waitUntil(() -> "女".equals(text(me, R.id.tvGender)));
		assertEquals("改过的", text(me, R.id.tvNickName));
		Bitmap shown = ((BitmapDrawable) ((ImageView) me.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap();
		assertEquals(150, shown.getWidth());
	}
}
