// Stand-in for the Tencent push SDK (not served on Maven Central): no push service here. An activity
// opened from a notification carries the notification's custom content as an intent extra.
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {

    public static final String EXTRA_CUSTOM_CONTENT = "com.tencent.android.tpush.custom_content";

    /** The click that opened this activity, or null when no notification opened it. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        String content = activity.getIntent() == null ? null : activity.getIntent().getStringExtra(EXTRA_CUSTOM_CONTENT);
        return content == null ? null : new XGPushClickedResult(content);
    }

    public static void onActivityStoped(Activity activity) {
    }
}
