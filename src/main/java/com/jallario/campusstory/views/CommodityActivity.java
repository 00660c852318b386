/*
 * Shows the detail page of one commodity in a WebView and lets a logged-in user praise it or take
 * the praise back. onCreate reads the id and title extras and sets up the views. Each onResume
 * loads the page URL, fetching the details on a cached thread pool the first time and reusing them
 * after that, and checks the user's praise state. Background work runs on the executor and posts
 * UI changes through a Handler on the main thread. The executor's threads and the main thread
 * share the commodityDetails and isPraised fields.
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
import com.jallario.campusstory.domain.CommodityDetails;
import com.jallario.campusstory.exception.AlreadyPraiseException;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.CommodityService;
import com.jallario.campusstory.utils.FileUtils;
import com.jallario.campusstory.views.utils.UIHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class CommodityActivity extends BaseActivity
{
	public static final String EXTRA_KEY_TITLE = "title";
	public static final String EXTRA_KEY_ID = "id";

	private TextView tvTitle;
	private LinearLayout llPraise;
	private WebView webView;
	private ProgressBar progressBar;
	private ImageView ivPraiseIcon;

	/**
	 * Set to this activity in onCreate; background runnables use it for service calls and toasts.
	 */
	private Context context;
	private String id;
	private String title;
	/**
	 * Whether the current user has praised this commodity. It starts false, is set by the check in
	 * onResume and by successful toggles, and decides whether a click praises or cancels.
	 */
	private boolean isPraised;
	private CommodityService commodityService;
	/**
	 * Cached after the first successful fetch so later onResume calls skip the network and only
	 * reload the URL.
	 */
	private CommodityDetails commodityDetails;
	/**
	 * Cached thread pool created in onCreate; every service call in this class runs on it.
	 */
	private ExecutorService executor;
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it
	 * update views on that thread.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_commodity_details);
		super.onCreate(savedInstanceState);
		context = this;
		commodityService = CommodityService.getInstance();
		executor = Executors.newCachedThreadPool();
		Intent intent = getIntent();
		id = intent.getStringExtra(EXTRA_KEY_ID);
		title = intent.getStringExtra(EXTRA_KEY_TITLE);
		initWidgets();
		initListners();
		initWebView();
		tvTitle.setText(title);
		// The spinner stays up until the page reports full progress in the WebChromeClient.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume()
	{
		// The first resume fetches the details in the background; later resumes load the cached
		// details' URL right away.
		if (commodityDetails == null)
		{
			executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						commodityDetails = commodityService.getCommodityDetails(context, id);
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// A null result counts as not found: a toast is shown and the
								// activity closes.
								if (commodityDetails != null)
								{
									loadData(commodityDetails);
								}
								else
								{
									Toast.makeText(context, R.string.message_not_found_item_details,
										Toast.LENGTH_SHORT).show();
									finish();
								}
							}
						});
					}
					catch (final AppException e)
					{
						// A failed fetch only shows the error; the activity stays open and the
						// spinner stays visible.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								e.makeToast(context.getApplicationContext());
							}
						});
						e.printStackTrace();
					}
				}
			});
		}
		else
		{
			loadData(commodityDetails);
		}
		// The praise state is checked only for a logged-in user; otherwise isPraised keeps its
		// current value.
		if (SettingsManager.isLogin(context))
		{
			executor.execute(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						isPraised = commodityService.isPraiseCommodity(context,
							SettingsManager.getUserId(context), id);
						// Only a positive result changes the icon; a false result leaves it as it
						// was.
						if (isPraised)
						{
							handler.post(new Runnable()
							{

								@Override
								public void run()
								{
									ivPraiseIcon.setBackgroundResource(isPraised ? R.drawable.icon_like
										: R.drawable.icon_like_disable);
								}
							});

						}
					}
					catch (AppException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// When the WebView has focus and history, its key listener consumes Back first, so this
		// only runs once there is nothing left to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void loadData(CommodityDetails commodityDetails)
	{
		webView.loadUrl(commodityDetails.getUrl());
	}

	private void initWebView()
	{
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		// Pages are always fetched from the network instead of the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int newProgress)
			{
				// The spinner is hidden once a load reaches 100 and is not shown again for later
				// navigation inside the WebView.
				if (newProgress >= 100)
				{
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Audio and video links are handed to another app via ACTION_VIEW with their MIME
				// type; other links load in this same WebView. Returning true means every URL is
				// handled here.
				if (FileUtils.isAudioOrVideoFile(url))
				{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String mimeType = FileUtils.getMIMEType(url);
					intent.setDataAndType(uri, mimeType);
					// Checking for a matching activity first keeps startActivity from throwing
					// ActivityNotFoundException when no app can play the file.
					if (intent.resolveActivity(getPackageManager()) != null)
					{
						startActivity(intent);
					}
					else
					{
						Toast.makeText(context, R.string.err_can_not_open_the_format_file,
							Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					view.loadUrl(url);
				}
				return true;
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean result;
				// Back steps through the WebView's history first; returning false lets the
				// activity's onKeyDown handle it.
				if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack())
				{
					webView.goBack();
					result = true;
				}
				else
				{
					// Process other key event
					result = false;
				}
				return result;
			}
		});
	}

	private void initListners()
	{
		llPraise.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SettingsManager.isLogin(context))
				{
					// The service call runs on the executor; isPraised and the icon change only
					// after it succeeds, in a runnable posted to the main thread.
					executor.execute(new Runnable()
					{
						@Override
						public void run()
						{
							if (isPraised)
							{
								try
								{
									commodityService.cancelPraiseCommodity(context,
										SettingsManager.getUserId(context), id);
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											// Changing the state on the main thread keeps it in
											// step with the icon and toast set right after.
											isPraised = false;
											ivPraiseIcon.setBackgroundResource(R.drawable.icon_like_disable);
											Toast.makeText(context, R.string.message_cancel_success,
												Toast.LENGTH_SHORT).show();
										}
									});
								}
								catch (final AppException e)
								{
									handler.post(new Runnable()
									{

										@Override
										public void run()
										{
											e.makeToast(context.getApplicationContext());
										}
									});
								}
							}
							else
							{
								try
								{
									commodityService.praiseCommodity(context,
										SettingsManager.getUserId(context), id);
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											isPraised = true;
											ivPraiseIcon.setBackgroundResource(R.drawable.icon_like);
											Toast.makeText(context, R.string.message_praise_success,
												Toast.LENGTH_SHORT).show();
										}
									});
								}
								catch (final AlreadyPraiseException e)
								{
									handler.post(new Runnable()
									{

										@Override
										public void run()
										{
											Toast.makeText(context, R.string.err_already_praise,
												Toast.LENGTH_SHORT).show();
										}
									});
									e.printStackTrace();
								}
								catch (final AppException e)
								{
									handler.post(new Runnable()
									{

										@Override
										public void run()
										{
											e.makeToast(context.getApplicationContext());
										}
									});
								}
							}
						}
					});
				}
				else
				{
					// Without a login the user is asked to log in or register instead of praising.
					UIHelper.showLoginOrRegistrateDialog(context,
						getString(R.string.message_login_before_praise));
				}
			}
		});
	}

	private void initWidgets()
	{
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		llPraise = (LinearLayout) findViewById(R.id.llPraise);
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ivPraiseIcon = (ImageView) findViewById(R.id.ivPraiseIcon);
	}
}
