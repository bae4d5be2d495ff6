/*
 * Runs the authenticator against local HTTP services that are started for each test. TokenServer's
 * behaviour is switched through static fields: downloads can be suspended, and both the latest and
 * the oldest supported version can be set. device() starts the services, points the host at them
 * and installs it; processEnds() restores the static fields and stops everything. Tests drive the
 * real screens, use get() as the browser for the registration pages, and check dialogs,
 * preferences, the account database and the intents that are started.
 */
package hk.com.lanberel.LanberelAuthenticator;

import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider;
import hk.com.lanberel.boa.trade.R;
import stubs.server.StandInServers;
import stubs.server.TokenServer;

/** The authenticator against the token stand-in: the retry of a failed token download, the version check on its first screen, and the update of the brokers' details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AuthenticatorApplication.class)
public class TokenUpdateTest {

    /**
     * Started fresh in device() and stopped in processEnds(); it supplies the base URL that
     * expected links are built from and the registered accounts used by the token check.
     */
    private StandInServers servers;

    @Before
    public void device() throws Exception {
        servers = StandInServers.start(0, 0, 0, 0);
        // The host is pointed at this run's servers before install, so the installed app talks to
        // them.
        AuthenticatorHost.pointAt(servers);
        AuthenticatorHost.install();
    }

    @After
    public void processEnds() throws Exception {
        // These fields are static, so the defaults the other tests assume are put back here:
        // downloads on, latest 1.0, oldest supported 0.9. This runs even after a failed assertion.
        TokenServer.downloadsSuspended = false;
        TokenServer.latestVersion = "1.0";
        TokenServer.oldestSupportedVersion = "0.9";
        servers.stop();
        AuthenticatorHost.uninstall();
    }

    /**
     * Launches the PIN screen and idles 500 ms so its start-up, including the version check, has
     * run before the caller looks at it.
     */
    private static LanberelInputPasswordActivity firstScreen() {
        LanberelInputPasswordActivity screen = Robolectric.buildActivity(LanberelInputPasswordActivity.class).setup().get();
        idle(500);
        return screen;
    }

    /** The browser: a GET without following redirects; the Location of a redirect, or the body. */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 Location (the address the app's WebView would be
        // sent to) comes back as the result.
        c.setInstanceFollowRedirects(false);
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        try (InputStream in = c.getInputStream()) {
            // readAllBytes needs Java 9 or later; the body is decoded as UTF-8.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static String message(AlertDialog dialog) {
        // Reads the dialog's message view directly, which gives the text the dialog actually
        // shows.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aFailedTokenDownloadIsKeptAndRetried() throws Exception {
        LanberelFragmentMainActivity main = AuthenticatorHost.unlock("135790");
        // The scanner action opens the registration view, which is then reached through the static
        // mRegistrationView.
        main.findViewById(R.id.action_qrscanner).performClick();
        idle(200);
        LanberelRegistrationView view = LanberelFragmentMainActivity.mRegistrationView;
        ((EditText) view.findViewById(R.id.RegistrationBICEditText)).setText("LANBEREL");
        view.findViewById(R.id.RegistrationBICconfirmBtn).performClick();
        idle(500);
        WebView web = (WebView) view.findViewById(R.id.RegistrationWebViewView);
        String page = shadowOf(web).getLastLoadedUrl();
        String dir = page.substring(0, page.lastIndexOf('/') + 1);
        // Submits the registration login as the browser would, with the test client's account and
        // password.
        String otpPage = get(dir + "SoftwareTokenRegistration_OTPWebView.aspx?site=LANBEREL&lang=eng&cacc=C1004&pwd=pass1004");
        // (?s) lets .* span lines, so the whole page is replaced by the digits of the hidden ref
        // field; if there is no such field, the page comes back unchanged and the verify step
        // below fails.
        String ref = otpPage.replaceAll("(?s).*name=\"ref\" value=\"(\\d+)\".*", "$1");
        // Verifies with the OTP last texted for C1004; the result is the redirect target that
        // leads to the token download.
        String finalPage = get(dir + "SoftwareTokenRegistration_Verify.aspx?lang=eng&ref=" + ref + "&otp=" + TokenServer.lastSms("C1004"));

        // the download service is down: the app says so, offers Retry and keeps the request
        TokenServer.downloadsSuspended = true;
        // Handing that URL to the WebViewClient plays the navigation the real WebView would make,
        // so the app starts the download itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, finalPage);
        idle(500);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.error_reg_download_token), message(failed));
        // The failed request is kept under retryUrlNameKey with retry=true appended, and it is
        // emptied again once a retry succeeds, as checked further down.
        String kept = AppUtils.getInstance().getStringPref(main, AppUtils.retryUrlNameKey);
        assertTrue(kept, kept.startsWith(servers.http.base() + "/mts.web/st/token_download?site_id=LANBEREL&") && kept.endsWith("&retry=true"));

        // it is back: Retry downloads the token and the account is saved with codes the trade server accepts
        TokenServer.downloadsSuspended = false;
        // The negative button is the Retry offered by the failure dialog.
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.message_new_pin_added), message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // Once the kept URL is gone, getStringPref gives an empty string, not null.
        assertEquals("", AppUtils.getInstance().getStringPref(main, AppUtils.retryUrlNameKey));
        List<String> names = new ArrayList<String>();
        AppContextProvider.getAccountDbFor(main).listAccounts(names);
        assertEquals(1, names.size());
        // A code generated on the device for C1004 must be accepted by the token server for the
        // account it registered, which ties the downloaded secret to the one the server holds.
        assertTrue(TokenServer.accepts(servers.accounts.get("C1004"), AuthenticatorHelper.generateToken(main, "", "C1004")));
    }

    @Test
    public void anUpdateTheServerRefusesIsToldAsFailed() throws Exception {
        LanberelFragmentMainActivity main = AuthenticatorHost.unlock("135790");
        // The cached update address for C1004 is pointed at a path the server refuses, so the
        // update started from Settings fails.
        AppUtils.urlCache.put("C1004", servers.http.base() + "/moved/broker_info?registration_id=R00001");
        main.findViewById(R.id.action_setting).performClick();
        idle(200);
        // The update button is in the settings view, reached through the static mSettingView.
        LanberelFragmentMainActivity.mSettingView.findViewById(R.id.UpdateInfoSettingButton).performClick();
        idle(200);
        assertEquals(main.getString(R.string.error_http_error), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aNewerVersionIsOfferedAndAnUnsupportedOneMustUpgrade() {
        // 1.0 is the latest: the PIN pad, no dialog
        assertNotNull(firstScreen().findViewById(R.id.t9_key_ok));

        // 1.1 is out: an offer that can be declined, after which the PIN pad shows
        TokenServer.latestVersion = "1.1";
        LanberelInputPasswordActivity screen = firstScreen();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.message_new_version_upgrade), shadowOf(offer).getMessage().toString());
        // While the offer is showing, the PIN pad's OK key cannot be found on the screen.
        assertEquals(null, screen.findViewById(R.id.t9_key_ok));
        // Declining lets the screen carry on to the pad.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertNotNull(screen.findViewById(R.id.t9_key_ok));

        // 1.0 is no longer supported: Update is the only way on, and it opens the download
        TokenServer.oldestSupportedVersion = "1.1";
        screen = firstScreen();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.message_new_version_upgrade), shadowOf(forced).getMessage().toString());
        // The decline button still exists but is GONE, so the same dialog is used for both cases,
        // with decline removed when the version is below the oldest supported one.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Update starts an ACTION_VIEW intent for the latest version's APK, named after that
        // version, on the servers' base URL.
        Intent download = AuthenticatorHost.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(servers.http.base() + "/apps/download/authenticator-1.1.apk", download.getDataString());
    }
}
