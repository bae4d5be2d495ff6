/*
 * Process-wide state of the authenticator, kept in static fields that screens read and change
 * directly, plus a singleton whose methods do the shared work. Those methods read and write one
 * SharedPreferences file named after the package, with AesCipher encrypting the values that must
 * not be stored in plain text. They also fetch pages over HTTP, show dialogs and listen for
 * fingerprints. The server URLs are joined when the class loads, and the language is stored
 * through AppLanguage whenever the trading app's ExtendedApplication exists, otherwise in the
 * preferences.
 */
package hk.com.lanberel.LanberelAuthenticator.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StrictMode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import biometric.sdk.android.lib.auth.core.FingerprintAuthenticator;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.LanberelAuthenticator.AccountModel.UserEntry;
import hk.com.lanberel.LanberelAuthenticator.AesCipher;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppLanguage;
import hk.lanberel.ketradepro.util.AppContext;
import lib.fingerprint.scanner.core.session.SessionMonitor;
import me.dm7.barcodescanner.core.BarcodeScannerView;

/**
 * Shared state, settings store and helpers of the software-token authenticator.
 * <p>
 * Several names are kept from older releases and hold other things than they say: userName is
 * the URL of the English logged-in disclaimer part, isFingerprintEnabled tells the main screen was
 * destroyed and maxAttempts == 60 keeps the shown OTP until it is revealed.
 * <p>
 * firstPinEntry is the PIN typed first while creating one, disclaimerHtml and disclaimerExtraHtml
 * the disclaimer HTML, disclaimerExtraBig5Url/disclaimerExtraGbUrl the URLs of the other logged-in
 * disclaimer parts, serverEnvironment the environment (0 UAT, 1 production), currentPage the page
 * shown by the main screen ("P" pin list, "S" setting, "Q" registration, "Z"), settingSubPage the
 * setting sub-page ("M" main, "C" change PIN, "T" T&amp;C, "A" about) and pinPadMode the PIN pad
 * mode ("N" create, "R" retype, "C" check, "D" delete).
 * <p>
 * Server addresses: the token servers default to the production hosts; the system properties
 * "lanberel.token.url" and "lanberel.token.url2" (base URLs ending in "/") point them elsewhere.
 */
public class AppUtils {

    /**
     * Created eagerly. The only per-instance state is userToBeDelete and mUsers; everything else
     * is static.
     */
    private static final AppUtils INSTANCE = new AppUtils();

    public static AppUtils getInstance() {
        return INSTANCE;
    }

    private AppUtils() {
    }

    // ---------------------------------------------------------------- servers
    private static final String TOKEN_SERVER = System.getProperty("lanberel.token.url", "https://token-prod.example/");
    private static final String TOKEN_SERVER2 = System.getProperty("lanberel.token.url2", "https://token-dr.example/");

    // ---------------------------------------------------------------- context and devices
    public static Context appContext;
    public static BarcodeScannerView scannerView;
    public static SessionMonitor fingerprintManager;

    // ---------------------------------------------------------------- broker caches (key: registration id)
    public static HashMap<String, String> brokerImageCache = new HashMap<String, String>();      // broker image (base64)
    public static HashMap<String, String> urlCache = new HashMap<String, String>();       // broker info url
    public static HashMap<String, String> brokerInfoUrl2Cache = new HashMap<String, String>();       // broker info url 2
    public static HashMap<String, String> brokerNameCache = new HashMap<String, String>();  // broker name
    /**
     * revealedOtps, revealSecondsLeft, featureFlags and revealedRows are emptied together by
     * clearState.
     */
    public static Map<String, String> revealedOtps = new HashMap<String, String>();         // revealed OTP
    public static Map<String, Object> revealSecondsLeft = new HashMap<String, Object>();      // seconds left to show it
    public static Map<String, Boolean> featureFlags = new HashMap<String, Boolean>();
    public static Collection<String> revealedRows = new HashSet<String>();                // revealed rows

