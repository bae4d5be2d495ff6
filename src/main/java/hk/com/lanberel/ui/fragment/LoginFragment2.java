/*
 * Runs the login screen. It reads the username and password, sends the auth request on a worker
 * thread, and acts on each server reply that SessionManager passes to onResponse2 while this
 * fragment is its callback. Depending on the reply it opens OtpDialogFragment for an SMS, email,
 * second-password or software-token code, shows software-token date alerts, or moves on through
 * openDisclaimerOrLogin. A broadcast receiver and an SMS listener write codes into the dialog
 * through the static loginDialogView, and pendingAuthResponse keeps the first reply so the
 * second-step reply can be judged against it. Hooks are set in notifyAllChildWillAppear and
 * onActivityCreated and removed in notifyAllChildWillHidden and onDestroyView.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.AesCrypto;
import hk.com.lanberel.LanberelAuthenticator.AuthenticatorHelper;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.pinencrypt.PinEncryptor;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.DisclaimerActivity;
import hk.com.lanberel.ui.activity.NewResetPasswordActivity;
import hk.com.lanberel.ui.activity.SecWebView2FAHelpActivity;
import hk.com.lanberel.uiview.SmsListener;
import hk.com.lanberel.uiview.SmsReceiver;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.DeviceInfo;
import hk.com.lanberel.util.HttpClient2;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_2nd_auth_response;
import hk.com.lanberel.xml.model.client_auth_response;
import hk.com.lanberel.xml.model.disclaimer_response;
import hk.com.lanberel.xml.model.generate_e2e_session_response;
import hk.com.lanberel.xml.model.init_session_response;
import hk.com.lanberel.xml.model.resend_otp_response;
import hk.com.lanberel.xml.model.response;
import hk.com.lanberel.xml.model.system_feature_response;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.util.AppContext;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import org.apache.commons.lang3.time.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class LoginFragment2 extends ExtendedFragment implements MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener{
	
	/**
	 * Shared instance built with the no-argument constructor, so targetActivityClass and
	 * disclaimerKey stay null in it.
	 */
	private static LoginFragment2 instance = new LoginFragment2();
	/**
	 * Fully qualified class name that openDisclaimerOrLogin loads by reflection; while it is null
	 * the next screen is DisclaimerActivity.
	 */
	protected String targetActivityClass = null;
	/**
	 * Passed to DisclaimerActivity.launchNextActivity when the disclaimer is skipped, and as the
	 * loginSuccessActivityClassKey extra when it is not skipped.
	 */
	protected String disclaimerKey = null;
	public static LoginFragment2 getInstance(){
		return instance;
	}

	/**
	 * Dialog opened by showOtpDialog. openDisclaimerOrLogin dismisses it, resetLoginForm clears
	 * it, and notifyAllChildWillAppear leaves the form alone while it is set.
	 */
	DialogFragment dialogFragment;
	/**
	 * First-step auth reply, kept so a later client_2nd_auth_response can read its auth type and
	 * software-token dates; set only when the reply names an account or is a user auth.
	 */
	protected client_auth_response pendingAuthResponse =null;
	/**
	 * Set in onStop and cleared at the end of notifyAllChildWillAppear; while it is set,
	 * bindSaveUsernameCheckBox does not clear the username field.
	 */
	private boolean stopped = false;
	private LoginReceiver loginReceiver;

	/**
	 * Used by the by-pass button of the remaining-days alert; does nothing unless the session is
	 * logged in.
	 */
	private void continueIfLoggedIn()
	{
		if(SessionManager.getInstance().isLoggedIn())
			this.openDisclaimerOrLogin();	
	}
	/**
	 * Handles the two actions registered in onActivityCreated. swap_tradingToken carries an
	 * encrypted result holding a token code, and sendToLoginPage carries an account and its base32
	 * value. Any exception, including a null action or a missing extra, is caught and printed.
	 */
	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try   {
				if(intent == null)
					return;
				if (intent.getAction().equals("swap_tradingToken")) {

					String decryptStr = "";
					Bundle b0 = intent.getExtras();
                    String para = "";
					if (b0 != null) {
						para = b0.getString("para");
						// Key choice: the user setting's Android software-token key when it is
						// present, otherwise the application's default software-token key.
						String secretKey_token = ExtendedApplication.getSoftwareTokenAESKey();
						String setting_key = "";
						if(SessionManager.getInstance().getUserSetting().getSoftwareTokenEncryptionKeyAndroid() != null)
						{
							setting_key = SessionManager.getInstance().getUserSetting().getSoftwareTokenEncryptionKeyAndroid();
						}else{
							setting_key = secretKey_token;
						}
                        // The para extra is URL-decoded before AES decryption. Without extras
                        // decryptStr stays empty and the loop below finds no fields.
                        decryptStr = AesCrypto.decrypt(URLDecoder.decode(para, "UTF-8"), setting_key);
						String m = "Return Trading decryptStr = " + decryptStr;
					}


					// The plain text is key=value pairs joined by '&'. Example:
					// 'srcApp=a&resultCode=0&token=123456' gives resultCode '0' and Otp_SwToken
					// '123456'.
					String[] decryptStr_split = decryptStr.split("&");
					String m = "decryptStr_split = " + decryptStr_split.length;

					String srcApp = "";
					String resultCode = "";
					String UserCode = "";
					String Otp_SwToken = "";
					String time = "";
					// Names are matched by substring in a fixed order, so a pair whose text
					// contains an earlier name is taken by that earlier branch.
					for(int i = 0; i < decryptStr_split.length;i++){
						if(decryptStr_split[i].contains("srcApp")) {
							srcApp = decryptStr_split[i].split("=", 2)[1];
						}
						else if(decryptStr_split[i].contains("resultCode")) {
							resultCode = decryptStr_split[i].split("=", 2)[1];
						}
						else if(decryptStr_split[i].contains("UserCode")) {
							UserCode = decryptStr_split[i].split("=", 2)[1];
						}
						else if(decryptStr_split[i].contains("token")) {
							// Unlike the other fields, the token is split without a limit, so only
							// the text between the first and second '=' is kept; 'token' with no
							// value leaves it empty.
							if(decryptStr_split[i].split("=").length > 1){
								Otp_SwToken = decryptStr_split[i].split("=")[1];
							}
						}
						else if(decryptStr_split[i].contains("time")) {
							time = decryptStr_split[i].split("=", 2)[1];
						}
					}

					if (resultCode != null) {
						// Code 0 copies the token into the token field of the login dialog layout
						// and puts the cursor after it. loginDialogView is null until a dialog has
						// been built, and the resulting exception ends in the outer catch.
						if (resultCode.equals("0")) {
							View dV = loginDialogView;
							EditText liginCode = (EditText) dV.findViewById(R.id.tokenloginViewCode);
							if (liginCode != null) {
								liginCode.setText(Otp_SwToken);
								liginCode.setSelection(liginCode.length());
							}
						}else if (resultCode.equals("10000")) {
							// Codes 10000 and 10001 each show a one-button alert with its own
							// message; any other code is ignored.
							final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
							builder1.setMessage(getResources().getString(R.string.uisetsecondpwviewalert_10000message)).setCancelable(
									false).setPositiveButton(getResources().getString(R.string.alert_ok_title), new DialogInterface.OnClickListener() {
								public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
								}
							});
							final AlertDialog alert11 = builder1.create();
							alert11.show();
						}else if (resultCode.equals("10001")) {
							final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
							builder1.setMessage(getResources().getString(R.string.uisetsecondpwviewalert_10001message)).setCancelable(
									false).setPositiveButton(getResources().getString(R.string.alert_ok_title), new DialogInterface.OnClickListener() {
								public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
								}
							});
							final AlertDialog alert11 = builder1.create();
							alert11.show();
						}
					}
				} else if (intent.getAction().equals("sendToLoginPage")) {
					// Both extras must be non-empty. A missing extra throws on isEmpty, and the
					// outer catch handles it.
					String bioAccountBase32 = intent.getStringExtra("trading_bioAccount_base32");
					String clientAcc = intent.getStringExtra("trading_key_client_acc");
					String m = "trading_bioAccount_base32 = " + bioAccountBase32;
					m = "trading_key_client_acc = " + clientAcc;
					if(!bioAccountBase32.isEmpty() && !clientAcc.isEmpty()){
						// Maps the account to its base32 value in memory, saves the whole map, and
						// makes it the selected account that the e2e branch of onResponse2 sends.
						ExtendedApplication.fullClientList.put(clientAcc,bioAccountBase32);
						AppSettings.getInstance().setFullClientList(ExtendedApplication.fullClientList);
						setSelectedClientAcc(clientAcc);
						// fingerprintEnabled acts as a one-shot flag: this account is also added
						// to the saved fingerprint list and the flag is cleared, so later
						// broadcasts skip this step until it is set again.
						if(ExtendedApplication.fingerprintEnabled){
							ExtendedApplication.fingerPrintClientList.put(clientAcc,bioAccountBase32);
							AppSettings.getInstance().setFingerPrintClientList(ExtendedApplication.fingerPrintClientList);
							ExtendedApplication.fingerprintEnabled = false;
						}

					}
				}
			}catch (Throwable e)   {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the mode, code and this fragment to OtpDialogFragment through its static fields,
	 * because the dialog gets an empty argument bundle; resp is not used. Setting it
	 * non-cancelable keeps the back key from closing it.
	 */
	void showOtpDialog(int mode, String otp, client_auth_response resp)
	{
		OtpDialogFragment.loginFragment = this;

		OtpDialogFragment.dialogMode = mode;
		OtpDialogFragment.otpCode = otp;

		this.dialogFragment = new OtpDialogFragment();		
		Bundle args = new Bundle();
		dialogFragment.setArguments(args);	
		this.dialogFragment.setCancelable(false);
		this.dialogFragment.show(this.getFragmentManager(),
				"dialog");
	}
	
	String getSecondPwdHints(client_auth_response resp)
	{
		return resp.getSecond_pwd_hints();
	}
	
	/**
	 * Maps the second factor the reply asks for to a dialog mode: SMS 1, email 2, second password
	 * 3, token 4, none 0. The checks run in that order, so a reply asking for both SMS and email
	 * gives 1.
	 */
	int getAuthCodeType(client_auth_response resp)
	{
		if (resp.shouldUseSMSAuthCode())
		{
			return 1;
		}
		if (resp.shouldUseEmailAuthCode())
		{
			return 2;
		}
		if (resp.shouldUse2ndPasswordAuth())
		{
			return 3;
		}
		if (resp.shouldUseTokenAuth())
		{
			return 4;
		}
		return 0;
	}
	
	/**
	 * Runs each time the screen is about to show. It disables account selection, hides the drawers
	 * in the sec login style, starts the optional IP lookup and push registration, and makes this
	 * fragment SessionManager's callback so that replies reach onResponse2.
	 */
	@Override
	public void notifyAllChildWillAppear()
	{
		((ExtendedActivity)this.getActivity()).getActionBarFragment().setClientAccSelectionEnabled(false);
		if (ExtendedApplication.useSecLoginStyle){
			((ExtendedActivity)this.getActivity()).getActionBarFragment().setLeftDrawerWithoutDrawerLayoutVisible(false);
			((ExtendedActivity)this.getActivity()).getActionBarFragment().setLeftDrawerVisible(false);
		}
		if (ExtendedApplication.getInstance().externalIpCheckEnabled){
			ExtendedApplication.getInstance().fetchExternalIp();
		}
		if (ExtendedApplication.getInstance().pushRegistrationEnabled) {
			ExtendedApplication.getInstance().registerXingePush();
		}
		SessionManager.getInstance().setCallback(this);
		
		// A package name containing '.tablet.' does not set this activity as the session UI
		// context.
		if(! ((Activity)this.getActivity()).getPackageName().contains(".tablet."))
		{
			SessionManager.getInstance().setUIContext((ExtendedActivity)this.getActivity());
		}
		
		// While an OTP dialog is pending, the form is not rebound, so what was typed stays in
		// place.
		if (this.dialogFragment == null)
		{
			this.bindSaveUsernameCheckBox();
		}
		this.stopped = false;
		
	}
	
	/**
	 * Fills the username from settings when saving is on. Otherwise it clears the field, unless
	 * the fragment was stopped since it last appeared. Checkbox changes are saved at once. Each
	 * view is null-checked because a layout may leave it out.
	 */
	void bindSaveUsernameCheckBox()
	{
		CheckBox chk = (CheckBox) this.getView().findViewById(R.id.saveUsernameCheckBox);
		EditText username = (EditText) this.getView().findViewById(R.id.usernameEditText);
		
		if (chk != null)
		{
			String m = "getSaveUsernameSetting : " + AppSettings.getInstance().getSaveUsernameSetting();
			if (AppSettings.getInstance().getSaveUsernameSetting() )
			{
				if (username != null)
					username.setText(AppSettings.getInstance().getSavedUsername());
			}
			else
			{
				if ( !this.stopped && username != null)
					username.setText("");
			}
			chk.setChecked(AppSettings.getInstance().getSaveUsernameSetting());
			chk.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					AppSettings.getInstance().setSaveUsernameSetting(isChecked);
				}
			});
		}
	}
	

	
	/**
	 * Reverses notifyAllChildWillAppear: replies stop reaching onResponse2, and checkbox changes
	 * are no longer saved.
	 */
	@Override
	public void notifyAllChildWillHidden()
	{
		SessionManager.getInstance().setCallback(null);
		
		SessionManager.getInstance().setUIContext(null);
		
		this.unbindSaveUsernameCheckBox();
	}

	void unbindSaveUsernameCheckBox()
	{
		CheckBox chk = (CheckBox) this.getView().findViewById(R.id.saveUsernameCheckBox);
		
		if (chk != null)
		{
			chk.setOnCheckedChangeListener(null);
		}
	}
	
	/**
	 * Replaces plain color backgrounds with BorderDrawable. The two buttons keep their own color,
	 * the button layout takes the theme control color, and the header takes the theme main color
	 * with only some borders shown. A background that is not a ColorDrawable is left as it is.
	 */
	@Override
	public void initialize(Bundle savedInstanceState)
	{
		TextView headerText = (TextView)this.getView().findViewById(R.id.headerTextView);
		Button _loginButton = (Button)this.getView().findViewById(R.id.loginButton);
		Button _resetPasswordButton = (Button)this.getView().findViewById(R.id.resetPasswordButton);
		ViewGroup _loginButtonLayout = (ViewGroup)this.getView().findViewById(R.id.loginButtonLayout);
		String m = "LoginFragment _headerTextView : "+headerText;
		m = "LoginFragment _loginButton : "+_loginButton;
		m = "LoginFragment _resetPasswordButton : "+_resetPasswordButton;
		m = "LoginFragment _loginButtonLayout : "+_loginButtonLayout;

		Drawable background = _loginButton.getBackground();
		if (background instanceof ColorDrawable) {
			int color = ((ColorDrawable)background).getColor();
			new StringBuilder("LoginFragment _loginButton argb").append(Color.alpha(color)).append(" ").append(Color.red(color)).append(" ").append(Color.green(color)).append(" ").append(Color.blue(color)).toString();

			BorderDrawable bDrawable = new BorderDrawable();
			bDrawable.setFillColor( color );
			_loginButton.setBackgroundDrawable(bDrawable);
		}


		Drawable background2 = _resetPasswordButton.getBackground();
		if (background2 instanceof ColorDrawable) {
			int color = ((ColorDrawable)background2).getColor();
			new StringBuilder("LoginFragment _resetPasswordButton argb").append(Color.alpha(color)).append(" ").append(Color.red(color)).append(" ").append(Color.green(color)).append(" ").append(Color.blue(color)).toString();

			BorderDrawable bDrawable = new BorderDrawable();
			bDrawable.setFillColor( color );
			_resetPasswordButton.setBackgroundDrawable(bDrawable);
		}

		Drawable background3 = _loginButtonLayout.getBackground();
		if (background3 instanceof ColorDrawable) {
			int color = ((ColorDrawable)background3).getColor();
			new StringBuilder("LoginFragment _loginButtonLayout argb").append(Color.alpha(color)).append(" ").append(Color.red(color)).append(" ").append(Color.green(color)).append(" ").append(Color.blue(color)).toString();

			BorderDrawable bDrawable = new BorderDrawable();
			bDrawable.setFillColor(ThemeManager.getInstance().getControlColor());
			_loginButtonLayout.setBackgroundDrawable(bDrawable);
		}


		Drawable background4 = headerText.getBackground();
		if (background4 instanceof ColorDrawable) {
			int color = ((ColorDrawable)background4).getColor();
			new StringBuilder("LoginFragment _headerTextView argb").append(Color.alpha(color)).append(" ").append(Color.red(color)).append(" ").append(Color.green(color)).append(" ").append(Color.blue(color)).toString();

			BorderDrawable bDrawable = new BorderDrawable();
			bDrawable.setFillColor(ThemeManager.getInstance().getMainColor());
			bDrawable.setBorderVisibility(true, true, false, false);
			headerText.setBackgroundDrawable(bDrawable);
		}
	}

	/**
	 * For callers that want a given next screen and disclaimer key; the shared instance uses the
	 * empty constructor instead.
	 */
	public LoginFragment2(String targetActivityClass, String disclaimerKey)
	{
		this.targetActivityClass = targetActivityClass;
		this.disclaimerKey = disclaimerKey;
	}
	
	public LoginFragment2()
	{
		
	}

	/**
	 * Pairs with the registerReceiver call in onActivityCreated.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(loginReceiver);
		super.onDestroyView();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.getActivity();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("swap_tradingToken");
		myFilter.addAction("sendToLoginPage");
		// Registered with AppContext.BROADCAST_PERMISSION, so a broadcast reaches LoginReceiver
		// only if its sender holds that permission.
		getActivity().registerReceiver(loginReceiver = new LoginReceiver(), myFilter, AppContext.BROADCAST_PERMISSION, null);
		
		final EditText usernameText = (EditText)this.getView().findViewById(R.id.usernameEditText);
		final EditText passwordText = (EditText)this.getView().findViewById(R.id.passwordEditText);
		final Button loginButton = (Button)this.getView().findViewById(R.id.loginButton);
		final Button resetPasswordButton = (Button)this.getView().findViewById(R.id.resetPasswordButton);
		// If the config lookup throws, the reset button keeps the visibility set in the layout.
		try{
			if(MarketInfoConfig.getInstance().getReset_password_appear())
				resetPasswordButton.setVisibility(View.VISIBLE);
			else
				resetPasswordButton.setVisibility(View.INVISIBLE);
		}catch(Exception e){}
		// In the sec login style, the button shows the pressed background once both fields have
		// text, and the plain one when the field being edited becomes blank.
		if (ExtendedApplication.useSecLoginStyle){
			passwordText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					// The edited field is trimmed, but the other field's length is taken
					// untrimmed.
					if (editable.toString().trim().length() > 0) {
						if (usernameText.getText().toString().length() > 0) {
							loginButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn_pressed));
						}
					} else {
						loginButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn));
					}
				}
			});
			usernameText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					if (editable.toString().trim().length() > 0) {
						if (passwordText.getText().toString().length() > 0) {
							loginButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn_pressed));
						}
					} else {
						loginButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn));
					}
				}
			});
			try{
				Button hotlineButton = (Button)this.getView().findViewById(R.id.hotlineButton);
				Button disclaimerButton = (Button)this.getView().findViewById(R.id.disclaimerButton);
				TextView version = (TextView)this.getView().findViewById(R.id.versionNumberTextView);
				hotlineButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + getString(R.string.phone_number)));
						startActivity(intent);
					}
				});
				disclaimerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "";
						// Languages 3 and 2 each open their own page; every other value opens the
						// English page.
						if(AppLanguage.getInstance().getCurrentAppLangauge() == 3){
							url = "https://disclaimer.example/client/broker/disclaimer_gb.html?";
						}else if(AppLanguage.getInstance().getCurrentAppLangauge() == 2){
							url = "https://disclaimer.example/client/broker/disclaimer_big5.html?";
						}else{
							url = "https://disclaimer.example/client/broker/disclaimer_en.html?";
						}
						UiHelper.openWebPage(getActivity(),url);
					}
				});
				version.setText(DeviceInfo.getVersionLabel());

				// three quick taps on the version label show the diagnostics text
				version.setOnTouchListener(new View.OnTouchListener() {
					Handler handler = new Handler();
					int numberOfTaps = 0;
					long lastTapTimeMs = 0;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								break;

							case MotionEvent.ACTION_UP:
								handler.removeCallbacksAndMessages(null);
								// A tap within the double-tap timeout of the previous one extends
								// the run; a slower tap starts it again at 1. Example: taps at 0,
								// 200 and 400 ms with a 300 ms timeout reach 3.
								if ((System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout()) {
									numberOfTaps++;
								} else {
									numberOfTaps = 1;
								}
								lastTapTimeMs = System.currentTimeMillis();
								// The dialog opens only at exactly 3, so a fourth quick tap makes
								// the count 4 and opens nothing.
								if (numberOfTaps == 3) {
									final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
									builder1.setTitle(ExtendedApplication.getAppContext().getResources().getString(R.string.settingview_version_text));
									EditText edit = new EditText(getActivity());
									edit.setSingleLine(false);
									edit.setMinLines(4);
									edit.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
									edit.setText(DeviceInfo.buildDiagnosticsReport());
									builder1.setCancelable(false).setView(edit);
									builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									builder1.show();
								}
								break;
						}
						// Returning true consumes every touch event on the label.
						return true;
					}
				});
			}catch(Exception e){}
		}

		// The login button stays disabled and dimmed until the password is non-blank; a password
		// of only spaces keeps it disabled.
		if (ExtendedApplication.disableLoginUntilPasswordEntered){
			loginButton.setEnabled(false);
			loginButton.setAlpha(0.8f);
			passwordText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					if (editable.toString().trim().length() > 0) {
						loginButton.setEnabled(true);
						loginButton.setAlpha(1.0f);
					} else {
						loginButton.setEnabled(false);
						loginButton.setAlpha(0.8f);
					}
				}
			});
		}

		
		if (loginButton != null)
		{
			// The field values are read on the main thread and captured as finals. The request
			// runs on a new thread, and the reply arrives later through onResponse2.
			loginButton.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
					EditText username = (EditText)getView().findViewById(R.id.usernameEditText);
					EditText usernameSelection = (EditText)getView().findViewById(R.id.usernameEditTextWithSelection);
					Button usernameButton = (Button)getView().findViewById(R.id.usernameButton);
					EditText password = (EditText)getView().findViewById(R.id.passwordEditText);
					final String _username = username.getText().toString();
					final String _password = password.getText().toString();
					String selected_username = "";
					String username_button = "";
					if(usernameSelection != null){
						selected_username = usernameSelection.getText().toString();
					}
					if(usernameButton != null){
						username_button = usernameButton.getText().toString();
					}
					final String usernameWithSelection = selected_username;

					final String usernameWithTradeAccount = username_button;

					Thread sendClientThreadThread = new Thread(new Runnable() {
                        public void run() {
							// In isPhillipLogin mode a session is opened first, and the password
							// is read from the field again when init_session_response arrives.
							// Other modes send the credentials at once with request tag 101.
							if(ExtendedApplication.isPhillipLogin){
								TradeRequestSender.getInstance().initSession();
							}else{
								TradeRequestSender.getInstance().clientAuth(_username, _password, 101);
							}

                        }
                    });
                    String m = "LoginFragment getUIContext : "+SessionManager.getInstance().getUIContext();
                    m = "LoginFragment getCallback : "+SessionManager.getInstance().getCallback();
					m = "LoginFragment getSecondCallback : "+SessionManager.getInstance().getSecondCallback();
					
                    ((ExtendedActivity)getActivity()).showProgressDialog();
                    
                    sendClientThreadThread.start();
					}catch(Exception e){e.printStackTrace();}
					
				}
			});
		}
		
		if (resetPasswordButton != null)
		{
			resetPasswordButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					// In URL mode the browser opens the reset URL for the current language, and
					// nothing happens when that URL is null. Otherwise the system feature XML is
					// fetched and its flags go to NewResetPasswordActivity.
					if(ExtendedApplication.useResetPasswordUrl){

						if(AppLanguage.getInstance().getCurrentAppLangauge() == 3){
							if(ExtendedApplication.resetPasswordUrlGb != null){
								Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(ExtendedApplication.resetPasswordUrlGb));
								ExtendedApplication.getCurrentActivity().startActivity(browse);
							}
						}else if(AppLanguage.getInstance().getCurrentAppLangauge() == 2){
							if(ExtendedApplication.resetPasswordUrlBig5 != null){
								Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(ExtendedApplication.resetPasswordUrlBig5));
								ExtendedApplication.getCurrentActivity().startActivity(browse);
							}
						}else{
							if(ExtendedApplication.resetPasswordUrlEn != null){
								Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(ExtendedApplication.resetPasswordUrlEn));
								ExtendedApplication.getCurrentActivity().startActivity(browse);
							}
						}
					}else{
						((ExtendedActivity)getActivity()).showProgressDialog();
						try {
							// okhttp ends the request with onFailure or onResponse, and both paths
							// take down the progress dialog.
							HttpClient2.getInstance().get(ExtendedApplication.systemFeatureUrl, new Callback(){
								@Override
								public void onFailure(Call call, final IOException e)
								{
									UiHelper.getInstance().showMessageRes(getActivity(),R.string.alert_connectionerror);
									((ExtendedActivity)getActivity()).dismissProgressDialog();
								}

								@Override
								public void onResponse(Call call, Response response) throws IOException
								{
									try{
										// A non-2xx status is thrown as an IOException so it takes
										// the same catch path as a parse error.
										if (!response.isSuccessful())
											throw new IOException("Unexpected code " + response);
										Serializer serializer = new Persister();
										// The Simple XML Persister maps the body bytes onto
										// system_feature_response.
										system_feature_response o = serializer.read(system_feature_response.class, new ByteArrayInputStream((response.body()).bytes()));
										((ExtendedActivity) getActivity()).dismissProgressDialog();

										final Intent i = new Intent(getActivity(), NewResetPasswordActivity.class);
										i.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
										i.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
										i.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
										i.putExtra("PwdResetInputIDCode", o.PwdResetInputIDCode);
										i.putExtra("IDCodeInputPattern", o.IDCodeInputPattern);
										i.putExtra("DisableResetPasswordLinkSMS", o.DisableResetPasswordLinkSMS);
										startActivity(i);
									}catch(Exception e){
										e.printStackTrace();
										((ExtendedActivity)getActivity()).dismissProgressDialog();
									}

								}
							});
						}catch(Exception e){
							((ExtendedActivity)getActivity()).dismissProgressDialog();
						}
					}
				}
			});
		}
		// Registers an SmsReceiver listener that takes a code from each message and writes it into
		// the SMS code field of the login dialog.
		if(ExtendedApplication.smsOtpAutoFill){
			try {
				SmsReceiver.setListener(new SmsListener() {
					@Override
					public void onSmsReceived(String messageText) {
						try {
							String OTP = "";
							// Tries 8 digits, then 6, then 4. Example: 'Code 4821 valid' gives ''
							// for 8 and 6, then '4821'. Trying 8 first keeps an 8-digit code from
							// being cut to its first 6.
							OTP = extractDigits(messageText, 8);
							if (OTP.equals("")) {
								OTP = extractDigits(messageText, 6);
							}
							if (OTP.equals("")) {
								OTP = extractDigits(messageText, 4);
							}

							View dV = loginDialogView;
							EditText otpCode = (EditText) dV.findViewById(R.id.smsloginViewCode);
							if (otpCode != null) {
								String m = "not null field. OTP = " + OTP;
								otpCode.setText(OTP);
							}
						} catch (Exception ee) {
							String m = "ee = " + ee.toString();
						}
					}
				});
			} catch (Exception e) {
				String m = "e = " + e.toString();
			}
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onStart()
	{
		super.onStart();
		
		Bundle args = this.getArguments();
	}
	
	/**
	 * Marks the fragment stopped, so the next bindSaveUsernameCheckBox keeps the username.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		this.stopped = true;
	}
	
	/**
	 * Moves on after a successful login. When the disclaimer can be skipped, it hands off to
	 * DisclaimerActivity.launchNextActivity and returns. Otherwise it starts DisclaimerActivity or
	 * targetActivityClass with the disclaimer content. The username is saved first when saving is
	 * on.
	 */
	void openDisclaimerOrLogin()
	{
		try{
			// Skipping needs the user setting to allow it and no forced password change.
			boolean skipDisclaimer = SessionManager.getInstance().getUserSetting().SkipAgreedMobDisclaimer() && !(SessionManager.getInstance().getClientAuthResponse().force_change_pwd());


			if (skipDisclaimer)
			{
					// A server disclaimer version newer than the saved one shows the disclaimer
					// again. Example: saved 3 and server 4 make skipDisclaimer false.
					int newVersion = SessionManager.getInstance().getUserSetting().MobDisclaimerVersion();
					boolean disclaimerVersionChanged = AppSettings.getInstance().getMobDisclaimerVersion() < newVersion;
					
					skipDisclaimer = !disclaimerVersionChanged ; 
			}
			
			if (skipDisclaimer )
			{
				String extra =   null;
				
				// When the reply asks for a password change, the change-password message is passed
				// as the extra for the next screen.
				if ( SessionManager.getInstance().getClientAuthResponse().alert_change_pwd())
				{
					extra = getString(R.string.alert_change_password);
				}
	            DisclaimerActivity.launchNextActivity(disclaimerKey,extra, getActivity());
	            if(AppSettings.getInstance().getSaveUsernameSetting()){
					EditText username = (EditText)this.getView().findViewById(R.id.usernameEditText);
					if (username != null)
						AppSettings.getInstance().setSavedUsername(username.getText().toString());
				}
				return;
			}
		}
		catch (Throwable t)
		{
			String m = "LoginFragment : onClick shouldSkipDisclaimer : didLoginSuccess 5 " + t.getMessage();
			t.printStackTrace();
		}
		// An exception thrown in the skip check also ends up here, and the disclaimer is shown.
		Intent intent = new Intent(getActivity(), DisclaimerActivity.class);
		if (targetActivityClass != null){
			try{
				if(AppSettings.getInstance().getSaveUsernameSetting()){
					EditText username = (EditText)this.getView().findViewById(R.id.usernameEditText);
					if (username != null)
						AppSettings.getInstance().setSavedUsername(username.getText().toString());
				}
			}catch (Exception e){
				StringBuilder ex = new StringBuilder();
				ex.append("Login exception").append(e.toString());
			}
			try{
				// If the class cannot be loaded, the intent still targets DisclaimerActivity.
				intent = new Intent(getActivity(), Class.forName(targetActivityClass));
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		
		// A pending OTP dialog means the form was already sent. Both fields are cleared, the
		// username is refilled from settings, and the dialog is closed.
		if (this.dialogFragment != null)
		{
			EditText eUsername = (EditText)getView().findViewById(R.id.usernameEditText);
			eUsername.setText("");
			EditText ePassword = (EditText)getView().findViewById(R.id.passwordEditText);
			ePassword.setText("");
			this.bindSaveUsernameCheckBox(); 
			
			this.dialogFragment.dismiss();
		}
		
		// The next screen starts with all four action bar buttons hidden.
		intent.putExtra(ActionBarFragment.rightDrawerButtonVisibleExtra, false);
		intent.putExtra(ActionBarFragment.backButtonVisibleExtra, false);
		intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, false);
		intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);


		// isPhillipLogin mode passes the parameters stored from disclaimer_response. Other modes
		// pass the disclaimer URL and its extra from the user setting.
		if(ExtendedApplication.isPhillipLogin){
			intent.putExtra(DisclaimerActivity.contentPhillipKey, SessionManager.getInstance().getPhillip_disclaimer().getParams());
		}else{
			intent.putExtra(DisclaimerActivity.contentUrlKey, SessionManager.getInstance().getUserSetting().getMobileDisclaimerURL());
			intent.putExtra(DisclaimerActivity.contentUrlExtraKey, SessionManager.getInstance().getUserSetting().getMobileDisclaimerURLExtra());
		}
		if (this.disclaimerKey != null)
			try {
				intent.putExtra(DisclaimerActivity.loginSuccessActivityClassKey, this.disclaimerKey);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		startActivity(intent);
	}
	
	/**
	 * True only for one or more ASCII digits; the empty string gives false.
	 */
	public boolean isNumeric(String str)
	{
	    return str.matches("[0-9]+");
	}
	
	// collects a run of digits and returns it once it has the requested length
	public String extractDigits(String input, int length) {


		String oTPString = "";
		
		// Any non-digit resets the run, so only consecutive digits count, and the first run to
		// reach the length is returned even if it keeps going. Example: 'ab12345678' with 6 gives
		// '123456', and 'ab12c3456' with 4 gives '3456'. With no such run the result is ''.
		for (int i = 1; i <= input.length(); i++) {
			if (isNumeric( Character.toString(input.charAt(i - 1)) )) {
				oTPString = oTPString+ Character.toString(input.charAt(i - 1));

			} else {
				oTPString = "";
			}
			if (oTPString.length() == length) {
				return oTPString;
			}
		}
		return oTPString = "";
	}

	// returns whether a package with the given name is installed
	static boolean isPackageInstalled(Activity activity, String packageName)
	{
		PackageManager packageManager = activity.getPackageManager();
		boolean installed = true;
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Dialog for the second login step and for setting up a second password. Its inputs arrive
	 * through the static fields set by showOtpDialog, so only one set of values exists at a time.
	 */
	public static class OtpDialogFragment extends DialogFragment
	{
		TextView resendTimer;
		public CountDownTimer cd;
		static String otpCode;
		static int dialogMode;
		static LoginFragment2 loginFragment;
		
		Button resendBtn;
		Button confirmBtn;

		/**
		 * Built from otpCode: the zero-based positions asked for, the label for each position, and
		 * the sample characters at those positions.
		 */
		ArrayList<Integer> digitPWAnswer;
		ArrayList<String> digitInfo;
		ArrayList<String> digitAns;
		/**
		 * Inflated content: the second-password setup layout in mode 0, otherwise the login dialog
		 * layout.
		 */
		View dialogView;
		/**
		 * Building the timer reads SessionManager's client auth response, so one must be stored
		 * before this dialog is constructed.
		 */
		public OtpDialogFragment()
		{
			// The length is the email or SMS resend interval from the user setting, or 30 seconds
			// otherwise, times 1000 plus 500 ms, so the first tick still shows the full second
			// count. Example: 30 gives 30500 ms and a first tick of 00:30.
			CountDownTimer t = new CountDownTimer((SessionManager.getInstance().getClientAuthResponse().shouldUseEmailAuthCode()? 
					SessionManager.getInstance().getUserSetting().ResendOTPTimeIntervalForEMAIL() : 
						SessionManager.getInstance().getClientAuthResponse().shouldUseSMSAuthCode() ?
								SessionManager.getInstance().getUserSetting().ResendOTPTimeIntervalForSMS() :
					30)*1000+500,1000) {

				@Override
				public void onFinish() {				    
					// Email is checked before SMS, so the SMS button is chosen when both are
					// requested.
					if(SessionManager.getInstance().getClientAuthResponse().shouldUseEmailAuthCode()){
					resendBtn = (Button)dialogView.findViewById(R.id.EMAILresendBtn);						
						
					}
					if(SessionManager.getInstance().getClientAuthResponse().shouldUseSMSAuthCode()){
					resendBtn = (Button)dialogView.findViewById(R.id.SMSresendBtn);		
						
					}

					resendBtn.setEnabled(true);
					resendBtn.setTextColor(Color.rgb(0, 191, 255));
					
				    cd.cancel();
				}
				
				@Override
				public void onTick(long millisUntilFinished) {

				    // Minutes are not split out, so a 90-second interval starts at 00:90.
				    String text = String.format("00:%02d", millisUntilFinished / 1000);

					try{
				    if(SessionManager.getInstance().getClientAuthResponse().shouldUseEmailAuthCode()){
				    resendTimer = (TextView)dialogView.findViewById(R.id.EMAILresendTimer);     		
						
					}
					if(SessionManager.getInstance().getClientAuthResponse().shouldUseSMSAuthCode()){
					resendTimer = (TextView)dialogView.findViewById(R.id.SMSresendTimer);		
							
					}
					resendTimer.setText(String.format("00:%02d", millisUntilFinished / 1000));
					}catch(Throwable e){e.getMessage();}

				}
			};
			this.cd = t; 
		}
		/**
		 * Moves focus to the first enabled, empty field at or after the focused one. Example:
		 * focus on field 2 holding text, with field 5 enabled and empty, moves focus to field 5.
		 * An empty focused field keeps the focus, and with no focused field nothing moves.
		 */
		public void focusNextEmptyField()
		{
			int ids[] = new int[]{ R.id.secondpwtextfield1,
					R.id.secondpwtextfield2, R.id.secondpwtextfield3, R.id.secondpwtextfield4, 
					R.id.secondpwtextfield5, R.id.secondpwtextfield6, R.id.secondpwtextfield7, 
					R.id.secondpwtextfield8 
					};
			
			int focusedIndex = -1;
			for (int j = 0; j < 8; j++)
			{
				EditText e2 = (EditText)dialogView.findViewById(ids[j]);
				if (e2.isFocused())
				{
					focusedIndex = j;
				}

				if (e2.isEnabled() && e2.getText().toString().length() == 0
						&& focusedIndex != -1
						)
				{
					e2.requestFocus();
					break;
					
				}
			}	
		}
		/**
		 * Acts only when one of the two resend buttons is itself VISIBLE. It disables and greys
		 * the button for the current code type and starts the timer, whose onFinish enables it
		 * again.
		 */
		public void startResendCountdown()
		{
			Button btn =  (Button)dialogView.findViewById(R.id.EMAILresendBtn);
			Button btn2 =  (Button)dialogView.findViewById(R.id.SMSresendBtn);
			if(btn.getVisibility() == View.VISIBLE || btn2.getVisibility() == View.VISIBLE){
			if(SessionManager.getInstance().getClientAuthResponse().shouldUseEmailAuthCode()){
				resendBtn = (Button)dialogView.findViewById(R.id.EMAILresendBtn);						
				
			}
			if(SessionManager.getInstance().getClientAuthResponse().shouldUseSMSAuthCode()){
				resendBtn = (Button)dialogView.findViewById(R.id.SMSresendBtn);		
				
			}	
			
			if (resendBtn != null)
			{
				resendBtn.setEnabled(false);
				resendBtn.setTextColor(Color.rgb(169,169,169));
				cd.start();				
			}
			}
		
		}
		
		
		/**
		 * Mode 0 builds the second-password setup form. Modes 1 to 4 build the login code form
		 * with one of its four panels shown.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String m = "rnd" + OtpDialogFragment.dialogMode;
			
			boolean isPwSetup = (OtpDialogFragment.dialogMode == 0);
			
			Dialog dialog = new Dialog(this.getActivity(), android.R.style.Theme_DeviceDefault_Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    		dialogView =
					this.getActivity().getLayoutInflater().inflate(R.layout.login_dialog_view, null);
			// The login layout is stored in the static loginDialogView before the mode check, so
			// the receiver and the SMS listener find their fields even when the setup layout
			// replaces dialogView.
			loginDialogView = dialogView;
			if (isPwSetup){
			dialogView =
					this.getActivity().getLayoutInflater().inflate(R.layout.set_second_pw_view, null);
			
			Button delaybutton = (Button) dialogView.findViewById(R.id.delaymakepw);

			Boolean forceToUse =false;
			
			// A forced setup hides the delay button, so setup cannot be put off.
			if(SessionManager.getInstance().getClientAuthResponse().shouldForceToSetupSetup2ndPassword())
					forceToUse = true; 			
			else
					forceToUse = false; 
			
			if(forceToUse == true)
			{
				delaybutton.setVisibility(View.INVISIBLE);
			}
			else
			{
				delaybutton.setVisibility(View.VISIBLE);
			}
			
			Button cancelbutton = (Button) dialogView.findViewById(R.id.cancelregister);
			Button clearButton = (Button) dialogView.findViewById(R.id.clearPWregister);
			Button submitbutton = (Button) dialogView.findViewById(R.id.confirmregisterpw);

			delaybutton.setOnClickListener(new DismissClickListener2(this));
			
			cancelbutton.setOnClickListener(new DismissClickListener(this));
			
			clearButton.setOnClickListener(new ClearPasswordClickListener(this));
			
			submitbutton.setOnClickListener(new PasswordSetClickListener(this));
			}
			else
			{
				final View smsLoginView = dialogView.findViewById(R.id.smsloginView);
				final View emailLoginView = dialogView.findViewById(R.id.emailloginView);				
				final View secondLoginView = dialogView.findViewById(R.id.secondpwloginView);
				final View tokenLoginView = dialogView.findViewById(R.id.tokenloginView);
				smsLoginView.setVisibility(View.GONE);
				emailLoginView.setVisibility(View.GONE);				
				secondLoginView.setVisibility(View.GONE);
				tokenLoginView.setVisibility(View.GONE);
				// Any mode other than 1 to 4 leaves all four panels hidden.
				final int r = dialogMode;
				if (r == 1) 
				{
					smsLoginView.setVisibility(View.VISIBLE);
				}
				else if (r == 2) 
				{
					emailLoginView.setVisibility(View.VISIBLE);
				}
				else if (r == 3)
				{
					secondLoginView.setVisibility(View.VISIBLE);
				}
				else if (r == 4)
				{
					tokenLoginView.setVisibility(View.VISIBLE);
				}
				
				// otpCode holds the second-password hints. The characters at indexes 1, 3 and 5
				// are one-based positions: the first two count from the start of an 8-character
				// password, and the third counts from its end.
				if (otpCode != null)
				{
					ArrayList<String> ranking = new ArrayList<String>();
					
					ranking.add(getResources().getString(R.string.uilogindialogview_illustration_rank_1));
					ranking.add(getResources().getString(R.string.uilogindialogview_illustration_rank_2));
					ranking.add(getResources().getString(R.string.uilogindialogview_illustration_rank_3));
					ranking.add(getResources().getString(R.string.uilogindialogview_illustration_rank_4));
					ranking.add(getResources().getString(R.string.uilogindialogview_illustration_rank_5));
					ranking.add(getResources().getString(R.string.uilogindialogview_illustration_rank_6));
					
					ArrayList<String> ranking2 = new ArrayList<String>();
					
					ranking2.add(getResources().getString(R.string.uilogindialogview_illustration_rank_8));
					ranking2.add(getResources().getString(R.string.uilogindialogview_illustration_rank_7));
					
					TextView textEdit = (TextView)dialogView.findViewById(R.id.illustrationView);
					// sample password used to illustrate which positions are asked for
					final String pwString = "d7Ab1283";
					String stringAns = getResources().getString(R.string.uilogindialogview_illustration_text_2nd) + " " ;
					
					// Example with hints 'a2b5c1': a1 is 1 and a2 is 4 (fields 2 and 5), and a5 is
					// 0, which gives a5Pos 7, the last field; a third hint of 2 would give field
					// 7. ranking2 lists rank_8 first, so a5 of 0 picks the label for field 8.
					int a1 = Integer.parseInt(otpCode.substring(1, 2)) - 1;
					digitInfo = new ArrayList<String>();;
					digitPWAnswer = new ArrayList<Integer>();
					digitAns = new ArrayList<String>();
					digitPWAnswer.add(a1);
					digitAns.add(pwString.substring(a1, a1+1));
					digitInfo.add(ranking.get(a1));
					int a2 = Integer.parseInt(otpCode.substring(3, 4))-1;
					digitPWAnswer.add(a2);
					digitAns.add(pwString.substring(a2, a2+1));
					digitInfo.add(ranking.get(a2));
					int a5 = Integer.parseInt(otpCode.substring(5, 6)) -1;
					int a5Pos = 8-(a5+1);
					digitPWAnswer.add(a5Pos);
					digitAns.add(pwString.substring(a5Pos, a5Pos+1));
					digitInfo.add(ranking2.get(a5));
					
					
					for (int l=0 ; l<digitInfo.size();l++ ){
						m = "red == digitInfo" + digitInfo.get(l);
					}
					
					for (int l=0 ; l<digitPWAnswer.size();l++ ){
						m = "red == digitPWAnswer" + digitPWAnswer.get(l);
					}
					
					// Writes the first six sample characters and wraps those at the first two
					// positions in red font tags. postionCurrm advances only on a match, so the
					// two positions must come in ascending order for both to be marked. Its third
					// entry is 6 or 7 and never matches here.
					int postionCurrm = 0;
					for (int i = 0; i < 6; i++) 
					{
						if(digitPWAnswer.get(postionCurrm) == i){
							postionCurrm+=1;
							stringAns = stringAns + "<font color='#EE0000'>" + pwString.substring(i, i + 1)+"</font>";
							m = "red == stringAns.substring(i, i + 1)" + pwString.substring(i, i + 1);
						}else{
							m = "stringAns.substring(i, i + 1)" + pwString.substring(i, i + 1);
							 stringAns = stringAns + pwString.substring(i, i + 1);
						}
					
					}

					// Characters 7 and 8 are checked only against the third position.
					for (int i = 0; i < 2; i++) 
					{
						if(digitPWAnswer.get(2) == 0+i+6){
							stringAns = stringAns + "<font color='#EE0000'>" + pwString.substring(0+i+6, i + 1 + 6)+"</font>";
						}else{
							stringAns = stringAns + pwString.substring(0+i+6, i + 1 + 6);
						}
					
					}
					
					
					
					stringAns = stringAns + getString(R.string.uilogindialogview_illustration_text_2nd_2); 
					
					

					// Appends the three position labels with the separator string between them;
					// language 1 also gets spaces between words.
					for (int i = 0; i < 3; i++) 
					{
						if(i!=0){
							stringAns = stringAns + getString(R.string.uilogindialogview_illustration_separator);
						}
						if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
							stringAns = stringAns + " ";
						}
							stringAns = stringAns +digitInfo.get(i);
					}

					
					if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
						stringAns = stringAns + " " + getString(R.string.uilogindialogview_illustration_text_2nd_3);
					} else {
						stringAns = stringAns + getString(R.string.uilogindialogview_illustration_text_2nd_3);
					}
					if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
						stringAns = stringAns + " ";
					}


					// Then appends the three sample characters, joined as first, separator,
					// second, the 'and' word, third.
					for (int i = 0; i < 3; i++)
					{
						if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
							stringAns = stringAns + " ";
						}
							stringAns = stringAns +digitAns.get(i);

						if(i==0){
							stringAns = stringAns + getString(R.string.uilogindialogview_illustration_separator);
						}
						if(i==1)
						{

							if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
								stringAns = stringAns + " ";
							}

							stringAns = stringAns + getString(R.string.uilogindialogview_illustration_and);

							if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
								stringAns = stringAns + " ";
							}
						}
					}

					// Html.fromHtml turns the font tags into red text.
					textEdit.setText(Html.fromHtml(stringAns + getResources().getString(R.string.uilogindialogview_illustration_dot)));
					

					int pwTextview[] = new int[]{R.id.secondpwtextfieldlabel1,R.id.secondpwtextfieldlabel2,R.id.secondpwtextfieldlabel3,R.id.secondpwtextfieldlabel4,R.id.secondpwtextfieldlabel5, R.id.secondpwtextfieldlabel6,R.id.secondpwtextfieldlabel7,R.id.secondpwtextfieldlabel8 };
					int pwFields[] = new int[]{ R.id.secondpwtextfield1, R.id.secondpwtextfield2, R.id.secondpwtextfield3, R.id.secondpwtextfield4, R.id.secondpwtextfield5, R.id.secondpwtextfield6, R.id.secondpwtextfield7, R.id.secondpwtextfield8 }; 
					// destinationOffset steps through hint indexes 1 and 3 over the first six
					// fields. A match enables the field, shows its label and adds 2. At 5 the
					// offset < 4 test fails, so the remaining fields are disabled. Example
					// 'a2b5c1' enables fields 2 and 5.
					int destinationOffset = 1;
					for (int j = 0; j < 6; j++)
					{
						EditText et = (EditText) dialogView.findViewById(pwFields[j]);
						TextView etTxt = (TextView) dialogView.findViewById(pwTextview[j]);
						if (destinationOffset < 4 && (j+1) == Integer.parseInt(otpCode.substring(destinationOffset, destinationOffset + 1)))
						{
							et.setEnabled(true);
							etTxt.setVisibility(View.VISIBLE);
							destinationOffset+=2;
						}
						else
						{
							et.setEnabled(false);
							etTxt.setVisibility(View.INVISIBLE);
						}
						
						et.setOnEditorActionListener( new EditorActionHandler(this));
						et.addTextChangedListener(new DelayedSearchWatcher(this));
					}
					
					// The last two fields follow the third hint: 1 enables field 8, and any other
					// value enables field 7. The other field is disabled and its label hidden.
					if(Integer.parseInt(otpCode.substring(5, 6)) ==1){
						EditText et = (EditText) dialogView.findViewById(pwFields[7]);
						TextView etTxt = (TextView) dialogView.findViewById(pwTextview[7]);
						et.setEnabled(true);
						etTxt.setVisibility(View.VISIBLE);
						EditText et2 = (EditText) dialogView.findViewById(pwFields[6]);
						TextView etTxt2 = (TextView) dialogView.findViewById(pwTextview[6]);
						et2.setEnabled(false);
						etTxt2.setVisibility(View.INVISIBLE);
					}else{
						EditText et = (EditText) dialogView.findViewById(pwFields[6]);
						TextView etTxt = (TextView) dialogView.findViewById(pwTextview[6]);
						et.setEnabled(true);
						etTxt.setVisibility(View.VISIBLE);
						EditText et2 = (EditText) dialogView.findViewById(pwFields[7]);
						TextView etTxt2 = (TextView) dialogView.findViewById(pwTextview[7]);
						et2.setEnabled(false);
						etTxt2.setVisibility(View.INVISIBLE);
					}
				}


				startResendCountdown();


				Button emailResendBtn = (Button)dialogView.findViewById(R.id.EMAILresendBtn);    
				TextView emailResendTimer = (TextView)dialogView.findViewById(R.id.EMAILresendTimer);
				
				Button smsResendBtn = (Button)dialogView.findViewById(R.id.SMSresendBtn);    
				TextView smsResendTimer = (TextView)dialogView.findViewById(R.id.SMSresendTimer);	
				
				Button cancelbutton = (Button) dialogView.findViewById(R.id.left_button);
				confirmBtn = (Button) dialogView.findViewById(R.id.right_button);
				Button helpsecondPWbutton = (Button) dialogView.findViewById(R.id.helpsecondPWbutton);
				// Fixed at true, so the help button is always hidden.
				Boolean v_helpsecondPWbutton = true;
				Button tokenloginDownload = (Button) dialogView.findViewById(R.id.tokenloginDownload);
				if(v_helpsecondPWbutton == true)
				{
					helpsecondPWbutton.setVisibility(View.INVISIBLE);
				}
				else
				{
					helpsecondPWbutton.setVisibility(View.VISIBLE);
				}


				emailResendBtn.setOnClickListener(new ClearAccountClickListener(this));
				smsResendBtn.setOnClickListener(new ResetAccountClickListener(this));
				cancelbutton.setOnClickListener(new LoginCancelClickListener(this));
				confirmBtn.setOnClickListener(new VerifyCodeClickListener(this));
				helpsecondPWbutton.setOnClickListener(new NoOpClickListener(this));
				tokenloginDownload.setOnClickListener(new SoftwareTokenClickListener(this));
			}

				ColorDrawable cd = new ColorDrawable(
						16777215);
			dialog.getWindow().setBackgroundDrawable(cd);
			dialog.getWindow().setContentView(dialogView);
			// The window wraps its content, dims the screen behind it to 0.8, pans rather than
			// resizes when the keyboard opens, and ignores touches outside.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.dimAmount=0.8f;
			dialog.getWindow().setAttributes(lp);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			dialog.setCanceledOnTouchOutside(false); 
			return dialog;
		}			
	}
	

	@Override
	public void onStarted() {
		
	}
	@Override
	public void onFragmentViewCreated(Fragment fragment) {
		
	}
	@Override
	public void onMessageResult(ProtocolMessage messageSent, int transmitStatus, int message) {
		
	}
	
    /**
     * Account set by the sendToLoginPage broadcast and sent as the account in the encrypted auth
     * request.
     */
    protected String selectedClientAcc = "";

	public String getSelectedClientAcc()
	{
		return this.selectedClientAcc;
	}
	
	public void setSelectedClientAcc(String s)
	{
		this.selectedClientAcc = s;
	}
	
	
	/**
	 * Dispatches each reply by its type while this fragment is SessionManager's callback; a null
	 * reply is ignored. init_session leads to disclaimer and PIN auth requests, and generate_e2e
	 * leads to an encrypted auth request. client_auth may open the code dialog or move on, and
	 * client_2nd_auth or a plain response with status 0 may complete the login.
	 */
	@Override
	public void onResponse2( XmlRequestPacket packetSent, XMLApiResponseMessage rspmsg,int status) {
		String m = "LoginFragment : onClick messageReceviedForRequest : "+rspmsg;
		if (rspmsg != null)
		{
			if(rspmsg instanceof resend_otp_response){
				// Stores the new random code on the saved auth reply.
				SessionManager.getInstance().getClientAuthResponse().random_code = ((resend_otp_response) rspmsg).random_code;
			}else if(rspmsg instanceof generate_e2e_session_response){
				generate_e2e_session_response responseData = (generate_e2e_session_response) rspmsg;
				((ExtendedActivity)this.getActivity()).showProgressDialog();
				// Tag 9527 here is one of the two tags that the token branch below checks for.
				TradeRequestSender.getInstance().clientAuthEncrypted(getSelectedClientAcc(),"",responseData.public_key,responseData.ay_e2e_session_id,9527);

			}else if(rspmsg instanceof client_auth_response){
				final client_auth_response resp = (client_auth_response)rspmsg;

				    // Goes on only when the reply names an account or is a user auth, and keeps
				    // the reply for the second step.
				    if (resp.client_acc_code != null && resp.client_acc_code.length() > 0
							|| resp.isUserAuth())
					{
						pendingAuthResponse = resp;

						if (resp.shouldPromotFor2ndPasswordAuthDialog())
						{
							int authCodeType = getAuthCodeType(resp);
							// For token type with msg_tag 9526 or 9527, if a key is stored for the
							// current account, the token is generated on the device and sent back
							// with the same tag, without a dialog. With either tag but no stored
							// key, nothing happens.
							if(authCodeType == 4){
								if(resp.msg_tag.equals("9526") || resp.msg_tag.equals("9527")){
									if(ExtendedApplication.fullClientList.get(SessionManager.getInstance().getClientAccCode()) != null){
										AuthenticatorHelper.getInstance();
										String token = AuthenticatorHelper.generateToken(this.getActivity(), "",SessionManager.getInstance().getClientAccCode());
										((ExtendedActivity)getActivity()).showProgressDialog();
										TradeRequestSender.getInstance().client2ndAuthToken(token, Integer.parseInt(resp.msg_tag));

									}
								}else{
									showOtpDialog(getAuthCodeType(resp), getSecondPwdHints(resp), resp);
								}
							}else{
								// For other code types, the software-token activation dates decide
								// between the dialog and an alert. Missing dates, or a date that
								// fails to parse, show neither.
								if (resp.swtoken_activate != null && resp.swtoken_activate.equals("Y")) {
									if (resp.swtoken_activate_expiry_date != null && resp.swtoken_activation_date != null) {
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
										try {
											Date date = sdf.parse(resp.swtoken_activate_expiry_date);
											Date date2 = sdf.parse(resp.swtoken_activation_date);
											// The activation date is still ahead (not today and
											// not past), so the dialog is shown as usual.
											if (!(DateUtils.isSameDay(new Date(), date2)) && !(new Date().after(date2))) {
												showOtpDialog(getAuthCodeType(resp), getSecondPwdHints(resp), resp);
											} else if (!new Date().before(date) && !DateUtils.isSameDay(new Date(), date)) {
												// Reached when the expiry date has passed and is not
												// today: a must-activate alert replaces the dialog.
												AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());

												builder1.setMessage(R.string.swtoken_require_error).setCancelable(
														false).setPositiveButton(getResources().getString(R.string.uisetsecondpwviewalert_applyNowbtn), new DialogInterface.OnClickListener() {
													public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
														Intent i = new Intent(LoginFragment2.this.getActivity(), SecWebView2FAHelpActivity.class);
														startActivity(i);
													}
												});
												final AlertDialog alert12 = builder1.create();
												alert12.show();
											} else {
												// Within the activation window, the dialog is shown.
												showOtpDialog(getAuthCodeType(resp), getSecondPwdHints(resp), resp);
											}
										} catch (ParseException f) {
											f.printStackTrace();
										}
									}
								} else {
									showOtpDialog(getAuthCodeType(resp), getSecondPwdHints(resp), resp);
								}
							}

						}
						else
						{
							// No second step: the same date checks choose between moving on, the
							// expired alert, and a reminder with the days left.
							if (resp.swtoken_activate != null && resp.swtoken_activate.equals("Y")) {
								if (resp.swtoken_activate_expiry_date != null && resp.swtoken_activation_date != null) {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									try {
										Date date = sdf.parse(resp.swtoken_activate_expiry_date);
										Date date2 = sdf.parse(resp.swtoken_activation_date);
										if (!(DateUtils.isSameDay(new Date(), date2)) && !(new Date().after(date2))) {
											if (SessionManager.getInstance().isLoggedIn())
												this.openDisclaimerOrLogin();
										} else if (!new Date().before(date) && !DateUtils.isSameDay(new Date(), date)) {
											AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());

											builder1.setMessage(R.string.swtoken_require_error).setCancelable(
													false).setPositiveButton(getResources().getString(R.string.uisetsecondpwviewalert_applyNowbtn), new DialogInterface.OnClickListener() {
												public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
													Intent i = new Intent(LoginFragment2.this.getActivity(), SecWebView2FAHelpActivity.class);
													startActivity(i);
												}
											});
											final AlertDialog alert12 = builder1.create();
											alert12.show();
										} else {
											// Whole days until the expiry date, rounded toward
											// zero, plus 2. Example: 2.5 days left gives 2, so the
											// message says 4; a result of 1 uses the one-day
											// message.
											long dayTime = TimeUnit.DAYS.convert(date.getTime() - (new Date()).getTime(), TimeUnit.MILLISECONDS);
											String remain_day = getResources().getString(R.string.swtoken_remain_day_msg).replace("%s", "" + (dayTime + 2));

											if (dayTime + 2 == 1) {
												remain_day = getResources().getString(R.string.swtoken_remain_day1_msg);
											}
											AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());

											builder3.setMessage(remain_day).setCancelable(
													false).setNegativeButton(getResources().getString(R.string.uisetsecondpwviewalert_applyNowbtn), new DialogInterface.OnClickListener() {
												public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
													Intent i = new Intent(LoginFragment2.this.getActivity(), SecWebView2FAHelpActivity.class);
													startActivity(i);
												}
											}).setPositiveButton(getResources().getString(R.string.uisetsecondpwviewalert_byPassbtn), new DialogInterface.OnClickListener() {
												public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
													continueIfLoggedIn();
												}
											});
											final AlertDialog alert121 = builder3.create();

											// give the two buttons equal widths
											alert121.setOnShowListener(new DialogInterface.OnShowListener() {
												@Override
												public void onShow(DialogInterface dialog) {

													final Button cancelButton = alert121.getButton(AlertDialog.BUTTON_POSITIVE);
													final Button okButton = alert121.getButton(AlertDialog.BUTTON_NEGATIVE);

													// The bar's padding is removed, then each button is
													// given half its width.
													final View parent = (View) cancelButton.getParent();
													parent.setPadding(0, 0, 0, 0);

													LinearLayout.LayoutParams cancelButtonLL = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
													cancelButtonLL.width = parent.getWidth() / 2;
													cancelButtonLL.height = ViewGroup.LayoutParams.WRAP_CONTENT;


													LinearLayout.LayoutParams okButtonLL = (LinearLayout.LayoutParams) okButton.getLayoutParams();
													okButtonLL.width = parent.getWidth() / 2;
													okButtonLL.height = ViewGroup.LayoutParams.WRAP_CONTENT;

												}
											});

											alert121.show();
										}
									} catch (ParseException f) {
										f.printStackTrace();
									}

								}
							} else {
								if (SessionManager.getInstance().isLoggedIn())
									this.openDisclaimerOrLogin();
							}
						}
					}
				    // A refused login (non-zero status) stays on this screen in this mode too.
				    if(ExtendedApplication.isPhillipLogin && "0".equals(resp.status)){
						// On status 0 the account name is recorded as the last authenticated
						// username before moving on.
						SessionManager.getInstance().setLastClientAuthUsername(resp.client_acc_name);

            		    this.openDisclaimerOrLogin();
					}


				}else if(rspmsg instanceof client_2nd_auth_response){
					final client_2nd_auth_response resp = (client_2nd_auth_response)rspmsg;

					// Only a successful second step goes on. The choice uses pendingAuthResponse
					// from the first reply, and token type skips the date checks.
					if(resp.is2ndAuthSuccess()){
						int authCodeType = getAuthCodeType(pendingAuthResponse);
						if(authCodeType != 4){
							if (pendingAuthResponse.swtoken_activate != null && pendingAuthResponse.swtoken_activate.equals("Y")) {
								if (pendingAuthResponse.swtoken_activate_expiry_date != null && pendingAuthResponse.swtoken_activation_date != null) {

								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								try{
									Date date =  sdf.parse(pendingAuthResponse.swtoken_activate_expiry_date);
									Date date2 =  sdf.parse(pendingAuthResponse.swtoken_activation_date);
									if(!(DateUtils.isSameDay(new Date(), date2)) && !(new Date().after(date2)) ){
										if (SessionManager.getInstance().isLoggedIn())
											this.openDisclaimerOrLogin();
									}else if(!new Date().before(date) && !DateUtils.isSameDay(new Date(), date)){


											// Same date rules as the first-step branch, except
											// that here the apply button also takes down the
											// progress dialog.
											AlertDialog.Builder builder1 = new AlertDialog.Builder(this.getActivity());

											builder1.setMessage(R.string.swtoken_require_error).setCancelable(
													false).setPositiveButton(getResources().getString(R.string.uisetsecondpwviewalert_applyNowbtn), new DialogInterface.OnClickListener() {
												public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
													((ExtendedActivity)getActivity()).dismissProgressDialog();
													Intent i = new Intent(LoginFragment2.this.getActivity(), SecWebView2FAHelpActivity.class);
													startActivity(i);
												}
											});
											final AlertDialog alert12 = builder1.create();
											alert12.show();


									}else{
											long dayTime = TimeUnit.DAYS.convert(date.getTime()-(new Date()).getTime(),TimeUnit.MILLISECONDS);
											String remain_day = getResources().getString(R.string.swtoken_remain_day_msg).replace("%s", "" + (dayTime+2));
											if(dayTime+2 == 1){
												remain_day = getResources().getString(R.string.swtoken_remain_day1_msg);
											}
											AlertDialog.Builder builder3 = new AlertDialog.Builder(this.getActivity());

											builder3.setMessage(remain_day).setCancelable(
													false).setNegativeButton(getResources().getString(R.string.uisetsecondpwviewalert_applyNowbtn), new DialogInterface.OnClickListener() {
												public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
													Intent i = new Intent(LoginFragment2.this.getActivity(), SecWebView2FAHelpActivity.class);
													startActivity(i);
												}
											}).setPositiveButton(getResources().getString(R.string.uisetsecondpwviewalert_byPassbtn), new DialogInterface.OnClickListener() {
												public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
													if (SessionManager.getInstance().isLoggedIn())
														LoginFragment2.this.openDisclaimerOrLogin();
												}
											});
											final AlertDialog alert121 = builder3.create();

											// give the two buttons equal widths
											alert121.setOnShowListener(new DialogInterface.OnShowListener() {
												@Override
												public void onShow(DialogInterface dialog) {

													final Button cancelButton = alert121.getButton(AlertDialog.BUTTON_POSITIVE);
													final Button okButton = alert121.getButton(AlertDialog.BUTTON_NEGATIVE);

													final View parent = (View) cancelButton.getParent();
													parent.setPadding(0, 0, 0, 0);

													LinearLayout.LayoutParams cancelButtonLL = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
													cancelButtonLL.width = parent.getWidth() / 2;
													cancelButtonLL.height = ViewGroup.LayoutParams.WRAP_CONTENT;


													LinearLayout.LayoutParams okButtonLL = (LinearLayout.LayoutParams) okButton.getLayoutParams();
													okButtonLL.width = parent.getWidth() / 2;
													okButtonLL.height = ViewGroup.LayoutParams.WRAP_CONTENT;

												}
											});

											alert121.show();

									}}catch(ParseException e){
									e.printStackTrace();
								}
								}

							}else {
								if (SessionManager.getInstance().isLoggedIn())
									this.openDisclaimerOrLogin();
							}

						} else {
							if (SessionManager.getInstance().isLoggedIn())
								this.openDisclaimerOrLogin();
						}

					}

				}else if(rspmsg instanceof init_session_response){
					// isPhillipLogin path: the password is encrypted with the session's public key
					// and random number, and the login and session ids are stored in
					// SessionManager and MarketInfoConfig. Then the disclaimer and PIN auth
					// requests are sent. If encryption throws, rsa_pin stays empty and the
					// requests still go out.
					init_session_response responseData= (init_session_response) rspmsg;
					EditText password = (EditText)getView().findViewById(R.id.passwordEditText);
					EditText username = (EditText)getView().findViewById(R.id.usernameEditText);
					final String _username = username.getText().toString();
					final String passwordStr = password.getText().toString();
					String rsa_pin ="";
					m = "init_session_response 1. = " + responseData.public_key + "init_session_response 2. = " + responseData.random_no + "init_session_response 3. = " + responseData.session_id;
					m = "init_session_response 4. = " + passwordStr;
					try{
						PinEncryptor.setPublicKey(responseData.public_key);
						PinEncryptor.setRandomNo(responseData.random_no);
						rsa_pin = PinEncryptor.encryptPin(passwordStr);
						SessionManager.getInstance().set__phillip_login_id(_username);
						SessionManager.getInstance().set__phillip_session_id(responseData.session_id);
						MarketInfoConfig.getInstance().setPhillip_client_acc_id(SessionManager.getInstance().get__phillip_login_id());
						MarketInfoConfig.getInstance().setPhillip_session_id(SessionManager.getInstance().get__phillip_session_id());
					}catch(Exception e){
						e.printStackTrace();
					}
					m = "init_session_response 5. = " + rsa_pin;
					TradeRequestSender.getInstance().requestDisclaimer(SessionManager.getInstance().get__phillip_login_id(),SessionManager.getInstance().get__phillip_session_id());
					TradeRequestSender.getInstance().clientAuthWithPin(_username, responseData.session_id,rsa_pin);

				}else if(rspmsg instanceof disclaimer_response){
					disclaimer_response responseData = (disclaimer_response) rspmsg;
					// Stored so openDisclaimerOrLogin can pass its parameters to
					// DisclaimerActivity.
					SessionManager.getInstance().setPhillip_disclaimer(responseData);
				}else if(rspmsg instanceof response){
					response responseData = (response) rspmsg;
					m = "-------------------- MyResponse : 2nd pw set up success ?? : " + responseData.type;
					// Status 0 with type 'response' while logged in completes the login; any other
					// status is ignored.
					if(responseData.getStatus() != null){
						if(responseData.getStatus().equals("0")){
							if (SessionManager.getInstance().isLoggedIn() && "response".equals(responseData.type)) {
									m = "-------------------- MyResponse : 2nd pw set up success , login succeeded?? : " + responseData.type;
									this.openDisclaimerOrLogin();

							}
						}
					}

				}
		}
	}
	public int getLayoutResourceId() {
		return R.layout.view_login;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(getLayoutResourceId(), container, false);
	}

	// Brings the form back after the OTP dialog is cancelled: empty password, the saved username
	// (when saving is on) and no pending dialog.
	void resetLoginForm()
	{
		EditText ePassword = (EditText)getView().findViewById(R.id.passwordEditText);
		if (ePassword != null)
			ePassword.setText("");
		this.bindSaveUsernameCheckBox();
		this.dialogFragment = null;
	}
	/**
	 * Content view of the latest login dialog, held statically so LoginReceiver and the SMS
	 * listener can reach its code fields; null until the first dialog is built.
	 */
	private static View loginDialogView = null;
}
