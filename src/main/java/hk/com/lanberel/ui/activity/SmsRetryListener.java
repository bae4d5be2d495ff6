/*
 * Handles the No button of the SMS quit confirmation by trying once more to obtain the SMS
 * permissions.
 */
package hk.com.lanberel.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;

class SmsRetryListener implements DialogInterface.OnClickListener {

    final SmsDeniedDialogListener smsDeniedDialogListener;

    public SmsRetryListener(SmsDeniedDialogListener smsDeniedDialogListener) {
        this.smsDeniedDialogListener = smsDeniedDialogListener;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // When the rationale flag is false, the system prompt can no longer be shown. A toast from
        // alert_premission_desc appears, the app's system settings page opens and the splash
        // finishes. Otherwise READ_SMS and RECEIVE_SMS are requested again with code 11, and
        // SplashActivity.onRequestPermissionsResult handles the answer.
        if (!smsDeniedDialogListener.activity.shouldShowRequestPermissionRationale(smsDeniedDialogListener.permission)) {
            Toast.makeText(smsDeniedDialogListener.activity, ExtendedApplication.getAppContext().getResources().getString(R.string.alert_premission_desc), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", smsDeniedDialogListener.activity.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            smsDeniedDialogListener.activity.startActivity(intent);
            smsDeniedDialogListener.activity.finish();
        } else
            ActivityCompat.requestPermissions(smsDeniedDialogListener.activity, new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, 11);

    }
}
