/*
 * Drives the login disclaimer through a real login and checks both ways out of it.
 * disclaimerAfterLogin logs in from the pre-login screen and waits until the merged HTML carries
 * the extra part, and every test starts from it. endSession resets the shared SessionManager after
 * each test, so the next one begins logged out. One test checks the page layout, that Back is
 * ignored and that Agree reaches the post-login screen. The other checks that Disagree finishes
 * the screen and logs out without opening anything.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;

/** The login disclaimer (SecDisclaimerActivity over DisclaimerActivity): both HTML parts merged, Agree and Disagree. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    @After
    public void endSession() {
        SessionManager.getInstance().resetSession();
    }

    private static SecDisclaimerActivity disclaimerAfterLogin() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        LoginHost.typeLogin(main, "C1001", "pass1001");
        SecDisclaimerActivity disclaimer = LoginHost.next(main, SecDisclaimerActivity.class);
        // A non-null page alone is not enough here, because the "disclaimer-extra" check makes
        // sure the second part has been merged in before any test reads the HTML.
        LoginHost.waitFor("both parts", () -> LoginHost.disclaimerHtml(disclaimer) != null
                && LoginHost.disclaimerHtml(disclaimer).contains("disclaimer-extra"));
        return disclaimer;
    }

    @Test
    public void bothPartsAreShownAsOnePageAndAgreeOpensTheMainScreen() throws Exception {
        SecDisclaimerActivity disclaimer = disclaimerAfterLogin();
        String html = LoginHost.disclaimerHtml(disclaimer);
        int main = html.indexOf("for reference only"), extra = html.indexOf("Keep your password"), end = html.indexOf("</body>");
        // Main text must come before the extra text, which must come before the only </body>. No
        // second </body> may follow, which is what shows the two documents were joined into one
        // page rather than placed one after the other whole.
        assertTrue(html, main > 0 && extra > main && end > extra && html.indexOf("</body>", end + 1) < 0);
        disclaimer.onBackPressed(); // ignored: the user must agree or disagree
        assertFalse(disclaimer.isFinishing());
        BOAAfterLoginMainActivity after = LoginHost.agree(disclaimer);
        assertNotNull(after);
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void disagreeEndsTheSession() throws Exception {
        SecDisclaimerActivity disclaimer = disclaimerAfterLogin();
        assertTrue(SessionManager.getInstance().isLoggedIn());
        disclaimer.findViewById(R.id.disagreeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(disclaimer.isFinishing());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // Disagree must end the flow here and start no next screen.
        assertTrue(shadowOf(disclaimer).peekNextStartedActivity() == null);
    }
}
