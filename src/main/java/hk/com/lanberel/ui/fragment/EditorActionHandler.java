/*
 * Maps keyboard actions for an OtpDialogFragment's fields: Done clicks the dialog's confirm button
 * and Next moves focus to the next empty field. Both return true to mark the event as handled; any
 * other action returns false so default handling applies.
 */
package hk.com.lanberel.ui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionHandler implements TextView.OnEditorActionListener {
	final LoginFragment2.OtpDialogFragment owner;

	EditorActionHandler(LoginFragment2.OtpDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			this.owner.confirmBtn.performClick();
			return true;
		case EditorInfo.IME_ACTION_NEXT:
			this.owner.focusNextEmptyField();
			return true;
		}
		return false;
	}
}
