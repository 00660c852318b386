/*
 * Builds the settings tab, with rows that open account, update, cache, feedback and info actions,
 * plus labels for the installed version and the cache size. The latest VersionInfo is fetched in
 * the background once the activity is created and cached in versionInfo. The new-version icon and
 * the update row read that cached value, and the row fetches it with a progress dialog while it is
 * still missing. onStop cancels all three tasks and dismisses the update prompt, and every
 * onPostExecute returns early if the fragment is no longer attached.
 */
package com.jallario.campusstory.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallario.campusstory.AppManager;
import com.jallario.campusstory.MainService;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.VersionInfo;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.AppService;
import com.jallario.campusstory.utils.AppUtils;
import com.jallario.campusstory.utils.FileUtils;
import com.jallario.campusstory.utils.Utils;
import com.jallario.campusstory.views.utils.UIHelper;

public class MoreFragment extends Fragment {

	private TableRow trChangePasword;
	private TableRow trLogout;
	private TableRow trAboutUs;
	private TableRow trCheckAppUpdate;
	private TableRow trQRCode;
	private TableRow trAdvice;
	private TableRow trClearCache;
	private TextView tvVersionName;
	private ImageView ivNewApp;
	private TextView tvCacheSize;
	
	private ClearCacheTask clearCacheTask;
	private SearchAppVersionTask searchAppVersionTask;
	private SearchAppVersionAndAskUpdateTask searchAppVersionAndAskUpdateTask;
	/**
	 * Null until a version lookup succeeds. A failed lookup leaves it null, so the next click on
	 * the update row queries again.
	 */
	private VersionInfo versionInfo;
	private AppService appService;
	
