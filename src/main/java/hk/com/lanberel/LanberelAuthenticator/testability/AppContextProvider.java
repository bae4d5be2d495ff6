/*
 * Holds process-wide services behind one class lock and creates most of them lazily on first use.
 * The account database is built from the stored context, so setContext or getAccountDbFor must run
 * before getAccountDb or getOtpProvider, or an IllegalStateException is thrown. The TOTP clock is
 * in turn built from that database. Tests swap instances in through the setters. clearContext
 * closes and drops the database, clock and context, so the next calls build them again.
 */
package hk.com.lanberel.LanberelAuthenticator.testability;

import android.content.Context;

import hk.com.lanberel.LanberelAuthenticator.AccountDatabase;
import hk.com.lanberel.LanberelAuthenticator.OptionalFeatures;
import hk.com.lanberel.LanberelAuthenticator.OptionalFeaturesImpl;
import hk.com.lanberel.LanberelAuthenticator.TotpClock;
import hk.com.lanberel.LanberelAuthenticator.TotpClockSource;
import hk.com.lanberel.LanberelAuthenticator.dataimport.DataImportController;

/**
 * Hands out the application context and the authenticator's services; tests replace them through
 * the setters.
 */
public final class AppContextProvider {

    private static Context context;
    private static AccountDatabase accountDb;
    private static TotpClock otpProvider;
    private static OptionalFeatures optionalFeatures;
    private static StartActivityListener startActivityListener;
    private static DataImportController dataImportController;

    private AppContextProvider() {
    }

    public static synchronized void setContext(Context ctx) {
        // The application context is kept rather than ctx itself, so the static field does not
        // hold on to an activity; ctx is used only when getApplicationContext returns null.
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static synchronized void clearContext() {
        if (accountDb != null) {
            accountDb.close();
        }
        // Optional features, the listener and the import controller survive clearContext; only the
        // context-bound objects are dropped.
        accountDb = null;
        otpProvider = null;
        context = null;
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized AccountDatabase getAccountDb() {
        if (accountDb == null) {
            if (context == null) {
                throw new IllegalStateException("AppContextProvider.setContext was not called");
            }
            accountDb = new AccountDatabase(context);
        }
        return accountDb;
    }

    /** The account database of the app the context belongs to. */
    public static synchronized AccountDatabase getAccountDbFor(Context ctx) {
        // A context that is already set wins, so ctx is ignored once setContext has run.
        if (context == null) {
            setContext(ctx);
        }
        return getAccountDb();
    }

    public static synchronized void setAccountDb(AccountDatabase db) {
        accountDb = db;
        // The clock was built from the old database, so it is dropped and rebuilt around the new
        // one on next use.
        otpProvider = null;
    }

    public static synchronized TotpClock getOtpProvider() {
        if (otpProvider == null) {
            otpProvider = new TotpClock(getAccountDb(), new TotpClockSource());
        }
        return otpProvider;
    }

    public static synchronized void setOtpProvider(TotpClock provider) {
        otpProvider = provider;
    }

    public static synchronized OptionalFeatures getOptionalFeatures() {
        if (optionalFeatures == null) {
            optionalFeatures = new OptionalFeaturesImpl();
        }
        return optionalFeatures;
    }

    public static synchronized StartActivityListener getStartActivityListener() {
        return startActivityListener;
    }

    public static synchronized void setStartActivityListener(StartActivityListener listener) {
        startActivityListener = listener;
    }

    public static synchronized DataImportController getDataImportController() {
        if (dataImportController == null) {
            dataImportController = new DataImportController();
        }
        return dataImportController;
    }
}
