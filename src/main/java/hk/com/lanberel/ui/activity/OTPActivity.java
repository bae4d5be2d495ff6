/*
 * Collects a one-time password and sends it to one of three verification requests. The choice
 * depends on whether the screen runs in forget-password mode and whether PinEncryptWebView holds a
 * random code. A 100-second countdown, started on create and after each resend, blocks resending
 * while it runs and shows the remaining seconds on the resend link. A successful resend stores the
 * returned random code in PinEncryptWebView, which the next confirm reads. A successful
 * second-auth reply stops the timer and either finishes with otp_success set to "Y" or opens
 * firstLoginActivity.
 */
package hk.com.lanberel.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_2nd_auth_response;
import hk.com.lanberel.xml.model.resend_otp_response;

public class OTPActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener,ConnectionListener {
	
	/**
	 * True while a countdown runs; the resend listener ignores taps while it is set.
	 */
	private boolean resendPending;
	/**
	 * Null until the first startResendTimer call. It holds the one live countdown.
	 */
	private CountDownTimer otpCountDownTimer = null;
	private TextView resendOtpTextView;
	
	/**
	 * Account id sent with forget-password verify and resend requests, but only when a random code
	 * is stored.
	 */
	private String posangManualClientAccId = "";
	private String firstLogin = "";
	/**
	 * Defaults to "N", and a null extra in onCreate is also mapped back to "N". Only "Y" selects
	 * the reset-password requests.
	 */
	private String fromForgetPassword = "N";
	
	public void startResendTimer() {
		// Any running countdown is cancelled before a new one starts, so two timers never write to
		// the resend link.
		if (otpCountDownTimer != null) {
			resendPending = false;
			otpCountDownTimer.cancel();
		}
		
		// Resending is blocked until the countdown finishes.
		resendPending = true;
		// Runs for 100000 ms and ticks every 1000 ms.
		otpCountDownTimer = new CountDownTimer(100000L, 1000L) {
			
			public void onTick(long millisUntilFinished) {
				// Seconds come from integer division of the remaining milliseconds. For example,
				// 99500 ms shows "(99)" after the resend text.
				SpannableString ss = new SpannableString(getResources().getString(R.string.otp_message_4) +" (" + millisUntilFinished / 1000 +")");
			    // The underline covers the whole text including the count, so the link keeps its
			    // look during the countdown.
			    ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
			    resendOtpTextView.setText(ss);
				String logMessage = "millisUntilFinished = " + millisUntilFinished / 1000;
			}
			
			public void onFinish() {
				otpCountDownTimer.cancel();
				SpannableString ss = new SpannableString(getResources().getString(R.string.otp_message_4));				
		    	ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
		    	resendOtpTextView.setText(ss);
		    	// Clearing the flag re-enables the resend link once the countdown ends.
		    	resendPending = false;
			}
		}.start();
	}
	
	@Override
	public void onBackPressed() {
		// Back clears the shared random code before closing, so a later confirm in this class
		// takes its no-code branch.
		PinEncryptWebView.getInstance().setRandom_code("");
		this.finish();
		if (otpCountDownTimer != null) {
			otpCountDownTimer.cancel();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		Intent serviceIntent = getIntent();
		// Missing extras fall back to defaults: fromForgetPassword "N" and firstLogin "False".
		// posangManualClientAccId has no default and can stay null.
		fromForgetPassword = serviceIntent.getStringExtra("posang_from_forget_password");
		if(fromForgetPassword == null)
			fromForgetPassword = "N";
		posangManualClientAccId = serviceIntent.getStringExtra("posang_manual_client_acc_id");
		firstLogin = serviceIntent.getStringExtra("firstLogin");
		if (firstLogin == null)
			firstLogin = "False";
		
		// The timer starts immediately, so the first resend is allowed only after the full 100
		// seconds.
		startResendTimer();
		// Reset to "N" on each entry. onResponse2 sets it to "Y" only after a successful
		// second-auth outside the first-login and forget-password flows.
		PinEncryptWebView.getInstance().setOtp_success("N");

		// Defaults to true, so the drawer button is shown unless the caller passes false, as
		// OTPResetPasswordActivity does.
		boolean isDrawerButtonVisible = getIntent().getBooleanExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, true);
		
		ImageButton leftBtn = (ImageButton) this.findViewById(R.id.leftDrawerOpenActionButton);
		
		if(leftBtn != null){
			if(isDrawerButtonVisible){
				leftBtn.setVisibility(View.VISIBLE);
			} else {
				leftBtn.setVisibility(View.GONE);
			}
		}
		
		Button confirmButton = (Button)findViewById(R.id.confirmButton);
		
		// Assigned after startResendTimer has run. CountDownTimer delivers its callbacks through
		// the main thread's looper after onCreate returns, so the view is set before the first
		// tick.
		resendOtpTextView = (TextView)findViewById(R.id.TextView4);
		 
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Activity activity = OTPActivity.this;
					EditText otpEditText = (EditText)findViewById(R.id.otpEditText);
					if ( otpEditText.getText().length() ==0){	
						UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_passwoed_empty_field);
						return;
					}
					showProgressDialog();
					
