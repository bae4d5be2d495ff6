// Stand-in for a vendor fingerprint SDK (not served on Maven Central): the callback its checks report to.
package biometric.sdk.android.lib.auth.core;

public class FingerprintAuthenticator {

    public interface Callback {
        void onAuthenticated();
        void onAuthenticationFailed();
        void onNotMatched(int errorCode);
        void onError(boolean cancelled);
    }
}
