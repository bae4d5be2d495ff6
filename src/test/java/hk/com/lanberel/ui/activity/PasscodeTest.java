/*
 * Walks the software-token flow from start to finish against the stub servers. First it sets up a
 * passcode, typed twice with rejected attempts checked on the way. Then it completes the token
 * registration web pages by fetching them over HTTP and handing the final URL to the web view
 * client. After that it gets a code with Get passcode and logs in with that code as the second
 * factor. The helpers type into a field, click and idle the looper, then read and dismiss the
 * latest alert so that each assertion sees only the message from its own step.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import stubs.server.TokenServer;

/** The trading app's software-token screens: passcode set-up with the token registration, then Get passcode and its code as second factor. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * Six digits, the shortest length the set-up screen accepts; the same value is retyped for
     * confirmation and entered again on Get passcode.
     */
    static final String PASSCODE = "246810";

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
        // Set as a JVM system property before any test builds the login page. Nothing here clears
        // it, so it stays set in this JVM after the class ends.
        System.setProperty("boa.passcodeEnabled", "true"); // the setting that offers the passcode on the login page
    }

    @After
    public void endSession() {
        SessionManager.getInstance().resetSession();
    }

    /** The browser: a GET without following redirects; the Location of a redirect, or the body. */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302 gives its Location rather than the target's body;
        // the registration flow needs those URLs. For other statuses the body is read, and
        // HttpURLConnection throws for error statuses.
        c.setInstanceFollowRedirects(false);
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static void type(android.app.Activity screen, int field, int button, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
        // Idles the main looper so the validation alert or next activity the click causes exists
        // before the caller checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String alertAndDismiss() {
        String text = LoginHost.lastAlertText();
        // Dismisses the alert so the next check cannot read the same one again; the text is
        // returned even when there was no alert, in which case it may be null.
        if (LoginHost.lastAlert() != null) LoginHost.lastAlert().dismiss();
        return text;
    }

    @Test
    public void aPasscodeSetUpWithTheTokenRegistrationGetsACodeThatLogsIn() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_login_title_text);
        LoginHost.shown(main, R.id.fingerPrintLogin_registrationView).performClick();

        // set-up: six digits at least, typed twice
        SetupPasscodeActivity setup = LoginHost.next(main, SetupPasscodeActivity.class);
        // Four digits: rejected as too short, with the screen staying open for the retry.
        type(setup, R.id.setup_passcode_input_passcode, R.id.setup_passcode_submit_btn, "2468");
        assertEquals(setup.getString(R.string.login_fringerprint_error_password_too_short), alertAndDismiss());
        type(setup, R.id.setup_passcode_input_passcode, R.id.setup_passcode_submit_btn, PASSCODE);
        SetupPasscodeReActivity again = LoginHost.next(setup, SetupPasscodeReActivity.class);
        // Differs from PASSCODE in the last digit, so the confirmation screen must report a
        // mismatch.
        type(again, R.id.setup_passcode_re_input_passcode, R.id.setup_passcode_re_submit_btn, "246811");
        assertEquals(again.getString(R.string.login_fringerprint_error_password_not_match), alertAndDismiss());
        type(again, R.id.setup_passcode_re_input_passcode, R.id.setup_passcode_re_submit_btn, PASSCODE);

        // the broker's registration pages: account and password, the SMS one-time password, then the final page
        SetupPasscodeRegistrationActivity registration = LoginHost.next(again, SetupPasscodeRegistrationActivity.class);
        WebView web = registration.findViewById(R.id.contentWebView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(LoginHost.servers.http.base() + "/mts.web/Web2/front/ST/SoftwareTokenRegistrationWebView.aspx?site=LANBEREL&lang=eng"));
        // Cuts after the last '/', so the sibling registration pages resolve in the same directory
        // as the first page.
        String dir = page.substring(0, page.lastIndexOf('/') + 1);
        String otpPage = get(dir + "SoftwareTokenRegistration_OTPWebView.aspx?site=LANBEREL&lang=eng&cacc=C1004&pwd=pass1004");
        // Pulls the digits of the hidden "ref" field; if the pattern does not match, replaceAll
        // returns the whole page unchanged and the verify request fails.
        String ref = otpPage.replaceAll("(?s).*name=\"ref\" value=\"(\\d+)\".*", "$1");
        // The verify request carries the ref and the last SMS code the token server sent to C1004;
        // `get` returns the redirect's Location when there is one.
        String finalPage = get(dir + "SoftwareTokenRegistration_Verify.aspx?lang=eng&ref=" + ref + "&otp=" + TokenServer.lastSms("C1004"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, finalPage);
        LoginHost.waitFor("token downloaded", () -> LoginHost.lastAlert() != null);
        assertEquals(registration.getString(R.string.message_new_pin_added), LoginHost.lastAlertText());
        // Confirming the new-token alert must close the registration screen, once the looper has
        // run.
        LoginHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(registration.isFinishing());

        // back on the login page: Get passcode asks for the passcode and shows the token's code
        LoginHost.shown(main, R.id.fingerPrintLogin_passcodeButton).performClick();
        GetPasscodeActivity getPasscode = LoginHost.next(main, GetPasscodeActivity.class);
        // A wrong passcode must be rejected before any code is shown.
        type(getPasscode, R.id.login_fringerprint_get_passcode_textview, R.id.get_passcode_submit_btn, "135790");
        assertEquals(getPasscode.getString(R.string.login_fringerprint_error_invalid_password), alertAndDismiss());
        type(getPasscode, R.id.login_fringerprint_get_passcode_textview, R.id.get_passcode_submit_btn, PASSCODE);
        ShowPasscodeActivity show = LoginHost.next(getPasscode, ShowPasscodeActivity.class);
        String code = ((TextView) show.findViewById(R.id.login_fringerprint_show_passcode_text)).getText().toString();
        assertTrue(code, code.matches("\\d{6}"));
        // The shown code must be six digits and must be accepted by the token server for C1004's
        // account.
        assertTrue(TokenServer.accepts(LoginHost.servers.accounts.get("C1004"), code));

        // the code logs in as the second factor
        LoginHost.typeLogin(main, "C1004", "pass1004");
        LoginHost.waitFor("second-factor dialog", () -> LoginHost.secondFactorDialog() != null);
        Dialog dialog = LoginHost.secondFactorDialog();
        // The dialog must show its token-login view before the code is typed as the second factor.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tokenloginView).getVisibility());
        LoginHost.answerSecondFactor(dialog, code);
        LoginHost.next(main, SecDisclaimerActivity.class);
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("C1004", SessionManager.getInstance().getClientAccCode());
    }
}
