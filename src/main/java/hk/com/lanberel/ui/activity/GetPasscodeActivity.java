/*
 * Gate in front of ShowPasscodeActivity. The user passes either by fingerprint, which is signalled
 * to this screen by a broadcast, or by typing the stored passcode. The receiver is registered in
 * onCreate and unregistered in onDestroy. Both paths end in showPasscode, which forwards the
 * chosen account from the incoming intent.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.util.AppSettings;
import hk.lanberel.ketradepro.util.AppContext;

public class GetPasscodeActivity extends ExtendedActivity implements
		MarketInfoFragment.OnFragmentViewCreatedListener {

	private String chosenClientAcc;

	private Button submitButton = null;
	private EditText passcodeEditText = null;

	/**
	 * Reacts only to the fingerprint-success action. It closes the fingerprint dialog, then opens
	 * the passcode screen. Errors are printed and leave the user on this screen.
	 */
	private class PasscodeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			if (mIntent == null)
				return;
			try {
				String action = mIntent.getAction();
				if (action.equals("receive_fingerprint_get_passcode")) {
					dismissFingerprintDialog();
					showPasscode();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the activity, so the same instance is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private BroadcastReceiver fingerprintReceiver = new PasscodeReceiver();

	/**
	 * Opens the passcode display for the chosen account and closes this
	 * screen, so going back does not return here.
	 */
	public void showPasscode() {
		Intent okLoggedin = new Intent(this, ShowPasscodeActivity.class);
		// The key matches the one read in onCreate, so the account passes through unchanged.
		okLoggedin.putExtra("chosen_client_acc", chosenClientAcc);
		okLoggedin.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
		okLoggedin.putExtra(
				ActionBarFragment.backImageButtonVisibleExtra, true);
		okLoggedin.putExtra(
				ActionBarFragment.leftDrawerButtonVisibleExtra, false);
		startActivity(okLoggedin);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intF = new IntentFilter();
		intF.addAction("receive_fingerprint_get_passcode");

		// From Android 13 on, the receiver must state whether it is exported; not exported limits
		// it to broadcasts from within the app. Before that, the app's own permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(fingerprintReceiver, intF, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(fingerprintReceiver, intF, AppContext.BROADCAST_PERMISSION, null);
		}

		Intent intent = this.getIntent();

		passcodeEditText = (EditText) this
				.findViewById(R.id.login_fringerprint_get_passcode_textview);
		submitButton = (Button) this
				.findViewById(R.id.get_passcode_submit_btn);
		// Read before the fingerprint check below, which looks this account up in the fingerprint
		// client list.
		chosenClientAcc = intent.getStringExtra("chosen_client_acc");

		// The fingerprint dialog is shown only when the account is in the fingerprint client list;
		// otherwise only manual passcode entry is offered.
		if (ExtendedApplication.fingerPrintClientList.get(chosenClientAcc) != null) {

			this.showFingerprintDialog();
			// Shown only alongside the fingerprint dialog, not for manual-entry-only accounts.
			showTimedMessage(this, 3);
		}

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exact, case-sensitive comparison with the passcode stored in AppSettings, with
				// no trimming. A mismatch shows an error and keeps the user here.
				if (passcodeEditText.getText().toString()
						.equals(AppSettings.getInstance().getFingerPrintPasscode())) {
					showPasscode();
				} else {
					showErrorMessage(GetPasscodeActivity.this, R.string.login_fringerprint_error_invalid_password);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(fingerprintReceiver);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.view_get_passcode;
	}

	@Override
	public void initContent(Bundle savedInstanceState) {

	}

	@Override
	public void onFragmentViewCreated(Fragment fragmentView) {

	}

	@Override
	public boolean handleAction(int sourceId, int actionType, Object object) {
		return false;
	}
}
