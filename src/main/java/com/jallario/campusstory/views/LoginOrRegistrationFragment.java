/*
 * Shows the signed-out panel, where each of its two buttons opens LoginActivity or
 * RegistrateActivity from the host activity. MeFragment places it in its content area whenever
 * SettingsManager reports no login.
 */
package com.jallario.campusstory.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jallario.campusstory.R;

public class LoginOrRegistrationFragment extends Fragment {
	
	public LoginOrRegistrationFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgm_login_or_registration, container, false);
		Button btnLogin = (Button) view.findViewById(R.id.btnLogin);
		Button btnRegistration = (Button) view.findViewById(R.id.btnRegistration);
		
		// 登录
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				// The new screen slides in from the bottom while no_anim keeps the current one
				// still; the call has to follow startActivity so that it applies to that
				// transition.
				getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
			}
		});
		
		// 注册
		btnRegistration.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RegistrateActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
			}
		});
		
		return view;
	}
	
	
}
