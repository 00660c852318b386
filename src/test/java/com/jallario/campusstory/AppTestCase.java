package com.jallario.campusstory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.jallario.campusstory.domain.User;
import com.jallario.campusstory.service.UserService;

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

	/** Registers a fresh account (password 123456) with the stand-in through UserService; the user comes back with its Id. */
	protected static User newUser() throws Exception {
		User user = new User();
		user.setStudentId("u" + System.nanoTime() % 1000000000);
		user.setPassword("123456");
		user.setNickName("新人");
		user.setCampusId(SettingsManager.getCampusId());
		return UserService.getInstance().registrate(context(), user);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	protected static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
