/*
 * Tests login. From the Me tab (index 3) the login button starts LoginActivity, and a successful
 * login stores the user id and closes the screen. After the main activity pauses and resumes, the
 * tab shows the account and nickname. The other test types inputs that must be refused one after
 * another and checks each toast, that the progress bar ends hidden, and that no user is stored.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void loginFromMeTabShowsTheAccount() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Idling lets the tab's fragment be created before its login button is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View me = main.get().getWindow().getDecorView();
		click(me, R.id.btnLogin);
		Intent intent = nextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = start(LoginActivity.class, intent);
		View root = login.getWindow().getDecorView();
		type(root, R.id.etAccount, "student1");
		type(root, R.id.etPassword, "123456");
		click(root, R.id.btnLogin);
		waitUntil(login::isFinishing);
		assertEquals("1", SettingsManager.getUserId(context()));
		// Pausing and resuming lets the Me tab reload the stored user. The wait checks both that
		// the view exists and its text.
		main.pause().resume();
		waitUntil(() -> me.findViewById(R.id.tvAccount) != null
				&& "student1".equals(((TextView) me.findViewById(R.id.tvAccount)).getText().toString()));
		assertEquals("小明", ((TextView) me.findViewById(R.id.tvNickName)).getText().toString());
	}

	@Test
	public void emptyFieldsAndRefusedLoginsAreSaid() {
		LoginActivity login = start(LoginActivity.class, null);
		View root = login.getWindow().getDecorView();
		click(root, R.id.btnLogin);
		waitForToast(R.string.err_user_name_can_not_be_empty);
		type(root, R.id.etAccount, "student1");
		// A single space counts as an empty password.
		type(root, R.id.etPassword, " ");
		click(root, R.id.btnLogin);
		waitForToast(R.string.err_password_can_not_be_empty);
		// A wrong password, then an unknown account, then "a!", which each get their own toast;
		// "a!" gets the format toast, not the not-found one.
		type(root, R.id.etPassword, "654321");
		click(root, R.id.btnLogin);
		waitForToast(R.string.err_password_incorrect);
		type(root, R.id.etAccount, "nobody" + System.nanoTime() % 1000000);
		click(root, R.id.btnLogin);
		waitForToast(R.string.err_account_not_found);
		type(root, R.id.etAccount, "a!");
		click(root, R.id.btnLogin);
		waitForToast(R.string.err_account_format_incorrect);
		// After all the refusals the progress bar is gone, the screen is still open and nobody is
		// logged in.
		assertEquals(View.GONE, root.findViewById(R.id.progressBar).getVisibility());
		assertFalse(login.isFinishing());
		assertFalse(SettingsManager.isLogin(context()));
	}
}
