package base.app.debug.util;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import hk.com.lanberel.boa.trade.BuildConfig;
import hk.com.lanberel.util.AppLanguage;

/**
 * String building, debug logging and small shared helpers that the screens and models call: builders
 * that start a text, keys under the application id, intents with one string extra, the app's language.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    private static StringBuilder chain(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    // ---- builders that start a text
    public static StringBuilder log(String text) { return chain(text); }
    public static StringBuilder builder(Object... parts) { return chain(parts); }
    public static StringBuilder newBuilder(Object... parts) { return chain(parts); }
    public static StringBuilder begin(Object... parts) { return chain(parts); }
    public static StringBuilder message(Object... parts) { return chain(parts); }
    public static StringBuilder startMessage(Object... parts) { return chain(parts); }
    public static StringBuilder startLog(Object... parts) { return chain(parts); }
    public static StringBuilder newMessage(Object... parts) { return chain(parts); }
    public static StringBuilder startWith(Object... parts) { return chain(parts); }
    public static StringBuilder prefix(Object... parts) { return chain(parts); }
    public static StringBuilder start(Object... parts) { return chain(parts); }
    public static StringBuilder startUrl(Object... parts) { return chain(parts); }
    public static StringBuilder beginUrl(Object... parts) { return chain(parts); }
    public static StringBuilder joinToBuilder(Object... parts) { return chain(parts); }
    public static StringBuilder joinBuilder(Object... parts) { return chain(parts); }
    public static StringBuilder beginWith(Object... parts) { return chain(parts); }
    public static StringBuilder logParts(Object... parts) { return chain(parts); }
    public static StringBuilder join(String text) { return chain(text); }
    public static StringBuilder concat(String text) { return chain(text); }

    // ---- texts joined
    public static String join(String a, Object b) { return a + b; }
    public static String concat(String a, Object b) { return a + b; }
    public static String concat(String a, Object b, Object c) { return a + b + c; }
    public static StringBuilder concat(Object a, Object b, Object c, Object d, Object... more) { return chain(a, b, c, d).append(chain(more)); }
    public static String appendString(String a, String b) { return a + b; }
    public static String appendLanguageParam(String url, String lang) { return url + lang; }
    public static String join(StringBuilder sb, Object a, Object b) { return sb.append(a).append(b).toString(); }
    public static StringBuilder join(StringBuilder sb, Object a, Object b, Object c, Object... more) { return sb.append(a).append(b).append(c).append(chain(more)); }
    public static StringBuilder join(String first, Object a, Object b, Object c, Object... more) { return chain(first, a, b, c).append(chain(more)); }
    public static void join(StringBuilder sb, String a, String b, WebView webView) { webView.loadUrl(sb.append(a).append(b).toString()); }
    public static String buildUrl(StringBuilder sb, String host, String path) { return sb.append(host).append(path).toString(); }
    public static StringBuilder appendWithSuffix(StringBuilder sb, Object value, String suffix) { return sb.append(value).append(suffix); }
    public static StringBuilder appendPair(StringBuilder sb, Object a, Object b) { return sb.append(a).append(b); }
    public static StringBuilder appendClass(Class<?> type, StringBuilder sb, String text) { return sb.append(type).append(text); }
    public static StringBuilder appendClassName(Class<?> type, StringBuilder sb, String text) { return sb.append(type).append(text); }
    public static StringBuilder appendClassAndText(Class<?> type, StringBuilder sb, String text) { return sb.append(type).append(text); }

    /** The token of a second-factor reply: the server's random code, then the code the user gave. */
    public static String authToken(String randomCode, String code) { return randomCode + code; }

    // ---- keys under the application id
    public static String build(StringBuilder sb, String suffix) { return sb.append(BuildConfig.APPLICATION_ID).append(suffix).toString(); }
    public static String buildKey(StringBuilder sb, String suffix) { return build(sb, suffix); }
    public static String appendAndBuild(StringBuilder sb, String suffix) { return build(sb, suffix); }

    // ---- intents with one string extra
    public static Intent createIntent(String action, String key, String value) { return new Intent(action).putExtra(key, value); }
    public static Intent createActionIntent(String action, String key, String value) { return createIntent(action, key, value); }
    public static Intent c(String action, String key, String value) { return createIntent(action, key, value); }
    public static Intent log(String action, String key, String value) { return createIntent(action, key, value); }

    // ---- language
    public static String getString(int resId) { return AppLanguage.getInstance().getStringRes(resId); }
    public static boolean isLanguage(String code) { return AppLanguage.getInstance().getWebserviceLocale().equals(code); }

    // ---- debug log
    public static void log(String tag, Object value) { Log.d(TAG, tag + value); }
    public static void debug(String tag, Object value) { log(tag, value); }
    public static void logTagged(String tag, Object value) { log(tag, value); }
    public static void logPair(String tag, Object value) { log(tag, value); }
}
