/*
 * One test covers the plain start of the app: the Application class comes from the manifest, the
 * splash shows the version, and the timed hand-off to the pre-login screen happens at exactly 3 s.
 */
package hk.com.lanberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOABeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.BOASplashActivity;

/** The start job: the app starts from its manifest, the splash shows the version, then the pre-login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsVersionThenOpensPreLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BOAApplication);
        // Storage permissions are granted first, so the splash's permission check passes before it
        // is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BOASplashActivity splash = Robolectric.setupActivity(BOASplashActivity.class);

        TextView version = splash.findViewById(R.id.versionNumberTextView);
        // The expected text is the localized version label followed by " 1.0.1"; trim() allows
        // extra spaces around the shown text.
        assertEquals(splash.getString(R.string.settingview_version_text) + " 1.0.1", version.getText().toString().trim());

        // At 2900 ms nothing has started yet; 100 ms more reaches 3000 ms and the intent appears,
        // pinning the delay between the two.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BOABeforeLoginMainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting the next screen, so Back does not return to
        // it.
        assertTrue(splash.isFinishing());
    }
}
