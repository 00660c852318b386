/*
 * Shows one article in a WebView and lets a signed-in user like it, unlike it or open its
 * comments. The article id and title come from the launching Intent. LoadArticleDetailsTask
 * fetches the details, and loadData points the WebView at the article URL with the user id
 * appended. LoadPraiseTask reads the liked state and PraiseTask changes it, both through
 * ArticleService, while setPraise keeps the isPraised flag and the icon in step. Each task returns
 * its value or an exception, letting onPostExecute choose between a toast and an update.
 */
package com.jallario.campusstory.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.jallario.campusstory.domain.ArticleDetails;
import com.jallario.campusstory.exception.AlreadyPraiseException;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.ArticleService;
import com.jallario.campusstory.utils.FileUtils;
import com.jallario.campusstory.views.utils.UIHelper;

/**
 * 显示文章详情的Activity，包括评论和点赞
 */
public class ArticleActivity extends BaseActivity {

	/**
	 * Extras a caller must put in the Intent: the article id to load and the title shown at the
	 * top.
	 */
	public static final String EXTRA_KEY_ID = "id";
	public static final String EXTRA_KEY_TITLE = "title";
	
	/**
	 * Changed only by setPraise; it starts false, so a tap before LoadPraiseTask answers requests
	 * a like.
	 */
	private boolean isPraised;

	private String id;
	private String title;

	private ArticleService articleService;

	private ArticleDetails articleDetails;

	private Context context;

	//所使用的控件
	private TextView tvTitle;
	private LinearLayout llPraise;
	private LinearLayout llComment;
	private WebView webView;
	private ProgressBar progressBar;
	private ImageView ivPraiseIcon;

