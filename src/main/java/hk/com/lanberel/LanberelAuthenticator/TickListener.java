/*
 * Adapter that forwards TotpTicker's two events to AccountModel's static handlers, together with
 * the fragment it was made for.
 */
package hk.com.lanberel.LanberelAuthenticator;

/**
 * Passes the ticks of TotpTicker to the account list.
 */
public class TickListener {

    private final AccountModel fragment;

    public TickListener(AccountModel fragment) {
        this.fragment = fragment;
    }

    /** The TOTP counter moved to a new value: the codes change. */
    public void onValueChanged() {
        AccountModel.onCounterValueChanged(fragment);
    }

    /**
     * millisRemaining is the time until the next TOTP step.
     */
    public void onCountdown(long millisRemaining) {
        AccountModel.onCountdown(fragment, millisRemaining);
    }
}
