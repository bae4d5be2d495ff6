package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOABeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.SecDisclaimerActivity;

/** The second-factor dialog of the login (LoginFragment2.OtpDialogFragment): SMS or e-mail one-time password, second password and its set-up. */
@RunWith(RobolectricTestRunner.class)
public class SecondFactorTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Started once for the class, since every test logs in against them.
        LoginHost.startStandIns();
    }

    @After
    public void endSession() {
        // Static and session state outlive a test, so both are reset even after a failure.
        ExtendedApplication.smsOtpAutoFill = false;
        SessionManager.getInstance().resetSession();
    }

    /**
     * Starts the app, types the credentials and waits until LoginHost finds the second-factor
     * dialog, then returns it. Which factor the dialog shows depends on the account passed in.
     */
    private static Dialog dialogAfterLogin(String user, String password) throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        LoginHost.typeLogin(main, user, password);
        LoginHost.waitFor("second-factor dialog", () -> LoginHost.secondFactorDialog() != null);
        return LoginHost.secondFactorDialog();
    }

    @Test
    public void smsCodeIsResentAndFilledFromTheSmsAndAWrongCodeGetsTheServersError() throws Exception {
        ExtendedApplication.smsOtpAutoFill = true; // the brand setting that lets the login read the SMS
        Dialog dialog = dialogAfterLogin("C1003", "pass1003");
        // C1003's dialog shows the SMS view and hides the second-password view.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.smsloginView).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.secondpwloginView).getVisibility());

        // Picks a code that surely differs from the real one: 111111 if the real code is 000000,
        // else 000000.
        LoginHost.answerSecondFactor(dialog, "000000".equals(LoginHost.secondFactorOf("C1003")) ? "111111" : "000000");
        LoginHost.waitFor("error", () -> LoginHost.lastAlert() != null);
        assertEquals("Incorrect or expired one-time password", LoginHost.lastAlertText());
        // A wrong code must not start any activity.
        assertEquals(null, shadowOf(LoginHost.lastMain()).peekNextStartedActivity());
        LoginHost.lastAlert().dismiss();

        // resend is offered when the countdown ends; the stand-in sends a new code and the old one no longer counts
        android.widget.Button resend = dialog.findViewById(R.id.SMSresendBtn);
        // Resend starts disabled during the countdown, and advancing the main looper by 31 seconds
        // runs the countdown out.
        assertFalse(resend.isEnabled());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(resend.isEnabled());
        // The random_code before the resend is kept, so the wait below ends when the resend's
        // response replaces it.
        String firstRandom = SessionManager.getInstance().getClientAuthResponse().random_code;
        resend.performClick();
        LoginHost.waitFor("new code", () -> !firstRandom.equals(SessionManager.getInstance().getClientAuthResponse().random_code));
        // The resend restarts the countdown, so the button is disabled again.
        assertFalse(resend.isEnabled());

        String otp = LoginHost.secondFactorOf("C1003");
        // Delivers the new code inside an SMS text. With smsOtpAutoFill on, the code must then
        // appear in the code field.
        receiveSms("Your one-time password is " + otp + " (valid for 5 minutes).");
        EditText code = dialog.findViewById(R.id.smsloginViewCode);
        assertEquals(otp, code.getText().toString());
        // right_button submits the code. Success opens the security disclaimer and leaves C1003
        // logged in.
        dialog.findViewById(R.id.right_button).performClick();
        SecDisclaimerActivity disclaimer = LoginHost.next(LoginHost.lastMain(), SecDisclaimerActivity.class);
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("C1003", SessionManager.getInstance().getClientAccCode());
        assertNotNull(disclaimer);
    }

    @Test
    public void secondPasswordAsksThreeOfItsCharacters() throws Exception {
        Dialog dialog = dialogAfterLogin("C1002", "pass1002");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.secondpwloginView).getVisibility());
        // The second password has eight character fields, and exactly three must be enabled for
        // input.
        int[] fields = {R.id.secondpwtextfield1, R.id.secondpwtextfield2, R.id.secondpwtextfield3, R.id.secondpwtextfield4,
                R.id.secondpwtextfield5, R.id.secondpwtextfield6, R.id.secondpwtextfield7, R.id.secondpwtextfield8};
        int asked = 0;
        for (int f : fields) if (dialog.findViewById(f).isEnabled()) asked++;
        assertEquals(3, asked);
        // LoginHost receives the full stored second password, and which characters it types is
        // left to it.
        LoginHost.answerSecondFactor(dialog, LoginHost.servers.accounts.get("C1002").secondPassword);
        SecDisclaimerActivity disclaimer = LoginHost.next(LoginHost.lastMain(), SecDisclaimerActivity.class);
        assertEquals("C1002", SessionManager.getInstance().getClientAccCode());
        assertNotNull(disclaimer);
    }

    @Test
    public void emailCodeLogsInAndResendSendsANewOne() throws Exception {
        // C1005's dialog shows the e-mail view instead of the SMS one.
        Dialog dialog = dialogAfterLogin("C1005", "pass1005");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.emailloginView).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.smsloginView).getVisibility());
        String first = LoginHost.secondFactorOf("C1005");
        LoginHost.answerSecondFactor(dialog, "000000".equals(first) ? "111111" : "000000");
        LoginHost.waitFor("error", () -> LoginHost.lastAlert() != null);
        assertEquals("Incorrect or expired one-time password", LoginHost.lastAlertText());
        LoginHost.lastAlert().dismiss();

        // The same 31-second advance ends the e-mail countdown before EMAILresendBtn is clicked.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        String firstRandom = SessionManager.getInstance().getClientAuthResponse().random_code;
        dialog.findViewById(R.id.EMAILresendBtn).performClick();
        LoginHost.waitFor("new code", () -> !firstRandom.equals(SessionManager.getInstance().getClientAuthResponse().random_code));
        // The code is read again after the resend so the answer uses the newest one.
        LoginHost.answerSecondFactor(dialog, LoginHost.secondFactorOf("C1005"));
        assertNotNull(LoginHost.next(LoginHost.lastMain(), SecDisclaimerActivity.class));
        assertEquals("C1005", SessionManager.getInstance().getClientAccCode());
    }

    @Test
    public void secondPasswordIsPutOffOrSetAtTheLoginAndThenAskedFor() throws Exception {
        // C1006 starts with no second password, so its login shows the set-up dialog instead of
        // the second-factor one.
        LoginHost.typeLogin(LoginHost.startApp(), "C1006", "pass1006");
        LoginHost.waitFor("set-up dialog", () -> setupDialog() != null);
        assertEquals(View.VISIBLE, setupDialog().findViewById(R.id.delaymakepw).getVisibility());
        setupDialog().findViewById(R.id.delaymakepw).performClick();
        assertNotNull(LoginHost.next(LoginHost.lastMain(), SecDisclaimerActivity.class));
        assertNull(LoginHost.servers.accounts.get("C1006").secondPassword);
        // Logs out so the same account can log in again and meet the set-up dialog once more.
        SessionManager.getInstance().resetSession();

        BOABeforeLoginMainActivity main = LoginHost.startApp();
        LoginHost.typeLogin(main, "C1006", "pass1006");
        LoginHost.waitFor("set-up dialog", () -> setupDialog() != null);
        Dialog setup = setupDialog();
        assertEquals(main.getString(R.string.uisetsecondpwviewalert_tooshortpw_message), setSecondPassword(setup, "abc123", "abc123"));
        assertEquals(main.getString(R.string.uisetsecondpwviewalert_notsame_message), setSecondPassword(setup, "abcd1234", "abcd1243"));
        assertNull(setSecondPassword(setup, "abcd1234", "abcd1234"));
        assertNotNull(LoginHost.next(main, SecDisclaimerActivity.class));
        assertEquals("abcd1234", LoginHost.servers.accounts.get("C1006").secondPassword);
        SessionManager.getInstance().resetSession();

        // Now that a second password exists, the login asks for it instead of offering set-up.
        Dialog dialog = dialogAfterLogin("C1006", "pass1006");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.secondpwloginView).getVisibility());
        LoginHost.answerSecondFactor(dialog, "abcd1234");
        assertNotNull(LoginHost.next(LoginHost.lastMain(), SecDisclaimerActivity.class));
    }

    /** The second password's set-up dialog when it is showing, else null. */
    private static Dialog setupDialog() {
        // Only the latest dialog is checked. It counts only when it is showing and holds
        // confirmregisterpw, so a second-factor dialog or an alert yields null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.confirmregisterpw) != null ? d : null;
    }

    /** Types the new second password twice and confirms: the app's refusal (dismissed), or null. */
    private static String setSecondPassword(Dialog setup, String password, String again) throws Exception {
        ((EditText) setup.findViewById(R.id.regPwTF1)).setText(password);
        ((EditText) setup.findViewById(R.id.regPwTF2)).setText(again);
        setup.findViewById(R.id.confirmregisterpw).performClick();
        // Idles the looper so any refusal alert is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        String refusal = LoginHost.lastAlertText();
        // The refusal is dismissed so the next attempt starts with no alert showing.
        if (refusal != null) LoginHost.lastAlert().dismiss();
        return refusal;
    }

    /** The phone receives an SMS: the system's SMS_RECEIVED broadcast with a GSM SMS-DELIVER PDU. */
    static void receiveSms(String text) {
        // Puts the PDU under pdus with the 3gpp format, as the system's SMS_RECEIVED broadcast
        // does. The looper is then idled so the app's receiver runs before the test reads the
        // field.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {deliverPdu("+85261112233", text)});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the PDU in order: SMSC part, first octet, sender address, protocol id, data coding,
     * timestamp, user data length, and finally the packed 7-bit text.
     */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        String digits = from.replace("+", "");
        // The address length field is the digit count, not the byte count, so an 11-digit number
        // writes 11.
        pdu.write(digits.length());
        pdu.write(0x91);
        // Digits are packed two per byte with the first in the low nibble. An odd count pads the
        // last high nibble with 0xF, so digits 1,2,3 give bytes 0x21 and 0xF3.
        for (int i = 0; i < digits.length(); i += 2) {
            int lo = digits.charAt(i) - '0';
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(hi << 4 | lo);
        }
        pdu.write(0x00); // PID
        pdu.write(0x00); // GSM 7-bit
        byte[] time = {0x62, 0x21, 0x41, 0x70, 0x00, 0x00, 0x23}; // 2026-12-14 07:00:00 +08
        pdu.write(time, 0, time.length);
        // The length is the character count, since 7-bit text is counted in septets. Each
        // character keeps only its low 7 bits.
        pdu.write(text.length());
        // Packs the characters back to back, least significant bits first: acc holds unwritten
        // bits, bits counts them, and every full byte is flushed. For example, "hi" gives 0x68,
        // then 0x69 shifted left by 7, written as 0xE8 then 0x34.
        int acc = 0, bits = 0;
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Any leftover bits short of a full byte go out as a final, zero-padded byte.
        if (bits > 0) pdu.write(acc & 0xFF);
        return pdu.toByteArray();
    }
}
