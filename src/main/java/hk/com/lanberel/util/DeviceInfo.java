/*
 * Gathers device and build identity for the app: a persistent random id, model, OS and app version
 * labels, build metadata and a local IP address. Most of these are memoised in static fields
 * behind the class lock. Session values from SessionManager are combined with the unique id into a
 * site device id, which is then timestamped, padded and encrypted into a device token. The class
 * also checks certificate digests against two pinned assets, assembles a text diagnostics report,
 * and locks the screen through device admin while the user is logged in.
 */
package hk.com.lanberel.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import hk.com.lanberel.AYDeviceAdmin;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.PrefsStore;
import hk.com.lanberel.WebServiceAuth;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.context.ContextHolder;
import hk.com.lanberel.boa.trade.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Memoised here and persisted in preferences, so the same id survives restarts.
     */
    private static String uniqueId;

    private final static String uniqueIdPrefKey = "PREF_UNIQUE_ID";
    private static String appVersion;
    private static String osVersion;
    private static String deviceModel;

    /**
     * Static synchronized methods all lock on DeviceInfo.class, so the first-time read and write
     * of the id cannot run twice at once.
     */
    public synchronized static String getUniqueId() {
        if (uniqueId == null) {
            String l_prefFileName=ContextHolder.getApplicationContent().getPackageName()+"_spref.xml";
            String l_md5HexForLanberel =CommonUtils.md5Hex(ContextHolder.getApplicationContent().getPackageName())+"-lanberel";

            Context context = ContextHolder.getApplicationContent();
            // The store is opened with a file name and a second argument that both derive only
            // from the package name, so every launch finds the same store.
            SharedPreferences prefs = new PrefsStore(context,l_md5HexForLanberel, l_prefFileName);
            uniqueId = prefs.getString(uniqueIdPrefKey, null);
            if (uniqueId == null) {
                // Generated only when no id was stored. commit writes synchronously, so the id is
                // on disk before it is returned.
                uniqueId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(uniqueIdPrefKey, uniqueId);
                editor.commit();
            }
        }

        return uniqueId;
    }

    public static synchronized String getDeviceModel() {
        if (deviceModel == null) {
            // The concatenation turns a null model into the text null rather than leaving the
            // field null.
            deviceModel = "" + Build.MODEL;
        }
        return deviceModel;
    }

    /**
     * Returns the named asset's text, or null on any failure; validateCert digests the result.
     */
    public static String getPinnedCert0() {
        String certContent = null;
        try {
            Context context = ContextHolder.getActivityContext();
            certContent = CommonUtils.readAssetAsString(ExtendedApplication.pinnedCert0Asset);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return certContent;
    }

    public static String getPinnedCert1() {
        String certContent = null;
        try {
            Context context = ContextHolder.getActivityContext();
            certContent = CommonUtils.readAssetAsString(ExtendedApplication.pinnedCert1Asset);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return certContent;
    }

    public static synchronized String getOsVersion() {
        if (osVersion == null) {
            osVersion = "Android_" + Build.VERSION.RELEASE;
        }

        return osVersion;
    }

    /**
     * Time of the last lock in milliseconds. Starting at 0 means the first eligible call always
     * locks.
     */
    private static long lastLockTime = 0;
    /**
     * 30 000 ms between locks.
     */
    private static long lockIntervalMs = 1000 * 30;

    /**
     * Does nothing unless the user is logged in. With device admin active, it locks at most once
     * per 30 s: after a lock at t, a call at t+20 s is skipped and a call at t+31 s locks again.
     * Without admin, it opens the system request to grant it and leaves the throttle time
     * unchanged.
     */
    public static void lockScreenIfNeeded() {
        try {
            if (SessionManager.getInstance().isLoggedIn()) {
                Context l_context = ContextHolder.getActivityContext();
                DevicePolicyManager deviceManger = (DevicePolicyManager) l_context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName compName = new ComponentName(l_context, AYDeviceAdmin.class);
                boolean active = deviceManger.isAdminActive(compName);
                if (active) {
                    String debugInfo = "showActPinLock " + active;

                    if ((System.currentTimeMillis() - lastLockTime) > lockIntervalMs) {

                        deviceManger.lockNow();

                        PowerManager powerManager = (PowerManager) l_context.getSystemService(Context.POWER_SERVICE);
                        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, so the lock can be
                        // released at once and the screen comes on showing the lock.
                        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
                        wakeLock.acquire();
                        wakeLock.release();

                        // Set after locking, so the interval counts from the latest lock.
                        lastLockTime = System.currentTimeMillis();
                    }
                } else {
                    String debugInfo = "showActPinLock " + active;

                    Intent intent = new Intent();
                    intent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName);
                    l_context.startActivity(intent);
                }
            }

        } catch (Throwable ex) {
            String debugInfo = "showActPinLock ex : " + ex.getMessage();
            ex.printStackTrace();
        }
    }

    /**
     * Returns siteID__md5Hex(siteID__uniqueId). With SiteID S1, that is S1__ followed by the
     * digest of S1__ and the id. If the session or its setting is missing, the fixed default
     * 1__2__3 is returned.
     */
    public static String getSiteDeviceId() {
        String result = "1__2__3";
        try {

            String siteID = SessionManager.getInstance().getConnectionSessionSetting().SiteID;
            String siteDeviceID = String.format("%s__%s", siteID, CommonUtils.md5Hex(String.format("%s__%s", siteID, DeviceInfo.getUniqueId())));  /// md5 derived from the unique id
            result = siteDeviceID;
        } catch (Throwable ex) {

        }
        return result;
    }

    /**
     * Builds nonce__siteDeviceId, pads it with spaces and encrypts it with the session's
     * ConnectionKey. Returns an empty string if any step fails.
     */
    public static String buildEncryptedDeviceToken() {
        String l_silentToken = "";
        try {
            // Seconds since the epoch, written in hex below, so each token carries its creation
            // time.
            long atTime = System.currentTimeMillis() / 1000;

            // The nonce runs from 0 to 999, so its hex part runs from 0 to 3e7.
            int nonce = new Random().nextInt(1000);
            String nonceHex = Long.toHexString(atTime) + "_" + Integer.toHexString(nonce);

            String siteDeviceID = getSiteDeviceId();

            String waitingEcryptText = String.format("%s__%s", nonceHex, siteDeviceID);

            String connectionKey = SessionManager.getInstance().getConnectionSessionSetting().ConnectionKey;

            // pad with spaces to a multiple of 8 characters
            int remainTextLength = 8 - (waitingEcryptText.length() % 8);

            // remainTextLength is always 1 to 8. A 45-character text gets 3 spaces and reaches 48,
            // while a 48-character text gets a full 8 and reaches 56.
            for (int iCount1 = 0; iCount1 < remainTextLength; iCount1++) {
                waitingEcryptText += " ";
            }

            // The text is encoded as UTF-8 before encryption, and encodeEncrypted turns the cipher
            // bytes into the returned string.
            byte[] encryptedBytes = WebServiceAuth.getInstance().encryptBytes(waitingEcryptText.getBytes("UTF-8"), connectionKey);

            String encryptedBase64 = WebServiceAuth.getInstance().encodeEncrypted(encryptedBytes);
            l_silentToken = encryptedBase64;
            String debugInfo = "siteDeviceIDE : " + nonceHex + "<<>>" + siteDeviceID + "<<>>" + waitingEcryptText;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return l_silentToken;
    }


    /**
     * The label is versionName, a dot and the buildVersionCode manifest metadata: versionName X
     * with code 7 gives X.7.
     */
    public static synchronized String getAppVersion() {
        if (appVersion == null) {

            Context context = ContextHolder.getApplicationContent();
            try {
                appVersion = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0).versionName;

                PackageManager l_packageManager = context.getPackageManager();
                Bundle l_bundleData = l_packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

                // If the metadata is missing or not an Integer, the exception is caught and
                // appVersion stays as the plain versionName. Only when versionName itself could
                // not be read does it become the text empty.
                int buildVersionCode = (Integer) l_bundleData.get("buildVersionCode");
                appVersion = String.format("%s.%d", appVersion, buildVersionCode);

            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (appVersion == null) {
                appVersion = "empty";
            }
        }

        return appVersion;
    }

    /**
     * Every line ends in CRLF and holds a label and a value. Build metadata prints as NULL when
     * reading fails and as null when the key is absent.
     */
    public static synchronized  String buildDiagnosticsReport() {
        StringBuilder reportBuilder=new StringBuilder();

        reportBuilder.append(String.format("%s\r\n",getVersionLabel()));
        reportBuilder.append(String.format("%s %s\r\n","Version Hash : ",getBuildMetaData("AYVersionHash")));
        reportBuilder.append(String.format("%s %s\r\n","Build PC : ",getBuildMetaData("AYBuildPC")));
        reportBuilder.append(String.format("%s %s\r\n","Build Time : ",getBuildMetaData("AYBuildDateTime")));

        reportBuilder.append(String.format("%s %s\r\n","ServerHost : ", SessionManager.getInstance().getDefaultTradeServerAddress()));
        reportBuilder.append(String.format("%s %s\r\n","DZHI Price1 : ",DzhiPriceSso.getInstance().getStateName()));

        // The log directory is listed only when file logging is on.
        if(ExtendedApplication.fileLogEnabled==true){
            reportBuilder.append(String.format("%s %s\r\n","File Log Dir : ",UiHelper.getFileDirPathName()));
        }


        reportBuilder.append(String.format("%s %s\r\n","DZHI Price : ",DzhiPriceSso.getInstance().getStateName()));

        // Memory is shown in MiB with six decimals, so 3 145 728 free bytes print as 3.000000.
        reportBuilder.append(String.format("%s %f\r\n","FM : ",     Runtime.getRuntime().freeMemory()/(1024.0*1024.0)));
        reportBuilder.append(String.format("%s %f\r\n","TM : ",Runtime.getRuntime().totalMemory()/(1024.0*1024.0)));
        reportBuilder.append(String.format("%s %f\r\n","MM : ",   Runtime.getRuntime().maxMemory()/(1024.0*1024.0)));



        return reportBuilder.toString();
    }

    /**
     * Joins the version text, the version and an environment tag with spaces. PRODUCTION and any
     * unlisted environment give an empty tag, which leaves a trailing space.
     */
    public static synchronized String getVersionLabel() {
        Context context = ContextHolder.getApplicationContent();

        String versionNumber = getAppVersion();
        String versionNumberText = context.getResources().getString(R.string.settingview_version_text);
        String EnvironName = "";
        switch (ExtendedApplication.getInstance().environment) {
            case PRODUCTION:
                break;
            case QA:
                EnvironName = "QA";
                break;
            case UAT:
                EnvironName = "UAT";
                break;
            case SYSTEM_TEST:
                EnvironName = "ST";
                break;
            default:
                break;
        }

        return String.format("%s %s %s", versionNumberText, versionNumber, EnvironName);
    }

    /**
     * Each pinned asset's text is digested with md5Lower and compared with oneCert by exact string
     * equality, so the caller must pass the digest in the same form. When neither digest could be
     * computed, the result depends only on configuration: true when both asset names are empty,
     * false otherwise. Apart from that case, a null oneCert returns false.
     */
    public static boolean validateCert(String oneCert) {
        String l_pinnedCert0 = null;
        String l_pinnedCert1 = null;
        try {
            l_pinnedCert0 = CommonUtils.md5Lower(getPinnedCert0());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        try {
            l_pinnedCert1 = CommonUtils.md5Lower(getPinnedCert1());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        String debugCert0 = "validate_cert : l_pinnedCert0 : " + l_pinnedCert0;
        String debugCert1 = "validate_cert : l_pinnedCert1 : " + l_pinnedCert1;
        String debugCert = "validate_cert : cert : " + oneCert;

        if (l_pinnedCert0 == null && l_pinnedCert1 == null) {
            return ExtendedApplication.pinnedCert0Asset.isEmpty() && ExtendedApplication.pinnedCert1Asset.isEmpty();
        }
        if (oneCert == null) {
            return false;
        }
        return oneCert.equals(l_pinnedCert0) || oneCert.equals(l_pinnedCert1);
    }

    /**
     * Returns the String stored under a_name in the application's manifest metadata. It returns
     * the text NULL when reading fails, when the bundle is absent or when the value is not a
     * String, and null when the key is missing.
     */
    public synchronized static String getBuildMetaData(String a_name) {
        Context context = ContextHolder.getApplicationContent();


        String resultValue = "NULL";

        try {

            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            PackageManager l_packageManager = context.getPackageManager();
            Bundle l_bundleData = l_packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            resultValue = (String) l_bundleData.get(a_name);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return resultValue;
    }

    @SuppressWarnings("null")
    public static String getLocalIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        // Only IPv6 text contains a colon.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix

                                // Drops the zone suffix and upper-cases the rest: fe80::1%wlan0
                                // becomes FE80::1.
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } // exceptions are ignored
        catch (Throwable ex) {
        }
        return "";
    }
}
