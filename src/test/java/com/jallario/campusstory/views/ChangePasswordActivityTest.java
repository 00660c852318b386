/*
 * Tests the password change screen: change types the old and new passwords and taps OK. One test
 * checks that login afterwards accepts the new password and refuses the old one. The other checks
 * the toasts for blank fields and a wrong old password, and that none of them closes the screen.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.User;
import com.jallario.campusstory.exception.PasswordIncorrectException;
import com.jallario.campusstory.service.UserService;

import org.junit.Test;

public class ChangePasswordActivityTest extends AppTestCase {

	private static void change(View root, String oldPassword, String newPassword) {
		type(root, R.id.etOldPassword, oldPassword);
		type(root, R.id.etNewPassowrd, newPassword);
		click(root, R.id.btnOk);
	}

	@Test
	public void newPasswordLogsInAndTheOldOneNot() throws Exception {
		// newUser gives a fresh account, so changing its password leaves the seeded accounts
		// alone. The test expects that account's password to be "123456".
		User user = newUser();
		loginAs(user.getId());
		ChangePasswordActivity activity = start(ChangePasswordActivity.class, null);
		change(activity.getWindow().getDecorView(), "123456", "abcdef");
		waitForToast(R.string.message_change_password_success);
		assertTrue(activity.isFinishing());
		UserService service = UserService.getInstance();
		assertEquals(user.getId(), service.login(context(), user.getStudentId(), "abcdef").getId());
		// The old password must now be refused with PasswordIncorrectException. fail() fires if
		// the login succeeds.
		try {
			service.login(context(), user.getStudentId(), "123456");
			fail();
		} catch (PasswordIncorrectException expected) {
		}
	}

	@Test
	public void emptyFieldsAndWrongOldPasswordAreSaid() {
		loginAs("1");
		ChangePasswordActivity activity = start(ChangePasswordActivity.class, null);
		View root = activity.getWindow().getDecorView();
		// A single space counts as an empty old password.
		change(root, " ", "abcdef");
		waitForToast(R.string.message_old_password_not_empty);
		change(root, "123456", "");
		waitForToast(R.string.message_new_password_not_empty);
		change(root, "654321", "abcdef");
		waitForToast(R.string.message_password_incorrect);
		assertFalse(activity.isFinishing());
	}
}
