// Stand-in for a vendor fingerprint SDK (not served on Maven Central): listens for a finger on the
// sensor. This host has no sensor, so a started session waits until it is stopped.
package lib.fingerprint.scanner.core.session;

import android.content.Context;

import biometric.sdk.android.lib.auth.core.FingerprintAuthenticator;

public class SessionMonitor {
    private FingerprintAuthenticator.Callback callback;

    public SessionMonitor(Context context) {
    }

    public void start(FingerprintAuthenticator.Callback callback) {
        this.callback = callback;
    }

    public void stop() {
        callback = null;
    }
}
