/*
 * Shows a dialog where the owner of a given account enters a phone number to appeal that account.
 * onCreate reads the account from the fragment arguments. onCreateDialog inflates the view, wires
 * the buttons and puts the account into the message. The OK button validates the phone and hands a
 * UserAppeal to SubmitAppealTask. The task shows a progress dialog and submits on a background
 * thread. Back on the UI thread it either toasts the error or closes this dialog with a success
 * toast.
 */
package com.jallario.campusstory.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.UserAppeal;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.UserService;
import com.jallario.campusstory.utils.StringUtils;

/**
 * 账号申诉DialogFragment
 */
public class AccountAppealDialogFragment extends DialogFragment {
	public static final String EXTRA_KEY_ACCONT = "account";
	private TextView tvMessage;
	private EditText etPhone;
	private Button btnOk, btnCancel;
	private UserService userService;
	private String account;
	private SubmitAppealTask submitAppealTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set, normally through newInstance with a Bundle holding
		// EXTRA_KEY_ACCONT; without them getArguments returns null and this line throws.
		account = getArguments().getString(EXTRA_KEY_ACCONT);
		userService = UserService.getInstance();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.fgm_account_appeal, null, false);

		initWidgets(view);

		initListeners();

		// 设置消息内容
		tvMessage.setText(getString(R.string.message_account_appeal, account));

		dialog.setContentView(view);
		return dialog;
	}

	private void initListeners() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString();
				// Checks run in order: blank or spaces-only input gives the empty-phone toast;
				// otherwise StringUtils.isMobileNumber must accept the untrimmed text before
				// anything is sent.
				if ("".equals(phone.trim())) {
					Toast.makeText(getActivity(),
							R.string.err_phone_can_not_be_empty,
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.isMobileNumber(phone)) {
					Toast.makeText(getActivity(),
							R.string.err_phone_format_incorrect,
							Toast.LENGTH_SHORT).show();
				} else {
					UserAppeal userAppeal = new UserAppeal();
					userAppeal.setPhone(phone);
					userAppeal.setUserId(account);
					userAppeal.setCategory("59");
					// A new task is created on each valid click, since an AsyncTask can be
					// executed only once.
					submitAppealTask = new SubmitAppealTask(getActivity());
					submitAppealTask.execute(userAppeal);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initWidgets(View view) {
		tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		etPhone = (EditText) view.findViewById(R.id.etPhone);
		btnOk = (Button) view.findViewById(R.id.btnOk);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
	}

	public static AccountAppealDialogFragment newInstance(Bundle args) {
		AccountAppealDialogFragment fgm = new AccountAppealDialogFragment();
		fgm.setArguments(args);
		return fgm;
	}

	/**
	 * 提交申诉任务
	 */
	class SubmitAppealTask extends AsyncTask<UserAppeal, Void, Object> {
		private ProgressDialog dlg;

		public SubmitAppealTask(Context context) {
			// The progress dialog is built here, so the task must be constructed on the UI thread
			// with an Activity context.
			dlg = new ProgressDialog(context);
			dlg.setMessage(context.getString(R.string.message_submiting));
			dlg.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			dlg.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// If the fragment has been detached by the time the request ends, the result is
			// dropped and only the progress dialog is closed.
			dlg.dismiss();
			if (AccountAppealDialogFragment.this.getActivity() != null) {
				if (AppException.class.isInstance(result)) {
					AppException e = (AppException) result;
					e.makeToast(AccountAppealDialogFragment.this.getActivity());
				} else {
					dismiss();
					Toast.makeText(
							AccountAppealDialogFragment.this.getActivity(),
							R.string.message_submit_account_appeal_success,
							Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}

		}

		@Override
		protected Object doInBackground(UserAppeal... params) {
			Object result = null;
			// A null result means the submit returned without an AppException, which onPostExecute
			// treats as success.
			UserAppeal userAppeal = params[0];
			try {
				userService.submitAppeal(
						AccountAppealDialogFragment.this.getActivity(),
						userAppeal);
			} catch (AppException e) {
				result = e;
			}
			return result;
		}

	}

}
