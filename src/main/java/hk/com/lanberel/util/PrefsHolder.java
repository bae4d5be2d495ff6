/*
 * Shared access point for two things: the app's private default_preference SharedPreferences,
 * opened on first request and then reused, and a LayoutInflater themed with ThemeManager's active
 * theme.
 */
package hk.com.lanberel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;

import hk.com.lanberel.context.ContextHolder;

public class PrefsHolder {

    private SharedPreferences defaultPrefs = null;
    final static PrefsHolder INSTANCE = new PrefsHolder();

    public static PrefsHolder getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getDefaultSharedPreferences() {
        if (defaultPrefs == null) {
            defaultPrefs = ContextHolder.getApplicationContent().getSharedPreferences("default_preference", Context.MODE_PRIVATE);
        }
        return defaultPrefs;
    }

    public LayoutInflater getLayoutInflater() {
        {
            // Prefers the current activity, falling back to the application context when there is
            // none.
            Context currentActivity = ContextHolder.getActivityContext();

            if(currentActivity==null)
            {
                currentActivity=ContextHolder.getApplicationContent();
            }

            // The theme is applied to the context itself before the inflater is fetched, so views
            // inflated from it pick up the active theme. The change stays on that context.
            currentActivity.setTheme(ThemeManager.instance.getActiveAndroidTheme());
            return (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }
}
