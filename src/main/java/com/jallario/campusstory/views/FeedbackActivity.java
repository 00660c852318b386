/*
 * Lets the user send a text feedback message tied to the stored user id. Submitting checks the
 * input, shows a progress bar and sends the feedback through AppService on a cached thread pool.
 * The outcome is posted back to the main thread through handler, which hides the progress bar and
 * either closes the screen with a success toast or shows the error as a toast.
 */
package com.jallario.campusstory.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.Feedback;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.AppService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {

	private Context context;
	private AppService appService;
	private ExecutorService executor;

	private EditText etContent;
	private Button btnSubmit;
	private ProgressBar progressBar;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setContentView(R.layout.activity_feedback);
		initWidgets();
		initListeners();
		context = this;
		appService = AppService.getInstance();
		executor = Executors.newCachedThreadPool();
	}

	private void initListeners() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString();
				// Whitespace-only input is rejected with a toast, but the text sent is the
				// untrimmed original, so leading and trailing spaces go to the server.
				if ("".equals(content.trim())) {
					Toast.makeText(context,
							R.string.message_feedback_not_empty,
							Toast.LENGTH_SHORT).show();
					return;
				}
				final Feedback feedback = new Feedback();
				feedback.setUserId(SettingsManager.getUserId(context));
				feedback.setContent(content);
				showProgress();
				executor.execute(new Runnable() {

					@Override
					public void run() {
						try {
							// Runs on a pool thread; the toasts, the progress bar and finish must
							// run on the main thread, hence the posts through handler.
							appService.feedback(context, feedback);
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(
											context,
											R.string.message_feedback_success,
											Toast.LENGTH_SHORT).show();
									hideProgress();
									// The screen closes only after a successful send; on failure
									// it stays open with the typed text kept for another try.
									finish();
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
		});

	}

	private void initWidgets() {
		etContent = (EditText) findViewById(R.id.etContent);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back closes the screen with the left_in and right_out transition and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
}
