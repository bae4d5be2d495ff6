/*
 * Receives results from a fingerprint authenticator and turns a successful match into the step
 * chosen by the code given at construction. On success the fingerprint dialog is replaced by a
 * progress dialog. Codes 0, 2 and 3 then each send a broadcast, and code 1 calls
 * TradeRequestSender.generateE2eSession. Failure, mismatch and error each show a short centered
 * toast.
 */
package hk.com.lanberel.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;

class FingerprintCallback implements biometric.sdk.android.lib.auth.core.FingerprintAuthenticator.Callback {

        /**
         * The activity owns the fingerprint and progress dialogs that this callback closes and
         * opens.
         */
        final ExtendedActivity activity;

        final int action;

        final Context context;

        FingerprintCallback(ExtendedActivity activity,
                            int action,
                            Context context)
        {
            this.activity = activity;

            this.action = action;

            this.context = context;
        }

        @Override
    public void onAuthenticated() {

            activity.dismissFingerprintDialog();

            activity.showProgressDialog();

            // Any other code leaves the progress dialog showing and sends nothing.
            if(action == 0)
            {
                // The broadcast carries an extra whose key and value both equal the action string;
                // codes 2 and 3 follow the same pattern.
                Intent newInt  = new Intent("receive_fingerprint");
                newInt.putExtra("receive_fingerprint", "receive_fingerprint");

                context.sendBroadcast(newInt);
            }else if(action == 1)
            {
                TradeRequestSender.getInstance().generateE2eSession();
            }else if(action == 2)
            {
                Intent newInt  = new Intent("receive_fingerprint_re_register");
                newInt.putExtra("receive_fingerprint_re_register", "receive_fingerprint_re_register");

                context.sendBroadcast(newInt);
            }else if(action == 3)
            {
                Intent newInt  = new Intent("receive_fingerprint_get_passcode");
                newInt.putExtra("receive_fingerprint_get_passcode", "receive_fingerprint_get_passcode");

                context.sendBroadcast(newInt);
            }
        }

        @Override
    public void onAuthenticationFailed() {
            Toast helpToast = Toast.makeText(context, context.getResources().getString(R.string.error_fingerprint_fail), Toast.LENGTH_SHORT);
            helpToast.setGravity(Gravity.CENTER, 0, 0);
            helpToast.show();
        }

        @Override
        public void onNotMatched(int errorCode) {

            Toast helpToast = Toast.makeText(context, context.getResources().getString(R.string.error_fingerprint_not_match), Toast.LENGTH_SHORT);
            helpToast.setGravity(Gravity.CENTER, 0, 0);
            helpToast.show();

            // Only a mismatch dismisses the progress dialog; the failure and error paths leave it
            // as it is.
            activity.dismissProgressDialog();

        }

        @Override
        public void onError(boolean serviceReady) {
            Toast helpToast = Toast.makeText(context, context.getResources().getString(R.string.error_fingerprint_error), Toast.LENGTH_SHORT);
            helpToast.setGravity(Gravity.CENTER, 0, 0);
            helpToast.show();
        }
    }
