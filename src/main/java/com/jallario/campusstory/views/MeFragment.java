/*
 * Acts as the Me tab's container and picks its child content on every resume. It shows
 * AccountInfoFragment when SettingsManager reports a login and LoginOrRegistrationFragment
 * otherwise, placing either one in flContent through the child fragment manager.
 */
package com.jallario.campusstory.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;

public class MeFragment extends Fragment {
	
	private static final String FRAGMENT_TAG_ACCOUNT_INFO = "accountInfoFragment";
	private static final String FRAGMENT_TAG_LOGIN_OR_REGISTRATION = "loginOrRegistration";
	
	public MeFragment() {}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgm_me, container, false);
		return view;
	}

	@Override
	public void onResume() {
		FragmentManager fm = getChildFragmentManager();
		// Checked on each resume, so returning from the login screen swaps in the account view
		// without recreating this fragment.
		if (SettingsManager.isLogin(getActivity())) {
			// The tag lookup skips the replace when the wanted child is already shown, so it is
			// not rebuilt on every resume.
			if (fm.findFragmentByTag(FRAGMENT_TAG_ACCOUNT_INFO) == null) {
				FragmentTransaction trans = fm.beginTransaction();
				trans.replace(R.id.flContent, new AccountInfoFragment(), FRAGMENT_TAG_ACCOUNT_INFO);
				trans.commit();
			}
		}
		else {
			if (fm.findFragmentByTag(FRAGMENT_TAG_LOGIN_OR_REGISTRATION) == null) {
				FragmentTransaction trans = fm.beginTransaction();
				trans.replace(R.id.flContent, new LoginOrRegistrationFragment(), FRAGMENT_TAG_LOGIN_OR_REGISTRATION);
				trans.commit();
			}
		}
		super.onResume();
	}
	
}
