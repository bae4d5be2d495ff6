package hk.com.lanberel.ui.fragment;

import android.view.View;

import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;

/**
 * Has the same behaviour as ClearAccountClickListener: it resends the OTP for the current account,
 * then restarts the resend countdown of the OTP dialog.
 */
class ResetAccountClickListener implements View.OnClickListener {

    final LoginFragment2.OtpDialogFragment listener;

    ResetAccountClickListener(LoginFragment2.OtpDialogFragment l) {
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
