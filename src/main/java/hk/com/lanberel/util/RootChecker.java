/*
 * Returns true at the first sign it finds: test-keys in the build tags, then any listed file that
 * exists. Otherwise it returns false.
 */
package hk.com.lanberel.util;

import android.os.Build;

import java.io.File;

/** Tells whether the device is rooted: a test-keys build or an su binary in the usual places. */
public class RootChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        // A null tag string counts as no sign.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
