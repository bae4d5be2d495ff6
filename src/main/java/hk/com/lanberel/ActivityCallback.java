/*
 * Contract for judging whether an Activity can be handled and for being told of a dismissal.
 */
package hk.com.lanberel;

import android.app.Activity;

public interface ActivityCallback {
    boolean canHandle(Activity activity);
    void onDismissed();
}
