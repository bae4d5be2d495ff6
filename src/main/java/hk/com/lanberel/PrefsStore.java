/*
 * Adds nothing to SecurePreferences; the constructor only passes the context, password and
 * preferences file name through.
 */
package hk.com.lanberel;

import android.content.Context;

import com.securepreferences.SecurePreferences;

/** Preferences whose keys and values are stored encrypted with a key made from the given password. */
public class PrefsStore extends SecurePreferences {

    public PrefsStore(Context context, String password, String fileName) {
        super(context, password, fileName);
    }
}
