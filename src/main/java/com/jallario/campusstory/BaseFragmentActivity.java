/*
 * Base for activities that host support-library fragments. It mirrors BaseActivity: it registers
 * with AppManager in onCreate, unregisters in onDestroy and keeps itself as context.
 */
package com.jallario.campusstory;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 含Fragment的Activity的基类，向AppManager登记自己
 */
public class BaseFragmentActivity extends FragmentActivity {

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
