/*
 * Tests the posts list on the third page of the first tab, fed from "tucao" records. posts waits
 * for the first page, which holds at most ten rows. assertFloors checks that each row's floor
 * label equals the total minus the row's index, so the top row shows the highest floor. The tests
 * cover floors, the nickname, opening the photo and the comments, the login prompt before
 * publishing, floors after loading more and refreshing, and restoring posts after a restart.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.Bullshit;
import com.jallario.campusstory.domain.ImageWrapDTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

public class BullshitsListFragmentTest extends AppTestCase {

	/** The posts list (News, third page) once its first page is there. */
	static PullToRefreshListView posts(MainActivity main) throws Exception {
		PullToRefreshListView list = page(main, 0, 2).getView().findViewById(R.id.pullListView);
		// The first page holds min(10, records): with 7 records it shows 7 rows, with 15 it shows
		// 10.
		int count = Math.min(10, StandInServer.records("tucao").size());
		waitUntil(() -> rows(list.getRefreshableView()).size() == count);
		return list;
	}

	static Bullshit post(ListView list, int i) {
		return (Bullshit) rows(list).get(i);
	}

	/** Each row's floor is the number of posts up to it, counted from the oldest. */
	static void assertFloors(ListView list, int total) {
		for (int i = 0; i < rows(list).size(); i++) {
			// With a total of 12, row 0 must read "12" followed by the floor label, and row 11
			// must read "1".
			assertEquals((total - i) + context().getString(R.string.label_floor),
					((TextView) row(list, i).findViewById(R.id.tvFloor)).getText().toString());
		}
	}

	@Test
	public void postsShowFloorsOpenTheirCommentsAndPhoto() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		PullToRefreshListView plv = posts(main);
		ListView list = plv.getRefreshableView();
		assertFloors(list, StandInServer.records("tucao").size());
		int i = 0;
		// Post "1" is found by id because its position depends on how many records exist.
		while (!post(list, i).getId().equals("1")) {
			i++;
		}
		assertEquals("小明:", ((TextView) row(list, i).findViewById(R.id.tvNickName)).getText().toString());

		String url = post(list, i).getImages().get(0);
		// Registers a viewer for ACTION_VIEW of the image url with type image/png, so the click
		// resolves to an activity and the started intent carries the url.
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "viewer";
		viewer.activityInfo.name = "Viewer";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "image/png"), viewer);
		View image = row(list, i).findViewById(R.id.ivImage);
		assertEquals(View.VISIBLE, image.getVisibility());
		image.performClick();
		assertEquals(Uri.parse(url), nextStartedActivity().getData());

		tapRow(list, i);
		Intent intent = nextStartedActivity();
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra(CommentActivity.EXTRA_KEY_ITEM_ID));
		assertEquals("tucao", intent.getStringExtra(CommentActivity.EXTRA_KEY_ITEM_TYPE));

		// Publishing while logged out shows a dialog. Its positive button leads to LoginActivity
		// once the main looper idles.
		click(plv.getRootView(), R.id.vPublish);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.message_login_before_publish_bullshit), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreAndNewerKeepTheFloors() throws Exception {
		// Ten older posts with TuCaoDate from -1001 to -1010 push the total past one page of ten.
		for (int i = 1; i <= 10; i++) {
			JsonObject old = new JsonObject();
			old.addProperty("TuCaoUserId", "2");
			old.addProperty("CampusId", "1");
			old.addProperty("Content", "旧帖" + i);
			old.addProperty("TuCaoDate", -1000 - i);
			StandInServer.put("tucao", old);
		}
		int total = StandInServer.records("tucao").size();
		MainActivity main = start(MainActivity.class, null);
		PullToRefreshListView plv = posts(main);
		ListView list = plv.getRefreshableView();
		assertFloors(list, total);

		// 加载后发的帖子不算进"更多"的楼层, 下拉时加在最前并多一层
		JsonObject item = new JsonObject();
		item.addProperty("TuCaoUserId", "1");
		item.addProperty("CampusId", "1");
		item.addProperty("Content", "新帖");
		String id = StandInServer.put("tucao", item).get("Id").getAsString();
		// Loading more fills up to total rows and leaves out the post added after the first load.
		// The last row is therefore the oldest, "旧帖10", and every floor is unchanged.
		pull(plv, false);
		assertEquals(total, rows(list).size());
		assertEquals("旧帖10", post(list, total - 1).getContent());
		assertFloors(list, total);
		// After two refreshes from the top, the new post is at index 0 exactly once and every
		// floor goes up by one.
		pull(plv, true);
		pull(plv, true);
		assertEquals(total + 1, rows(list).size());
		assertEquals(id, post(list, 0).getId());
		assertFloors(list, total + 1);
	}

	@Test
	public void restoredPostsKeepTheirImageWrappersAndOpenTheirComments() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Bullshit saved = post(posts(controller.get()).getRefreshableView(), 0);
		// Adds a wrapper to the in-memory post. After the restart, the restored first post must
		// hold exactly one wrapper and still open its own comments.
		saved.getImageWrapList().add(new ImageWrapDTO());
		ListView list = posts(restart(controller)).getRefreshableView();
		assertEquals(1, post(list, 0).getImageWrapList().size());
		tapRow(list, 0);
		assertEquals(saved.getId(), nextStartedActivity().getStringExtra(CommentActivity.EXTRA_KEY_ITEM_ID));
	}
}
