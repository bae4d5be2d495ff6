/*
 * Keeps the shape of an account import with listener callbacks, but startDataImport reports
 * cleared at once, on the calling thread, without reading anything.
 */
package hk.com.lanberel.LanberelAuthenticator.dataimport;

import android.app.Activity;
import android.content.Intent;

/**
 * Imports accounts left by an older app. This app has no older app to import from, so every
 * import ends as cleared.
 */
public class DataImportController {

    public interface DataImportListener {
        void onOldAppUninstallIntent(Intent uninstallIntent);

        void onImportSuccess();

        void onImportCleared();
    }

    public void startDataImport(Activity activity, DataImportListener listener) {
        // With a null listener the call does nothing; neither success nor the uninstall callback
        // is ever reported.
        if (listener != null) {
            listener.onImportCleared();
        }
    }
}
