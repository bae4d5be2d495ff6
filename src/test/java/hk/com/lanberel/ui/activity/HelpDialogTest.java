package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.LoginHost;
import hk.com.lanberel.boa.trade.R;

/** The one-time help page: when enabled, the pre-login screen shows it after quoteRefreshInterval seconds; Close ends it. */
@RunWith(RobolectricTestRunner.class)
public class HelpDialogTest {

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    @After
    public void off() {
        ExtendedApplication.getInstance().onHideAds();
    }

    private static Dialog helpDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.findViewById(R.id.webView_dialog) != null ? d : null;
    }

    @Test
    public void enabledHelpShowsOnceAfterTheDelayAndCloses() throws Exception {
        ExtendedApplication.getInstance().onShowAds();
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        ShadowLooper.idleMainLooper(ExtendedApplication.quoteRefreshInterval * 1000L - 500, TimeUnit.MILLISECONDS);
        assertNull(helpDialog());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog help = helpDialog();
        assertNotNull(help);
        String url = shadowOf((WebView) help.findViewById(R.id.webView_dialog)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(LoginHost.servers.http.base() + "/help.html?lang=eng&app_id=" + main.getPackageName()));
        help.findViewById(R.id.btn_dialog).performClick();
        assertFalse(help.isShowing());
        // once: switching pages does not bring it back
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_login_title_text);
        ShadowLooper.idleMainLooper(ExtendedApplication.quoteRefreshInterval * 1000L, TimeUnit.MILLISECONDS);
        assertTrue(helpDialog() == help);
    }

    @Test
    public void helpIsNotShownWhenNotEnabled() throws Exception {
        LoginHost.startApp();
        ShadowLooper.idleMainLooper(ExtendedApplication.quoteRefreshInterval * 1000L + 1000, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(helpDialog());
    }
}
