/*
 * Shows the splash screen with the app version, then after a delay runs the permission checks
 * before opening BeforeLoginMainActivity. Storage read and write come first, with request code 10.
 * Once they are granted, SMS read and receive follow with code 11 if SMS verification is enabled;
 * otherwise login starts directly. A denial opens a dialog whose OK button asks again, or sends
 * the user to app settings when the system will no longer prompt. Its No button hands off to
 * QuitDialogListener or SmsDeniedDialogListener for a quit confirmation.
 */
package hk.com.lanberel.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.DeviceInfo;

public class SplashActivity extends ExtendedActivity {
    /**
     * Both SMS permissions must be granted. If either is missing, both are requested together with
     * code 11 and the answer arrives in onRequestPermissionsResult. QuitConfirmListener also calls
     * this method.
     */
    public void checkSmsPermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
        )) goToBeforeLogin();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, 11);
    }

    /**
     * Finishing here removes the splash from the back stack, so pressing Back on the login screen
     * does not return to it.
     */
    public void goToBeforeLogin() {

        Intent mainIntent = new Intent(this, BeforeLoginMainActivity.class);
        startActivity(mainIntent);
        finish();

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splashscreen);

        // A missing view or a failing version lookup is swallowed, so the splash still goes on to
        // the permission checks.
        try {
            TextView versionNumber = (TextView) findViewById(R.id.versionNumberTextView);
            versionNumber.setText(DeviceInfo.getVersionLabel());
        } catch (Exception e) {
        }

        final Activity activity = this;
        // The Handler is created on the UI thread in onCreate, so the check runs there after
        // getSplashDelayMillis, which is 3000 ms by default.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    if (ExtendedApplication.smsVerificationEnabled) checkSmsPermission();
                    else goToBeforeLogin();
                } else
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);

            }
        }, getSplashDelayMillis());

        // Below API 26 the screen is locked to portrait; from API 26 on, the orientation is left
        // unchanged.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10:
                // An interrupted request delivers empty arrays; this guard then does nothing and
                // the splash stays on screen.
                if (permissions.length > 0) {
                    String permission = permissions[0];
                    //Request granted
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (ExtendedApplication.smsVerificationEnabled) checkSmsPermission();
                        else goToBeforeLogin();
                    } else {
                        //Request denied
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, ExtendedApplication.getInstance().getDialogTheme());
                        // In the denial dialog, OK retries through the handler below, and No opens
                        // the quit confirmation with the denied permission's name.
                        alertDialogBuilder.setMessage(R.string.alert_premission_granting);
                        alertDialogBuilder.setNegativeButton(R.string.alert_no_title, new QuitDialogListener(this, permission));
                        alertDialogBuilder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                int currentapiVersion = Build.VERSION.SDK_INT;
                                // shouldShowRequestPermissionRationale returns false once the user
                                // has chosen not to be asked again, so a new request would be
                                // refused without a prompt. The app settings page opens instead
                                // and the splash finishes.
                                if (!shouldShowRequestPermissionRationale(permission)) {
                                    Toast.makeText(SplashActivity.this, ExtendedApplication.getAppContext().getResources().getString(R.string.alert_premission_desc), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                } else
                                    ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                            }
                        });
                        // The dialog is shown on the UI thread and can't be dismissed by an
                        // outside touch, so a button must be chosen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.show();
                            }
                        });
                    }
                }
                break;
            case 11:
                // Works like code 10, but a grant goes straight to login, No leads to
                // SmsDeniedDialogListener and OK asks again for the SMS pair.
                if (permissions.length > 0) {
                    String permission = permissions[0];
                    //Request granted
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        goToBeforeLogin();
                    } else {
                        //Request denied
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, ExtendedApplication.getInstance().getDialogTheme());
                        alertDialogBuilder.setMessage(R.string.alert_premission_granting);
                        alertDialogBuilder.setNegativeButton(R.string.alert_no_title, new SmsDeniedDialogListener(this, permission));
                        alertDialogBuilder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                int currentapiVersion = Build.VERSION.SDK_INT;
                                if (!shouldShowRequestPermissionRationale(permission)) {
                                    Toast.makeText(SplashActivity.this, ExtendedApplication.getAppContext().getResources().getString(R.string.alert_premission_desc), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                } else
                                    ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, 11);
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.show();
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onFragmentViewCreated(Fragment fragmentA) {
    }

    @Override
    public void initContent(Bundle state) {
    }

    @Override
    public boolean handleAction(int actionId, int resultCode, Object parameter) {
        return false;
    }


    /**
     * Public and overridable, so a subclass can change the splash duration; onCreate reads it once
     * when scheduling the check.
     */
    public int getSplashDelayMillis() {
        return 3000;
    }


}
