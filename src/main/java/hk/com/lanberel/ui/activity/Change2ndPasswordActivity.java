/*
 * Checks the two entries when the button is tapped, and only then shows a progress dialog and asks
 * TradeRequestSender to send the change. The reply reaches onResponse2 through SessionManager,
 * where this screen is registered as callback between onResume and onPause. A zero status clears
 * both fields and closes the screen three seconds later.
 */
package hk.com.lanberel.ui.activity;

import android.app.AlertDialog;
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
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;

/**
 * Screen where a logged-in user sets a new second password, entered twice and sent as
 * chg_2nd_pwd. The rules are those of the second-password dialog at login: 8 to 16 characters,
 * both entries equal. The form is set up in onCreate, so subclasses that only swap the layout keep
 * the behaviour. The server's error or prompt text is shown by SessionManager.
 */
public class Change2ndPasswordActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button change2ndPasswordButton = (Button) findViewById(R.id.change2ndPasswordButton);
		change2ndPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pw1 = ((EditText) findViewById(R.id.regPwTF1)).getText().toString();
				String pw2 = ((EditText) findViewById(R.id.regPwTF2)).getText().toString();

				// Length is checked before equality; only the first failing rule is shown.
				String message = null;
				// Example: a 5-character and a 20-character entry fail as too short, because the
				// short check runs first. 17 characters fail as too long. Two different
				// 10-character entries fail as not the same.
				if (pw1.length() < 8 || pw2.length() < 8) {
					message = getString(R.string.uisetsecondpwviewalert_tooshortpw_message);
				} else if (pw1.length() > 16 || pw2.length() > 16) {
					message = getString(R.string.uisetsecondpwviewalert_toolongpw_message);
				} else if (!pw1.equals(pw2)) {
					message = getString(R.string.uisetsecondpwviewalert_notsame_message);
				}

				if (message != null) {
					// The dialog only reports the problem. Its OK button has no listener and just
					// closes it, leaving the fields as typed.
					AlertDialog.Builder builder = new AlertDialog.Builder(Change2ndPasswordActivity.this, ExtendedApplication.getInstance().getDialogTheme());
					builder.setTitle(R.string.uisetsecondpwviewalert_invalidinput);
					builder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.uisetsecondpwviewalert_okbtn), null);
					builder.create().show();
				} else {
					showProgressDialog();
					TradeRequestSender.getInstance().changeSecondPassword(pw1);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and clearing in onPause ties replies and dialogs to this screen only
		// while it is in front.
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
			if (response == null || (request != null && !"chg_2nd_pwd".equals(request.getRequestMessage().a_type)))
				return;
			// Dismissed for any status, so a rejected change also ends the wait.
			dismissProgressDialog();
			// A null or non-numeric status throws here and the catch below swallows it, so the
			// fields and the screen stay as they are.
			if (Integer.parseInt(response.status) == 0) {
				// Posted so the fields are cleared on the UI thread, whichever thread delivers the
				// reply.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((EditText) findViewById(R.id.regPwTF1)).setText("");
						((EditText) findViewById(R.id.regPwTF2)).setText("");
					}
				});
				// Close the screen shortly after, leaving time to read the server's prompt.
				ExtendedApplication.getInstance().runDelayed(3000L, new Runnable() {
					@Override
					public void run() {
						Change2ndPasswordActivity.this.finish();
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
		return R.layout.activity_change_2ndpassword;
	}

	@Override
	public void onFragmentViewCreated(Fragment fragment) {
	}

	@Override
	public boolean handleAction(int actionId, int arg1, Object arg2) {
		return false;
	}
}
