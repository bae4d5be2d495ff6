/*
 * Device-admin receiver that shows a short toast whenever admin rights are granted or revoked or
 * the device password changes, and gives the warning text shown before the user revokes them.
 */
package hk.com.lanberel;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 裝置的管理應用程式
 */
public class AYDeviceAdmin extends DeviceAdminReceiver {
    void showStatusToast(Context context) {
        Toast.makeText(context, "admin_receiver_status", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showStatusToast(context);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showStatusToast(context);
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showStatusToast(context);
    }

    /**
     * The system shows the returned text as a warning before disabling, and the user can still
     * confirm.
     */
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return "admin_receiver_status_disable_warning";
    }
}
