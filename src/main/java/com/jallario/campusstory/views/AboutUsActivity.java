/*
 * Shows the About screen, with its title set to the app name followed by a space, "v" and the
 * version name.
 */
package com.jallario.campusstory.views;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.utils.Utils;

/**
 * 关于我们Activity
 */
public class AboutUsActivity extends BaseActivity {
	private TextView tvAppName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		tvAppName = (TextView) findViewById(R.id.tvAppName);

		tvAppName.setText(getString(R.string.app_name) + " v"
				+ Utils.getVersionName(this));
	}

	// 手机按键监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen with a left-in, right-out transition and returns true, so the
			// superclass does not also handle the key.
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
