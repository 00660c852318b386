package com.jallario.campusstory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.views.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): MainActivity in Robolectric against the stand-in on 127.0.0.1; once the News tab has
 * loaded its articles and ads, a picture of the window goes to target/main-screen.png. Run it with
 * mvn -B test -Dtest=LaunchApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LaunchApp extends AppTestCase {

	@Test
	public void launch() throws Exception {
		MainActivity activity = start(MainActivity.class, null);
		waitUntil(() -> {
			PullToRefreshListView list = activity.findViewById(R.id.plvArticle);
			ListView rows = list == null ? null : list.getRefreshableView();
			return rows != null && rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
		});
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			waitUntil(() -> true);
		}
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