    // ---------------------------------------------------------------- modes
    public static String currentPage = "P";
    public static String settingSubPage = "M";
    /**
     * startFingerprint reads this when a finger matches: only "C" and "D" lead to a broadcast.
     */
    public static String pinPadMode = "C";

    // ---------------------------------------------------------------- flags
    public static boolean isVibrateEnabled = true;
    public static boolean isDebugLogging = false;
    public static boolean isLoginPageVisible = false;
    /**
     * DelayedTask sets this back to false.
     */
    public static boolean isBackground = false;
    public static boolean isNetworkChecked = false;
    public static boolean isRegistered = false;
    public static boolean isLocked = false;
    public static boolean isSecureMode = false;
    public static boolean isWizardActive = false;
    public static boolean isDebug = false;
    public static boolean isWaitingResponse = false;
    public static boolean isFingerprintEnabled = false;
    public static boolean versionCheckPending = true;
    public static boolean sessionExpired = false;
    public static boolean isScreenLocked = true;
    public static boolean confirmIdleTimeChange = false;

    // ---------------------------------------------------------------- numbers
    public static int maxAttempts = 0;
    /**
     * getVersionInfo prints 0 as "UAT" and any other value as "PROD".
     */
    public static int serverEnvironment = 1;
    public static long retryIntervalMs = 30000L;
    /**
     * 5 × 60 × 1000 = 300,000 ms. getIdleTime returns it until saveIdleTime stores a value.
     */
    public static int idleTimeoutMs = 5 * 60 * 1000;
    /**
     * English. Used when no language is stored and for out-of-range values in setLanguage.
     */
    public static int defaultLanguage = 1;

    /**
     * Minutes as text. The default idleTimeoutMs equals the "5" entry.
     */
    public static String[] idleTimeOptionsMinutes = {"1", "2", "3", "5", "10", "15", "20", "30"};
    public static String[] siteNames = {"Securities", "Futures"};
    public static String[] allowedDomains = {".example"};

    // ---------------------------------------------------------------- registration and sites
    public static String registrationPageUrl = "";
    public static String uatRegistrationUrl = "";
    public static String prodRegistrationUrl = "";
    public static String registrationBaseUrl2 = "";
    public static String allSitesFilter = "";
    /**
     * The BIC is appended after "bic="; the two URLs are the same path on the two token servers.
     */
    public static String siteMappingUrl1 = TOKEN_SERVER + "mts.web/st/bic_mapping?bic=";
    public static String siteMappingUrl2 = TOKEN_SERVER2 + "mts.web/st/bic_mapping?bic=";
    public static String currentSiteName = "";
    /**
     * The app version is appended after "version=".
     */
    public static String versionCheckUrl = TOKEN_SERVER + "apps/version_check?version=";

    // ---------------------------------------------------------------- state
    public static String userName = "";
    public static String disclaimerExtraBig5Url = "";
    public static String disclaimerExtraGbUrl = "";
    public static String firstPinEntry = "";
    public static String disclaimerHtml = "";
    public static String disclaimerExtraHtml = "";
    public static String pendingRetryUrl = "";
    public static String lastUrl = "";
    public static String appVersionLabel = "";

    // ---------------------------------------------------------------- call from another app and keys
    public static String callerSrcApp = "";
    public static String callerReturnAction = "";
    public static String callerUserCode = "";
    public static String callerTime = "";
    public static String callerSiteId = "";
    public static String sharedKey2 = "LanberelSwTokenKey2";
    public static String callerAesKey = "";
    public static String sharedKey4 = "LanberelSwTokenKey4";
    /**
     * decryptBlowfish uses its UTF-8 bytes as the key.
     */
    private static final String BLOWFISH_KEY = "LanberelBicKey01";

