/*
 * Builds the intent that hands a scanned otpauth URI, as the intent's data, to the account list
 * screen under AccountModel.ACTION_SCAN_BARCODE.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents for the account list screen (LanberelFragmentMainActivity with AccountModel).
 */
public final class AuthenticatorActivity {

    /**
     * Only static members, so instances are never made.
     */
    private AuthenticatorActivity() {
    }

    /** Opens the account list to save the account of a scanned otpauth URI. */
    public static Intent createScanResultIntent(Context context, Uri uri) {
        Intent intent = new Intent(AccountModel.ACTION_SCAN_BARCODE, uri);
        // setClass makes the intent explicit, so it reaches LanberelFragmentMainActivity whatever
        // other activities declare for the same action.
        intent.setClass(context, LanberelFragmentMainActivity.class);
        return intent;
    }
}
