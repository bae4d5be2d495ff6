/*
 * Advances focus in an OtpDialogFragment as characters are typed. When a field's text becomes
 * exactly one character long, focusNextEmptyField is scheduled 100 ms later through the
 * application's runDelayed, and any exception it throws is swallowed.
 */
package hk.com.lanberel.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import hk.com.lanberel.ExtendedApplication;

class DelayedSearchWatcher implements TextWatcher {
	final LoginFragment2.OtpDialogFragment owner;

	DelayedSearchWatcher(LoginFragment2.OtpDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onTextChanged(CharSequence s, int a, int b, int c) {
		// Only a length of exactly 1 triggers this. Clearing a field or pasting several characters
		// does not move focus.
		if (s.length() == 1) {
			ExtendedApplication.getInstance().runDelayed(100L,
					new Runnable() {
						@Override
						public void run() {
							try {
								DelayedSearchWatcher.this.owner.focusNextEmptyField();
							} catch (Throwable e) {
							}
						}
					});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int a, int b, int c) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
