/*
 * Publishes posts through PublishBullshitsActivity and checks the records StandInServer stores
 * under "tucao". One test goes from the list's publish button, through text and an album photo, to
 * the refreshed list. The other shows that whitespace-only content is refused until a photo is
 * attached, and that a cancelled camera shot keeps the photo already attached. attachPhoto and
 * lastPost are shared by both tests. MediaStoreProvider answers the media-store call the framework
 * makes when the camera is handed a file.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

public class PublishBullshitsActivityTest extends AppTestCase {

	/** Picks a photo from the album, as the activity asks for it, with a PNG made here. */
	static void attachPhoto(PublishBullshitsActivity activity) throws Exception {
		// Writes the fixed PNG bytes into the cache directory so a file URI can point to them.
		File photo = new File(activity.getCacheDir(), "photo.png");
		Files.write(photo.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
		click(activity.getWindow().getDecorView(), R.id.ivPhoto);
		// The second item of the photo dialog leads to an album pick with ACTION_GET_CONTENT,
		// answered here with the file's URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// A shown delete button and a changed message mark that a photo is attached.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ivDelPhoto).getVisibility());
		assertEquals(activity.getString(R.string.label_click_change_image),
				((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
	}

	/** The system's media store, as far as the framework asks it when the camera is given a file to write. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call, whatever its method, answers with the same content URI under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true tells the platform that the provider loaded successfully.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The remaining operations answer nothing: null, or zero rows.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	static JsonObject lastPost() throws Exception {
		// The newest post is the last "tucao" record; when there are no records, get(-1) throws.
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
		// User "1" is expected to post under the name "小明".
		assertEquals("小明", post.get("TuCaoUserName").getAsString());
		String picture = post.getAsJsonArray("ThumbImages").get(0).getAsString();
		// The URL itself is the assert message, so a failure shows what was stored.
		assertTrue(picture, picture.startsWith("http://127.0.0.1:13349/CampusStoryService/Upload/"));

		// Pulls the list so it reloads and puts the new post in its first row.
		pull(plv, true);
		ListView list = plv.getRefreshableView();
		Bullshit shown = (Bullshit) rows(list).get(0);
		assertEquals(post.get("Id").getAsString(), shown.getId());
		assertEquals(picture, shown.getThumbImages().get(0));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ivImage).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void blankPostIsRefusedUnlessItHasAPhoto() throws Exception {
		loginAs("2");
		PublishBullshitsActivity activity = start(PublishBullshitsActivity.class, null);
		// Counts the posts before the attempt, so the test can show that the refusal adds none.
		int stored = StandInServer.records("tucao").size();
		type(activity.getWindow().getDecorView(), R.id.etContent, "  ");
		click(activity.getWindow().getDecorView(), R.id.tvPublish);
		waitForToast(R.string.message_content_not_empty);
		assertFalse(activity.isFinishing());
		assertEquals(stored, StandInServer.records("tucao").size());

		attachPhoto(activity);
		// 拍照时退出相机: 原来的照片仍然发出
		ResolveInfo camera = new ResolveInfo();
		// Registers an activity that resolves ACTION_IMAGE_CAPTURE, so that the activity finds a
		// camera to start.
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Camera";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// Serves MediaStore.AUTHORITY with MediaStoreProvider, so the framework's call there gets
		// a content URI back.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		click(activity.getWindow().getDecorView(), R.id.ivPhoto);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// Cancelling the camera must leave the album photo attached, so the publish below still
		// carries exactly one image.
		shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		click(activity.getWindow().getDecorView(), R.id.tvPublish);
		waitForToast(R.string.message_publish_success);
		assertEquals(stored + 1, StandInServer.records("tucao").size());
		assertEquals("2", lastPost().get("TuCaoUserId").getAsString());
		assertEquals(1, lastPost().getAsJsonArray("Images").size());
		String picture = lastPost().getAsJsonArray("Images").get(0).getAsString();
		// Fetches the stored image URL and expects a non-empty body, showing the upload reached
		// the server.
		assertTrue(new URL(picture).openStream().readAllBytes().length > 0);
	}
}
