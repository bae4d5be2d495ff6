// Stand-in for a vendor fingerprint SDK (not served on Maven Central): a timed fingerprint check. This
// host has no fingerprint sensor, so a started check waits until it times out or is cancelled.
package b.n.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import biometric.sdk.android.lib.auth.core.FingerprintAuthenticator;

public class a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeout;

    public a_2(Context context) {
    }

    /** Starts a check that lasts the given seconds; the callback hears onError(false) at its end. */
    public void a(int seconds, final FingerprintAuthenticator.Callback callback) {
        a();
        timeout = new Runnable() {
            public void run() {
                timeout = null;
                callback.onError(false);
            }
        };
        handler.postDelayed(timeout, seconds * 1000L);
    }

    /** Cancels the running check. */
    public void a() {
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
    }
}