    // ---------------------------------------------------------------- pages
    public static String helpBig5Url1 = TOKEN_SERVER + "apps/help/tutorial_big5.html";
    public static String helpBig5Url2 = TOKEN_SERVER2 + "apps/help/tutorial_big5.html";
    public static String helpGbUrl1 = TOKEN_SERVER + "apps/help/tutorial_gb.html";
    public static String helpGbUrl2 = TOKEN_SERVER2 + "apps/help/tutorial_gb.html";
    public static String helpEnUrl1 = TOKEN_SERVER + "apps/help/tutorial_en.html";
    public static String helpEnUrl2 = TOKEN_SERVER2 + "apps/help/tutorial_en.html";
    public static String helpBig5WebUrl1 = TOKEN_SERVER + "apps/help/help_big5.html";
    public static String helpBig5WebUrl2 = TOKEN_SERVER2 + "apps/help/help_big5.html";
    public static String helpGbWebUrl1 = TOKEN_SERVER + "apps/help/help_gb.html";
    public static String helpGbWebUrl2 = TOKEN_SERVER2 + "apps/help/help_gb.html";
    public static String helpEnWebUrl1 = TOKEN_SERVER + "apps/help/help_en.html";
    public static String helpEnWebUrl2 = TOKEN_SERVER2 + "apps/help/help_en.html";
    public static String disclaimerBig5Url1 = TOKEN_SERVER + "apps/disclaimer/disclaimer_big5.html";
    public static String disclaimerBig5Url2 = TOKEN_SERVER2 + "apps/disclaimer/disclaimer_big5.html";
    public static String disclaimerGbUrl1 = TOKEN_SERVER + "apps/disclaimer/disclaimer_gb.html";
    public static String disclaimerGbUrl2 = TOKEN_SERVER2 + "apps/disclaimer/disclaimer_gb.html";
    public static String disclaimerEnUrl1 = TOKEN_SERVER + "apps/disclaimer/disclaimer_en.html";
    public static String disclaimerEnUrl2 = TOKEN_SERVER2 + "apps/disclaimer/disclaimer_en.html";
    public static String aboutUsBig5Url1 = TOKEN_SERVER + "apps/about/about_big5.html";
    public static String aboutUsBig5Url2 = TOKEN_SERVER2 + "apps/about/about_big5.html";
    public static String aboutUsGbUrl1 = TOKEN_SERVER + "apps/about/about_gb.html";
    public static String aboutUsGbUrl2 = TOKEN_SERVER2 + "apps/about/about_gb.html";
    public static String aboutUsEnUrl1 = TOKEN_SERVER + "apps/about/about_en.html";
    public static String aboutUsEnUrl2 = TOKEN_SERVER2 + "apps/about/about_en.html";
    /**
     * Bundled in the app's assets, so they load without any network.
     */
    public static String networkProblemBig5Url = "file:///android_asset/network_problem_big5.html";
    public static String networkProblemGbUrl = "file:///android_asset/network_problem_gb.html";
    public static String networkProblemEnUrl = "file:///android_asset/network_problem_en.html";

    // Registration sites used when the BIC mapping servers cannot be reached.
    private static final Map<String, String> mappedSites = new HashMap<String, String>();
    static {
        // Only this BIC has a fallback. The lookup is case-sensitive, so "lanberel" gives null.
        mappedSites.put("LANBEREL", TOKEN_SERVER + "mts.web/Web2/front/ST/");
    }

    // ---------------------------------------------------------------- pref keys
    // The key AppLanguage.langKey names, written here so that AppLanguage (which needs the trading
    // app's ExtendedApplication) is not loaded when the authenticator runs on its own.
    public static String languageKey = ".applang";
    /**
     * Keys of the shared preferences file. The uuid is written through saveSecureString, so its
     * stored form is encrypted.
     */
    public static String passwordKey = ".authenticator.password";
    public static String uuidKey = ".authenticator.uuid";
    /**
     * FallbackRequest's send and process produce and read the value kept under this key.
     */
    public static String retryUrlNameKey = ".authenticator.retry_url";
    public static String androidIdNameKey = ".authenticator.android_id";
    public static String mapImageKey = ".authenticator.map_image";
    public static String mapUrlKey = ".authenticator.map_url";
    public static String mapUrl2Key = ".authenticator.map_url2";
    public static String mapNameKey = ".authenticator.map_name";
    /**
     * Used only by saveIdleTime/getIdleTime and saveFingerPin/isFingerPinEnabled.
     */
    private static final String idleTimeKey = ".authenticator.idle_time";
    private static final String fingerprintKey = ".authenticator.fingerprint";

