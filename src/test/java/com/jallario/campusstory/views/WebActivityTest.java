/*
 * Drives WebActivity by calling its WebView clients directly: full progress hides the bar, an
 * ordinary link loads in place, and a video with no app to open it gives an error toast and leaves
 * the page unchanged. The back key then steps back in history while history exists, and otherwise
 * closes the activity.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;

import org.junit.Test;

public class WebActivityTest extends AppTestCase {

	@Test
	public void linksStayInThePageAndBackGoesBackThenCloses() {
		String page = LiveFragmentTest.PAGE + "module/";
		WebActivity activity = start(WebActivity.class,
				new Intent(context(), WebActivity.class).putExtra("title", "校历").putExtra("url", page + "1"));
		WebView web = activity.findViewById(R.id.webView);
		// Reporting 100 percent progress must hide the progress bar.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A page link is loaded in the same WebView.
		client.shouldOverrideUrlLoading(web, page + "2");
		assertEquals(page + "2", shadowOf(web).getLastLoadedUrl());
		// a video goes to another app; none is installed here
		client.shouldOverrideUrlLoading(web, page + "film.mp4");
		waitForToast(R.string.err_can_not_open_the_format_file);
		assertEquals(page + "2", shadowOf(web).getLastLoadedUrl());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// the page has a history first, then none
		shadowOf(web).setCanGoBack(true);
		// With history, back calls goBack once and keeps the activity open; without history, the
		// next back finishes it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(web).setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
