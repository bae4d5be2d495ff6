/*
 * Handles the No button of the SMS permission dialog by asking whether the user really wants to
 * quit. No goes to SmsRetryListener, which asks for the SMS permissions again or opens settings.
 * Yes goes to SmsQuitListener, which just finishes the splash activity. Both reach the activity
 * and permission through this object.
 */
package hk.com.lanberel.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;

class SmsDeniedDialogListener implements DialogInterface.OnClickListener {

    final SplashActivity activity;
    /**
     * First permission of the denied SMS request; SmsRetryListener uses it to decide whether
     * asking again is still possible.
     */
    final String permission;

    public SmsDeniedDialogListener(SplashActivity tradeHomeMenuListActivity2, String permission) {
        this.activity = tradeHomeMenuListActivity2;
        this.permission = permission;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, ExtendedApplication.getInstance().getDialogTheme());

        alertDialogBuilder.setMessage(R.string.alert_really_quit);
        alertDialogBuilder.setNegativeButton(R.string.alert_no_title, new SmsRetryListener(this));
        alertDialogBuilder.setPositiveButton(R.string.alert_yes_title, new SmsQuitListener(this));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }
}
