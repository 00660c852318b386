package com.jallario.campusstory;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jallario.campusstory.domain.User;
import com.jallario.campusstory.service.UserService;
import com.jallario.campusstory.views.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Runs the app in Robolectric against the stand-in server (stubs/), which campusstory.host points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestCase.RealTabHost.class, AppTestCase.RealTabSpec.class})
public abstract class AppTestCase {

	/** Robolectric's own TabHost shadows keep the tabs off the screen; these let the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + 30_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitForToast(int resId) {
		String text = context().getString(resId);
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in as a seeded user of the stand-in, as LoginActivity would. */
	protected static void loginAs(String userId) {
		User user = new User();
		user.setId(userId);
		SettingsManager.setUser(context(), user);
	}

	/** Types into / clicks the view with the id under root (an activity's decor view, a fragment's or a dialog's view). */
	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Registers a fresh account (password 123456) with the stand-in through UserService; the user comes back with its Id. */
	protected static User newUser() throws Exception {
		User user = new User();
		user.setStudentId("u" + System.nanoTime() % 1000000000);
		user.setPassword("123456");
		user.setNickName("新人");
		user.setCampusId(SettingsManager.getCampusId());
		return UserService.getInstance().registrate(context(), user);
	}

	/** Pulls the list as a finger would (the library sets it refreshing and calls its OnRefreshListener), then waits until it is done. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> void pull(PullToRefreshBase<V> list) throws ReflectiveOperationException {
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		list.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener<V>) listener.get(list)).onRefresh(list);
		waitUntil(() -> !list.isRefreshing());
	}

	/** As pull(), for a list that pulls both ways: down gives the newer items, up the next page. */
	protected static <V extends View> void pull(PullToRefreshBase<V> list, boolean down) throws ReflectiveOperationException {
		startPull(list, down);
		waitUntil(() -> !list.isRefreshing());
	}

	/** Starts that pull and leaves it running. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> void startPull(PullToRefreshBase<V> list, boolean down) throws ReflectiveOperationException {
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<V> listener = (PullToRefreshBase.OnRefreshListener2<V>) field.get(list);
		assertTrue("can't pull that way", down ? list.getMode().showHeaderLoadingLayout() : list.getMode().showFooterLoadingLayout());
		list.setRefreshing(false);
		if (down) {
			listener.onPullDownToRefresh(list);
		} else {
			listener.onPullUpToRefresh(list);
		}
	}

	/** Shows a tab of MainActivity and a page of its pager; returns the page's fragment once its view is there. */
	protected static Fragment page(MainActivity main, int tab, int page) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		main.getSupportFragmentManager().executePendingTransactions();
		Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		((ViewPager) host.getView().findViewById(R.id.viewPager)).setCurrentItem(page);
		Fragment[] found = new Fragment[1];
		waitUntil(() -> (found[0] = host.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page)) != null && found[0].getView() != null);
		return found[0];
	}

	/** The items a list shows, without its header and footer rows. */
	protected static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(list.getItemAtPosition(i));
		}
		return rows;
	}

	/** The view of the i-th item row (header rows not counted). */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	protected static void tapRow(ListView list, int i) {
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(row(list, i), position, list.getItemIdAtPosition(position));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** Saves the activity's state, sends it through a Parcel as the system does when it ends the process, and starts it again from that state. */
	protected static <T extends Activity> T restart(ActivityController<T> controller) {
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(AppTestCase.class.getClassLoader());
		parcel.recycle();
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) controller.get().getClass();
		return Robolectric.buildActivity(cls).setup(restored).get();
	}

	protected static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
