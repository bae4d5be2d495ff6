package hk.com.lanberel.ui.fragment;

import android.view.View;

/**
 * Closes the given alert dialog when the view is clicked.
 */
class DismissClickListener implements View.OnClickListener {

    final Dialogs.AlertDialogFragment dialog;

    DismissClickListener(Dialogs.AlertDialogFragment shellDialog) {
        dialog = shellDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
