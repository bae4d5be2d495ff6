/*
 * Entry points into the software token for other screens and apps. authenticate hands a
 * registration URI to a LanberelRegistrationView and reports success by whether that view ended
 * with a non-blank swToken. The three code getters all go through currentCode. currentCode scans
 * the account database for a name whose "&&"-separated fields match, and asks AppContextProvider's
 * OTP provider for its code. authenticate also fills the shared contexts, AppUtils.appContext and
 * AppContextProvider's context, that later lookups read.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider;

/**
 * The software token as other screens and apps use it: registering a token from the final page of
 * the registration site, and the current code of a registered client account.
 */
public class AuthenticatorHelper {

    private static final AuthenticatorHelper INSTANCE = new AuthenticatorHelper();

    public static AuthenticatorHelper getInstance() {
        return INSTANCE;
    }

    private AuthenticatorHelper() {
    }

    /**
     * Registers the token of the registration site's final page (uri carries the QR key,
     * expiry_date, isGtsLiteUser and TokenOTPRefreshInterval): decodes the key, downloads the
     * token and, once the user confirms, saves the account and passes it to the login page.
     * Returns true when the token was downloaded.
     */
    public boolean authenticate(Activity activity, Uri uri) {
        // appContext is replaced on every call. AppContextProvider's context is set only while it
        // is still null, so a context set earlier stays there.
        AppUtils.appContext = activity;
        if (AppContextProvider.getContext() == null) {
            AppContextProvider.setContext(activity);
        }
        LanberelRegistrationView registrationView = new LanberelRegistrationView(activity);
        registrationView.processRegistrationUri(activity, uri);
        // Success is read as soon as processRegistrationUri returns: a null or blank swToken gives
        // false.
        return !AppUtils.getInstance().isBlank(registrationView.swToken);
    }

    /** The current code of the client account, for showing it. */
    public static String getPasscode(Context context, String site, String clientAcc) {
        return currentCode(context, site, clientAcc);
    }

    /** The current code of the client account, for the second-factor login. */
    public static String generateToken(Context context, String site, String clientAcc) {
        return currentCode(context, site, clientAcc);
    }

    /** The current code of the user at the site, for another app's request. */
    public static String generatePin(Context context, String siteID, String userCode) {
        return currentCode(context, siteID, userCode);
    }

    /**
     * The code of the first account registered for the client account (and site, when one is
     * given); "" when there is none.
     */
    private static String currentCode(Context context, String site, String clientAcc) {
        // A blank client account gives "" without opening the database.
        if (AppUtils.getInstance().isBlank(clientAcc)) {
            return "";
        }
        AccountDatabase accountDb = AppContextProvider.getAccountDbFor(context);
        List<String> accounts = new ArrayList<String>();
        accountDb.listAccounts(accounts);
        for (String account : accounts) {
            // Names are "&&"-separated, client account first and site second: "C001&&S1&&x" gives
            // fields C001, S1, x. A name without "&&" has one field only.
            String[] fields = account.split("&&");
            if (!fields[0].equals(clientAcc)) {
                continue;
            }
            // The site filter applies only when a site is given. Then an account with a single
            // field, or another second field, is skipped: site "S2" skips "C001&&S1".
            if (!AppUtils.getInstance().isBlank(site) && (fields.length < 2 || !fields[1].equals(site))) {
                continue;
            }
            try {
                // Returns the first match in the order listAccounts gives. If the provider fails,
                // the error is logged and the loop goes on, so a later matching account can still
                // supply the code.
                return AppContextProvider.getOtpProvider().generatePin(accountDb, account);
            } catch (OtpException e) {
                Log.e("AuthenticatorHelper", "No code for " + account, e);
            }
        }
        return "";
    }
}
