/*
 * SpiceManager subclass that sets RoboGuice logging to errors only and turns request failures into
 * display text. The static helper checks the failure in a fixed order: network exceptions, then a
 * RetrofitError cause, then the exception's own message. Any of these paths yields an empty string
 * rather than null on failure.
 */
package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import roboguice.util.temp.Ln;

import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.boa.trade.R;

import retrofit.RetrofitError;

public class BaseSpiceManager extends SpiceManager {
    public BaseSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
        // Changes the global Ln logging level, so each construction resets it for the whole
        // process.
        Ln.getConfig().setLoggingLevel(Log.ERROR);
    }


    /**
     * Returns "" for a null argument. NetworkException and NoNetworkException map to the localized
     * no-network string resource. A RetrofitError cause maps to its body read as a String.
     * Anything else uses getLocalizedMessage.
     */
    public static String failedDescriptionByException(final Throwable spiceException) {
        if (spiceException == null) {
            return "";
        }
        String failedDesc = "";
        try {
            if (spiceException instanceof NetworkException || spiceException instanceof NoNetworkException) {
                failedDesc = AppContext.getGlobalContext().getString(R.string.error_no_network);
            } else if (spiceException.getCause() != null && (spiceException.getCause() instanceof RetrofitError)) {
                RetrofitError cause = (RetrofitError) spiceException.getCause();
                // Reads the error response body as text. A missing body gives the empty string.
                Object objInfo = cause.getBodyAs(String.class);
                if (objInfo != null) {
                    failedDesc = objInfo.toString();
                } else {
                    failedDesc = "";
                }
            } else {
                failedDesc = spiceException.getLocalizedMessage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            failedDesc = "";
        }
        // getLocalizedMessage can return null, so this guard keeps the result non-null.
        if (failedDesc == null) {
            failedDesc = "";
        }
        return failedDesc;
    }


    /**
     * The "-1" default is returned only if the static helper throws.
     */
    public String failedDescription(SpiceException spiceException) {
        String failedDesc = "-1";

        try {
            failedDesc = failedDescriptionByException(spiceException);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return failedDesc;
    }


}
