/*
 * Click handler that dismisses its OTP dialog and then has the login fragment, held in a static
 * field of the dialog class, open the disclaimer or log in.
 */
package hk.com.lanberel.ui.fragment;

import android.view.View;

import hk.com.lanberel.ui.fragment.LoginFragment2.OtpDialogFragment;

class DismissClickListener2 implements View.OnClickListener {
    final OtpDialogFragment dialog;

    DismissClickListener2(OtpDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        OtpDialogFragment.loginFragment.openDisclaimerOrLogin();
    }
}