	/**
	 * Kept so onStop can dismiss the prompt before the window goes away.
	 */
	private AlertDialog dlgAskIfUpdateApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appService = AppService.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgm_more, container, false);
		initWidgets(view);
		initListeners();
		// Computes the cache size on the main thread while the view is built, then formats it for
		// display.
		tvCacheSize.setText(FileUtils.formatFileSize(AppUtils.getCacheSize(getActivity())));
		return view;
	}

	private void initWidgets(View view) {
		trChangePasword = (TableRow) view.findViewById(R.id.trChangePasword);
		trLogout = (TableRow) view.findViewById(R.id.trLogout);
		trAboutUs = (TableRow) view.findViewById(R.id.trAboutUs);
		trCheckAppUpdate = (TableRow) view.findViewById(R.id.trCheckAppUpdate);
		trAdvice = (TableRow) view.findViewById(R.id.trAdvice);
		trQRCode = (TableRow) view.findViewById(R.id.trQRCode);
		trClearCache = (TableRow) view.findViewById(R.id.trClearCache);
		tvVersionName = (TextView) view.findViewById(R.id.tvVersionName);
		ivNewApp = (ImageView) view.findViewById(R.id.ivNewApp);
		tvCacheSize = (TextView) view.findViewById(R.id.tvCacheSize);
	}

	private void initListeners() {
		// 修改密码
		trChangePasword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SettingsManager.isLogin(getActivity())) {
					Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
					startActivity(intent);
				}
				else {
					Toast.makeText(getActivity(), R.string.message_not_login, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// 注销
		trLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
				dialogBuilder.setTitle(getString(R.string.label_prompt));
				dialogBuilder.setMessage(getString(R.string.message_if_logout));
				dialogBuilder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the login and stops MainService before exiting through
						// AppManager, so the app is left signed out.
						SettingsManager.logout(getActivity());
						getActivity().stopService(MainService.getIntent(getActivity()));
						AppManager.getAppManager().AppExit(getActivity());
					}
				});
				dialogBuilder.setNegativeButton(getString(R.string.label_cancel), null);
				dialogBuilder.create().show();
			}
		});
		
		// 应用更新
		trCheckAppUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the cached result when present. For example, installed code 5 against
				// server code 6 shows the update prompt, while 6 against 6 only toasts that the
				// version is current.
				if (versionInfo != null) {
					if (Utils.getVersionCode(getActivity()) < versionInfo.getVersion()) {
						dlgAskIfUpdateApp = UIHelper.createAskIfUpdateAppDialog(getActivity(), versionInfo);
						dlgAskIfUpdateApp.show();
					}
					else {
						Toast.makeText(getActivity(), R.string.message_version_is_new, Toast.LENGTH_SHORT).show();
					}
				}
				else {
					// Nothing is cached yet, so this task queries the server behind a progress
					// dialog and makes the decision in its onPostExecute.
					searchAppVersionAndAskUpdateTask = new SearchAppVersionAndAskUpdateTask(getActivity());
					searchAppVersionAndAskUpdateTask.execute();
				}
			}
		});
		
		// 清除缓存
		trClearCache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearCacheTask = new ClearCacheTask(getActivity());
				clearCacheTask.execute();
			}
		});
		
		// 提交反馈
		trAdvice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FeedbackActivity.class);
				startActivity(intent);
			}
		});
		
		// 关于我们
		trAboutUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		// 二维码下载
		trQRCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), QRCodeActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		tvVersionName.setText(getActivity().getString(R.string.label_current_version, Utils.getVersionName(getActivity())));
		
		// Starts the silent lookup only when nothing is cached, so a view rebuilt while this
		// fragment survived reuses the earlier result.
		if (versionInfo == null) {
			searchAppVersionTask = new SearchAppVersionTask();
			searchAppVersionTask.execute();
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Refreshes the new-version icon from the cached value, so it stays hidden until a lookup
		// has succeeded.
		setNewAppVisable(versionInfo);
		super.onResume();
	}

	@Override
	public void onStop() {
		// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, and that is
		// where the tasks with progress dialogs close them.
		if (clearCacheTask != null && !clearCacheTask.isCancelled()) {
			clearCacheTask.cancel(true);
			clearCacheTask = null;
		}
		
		if (searchAppVersionTask != null && !searchAppVersionTask.isCancelled()) {
			searchAppVersionTask.cancel(true);
			searchAppVersionTask = null;
		}
		
		if (searchAppVersionAndAskUpdateTask != null && !searchAppVersionAndAskUpdateTask.isCancelled()) {
			searchAppVersionAndAskUpdateTask.cancel(true);
			searchAppVersionAndAskUpdateTask = null;
		}
		
		if (dlgAskIfUpdateApp != null) {
			dlgAskIfUpdateApp.dismiss();
			dlgAskIfUpdateApp = null;
		}
		super.onStop();
	}
	
	/**
	 * 显示或隐藏更新图标
	 * @param versionInfo
	 */
	private void setNewAppVisable(VersionInfo versionInfo) {
		// Shows the icon only when a fetched version code is strictly greater than the installed
		// one. A null value or an equal code hides it.
		if (versionInfo != null && Utils.getVersionCode(getActivity()) < versionInfo.getVersion()) {
			ivNewApp.setVisibility(View.VISIBLE);
		}
		else {
			ivNewApp.setVisibility(View.GONE);
		}
	}
	
	class ClearCacheTask extends AsyncTask<Void, Void, Object> {
		
		/**
		 * Built when the task is created, from the activity the fragment is attached to at that
		 * moment.
		 */
		private ProgressDialog pdlgClearCache = new ProgressDialog(getActivity());
		
		public ClearCacheTask(Context context) {
			pdlgClearCache.setMessage(getString(R.string.message_clearing_cache));
			pdlgClearCache.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			pdlgClearCache.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// If the fragment was detached while clearing, nothing on screen is touched.
			if (getActivity() == null) return;
			// doInBackground always returns null, so every completed clear re-reads the size and
			// confirms with a toast.
			if (result == null) {
				tvCacheSize.setText(FileUtils.formatFileSize(AppUtils.getCacheSize(getActivity())));
				Toast.makeText(getActivity(), R.string.message_clear_cache_success, Toast.LENGTH_SHORT).show();
			}
			pdlgClearCache.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			if (pdlgClearCache != null) {
				pdlgClearCache.dismiss();
				pdlgClearCache = null;
			}
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Void... params) {
			AppUtils.clearCache(getActivity());
			return null;
		}
		
	}
	
	/**
	 * Adds a progress dialog and an update prompt to the plain lookup. Calling super.onPostExecute
	 * also stores the result and refreshes the icon.
	 */
	class SearchAppVersionAndAskUpdateTask extends SearchAppVersionTask {
		
		private ProgressDialog pdlgSearchAppVersion;
		
		public SearchAppVersionAndAskUpdateTask(Context context) {
			super();
			pdlgSearchAppVersion = new ProgressDialog(context);
			pdlgSearchAppVersion.setMessage(context.getString(R.string.message_searching_app_version));
			pdlgSearchAppVersion.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdlgSearchAppVersion.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			if (getActivity() == null) return;
			pdlgSearchAppVersion.dismiss();
			// 查询失败时结果是异常，不能当作版本信息
			if (AppException.class.isInstance(result)) {
				super.onPostExecute(result);
				return;
			}
			VersionInfo versionInfo = (VersionInfo) result;
			// Same rule as the update row: a strictly higher server code shows the prompt, and
			// anything else gets the toast that the version is current.
			if (Utils.getVersionCode(getActivity()) < versionInfo.getVersion()) {
				dlgAskIfUpdateApp = UIHelper.createAskIfUpdateAppDialog(getActivity(), versionInfo);
				dlgAskIfUpdateApp.show();
			}
			else {
				Toast.makeText(getActivity(), R.string.message_version_is_new, Toast.LENGTH_SHORT).show();
			}
			// Stores the found version and updates the icon, so later clicks use the cache.
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (pdlgSearchAppVersion != null) {
				pdlgSearchAppVersion.dismiss();
			}
		}
	}
	
	/**
	 * Fetches the latest version off the main thread and, on success, caches it and updates the
	 * icon. It runs alone after onActivityCreated and also serves as the base of the prompting
	 * task.
	 */
	class SearchAppVersionTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			Object result;
			try {
				result = appService.getLastestVersionInfo(getActivity());
			} catch (AppException e) {
				// The exception is returned as the result because doInBackground declares no
				// exceptions. onPostExecute tells the two cases apart by type.
				result = e;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (getActivity() == null) return;
			if (!AppException.class.isInstance(result)) {
				versionInfo = (VersionInfo) result;
				setNewAppVisable(versionInfo);
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
