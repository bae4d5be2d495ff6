/*
 * Posts a runnable to the main thread's Handler that re-posts itself every intervalMs while
 * running. Each tick reads the clock, computes the TOTP step, and calls the listener:
 * onValueChanged when the step differs from the last tick, and onCountdown every tick. start and
 * stop switch the loop, and start resets the remembered step.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main thread every interval and tells its listener the time left until the TOTP
 * counter moves, and when it moves (also on the first tick after start).
 */
public class TotpTicker {

    private final TotpCounter counter;
    private final TotpClockSource clock;
    private final long intervalMs;
    /**
     * Ticks run on the main thread, so the listener may update views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TickListener listener;
    /**
     * Long.MIN_VALUE is never a real step, so the first tick after start always reports a change.
     */
    private long lastValue = Long.MIN_VALUE;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long nowMs = clock.currentTimeMillis();
            long value = counter.getValueAtTime(nowMs / 1000);
            if (listener != null) {
                // The first tick counts as a change too, so the codes are shown at once.
                if (value != lastValue) {
                    listener.onValueChanged();
                }
                // The ms left until the next step: at 65,000 ms with step 30, the step is 2 and
                // the next starts at 90,000, so 25,000 remains.
                long nextStartMs = counter.getValueStartTime(value + 1) * 1000;
                listener.onCountdown(nextStartMs - nowMs);
            }
            lastValue = value;
            // Re-posts only after the work is done, so ticks are intervalMs apart plus their own
            // running time.
            handler.postDelayed(this, intervalMs);
        }
    };

    public TotpTicker(TotpCounter counter, TotpClockSource clock, long intervalMs) {
        this.counter = counter;
        this.clock = clock;
        this.intervalMs = intervalMs;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A second start while running does nothing, so the loop is never posted twice.
        if (running) {
            return;
        }
        running = true;
        lastValue = Long.MIN_VALUE;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        // Clearing running also stops a tick that has already been dequeued, because tick checks
        // the flag first.
        handler.removeCallbacks(tick);
    }
}