					// Forget-password mode with a stored code calls verifyResetPasswordOtp with
					// the code and account id; without a code it sends an empty code and an empty
					// account id. Otherwise, with no code it calls client2ndAuthToken, and with a
					// code it calls client2ndAuth with that code.
					if(fromForgetPassword.equals("Y")){
						if(!PinEncryptWebView.getInstance().getRandom_code().equals("")) {
							TradeRequestSender.getInstance().verifyResetPasswordOtp(otpEditText.getText().toString(), PinEncryptWebView.getInstance().getRandom_code(), posangManualClientAccId);
						}else{
							TradeRequestSender.getInstance().verifyResetPasswordOtp(otpEditText.getText().toString(), PinEncryptWebView.getInstance().getRandom_code(), "");
						}
					} else {
						if(PinEncryptWebView.getInstance().getRandom_code().equals("")) {
							TradeRequestSender.getInstance().client2ndAuthToken(otpEditText.getText().toString(), 1008);
						}else{
							TradeRequestSender.getInstance().client2ndAuth(otpEditText.getText().toString(),PinEncryptWebView.getInstance().getRandom_code());
						}
					}
				} catch (Exception e) {  e.printStackTrace();}
				
			}
		});
		
		resendOtpTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Taps during the countdown are dropped silently, with no message or progress
					// dialog.
					if(!resendPending) {
						
						String clientAccCode = null;
						showProgressDialog();
						
						// The resend account code is the manually entered id in forget-password
						// mode with a stored code, empty in that mode without a code, and
						// SessionManager's client account code in the normal flow.
						if(fromForgetPassword.equals("Y")){
							if(!PinEncryptWebView.getInstance().getRandom_code().equals("")) {
								TradeRequestSender.getInstance().resendOtp("INTERNET", posangManualClientAccId);
							}else{
								TradeRequestSender.getInstance().resendOtp("INTERNET", "");
							}
						} else{
							clientAccCode = SessionManager.getInstance().getClientAccCode();
							TradeRequestSender.getInstance().resendOtp("INTERNET", clientAccCode);
						}
							
					
						// The countdown restarts as soon as the request is sent, whatever the
						// server later answers.
						startResendTimer();
					}	
				} catch (Exception e) {  e.printStackTrace();}	
				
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
		return R.layout.activity_otp;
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
		SessionManager.getInstance().setCallback(this);
		SessionManager.getInstance().setUIContext(this);

	}

	@Override
	public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int status) {
		// Status is compared as the string "0", so a null status fails the test. A successful
		// resend replaces the stored random code that the next confirm will read.
		if ((response != null) && (response instanceof resend_otp_response) && "0".equals(response.status)) {
			try {

				resend_otp_response responseData = (resend_otp_response) response;
				PinEncryptWebView.getInstance().setRandom_code(responseData.random_code);
				
				UiHelper.getInstance().showMessageRes(this, R.string.firstlogin_resend_otp_success);

			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		} else if ((response != null) && (response instanceof client_2nd_auth_response) && "0".equals(response.status)) {
			
			
			
			// Stops the countdown so its callbacks no longer touch the link after the screen
			// closes.
			if (otpCountDownTimer != null) {
				otpCountDownTimer.cancel();
			}
			try {
				// Only the plain login case, firstLogin "False" outside forget-password mode,
				// marks success and simply closes. Every other combination, for example
				// fromForgetPassword "Y", opens firstLoginActivity with the drawer hidden and
				// passes the forget-password flag on.
				if(firstLogin.equals("False") && !fromForgetPassword.equals("Y")){
					PinEncryptWebView.getInstance().setOtp_success("Y");
					
					this.finish();
				} else{
					this.finish();
					
					Intent intent = new Intent(OTPActivity.this, firstLoginActivity.class);
					intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
					intent.putExtra("posang_from_forget_password", fromForgetPassword);
					startActivity(intent);
					
				} 
			} catch (Exception e) {
				String logMessage = "client_2nd_auth_response Exception = " + e.toString();
			}
		}
	}
}
