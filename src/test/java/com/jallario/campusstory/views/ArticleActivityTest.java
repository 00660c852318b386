/*
 * Drives ArticleActivity against StandInServer. open() starts the activity for an article id, and
 * loadedUrl() waits until its WebView has been told to load a page. article() and praises() read
 * the server's copy of an article, so counts can be checked. The tests cover loading and comments,
 * a screen left before its load finished, praising and cancelling, being logged out, and a second
 * screen that is out of date.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

public class ArticleActivityTest extends AppTestCase {

	static ArticleActivity open(String id) {
		return start(ArticleActivity.class, new Intent(context(), ArticleActivity.class)
				.putExtra(ArticleActivity.EXTRA_KEY_ID, id).putExtra(ArticleActivity.EXTRA_KEY_TITLE, "标题"));
	}

	static String loadedUrl(ArticleActivity activity) {
		WebView web = activity.findViewById(R.id.webView);
		// The page loads only after background work, so this polls through waitUntil before
		// reading the last URL the shadow WebView recorded.
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * Searches every stored article in turn and gives null for an unknown id, which makes
	 * praises() throw.
	 */
	static JsonObject article(String id) throws Exception {
		for (JsonElement e : StandInServer.records("article")) {
			if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static int praises(String id) throws Exception {
		return article(id).get("PraiseCount").getAsInt();
	}

	static int praiseIcon(ArticleActivity activity) {
		// Reads which drawable the praise icon's background was created from, so the liked and
		// not-liked states can be told apart.
		return shadowOf(activity.findViewById(R.id.ivPraiseIcon).getBackground()).getCreatedFromResId();
	}

	@Test
	public void loadsThePageAndOpensItsComments() throws Exception {
		String url = article("1").get("Url").getAsString();
		ArticleActivity activity = open("1");
		assertEquals(url, loadedUrl(activity));
		assertEquals("标题", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		click(activity.getWindow().getDecorView(), R.id.llComment);
		Intent intent = nextStartedActivity();
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra(CommentActivity.EXTRA_KEY_ITEM_ID));
		assertEquals("article", intent.getStringExtra(CommentActivity.EXTRA_KEY_ITEM_TYPE));

		loginAs("1");
		// Once a user is logged in, the page URL gains that user's id as a userId query parameter.
		assertEquals(url + "?userId=1", loadedUrl(open("1")));

		// An id the server does not know gives a not-found toast, and the activity finishes
		// itself.
		ArticleActivity missing = open("999999");
		waitForToast(R.string.message_not_found_item_details);
		assertTrue(missing.isFinishing());
	}

	@Test
	public void pageLeftBeforeItLoadedLoadsOnReturn() throws Exception {
		// Background tasks wait on a paused executor until runAll(). Meanwhile the activity goes
		// to comments and is stopped and resumed before its load can complete, so the URL must
		// still arrive afterwards.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<ArticleActivity> controller = Robolectric.buildActivity(ArticleActivity.class,
				new Intent(context(), ArticleActivity.class).putExtra(ArticleActivity.EXTRA_KEY_ID, "2")).setup();
		click(controller.get().getWindow().getDecorView(), R.id.llComment);
		controller.pause().stop().restart().start().resume();
		background.runAll();
		assertEquals(article("2").get("Url").getAsString(), loadedUrl(controller.get()));
	}

	@Test
	public void praiseTogglesAndIsCounted() throws Exception {
		// A new user id makes the article start unpraised by this user, whatever other tests
		// stored.
		loginAs("p" + System.nanoTime());
		int before = praises("3");
		ArticleActivity activity = open("3");
		loadedUrl(activity);
		View root = activity.getWindow().getDecorView();
		// Each click must change the server's count by one and switch the icon between icon_like
		// and icon_like_disable.
		click(root, R.id.llPraise);
		waitForToast(R.string.message_praise_success);
		assertEquals(before + 1, praises("3"));
		assertEquals(R.drawable.icon_like, praiseIcon(activity));

		click(root, R.id.llPraise);
		waitForToast(R.string.message_cancel_success);
		assertEquals(before, praises("3"));
		assertEquals(R.drawable.icon_like_disable, praiseIcon(activity));
	}

	@Test
	public void praiseAsksLoginWhenLoggedOutAndSaysAlreadyPraised() throws Exception {
		ArticleActivity activity = open("4");
		click(activity.getWindow().getDecorView(), R.id.llPraise);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.message_login_before_praise), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		// 两个页面都显示未赞: 先在一个里赞, 另一个再赞时说已赞过
		loginAs("p" + System.nanoTime());
		ArticleActivity first = open("4"), second = open("4");
		loadedUrl(first);
		loadedUrl(second);
		click(first.getWindow().getDecorView(), R.id.llPraise);
		waitForToast(R.string.message_praise_success);
		int praised = praises("4");
		click(second.getWindow().getDecorView(), R.id.llPraise);
		waitForToast(R.string.err_already_praise);
		// The server rejects the second praise, so the count stays where the first praise left it.
		assertEquals(praised, praises("4"));
	}
}
