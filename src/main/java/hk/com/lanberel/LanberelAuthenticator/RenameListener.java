/*
 * Dialog click handler that reads the new name from the dialog's EditText. It checks the name
 * against the account database and, if it is acceptable, renames the account and refreshes the
 * account list.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;


/**
 * Renames an account with the name typed in the rename dialog.
 */
public class RenameListener implements DialogInterface.OnClickListener {

    private final AccountModel fragment;
    private final EditText editText;
    private final String oldName;
    private final Activity activity;

    public RenameListener(AccountModel fragment, EditText editText, String oldName, Activity activity) {
        this.fragment = fragment;
        this.editText = editText;
        this.oldName = oldName;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        String newName = editText.getText().toString().trim();
        // A blank name, or the same name after trimming, closes the dialog with no change.
        if (newName.length() == 0 || newName.equals(oldName)) {
            return;
        }
        // A name already in use is refused with a message, so two accounts never end up with the
        // same name through this dialog.
        if (fragment.accountDb.nameExists(newName)) {
            Toast.makeText(activity, "\"" + newName + "\" exists already", Toast.LENGTH_LONG).show();
            return;
        }
        fragment.accountDb.rename(oldName, newName);
        // Refreshes only after the rename, so the list reads the new name.
        fragment.refreshList(true);
    }
}
