package hk.com.lanberel.boa.trade;

/** Build constants of the app (written by hand: aapt makes R only). */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "hk.com.lanberel.boa.trade";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
