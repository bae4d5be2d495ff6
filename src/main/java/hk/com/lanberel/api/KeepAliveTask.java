/*
 * Sends periodic keep-alives every 20 seconds on a private Timer. start replaces any running timer
 * and stop cancels it. Each tick pings the session manager and then the price streaming manager,
 * unless the application reports that its last send went to background.
 */
package hk.com.lanberel.api;

import hk.com.lanberel.ExtendedApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A TimerTask instance can be scheduled only once, so each start schedules a fresh task that
 * delegates to this one.
 */
public class KeepAliveTask extends TimerTask {
    /**
     * Null whenever nothing is scheduled; start sets it and stop clears it.
     */
    private Timer timer;

    public KeepAliveTask() {
        this.timer = null;
    }

    public void start() {
        try {
            if (this.timer != null) {
                // Stopping first keeps only one Timer firing, so a second start does not leave the
                // old Timer thread still pinging.
                this.stop();
            }
        } catch (Throwable t) {
            new StringBuilder().append("KeepAliveTimerTask : start ").append(t.getMessage()).toString();
        }
        // The first run comes 20000 ms after start, then every 20000 ms; fixed-rate scheduling
        // runs missed ticks back to back after a delay.
        try {
            (this.timer = new Timer()).scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    KeepAliveTask.this.run();
                }
            }, 20000L, 20000L);
        } catch (Throwable t2) {
            new StringBuilder().append("KeepAliveTimerTask : start ").append(t2.getMessage()).toString();
        }
    }

    public void stop() {
        try {
            if (this.timer != null) {
                this.timer.cancel();
                // A cancelled Timer cannot take new tasks, so the field is nulled and start always
                // builds a new one.
                this.timer.purge();
                this.timer = null;
            }
        } catch (Throwable t) {
            new StringBuilder().append("KeepAliveTimerTask : stop ").append(t.getMessage()).toString();
        }
    }

    @Override
    public void run() {
        new StringBuilder().append("KeepAliveTimerTask Run: ").append(ExtendedApplication.getInstance().isLastSendToBackground()).toString();
        // Both pings are skipped while the application's last send went to background.
        if (!ExtendedApplication.getInstance().isLastSendToBackground()) {
            new StringBuilder().append("KeepAliveTimerTask Run : ").append(ExtendedApplication.getInstance().isLastSendToBackground()).toString();
            try {
                // Each ping has its own try, so a failure in the session keep-alive still lets the
                // price stream keep-alive run.
                SessionManager.getInstance().sendKeepAliveIfNeeded();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                PriceStreamingManager.getInstance().sendKeepAliveIfIdle();
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
    }
}
