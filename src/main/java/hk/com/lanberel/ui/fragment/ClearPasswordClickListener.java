/*
 * Empties both registration password fields in the owning OTP dialog's view when the attached view
 * is clicked.
 */
package hk.com.lanberel.ui.fragment;

import android.view.View;
import android.widget.EditText;

import hk.com.lanberel.boa.trade.R;

class ClearPasswordClickListener implements View.OnClickListener {
	final LoginFragment2.OtpDialogFragment owner;
	ClearPasswordClickListener(LoginFragment2.OtpDialogFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(View v) {
		EditText pw1Field =(EditText) owner.dialogView.findViewById(R.id.regPwTF1);
		EditText pw2Field =(EditText) owner.dialogView.findViewById(R.id.regPwTF2);
		pw1Field.setText("");
		pw2Field.setText("");
	}
}
