/*
 * Shows a password-reset form whose optional ID and phone fields depend on string extras from the
 * launching intent. Tapping reset checks the visible fields, asks for confirmation, and then sends
 * a reset request through TradeRequestSender. onResume registers this activity with SessionManager
 * as callback and UI context, and onPause clears both. A reply with status zero and a non-empty
 * prompt closes the screen three seconds later.
 */
package hk.com.lanberel.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;

public class NewResetPasswordActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener{
	static {
		String bottomButtonHiddenKey = ExtendedApplication.getAppContext().getPackageName()+".BOTTOM_BUTTON_HIDDEN";
	}
	/**
	 * Copy of the PwdResetInputIDCode extra, kept so the confirm listener can send it with the
	 * request. It is empty until onCreate reads the intent, and it becomes null if the extra is
	 * absent.
	 */
	private String pwdResetInputIdCode="";
	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_new_reset_password;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The findViewById lookups below come after super.onCreate and this class sets no content
		// view itself, so the views must exist once the base onCreate returns.
		super.onCreate(savedInstanceState);
		
		
		
		TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
		Button resetButton = (Button)findViewById(R.id.resetPasswordButton);
		EditText userNameInput = (EditText)findViewById(R.id.usernameEditText);
		EditText emailInput = (EditText)findViewById(R.id.emailEditText);
		TextView  hkIdCaptionTextView = (TextView)findViewById(R.id.hkid_captionTextView);
		EditText hkIdInput = (EditText)findViewById(R.id.hkidEditText);
		TextView  orTextView = (TextView)findViewById(R.id.orTextView);
		EditText phoneInput = (EditText)findViewById(R.id.phoneEditText);
		
		
		
		// Each extra is compared with equals, so DisableResetPasswordLinkSMS and
		// PwdResetInputIDCode must be present, and IDCodeInputPattern must be present whenever
		// PwdResetInputIDCode is "Y". A missing extra comes back as null and throws a
		// NullPointerException here.
		Intent serviceIntent = getIntent();
		String showInput = serviceIntent.getStringExtra("PwdResetInputIDCode");
		String hkIdType = serviceIntent.getStringExtra("IDCodeInputPattern");
		String disableSMS = serviceIntent.getStringExtra("DisableResetPasswordLinkSMS");
		pwdResetInputIdCode = serviceIntent.getStringExtra("PwdResetInputIDCode");
		
		// Only the exact value "N" shows the phone field and the "or" label. Any other value hides
		// them, which also makes the click handler require the email field instead of
		// email-or-phone.
		if (disableSMS.equals("N")){
			orTextView.setVisibility(View.VISIBLE);
			phoneInput.setVisibility(View.VISIBLE);
		}else{
			orTextView.setVisibility(View.GONE);
			phoneInput.setVisibility(View.GONE);
		}
		
		// Only "Y" shows the ID caption and input. Otherwise both are hidden and the click handler
		// skips the ID check, because it tests isShown.
		if (showInput.equals("Y")){
			hkIdCaptionTextView.setVisibility(View.VISIBLE);
			hkIdInput.setVisibility(View.VISIBLE);
			// The exact matches must come before the contains tests, because "ALL", "ALL^" and
			// "ALL*" all contain "L" and would otherwise fall into the last-digits branch. A
			// pattern matching none of the branches leaves the caption as it is in the layout.
			if (hkIdType.equals("ALL^")){
				hkIdCaptionTextView.setText(getResources().getString(R.string.reset_password_id_all_nobracket_text_1)+"\n"+getResources().getString(R.string.reset_password_id_all_nobracket_text_2));
				
			}else if (hkIdType.equals("ALL*")){
				hkIdCaptionTextView.setText(getResources().getString(R.string.reset_password_id_all_n_text_1)+"\n"+getResources().getString(R.string.reset_password_id_all_n_text_2));
				
			}else if (hkIdType.equals("ALL")){
				hkIdCaptionTextView.setText(getResources().getString(R.string.reset_password_id_all_text_1)+"\n"+getResources().getString(R.string.reset_password_id_all_text_2));
				
			}else if (hkIdType.contains("F") ){
				// The second character is taken as the count. For example, "F4" gives "4", which
				// replaces %s in the first-digits text. A pattern shorter than two characters
				// throws StringIndexOutOfBoundsException. A pattern containing both "F" and "L"
				// takes this branch.
				String pos = hkIdType.substring(1, 2);
				hkIdCaptionTextView.setText((getResources().getString(R.string.reset_password_id_first_text_1).replace("%s", pos))+"\n"+getResources().getString(R.string.reset_password_id_first_text_2));
				
			}else if (hkIdType.contains("L") ){
				// Same extraction for the last-digits case. For example, "L3" puts "3" into the
				// text.
				String pos = hkIdType.substring(1, 2);
				hkIdCaptionTextView.setText((getResources().getString(R.string.reset_password_id_last_text_1).replace("%s", pos))+"\n"+getResources().getString(R.string.reset_password_id_last_text_2));
				
			}
			
		}else {
			hkIdCaptionTextView.setVisibility(View.GONE);
			hkIdInput.setVisibility(View.GONE);
		}
		
		
		
		
		
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Activity activity =NewResetPasswordActivity.this;
					
