/*
 * A click listener that dismisses the OtpDialogFragment passed to its constructor, whichever view
 * it is set on.
 */
package hk.com.lanberel.ui.fragment;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final LoginFragment2.OtpDialogFragment dialog;

    DismissClickListener(LoginFragment2.OtpDialogFragment shellDialog) {
        dialog = shellDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
