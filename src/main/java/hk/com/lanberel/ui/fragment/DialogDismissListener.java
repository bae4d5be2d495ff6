/*
 * Handles the OK button of the password alert and does nothing itself, so pressing OK just closes
 * the dialog.
 */
package hk.com.lanberel.ui.fragment;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    DialogDismissListener(PasswordSetClickListener aThus) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
