/*
 * Tests password recovery. The account typed at login is carried over to the find screen, whose OK
 * sends the password, closes the screen and shows a toast with the masked mailbox. The other tests
 * check the toasts for an empty, an unknown, an unbound and a spaced account, and that the screen
 * stays open.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FindPasswordActivityTest extends AppTestCase {

	@Test
	public void passwordOfTheAccountTypedAtLoginIsSent() {
		LoginActivity login = start(LoginActivity.class, null);
		type(login.getWindow().getDecorView(), R.id.etAccount, "student1");
		click(login.getWindow().getDecorView(), R.id.vFindPassword);
		// The intent started by the find link is used to start FindPasswordActivity, so the typed
		// account reaches it through that intent.
		FindPasswordActivity find = start(FindPasswordActivity.class, nextStartedActivity());
		click(find.getWindow().getDecorView(), R.id.btnOk);
		waitUntil(find::isFinishing);
		assertEquals("密码已发送到邮箱 s***@example.com", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyUnknownAndUnboundAccountsAreSaid() {
		FindPasswordActivity find = start(FindPasswordActivity.class, null);
		View root = find.getWindow().getDecorView();
		click(root, R.id.btnOk);
		waitForToast(R.string.err_user_name_can_not_be_empty);
		// nanoTime mod 1000000 appends up to six digits, giving a name that no seeded account
		// uses.
		type(root, R.id.etAccount, "nobody" + System.nanoTime() % 1000000);
		click(root, R.id.btnOk);
		waitForToast(R.string.err_user_not_exist);
		type(root, R.id.etAccount, "student2");
		click(root, R.id.btnOk);
		// The seeded account "student2" exists but has no mailbox bound.
		waitForToast(R.string.err_user_unbind_email);
		assertFalse(find.isFinishing());
	}

	@Test
	public void accountWithASpaceIsLookedUp() {
		FindPasswordActivity find = start(FindPasswordActivity.class, null);
		// A name with an inner space is not treated as empty: the lookup runs and reports that no
		// such user exists.
		type(find.getWindow().getDecorView(), R.id.etAccount, "no body");
		click(find.getWindow().getDecorView(), R.id.btnOk);
		waitForToast(R.string.err_user_not_exist);
	}
}
