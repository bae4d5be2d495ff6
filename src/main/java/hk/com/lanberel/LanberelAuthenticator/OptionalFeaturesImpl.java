/*
 * The hooks of this build. Every hook is empty except onPinError, which logs the failure and shows
 * its message briefly when there is a screen to show it on.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

/**
 * The features of this build: none beyond the account list, only a note when a code fails.
 */
public class OptionalFeaturesImpl implements OptionalFeatures {

    private AccountModel fragment;

    public void attachFragment(AccountModel fragment) {
        this.fragment = fragment;
    }

    /**
     * Does nothing in this build.
     */
    @Override
    public void onAccountSaved(Context context, String accountName) {
    }

    @Override
    public void onSaveKeyUri(Activity activity, Uri uri) {
    }

    @Override
    public void onPinError(Activity activity, String accountName, OtpException e) {
        // The whole exception, with its cause, goes to the log, while the toast shows only the
        // message.
        Log.e("OptionalFeatures", "Cannot compute the code of " + accountName, e);
        // With no activity, nothing is shown and the failure is only logged.
        if (activity != null) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onImportComplete(Activity activity) {
    }
}
