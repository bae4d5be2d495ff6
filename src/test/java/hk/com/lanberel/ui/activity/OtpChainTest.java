/*
 * Walks the password-reset screens end to end against the accounts and PasswordResetDesk servers.
 * Each flow starts at the pre-login screen, fills fields with type and taps buttons. It then
 * waits, through alert, for an answer shown as an alert whose message matches exactly. otpSentTo
 * is the shared first step of the OTP flows and returns the OTP screen. The After hook puts back
 * what the tests change: the session, account C1001's password and must-change flag, and two
 * values held by the PinEncryptWebView singleton.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.pinencrypt.PinEncryptWebView;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import stubs.server.Accounts;
import stubs.server.PasswordResetDesk;

/**
 * The reset by e-mail (ResetPasswordActivity), the reset by one-time password (OTPResetPasswordActivity,
 * OTPActivity, firstLoginActivity) and the OTP step before a password change (secondOTPActivity),
 * against the stand-in (reset_pwd, client_info_auth, verify_reset_pwd_otp, resend_otp, client_2nd_auth,
 * pre_auth, chg_pwd). Nothing in the app starts these screens: the pre-login screen opens them here.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpChainTest {

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    @After
    public void restore() {
        SessionManager.getInstance().resetSession();
        Accounts.Account a = LoginHost.servers.accounts.get("C1001");
        a.password = "pass1001";
        a.mustChangePassword = false;
        // The singleton keeps these values across screens and tests, so both are restored here for
        // the next test.
        PinEncryptWebView.getInstance().setRandom_code("");
        PinEncryptWebView.getInstance().setSecondOTPBackpress("N");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The showing alert with this message, waited for. */
    private static AlertDialog alert(String text) throws Exception {
        // A one-element array lets the lambda record its match; if several showing alerts match,
        // the last one found wins.
        AlertDialog[] found = new AlertDialog[1];
        LoginHost.waitFor("alert: " + text, () -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && text.equals(textOf(d))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String textOf(android.app.Dialog d) {
        TextView t = d.findViewById(android.R.id.message);
        // Reads the message view when the dialog has one, otherwise falls back to the message the
        // shadow recorded.
        return t != null ? t.getText().toString() : String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    /** Taps the button and waits for the stand-in's answer in an alert. */
    private static AlertDialog answer(Activity screen, int button, String text) throws Exception {
        screen.findViewById(button).performClick();
        return alert(text);
    }

    /** Taps the button and confirms the app's question. */
    private static void confirmed(Activity screen, int button) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the most recent alert, so the tap must have raised the app's question before
        // anything else showed an alert.
        LoginHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The pre-login screen opens the reset by one-time password; the details typed there, when they match, get an OTP by SMS. */
    private static OTPActivity otpSentTo(BOABeforeLoginMainActivity main, String name, String phone, String account) throws Exception {
        // The extra hides the left-drawer button on the details screen.
        main.startActivity(new Intent(main, OTPResetPasswordActivity.class).putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false));
        OTPResetPasswordActivity details = LoginHost.next(main, OTPResetPasswordActivity.class);
        type(details, R.id.clientNameEditText, name);
        type(details, R.id.phoneNumEditText, phone);
        type(details, R.id.accountNoEditText, account);
        details.findViewById(R.id.confirmButton).performClick();
        return LoginHost.next(details, OTPActivity.class);
    }

    @Test
    public void resetByEmailIsAcceptedForAKnownUserOnly() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        main.startActivity(new Intent(main, ResetPasswordActivity.class));
        ResetPasswordActivity reset = LoginHost.next(main, ResetPasswordActivity.class);
        type(reset, R.id.usernameEditText, "C9999");
        type(reset, R.id.emailEditText, "chan.taiman@example.com");
        confirmed(reset, R.id.resetPasswordButton);
        // An unknown login ID is refused; the alert is dismissed so it cannot match the next wait.
        alert("The login ID and the details entered do not match our records.").dismiss();

        type(reset, R.id.usernameEditText, "C1001");
        confirmed(reset, R.id.resetPasswordButton);
        alert("A new password has been sent to chan.taiman@example.com.");
        // After the success alert, three seconds of clock let the screen finish itself. The
        // account's password must then differ from the old one.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(reset.isFinishing());
        assertNotEquals("pass1001", LoginHost.servers.accounts.get("C1001").password);
    }

    @Test
    public void theOtpChainAcceptsTheSentOtpOnlyAndSetsTheNewPassword() throws Exception {
        OTPActivity otp = otpSentTo(LoginHost.startApp(), "chan tai man", "9123 4567", "C1001");
        String sent = PasswordResetDesk.lastOtp("C1001");
        assertNotNull(sent);
        // resend: ignored while the 100 s timer runs, then a new OTP replaces the first
        TextView resend = otp.findViewById(R.id.TextView4);
        // A tap while the timer runs must leave the last OTP unchanged.
        resend.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, PasswordResetDesk.lastOtp("C1001"));
        // Advancing 100 s ends the timer, and the label changes to otp_message_4 to show that
        // resending is possible.
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        assertEquals(otp.getString(R.string.otp_message_4), resend.getText().toString());
        answer(otp, R.id.TextView4, otp.getString(R.string.firstlogin_resend_otp_success)).dismiss();
        String resent = PasswordResetDesk.lastOtp("C1001");

        type(otp, R.id.otpEditText, sent);
        // The first OTP is tried only when the resend issued a different one, and that replaced
        // OTP must be refused.
        if (!sent.equals(resent)) answer(otp, R.id.confirmButton, "Incorrect or expired one-time password").dismiss();
        // Chooses a wrong OTP that can never equal the valid one: "000000", unless that is the
        // resent value, in which case "111111".
        type(otp, R.id.otpEditText, resent.equals("000000") ? "111111" : "000000");
        answer(otp, R.id.confirmButton, "Incorrect or expired one-time password").dismiss();
        assertFalse(otp.isFinishing());
        // Wrong OTPs leave the screen open and the password untouched.
        assertEquals("pass1001", LoginHost.servers.accounts.get("C1001").password);

        type(otp, R.id.otpEditText, resent);
        otp.findViewById(R.id.confirmButton).performClick();
        firstLoginActivity first = LoginHost.next(otp, firstLoginActivity.class);
        // The right OTP opens firstLoginActivity and gives the account a temporary password, which
        // is read back below as the old password.
        alert("A temporary password has been sent by SMS to ****4567. Please set your new password.").dismiss();
        String temporary = LoginHost.servers.accounts.get("C1001").password;
        assertNotEquals("pass1001", temporary);

        type(first, R.id.clientNameEditText, "Chan Tai Man");
        // The name's letter case and the phone's spacing differ from what the details screen got,
        // and the change is still accepted.
        type(first, R.id.phoneNumEditText, "91234567");
        type(first, R.id.oldPasswordEditText, temporary);
        type(first, R.id.newPasswordEditText, "newpass01");
        type(first, R.id.confirmNewPasswordEditText, "newpass01");
        AlertDialog done = answer(first, R.id.confirmFirstLoginButton, first.getString(R.string.otp_change_pw_success));
        assertEquals("newpass01", LoginHost.servers.accounts.get("C1001").password);
        // A completed change must also clear the must-change flag.
        assertFalse(LoginHost.servers.accounts.get("C1001").mustChangePassword);
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
    }

    @Test
    public void detailsThatDoNotMatchGetNoOtp() throws Exception {
        // The name here does not match the account, so no OTP is sent and confirming gets the "No
        // one-time password" answer.
        OTPActivity otp = otpSentTo(LoginHost.startApp(), "Wong Siu Ming", "91234567", "C1001");
        type(otp, R.id.otpEditText, "123456");
        answer(otp, R.id.confirmButton, "No one-time password has been sent for this account.");
        assertFalse(otp.isFinishing());
    }

    @Test
    public void secondOtpChangesThePasswordAfterTheSentOtp() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        // its host (the first-login screen's OTP step) keeps the passwords typed there and has the OTP
        // sent with client_info_auth, as OTPResetPasswordActivity does; its intent goes to secondOTPActivity
        PinEncryptWebView.getInstance().setOldPassword("pass1001");
        PinEncryptWebView.getInstance().setNewPassword("newpass02");
        PinEncryptWebView.getInstance().setConfirmNewPassword("newpass02");
        OTPActivity sentFrom = otpSentTo(main, "Chan Tai Man", "+852 9123 4567", "C1001");
        // Built from a copy of the OTP screen's intent with only the class changed, so
        // secondOTPActivity receives the same extras.
        secondOTPActivity second = Robolectric.buildActivity(secondOTPActivity.class,
                new Intent(sentFrom.getIntent()).setClass(main, secondOTPActivity.class)).setup().get();
        String sent = PasswordResetDesk.lastOtp("C1001");

        // The same wrong-OTP choice as above, so the guess can never be the sent value.
        type(second, R.id.otpEditText, sent.equals("000000") ? "111111" : "000000");
        answer(second, R.id.confirmButton, "Incorrect or expired one-time password").dismiss();
        assertFalse(second.isFinishing());
        assertEquals("pass1001", LoginHost.servers.accounts.get("C1001").password);

        type(second, R.id.otpEditText, sent);
        answer(second, R.id.confirmButton, second.getString(R.string.otp_change_pw_success));
        assertEquals("newpass02", LoginHost.servers.accounts.get("C1001").password);
    }
}
