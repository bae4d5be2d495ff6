/*
 * Constants fixed at build time. NOTIFY_PREFIX takes the build's application id, so notification
 * ids differ between builds with different ids.
 */
package hk.com.lanberel.LanberelAuthenticator.config;

import hk.com.lanberel.boa.trade.BuildConfig;

/**
 * Build-wide constants of the app.
 */
public final class AppConfig {

    /** Prefix of the app's notification group and channel ids. */
    public static final String NOTIFY_PREFIX = BuildConfig.APPLICATION_ID;

    /**
     * Only constants, so instances are never made.
     */
    private AppConfig() {
    }
}
