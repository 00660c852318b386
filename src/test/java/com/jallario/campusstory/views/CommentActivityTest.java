/*
 * Tests the comment screen for an item. open starts CommentActivity with the item id and type
 * extras, comments waits for a given number of rows, and text reads one view of a row. The tests
 * check the listing, that a published comment appears last with the next floor, that twelve
 * comments load in two pages with floors counted from the first, and that publishing asks for
 * login and refuses blank text.
 */
package com.jallario.campusstory.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

public class CommentActivityTest extends AppTestCase {

	static CommentActivity open(String type, String id) {
		return start(CommentActivity.class, new Intent(context(), CommentActivity.class)
				.putExtra(CommentActivity.EXTRA_KEY_ITEM_ID, id).putExtra(CommentActivity.EXTRA_KEY_ITEM_TYPE, type));
	}

	static PullToRefreshListView comments(CommentActivity activity, int count) {
		PullToRefreshListView list = activity.findViewById(R.id.listview);
		waitUntil(() -> rows(list.getRefreshableView()).size() == count);
		return list;
	}

	static String text(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	@Test
	public void listsCommentsAndThePublishedOneComesLast() {
		loginAs("1");
		CommentActivity activity = open("article", "1");
		// Article 1 comes with two comments, oldest first.
		ListView list = comments(activity, 2).getRefreshableView();
		assertEquals("开学快乐!", text(list, 0, R.id.tvContent));
		assertEquals("小红:", text(list, 0, R.id.tvNickName));
		assertEquals("新学期加油。", text(list, 1, R.id.tvContent));

		View root = activity.getWindow().getDecorView();
		type(root, R.id.vContent, "写得真好");
		click(root, R.id.vPublish);
		// After the success toast the list grows to three rows. The new comment is at index 2 with
		// floor 3, and the input box is emptied.
		waitForToast(R.string.message_publish_success);
		waitUntil(() -> rows(list).size() == 3);
		assertEquals("写得真好", text(list, 2, R.id.tvContent));
		assertEquals("小明:", text(list, 2, R.id.tvNickName));
		assertEquals("3" + activity.getString(R.string.label_floor), text(list, 2, R.id.tvFloor));
		assertEquals("", ((TextView) activity.findViewById(R.id.vContent)).getText().toString());
	}

	@Test
	public void loadsMorePageByPage() throws Exception {
		// An item id made unique with nanoTime, so only the twelve comments put here belong to it.
		String id = "c" + System.nanoTime();
		for (int i = 1; i <= 12; i++) {
			JsonObject comment = new JsonObject();
			comment.addProperty("ItemId", id);
			comment.addProperty("ItemType", "article");
			comment.addProperty("UserId", "2");
			comment.addProperty("Content", "第" + i + "条");
			StandInServer.put("comment", comment);
		}
		CommentActivity activity = open("article", id);
		// The first page shows 10. The first pull adds the last 2, and the second finds nothing
		// new, so the count stays at 12.
		PullToRefreshListView plv = comments(activity, 10);
		pull(plv);
		pull(plv);
		ListView list = plv.getRefreshableView();
		assertEquals(12, rows(list).size());
		for (int i = 0; i < 12; i++) {
			// The floor is the index plus one, counted from the oldest: row 0 reads 1 and row 11
			// reads 12.
			assertEquals("第" + (i + 1) + "条", text(list, i, R.id.tvContent));
			assertEquals((i + 1) + activity.getString(R.string.label_floor), text(list, i, R.id.tvFloor));
		}
	}

	@Test
	public void publishAsksLoginAndRefusesBlank() throws Exception {
		CommentActivity activity = open("tucao", "1");
		// Waiting for the one comment of post 1 makes sure loading is done before publishing.
		comments(activity, 1);
		View root = activity.getWindow().getDecorView();
		type(root, R.id.vContent, "评论");
		click(root, R.id.vPublish);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.message_login_before_comment), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		loginAs("1");
		// Once logged in, two spaces are refused with a toast, and comparing record counts before
		// and after shows nothing was stored.
		int stored = StandInServer.records("comment").size();
		type(root, R.id.vContent, "  ");
		click(root, R.id.vPublish);
		waitForToast(R.string.message_comment_content_not_empty);
		assertEquals(stored, StandInServer.records("comment").size());
	}
}
