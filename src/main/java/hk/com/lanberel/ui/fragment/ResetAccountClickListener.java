package hk.com.lanberel.ui.fragment;

import android.view.View;

import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;

/**
 * Has the same behaviour as ClearAccountClickListener: it resends the OTP for the current account,
 * then dismisses the dialog.
 */
class ResetAccountClickListener implements View.OnClickListener {

    final AccountFragment.AlertDialogFragment listener;

    ResetAccountClickListener(AccountFragment.AlertDialogFragment l) {
        super();
        listener = l;
    }

    @Override
    public void onClick(View view) {
        SessionManager tc = SessionManager.getInstance();
        String accountId = tc.getClientAccCode();

        // The first argument is an empty string and the account comes from the SessionManager
        // singleton.
        TradeRequestSender.getInstance().resendOtp("",accountId);

        listener.dismissDialog();
    }
}
