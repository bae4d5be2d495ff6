/*
 * Sets up and tears down the authenticator's test world: install makes the device look freshly
 * installed and resets the app's statics, pointAt sends its URLs to the test servers, and
 * uninstall clears what a real process end would. The other helpers tap the PIN pad, run the main
 * looper and open started activities; a test calls install, then unlock or type, and uninstall in
 * @After.
 */
package hk.com.lanberel.LanberelAuthenticator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.boa.trade.R;
import stubs.server.StandInServers;

/**
 * Plays the host of the authenticator in its tests and start: a device with an ANDROID_ID, where the
 * installed program's launcher is LanberelInputPasswordActivity, and a fresh process (the statics
 * that a new process starts with), plus the user's taps on the PIN pad.
 */
public final class AuthenticatorHost {

    /**
     * Written as ANDROID_ID by install, so every test sees the same device id.
     */
    public static final String DEVICE_ID = "5a1e0c0ffee0d00d";

    private AuthenticatorHost() {
    }

    /** A device that has an id and whose launcher entry is the authenticator's PIN screen; a new process. */
    /** Points the authenticator at the stand-ins' token services (the settings a fresh process reads). */
    public static void pointAt(StandInServers servers) {
        // Each base gets a trailing slash, and the mapping and version URLs end in "bic=" and
        // "version=" for the app to append its value; call this before the code reads them.
        System.setProperty("lanberel.token.url", servers.http.base() + "/");
        System.setProperty("lanberel.token.url2", servers.http.base() + "/");
        AppUtils.siteMappingUrl1 = servers.http.base() + "/mts.web/st/bic_mapping?bic=";
        AppUtils.siteMappingUrl2 = servers.http.base() + "/mts.web/st/bic_mapping?bic=";
        AppUtils.versionCheckUrl = servers.http.base() + "/apps/version_check?version=";
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        ComponentName launcher = new ComponentName(app, LanberelInputPasswordActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Removing the splash activity leaves the PIN screen as the launcher entry.
        shadowOf(app.getPackageManager()).removeActivity(
                new ComponentName(app.getPackageName(), "hk.com.lanberel.ui.activity.BOASplashActivity"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // Robolectric keeps class statics between tests, so each flag is set back to a fresh
        // start: locked screen, version check pending, no fingerprint.
        AppUtils.pinPadMode = "C";
        AppUtils.versionCheckPending = true;
        AppUtils.isScreenLocked = true;
        AppUtils.sessionExpired = false;
        AppUtils.isNetworkChecked = false;
        AppUtils.isBackground = false;
        AppUtils.isWaitingResponse = false;
        AppUtils.isFingerprintEnabled = false;
        AppUtils.idleTimeoutMs = 5 * 60 * 1000;
        AppUtils.fingerprintManager = null;
        AppUtils.getInstance().setUserToBeDelete("");
        AppUtils.getInstance().clearState();
        AccountModel.deleteMode = false;
        // Cancelling before dropping the reference stops an earlier test's timer from firing into
        // this one.
        if (LanberelFragmentMainActivity.idleTimer != null) LanberelFragmentMainActivity.idleTimer.cancel();
        LanberelFragmentMainActivity.idleTimer = null;
    }

    /**
     * Ends the process: the next test's AuthenticatorApplication starts in a new one. TrustKit may be
     * initialised once per process, and Robolectric keeps the classes (and their statics) between tests.
     */
    public static void uninstall() throws Exception {
        // Nulling these statics through reflection lets TrustKit be initialised again by the next
        // application.
        reset(com.datatheorem.android.trustkit.TrustKit.class, "trustKitInstance", null);
        reset(com.datatheorem.android.trustkit.pinning.TrustManagerBuilder.class, "baselineTrustManager", null);
        reset(com.datatheorem.android.trustkit.pinning.TrustManagerBuilder.class, "backgroundReporter", null);
        if (LanberelFragmentMainActivity.idleTimer != null) LanberelFragmentMainActivity.idleTimer.cancel();
        hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider.clearContext();
    }

    private static void reset(Class<?> type, String field, Object value) throws Exception {
        // Works for static fields only, since set is given a null target; a wrong name throws
        // NoSuchFieldException.
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Taps the digits on the PIN pad, then OK, and lets the app answer. */
    public static void type(Activity screen, String pin) {
        for (char c : pin.toCharArray()) {
            // Each digit maps to an id named "t9_key_" plus that digit, such as t9_key_7 for '7',
            // so pin must hold digits only.
            screen.findViewById(screen.getResources().getIdentifier("t9_key_" + c, "id", screen.getPackageName())).performClick();
        }
        screen.findViewById(R.id.t9_key_ok).performClick();
        // 500 ms of looper time lets the app check the PIN and start its next screen.
        idle(500);
    }

    /** Deletes what the PIN field holds with the pad's delete key. */
    public static void clear(Activity screen) {
        // Loops until the field is empty, so it relies on each delete tap removing a character.
        while (text(screen.getWindow().getDecorView(), R.id.password_field).length() > 0) {
            screen.findViewById(R.id.t9_key_backspace).performClick();
        }
    }

    public static void idle(long millis) {
        // Advances the main looper's clock, running every task that falls due, such as timers and
        // delayed posts.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The next activity the screen or the app asked for, or null. */
    public static Intent nextStarted(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Starts made through the application context are recorded on the application, not the
        // activity, so both are checked.
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(500);
        return activity;
    }

    /** A device whose user set the PIN earlier: unlocks with it and returns the main screen. */
    public static LanberelFragmentMainActivity unlock(String pin) throws Exception {
        // Stores the PIN before the screen is built, so the typed digits are checked against it.
        AppUtils.getInstance().saveSecureString(RuntimeEnvironment.getApplication(), AppUtils.passwordKey, pin);
        LanberelInputPasswordActivity screen = Robolectric.buildActivity(LanberelInputPasswordActivity.class).setup().get();
        idle(500);
        type(screen, pin);
        return open(nextStarted(screen));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
