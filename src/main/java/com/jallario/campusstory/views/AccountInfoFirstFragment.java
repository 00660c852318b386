/*
 * Shows a first-time panel inside the account screen with two buttons: one opens the account
 * editor and the other switches the host activity's tab. The User arrives in the arguments Bundle
 * built by newInstance and is read in onCreate. It is then forwarded unchanged to
 * AccountInfoEditActivity under the same key. The host activity must implement SelectTabInterface.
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
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.User;

public class AccountInfoFirstFragment extends Fragment {

	/**
	 * Key used both for the arguments Bundle and for the Intent extra, so the parent fragment and
	 * the editor read the same name.
	 */
	public static final String EXTRA_KEY_USER = "user";

	/* 用户对象 */
	private User user;

	private View parentView;
	private Button btnEdit;
	private Button btnCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requires arguments set through newInstance; without them getArguments() returns null
		// here.
		user = (User) getArguments().getSerializable(EXTRA_KEY_USER);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fgm_account_info_first,
				container, false);
		btnEdit = (Button) parentView.findViewById(R.id.btnEdit);
		btnCancel = (Button) parentView.findViewById(R.id.btnCancel);
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls SettingsManager before leaving; AccountInfoFragment reads
				// isFirstShowAccountInfo from the same settings on its next load to choose this
				// panel or the details panel.
				SettingsManager
						.setFirstShowAccountInfo(getActivity()
								.getApplicationContext());
				Intent intent = new Intent(getActivity(),
						AccountInfoEditActivity.class);
				intent.putExtra(EXTRA_KEY_USER, user);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
			}
		});
		// Cancel casts the activity to SelectTabInterface and selects tab 0, so a host that does
		// not implement the interface fails with ClassCastException.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SelectTabInterface) getActivity()).selectTab(0);
            }
		});

		return parentView;
	}

    /**
     * Callers put the User under EXTRA_KEY_USER in args before calling.
     */
    public static AccountInfoFirstFragment newInstance(Bundle args) {
        AccountInfoFirstFragment frg = new AccountInfoFirstFragment();
        frg.setArguments(args);
        return frg;
    }

    public interface SelectTabInterface{
        void selectTab(int tabIndex);
    }
    
}
