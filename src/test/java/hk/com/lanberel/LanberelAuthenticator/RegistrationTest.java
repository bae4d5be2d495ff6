/*
 * Walks broker token registration end to end against StandInServers. Before each test the servers
 * are started and the host is pointed at them, installed, unlocked with PIN, and moved to the
 * registration view through the scanner action. The main test enters a broker code and follows the
 * registration pages with a plain HTTP client in the browser's place. It reads the OTP that
 * TokenServer recorded as sent by SMS, then gives the final URL to the web view's client so the
 * app downloads the token. The saved account's code must be accepted for that account and refused
 * for another.
 */
package hk.com.lanberel.LanberelAuthenticator;

import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.uiview.SmsListener;
import hk.com.lanberel.uiview.SmsReceiver;
import stubs.server.StandInServers;
import stubs.server.TokenServer;

/** Broker token registration against the token stand-in: BIC, registration pages, SMS OTP, download, saved account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AuthenticatorApplication.class)
public class RegistrationTest {

    static final String PIN = "135790";
    private StandInServers servers;
    /**
     * The main screen returned by unlock; the tests use it for strings and as the context of the
     * account database.
     */
    private LanberelFragmentMainActivity main;

    @Before
    public void unlocked() throws Exception {
        // Fresh servers for each test; @After stops them before uninstalling the host.
        servers = StandInServers.start(0, 0, 0, 0);
        AuthenticatorHost.pointAt(servers);
        AuthenticatorHost.install();
        // Unlock needs the host installed first. The scanner action then opens the registration
        // view, which the tests reach through the static mRegistrationView field, not through
        // main.
        main = AuthenticatorHost.unlock(PIN);
        main.findViewById(R.id.action_qrscanner).performClick();
        idle(200);
    }

    @After
    public void processEnds() throws Exception {
        servers.stop();
        AuthenticatorHost.uninstall();
    }

    private void enterBrokerCode(String bic) {
        // The view is read from a static field, so it is whichever registration view the main
        // screen last set.
        LanberelRegistrationView view = LanberelFragmentMainActivity.mRegistrationView;
        ((EditText) view.findViewById(R.id.RegistrationBICEditText)).setText(bic);
        view.findViewById(R.id.RegistrationBICconfirmBtn).performClick();
        // idle(500) lets the code lookup and page load finish before a test reads the web view or
        // the latest alert.
        idle(500);
    }

    /** The browser: a GET without following redirects; returns the Location of a redirect, or the body. */
    private static String get(String url) throws Exception {
        // Redirects are not followed, so a 302 comes back as its Location string; the verify
        // step's redirect therefore yields the final page URL. Any other status reads the body,
        // and HttpURLConnection throws IOException on getInputStream for error statuses.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void aKnownBrokerCodeAndTheSmsOtpAddAnAccountWhoseCodesTheTradeServerAccepts() throws Exception {
        enterBrokerCode("LANBEREL");
        WebView web = (WebView) LanberelFragmentMainActivity.mRegistrationView.findViewById(R.id.RegistrationWebViewView);
        String page = shadowOf(web).getLastLoadedUrl();
        // Only a prefix is checked because the lang value follows.
        assertTrue(page, page.startsWith(servers.http.base() + "/mts.web/Web2/front/ST/SoftwareTokenRegistrationWebView.aspx?site=LANBEREL&lang="));
        assertTrue(get(page).contains("name=\"cacc\""));

        // the user fills in the registration page, then the OTP the SMS brought
        String dir = page.substring(0, page.lastIndexOf('/') + 1);
        String otpPage = get(dir + "SoftwareTokenRegistration_OTPWebView.aspx?site=LANBEREL&lang=eng&cacc=C1004&pwd=pass1004");
        // (?s) lets .* cross line breaks, so the whole page is replaced by the digits of the
        // hidden ref field; if the field is missing, replaceAll returns the page unchanged.
        String ref = otpPage.replaceAll("(?s).*name=\"ref\" value=\"(\\d+)\".*", "$1");
        // lastSms returns the OTP that TokenServer recorded for account C1004.
        String finalPage = get(dir + "SoftwareTokenRegistration_Verify.aspx?lang=eng&ref=" + ref + "&otp=" + TokenServer.lastSms("C1004"));
        assertTrue(finalPage, finalPage.contains("SoftwareTokenRegistration_FinalView"));

        // the web view is redirected to the final page: the app downloads the token
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, finalPage);
        idle(500);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(done);
        assertEquals(main.getString(R.string.message_new_pin_added), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // The account list is read only after the confirmation is acknowledged.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);

        List<String> names = new ArrayList<String>();
        AppContextProvider.getAccountDbFor(main).listAccounts(names);
        assertEquals(1, names.size());
        // Stored names are && separated: account, site, broker display name, then a part starting
        // with R.
        assertTrue(names.get(0), names.get(0).startsWith("C1004&&LANBEREL&&Lanberel Securities&&R"));
        String code = AuthenticatorHelper.generateToken(main, "", "C1004");
        assertEquals(6, code.length());
        assertTrue(TokenServer.accepts(servers.accounts.get("C1004"), code));
        // The same code is refused for C1001, so it is tied to the new account's secret and not
        // accepted for any account.
        assertTrue(!TokenServer.accepts(servers.accounts.get("C1001"), code));
    }

    @Test
    public void anSmsEndingInItsCodeFillsTheWholeCode() {
        // The listener currently held in SmsReceiver's private static field; if none is registered
        // this is null and the next call throws NullPointerException.
        SmsListener sms = ReflectionHelpers.getStaticField(SmsReceiver.class, "listener");
        sms.onSmsReceived("Your one-time password is 123456");
        WebView web = (WebView) LanberelFragmentMainActivity.mRegistrationView.findViewById(R.id.RegistrationWebViewView);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The code at the end of the SMS must reach the page as a quoted string in the last script
        // the web view evaluated.
        assertTrue(script, script.contains("'123456'"));
    }

    @Test
    public void anUnknownBrokerCodeGetsTheAppsMessage() throws Exception {
        // An unknown code leaves the app's own validation message in the latest alert.
        enterBrokerCode("NOSUCHBROKER");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        assertEquals(main.getString(R.string.error_reg_input_valid_code),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }
}
