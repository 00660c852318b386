/*
 * Hosts the app's five bottom tabs and ties app-wide work to this screen's lifetime. onCreate
 * builds the tabs from two parallel arrays, starts the version-check task and MainService, and on
 * first use submits an installation record on a background runnable. onStop cancels a pending
 * version check, and onDestroy reports how many seconds passed since onCreate. A second back press
 * within three seconds exits through AppManager, and fragments switch tabs by calling selectTab
 * through AccountInfoFirstFragment.SelectTabInterface.
 */
package com.jallario.campusstory.views;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.jallario.campusstory.AppManager;
import com.jallario.campusstory.BaseFragmentActivity;
import com.jallario.campusstory.MainService;
import com.jallario.campusstory.MyApplication;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.AppService;
import com.jallario.campusstory.service.StatisticsService;
import com.jallario.campusstory.task.CheckAppTask;

import java.util.Date;

public class MainActivity extends BaseFragmentActivity implements AccountInfoFirstFragment.SelectTabInterface {

	/**
	 * Held so onStop can cancel the check if it is still running when the screen leaves view.
	 */
	private CheckAppTask checkAppUpdateTask;
	private AlertDialog dlgUpdateApp;
	private AppService appService;


	private StatisticsService statisticsService;

	// 上一次按返回键的时间
	private long lastBackPressedTime = 0;
	/**
	 * Milliseconds. For example, presses at 10,000 and 12,500 are 2,500 apart and exit, while
	 * presses at 10,000 and 14,000 are 4,000 apart and only restart the window with a new toast.
	 */
	private static final int PRESSED_BACK_TIMESPAN = 3000;
	
	/**
	 * Tab i shows textArray[i] and hosts fragmentArray[i], so both arrays must keep the same
	 * length and order. selectTab indices follow that order, with 0 being news and 4 being more.
	 */
	private FragmentTabHost mTabHost;
	// 选项卡的文字
	private static final int[] textArray = {
		R.string.main_nav_text_news,
		R.string.main_nav_text_live,
		R.string.main_nav_text_activity,
		R.string.main_nav_text_me,
		R.string.main_nav_text_more
	};
	
	// Fragment 数组
	@SuppressWarnings("rawtypes")
	private static final Class[] fragmentArray = {
		NewsFragment.class,
		LiveFragment.class,
		ActivityFragment.class,
		MeFragment.class,
		MoreFragment.class
	};
	
	// 用于计时
	private long startUseTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		appService = AppService.getInstance();
		statisticsService = StatisticsService.getInstance();
		
		// 用于计时
		startUseTime = new Date().getTime();
		
		initTab();
		
		checkAppVersion();
		
		startMainService();
		
		// 如果是第一次使用则提交激活
		if (SettingsManager.isFirstUse(getApplicationContext())) {
			// Runs off the main thread, and a failed submission is only printed, so nothing here
			// retries it.
			MyApplication.getInstance().runOnAsync(new Runnable() {
				
				@Override
				public void run() {
					try {
						statisticsService.submitInstallation(getApplicationContext());
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	protected void onStop() {
		// 关闭所有对话框
		if (dlgUpdateApp != null) {
			dlgUpdateApp.dismiss();
			dlgUpdateApp = null;
		}
		
		// 中断任务
		if (checkAppUpdateTask != null && !checkAppUpdateTask.isCancelled()) {
			// cancel(true) may interrupt the check's background thread.
			checkAppUpdateTask.cancel(true);
			checkAppUpdateTask = null;
		}
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// 计时记录
		MyApplication.getInstance().runOnAsync(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Whole seconds since onCreate, truncated, so 125,900 ms becomes 125.
					int timespan = (int) ((new Date().getTime() - startUseTime) / 1000);
					statisticsService.addAppStartRecord(getApplicationContext(), timespan);
					Log.e("", timespan + ".....");
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		});
		super.onDestroy();
	}

	/**
	 * 开启主服务
	 */
	private void startMainService() {
		Intent service = MainService.getIntent(context.getApplicationContext());
		startService(service);
	}
	
	/**
	 * 检查App版本
	 */
	private void checkAppVersion() {
		checkAppUpdateTask = new CheckAppTask(context, appService);
		checkAppUpdateTask.execute();
	}
	
	/**
	 * 初始化底部选项卡
	 */
	private void initTab() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		
		// 添加tab选项卡
		for (int i = 0; i < textArray.length; i++) {
			// The localized tab text also serves as the tab's tag.
			TabSpec tabSpec = mTabHost.newTabSpec(getString(textArray[i]))
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		
		// 去掉分割线
		mTabHost.getTabWidget().setDividerDrawable(null);
	}
	
	
	/**
	 * 
	 * @param index
	 * @return Tab导航项
	 */
	private View getTabItemView(int index) {
		// 导航按钮
		ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.tab_item_main_nav, null);

		TextView tvText = (TextView) view.findViewById(R.id.tvText);
		tvText.setText(textArray[index]);
		
		return view;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// An elapsed time under PRESSED_BACK_TIMESPAN exits the whole app through AppManager.
			if (currentTime - lastBackPressedTime < PRESSED_BACK_TIMESPAN) {// 如果两次按返回键的时间差小于3秒，则退出应用
				AppManager.getAppManager().AppExit(context);
			} else {
				lastBackPressedTime = currentTime;
				Toast.makeText(context, R.string.message_press_again_exit, Toast.LENGTH_SHORT).show();
			}
			return true;

		}

		// Only the back key is consumed. Other keys are reported as unhandled without reaching the
		// superclass.
		return false;
	}

	@Override
	public void selectTab(int index) {
		mTabHost.setCurrentTab(index);
	}
}
