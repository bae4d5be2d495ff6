/*
 * Keeps the store URL as static state, seeded from ServerAddresses when the class loads.
 * applyMirrorIndex can rewrite it once, and getEffectiveUrl returns the saved session backup URL
 * instead when session mode is on and one exists.
 */
package app.store.config;

import android.text.TextUtils;

public class StoreUrls {

    private static boolean urlModified = false;
    private static String storeUrl = ServerAddresses.getInstance().getStoreUrl();
    private static boolean useSession = false;

    public static String getStoreUrl() {
        return storeUrl;
    }

    // Puts the index in front of the first dot of the URL, once, and never for "192" addresses.
    public static void applyMirrorIndex(int index) {
        if (!urlModified) {
            if (index != 0 && !storeUrl.contains("192")) {
                urlModified = true;
                // With index 2, the first dot becomes "2.", so a host beginning "store." becomes
                // "store2."; the backslash makes the dot literal in the regex.
                storeUrl = storeUrl.replaceFirst("\\.", index + ".");
            }
        }
    }

    public static void setUseSession(boolean enabled) {
        useSession = enabled;
    }

    public static String getEffectiveUrl() {
        String url = storeUrl;
        if (useSession) {
            String backupUrl = SessionSettings.getInstance().getStoreBackupUrl();
            if (!TextUtils.isEmpty(backupUrl))
                url = backupUrl;
        }
        return url;
    }

    public static boolean isUseSession() {
        return useSession;
    }
}
