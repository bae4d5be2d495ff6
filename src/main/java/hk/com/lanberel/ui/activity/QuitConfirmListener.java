/*
 * Handles the Yes button of the storage quit confirmation. It finishes the splash activity and
 * then, when SMS verification is on, runs that same activity's SMS permission check.
 */
package hk.com.lanberel.ui.activity;

import android.content.DialogInterface;

import hk.com.lanberel.ExtendedApplication;

class QuitConfirmListener implements DialogInterface.OnClickListener {

    final QuitDialogListener quitDialogListener;

    public QuitConfirmListener(QuitDialogListener quitDialogListener){
        this.quitDialogListener = quitDialogListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        quitDialogListener.activity.finish();
        if (ExtendedApplication.smsVerificationEnabled)
            quitDialogListener.activity.checkSmsPermission();
    }
}
