/*
 * Checks the two new-password fields of the OTP dialog. Both must be 8 to 16 characters long and
 * equal. On failure it shows an alert naming the first rule that failed; on success it shows a
 * progress dialog and sends changeSecondPassword with the first field's text.
 */
package hk.com.lanberel.ui.fragment;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.ui.ExtendedActivity;

class PasswordSetClickListener implements View.OnClickListener {
    /**
     * Supplies the dialog view holding both fields, the resources for the messages, and the
     * activity for the progress dialog.
     */
    final LoginFragment2.OtpDialogFragment owner;

    PasswordSetClickListener(LoginFragment2.OtpDialogFragment aThis) {
        this.owner = aThis;
    }

    @Override
    public void onClick(View view) {
        boolean result = true;
        EditText regPwTF1 = (EditText) this.owner.dialogView.findViewById(R.id.regPwTF1);
        EditText regPwTF2 = (EditText) this.owner.dialogView.findViewById(R.id.regPwTF2);
        String pw1 = regPwTF1.getText().toString();
        String pw2 = regPwTF2.getText().toString();
        String message = "";
        // The checks run in order, and only the first failure is reported. For example, "abc" with
        // a 17-character entry gives only the too-short message. Exactly 8 or 16 characters pass
        // the length checks.
        if (pw1.length() < 8 || pw2.length() < 8) {
            message = this.owner.getResources().getString(R.string.uisetsecondpwviewalert_tooshortpw_message);
            result = false;
        } else if (pw1.length() > 16 || pw2.length() > 16) {
            message = this.owner.getResources().getString(R.string.uisetsecondpwviewalert_toolongpw_message);
            result = false;
        } else if (!pw1.equals(pw2)) {
            message = this.owner.getResources().getString(R.string.uisetsecondpwviewalert_notsame_message);
            result = false;
        }
        // The alert cannot be cancelled, so only its OK button, whose listener does nothing,
        // closes it, and the user stays in the password dialog.
        if (!result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.dialogView.getContext());
            builder.setTitle(R.string.uisetsecondpwviewalert_invalidinput);
            builder.setMessage(message).setCancelable(false).setPositiveButton(this.owner.getResources().getString(R.string.uisetsecondpwviewalert_okbtn), new DialogDismissListener(this));
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        if (result) {
            DebugLog.newBuilder("regPwTF1.getText().toString(): ").append(regPwTF1.getText().toString()).toString();
            String str = "regPwTF1.getText().toString(): " + regPwTF1.getText().toString();
            ((ExtendedActivity) this.owner.getActivity()).showProgressDialog();
            TradeRequestSender.getInstance().changeSecondPassword(regPwTF1.getText().toString());
        }
    }
}
