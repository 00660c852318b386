/*
 * Shows a web page under a title, both taken from the launching intent's extras. A progress bar
 * stays visible until the page reports full progress. The back key walks back through page history
 * before closing. Links to audio or video go to another app by MIME type, and all other links load
 * in the same WebView.
 */
package com.jallario.campusstory.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.utils.FileUtils;

/**
 * 以标题和网址打开一个网页（extra: "title", "url"）
 */
public class WebActivity extends BaseActivity {

	public static final String EXTRA_KEY_TITLE = "title";
	public static final String EXTRA_KEY_URL = "url";

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra(EXTRA_KEY_TITLE));

		initWebView();
		// Shown before loading starts; the WebChromeClient hides it once progress reaches 100.
		progressBar.setVisibility(View.VISIBLE);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_KEY_URL));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key in both branches, so the default handling never also finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 先后退网页历史，没有历史时关闭页面
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
				// Must follow finish to replace the default exit animation with the slide-out.
				overridePendingTransition(R.anim.no_anim, R.anim.bottom_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// This is the only place that hides the bar, and nothing here shows it again, so
				// later in-page navigations load without it.
				if (progress >= 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});

		// 音频视频交给其他app打开，其他链接在当前webView中打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Decided by extension alone: ".../clip.mp4?x=1" goes to another app, while
				// ".../page.html" loads here.
				if (FileUtils.isAudioOrVideoFile(url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), FileUtils.getMIMEType(url));
					// Checks that some app can handle the type, because startActivity with no
					// match would throw ActivityNotFoundException.
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
					} else {
						Toast.makeText(context, R.string.err_can_not_open_the_format_file, Toast.LENGTH_SHORT).show();
					}
				} else {
					view.loadUrl(url);
				}
				// Returns true in both branches because each branch has already handled the URL
				// itself, so the WebView does not load it again.
				return true;
			}
		});
	}
}
