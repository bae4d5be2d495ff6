/*
 * Checks the three fields when the button is tapped and, if they pass, shows a progress dialog and
 * asks TradeRequestSender to send the change. SessionManager passes the reply to onResponse2 while
 * this screen is registered, between onResume and onPause. A zero status clears the forced-change
 * flag of the login reply, empties the fields and finishes the screen three seconds later.
 */
package hk.com.lanberel.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.BuildConfig;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;

/**
 * Screen where a logged-in user changes the login password: old password, new password and its
 * confirmation, sent as chg_pwd. The form is set up in onCreate, so subclasses that only swap the
 * layout keep the behaviour. The server's error or prompt text is shown by SessionManager.
 */
public class ChangePasswordActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener {

	/**
	 * Boolean extra; true shows the password tips above the form (used when the change is forced).
	 */
	public static String tipsVisibleExtra = BuildConfig.APPLICATION_ID + ".TIPS_VISIBLE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View tipsView = findViewById(R.id.passwordTipsTextView);
		// Layouts without the tips view are allowed, and the extra then has no effect. A missing
		// extra means the tips are hidden.
		if (tipsView != null)
			tipsView.setVisibility(getIntent().getBooleanExtra(tipsVisibleExtra, false) ? View.VISIBLE : View.GONE);

		Button changePasswordButton = (Button) findViewById(R.id.changePasswordButton);
		changePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = ChangePasswordActivity.this;
				String oldPassword = ((EditText) findViewById(R.id.oldPasswordEditText)).getText().toString();
				String newPassword = ((EditText) findViewById(R.id.newPasswordEditText)).getText().toString();
				String confirmPassword = ((EditText) findViewById(R.id.confirmNewPasswordEditText)).getText().toString();

				// Only the first failing rule is shown, and nothing is sent.
				if (oldPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0) {
					UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_passwoed_empty_field);
				} else if (oldPassword.equals(newPassword)) {
					UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_password_old_and_new_same);
				} else if (!newPassword.equals(confirmPassword)) {
					UiHelper.getInstance().showMessageRes(activity, R.string.firstlogin_new_pwd_not_match_confirm_pwd);
				} else {
					showProgressDialog();
					TradeRequestSender.getInstance().changePassword(oldPassword, newPassword);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set in onResume and cleared in onPause, so server replies and prompts go to this screen
		// only while it is in front.
		SessionManager.getInstance().setCallback(this);
		SessionManager.getInstance().setUIContext(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		SessionManager.getInstance().setCallback(null);
		SessionManager.getInstance().setUIContext(null);
	}

	@Override
	public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int resultCode) {
		try {
			// Replies to other requests are left alone; a reply without its request is taken as ours.
			if (response == null || (request != null && !"chg_pwd".equals(request.getRequestMessage().a_type)))
				return;
			// Dismissed whatever the status, so a rejected change also ends the wait.
			dismissProgressDialog();
			// A null or non-numeric status throws here and the outer catch drops it, so nothing is
			// cleared.
			if (Integer.parseInt(response.status) == 0) {
				// The change is done, so a forced change no longer stops the disclaimer's Agree.
				try {
					// This has its own catch, so a missing auth reply cannot skip the field
					// clearing and the delayed close below.
					SessionManager.getInstance().getClientAuthResponse().force_change_pwd = "False";
				} catch (Throwable t) {
				}
				// Posted so the fields are emptied on the UI thread, whichever thread delivers the
				// reply.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((EditText) findViewById(R.id.oldPasswordEditText)).setText("");
						((EditText) findViewById(R.id.newPasswordEditText)).setText("");
						((EditText) findViewById(R.id.confirmNewPasswordEditText)).setText("");
					}
				});
				// Close the screen shortly after, leaving time to read the server's prompt.
				ExtendedApplication.getInstance().runDelayed(3000L, new Runnable() {
					@Override
					public void run() {
						ChangePasswordActivity.this.finish();
					}
				});
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onMessageResult(ProtocolMessage message, int messageType, int ack) {
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_change_password;
	}

	@Override
	public void onFragmentViewCreated(Fragment fragment) {
	}

	@Override
	public boolean handleAction(int actionId, int arg1, Object arg2) {
		return false;
	}
}
