/*
 * Tests login from the pre-login screen. typeLogin fills and submits the form, promptAfter waits
 * for the resulting alert and returns its text, and logIn goes all the way to the after-login
 * activity. Each test ends by setting the app language back with setCurrentAppLanguage(1),
 * resetting the session and zeroing C1001's failed login counter. Without that, the Chinese test's
 * language change and the wrong password test's failed login count would carry into later tests.
 */
package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.BOABeforeLoginMainActivity;
import stubs.server.Accounts;

/** Login from the start of the app (SecNoLogoLoginFragment over LoginFragment2) against the stand-in trade server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs once before any test, ahead of every LoginHost call and every read of
     * LoginHost.servers.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    @After
    public void endSession() {
        hk.com.lanberel.util.AppLanguage.getInstance().setCurrentAppLanguage(1);
        SessionManager.getInstance().resetSession();
        LoginHost.servers.accounts.get("C1001").failedLogins = 0;
    }

    /**
     * Returns the text of whichever alert LoginHost reports last once one exists; it does not
     * check which submission produced it.
     */
    private static String promptAfter(BOABeforeLoginMainActivity main, String user, String password) throws Exception {
        LoginHost.typeLogin(main, user, password);
        LoginHost.waitFor("prompt", () -> LoginHost.lastAlert() != null);
        return LoginHost.lastAlertText();
    }

    @Test
    public void emptyUserIdAndWrongPasswordGetThePromptAndNoSession() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        // An empty user id gets the same invalid password text as a wrong password.
        assertEquals(main.getString(R.string.etoee_invalid_password), promptAfter(main, "", "pass1001"));
        assertFalse(SessionManager.getInstance().isLoggedIn());

        LoginHost.lastAlert().dismiss();
        Accounts.Account c1001 = LoginHost.servers.accounts.get("C1001");
        // The counter is read after the empty id attempt, so only the wrong password attempt is
        // counted: failed + 1.
        int failed = c1001.failedLogins;
        // the stand-in's "Invalid password" is shown as the app's own text for it
        assertEquals(main.getString(R.string.etoee_invalid_password), promptAfter(main, "c1001", "wrong"));
        assertEquals(failed + 1, c1001.failedLogins);
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // page_1 is still visible, so the pre-login screen has not moved on.
        assertTrue(main.getFragmentManager().findFragmentByTag("page_1").isVisible());
    }

    @Test
    public void rightPasswordShowsDisclaimerAndAgreeOpensTheMainScreen() throws Exception {
        // Logging in with lower case c1001 yields the session account code C1001.
        BOAAfterLoginMainActivity main = LoginHost.logIn("c1001", "pass1001");
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("C1001", SessionManager.getInstance().getClientAccCode());
        assertFalse(main.isFinishing());
    }

    @Test
    public void inChineseTheWrongPasswordPromptAndTheChineseDisclaimerAreShown() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_setting_title_text);
        LoginHost.shown(main, R.id.tcSetButton).performClick(); // 繁: the app restarts its pre-login screen
        // From here main is the new instance returned by LoginHost.next, since the screen was
        // restarted.
        main = LoginHost.next(main, BOABeforeLoginMainActivity.class);
        assertEquals("登入名稱或密碼不正確，請再試。", promptAfter(main, "C1001", "wrong"));
        LoginHost.lastAlert().dismiss();

        LoginHost.typeLogin(main, "C1001", "pass1001");
        hk.com.lanberel.ui.activity.SecDisclaimerActivity disclaimer = LoginHost.next(main, hk.com.lanberel.ui.activity.SecDisclaimerActivity.class);
        // The disclaimer HTML arrives later, so the wait checks for one phrase before the other is
        // asserted.
        LoginHost.waitFor("disclaimer", () -> LoginHost.disclaimerHtml(disclaimer) != null && LoginHost.disclaimerHtml(disclaimer).contains("風險披露"));
        assertTrue(LoginHost.disclaimerHtml(disclaimer).contains("本服務的價格及資料僅供參考"));
        // The session holds the account's name as returned while the app is in Chinese.
        assertEquals("陳大文", SessionManager.getInstance().getClientAccName());
    }

    @Test
    public void rememberedUserIdIsFilledInOnTheNextStart() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_login_title_text);
        CheckBox remember = LoginHost.shown(main, R.id.saveUsernameCheckBox);
        // performClick toggles the box, so it is clicked only when unticked. The session reset
        // after logIn makes the next startApp begin logged out.
        if (!remember.isChecked()) remember.performClick();
        LoginHost.logIn("C1001", "pass1001");
        SessionManager.getInstance().resetSession();

        // A fresh start fills the id field from the remembered value and keeps the box ticked.
        main = LoginHost.startApp();
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_login_title_text);
        assertEquals("C1001", ((EditText) LoginHost.shown(main, R.id.usernameEditText)).getText().toString());
        remember = LoginHost.shown(main, R.id.saveUsernameCheckBox);
        assertTrue(remember.isChecked());

        remember.performClick(); // no longer remembered
        // Unticking alone, with no further login, is enough for the next start to show an empty
        // id.
        main = LoginHost.startApp();
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_login_title_text);
        assertEquals("", ((EditText) LoginHost.shown(main, R.id.usernameEditText)).getText().toString());
    }
}
