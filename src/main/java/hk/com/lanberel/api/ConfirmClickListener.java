/*
 * Dialog button handler that asks the shared TradeRequestSender to update price warnings with the
 * first flag true and the second false.
 */
package hk.com.lanberel.api;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    ConfirmClickListener(SessionManager sessionManager) {
    }

    public void onClick(DialogInterface d, int l) {

        TradeRequestSender.getInstance().updatePriceWarnings(true, false);

    }
}
