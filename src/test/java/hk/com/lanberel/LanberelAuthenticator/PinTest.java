/*
 * Runs the authenticator's PIN screen under Robolectric, with AuthenticatorHost installing a fresh
 * device before each test and removing it after, so each test starts only from the PIN,
 * fingerprint flag, device id and accounts it stores itself. Tests type digits on the pad, read
 * the tip text and the latest dialog, and check which activity the screen starts next. alert()
 * reads and dismisses the latest dialog, and sensor() reaches the fingerprint callback the app
 * registered. A new PIN goes through the disclaimer and is only found stored after the disclaimer
 * is accepted.
 */
package hk.com.lanberel.LanberelAuthenticator;

import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.idle;
import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.nextStarted;
import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.open;
import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.text;
import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import biometric.sdk.android.lib.auth.core.FingerprintAuthenticator;
import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.boa.trade.R;

/** The authenticator's PIN jobs, from its first screen: create, disclaimer, unlock, fingerprint, device change, a calling app's request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AuthenticatorApplication.class)
public class PinTest {

    /**
     * Pairs with device(), so each test gets its own install and uninstall and nothing stored by
     * one test is seen by the next.
     */
    @After
    public void processEnds() throws Exception {
        AuthenticatorHost.uninstall();
    }


    /**
     * Application context used both to look up the expected strings and to read back what the app
     * stored.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        AuthenticatorHost.install();
    }

    /**
     * Returns the message of the most recent dialog and dismisses it, so the pad is in front again
     * before the next digits are typed; the cast throws ClassCastException if that dialog is not
     * an AlertDialog.
     */
    private static String alert() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void aCallingAppsRequestWithAnEmptyFieldIsConfirmed() throws Exception {
        // Unlocks with this PIN first, so the request arrives at an app that is past its PIN
        // screen.
        AuthenticatorHost.unlock("135790");
        // The request string is AES-encrypted and then URL-encoded so it survives as an extra; its
        // Time field is left without a value, which is the empty field in the test's name.
        String para = java.net.URLEncoder.encode(AesCipher.encrypt("SiteID=LANBEREL&ReturnAction=app.RETURN&UserCode=C1004&Time=", ""), "UTF-8");
        // newIntent hands the request to the screen that already exists, as a second launch from
        // the calling app would, instead of putting it in the creating intent.
        Robolectric.buildActivity(LanberelInputPasswordActivity.class).setup()
                .newIntent(new Intent().putExtra("bic", "LANBEREL").putExtra("srcapp", "Trade").putExtra("para", para));
        assertEquals(app.getString(R.string.swap_copy_caption), alert());
    }

    @Test
    public void newPinIsTypedTwiceAndAMismatchIsRefused() {
        LanberelInputPasswordActivity screen = Robolectric.buildActivity(LanberelInputPasswordActivity.class).setup().get();
        // idle(500) lets the screen's delayed start-up run before its tip is read; with no PIN
        // stored, the tip asks for a new one.
        idle(500);
        assertEquals(app.getString(R.string.input_pw_new), text(screen.getWindow().getDecorView(), R.id.input_password_tips));

        // Four digits are refused as too short, while the six typed below are accepted.
        type(screen, "1234");
        assertEquals(app.getString(R.string.error_input_password_too_short), alert());
        AuthenticatorHost.clear(screen);   // the app keeps what was typed; the user deletes it
        type(screen, "135790");
        // The retype tip is stored as HTML, so it is compared with the plain text that
        // Html.fromHtml renders.
        assertEquals(android.text.Html.fromHtml(app.getString(R.string.input_pw_retype)).toString(), text(screen.getWindow().getDecorView(), R.id.input_password_tips));
        type(screen, "135799");
        assertEquals(app.getString(R.string.error_input_password_not_match), alert());
        // A mismatch starts no activity, so the user stays on the pad and types again.
        assertNull(nextStarted(screen));
        AuthenticatorHost.clear(screen);

        type(screen, "135790");
        // A matching retype brings up the fingerprint choice as the latest dialog.
        AlertDialog fingerprint = (AlertDialog) ShadowDialog.getLatestDialog();
        fingerprint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // no fingerprint
        idle(100);
        // The disclaimer is started with the new PIN carried in its pwd extra.
        Intent disclaimer = nextStarted(screen);
        assertEquals(LanberelDisclaimerActivity.class.getName(), disclaimer.getComponent().getClassName());
        assertEquals("135790", disclaimer.getStringExtra("pwd"));
        assertEquals("", AppUtils.getInstance().getSecureString(app, AppUtils.passwordKey));   // not before the disclaimer
    }

    @Test
    public void acceptingTheDisclaimerKeepsThePinAndOpensTheCodeList() throws Exception {
        // Opens the disclaimer directly with the same pwd extra the new-PIN flow passes, so this
        // test does not depend on that flow.
        Intent start = new Intent(app, LanberelDisclaimerActivity.class).putExtra("pwd", "135790");
        LanberelDisclaimerActivity disclaimer = open(start);
        disclaimer.findViewById(R.id.agreeButton).performClick();
        idle(100);

        assertEquals("135790", AppUtils.getInstance().getSecureString(app, AppUtils.passwordKey));
        Intent main = nextStarted(disclaimer);
        assertEquals(LanberelFragmentMainActivity.class.getName(), main.getComponent().getClassName());
        // A first run after accepting the disclaimer asks the code list to show the tutorial by
        // setting ShowTuto to Y.
        assertEquals("Y", main.getStringExtra("ShowTuto"));
        assertTrue(disclaimer.isFinishing());
    }

    @Test
    public void unlockWithThePinAndAWrongPinIsRefused() {
        // A stored PIN puts the screen into unlock mode; with no fingerprint flag saved, the tip
        // is the no-fingerprint variant.
        AppUtils.getInstance().saveSecureString(app, AppUtils.passwordKey, "135790");
        LanberelInputPasswordActivity screen = Robolectric.buildActivity(LanberelInputPasswordActivity.class).setup().get();
        idle(500);
        assertEquals(app.getString(R.string.input_pw_forcheck_nofingerprint), text(screen.getWindow().getDecorView(), R.id.input_password_tips));

        type(screen, "999999");
        assertEquals(app.getString(R.string.error_input_password_wrong), alert());
        // A wrong PIN leaves the screen open and starts nothing.
        assertNull(nextStarted(screen));

        type(screen, "135790");
        assertEquals(LanberelFragmentMainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The PIN screen finishes once it has handed over to the code list.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMatchingFingerprintUnlocks() throws Exception {
        AppUtils.getInstance().saveSecureString(app, AppUtils.passwordKey, "135790");
        // With the fingerprint flag on, the tip becomes input_pw_forcheck and the app registers a
        // callback with the fingerprint manager, which sensor() then reads.
        AppUtils.getInstance().saveFingerPin(app, true);
        LanberelInputPasswordActivity screen = Robolectric.buildActivity(LanberelInputPasswordActivity.class).setup().get();
        idle(500);
        assertEquals(app.getString(R.string.input_pw_forcheck), text(screen.getWindow().getDecorView(), R.id.input_password_tips));

        sensor().onAuthenticated();   // the host's sensor reports a matching finger
        idle(100);
        assertEquals(LanberelFragmentMainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** The callback the app gave the fingerprint SDK's session. */
    static FingerprintAuthenticator.Callback sensor() throws Exception {
        // Reads the manager's private callback field by reflection; if that field is renamed,
        // getDeclaredField throws NoSuchFieldException and the test fails.
        java.lang.reflect.Field callback = AppUtils.fingerprintManager.getClass().getDeclaredField("callback");
        callback.setAccessible(true);
        return (FingerprintAuthenticator.Callback) callback.get(AppUtils.fingerprintManager);
    }

    @Test
    public void anotherDeviceIdWipesThePinAndTheAccounts() {
        AppUtils.getInstance().saveSecureString(app, AppUtils.passwordKey, "135790");
        AppUtils.getInstance().saveAppString(app, AppUtils.androidIdNameKey, "0123456789abcdef");   // set up on another device
        // One TOTP account is added so the wipe has something to remove; its name and secret are
        // used as they stand.
        accounts().addAccount("C1&&S&&B&&R1&&C*", "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ", null, AccountDatabase.OtpType.TOTP, 0);

        // On start the screen compares the saved device id with the host's DEVICE_ID. On a
        // mismatch it clears the PIN and the accounts, saves the current id and falls back to
        // new-PIN mode.
        LanberelInputPasswordActivity screen = Robolectric.buildActivity(LanberelInputPasswordActivity.class).setup().get();
        idle(500);
        assertEquals("", AppUtils.getInstance().getSecureString(app, AppUtils.passwordKey));
        // listAccounts returns the number of accounts, which must be 0 after the wipe.
        assertEquals(0, accounts().listAccounts(new ArrayList<String>()));
        assertEquals(AuthenticatorHost.DEVICE_ID, AppUtils.getInstance().getPlainString(app, AppUtils.androidIdNameKey));
        assertEquals(app.getString(R.string.input_pw_new), text(screen.getWindow().getDecorView(), R.id.input_password_tips));
    }

    /**
     * Goes through AppContextProvider to the account database the app itself uses, so the test
     * sees the same store that the screen wipes.
     */
    private static AccountDatabase accounts() {
        return hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider.getAccountDb();
    }
}
