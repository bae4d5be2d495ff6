/*
 * Eager singleton over PriceStreamingManager: quotes are looked up by a user-and-code key, the
 * token comes from the user setting, and a callback is accepted only when that setting reports
 * support.
 */
package hk.com.lanberel.api;

import java.util.HashMap;

public class AlternatePriceCache extends PriceStreamingManager {
    private static final AlternatePriceCache instance;

    static {
        instance = new AlternatePriceCache();
    }

    private AlternatePriceCache() {

    }

    public static AlternatePriceCache getInstance() {
        return AlternatePriceCache.instance;
    }

    @Override
    public HashMap<Integer, String> getCachedQuote(final String userId, final String code) {
        // The key joins user and code with a colon, e.g. "u1" and "700" give "u1:700".
        final String key = String.format("%s:%s", userId, code);
        return quoteCache.get(key);
    }

    @Override
    protected String restoreSoTimeout() {
        return SessionManager.getInstance().getUserSetting().AlternatePriceAPIInfoToken();
    }

    @Override
    public void setCallback(final PriceStreamingCallback callback) {
        try {
            // Without support the previous callback stays in place; any throwable from the check
            // or the superclass call is swallowed.
            if (SessionManager.getInstance().getUserSetting().AlternatePriceAPIInfoSupported()) {
                super.setCallback(callback);
            }
        } catch (Throwable t) {

        }
    }
}
