/*
 * Supplies the current time for time-based codes. It is a plain class with an overridable method,
 * so a subclass can return another time.
 */
package hk.com.lanberel.LanberelAuthenticator;

/**
 * The clock the time-based codes are computed from.
 */
public class TotpClockSource {

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
