/*
 * First step of a forgotten-password flow by OTP. It collects client name, phone number and
 * account number and sends a client-info auth request. Any reply of the two handled types opens
 * OTPActivity in forget-password mode with the typed account number, without checking a status. A
 * client_info_auth_response also stores its random code in PinEncryptWebView, which decides which
 * request OTPActivity sends on confirm. The plain response type leaves the stored code unchanged.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.pinencrypt.PinEncryptWebView;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_info_auth_response;
import hk.com.lanberel.xml.model.response;

public class OTPResetPasswordActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener,ConnectionListener {
	/**
	 * View fields are filled in onCreate. onResponse2 reads accountNoEditText, so onCreate must
	 * have run before a reply arrives.
	 */
	Button confirmButton = null;
	Button resetButton = null;
	EditText clientNameEditText = null;
	EditText phoneNumEditText = null;
	EditText accountNoEditText = null;
	
	@Override
	public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int status) {
		if ((response != null) && (response instanceof client_info_auth_response )) {
			client_info_auth_response rc = (client_info_auth_response)response;
			
			// The stored code steers OTPActivity: a non-empty code makes it send the account id,
			// and an empty one makes it send empty values.
			PinEncryptWebView.getInstance().setRandom_code(rc.random_code);
			// finish comes before startActivity, so this screen is not left underneath
			// OTPActivity. The account field can still be read below because finishing does not
			// destroy the views at once.
			this.finish();
			Intent intent = new Intent(OTPResetPasswordActivity.this, OTPActivity.class);
			intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
			intent.putExtra("posang_from_forget_password", "Y");
			intent.putExtra("posang_manual_client_acc_id", accountNoEditText.getText().toString());
			startActivity(intent);

		} else if ((response != null) && (response instanceof response )) {			
			this.finish();
			Intent intent = new Intent(OTPResetPasswordActivity.this, OTPActivity.class);
			intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
			intent.putExtra("posang_from_forget_password", "Y");
			intent.putExtra("posang_manual_client_acc_id", accountNoEditText.getText().toString());
			startActivity(intent);
		}
		

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isDrawerButtonVisible = getIntent().getBooleanExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, true);
		
		ImageButton leftBtn = (ImageButton) this.findViewById(R.id.leftDrawerOpenActionButton);
		
		if(leftBtn != null){
			if(isDrawerButtonVisible){
				leftBtn.setVisibility(View.VISIBLE);
			} else {
				leftBtn.setVisibility(View.GONE);
			}
		}
		
		confirmButton = (Button)findViewById(R.id.confirmButton);
		resetButton = (Button)findViewById(R.id.resetButton);
		clientNameEditText = (EditText)findViewById(R.id.clientNameEditText);
		phoneNumEditText = (EditText)findViewById(R.id.phoneNumEditText);
		accountNoEditText = (EditText)findViewById(R.id.accountNoEditText);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					OTPResetPasswordActivity activity = OTPResetPasswordActivity.this;
					// All three fields are required. Any empty one shows the empty-field message
					// and sends nothing.
					if ( clientNameEditText.getText().length() ==0 || phoneNumEditText.getText().length() ==0 || accountNoEditText.getText().length() ==0 ){	
						UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_passwoed_empty_field);
						return;
					}
					
					showProgressDialog();
					// Maps the app language to the request's code: 2 gives "big5", 3 gives "gb",
					// and any other value keeps "eng".
					String lang = "eng";
					if( AppLanguage.getInstance().getCurrentAppLangauge() == 2)
						lang = "big5";
					else if( AppLanguage.getInstance().getCurrentAppLangauge() == 3)
						lang = "gb";
					
					
					// The account number is saved in PinEncryptWebView before the request goes
					// out.
					PinEncryptWebView.getInstance().setPosang_client_acc_code(accountNoEditText.getText().toString());
					// Arguments are channel, account number, language, client name, phone number
					// and a fixed "N".
					TradeRequestSender.getInstance().requestClientInfoAuth("INTERNET", accountNoEditText.getText().toString(), lang, clientNameEditText.getText().toString(), phoneNumEditText.getText().toString(), "N");	
				} catch (Exception e) {  e.printStackTrace();}
				
			}
		});
		
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Reset only clears the three inputs and sends no request.
				clientNameEditText.setText("");
				phoneNumEditText.setText("");
				accountNoEditText.setText("");
			}
		});
		
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onFragmentViewCreated(Fragment fragment) {
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_otp_reset_password;
	}

	@Override
	public void onMessageResult(ProtocolMessage protocolMsg, int requestId, int responseId) {
	}

	@Override
	public boolean handleAction(int code, int which, Object msg) {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();

		SessionManager.getInstance().setCallback(null);
		SessionManager.getInstance().setUIContext(null);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The callback is registered on resume and cleared again in onPause.
		SessionManager.getInstance().setCallback(this);
		SessionManager.getInstance().setUIContext(null);

	}
}
