/*
 * Loads the signed-in user's profile on a background task each time the fragment resumes. It then
 * fills the photo, nickname and student id views and swaps a child panel into R.id.flInfo.
 * LoadAccountInfoTask calls UserService off the main thread and returns either the User or the
 * AppException it caught, and onPostExecute branches on that type.
 * SettingsManager.isFirstShowAccountInfo picks AccountInfoFirstFragment or
 * AccountDetailsInfoFragment, and both are handed the same User.
 */
package com.jallario.campusstory.views;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.User;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.UserService;
import com.jallario.campusstory.utils.ImageUtils;

public class AccountInfoFragment extends Fragment {

	private UserService userService;

	/* 用户对象 */
	private User user;

	/* 视图层 */
	private View parentView;
	private ImageView ivPhoto;
	private TextView tvNickName;
	private TextView tvAccount;
	private ProgressBar progressBar;

	/* 变量 */
	private LoadAccountInfoTask loadAccountInfoTask;
	/**
	 * Assigned only in onCreate, so a change of signed-in user is seen only after the fragment is
	 * recreated.
	 */
	private String userId;
	private Bitmap photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		userService = UserService.getInstance();
		userId = SettingsManager.getUserId(getActivity());
		super.onCreate(savedInstanceState);
	}

	/*这个方法用来填充所要显示的用户信息视图，并使用TextView显示昵称和账号，
	    ImageView显示用户头像*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fgm_account_info, container,
				false);
		ivPhoto = (ImageView) parentView.findViewById(R.id.ivPhoto);
		tvNickName = (TextView) parentView.findViewById(R.id.tvNickName);
		tvAccount = (TextView) parentView.findViewById(R.id.tvAccount);
		progressBar = (ProgressBar) parentView.findViewById(R.id.progressBar);

		return parentView;
	}

	@Override
	public void onResume() {
		// Reloading on every resume means returning from the editor shows fresh data and
		// re-evaluates which child panel to show.
		loadAccountInfo();
		super.onResume();
	}

	@Override
	public void onStop() {
		// After cancel, AsyncTask skips onPostExecute, so the views of a stopped fragment are not
		// updated.
		if (loadAccountInfoTask != null && !loadAccountInfoTask.isCancelled()) {
			loadAccountInfoTask.cancel(true);
		}
		super.onStop();
	}

	// private methods

	private void loadAccountInfo() {
		// A new task each time, because an AsyncTask instance can execute only once.
		loadAccountInfoTask = new LoadAccountInfoTask();
		loadAccountInfoTask.execute();
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	private void setUserInfoToUI(User user) {
		/* 设置账户头像 */
		Bitmap head = ImageUtils
				.base64ToBitmap(user.getHeadPortrait());
		// When decoding yields null, the image view keeps whatever it already shows.
		if (head != null) {
			ivPhoto.setImageBitmap(head);
		}
		/* 设置用户名 */
		tvNickName.setText(user.getNickName());
		tvAccount.setText(user.getStudentId());

		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		// The same flag that AccountInfoFirstFragment's edit button passes to SettingsManager
		// decides between the first-time panel and the details panel.
		if (SettingsManager.isFirstShowAccountInfo(getActivity().getApplicationContext())) {
			Bundle args = new Bundle();
			args.putSerializable(AccountInfoFirstFragment.EXTRA_KEY_USER, user);
			Fragment fgm = AccountInfoFirstFragment.newInstance(args);
			trans.replace(R.id.flInfo, fgm);
		} else {
			Bundle args = new Bundle();
			// The literal "user" equals AccountInfoFirstFragment.EXTRA_KEY_USER, so both children
			// read the User under one key.
			args.putSerializable("user",
					user);
			Fragment fgm = AccountDetailsInfoFragment.newInstance(args);
			trans.replace(R.id.flInfo, fgm);
		}
		// The task can finish after state has been saved, where a plain commit would throw
		// IllegalStateException.
		trans.commitAllowingStateLoss();
	}

	// inner class

	class LoadAccountInfoTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// A detached fragment has no activity, so the result is dropped instead of touching
			// views or making a toast.
			if (getActivity() != null) {
				if (AppException.class.isInstance(result)) {
					hideProgress();
					((AppException) result).makeToast(getActivity());
				} else {
					AccountInfoFragment.this.user = (User) result;
					hideProgress();
					setUserInfoToUI(AccountInfoFragment.this.user);
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object result;
			try {
				result = userService.getAccountInfo(getActivity(), userId);
			} catch (AppException e) {
				// The exception is returned as a value so it reaches the UI thread and
				// onPostExecute can show it as a toast.
				result = e;
			}
			return result;
		}

	}

}
