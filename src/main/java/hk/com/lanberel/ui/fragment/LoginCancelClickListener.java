/*
 * Returns the login screen to an empty state: it clears the username and password fields on the
 * static OtpDialogFragment.loginFragment, resets its login form and the session, then dismisses
 * the dialog and cancels its cd. The static loginFragment and its view must exist when the click
 * happens, or the lookups throw NullPointerException.
 */
package hk.com.lanberel.ui.fragment;

import android.view.View;
import android.widget.EditText;

import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;

class LoginCancelClickListener implements View.OnClickListener {
    final LoginFragment2.OtpDialogFragment dialog;

    LoginCancelClickListener(LoginFragment2.OtpDialogFragment otpDialog) {
        dialog = otpDialog;
    }

    @Override
    public void onClick(View v) {
        String firstText = "left_button 1 " + LoginFragment2.OtpDialogFragment.loginFragment;
        String secondText = "left_button 2 " + LoginFragment2.OtpDialogFragment.loginFragment.getView();
        EditText usernameEditText = (EditText)LoginFragment2.OtpDialogFragment.loginFragment.getView().findViewById(R.id.usernameEditText);
        usernameEditText.setText("");
        EditText passwordEditText = (EditText)LoginFragment2.OtpDialogFragment.loginFragment.getView().findViewById(R.id.passwordEditText);
        passwordEditText.setText("");
        LoginFragment2.OtpDialogFragment.loginFragment.resetLoginForm();
        SessionManager.getInstance().resetSession();
        dialog.dismiss();
        dialog.cd.cancel();
    }
}
