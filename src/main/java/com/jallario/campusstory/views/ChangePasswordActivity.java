/*
 * Lets the logged-in user change their password. Both fields must be non-blank before
 * ChangePasswordTask runs with the user id, old password and new password. The task shows a
 * progress dialog, calls UserService, and turns the result into a toast. On success the keyboard
 * is hidden and the activity closes with a slide animation. onStop cancels a pending task, and the
 * task's onCancelled dismisses the dialog.
 */
package com.jallario.campusstory.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.exception.AccountFormatIncorrectException;
import com.jallario.campusstory.exception.AccountNotFoundException;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.exception.PasswordIncorrectException;
import com.jallario.campusstory.service.UserService;
import com.jallario.campusstory.utils.Utils;

public class ChangePasswordActivity extends BaseActivity {

    // View containers
    private EditText etOldPassword;
    private EditText etNewPassword;
    private Button btnOk;

    // Tasks
    private ChangePasswordTask changePasswordTask;

    // Services
    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        initWidgets();

        initListeners();

        userService = UserService.getInstance();
    }

    @Override
    protected void onStop() {
        // Cancelling here means onCancelled runs instead of onPostExecute, so no toast or finish
        // happens once the activity has stopped.
        if (changePasswordTask != null && !changePasswordTask.isCancelled()) {
            changePasswordTask.cancel(true);
            changePasswordTask = null;
        }

        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isEventHandled;

        // The back key closes the activity with the reverse slide and consumes the event; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            isEventHandled = true;
        } else {
            isEventHandled = super.onKeyDown(keyCode, event);
        }

        return isEventHandled;
    }

    private void initWidgets() {
        etOldPassword = (EditText) findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassowrd);
        btnOk = (Button) findViewById(R.id.btnOk);
    }

    private void initListeners() {
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldPassword = etOldPassword.getText().toString();
                String newPassword = etNewPassword.getText().toString();

                // trim is used only to reject blank input; the untrimmed text is what gets sent.
                if ("".equals(oldPassword.trim())) {
                    Toast.makeText(context, R.string.message_old_password_not_empty, Toast.LENGTH_SHORT).show();
                } else if ("".equals(newPassword.trim())) {
                    Toast.makeText(context, R.string.message_new_password_not_empty, Toast.LENGTH_SHORT).show();
                } else {
                    changePasswordTask = new ChangePasswordTask(context);
                    // The argument order must match the indexes 0, 1 and 2 read in doInBackground.
                    changePasswordTask.execute(SettingsManager.getUserId(context), oldPassword, newPassword);
                }
            }
        });
    }

    /**
     * Runs the password change off the UI thread and returns null on success or the caught
     * exception on failure.
     */
    class ChangePasswordTask extends AsyncTask<String, Void, Object> {

        private ProgressDialog pdlgChangePassword;

        public ChangePasswordTask(Context context) {
            pdlgChangePassword = new ProgressDialog(context);
            pdlgChangePassword.setMessage(context.getString(R.string.message_doing));
            // Touches outside the dialog do not dismiss it while the request runs.
            pdlgChangePassword.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPreExecute() {
            pdlgChangePassword.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Specific exceptions are checked before AppException so each gets its own message;
            // only the null result of a successful change reaches the success branch.
            if (PasswordIncorrectException.class.isInstance(result)) {
                Toast.makeText(context, R.string.message_password_incorrect, Toast.LENGTH_SHORT).show();
            } else if (AccountNotFoundException.class.isInstance(result)) {
                Toast.makeText(context, R.string.err_account_not_found, Toast.LENGTH_SHORT).show();
            } else if (AccountFormatIncorrectException.class.isInstance(result)) {
                Toast.makeText(context, R.string.err_account_format_incorrect, Toast.LENGTH_SHORT).show();
            } else if(AppException.class.isInstance(result)){
                AppException e = (AppException)result;
                e.makeToast(context.getApplicationContext());
            } else {
                Toast.makeText(context, R.string.message_change_password_success, Toast.LENGTH_SHORT).show();
                Utils.hideSoftInputFromWindow(ChangePasswordActivity.this);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }

            // Runs after every branch, including success, where finish has already been called.
            pdlgChangePassword.dismiss();

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // The field is cleared after dismissing, so the null check stops a second dismiss.
            if (pdlgChangePassword != null) {
                pdlgChangePassword.dismiss();
                pdlgChangePassword = null;
            }

            super.onCancelled();
        }

        @Override
        protected Object doInBackground(String... params) {
            // Stays null when changePassword returns normally, which onPostExecute treats as
            // success.
            Object result = null;

            String userId = params[0];
            String oldPassword = params[1];
            String newPassword = params[2];

            try {
                userService.changePassword(context, userId, oldPassword, newPassword);
            } catch (RuntimeException e) {
                // Runtime exceptions are wrapped through AppException.run; other exceptions are
                // returned unchanged for the type checks in onPostExecute.
                result = AppException.run(e);
            } catch (Exception e) {
                result = e;
            }

            return result;
        }

    }
}
