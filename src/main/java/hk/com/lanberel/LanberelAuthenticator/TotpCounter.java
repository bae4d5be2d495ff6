/*
 * Maps a time in seconds to a step number by floor division by the step length, and a step number
 * back to its start time. TotpClock and TotpTicker share one instance so that they agree on when
 * codes change.
 */
package hk.com.lanberel.LanberelAuthenticator;

/**
 * Counts time steps of RFC 6238: the value at a time is (seconds since the epoch) / time step.
 */
public class TotpCounter {

    public static final long DEFAULT_TIME_STEP_SECONDS = 30;

    private final long timeStep;

    public TotpCounter() {
        this(DEFAULT_TIME_STEP_SECONDS);
    }

    public TotpCounter(long timeStepSeconds) {
        // Zero or a negative step would divide by zero or count backwards, so it is refused.
        if (timeStepSeconds < 1) {
            throw new IllegalArgumentException("Time step must be positive: " + timeStepSeconds);
        }
        this.timeStep = timeStepSeconds;
    }

    /** The time step in seconds. */
    public long getTimeStep() {
        return timeStep;
    }

    public long getValueAtTime(long timeSeconds) {
        // Rounds down for negative times too. With step 30: 59 gives 1, -1 gives (-1 - 29) / 30 =
        // -1, and -31 gives -60 / 30 = -2.
        return (timeSeconds >= 0) ? timeSeconds / timeStep : (timeSeconds - (timeStep - 1)) / timeStep;
    }

    /** The time in seconds at which the value starts. */
    public long getValueStartTime(long value) {
        // Inverse at step boundaries: value 3 with step 30 starts at 90 s.
        return value * timeStep;
    }
}
