/*
 * Collects account, password, confirmation and nickname, checks them locally, then registers the
 * user through UserService on a background task. The checks run in order and stop at the first
 * failure, each with its own toast. RegistrateTask returns either the registered User or the
 * thrown exception. onPostExecute sends a duplicate account to an appeal dialog, shows toasts for
 * other errors, and on success stores the user in SettingsManager and closes the page.
 */
package com.jallario.campusstory.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jallario.campusstory.BaseFragmentActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.User;
import com.jallario.campusstory.exception.AccountFormatIncorrectException;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.exception.UserAlreadyExistException;
import com.jallario.campusstory.service.UserService;
import com.jallario.campusstory.utils.Utils;

/**
 * 注册页面
 */
public class RegistrateActivity extends BaseFragmentActivity {
	
	private EditText etAccount;
	
	private EditText etPassword;
	
	private EditText etConfirmPassword;
	
	private EditText etNickName;
	
	private Button btnRegistrate;
	
	private UserService userService;
	
	/**
	 * Holds the current registration task. onStop cancels it and sets it back to null.
	 */
	private RegistrateTask registrateTask;
	
	/**
	 * The appeal dialog shown when the account already exists.
	 */
	private AccountAppealDialogFragment dlgAccountAppeal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_registrate);
		userService = UserService.getInstance();
		initWidgets();
		initListeners();
	}
	
	@Override
	protected void onStop() {
		// Leaving the page drops the pending request. After cancel, onCancelled dismisses the
		// progress dialog instead of onPostExecute.
		if (registrateTask != null && !registrateTask.isCancelled()) {
			registrateTask.cancel(true);
			registrateTask = null;
		}
		super.onStop();
	}

	/**
	 * 监听退出键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.bottom_out);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void initListeners() {
		btnRegistrate.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString();
				String password = etPassword.getText().toString();
				String confirmPassword = etConfirmPassword.getText().toString();
				String nickName = etNickName.getText().toString();

				// Emptiness is checked on trimmed text, but the password comparison and the values
				// sent use the untrimmed text, so "a " and "a" count as different passwords.
				if ("".equals(account.trim())) {
					Toast.makeText(context, R.string.message_account_can_not_empty, 
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(password.trim())) {
					Toast.makeText(context, R.string.message_password_can_not_empty, 
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(confirmPassword.trim())) {
					Toast.makeText(context, R.string.message_confirm_password_can_not_empty, 
							Toast.LENGTH_SHORT).show();
				} else if (!(password.equals(confirmPassword))) {
					Toast.makeText(context, R.string.message_password_differ, 
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(nickName.trim())) {
					Toast.makeText(context, R.string.message_nickname_can_not_empty, 
							Toast.LENGTH_SHORT).show();
				} else {
					User user = new User();
					// The account field is sent as the student id.
					user.setStudentId(account);
					user.setPassword(password);
					user.setNickName(nickName);
					user.setCampusId(SettingsManager.getCampusId());
					// A new task is made on every tap because an AsyncTask runs only once. Its
					// progress dialog is built in the constructor.
					registrateTask = new RegistrateTask(context);
					registrateTask.execute(user);
				}
			}
		});
	}

	private void initWidgets() {
		etAccount = (EditText) this.findViewById(R.id.etAccount);
		etPassword = (EditText) this.findViewById(R.id.etPassword);
		etConfirmPassword = (EditText) this.findViewById(R.id.etConfirmPassword);
		etNickName = (EditText) this.findViewById(R.id.etNikeName);
		btnRegistrate = (Button) this.findViewById(R.id.btnRegistration);
	}
	
	class RegistrateTask extends AsyncTask<User, Void, Object> {
		/**
		 * Created in the constructor on the UI thread and shown in onPreExecute; touching outside
		 * it does not close it.
		 */
		private ProgressDialog pdlgRegistrate;
		
		public RegistrateTask(Context context) {
			pdlgRegistrate = new ProgressDialog(context);
			pdlgRegistrate.setMessage(context.getString(R.string.message_doing));
			pdlgRegistrate.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			pdlgRegistrate.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// The two specific exception types are tested before the general AppException branch.
			// The final branch treats the result as the registered User.
			if (UserAlreadyExistException.class.isInstance(result)) {
				Bundle args = new Bundle();
				// The typed account is passed to the appeal dialog under the key "account".
				args.putString("account", etAccount.getText().toString());
				dlgAccountAppeal = AccountAppealDialogFragment.newInstance(args);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// Create and show the dialog.
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				dlgAccountAppeal.show(ft, "dlgAccountAppeal");
				Toast.makeText(context, R.string.err_user_already_exist, Toast.LENGTH_SHORT).show();
			} else if (AccountFormatIncorrectException.class.isInstance(result)) {
				Toast.makeText(context, R.string.err_account_format_incorrect, Toast.LENGTH_SHORT).show();
			} else if (AppException.class.isInstance(result)) {
				AppException exception = (AppException) result;
				exception.makeToast(context.getApplicationContext());
			} else {
				User user = (User) result;
				SettingsManager.setUser(context, user);
				Toast.makeText(context, R.string.message_registrate_success, Toast.LENGTH_SHORT).show();
				Utils.hideSoftInputFromWindow(RegistrateActivity.this);
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.top_out);
			}
			// Dismissed after every outcome, including after finish().
			pdlgRegistrate.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(User... params) {
			User user = params[0];
			Object result = null;
			try {
				// Any exception, not only AppException, is returned as the result instead of being
				// thrown; a runtime error comes back as an AppException.
				result = userService.registrate(context, user);
			} catch (RuntimeException e) {
				result = AppException.run(e);
			} catch (Exception e) {
				result = e;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			// Cancelling skips onPostExecute, so the dialog has to be closed here.
			if (pdlgRegistrate != null) {
				pdlgRegistrate.dismiss();
			}
			super.onCancelled();
		}
		
	}
}