	/* 任务类 */
	private LoadArticleDetailsTask loadDetailsTask;
	private LoadPraiseTask loadPraiseTask;
	private PraiseTask praiseTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_article);
		
		super.onCreate(savedInstanceState);
		context = this;
		articleService = ArticleService.getInstance();

		//从intent获取所需信息
		Intent intent = getIntent();
		id = intent.getStringExtra(EXTRA_KEY_ID);
		title = intent.getStringExtra(EXTRA_KEY_TITLE);

		initWidgets();
		initWebView();
		initListners();

		//显示标题部分
		tvTitle.setText(title);

		// 加载文章内容
		this.progressBar.setVisibility(View.VISIBLE);
		// This progress bar is hidden by the WebChromeClient once the loaded page reports 100
		// percent progress.
		loadDetails();

		// Liked state is queried only for signed-in users; guests keep the disabled icon.
		if (SettingsManager.isLogin(context)) {
			// 加载点赞
			loadPraise();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 重新加载在onStop中取消的任务
		if (articleDetails == null) {
			loadDetails();
		}
		if (SettingsManager.isLogin(context)) {
			loadPraise();
		}
	}

	@Override
	protected void onStop() {
		// Tasks are nulled after cancelling, and onRestart loads again; praiseTask is left to
		// finish so a started praise or cancel is not lost.
		if (loadDetailsTask != null && !loadDetailsTask.isCancelled()) {
			loadDetailsTask.cancel(true);
			loadDetailsTask = null;
		}
		if (loadPraiseTask != null && !loadPraiseTask.isCancelled()){
			loadPraiseTask.cancel(true);
			loadPraiseTask = null;
		}

		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = false;
		// Reached when the WebView's key listener did not consume back, meaning the page has no
		// history left; the reverse slide matches how the article was entered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			isProcessed = true;
		} else {
			isProcessed = super.onKeyDown(keyCode, event);
		}
		return isProcessed;
	}

	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		//默认缓存模式
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		//支持JS
		settings.setJavaScriptEnabled(true);
		//启用插件
		settings.setPluginState(WebSettings.PluginState.ON);

		//进度条的控制逻辑实现
		this.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs from 0 to 100; hiding at 100 ends the spinner started in onCreate.
				if (progress >= 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});

        //页面浏览的逻辑实现，对于音频视频文件，交给能打开它的其他app
        //其他链接都在当前webView中打开
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Audio and video URLs go to another app through ACTION_VIEW with a MIME type from
				// FileUtils; resolveActivity checks that some app can handle the Intent before
				// starting it, and a toast is shown if none can.
				if (FileUtils.isAudioOrVideoFile(url)) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String mimeType = FileUtils.getMIMEType(url);
					intent.setDataAndType(uri, mimeType);
					if (intent.resolveActivity(context.getPackageManager()) != null) {
						startActivity(intent);
					} else {
						Toast.makeText(context, R.string.err_can_not_open_the_format_file, Toast.LENGTH_SHORT).show();
					}
				} else {
					view.loadUrl(url);
				}
				// Returning true after loadUrl keeps every non-media link inside this WebView
				// instead of an outside browser.
				return true;
			}

		});

		/*这个操作，进行返回键的优先级操作，当前先调到webView的历史记录部分，
	      如果都没有历史记录了，那么在会退到上级Activity的堆栈中
		 */
		this.webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean isProcessed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (webView != null && webView.canGoBack()) {
						webView.goBack();
						isProcessed = true;
					}
				}
				// False when the page has no history, so the back key falls through to onKeyDown
				// and finishes the activity.
				return isProcessed;
			}
		});
	}

	/**
	 * 初始化所有的组件
	 */
	private void initWidgets() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		llPraise = (LinearLayout) findViewById(R.id.llPraise);
		llComment = (LinearLayout) findViewById(R.id.llComment);
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ivPraiseIcon = (ImageView) findViewById(R.id.ivPraiseIcon);
	}

	private void initListners() {
		llComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//打开评论页面
				Intent intent = new Intent(context, CommentActivity.class);
				
				// CommentActivity receives the article id as itemId and the fixed type "article".
				intent.putExtra("itemId", id);

				intent.putExtra("itemType",
						"article");

				startActivity(intent);
				overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
			}

		});

		llPraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SettingsManager.isLogin(context)) {
					// Requests the opposite of the current state; the icon changes only when
					// PraiseTask succeeds, not at the tap.
					boolean toPraise = !isPraised;
					praise(toPraise);
				} else {
					UIHelper.showLoginOrRegistrateDialog(
							context,
							getString(R.string.message_login_before_praise));
				}
			}

		});
	}

	/**
	 * 加载是否点赞
	 */
	private void loadPraise() {
		loadPraiseTask = new LoadPraiseTask();
		loadPraiseTask.execute();
	}

	/**
	 * 加载内容
	 */
	private void loadDetails() {
		loadDetailsTask = new LoadArticleDetailsTask();
		loadDetailsTask.execute();
	}

	/**
	 * 点赞一个项目
	 */
	private void praise(boolean isPraised) {
		praiseTask = new PraiseTask();
		praiseTask.execute(isPraised);
	}

	/**
	 * 刷新页面
	 */
	private void loadData(ArticleDetails articleDetails) {
		webView.loadUrl(wrapUrl(articleDetails.getUrl()));
	}

	/**
	 * 在文章URL后附加当前用户ID
	 */
	private String wrapUrl(String url) {
		// Example: "a.html" with user id 7 becomes "a.html?userId=7", and "a.html?p=1" becomes
		// "a.html?p=1&userId=7"; with no user id the URL is unchanged.
		String userId = SettingsManager.getUserId(context);
		if (userId != null) {
			if (url.contains("?")) {
				url += "&userId=" + userId;
			} else {
				url += "?userId=" + userId;
			}
		}
		return url;
	}

	/**
	 * 设置点赞状态及图标
	 */
	private void setPraise(boolean isPraised) {
		this.isPraised = isPraised;
		this.ivPraiseIcon.setBackgroundResource(isPraised ? R.drawable.icon_like
				: R.drawable.icon_like_disable);
	}

	// inner class

	/**
	 * 文章详细的异步任务请求
	 */
	class LoadArticleDetailsTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPostExecute(Object result) {
			// A failure only shows a toast and the page stays blank, while a null result means the
			// article was not found and closes the activity.
			if (AppException.class.isInstance(result)) {
				AppException ex = (AppException) result;
				ex.makeToast(context);
			} else {
				articleDetails = (ArticleDetails) result;
				if (articleDetails != null) {
					//加载文章的详细内容页面
					loadData(articleDetails);
				} else {
					//未找到所需内容信息
					Toast.makeText(context,
							R.string.message_not_found_item_details,
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object result;
			try {
				result = articleService.getArticleDetails(context, id);
			} catch (AppException e) {
				result = e;
			}
			return result;
		}

	}

	/**
	 * 加载是否被点赞
	 */
	class LoadPraiseTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected void onPostExecute(Object result) {
			if (!AppException.class.isInstance(result)) {
				// Any text other than "true" (ignoring case) parses as false, so an unexpected
				// result shows the item as not liked.
				boolean isPraised = Boolean.parseBoolean(result.toString());
				setPraise(isPraised);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object result;
			try {
				result = articleService.isPraiseArticle(context,
						SettingsManager.getUserId(context), id);
			} catch (AppException e) {
				result = e;
			}
			return result;
		}

	}

	/**
	 * 点赞的异步请求处理
	 */
	class PraiseTask extends AsyncTask<Boolean, Void, Object> {
		@Override
		protected void onPostExecute(Object result) {
			// AppException is checked first, so AlreadyPraiseException is reached only when it is
			// not an AppException.
			if (AppException.class.isInstance(result)) {
				AppException ex = (AppException) result;
				ex.makeToast(context);
			} else if(AlreadyPraiseException.class.isInstance(result)) {
				Toast.makeText(context, R.string.err_already_praise, Toast.LENGTH_SHORT).show();
			} else {
				boolean isPraised = Boolean.parseBoolean(result.toString());
				setPraise(isPraised);
				if (isPraised) {
					Toast.makeText(context,
							R.string.message_praise_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context,
							R.string.message_cancel_success,
							Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Boolean... params) {
			Object result;
			try {
				// Reads the requested state passed to execute by praise(boolean).
				boolean isPraised = Boolean.parseBoolean(params[0].toString());
				if (isPraised) {
					articleService.praiseArticle(context,
							SettingsManager.getUserId(context), id);
				} else {
					articleService.cancelPraiseArticle(context,
							SettingsManager.getUserId(context), id);
				}
				// Echoing the requested state lets onPostExecute set the icon and choose the like
				// or cancel toast.
				result = isPraised;
			} catch (RuntimeException e) {
				// Runtime failures are wrapped through AppException.run; other exceptions are
				// returned unchanged so onPostExecute can match them by type.
				result = AppException.run(e);
			} catch (Exception e) {
				result = e;
			}
			return result;
		}

	}
}
