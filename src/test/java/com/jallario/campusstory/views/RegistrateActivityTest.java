/*
 * Registers accounts through RegistrateActivity. It covers a fresh account that ends up logged in,
 * the order of the field checks, a badly formatted account, and an existing account. An existing
 * account opens the appeal dialog, which validates a phone number before storing the appeal. Each
 * test types into a new activity that the @Before method starts.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.service.UserService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

public class RegistrateActivityTest extends AppTestCase {

	private RegistrateActivity activity;
	private View root;

	/**
	 * Starts a new activity before each test and keeps its decor view for the helpers.
	 */
	@Before
	public void open() {
		activity = start(RegistrateActivity.class, null);
		root = activity.getWindow().getDecorView();
	}

	/**
	 * Fills all four fields, blanks included, and taps register, so each call checks the whole
	 * form again.
	 */
	private void registrate(String account, String password, String confirm, String nickName) {
		type(root, R.id.etAccount, account);
		type(root, R.id.etPassword, password);
		type(root, R.id.etConfirmPassword, confirm);
		type(root, R.id.etNikeName, nickName);
		click(root, R.id.btnRegistration);
	}

	@Test
	public void newAccountIsRegisteredAndLoggedIn() throws Exception {
		// The remainder of nanoTime gives up to nine digits after "r", so each run registers an
		// account that is not stored yet.
		String account = "r" + System.nanoTime() % 1000000000;
		registrate(account, "pw1", "pw1", "新同学");
		waitForToast(R.string.message_registrate_success);
		assertTrue(activity.isFinishing());
		// Logging in again with the same account and password must return the id that registration
		// saved as the logged-in user.
		assertEquals(UserService.getInstance().login(context(), account, "pw1").getId(), SettingsManager.getUserId(context()));
	}

	@Test
	public void emptyFieldsDifferingPasswordsAndEmptyNickNameAreRefused() {
		registrate(" ", "", "", "");
		waitForToast(R.string.message_account_can_not_empty);
		registrate("abc", " ", "", "");
		waitForToast(R.string.message_password_can_not_empty);
		registrate("abc", "pw", " ", "");
		waitForToast(R.string.message_confirm_password_can_not_empty);
		// "pw " against "pw" must count as different, so the trailing space is not trimmed away
		// before the comparison.
		registrate("abc", "pw", "pw ", "某人");
		waitForToast(R.string.message_password_differ);
		registrate("abc", "pw", "pw", " ");
		waitForToast(R.string.message_nickname_can_not_empty);
		// None of the refusals opens a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void badAccountFormatIsSaid() {
		registrate("a b", "pw", "pw", "某人");
		waitForToast(R.string.err_account_format_incorrect);
		assertFalse(SettingsManager.isLogin(context()));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dlgAccountAppeal"));
	}

	@Test
	public void existingAccountOpensTheAppealWhichChecksThePhone() throws Exception {
		registrate("student1", "pw", "pw", "某人");
		waitForToast(R.string.err_user_already_exist);
		assertFalse(SettingsManager.isLogin(context()));
		AccountAppealDialogFragment appeal = (AccountAppealDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("dlgAccountAppeal");
		View dlg = appeal.getDialog().getWindow().getDecorView();
		assertEquals(context().getString(R.string.message_account_appeal, "student1"),
				((TextView) dlg.findViewById(R.id.tvMessage)).getText().toString());
		click(dlg, R.id.btnOk);
		waitForToast(R.string.err_phone_can_not_be_empty);
		type(dlg, R.id.etPhone, "1234567");
		click(dlg, R.id.btnOk);
		waitForToast(R.string.err_phone_format_incorrect);
		// Adds up to 99999999 to 13900000000, giving an 11-digit number between 13900000000 and
		// 13999999999 that varies from run to run.
		String phone = String.valueOf(13900000000L + System.nanoTime() % 100000000);
		type(dlg, R.id.etPhone, phone);
		click(dlg, R.id.btnOk);
		waitForToast(R.string.message_submit_account_appeal_success);
		// A successful appeal removes the dialog fragment.
		assertFalse(appeal.isAdded());
		JsonArray appeals = StandInServer.records("appeal");
		JsonObject stored = appeals.get(appeals.size() - 1).getAsJsonObject();
		assertEquals(phone, stored.get("Phone").getAsString());
		assertEquals("student1", stored.get("UserId").getAsString());
	}
}
