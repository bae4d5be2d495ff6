/*
 * Collects the second login code typed into the OTP dialog and sends it. The fields read depend on
 * the static OtpDialogFragment.dialogMode: modes 1, 2 and 4 each read one field, mode 3 builds the
 * code from a grid of eight fields chosen by otpCode, and any other mode does nothing. An empty
 * code shows a message; otherwise a progress dialog is shown and client2ndAuthToken is sent with
 * 1008.
 */
package hk.com.lanberel.ui.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.UiHelper;

class VerifyCodeClickListener implements View.OnClickListener {
    final LoginFragment2.OtpDialogFragment dialog;

    VerifyCodeClickListener(LoginFragment2.OtpDialogFragment otpDialog) {
        dialog = otpDialog;
    }

    @Override
    public void onClick(View v) {
        String requestString;
        requestString = "";
        if (LoginFragment2.OtpDialogFragment.dialogMode == 1) {
            EditText secondAuthCodeEditText = (EditText)dialog.dialogView.findViewById(R.id.smsloginViewCode);
            requestString = secondAuthCodeEditText.getText().toString();
        } else if(LoginFragment2.OtpDialogFragment.dialogMode == 2) {
            EditText secondAuthCodeEditText = (EditText)dialog.dialogView.findViewById(R.id.emailloginViewCode);
            requestString = secondAuthCodeEditText.getText().toString();
        }else if(LoginFragment2.OtpDialogFragment.dialogMode == 3) {
            int editTextID[] = new int[]{R.id.secondpwtextfield1,R.id.secondpwtextfield2,
                    R.id.secondpwtextfield3,R.id.secondpwtextfield4,
                    R.id.secondpwtextfield5,R.id.secondpwtextfield6,
                    R.id.secondpwtextfield7,R.id.secondpwtextfield8};
            // otpCode holds the positions of the requested characters at its odd indexes
            int orderCount = 1;
            // Only fields 1 to 6 are scanned, and orderCount takes the values 1 and then 3, so at
            // most two characters come from this loop, read in field order. A position at otpCode
            // index 3 that is not larger than the one at index 1 is never matched.
            for(int i = 0;i < 6;i++){
                EditText otpEditText = (EditText)dialog.dialogView.findViewById(editTextID[i]);
                if (orderCount < 4 && (i + 1) == Integer.parseInt(LoginFragment2.OtpDialogFragment.otpCode.substring(orderCount,orderCount+1))){
                    requestString = requestString.concat(otpEditText.getText().toString());
                    orderCount+=2;
                }
            }
            // The digit at otpCode index 5 picks between the last two fields: 1 takes field 8, and
            // anything else takes field 7. For otpCode digits 2, 5 and 1 at indexes 1, 3 and 5,
            // the code is fields 2, 5 and 8 joined. otpCode needs at least six characters with
            // digits at these indexes, or parsing throws.
            if (Integer.parseInt(LoginFragment2.OtpDialogFragment.otpCode.substring(5,6)) == 1){
                EditText otpEditText = (EditText)dialog.dialogView.findViewById(editTextID[7]);
                requestString = requestString.concat(otpEditText.getText().toString());
            }else {
                EditText otpEditText = (EditText)dialog.dialogView.findViewById(editTextID[6]);
                requestString = requestString.concat(otpEditText.getText().toString());
            }
        }else if(LoginFragment2.OtpDialogFragment.dialogMode == 4) {
            EditText secondAuthCodeEditText = (EditText)dialog.dialogView.findViewById(R.id.tokenloginViewCode);
            secondAuthCodeEditText.setGravity(Gravity.CENTER_HORIZONTAL);
            requestString = secondAuthCodeEditText.getText().toString();
        } else {
            return;
        }

        String debugText = "requestString: " + requestString;
        if (requestString.isEmpty()) {
            UiHelper.getInstance().showMessageRes(dialog.getActivity(), R.string.cssf_empty_token);

        } else {
            ((ExtendedActivity) dialog.getActivity()).showProgressDialog();
            // The dialog's activity must be an ExtendedActivity for the progress dialog cast to
            // succeed.
            TradeRequestSender.getInstance().client2ndAuthToken(requestString, 1008);
        }
    }
}
