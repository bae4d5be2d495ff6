package hk.com.lanberel.LanberelAuthenticator.testability;

import android.content.Context;
import android.content.Intent;

/**
 * Lets a test see, and stop, the activities the app starts.
 */
public interface StartActivityListener {

    /** Returns true when the listener has handled the start, so the activity is not started. */
    boolean interceptActivity(Context context, Intent intent);
}
