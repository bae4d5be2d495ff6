/*
 * Wraps SharedPreferences so string writes and reads swallow exceptions: a write is committed
 * synchronously and only logged if it fails, and a failed read deletes the key and falls back to
 * the default.
 */
package app.store.config;

import android.content.SharedPreferences;

import base.app.debug.util.DebugLog;

public class PreferenceStore {
    protected SharedPreferences prefs;

    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void putString(String key, String value) {
        try {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            DebugLog.log("putString error!!key:", key);
        }
    }

    public String getString(String key, String def) {
        try {
            return this.prefs.getString(key, def);
        } catch (Exception ex) {
            // A read can fail when the stored value is not a String; removing the key lets later
            // writes and reads for it work.
            this.prefs.edit().remove(key).commit();
            return def;
        }
    }
}
