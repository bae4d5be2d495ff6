/*
 * Robolectric tests that log in through LoginHost, open settings pages, and check both the screen
 * and the state the servers recorded (LoginHost.servers.accounts, PushHttp.devices, ThemeManager).
 * The static helpers are the shared steps. settings logs in and opens the page, tap clicks a shown
 * view and drains the main looper, texts gathers every on-screen text, and change fills and
 * submits the password form. Results that depend on a server reply are polled with
 * LoginHost.waitFor rather than read after a single idle. Accounts and app settings carry over
 * from one test to the next. That is why password changes are undone in finally blocks, and
 * english() resets the language and the session after each test.
 */
package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.PushMessageActivity;
import hk.com.lanberel.ui.activity.PushResultActivity;
import hk.com.lanberel.ui.activity.SecChange2ndPasswordActivity;
import hk.com.lanberel.ui.activity.SecChangePasswordActivity;
import hk.com.lanberel.ui.receiver.XingeCustomReceiver;
import hk.com.lanberel.util.DeviceInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.server.PushHttp;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.ThemeManager;

import static org.robolectric.Shadows.shadowOf;

/** The settings page (after-login page 9), from the start: language, rise/fall colours, change password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
        // Set before any test: the push address points at the HTTP server's /push/ path, and the
        // push tests later read what reached it from PushHttp.devices.
        System.setProperty("boa.push.url", LoginHost.servers.http.base() + "/push/");
    }

    @After
    public void english() {
        // Language setting 1 is the one languageSwitchReopensTheScreenInTheNewLanguage expects at
        // its start, where "Watchlist" must be on screen; resetting the session makes every test
        // log in afresh.
        AppLanguage.getInstance().setCurrentAppLanguage(1);
        SessionManager.getInstance().resetSession();
    }

    /**
     * The drawer row switches the after-login activity to its settings page, so the activity
     * returned is the one now showing that page.
     */
    static BOAAfterLoginMainActivity settings(String user, String pwd) throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn(user, pwd);
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_setting_title_text);
        return main;
    }

    static void tap(Activity a, int id) {
        View v = LoginHost.shown(a, id);
        // When LoginHost.shown finds no view, the test fails here and names the resource entry,
        // instead of failing with a NullPointerException on the click.
        assertTrue("shown: " + a.getResources().getResourceEntryName(id), v != null);
        v.performClick();
        // Draining the main looper lets work posted by the click, such as a page switch, run
        // before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(View v, List<String> out) {
        // Every TextView counts, Buttons and EditTexts included, since they extend it; children
        // are visited depth first, and all texts are added to out, which is also the return value.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void languageSwitchReopensTheScreenInTheNewLanguage() throws Exception {
        BOAAfterLoginMainActivity main = settings("C1001", "pass1001");
        assertTrue(texts(main.getWindow().getDecorView(), new ArrayList<String>()).contains("Watchlist"));
        // After tcSetButton the screen reopens as a new activity, which LoginHost.next returns;
        // the old activity is not checked again.
        tap(main, R.id.tcSetButton);
        BOAAfterLoginMainActivity again = LoginHost.next(main, BOAAfterLoginMainActivity.class);
        List<String> shown = texts(again.getWindow().getDecorView(), new ArrayList<String>());
        // The collected list is the failure message; the check needs the Chinese tab labels and
        // the Chinese credit line, and the next assertion needs every English label to be gone.
        assertTrue(shown.toString(), shown.contains("自選股") && shown.contains("投資組合") && shown.contains("市場數據由 Lanberel 提供"));
        assertFalse(shown.contains("Watchlist") || shown.contains("Portfolio"));
    }

    @Test
    public void riseFallColourChoiceSwapsTheColours() throws Exception {
        BOAAfterLoginMainActivity main = settings("C1001", "pass1001");
        int up = ThemeManager.getInstance().getUpTextColour(), down = ThemeManager.getInstance().getDownTextColour();
        // If the two colours were equal, the swap below could not be seen.
        assertNotEquals(up, down);
        // cnStyleSetButton swaps rise and fall, so the old down colour becomes up and the old up
        // colour becomes down; tcStyleSetButton then brings up back to its first value.
        tap(main, R.id.cnStyleSetButton);
        assertEquals(down, ThemeManager.getInstance().getUpTextColour());
        assertEquals(up, ThemeManager.getInstance().getDownTextColour());
        tap(main, R.id.tcStyleSetButton);
        assertEquals(up, ThemeManager.getInstance().getUpTextColour());
    }

    /** Themes other than 10 and 12 (e.g. 100, the alternate default) show rise and fall in the theme-3 colours. */
    @Test
    public void otherThemesShowRiseAndFallInTheThemeThreeColours() {
        // The current theme is saved so that finally restores it even when an assertion fails; the
        // colours read under theme 12 are the expected values for theme 100.
        int theme = AppSettings.getInstance().getThemeSetting();
        try {
            AppSettings.getInstance().setThemeSetting(12);
            int up = ThemeManager.getInstance().getUpTextColour(), down = ThemeManager.getInstance().getDownTextColour();
            AppSettings.getInstance().setThemeSetting(100);
            assertEquals(up, ThemeManager.getInstance().getUpTextColour());
            assertEquals(down, ThemeManager.getInstance().getDownTextColour());
        } finally {
            AppSettings.getInstance().setThemeSetting(theme);
        }
    }

    /**
     * The new password goes into both the new and the confirm field, so only the old one can be
     * refused; nothing is idled here, and callers wait for the outcome themselves.
     */
    static void change(SecChangePasswordActivity page, String old, String neu) {
        ((EditText) page.findViewById(R.id.oldPasswordEditText)).setText(old);
        ((EditText) page.findViewById(R.id.newPasswordEditText)).setText(neu);
        ((EditText) page.findViewById(R.id.confirmNewPasswordEditText)).setText(neu);
        page.findViewById(R.id.changePasswordButton).performClick();
    }

    @Test
    public void changePasswordRefusesAWrongOldOneAndTheNewOneLogsIn() throws Exception {
        BOAAfterLoginMainActivity main = settings("C1002", "pass1002");
        tap(main, R.id.changePasswordSettingButton);
        final SecChangePasswordActivity page = LoginHost.next(main, SecChangePasswordActivity.class);
        change(page, "wrong99", "newpass1002");
        // The refusal comes from the server, so the test waits until an alert is showing instead
        // of reading one straight away.
        LoginHost.waitFor("refusal", () -> LoginHost.lastAlert() != null && LoginHost.lastAlert().isShowing());
        String refusal = LoginHost.lastAlertText();
        // The refused attempt must leave the account's password on the server unchanged.
        assertEquals("pass1002", LoginHost.servers.accounts.get("C1002").password);
        LoginHost.lastAlert().dismiss();
        change(page, "pass1002", "newpass1002");
        // Success is seen first in the server's record and then in the page finishing.
        LoginHost.waitFor("password changed", () -> "newpass1002".equals(LoginHost.servers.accounts.get("C1002").password));
        LoginHost.waitFor("change password page closes", page::isFinishing);
        assertTrue(refusal, refusal != null && refusal.length() > 0);
        try {
            // Logging in with the new password proves the change reached the server; finally puts
            // the old password back whatever happens.
            LoginHost.logIn("C1002", "newpass1002");
            assertTrue(SessionManager.getInstance().isLoggedIn());
        } finally {
            LoginHost.servers.accounts.get("C1002").password = "pass1002"; // other tests log in with it
        }
    }

    @Test
    public void pushBindingTurnsOnAndOffForTheAccountAndBackSavesTheMessageTypes() throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
        // Extras as the settings page sets them: back button and title shown, menu hidden.
        Intent intent = new Intent(main, PushMessageActivity.class).putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true)
                .putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true).putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false); // as the settings page opens it
        final PushMessageActivity page = Robolectric.buildActivity(PushMessageActivity.class, intent).setup().get();
        // DeviceInfo.getUniqueId() is the key under which PushHttp.devices holds this device's
        // binding, mapping and message types.
        final String device = DeviceInfo.getUniqueId();
        // When the page opens, it must show the disable choice checked and must already have
        // reported the device to the push server.
        LoginHost.waitFor("bind status shown", () -> ((android.widget.RadioButton) page.findViewById(R.id.BigSwitchPushMessageDisableButton)).isChecked()
                && PushHttp.devices.containsKey(device));
        page.findViewById(R.id.BigSwitchPushMessageEnableButton).performClick();
        LoginHost.waitFor("device bound", () -> PushHttp.devices.get(device).bound);
        // The mapping is the account code plus "_", the same form as the PushAccountPrefix that
        // the trade server puts in user_setting for a logged-in account.
        assertEquals("C1001_", PushHttp.devices.get(device).mapping);
        // Binding the device shows the trade message rows.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tradeMessageLayout).getVisibility());
        page.findViewById(R.id.BigSwitchPushMessageDisableButton).performClick();
        LoginHost.waitFor("device unbound", () -> !PushHttp.devices.get(device).bound);
        // Unbinding hides the rows with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tradeMessageLayout).getVisibility());
        page.findViewById(R.id.BigSwitchPushMessageEnableButton).performClick();
        LoginHost.waitFor("device bound again", () -> PushHttp.devices.get(device).bound);
        // The price-message choice is saved on leaving: after the back button, the wait checks
        // that PALERT became "N".
        page.findViewById(R.id.priceMessageLayoutDisableButton).performClick();
        tap(page, R.id.backActionButton);
        LoginHost.waitFor("price messages saved off", () -> "N".equals(PushHttp.devices.get(device).types.get("PALERT")));

        // opened again on a slow line: the page's 300 ms check runs before the bind status comes; the reply shows the rows
        final PushMessageActivity again;
        synchronized (PushHttp.devices) { // the push server answers once this is left
            again = Robolectric.buildActivity(PushMessageActivity.class, intent).setup().get();
            // Idling inside the synchronized block is what holds the reply back: the 300 ms of
            // looper time pass while the push server cannot answer.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        LoginHost.waitFor("rows of the bound account shown", () -> again.findViewById(R.id.tradeMessageLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheApp() throws Exception {
        LoginHost.startApp();
        Context app = RuntimeEnvironment.getApplication();
        // An explicit broadcast to XingeCustomReceiver, carrying a title, content and custom
        // content, imitates a delivered push message.
        Intent push = new Intent().setComponent(new ComponentName(app, XingeCustomReceiver.class))
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "Order filled")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "Bought 500 0005 at 62.10")
                .putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"type\":\"TRADE\"}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // Group summaries are skipped so that the notification checked is the message's own; if
        // several match, the last one wins.
        for (Notification n : shadowOf(nm).getAllNotifications())
            if ("Bought 500 0005 at 62.10".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                    && (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) shown = n;
        assertTrue(shown != null);
        assertEquals("Order filled", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The intent saved in the notification's PendingIntent must open PushResultActivity; the
        // page is then started with that same intent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PushResultActivity.class.getName(), tap.getComponent().getClassName());
        hk.com.lanberel.ExtendedApplication.getInstance().markHelpDialogPending();
        PushResultActivity opened = Robolectric.buildActivity(PushResultActivity.class, tap).setup().get();
        // Started from the notification's own intent, the page stays open.
        assertFalse(opened.isFinishing());
        assertFalse(hk.com.lanberel.ExtendedApplication.isHelpDialogPending()); // a typed message clears the pending help dialog
    }

    @Test
    public void secondPasswordChangeIsAccepted() throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("C1002", "pass1002");
        final SecChange2ndPasswordActivity page = Robolectric.buildActivity(SecChange2ndPasswordActivity.class,
                new Intent(main, SecChange2ndPasswordActivity.class)).setup().get(); // as the settings page opens it
        try {
            ((EditText) page.findViewById(R.id.regPwTF1)).setText("97531864");
            ((EditText) page.findViewById(R.id.regPwTF2)).setText("97531864");
            page.findViewById(R.id.change2ndPasswordButton).performClick();
            // Success is seen in the server's record of the second password and then in the page
            // closing; finally restores the account's second password even when either wait fails.
            LoginHost.waitFor("second password changed", () -> "97531864".equals(LoginHost.servers.accounts.get("C1002").secondPassword));
            LoginHost.waitFor("second password page closes", page::isFinishing);
        } finally {
            LoginHost.servers.accounts.get("C1002").secondPassword = "24681357";
        }
    }
}
