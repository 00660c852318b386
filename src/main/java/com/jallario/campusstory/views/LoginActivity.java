/*
 * Logs a user in. The login button checks that the account and password are not blank, calls
 * UserService.login on a background thread, and reports back on the main thread through a Handler.
 * Success stores the user in SettingsManager and closes the screen; each known failure hides the
 * progress bar and shows its own message. The other controls open password recovery with the typed
 * account, or registration, which replaces this screen.
 */
package com.jallario.campusstory.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.User;
import com.jallario.campusstory.exception.AccountFormatIncorrectException;
import com.jallario.campusstory.exception.AccountNotFoundException;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.exception.PasswordIncorrectException;
import com.jallario.campusstory.service.UserService;
import com.jallario.campusstory.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <b>类  名  称：</b>LoginActivity<br>
 * <b>类  描  述：</b>登录<br>
 */
public class LoginActivity extends BaseActivity {
	private EditText etAccount, etPassword;
	private ProgressBar progressBar;
	private Button btnLogin,btnRegistration;
	private Context context;
	private TextView vFindPassword;

	private UserService userService;
	private ExecutorService executor;
	/**
	 * Created on the main thread with the activity, so posted Runnables run there and can touch
	 * views.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		userService = UserService.getInstance();
		executor = Executors.newCachedThreadPool();
		initWidget();
		initListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide-down animation instead of the default transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.bottom_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initListeners() {
		vFindPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FindPasswordActivity.class);
				// Passes whatever account text is typed, which may be empty.
				intent.putExtra("account",etAccount.getText().toString());
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.no_anim);
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String account = etAccount.getText().toString();
				final String password = etPassword.getText().toString();
				// The blank checks use trimmed text, so an account of only spaces is refused with
				// a toast; the values sent to login are the strings as typed.
				if ("".equals(account.trim())) {
					Toast.makeText(context, R.string.err_user_name_can_not_be_empty, Toast.LENGTH_SHORT).show();
				} else if ("".equals(password.trim())) {
					Toast.makeText(context, R.string.err_password_can_not_be_empty, Toast.LENGTH_SHORT).show();
				} else {
					// The progress bar is shown before the request starts; the success path never
					// hides it because the activity finishes.
					showProgress();
					executor.execute(new Runnable() {
						@Override
						public void run() {
							// Each of the three specific exceptions maps to its own message
							// string; any other AppException reaches the last catch and shows its
							// own toast.
							try {
								final User result = userService.login(context, account,
										password);
								handler.post(new Runnable() {
									@Override
									public void run() {
										// The user is saved before the activity finishes, and the
										// soft keyboard is hidden before the screen closes.
										SettingsManager.setUser(context, result);
										Toast.makeText(context,
												R.string.message_login_success,
												Toast.LENGTH_SHORT).show();
										Utils.hideSoftInputFromWindow(LoginActivity.this);
										finish();
										overridePendingTransition(R.anim.no_anim, R.anim.top_out);
									}
								});
							} catch (final PasswordIncorrectException e) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										hideProgress();
										Toast.makeText(context,
												R.string.err_password_incorrect,
												Toast.LENGTH_SHORT).show();
									}
								});
							} catch (final AccountNotFoundException e) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										hideProgress();
										Toast.makeText(context,
												R.string.err_account_not_found,
												Toast.LENGTH_SHORT).show();
									}
								});
							} catch (final AccountFormatIncorrectException e) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										hideProgress();
										Toast.makeText(context,
												R.string.err_account_format_incorrect,
												Toast.LENGTH_SHORT).show();
									}
								});
							} catch (final AppException e) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										hideProgress();
										e.makeToast(context.getApplicationContext());
									}
								});
							}
						}
					});
				}
			}
		});
		btnRegistration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login finishes right after registration starts, so it is taken off the back
				// stack and leaving registration does not return here.
				Intent intent = new Intent(context,RegistrateActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
	}

	private void initWidget() {
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegistration = (Button)findViewById(R.id.btnRegistration);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		vFindPassword = (TextView) findViewById(R.id.vFindPassword);
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}
}
