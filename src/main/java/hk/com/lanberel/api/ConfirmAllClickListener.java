/*
 * Dialog button handler that asks the shared TradeRequestSender to update price warnings with both
 * flags set to true.
 */
package hk.com.lanberel.api;

import android.content.DialogInterface;

class ConfirmAllClickListener implements DialogInterface.OnClickListener {

    ConfirmAllClickListener(SessionManager sessionManager) {
    }

    public void onClick(DialogInterface d, int l) {

        TradeRequestSender.getInstance().updatePriceWarnings(true, true);
    }
}
