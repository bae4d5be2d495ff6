package hk.com.lanberel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.BOABeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.BOASplashActivity;
import hk.com.lanberel.ui.activity.DisclaimerActivity;
import hk.com.lanberel.ui.list.DrawerAdapter;
import stubs.server.StandInServers;

/**
 * Plays the host and the user from the app's start to the after-login screen, for tests that need a
 * logged-in app: starts the stand-in servers (once per JVM class loader) and points the app at them
 * (system properties), launches the splash, opens the login page from the left drawer, types the
 * user id and password into the app's own fields, taps Login, answers the second-factor dialog when the
 * account has one, waits for the disclaimer page and taps Agree. Usage:
 *
 * <pre>
 *   &#64;BeforeClass public static void standIns() throws Exception { LoginHost.startStandIns(); }
 *   &#64;Test public void x() throws Exception {
 *       BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
 *       ...
 *   }
 * </pre>
 */
public final class LoginHost {

    /**
     * Set by every launch(), and so by startApp(), and read by lastMain(); it stays null until the
     * first launch and keeps the latest screen across tests in the same class loader.
     */
    private static BOABeforeLoginMainActivity lastMain;

    /** The stand-ins, started by startStandIns() and kept for the JVM class loader (prices still: tick 0). */
    public static StandInServers servers;

    /**
     * Never instantiated; every member is static.
     */
    private LoginHost() {
    }

    /**
     * Starts the stand-ins (once) and sets the system properties that point the app at them
     * (StandInServers.appProperties). Call it from @BeforeClass, so the Application built for each test already
     * reads the stand-in's address.
     */
    public static synchronized StandInServers startStandIns() throws Exception {
        // Only the first call starts servers; later calls reuse them, and synchronized keeps two
        // concurrent first calls from starting two sets.
        if (servers == null) {
            servers = StandInServers.start(0, 0, 0, 0);
            // Nothing else in this class stops the servers, so the hook stops them when the JVM
            // exits.
            Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        }
        // Applied on every call, not only the first, so each caller has the app's properties set
        // even when the servers came from an earlier test class.
        servers.appProperties().forEach(System::setProperty);
        return servers;
    }

