/*
 * Base for plain activities: each instance registers with AppManager in onCreate, unregisters
 * before the platform's destroy work, and exposes itself to subclasses as context.
 */
package com.jallario.campusstory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 所有Activity的基类，向AppManager登记自己
 */
public class BaseActivity extends Activity {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
