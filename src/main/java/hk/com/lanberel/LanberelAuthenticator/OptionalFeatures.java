/*
 * Callbacks the account list makes at points where a build can add behaviour: after an account is
 * saved, for a key URI, on a failed code and after an import.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/**
 * Hooks for features some builds add around the account list.
 */
public interface OptionalFeatures {

    void onAccountSaved(Context context, String accountName);

    void onSaveKeyUri(Activity activity, Uri uri);

    /**
     * e is the failure of computing accountName's code.
     */
    void onPinError(Activity activity, String accountName, OtpException e);

    void onImportComplete(Activity activity);
}
