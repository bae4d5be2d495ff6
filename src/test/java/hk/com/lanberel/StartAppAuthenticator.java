/*
 * Walks the authenticator program screen by screen under its own Application and a fixed 411×891
 * dp window, saving each capture and printing its texts. The single test follows a fixed sequence:
 * install the host, set and confirm the PIN, decline fingerprint, accept the disclaimer, and close
 * the optional help dialog. It then clicks through four taps on one screen and opens the
 * add-account screen with its manual entry, uninstalling the host at the end. next() follows each
 * started intent, and the capture methods reuse StartApp's, with a Dialog version added here.
 */
package hk.com.lanberel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import hk.com.lanberel.LanberelAuthenticator.AddOtherAccountActivity;
import hk.com.lanberel.LanberelAuthenticator.AuthenticatorApplication;
import hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost;
import hk.com.lanberel.LanberelAuthenticator.LanberelInputPasswordActivity;
import hk.com.lanberel.boa.trade.R;

/**
 * The authenticator's start, run by the README's command (not a test): a second program from the same
 * sources, with its own Application (AuthenticatorApplication) and first screen (LanberelInputPasswordActivity).
 * It starts the stand-in servers and points the program at them (lanberel.token.url and lanberel.token.url2).
 * Robolectric plays the Android host, this class the user: on a first run the user types a new PIN on
 * the app's PIN pad, types it again, answers the fingerprint question, accepts the disclaimer and lands
 * on the passcode list, then looks at the register and settings tabs (Change Password and back) and the
 * add-account screen (as its host starts it) with its manual key entry. Each screen (and dialog) is
 * written as a PNG to target/screens with its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AuthenticatorApplication.class, qualifiers = "w411dp-h891dp")
public class StartAppAuthenticator {

    /**
     * Typed twice: the first entry sets the new PIN and the second must match it.
     */
    static final String PIN = "246810";

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    @Test
    public void authenticator() throws Exception {
        AuthenticatorHost.install();   // a device with an id, where this program's launcher is its PIN screen
        Activity screen = Robolectric.buildActivity(LanberelInputPasswordActivity.class).setup().get();
        // Half a virtual second lets the PIN screen finish its posted setup before it is drawn.
        idle(500);
        StartApp.show(screen, "a1-new-pin");

        type(screen, PIN);
        StartApp.show(screen, "a2-retype-pin");

        type(screen, PIN);
        // The cast takes the newest dialog to be the fingerprint AlertDialog; any other dialog
        // class would throw ClassCastException here.
        AlertDialog fingerprint = (AlertDialog) ShadowDialog.getLatestDialog();
        show(fingerprint, "a3-fingerprint-question");
        fingerprint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // "Cancel": PIN only
        idle(100);

        // The prefix names the file: next() appends the simple class name of the screen it opens,
        // giving for example "a4-" plus that name.
        screen = next(screen, "a4-");
        screen.findViewById(R.id.agreeButton).performClick();
        idle(100);

        screen = next(screen, "a5-");
        Dialog help = ShadowDialog.getLatestDialog();
        // On a run where no help dialog shows, the step is skipped and the walk goes on.
        if (help != null && help.isShowing()) {
            show(help, "a6-help");
            help.findViewById(R.id.btn_dialog).performClick();
            idle(100);
        }
        StartApp.show(screen, "a7-" + screen.getClass().getSimpleName());

        // taps and shown are parallel arrays: the screen left by taps[i] is saved as shown[i]. All
        // four ids are looked up on the same activity, so the last tap, main_back_btn, returns
        // within it.
        int[] taps = {R.id.action_qrscanner, R.id.action_setting, R.id.ChangePasswordSettingButton, R.id.main_back_btn};
        String[] shown = {"a8-register", "a9-settings", "a10-change-pin", "a11-settings-after-back"};
        for (int i = 0; i < taps.length; i++) {
            screen.findViewById(taps[i]).performClick();
            idle(100);
            StartApp.show(screen, shown[i]);
        }

        // Built directly with no intent, as its host would start it, instead of being reached by
        // following an intent.
        Activity add = Robolectric.buildActivity(AddOtherAccountActivity.class).setup().get();
        StartApp.show(add, "a12-add-account");
        add.findViewById(R.id.manually_add_account).performClick();
        // The manual-entry screen is only captured; the walk does not continue from it.
        next(add, "a13-");
        // Undoes install() so the device state does not outlast this run.
        AuthenticatorHost.uninstall();
    }

    /** Taps the PIN's digits on the app's PIN pad, then OK. */
    static void type(Activity screen, String pin) {
        AuthenticatorHost.type(screen, pin);
    }

    /** Opens the activity the screen (or the app, for starts from its context) asked for and shows it. */
    static Activity next(Activity screen, String prefix) throws Exception {
        // The first queued intent is taken without checking its class, falling back to the
        // Application's queue for starts from the app's context; nothing is waited for.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        // 500 ms of virtual time lets the new screen load before its capture.
        idle(500);
        StartApp.show(activity, prefix + type.getSimpleName());
        printPages(activity.getWindow().getDecorView());
        return activity;
    }

    /** Web pages are not drawn by this host: names the page each shown WebView was given. */
    static void printPages(View view) {
        // isShown also needs every ancestor visible, so a WebView on a hidden page is not listed.
        if (view instanceof WebView && view.isShown()) {
            // Only loadUrl calls are recorded here, so a page filled from a data string prints
            // "none loaded".
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println("   [web page: " + (url != null ? url : "none loaded") + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printPages(((ViewGroup) view).getChildAt(i));
        }
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static void show(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        // Math.max keeps a dialog window that is not laid out from giving createBitmap a zero
        // size; a 0×0 window becomes a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== dialog (" + file + ")");
        StartApp.printTexts(root);
        // After the texts, the web pages inside the dialog are named, since the host does not draw
        // them.
        printPages(root);
    }
}
