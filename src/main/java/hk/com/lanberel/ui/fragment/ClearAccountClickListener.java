package hk.com.lanberel.ui.fragment;

import android.view.View;

import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;

/**
 * Handles the dialog's confirm button: it requests a new OTP for the current client account, then
 * restarts the resend countdown of the OTP dialog, which stays open for the new code.
 */
class ClearAccountClickListener implements View.OnClickListener {

    final LoginFragment2.OtpDialogFragment listener;

    ClearAccountClickListener(LoginFragment2.OtpDialogFragment l) {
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

        listener.startResendCountdown();
    }
}
