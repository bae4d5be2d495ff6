/*
 * Runs a single JUnit test as a screen walk rather than a check: Robolectric draws with native
 * graphics at a fixed 411×891 dp window, so captures hold real pixels. trade() grants every
 * permission the manifest asks for, builds the splash, and advances the clock past it. It then
 * builds whatever activity the splash started and waits out the help dialog's delay, saving and
 * printing each step. show and printTexts are package-level so StartAppAuthenticator reuses them.
 */
package hk.com.lanberel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import hk.com.lanberel.ui.activity.BOASplashActivity;

/**
 * The app's start, run by the README's start command (not a test): Robolectric plays the Android host,
 * this class the user. It starts the stand-in servers and points the app at them, launches the app
 * from its manifest, grants what the app asks for, lets the
 * clock run past the splash and the help's delay, and for each screen or dialog shown writes a PNG to target/screens and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    @Test
    public void trade() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        // The permission list comes from the package info read with GET_PERMISSIONS, so whatever
        // the manifest requests is granted and nothing is hard-coded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);

        Activity screen = Robolectric.buildActivity(BOASplashActivity.class).setup().get();
        show(screen, "1-splash");
        // 3000 ms is past the splash's hand-off time, which StartTest pins between 2900 and 3000
        // ms.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            // The class is resolved from the intent's component name, so the walk follows
            // whichever screen the splash picked. asSubclass throws ClassCastException if it is
            // not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            // One virtual second lets the new screen's posted work finish before it is drawn.
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            show(screen, "2-" + type.getSimpleName());
            // the help page that a first start shows after its delay
            ShadowLooper.idleMainLooper(ExtendedApplication.helpDialogDelaySeconds * 1000L, TimeUnit.MILLISECONDS);
            // The Dialog overload lives in StartAppAuthenticator, since show here takes an
            // Activity.
            if (ShadowDialog.getLatestDialog() != null) StartAppAuthenticator.show(ShadowDialog.getLatestDialog(), "3-help");
        }
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of zero, so this needs a laid-out window;
        // the dialog version in StartAppAuthenticator guards with Math.max.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // target/screens is created on first use, and a file of the same name is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getName() + " (" + file + ")");
        printTexts(root);
    }

    static void printTexts(View view) {
        // Hidden subtrees are skipped, and empty texts are not printed. Output follows depth-first
        // child order, indented three spaces.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
