/*
 * Handles the No button of the quit confirmation by giving the storage permissions another chance.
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

class QuitRetryListener implements DialogInterface.OnClickListener {

    final QuitDialogListener quitDialogListener;

    QuitRetryListener(QuitDialogListener quitDialogListener){
        this.quitDialogListener = quitDialogListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // A false rationale flag after a denial means the system will no longer show the prompt.
        // In that case a toast is shown, the app's details page in system settings opens in a new
        // task and the splash finishes. Otherwise storage read and write are requested again with
        // code 10, which lands back in SplashActivity.onRequestPermissionsResult.
        if (! quitDialogListener.activity.shouldShowRequestPermissionRationale(quitDialogListener.permission)) {
            Toast.makeText(quitDialogListener.activity, ExtendedApplication.getAppContext().getResources().getString(R.string.alert_premission_desc), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", quitDialogListener.activity.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            quitDialogListener.activity.startActivity(intent);
            quitDialogListener.activity.finish();

        } else
            ActivityCompat.requestPermissions(quitDialogListener.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);

    }
}
