/*
 * Dialog click handler that ignores which dialog and button fired and opens the stored address in
 * the current activity through UiHelper.
 */
package hk.com.lanberel.api;

import android.content.DialogInterface;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.util.UiHelper;

/**
 * Confirm button of a status 11000 prompt: opens the target_url the server sent.
 */
class UrlClickListener implements DialogInterface.OnClickListener {

    private final String url;

    UrlClickListener(SessionManager sessionManager, String url) {
        this.url = url;
    }

    public void onClick(DialogInterface d, int l) {

        UiHelper.openWebPage(ExtendedApplication.getCurrentActivity(), url);
    }
}
