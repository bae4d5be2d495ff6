package app.store.core.context;

import android.content.Context;

import hk.com.lanberel.ExtendedApplication;

/**
 * Gives the store classes the application context.
 */
public final class ContextProvider {

    private static final ContextProvider instance = new ContextProvider();

    private ContextProvider() {
    }

    public static ContextProvider getInstance() {
        return instance;
    }

    public Context getContext() {
        return ExtendedApplication.getAppContext();
    }
}