    /** Runs the main looper (and the clock) until the condition holds; fails after 20 s of real time. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any idling, so one that already holds returns at once
        // without advancing the clock.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Each pass advances virtual time by 100 ms, then sleeps 20 ms of real time so that
            // threads outside the looper can deliver. Virtual time therefore runs about five times
            // faster than real time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given real time, so that what the stand-ins push after a reply arrives. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Because waitFor gives up after 20 s, any millis above 20000 ends in "timed out waiting
        // for pushes". For example, with 25000 the condition is still false at 20001 ms.
        waitFor("pushes", () -> System.currentTimeMillis() > end);
    }

    /** The next activity the given one started (waiting for it), built and set up as the system would. */
    public static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
        // A one-element array carries the intent out of the lambda, since a lambda can only
        // capture effectively final locals.
        final Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName() + " started from " + from.getClass().getSimpleName(), () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Starts made from the application context land on the Application's queue, not the
            // activity's, so that queue is the fallback.
            if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents for other classes are popped and dropped until one matches. The refill comes
            // only from the activity's queue, even when the first intent came from the
            // Application.
            while (i != null && !expected.getName().equals(i.getComponent().getClassName())) {
                i = shadowOf(from).getNextStartedActivity();
            }
            started[0] = i;
            return i != null;
        });
        // The activity is built with the captured intent so its extras reach it. setup() runs
        // create, start, resume and making it visible, as the system would.
        T activity = Robolectric.buildActivity(expected, started[0]).setup().get();
        // Runs the work the new activity posted during setup, so its views are filled before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The app from its launcher, as launch(); the help page that the first start shows after its delay is
     * closed, as the user does.
     */
    public static BOABeforeLoginMainActivity startApp() throws Exception {
        // Read before launch() builds anything, so the decision reflects the state the app starts
        // from.
        boolean helpDue = ExtendedApplication.isHelpDialogPending();
        BOABeforeLoginMainActivity main = launch();
        if (helpDue) {
            // The delay is in seconds and the looper takes milliseconds: a delay of 3 advances
            // 3000 ms, which lets the posted help dialog appear.
            ShadowLooper.idleMainLooper(ExtendedApplication.helpDialogDelaySeconds * 1000L, TimeUnit.MILLISECONDS);
            // The help dialog is taken to be the newest dialog; its btn_dialog closes it.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        }
        return main;
    }

    /** The app from its launcher (a fresh process: no trade session): splash (permissions granted, 3 s) and then the pre-login main screen. */
    public static BOABeforeLoginMainActivity launch() throws Exception {
        // a new process starts without a trade session
        SessionManager.getInstance().resetSession();
        // Granted before the splash is built, so its permission checks pass without a runtime
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        BOASplashActivity splash = Robolectric.buildActivity(BOASplashActivity.class).setup().get();
        // 3000 ms of virtual time carries the splash past its hand-off, which StartTest pins
        // between 2900 and 3000 ms.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        lastMain = next(splash, BOABeforeLoginMainActivity.class);
        return lastMain;
    }

    /** The pre-login main screen the last startApp() opened. */
    public static BOABeforeLoginMainActivity lastMain() {
        return lastMain;
    }

    /** Taps the drawer row with this title (as the user does after opening the drawer). */
    public static void tapDrawerRow(Activity main, int titleRes) {
        // The row is found by its title text rather than a fixed position, so reordering the
        // drawer does not break callers.
        ListView list = main.findViewById(R.id.leftDrawerList);
        int row = ((DrawerAdapter) list.getAdapter()).indexOfTitle(main.getString(titleRes));
        // The view argument is the child at that index only when that many children are laid out;
        // otherwise null is passed along with the position and id.
        list.performItemClick(list.getChildCount() > row ? list.getChildAt(row) : null, row, list.getItemIdAtPosition(row));
        // Draining the looper lets the chosen page's fragment attach before shown() searches for
        // its fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible view with this id in the current page (the pages of the main screen share ids). */
    public static <V extends View> V shown(Activity activity, int id) {
        // The search starts at the decor view, so it covers the whole window, including the drawer
        // and every page.
        return find(activity.getWindow().getDecorView(), id);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V find(View v, int id) {
        // A view that is not VISIBLE prunes its whole subtree. That is how one id shared by
        // several pages resolves to the page on screen. The search is depth-first in child order
        // and the first match wins; null means no visible match.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The cast is unchecked: a wrong V fails with ClassCastException at the caller's
        // assignment, not here.
        if (v.getId() == id) return (V) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                V found = find(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** From the pre-login screen: login page from the drawer, id and password typed, Login tapped. */
    public static void typeLogin(BOABeforeLoginMainActivity main, String user, String password) {
        // This opens the login page; the fields below exist only after that, and only the visible
        // copies are returned.
        tapDrawerRow(main, R.string.leftdrawer_login_title_text);
        EditText id = shown(main, R.id.usernameEditText);
        EditText pwd = shown(main, R.id.passwordEditText);
        id.setText(user);
        pwd.setText(password);
        // Nothing here waits for the reply; logIn does that next.
        shown(main, R.id.loginButton).performClick();
    }

    /** The second-factor code the user has: the OTP the stand-in "sent" or the account's second password. */
    public static String secondFactorOf(String account) {
        // The OTP is looked up under the upper-cased account, so "c1003" and "C1003" find the same
        // code. The account map is keyed by the account exactly as given.
        String otp = servers.trade.lastOtp(account.toUpperCase());
        // When no OTP was recorded for the account, the account's second password is used instead.
        return otp != null ? otp : servers.accounts.get(account).secondPassword;
    }

    /**
     * Logs the user in from the start of the app and returns the after-login main screen. For accounts
     * with a second factor (C1002 second password, C1003 SMS OTP) it answers the dialog with the code
     * the user has.
     */
    public static BOAAfterLoginMainActivity logIn(String user, String password) throws Exception {
        // Repeat calls reuse the running servers and set the properties again.
        startStandIns();
        BOABeforeLoginMainActivity main = startApp();
        typeLogin(main, user, password);
        // Either outcome ends the wait: the second-factor dialog showing, or main having started
        // an activity. peekNextStartedActivity leaves the intent queued, so next() can still take
        // it.
        waitFor("login reply", () -> secondFactorDialog() != null || shadowOf(main).peekNextStartedActivity() != null);
        if (secondFactorDialog() != null) {
            // The dialog is looked up again rather than stored, so this uses whichever dialog is
            // newest at this point.
            answerSecondFactor(secondFactorDialog(), secondFactorOf(user));
        }
        // Assigning SecDisclaimerActivity to a DisclaimerActivity variable compiles, so it is a
        // subtype; next() waits for exactly that class.
        DisclaimerActivity disclaimer = next(main, hk.com.lanberel.ui.activity.SecDisclaimerActivity.class);
        // The disclaimer's HTML arrives after a server reply; until loadDataWithBaseURL has been
        // called, disclaimerHtml returns null.
        waitFor("disclaimer text", () -> disclaimerHtml(disclaimer) != null);
        return agree(disclaimer);
    }

    /** The second-factor dialog when it is showing, else null. */
    public static Dialog secondFactorDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog counts as the second-factor dialog only if it is the newest, is showing and
        // contains right_button; any other dialog gives null.
        return d != null && d.isShowing() && d.findViewById(R.id.right_button) != null ? d : null;
    }

    /** Types the code into the dialog's field for its mode (the asked characters of a second password) and confirms. */
    public static void answerSecondFactor(Dialog dialog, String code) {
        // The modes are checked in a fixed order, SMS, then email, then token. If none of their
        // views is visible, the dialog is taken to be asking for characters of the second
        // password.
        if (dialog.findViewById(R.id.smsloginView).getVisibility() == View.VISIBLE) {
            ((EditText) dialog.findViewById(R.id.smsloginViewCode)).setText(code);
        } else if (dialog.findViewById(R.id.emailloginView).getVisibility() == View.VISIBLE) {
            ((EditText) dialog.findViewById(R.id.emailloginViewCode)).setText(code);
        } else if (dialog.findViewById(R.id.tokenloginView).getVisibility() == View.VISIBLE) {
            ((EditText) dialog.findViewById(R.id.tokenloginViewCode)).setText(code);
        } else {
            int[] fields = {R.id.secondpwtextfield1, R.id.secondpwtextfield2, R.id.secondpwtextfield3, R.id.secondpwtextfield4,
                    R.id.secondpwtextfield5, R.id.secondpwtextfield6, R.id.secondpwtextfield7, R.id.secondpwtextfield8};
            // Field i gets character i of the code, but only if the field is enabled. For example,
            // with code "ABCDEFGH" and only fields 3 and 6 enabled, secondpwtextfield3 gets "C"
            // and secondpwtextfield6 gets "F". A code shorter than 8 leaves the later fields
            // empty.
            for (int i = 0; i < 8; i++) {
                EditText f = dialog.findViewById(fields[i]);
                if (f.isEnabled() && i < code.length()) f.setText(code.substring(i, i + 1));
            }
        }
        dialog.findViewById(R.id.right_button).performClick();
        // Running the looper lets the confirmation's work happen before the caller's next wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The HTML the disclaimer page shows, or null while it is loading. */
    public static String disclaimerHtml(Activity disclaimer) {
        android.webkit.WebView web = disclaimer.findViewById(R.id.contentWebView);
        // This reads Robolectric's record of the last loadDataWithBaseURL call, so a page loaded
        // only through loadUrl still reads as null here.
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        return data != null ? data.data : null;
    }

    /** Taps Agree on the disclaimer and returns the after-login main screen it starts. */
    public static BOAAfterLoginMainActivity agree(Activity disclaimer) throws Exception {
        // the cascade's last reply is the exchange master, which the order screens read
        waitFor("login cascade", () -> SessionManager.getInstance().isInitCompleted() && SessionManager.getInstance().getExchangeMaster() != null);
        // The tap comes only after the cascade, so the after-login screens find the exchange
        // master in place.
        disclaimer.findViewById(R.id.agreeButton).performClick();
        return next(disclaimer, BOAAfterLoginMainActivity.class);
    }

    /** The last alert dialog showing that is not a progress dialog (the app's prompts), or null. */
    public static android.app.AlertDialog lastAlert() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The list is walked newest first, so the latest matching prompt wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // ProgressDialog extends AlertDialog, so it has to be excluded by name; dismissed
            // dialogs are skipped by isShowing.
            if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
                return (android.app.AlertDialog) d;
            }
        }
        return null;
    }

    /** Taps OK on the order confirmation once its countdown allows it; returns the rows it showed. */
    public static int confirmOrder() throws Exception {
        // The confirmation dialog is recognised by its keyValueListView; other dialogs keep the
        // wait going.
        LoginHost.waitFor("confirmation dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.keyValueListView) != null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = dialog.findViewById(R.id.keyValueListView);
        // The row count is read before dismissal, while the adapter still holds the rows.
        int count = rows.getAdapter().getCount();
        LoginHost.waitFor("confirmation accepted", () -> {
            // OK is tapped on every pass. Taps during the countdown have no effect, and each pass
            // moves virtual time 100 ms, until a tap closes the dialog.
            dialog.findViewById(R.id.okButton).performClick();
            return !dialog.isShowing();
        });
        return count;
    }

    /** The message of lastAlert(), or null. */
    public static String lastAlertText() {
        android.app.AlertDialog a = lastAlert();
        if (a == null) return null;
        TextView t = a.findViewById(android.R.id.message);
        // When the dialog has no message TextView, the text comes from the shadow's recorded
        // message. String.valueOf turns a missing message into "null", not null.
        return t != null ? t.getText().toString() : String.valueOf(shadowOf(a).getMessage());
    }
}
