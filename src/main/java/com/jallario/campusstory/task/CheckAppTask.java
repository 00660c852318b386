/*
 * Checks in the background whether a newer app version exists and asks the user to update if it
 * does. doInBackground returns either the latest VersionInfo or the AppException it caught.
 * onPostExecute tells the two apart by type on the UI thread, and onCancelled closes any update
 * dialog already shown.
 */
package com.jallario.campusstory.task;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jallario.campusstory.domain.VersionInfo;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.AppService;
import com.jallario.campusstory.utils.Utils;
import com.jallario.campusstory.views.utils.UIHelper;

public class CheckAppTask extends AsyncTask<Void, Void, Object> {
	private AlertDialog dlg;
	private Context context;
	private AppService appService;
	public CheckAppTask(Context context, AppService appService) {
		this.context = context;
		this.appService = appService;
	}
	@Override
	protected void onPostExecute(Object result) {
		if (AppException.class.isInstance(result)) {
			AppException e = (AppException) result;
			e.printStackTrace();
		} else {
			VersionInfo versionInfo = (VersionInfo) result;
			// The dialog appears only when the installed version code is strictly lower, e.g.
			// installed 5 against remote 6; a null result from the service shows nothing.
			if (versionInfo != null
					&& Utils.getVersionCode(context) < versionInfo.getVersion()) {
				dlg = UIHelper.createAskIfUpdateAppDialog(context, versionInfo);
				dlg.show();
			}
		}
		super.onPostExecute(result);
	}
	@Override
	protected Object doInBackground(Void... params) {
		Object result = null;
		try {
			result = appService.getLastestVersionInfo(context);
		} catch (AppException e) {
			result = e;
		}
		return result;
	}
	@Override
	protected void onCancelled() {
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onCancelled();
	}

}
