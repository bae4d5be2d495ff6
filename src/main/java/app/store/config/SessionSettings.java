/*
 * Keeps per-session client settings in a singleton backed by a private SharedPreferences file
 * through PreferenceStore. The sign, language and backup store URL are persisted under fixed keys
 * and read back with an empty-string default. The plain store URL lives only in memory and is lost
 * with the process. The backup URL is built from a caller's URL and the default store URL's path,
 * and StoreUrls reads it back when session mode is on.
 */
package app.store.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import base.app.debug.util.DebugLog;
import app.store.core.context.ContextProvider;

import java.net.URL;

public final class SessionSettings {
    private static final Object lock = new Object();
    private static SessionSettings instance;

    private String storeUrl;
    private PreferenceStore prefs;

    private SessionSettings(Context context) {
        SharedPreferences dataPrefs = context.getSharedPreferences("DeviceSessionUpdateSDK_V1", Context.MODE_PRIVATE);
        this.prefs = new PreferenceStore(dataPrefs);
    }

    /**
     * Only type 3 with a non-empty URL is saved. A URL with host h, port 8080 and path /x is
     * stored with host h, port 8080 and path /hwmarket/api/. If either URL fails to parse,
     * including an empty default, nothing is saved.
     */
    public void setStoreBackupUrl(int type, String url) {
        if (type == 3) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    // Keeps the path of the default store URL and takes protocol, host and port from the given URL.
                    String baseUrl = StoreUrls.getStoreUrl();
                    URL temp = new URL(baseUrl);
                    String path = temp.getPath();
                    temp = new URL(url);
                    StringBuilder sb = new StringBuilder();
                    sb.append(temp.getProtocol());
                    sb.append("://");
                    sb.append(temp.getHost());
                    // getPort returns -1 when the URL names no port, so the colon is added only
                    // for an explicit one.
                    int port = temp.getPort();
                    if (port > -1) {
                        sb.append(':');
                        sb.append(port);
                    }

                    sb.append(path);
                    url = sb.toString();
                    prefs.prefs.edit().putString("appstore.client.storeBackupUrl.param", url).commit();
                } catch (Exception e) {
                    DebugLog.message("setStoreUrl error:").append(e.toString()).toString();
                }
            }
        }
    }

    public static SessionSettings getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new SessionSettings(ContextProvider.getInstance().getContext());
            return instance;
        }
    }

    public String getSign() {
        return prefs.getString("appstore.client.sign.param", "");
    }

    public void setSign(String newSign) {
        prefs.putString("appstore.client.sign.param", newSign);
    }

    public String getLanguage() {
        return prefs.getString("updatesdk.language.key.param", "");
    }

    public void setLanguage(String language) {
        prefs.putString("updatesdk.language.key.param", language);
    }

    public String getStoreUrl() {
        return this.storeUrl;
    }

    public void setStoreUrl(String url) {
        storeUrl = url;
    }

    public String getStoreBackupUrl() {
        return prefs.getString("appstore.client.storeBackupUrl.param", "");
    }
}
