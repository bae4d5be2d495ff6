/*
 * Static holder of one TradeWrapper: each setWrapperInstance call replaces the held instance, and
 * getWrapperInstance returns null until the first call.
 */
package hk.lanberel.ketradepro;

/**
 * Holds the host app's {@link TradeWrapper}, set once by the Application at start-up and read by
 * the market-info screens.
 */
public final class AppServiceWrapper {

    private static TradeWrapper wrapperInstance;

    private AppServiceWrapper() {
    }

    public static void setWrapperInstance(TradeWrapper wrapper) {
        wrapperInstance = wrapper;
    }

    public static TradeWrapper getWrapperInstance() {
        return wrapperInstance;
    }
}
