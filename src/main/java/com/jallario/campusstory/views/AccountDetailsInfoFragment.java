/*
 * Shows a read-only view of a User passed in the fragment arguments and opens
 * AccountInfoEditActivity to change it. The User is read in onCreate and the views are found in
 * onCreateView. They are filled in onActivityCreated, which runs after the view exists.
 */
package com.jallario.campusstory.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.User;

/**
 * 账号详细信息Fragment
 */
public class AccountDetailsInfoFragment extends Fragment {
	public static final String EXTRA_KEY_USER = "user";
	private View parentView;
	private TextView tvName, tvPhone, tvRemark, tvEmail, tvGender, tvZhiFuBao;
	private Button btnEdit;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		user = (User) getArguments().getSerializable(EXTRA_KEY_USER);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fgm_account_info_details,
				container, false);
		tvName = (TextView) parentView.findViewById(R.id.tvName);
		tvPhone = (TextView) parentView.findViewById(R.id.tvPhone);
		tvRemark = (TextView) parentView.findViewById(R.id.tvRemark);
		tvEmail = (TextView) parentView.findViewById(R.id.tvEmail);
		tvGender = (TextView) parentView.findViewById(R.id.tvGender);
		tvZhiFuBao = (TextView) parentView.findViewById(R.id.tvZhiFuBao);
		btnEdit = (Button) parentView.findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AccountInfoEditActivity.class);
				// AccountInfoEditActivity reads this same "user" key, so the edit screen starts
				// from the values shown here.
				intent.putExtra(EXTRA_KEY_USER, user);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
			}
		});
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The view fields are assigned in onCreateView, which has run by this point, so
		// setUserInfoToUI can write to them.
		setUserInfoToUI(user);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 设置用户信息到UI
	 */
	private void setUserInfoToUI(User user) {
		// 设置UI
		tvEmail.setText(getContent(user.getEmail()));
		tvPhone.setText(getContent(user.getPhone()));
		tvName.setText(getContent(user.getName()));
		tvRemark.setText(getContent(user.getRemark()));
		tvGender.setText(getGender(user.getGender()));
		tvZhiFuBao.setText(user.getZhiFuBao());
	}

	/**
	 * 将字符转换为有效字符
	 */
	private String getContent(String content) {
		// Null, empty or whitespace-only text, e.g. "  ", is replaced by the label_no_fill string;
		// any other text is shown unchanged.
		return (content == null || "".equals(content.trim())) ? getString(R.string.label_no_fill)
				: content;
	}

	private String getGender(int gender) {
		// Only the sign counts: 1 or 5 give 男, -1 gives 女 and 0 gives 保密, the same rule the edit
		// screen uses to check a radio button.
		return gender > 0 ? "男" : gender < 0 ? "女" : "保密";
	}

	public static AccountDetailsInfoFragment newInstance(Bundle args) {
		AccountDetailsInfoFragment frg = new AccountDetailsInfoFragment();
		frg.setArguments(args);
		return frg;
	}
}
