/*
 * Ignores every click; the dialog passed to the constructor is not kept.
 */
package hk.com.lanberel.ui.fragment;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    NoOpClickListener(LoginFragment2.OtpDialogFragment otpDialog) {
    }

    @Override
    public void onClick(View v) {
    }
}