    private String userToBeDelete = "";
    /**
     * Starts as an empty array, not null, so getmUsers can be iterated before setmUsers is called.
     */
    private UserEntry[] mUsers = new UserEntry[0];
    /**
     * Static, so screens share one progress dialog: showProgress does nothing while it is showing,
     * and hideProgress clears it.
     */
    private static ProgressDialog progressDialog;

    // ================================================================ language

    /** The app language: 1 English, 2 Traditional Chinese (big5), 3 Simplified Chinese (gb). */
    public int getLanguage(Context context) {
        // When the trading app's ExtendedApplication exists, AppLanguage holds the language.
        // saveLanguage takes the same branch, so reads and writes stay in one store.
        if (ExtendedApplication.getInstance() != null) {
            return AppLanguage.getInstance().getCurrentAppLangauge();
        }
        // 1 until a language is saved.
        return prefs(context).getInt(languageKey, defaultLanguage);
    }

    public int getLanguageSetting(Context context) {
        return getLanguage(context);
    }

    public void saveLanguage(Context context, int language) {
        if (ExtendedApplication.getInstance() != null) {
            AppLanguage.getInstance().setCurrentAppLanguage(language);
        } else {
            // commit writes synchronously, so an immediate getLanguage already sees the new value.
            prefs(context).edit().putInt(languageKey, language).commit();
        }
    }

    /** Applies the locale of the language to the resources of the context; 0 or unknown means the default language. */
    public void setLanguage(Context context, int language) {
        // 0, 4 or any other value outside 1–3 falls back to defaultLanguage.
        if (language < 1 || language > 3) {
            language = defaultLanguage;
        }
        Locale locale;
        if (language == 2) {
            locale = new Locale("zh", "TW");
        } else if (language == 3) {
            locale = new Locale("zh", "CN");
        } else {
            locale = new Locale("en");
        }
        // Locale.setDefault changes the default for the whole process, not only for these
        // resources.
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        Context app = context.getApplicationContext();
        // The application context's resources are updated as well, so strings loaded through
        // either context follow the language. The identity check avoids updating the same
        // resources twice.
        if (app != null && app != context) {
            Configuration appConfig = app.getResources().getConfiguration();
            appConfig.locale = locale;
            app.getResources().updateConfiguration(appConfig, app.getResources().getDisplayMetrics());
        }
    }

    // ================================================================ preferences

    private SharedPreferences prefs(Context context) {
        // Every key of this class lives in one private file named after the package.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void saveStringPref(Context context, String key, String value) {
        // commit blocks until the write is stored; every setter here uses commit.
        prefs(context).edit().putString(key, value).commit();
    }

    public String getStringPref(Context context, String key) {
        // A missing key returns "", the same as a stored "".
        return prefs(context).getString(key, "");
    }

