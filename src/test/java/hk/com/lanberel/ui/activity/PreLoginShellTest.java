/*
 * Checks the shell shown before login using the main activity that LoginHost starts. One test
 * works the drawer rows and the back key across the page stack. Another covers the home tiles and
 * their external-browser prompt, and the last covers the footer disclaimer link. Pages are
 * detected by whether a view unique to them is currently shown, and the looper is idled after each
 * action so that fragment changes have finished.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.fragment.MenuBarFragment;
import hk.com.lanberel.ui.list.DrawerAdapter;

/** The pre-login shell: drawer rows open their pages, the footer's disclaimer link, back walks the pages then asks to quit. */
@RunWith(RobolectricTestRunner.class)
public class PreLoginShellTest {

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    private static void back(BOABeforeLoginMainActivity main) {
        // Only a key-down event is dispatched; the idle lets any resulting fragment pop or dialog
        // finish before the caller checks.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerRowsOpenPagesAndBackWalksThemThenAsksToQuit() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        ListAdapter rows = ((ListView) main.findViewById(R.id.leftDrawerList)).getAdapter();
        // Three drawer rows, with login at index 1 and settings at index 2.
        assertEquals(3, rows.getCount());
        DrawerAdapter drawer = (DrawerAdapter) rows;
        assertEquals(1, drawer.indexOfTitle(main.getString(R.string.leftdrawer_login_title_text)));
        assertEquals(2, drawer.indexOfTitle(main.getString(R.string.leftdrawer_setting_title_text)));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.menubarFragment) instanceof MenuBarFragment);
        // home page: its tiles and the footer's "provided by" text
        assertNotNull(LoginHost.shown(main, R.id.kimengHomeGridView));
        assertEquals(main.getString(R.string.disclaimer_providedby_lanberel),
                ((TextView) main.findViewById(R.id.rightFooterBarTimeTextView)).getText().toString());

        LoginHost.tapDrawerRow(main, R.string.leftdrawer_login_title_text);
        assertNotNull(LoginHost.shown(main, R.id.passwordEditText));
        // Opening a page replaces the home page, so its grid must no longer be shown.
        assertNull(LoginHost.shown(main, R.id.kimengHomeGridView));
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_setting_title_text);
        assertNotNull(LoginHost.shown(main, R.id.languageSettingSegmentGroup));
        assertNull(LoginHost.shown(main, R.id.passwordEditText));

        // Back pops pages in reverse order: settings back to login, then login back to home. Home
        // is still not finishing at that point.
        back(main);
        assertNotNull(LoginHost.shown(main, R.id.passwordEditText));
        back(main);
        assertNotNull(LoginHost.shown(main, R.id.kimengHomeGridView));
        assertFalse(main.isFinishing());
        // A third back press on the home page does not finish the activity; it shows the quit
        // confirmation instead.
        back(main);
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.alert_really_quit), shadowOf(quit).getMessage().toString());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        // Quitting from before login leaves no session behind.
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void homeTileAsksThenOpensItsPageInTheBrowserAndHomeButtonsOpenPages() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        android.widget.GridView tiles = LoginHost.shown(main, R.id.kimengHomeGridView);
        assertEquals(6, tiles.getAdapter().getCount());
        // Clicks the third of the six tiles; the external-browser confirmation must appear before
        // anything is started.
        tiles.performItemClick(tiles.getChildAt(2), 2, tiles.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.external_browser_msg), LoginHost.lastAlertText());
        LoginHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        // The browser intent's data must begin with that tile's redirect address, with id=3 and
        // the app's package name, and end with a device_id parameter.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(
                "https://ws.broker.example:9443/r/rd?platform=Android&id=3&lang=en&app_id=" + main.getPackageName() + "&device_id="));

        LoginHost.shown(main, R.id.settingButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(LoginHost.shown(main, R.id.languageSettingSegmentGroup));
    }

    @Test
    public void footerDisclaimerLinkOpensTheDisclaimerPage() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        main.findViewById(R.id.leftFooterBarDisclaimerButton).performClick();
        SecWebViewActivity page = LoginHost.next(main, SecWebViewActivity.class);
        // The URL comes from the started page's own intent extra and must point at the English
        // disclaimer on the stub server.
        String url = page.getIntent().getStringExtra(SecWebViewActivity.CONTENT_URL_KEY);
        assertTrue(url, url.startsWith(LoginHost.servers.http.base() + "/disclaimer?lang=eng"));
        // Loading may happen after the activity is built, so the test polls until the WebView has
        // recorded a URL.
        LoginHost.waitFor("page load", () -> shadowOf((WebView) page.findViewById(R.id.contentWebView)).getLastLoadedUrl() != null);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.contentWebView)).getLastLoadedUrl().startsWith(LoginHost.servers.http.base() + "/disclaimer"));
    }
}
