/*
 * Holds a lazily created, lock-guarded singleton that takes UrlTable's URL array and returns the
 * store URL from it by UrlKey position.
 */
package app.store.config;

public final class ServerAddresses {
    private String[] urls;
    private static final Object lock = new Object();
    private static ServerAddresses instance;

    private ServerAddresses() {
        urls = new String[]{""};
        urls = UrlTable.urls;
    }

    public static ServerAddresses getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new ServerAddresses();
            return instance;
        }
    }

    public String getStoreUrl() {
        String url;
        // The table must have exactly one entry per UrlKey: with UrlTable's one URL and one key,
        // index 0 is returned, and any other length gives an empty string.
        if (this.urls.length != UrlKey.values().length) {
            url = "";
        } else {
            url = this.urls[UrlKey.STORE_URL.ordinal()];
        }
        return url;
    }

    private enum UrlKey {
        STORE_URL,
    }

    protected enum ServerType {
        ONLINE,
        MIRROR,
        DEVELOPER,
        TEST
    }
}