    public int getIntPref(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * saveAppString and getPlainString store plain text, unlike saveSecureString and
     * getSecureString.
     */
    public void saveAppString(Context context, String key, String value) {
        saveStringPref(context, key, value);
    }

    public String getPlainString(Context context, String key) {
        return getStringPref(context, key);
    }

    /** Stores the value AES-encrypted with this installation's key. */
    public void saveSecureString(Context context, String key, String value) {
        String stored = "";
        // A null, empty or spaces-only value is stored as "" without encrypting, so
        // getSecureString later returns "".
        if (!isBlank(value)) {
            try {
                stored = AesCipher.encrypt(value, installKey(context));
            } catch (Exception e) {
                e.printStackTrace();
                // If encryption fails, nothing is written and the previous value stays.
                return;
            }
        }
        saveStringPref(context, key, stored);
    }

    /** The decrypted value, or "" when none is stored or it cannot be read. */
    public String getSecureString(Context context, String key) {
        String stored = getStringPref(context, key);
        // Blank input returns "" without loading the cipher.
        if (isBlank(stored)) {
            return "";
        }
        try {
            return AesCipher.decrypt(stored, installKey(context));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String installKey(Context context) throws IOException {
        // AesCipher is set up from the app's data directory on first use. An IOException from init
        // reaches the callers' catch blocks, which then store nothing or return "".
        if (!AesCipher.isInitialized()) {
            AesCipher.init(context.getApplicationInfo().dataDir);
        }
        return AesCipher.getInstallKey();
    }

    public void saveMap(Context context, String key, Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            // A JSONException, for example from a null key, stops the copy. The entries put before
            // it are still saved.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveStringPref(context, key, json.toString());
    }

    public HashMap<String, String> loadMap(Context context, String key) {
        // Always returns a map, never null. A blank preference gives an empty map.
        HashMap<String, String> map = new HashMap<String, String>();
        String stored = getStringPref(context, key);
        if (isBlank(stored)) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(stored);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // getString also turns non-string JSON values into text. A parse error keeps
                // whatever was read before it, which is nothing when the stored text is not JSON
                // at all.
                map.put(k, json.getString(k));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public void saveIdleTime(Context context, int idleTimeMs) {
        prefs(context).edit().putInt(idleTimeKey, idleTimeMs).commit();
    }

    /** The idle timeout in ms; idleTimeoutMs until one is saved. */
    public int getIdleTime(Context context) {
        // The static idleTimeoutMs is read at call time, so changing it changes the result until a
        // value is saved.
        return prefs(context).getInt(idleTimeKey, idleTimeoutMs);
    }

    public void saveFingerPin(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(fingerprintKey, enabled).commit();
    }

    public boolean isFingerPinEnabled(Context context) {
        // Off until saveFingerPin(true) is called.
        return prefs(context).getBoolean(fingerprintKey, false);
    }

    /** Creates the device's registration uuid once. */
    public void setUUID(Context context) {
        // If the stored uuid cannot be decrypted, getSecureString returns "" and a new random uuid
        // replaces it.
        if (isBlank(getSecureString(context, uuidKey))) {
            saveSecureString(context, uuidKey, UUID.randomUUID().toString());
        }
    }

    // ================================================================ users

    public String getUserToBeDelete() {
        return userToBeDelete;
    }

    public void setUserToBeDelete(String user) {
        userToBeDelete = user;
    }

    public void setmUsers(UserEntry[] users) {
        // Keeps the given array itself, so later changes to its elements show through getmUsers.
        mUsers = users;
    }

    public UserEntry[] getmUsers() {
        return mUsers;
    }

    // ================================================================ text

    public boolean isBlank(String text) {
        // Null, "" and whitespace-only text such as "  " are blank; trim removes every character
        // up to the space character.
        return text == null || text.trim().length() == 0;
    }

    public boolean isNumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit also accepts digits of other scripts, while "-1" and "1.5" fail.
            // Null and "" are not numeric.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Decrypts hex of Blowfish/ECB/NoPadding (space padded), the form the token servers send. */
    public String decryptBlowfish(String hex) {
        try {
            // Two hex digits per byte: "0a1b" gives the bytes 0x0a and 0x1b. With an odd length,
            // the last digit is ignored.
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BLOWFISH_KEY.getBytes("UTF-8"), "Blowfish"));
            // With NoPadding the data must be a whole number of 8-byte blocks; otherwise doFinal
            // throws and "" is returned. Padding spaces are returned as they are, not trimmed.
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including non-hex text, gives "".
            return "";
        }
    }

    /** The default registration site of a BIC, or null. */
    public String getMappedSite(String bic) {
        // Null for any BIC not in mappedSites, including null.
        return mappedSites.get(bic);
    }

    // ================================================================ network

    /** True when the URL answers 200; throws when it cannot be reached at all. */
    public boolean isUrlReachable(String url) throws IOException {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 3-second connect and read limits. Any status but 200, such as 404, gives false,
            // while a timeout or an unknown host throws.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("GET");
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            // disconnect runs on both outcomes, including the exception path.
            connection.disconnect();
        }
    }

    /** The body of the page, or "" when it cannot be fetched. */
    public String fetchUrlContent(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 5-second limits. A non-200 status or an IOException gives "", the same as an empty
            // page.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line is rejoined with '\n', so "\r\n" endings become "\n" and a trailing
                // newline is always added: "a\r\nb" gives "a\nb\n".
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // ================================================================ dialogs

    public void showProgress(Context context) {
        // Only an activity that is not finishing can host the dialog; other contexts are ignored.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.refreshing));
            // Cannot be cancelled by the user, so every showProgress needs a matching
            // hideProgress.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress(Context context) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is cleared even if dismiss failed, so the next showProgress creates a new
        // dialog.
        progressDialog = null;
    }

    public void showAlert(Context context, String message) {
        // Must be given a context that can show a dialog. OK has no listener and only dismisses.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_ok_title, null)
                .show();
    }

    /** Asks before leaving the app. */
    public void showLogoutDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity closes this activity and the ones below it in its task
                        // that share its affinity.
                        activity.finishAffinity();
                    }
                })
                .setNegativeButton(R.string.alert_cancel_title, null)
                .show();
    }

    // ================================================================ fingerprint

    /** Listens for a fingerprint; a match confirms the PIN pad's check or delete. */
    public void startFingerprint(final Context context) {
        if (fingerprintManager != null) {
            // The previous session is stopped first, so only one listener receives matches.
            fingerprintManager.stop();
        }
        fingerprintManager = new SessionMonitor(context);
        fingerprintManager.start(new FingerprintAuthenticator.Callback() {
            @Override
            public void onAuthenticated() {
                String action = null;
                // pinPadMode is read when the finger matches, not when listening starts. Modes "N"
                // and "R" send nothing.
                if ("C".equals(pinPadMode)) {
                    action = "receive_fingerprint";
                } else if ("D".equals(pinPadMode)) {
                    action = "receive_fingerprint_delete";
                }
                if (action != null) {
                    Intent intent = new Intent(action);
                    // setPackage limits delivery to receivers in this app.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void onAuthenticationFailed() {
            }

            @Override
            public void onNotMatched(int count) {
            }

            @Override
            public void onError(boolean cancelled) {
            }
        });
    }

    // ================================================================ misc

    public static void postDelayed2(Runnable runnable, long delayMillis) {
        // Delay and thread are handled by AppContext.postOnMainThreadDelayed.
        AppContext.postOnMainThreadDelayed(runnable, delayMillis);
    }

    /** The main screen builds its setting view on its main page. */
    public static void onMainActivityCreated() {
        settingSubPage = "M";
    }

    /** Forgets what the last session revealed: shown OTPs, the pending new PIN and the last pages. */
    public void clearState() {
        // Broker caches, modes and flags are left as they are.
        revealedOtps.clear();
        revealSecondsLeft.clear();
        featureFlags.clear();
        revealedRows.clear();
        firstPinEntry = "";
        registrationPageUrl = "";
        lastUrl = "";
    }

    public String getVersionInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("Package: ").append(context.getPackageName()).append('\n');
        try {
            // If the package lookup fails, the Version line is left out and the other lines still
            // appear.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("Version: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append("Label: ").append(appVersionLabel).append('\n');
        sb.append("Environment: ").append(serverEnvironment == 0 ? "UAT" : "PROD").append('\n');
        sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        // The decrypted uuid, or "" when setUUID has not run or the value cannot be read.
        sb.append("UUID: ").append(getSecureString(context, uuidKey));
        return sb.toString();
    }
}
