// Stand-in for the Tencent push SDK's logger (not served on Maven Central).
package com.tencent.android.tpush.logging;

import android.util.Log;

public class TLogger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
