/*
 * Shows a job's detail page in a WebView and lets a logged-in user praise the job or take the
 * praise back. The job id and title arrive as intent extras; onResume fetches the job details once
 * through JobService on a cached thread pool, keeps them in jobDetails and loads their URL, while
 * a second task checks whether the current user has already praised the job. Each network call
 * runs on a pool thread and posts its UI changes to the main thread through handler. isPraised,
 * set by that check and by each toggle, decides whether a tap on the praise area praises or
 * cancels.
 */
package com.jallario.campusstory.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.JobDetails;
import com.jallario.campusstory.exception.AlreadyPraiseException;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.JobService;
import com.jallario.campusstory.utils.FileUtils;
import com.jallario.campusstory.views.utils.UIHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JobActivity extends BaseActivity {
	public static final String EXTRA_KEY_ID = "id";
	public static final String EXTRA_KEY_TITLE = "title";

	private Context context;
	private String id;
	private String title;
	private JobService jobService;
	private JobDetails jobDetails;
	private ImageView ivPraiseIcon;
	private TextView tvTitle;
	private WebView webView;
	private ProgressBar progressBar;
	private boolean isPraised;
	private LinearLayout llPraise;
	private ExecutorService executor;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		handler = new Handler();
		setContentView(R.layout.activity_job);
		super.onCreate(savedInstanceState);
		context = this;
		jobService = JobService.getInstance();
		executor = Executors.newCachedThreadPool();
		Intent intent = getIntent();
		id = intent.getStringExtra(EXTRA_KEY_ID);
		title = intent.getStringExtra(EXTRA_KEY_TITLE);
		initWidgets();
		initWebView();
		initListners();
		tvTitle.setText(title);
		// The progress bar stays visible until the WebChromeClient reports progress of 100.
		progressBar.setVisibility(View.VISIBLE);
	}

	private void initWebView() {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setPluginState(WebSettings.PluginState.ON); // 设置是否支持插件
		// Pages are fetched fresh on each load instead of from the WebView cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Audio and video links are handed to an external app by their MIME type, with a
				// toast when no installed app can handle them; other links open in this WebView.
				// Returning true in both cases stops the WebView's own handling of the URL.
				if (FileUtils.isAudioOrVideoFile(url)) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String mimeType = FileUtils.getMIMEType(url);
					intent.setDataAndType(uri, mimeType);

					if (intent.resolveActivity(JobActivity.this
							.getPackageManager()) != null) {
						startActivity(intent);
					} else {
						Toast.makeText(context,
								R.string.err_can_not_open_the_format_file,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}

		});

		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Back walks the WebView history first; once there is no history the key is not
				// consumed and reaches onKeyDown, which closes the screen.
				if (keyCode == KeyEvent.KEYCODE_BACK && webView != null
						&& webView.canGoBack()) {

					webView.goBack();
					handled = true;
				}
				return handled;
			}
		});

	}

	@Override
	protected void onResume() {
		// Details are fetched only until one fetch succeeds; later resumes reuse the cached object
		// and call loadData, which loads the page again.
		if (jobDetails == null) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						jobDetails = jobService.getJobDetails(context, id);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// A null result means the job was not found, so the user is told
								// and the screen closes; a thrown AppException only shows a toast
								// and leaves the screen open.
								if (jobDetails != null) {
									loadData(jobDetails);
								} else {
									Toast.makeText(context,
											R.string.message_not_found_item_details,
											Toast.LENGTH_SHORT).show();
									finish();
								}
							}
						});
					} catch (final AppException e) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								e.makeToast(context.getApplicationContext());
							}
						});
						e.printStackTrace();
					}
				}
			});

		} else {
			loadData(jobDetails);
		}

		// Praise state is checked on each resume for a logged-in user; the icon is changed only
		// when the job is already praised.
		if (SettingsManager.isLogin(context)) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						isPraised = jobService.isPraiseJob(context,
								SettingsManager.getUserId(context), id);
						if (isPraised) {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									ivPraiseIcon
									.setBackgroundResource(isPraised ? R.drawable.icon_like
											: R.drawable.icon_like_disable);
								}
							});
						}
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			});
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back closes the screen with the left_in and right_out transition; history inside the
		// WebView is handled first by its key listener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	private void loadData(JobDetails jobDetails) {
		webView.loadUrl(jobDetails.getUrl());

	}

	private void initListners() {
		llPraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SettingsManager.isLogin(context)) {
					executor.execute(new Runnable() {

						@Override
						public void run() {
							// isPraised picks the action, cancelling an existing praise or adding
							// one; it changes only on the main thread after the server call
							// succeeds.
							if (isPraised) {
								try {
									jobService.cancelPraiseJob(context,
											SettingsManager.getUserId(context),
											id);
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											isPraised = false;
											ivPraiseIcon
											.setBackgroundResource(R.drawable.icon_like_disable);
											Toast.makeText(context,
													R.string.message_cancel_success,
													Toast.LENGTH_SHORT).show();
										}
									});
								} catch (final AppException e) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											e.makeToast(context.getApplicationContext());
										}
									});
								}
							} else {
								try {
									jobService.praiseJob(context,
											SettingsManager.getUserId(context),
											id);
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											isPraised = true;
											ivPraiseIcon
											.setBackgroundResource(R.drawable.icon_like);
											Toast.makeText(context,
													R.string.message_praise_success,
													Toast.LENGTH_SHORT).show();
										}
									});
								} catch (AlreadyPraiseException e) {
									// The server reports a praise already on record; the user gets
									// a specific message and isPraised keeps its current value.
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(context,
													R.string.err_already_praise,
													Toast.LENGTH_SHORT).show();
										}
									});
									e.printStackTrace();
								} catch (final AppException e) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											e.makeToast(context.getApplicationContext());
										}
									});
								}
							}
						}
					});
				} else {
					// Users who are not logged in get a prompt to log in or register instead of a
					// request.
					UIHelper.showLoginOrRegistrateDialog(context,
							getString(R.string.message_login_before_praise));
				}

			}
		});
	}

	private void initWidgets() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		llPraise = (LinearLayout) findViewById(R.id.llPraise);
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ivPraiseIcon = (ImageView) findViewById(R.id.ivPraiseIcon);
	}

}
