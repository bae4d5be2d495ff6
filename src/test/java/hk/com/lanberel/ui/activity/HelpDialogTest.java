/*
 * Robolectric tests of when the help dialog appears. Each test moves the main looper's clock in
 * steps measured against ExtendedApplication.helpDialogDelaySeconds, then uses helpDialog() to ask
 * whether the latest dialog is the help one. The first test depends on the app's own first-start
 * state. The other three arm that state again with markHelpDialogPending before acting, so this
 * pending flag is the state the tests share. Those three cover the ways the pending help is used
 * up or kept: a push page handling a notification, quitting before the delay, and a start from a
 * notification.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.LoginHost;
import hk.com.lanberel.boa.trade.R;

/**
 * The one-time help page: after the app's first start the pre-login screen shows it after helpDialogDelaySeconds
 * seconds; Close ends it. One process for all tests: the first start comes first (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpDialogTest {

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    /**
     * Only the latest dialog is examined, and it counts as the help dialog only when it holds the
     * webView_dialog view; any other latest dialog, or none at all, gives null.
     */
    private static Dialog helpDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.findViewById(R.id.webView_dialog) != null ? d : null;
    }

    @Test
    public void firstStartShowsTheHelpOnceAfterTheDelayAndCloses() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.launch();
        // Stops 500 ms short of the delay (with a 3-second delay, at 2500 ms), when the dialog
        // must not be up yet.
        ShadowLooper.idleMainLooper(ExtendedApplication.helpDialogDelaySeconds * 1000L - 500, TimeUnit.MILLISECONDS);
        assertNull(helpDialog());
        // The last 500 ms bring the clock to exactly the full delay, so the dialog has to be
        // showing at that moment and no later.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog help = helpDialog();
        assertNotNull(help);
        String url = shadowOf((WebView) help.findViewById(R.id.webView_dialog)).getLastLoadedUrl();
        // The URL doubles as the failure message; startsWith lets more query parameters follow
        // lang=eng and app_id, which must equal the app's package name.
        assertTrue(url, url.startsWith(LoginHost.servers.http.base() + "/help.html?lang=eng&app_id=" + main.getPackageName()));
        help.findViewById(R.id.btn_dialog).performClick();
        assertFalse(help.isShowing());
        // once: switching pages does not bring it back
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_login_title_text);
        // A whole further delay after the page switch, which is long enough for a second help
        // dialog to appear if one had been scheduled.
        ShadowLooper.idleMainLooper(ExtendedApplication.helpDialogDelaySeconds * 1000L, TimeUnit.MILLISECONDS);
        // Checks identity rather than non-null: the latest dialog is still the closed one, so no
        // new help dialog was created.
        assertTrue(helpDialog() == help);
    }

    @Test
    public void notificationTappedWhileThePushPageIsOpenIsHandled() throws Exception {
        // The first test used up the first start's pending help, so it is armed again here.
        ExtendedApplication.getInstance().markHelpDialogPending();
        // the push page is open (no notification opened it); a tapped notification brings it its new intent
        ActivityController<PushResultActivity> page = Robolectric.buildActivity(PushResultActivity.class).setup();
        assertFalse(page.get().isFinishing());
        // newIntent hands the intent to the page that is already running rather than starting
        // another one.
        page.newIntent(new Intent().putExtra(com.tencent.android.tpush.XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"type\":\"TRADE\"}"));
        assertFalse(ExtendedApplication.isHelpDialogPending());
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void quittingBeforeTheDelayLeavesTheHelpToTheNextStart() throws Exception {
        ExtendedApplication.getInstance().markHelpDialogPending();
        // Finishing the screen before its delay must drop the scheduled dialog but keep the
        // pending flag, which the second launch then turns into a shown dialog.
        LoginHost.launch().finish();
        ShadowLooper.idleMainLooper(ExtendedApplication.helpDialogDelaySeconds * 1000L, TimeUnit.MILLISECONDS);
        assertNull(helpDialog());
        LoginHost.launch();
        ShadowLooper.idleMainLooper(ExtendedApplication.helpDialogDelaySeconds * 1000L, TimeUnit.MILLISECONDS);
        assertNotNull(helpDialog());
    }

    @Test
    public void startFromANotificationShowsNoHelp() throws Exception {
        ExtendedApplication.getInstance().markHelpDialogPending(); // the drawer's switch-server button turns it on again
        // the notification's tap opens the push page with the message's custom content
        Intent tap = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PushResultActivity.class)
                .putExtra("type", "{\"type\":\"TRADE\"}");
        // The push page is built first, with its content under the "type" extra; the pre-login
        // screen is launched only afterwards.
        Robolectric.buildActivity(PushResultActivity.class, tap).setup();
        LoginHost.launch();
        // Runs one second past the delay, then idle() runs anything still queued at that time, so
        // a late dialog would still be caught.
        ShadowLooper.idleMainLooper(ExtendedApplication.helpDialogDelaySeconds * 1000L + 1000, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(helpDialog());
    }
}
