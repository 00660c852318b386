package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.Bullshit;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

public class PublishBullshitsActivityTest extends AppTestCase {

	/** Picks a photo from the album, as the activity asks for it, with a PNG made here. */
	static void attachPhoto(PublishBullshitsActivity activity) throws Exception {
		File photo = new File(activity.getCacheDir(), "photo.png");
		Files.write(photo.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
		click(activity.getWindow().getDecorView(), R.id.ivPhoto);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ivDelPhoto).getVisibility());
		assertEquals(activity.getString(R.string.label_click_change_image),
				((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
	}

	static JsonObject lastPost() throws Exception {
		JsonArray posts = StandInServer.records("tucao");
		return posts.get(posts.size() - 1).getAsJsonObject();
	}

	@Test
	public void publishesTextWithPhotoAndTheListShowsIt() throws Exception {
		loginAs("1");
		MainActivity main = start(MainActivity.class, null);
		PullToRefreshListView plv = BullshitsListFragmentTest.posts(main);
		click(plv.getRootView(), R.id.vPublish);
		Intent intent = nextStartedActivity();
		assertEquals(PublishBullshitsActivity.class.getName(), intent.getComponent().getClassName());

		PublishBullshitsActivity activity = start(PublishBullshitsActivity.class, intent);
		type(activity.getWindow().getDecorView(), R.id.etContent, "图书馆的猫");
		attachPhoto(activity);
		click(activity.getWindow().getDecorView(), R.id.tvPublish);
		waitForToast(R.string.message_publish_success);
		assertTrue(activity.isFinishing());
		JsonObject post = lastPost();
		assertEquals("图书馆的猫", post.get("Content").getAsString());
		assertEquals("小明", post.get("TuCaoUserName").getAsString());
		String picture = post.getAsJsonArray("ThumbImages").get(0).getAsString();
		assertTrue(picture, picture.startsWith("http://127.0.0.1:13349/CampusStoryService/Upload/"));

		pull(plv, true);
		ListView list = plv.getRefreshableView();
		Bullshit shown = (Bullshit) rows(list).get(0);
		assertEquals(post.get("Id").getAsString(), shown.getId());
		assertEquals(picture, shown.getThumbImages().get(0));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ivImage).getVisibility());
	}

	@Test
	public void blankPostIsRefusedUnlessItHasAPhoto() throws Exception {
		loginAs("2");
		PublishBullshitsActivity activity = start(PublishBullshitsActivity.class, null);
		int stored = StandInServer.records("tucao").size();
		type(activity.getWindow().getDecorView(), R.id.etContent, "  ");
		click(activity.getWindow().getDecorView(), R.id.tvPublish);
		waitForToast(R.string.message_content_not_empty);
		assertFalse(activity.isFinishing());
		assertEquals(stored, StandInServer.records("tucao").size());

		attachPhoto(activity);
		click(activity.getWindow().getDecorView(), R.id.tvPublish);
		waitForToast(R.string.message_publish_success);
		assertEquals(stored + 1, StandInServer.records("tucao").size());
		assertEquals("2", lastPost().get("TuCaoUserId").getAsString());
		assertEquals(1, lastPost().getAsJsonArray("Images").size());
	}
}
