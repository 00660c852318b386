/*
 * Asks the server to start password recovery for an account name, prefilled from the intent extra
 * under EXTRA_KEY_ACCOUNT. OK starts a FindPasswordTask that shows a progress dialog, calls
 * UserService.findPassword off the main thread and, back on the main thread, reports the outcome
 * by toast; only a normal response closes the screen. Cancel and Back close it without a request,
 * and onStop cancels a task that has not finished.
 */
package com.jallario.campusstory.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.FindPasswordResponse;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.exception.UserNotExistException;
import com.jallario.campusstory.exception.UserUnBindEmailException;
import com.jallario.campusstory.service.UserService;

/**
 * 找回密码
 * 
 */
public class FindPasswordActivity extends BaseActivity {

	public static final String EXTRA_KEY_ACCOUNT = "account";
	private UserService userService;
	private Button btnOk, btnCancel;
	private EditText etAccount;
	private FindPasswordTask findPasswordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		userService = UserService.getInstance();
		initWidget();
		initListeners();
		etAccount.setText(getIntent().getStringExtra(EXTRA_KEY_ACCOUNT));
	}

	@Override
	protected void onStop() {
		// Cancelling makes AsyncTask run onCancelled, which dismisses the dialog, instead of
		// onPostExecute.
		if (findPasswordTask != null
				&& findPasswordTask.getStatus() != AsyncTask.Status.FINISHED)
			findPasswordTask.cancel(true);
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.right_out);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void initListeners() {
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString();
				// Blank or whitespace-only names are refused locally; otherwise the untrimmed text
				// is sent.
				if ("".equals(account.trim())) {
					Toast.makeText(context,
							R.string.err_user_name_can_not_be_empty,
							Toast.LENGTH_SHORT).show();
				} else {
					findPasswordTask = new FindPasswordTask(context);
					findPasswordTask.execute(account);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.right_out);
			}
		});
	}

	private void initWidget() {
		etAccount = (EditText) findViewById(R.id.etAccount);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
	}

	/**
	 * Returns either the service response or the exception raised while getting it, so
	 * onPostExecute can pick the message by type.
	 */
	class FindPasswordTask extends AsyncTask<String, Void, Object> {

		private ProgressDialog dlgProgress;

		public FindPasswordTask(Context context) {
			dlgProgress = new ProgressDialog(context);
			dlgProgress.setMessage(context.getString(R.string.message_doing));
			dlgProgress.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			dlgProgress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Nothing is shown once the activity is finishing, for example after Back during the
			// request.
			if (!isFinishing()) {
				// Types are tested in this order; any result not matched here is cast to
				// FindPasswordResponse, whose message is shown before the screen closes.
				if (AppException.class.isInstance(result)) {
					AppException e = (AppException) result;
					e.makeToast(context);
				} else if (UserNotExistException.class.isInstance(result)) {
					Toast.makeText(context, R.string.err_user_not_exist,
							Toast.LENGTH_SHORT).show();

				} else if (UserUnBindEmailException.class.isInstance(result)) {
					Toast.makeText(context, R.string.err_user_unbind_email,
							Toast.LENGTH_SHORT).show();
				} else {
					FindPasswordResponse rsp = (FindPasswordResponse) result;
					Toast.makeText(context, rsp.getMessage(),
							Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.no_anim, R.anim.right_out);
				}
				dlgProgress.dismiss();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Runs after a cancel from onStop; the dialog is dismissed only if it is still
			// showing.
			if (dlgProgress.isShowing())
				dlgProgress.dismiss();
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(String... params) {
			// Runtime exceptions are wrapped through AppException.run; other exceptions are
			// returned unchanged for onPostExecute to test.
			Object result = null;
			try {
				result = userService.findPassword(context, params[0]);
			} catch (RuntimeException e) {
				result = AppException.run(e);
			} catch (Exception e) {
				result = e;
			}
			return result;
		}
	}
}
