/*
 * Covers the forced-update check the pre-login screen makes when it opens, setting the latest
 * version in LoginPages before starting the app. An older app gets an alert naming the new
 * version, whose OK button finishes the screen and opens the store page. An app already at the
 * latest version gets no alert and stays open.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.LoginHost;
import stubs.server.LoginPages;

/** The forced-update check the pre-login screen makes when it opens, against the stand-in's latest version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    @After
    public void sameVersionAgain() {
        // Puts the latest version back to the app's own, so other tests that open the app see no
        // update alert.
        LoginPages.latestAppVersion = "1.0.1";
    }

    @Test
    public void olderAppIsToldToUpdateAndOkOpensTheStore() throws Exception {
        LoginPages.latestAppVersion = "1.0.2"; // the app is 1.0 build 1: "1.0.1"
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        LoginHost.waitFor("update alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString(), shadowOf(alert).getMessage().toString().contains("1.0.2"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void latestAppIsLeftAlone() throws Exception {
        // Counts the server's update checks before starting, so the wait below ends only once this
        // launch's check was answered. The looper is then idled so any alert would already be
        // showing before the null check.
        int before = LoginPages.updateChecks.get();
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        LoginHost.waitFor("update check answered", () -> LoginPages.updateChecks.get() > before);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(!main.isFinishing());
    }
}
