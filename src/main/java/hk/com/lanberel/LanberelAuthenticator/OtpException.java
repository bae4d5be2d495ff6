/*
 * The one checked exception of code computation, so callers can catch code failures apart from
 * other errors.
 */
package hk.com.lanberel.LanberelAuthenticator;

/**
 * A one-time password could not be computed for an account.
 */
public class OtpException extends Exception {

    public OtpException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying error: TotpClock.computePin wraps a GeneralSecurityException this way.
     */
    public OtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