					EditText userNameInput = (EditText)findViewById(R.id.usernameEditText);
					EditText emailInput = (EditText)findViewById(R.id.emailEditText);
					EditText hkIdInput = (EditText)findViewById(R.id.hkidEditText);
					EditText phoneInput = (EditText)findViewById(R.id.phoneEditText);
					
					// Checks run in this order: username, then ID when shown, then email-or-phone
					// when the phone field is shown, otherwise email alone. For example, with the
					// phone field shown, an empty email and a phone of "91234567" passes. The
					// first failing check shows the same empty-field message and stops.
					if ( userNameInput.getText().length() ==0  ){//username
						UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_passwoed_empty_field);
						return;
					}else if (hkIdInput.isShown() && hkIdInput.getText().length() ==0  ){//id
						UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_passwoed_empty_field);
						return;
					}else if (phoneInput.isShown()){
						if (emailInput.getText().length() ==0 &&  phoneInput.getText().length() ==0  ){
							UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_passwoed_empty_field);
							return;
						}
					}else{
						if ( emailInput.getText().length() ==0  ){//email
							UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_passwoed_empty_field);
							return;
						}
					}
					
					// The request is sent only from the listener handed to showConfirmDialog. The
					// dialog is attached to ExtendedApplication.getCurrentActivity(), not directly
					// to this activity.
					UiHelper.getInstance().showConfirmDialog(ExtendedApplication.getCurrentActivity(), getResources().getString(R.string.alert_reset_password), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EditText userNameInput = (EditText)findViewById(R.id.usernameEditText);
							EditText emailInput = (EditText)findViewById(R.id.emailEditText);
							EditText hkIdInput = (EditText)findViewById(R.id.hkidEditText);
							EditText phoneInput = (EditText)findViewById(R.id.phoneEditText);
							
							
							// The progress dialog is shown before the request goes out.
							showProgressDialog();
							// Arguments are username, email, the stored ID-code flag, the ID text
							// and the phone text. Hidden fields are still read and sent with
							// whatever text they hold.
							TradeRequestSender.getInstance().resetPassword(userNameInput.getText().toString(), emailInput.getText().toString(),pwdResetInputIdCode,hkIdInput.getText().toString(),phoneInput.getText().toString());
						}
					});
				} catch (Exception e) {
					// Any exception during validation or dialog setup is printed and the click is
					// otherwise ignored.
					e.printStackTrace();
				}
			}
		});
		// The button's background and text colour are set in code after the listener is attached.
		resetButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn));
		resetButton.setTextColor(getResources().getColor(R.color.theme1_forget_pw_button_text_colour));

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
	public void onMessageResult(ProtocolMessage protocolMsg, int requestId, int responseId) {
		
	}
	
	@Override
	public boolean handleAction(int code, int which, Object msg) {
		return false;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();

		// Clearing both on pause means this screen is registered with SessionManager only between
		// onResume and onPause.
		SessionManager.getInstance().setCallback(null);
		SessionManager.getInstance().setUIContext(null);

	}

	@Override
	public void onResume() {
		super.onResume();
		SessionManager.getInstance().setCallback(this);
		SessionManager.getInstance().setUIContext(this);

	}
	
	
	@Override
	public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int status) {
		try {
			// The status string is parsed as an integer. A null or non-numeric status throws and
			// is caught below. A non-zero status does nothing here.
			if (Integer.parseInt(response.status) == 0) {
		
				if (response.message_prompt != null && response.message_prompt.length() > 0) {
					// finish is deferred by 3000 ms through the application's runDelayed. With an
					// empty or null prompt the screen stays open even on status zero.
					ExtendedApplication.getInstance().runDelayed(3000L, new Runnable() {
						@Override
						public void run() {
							NewResetPasswordActivity.this.finish();
							
						}
					});
				}
			}
		} catch (Throwable e) {
			

			// Parsing or scheduling failures are only printed, so the screen stays open.
			e.printStackTrace();
			

		}
		



	}
	
	
	
}
