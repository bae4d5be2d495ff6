/*
 * Handles the Yes button of the SMS quit confirmation by finishing the splash activity, with no
 * further permission checks and no move on to login.
 */
package hk.com.lanberel.ui.activity;

import android.content.DialogInterface;

class SmsQuitListener implements DialogInterface.OnClickListener {
    final SmsDeniedDialogListener smsDeniedDialogListener;

    public SmsQuitListener(SmsDeniedDialogListener smsDeniedDialogListener) {
        this.smsDeniedDialogListener = smsDeniedDialogListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        smsDeniedDialogListener.activity.finish();
    }
}
