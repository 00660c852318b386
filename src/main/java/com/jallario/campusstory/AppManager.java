/*
 * Keeps one process-wide list of live activities so that AppExit can finish them all at once.
 * BaseActivity and BaseFragmentActivity add themselves on create and remove themselves on destroy.
 */
package com.jallario.campusstory;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有打开的Activity，用于退出应用
 */
public class AppManager {

	private static final AppManager instance = new AppManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 结束所有Activity（进程保留，以便onDestroy中的任务完成）
	 */
	public void AppExit(Context context) {
		// Walks a copy, so the loop does not depend on when each finished activity's onDestroy
		// calls removeActivity.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Clears right away; the later removeActivity calls from each onDestroy then find nothing
		// left to remove.
		activities.clear();
	}
}
