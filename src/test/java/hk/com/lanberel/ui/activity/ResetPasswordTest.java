/*
 * Covers forgotten-password reset from the login drawer and the first login after it. It checks
 * the reset screen's captions against the server's features, the app's own empty-field prompt, a
 * mismatched ID refused with the password unchanged, and a match that mails a new password and
 * closes the screen. It then logs in with that password, agrees to the disclaimer and is sent to
 * SecChangePasswordActivity, where the original password is set again.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import stubs.server.Accounts;

/**
 * Forgot password from the login page (system features over HTTP, NewResetPasswordActivity, reset_pwd at
 * the stand-in), then the login with the new password, whose forced change follows the disclaimer.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    /**
     * The test changes C1001's password and the server may flag it for a forced change, so both
     * are restored and the session cleared. Later tests can then log in with pass1001 as usual.
     */
    @After
    public void restoreAccount() {
        SessionManager.getInstance().resetSession();
        Accounts.Account a = LoginHost.servers.accounts.get("C1001");
        a.password = "pass1001";
        a.mustChangePassword = false;
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Presses the screen's button and checks that the app asks for confirmation with
     * alert_reset_password, then accepts.
     */
    private static String answerOf(android.app.Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog confirm = LoginHost.lastAlert();
        assertEquals(screen.getString(R.string.alert_reset_password), LoginHost.lastAlertText());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The wait compares dialog identity because the confirmation stays the last alert until
        // the server's answer opens a new one.
        LoginHost.waitFor("server's answer", () -> LoginHost.lastAlert() != null && LoginHost.lastAlert() != confirm);
        return LoginHost.lastAlertText();
    }

    @Test
    public void resetIsAnsweredAndTheNewPasswordMustBeChangedAfterTheDisclaimer() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_login_title_text);
        LoginHost.shown(main, R.id.resetPasswordButton).performClick();
        NewResetPasswordActivity reset = LoginHost.next(main, NewResetPasswordActivity.class);
        // the stand-in's features: the last 4 characters of the ID number, SMS allowed
        TextView caption = reset.findViewById(R.id.hkid_captionTextView);
        assertTrue(caption.getText().toString(), caption.getText().toString().startsWith(
                reset.getString(R.string.reset_password_id_last_text_1).replace("%s", "4")));
        assertEquals(View.VISIBLE, reset.findViewById(R.id.phoneEditText).getVisibility());

        reset.findViewById(R.id.resetPasswordButton).performClick(); // nothing typed: the app's own prompt
        assertEquals(reset.getString(R.string.alert_change_passwoed_empty_field), LoginHost.lastAlertText());
        LoginHost.lastAlert().dismiss();

        type(reset, R.id.usernameEditText, "C1001");
        type(reset, R.id.emailEditText, "chan.taiman@example.com");
        // Wrong last four ID characters give the mismatch message, and the server's password stays
        // pass1001.
        type(reset, R.id.hkidEditText, "9999");
        assertEquals("The login ID and the details entered do not match our records.", answerOf(reset, R.id.resetPasswordButton));
        LoginHost.lastAlert().dismiss();
        assertEquals("pass1001", LoginHost.servers.accounts.get("C1001").password);

        type(reset, R.id.hkidEditText, "4563");
        assertEquals("A new password has been sent to chan.taiman@example.com.", answerOf(reset, R.id.resetPasswordButton));
        // Advancing the main looper three seconds lets the screen's delayed close happen after the
        // success alert.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(reset.isFinishing());
        String mailed = LoginHost.servers.accounts.get("C1001").password;
        assertNotEquals("pass1001", mailed);

        // the new password logs in; after Agree the app asks for a new password before the main screen
        main = LoginHost.startApp();
        LoginHost.typeLogin(main, "C1001", mailed);
        SecDisclaimerActivity disclaimer = LoginHost.next(main, SecDisclaimerActivity.class);
        // The disclaimer is agreed only after the session's login steps have completed.
        LoginHost.waitFor("login cascade", () -> SessionManager.getInstance().isInitCompleted());
        disclaimer.findViewById(R.id.agreeButton).performClick();
        SecChangePasswordActivity change = LoginHost.next(disclaimer, SecChangePasswordActivity.class);
        type(change, R.id.oldPasswordEditText, mailed);
        type(change, R.id.newPasswordEditText, "pass1001");
        type(change, R.id.confirmNewPasswordEditText, "pass1001");
        change.findViewById(R.id.changePasswordButton).performClick();
        LoginHost.waitFor("changed", () -> "Your password has been changed.".equals(LoginHost.lastAlertText()));
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(change.isFinishing());
        assertEquals("pass1001", LoginHost.servers.accounts.get("C1001").password);
        // After the change screen closes, agreeing on the disclaimer must lead on to a next
        // screen.
        assertTrue(LoginHost.agree(disclaimer) != null);
    }
}
