/*
 * Builds the login screen on top of LoginFragment2, adding account selection, fingerprint and
 * passcode controls and legal links. onCreateView inflates the layout and looks up views,
 * swallowing lookup failures, so each later step checks its own fields for null. It then applies
 * language-specific button images, shows the passcode controls when passcodeEnabled is set, and
 * attaches click handlers. The two account pickers list fullClientList keys, store the pick with
 * setSelectedClientAcc, then call updateAccountFields to switch the visible username controls. The
 * passcode button forwards the selected account to GetPasscodeActivity. The text links open the
 * disclaimer or a terms-of-use document.
 */
package hk.com.lanberel.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.GetPasscodeActivity;
import hk.com.lanberel.ui.activity.SetupPasscodeActivity;
import hk.com.lanberel.ui.activity.UOBOWebViewActivity;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.UiHelper;

import java.util.ArrayList;

public class LoginFragment extends LoginFragment2 implements ConnectionListener {
	public LoginFragment() {
		super();
	}

	public LoginFragment(String username, String password) {
		super(username, password);
	}

	@Override
	public void initialize(Bundle params) {

	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.view_sec_login;
	}

	/**
	 * All views stay null until onCreateView runs, and stay null if their lookup failed there.
	 */
	private TextView legalDescriptionText = null;
	private LinearLayout fingerPrintLoginLayout = null;
	private TextView fingerPrintRegistrationView = null;
	private CheckBox saveUsernameCheckBox = null;
	private Button fingerprintButton = null;
	private Button passcodeButton = null;

	private LinearLayout selectionLayout = null;
	private EditText usernameEditText = null;
	private EditText passwordEditText = null;
	private Button usernameButton = null;

	private EditText selectionUsernameEditText = null;
	private Button selectionUsernameButton = null;

	private TextView termsTextView = null;

	/**
	 * The value is an account key or the "manual" marker. An account in fingerPrintClientList
	 * shows the account button with the fingerprint button and an enabled passcode button.
	 * "manual" shows a cleared typed-username field and disables the passcode button, dimmed to
	 * half opacity. Any other account shows the button without fingerprint and enables the
	 * passcode.
	 */
	public void updateAccountFields(String val) {
		// The button text is read back from the stored selection, so setSelectedClientAcc must run
		// first, as both picker handlers do.
		usernameButton.setText(getSelectedClientAcc());
		if(ExtendedApplication.fingerPrintClientList.get(val) != null){
			usernameEditText.setVisibility(View.GONE);
			selectionLayout.setVisibility(View.GONE);
			selectionUsernameEditText.setVisibility(View.GONE);
			usernameButton.setVisibility(View.VISIBLE);
			fingerprintButton.setVisibility(View.VISIBLE);
			passcodeButton.setEnabled(true);
			passcodeButton.setAlpha(1.0f);
		}else{	
			fingerprintButton.setVisibility(View.GONE);
			// Matches the marker value that the usernameButton picker appends as its last entry.
			if(val.equals("manual")){
				usernameEditText.setVisibility(View.GONE);
				selectionLayout.setVisibility(View.VISIBLE);
				selectionUsernameEditText.setVisibility(View.VISIBLE);
				selectionUsernameEditText.setText("");
				usernameButton.setVisibility(View.GONE);
				passcodeButton.setEnabled(false);
				passcodeButton.setAlpha(0.5f);	
			}else{
				usernameEditText.setVisibility(View.GONE);
				selectionUsernameEditText.setVisibility(View.GONE);
				selectionLayout.setVisibility(View.GONE);
				usernameButton.setVisibility(View.VISIBLE); // show
				passcodeButton.setEnabled(true);
				passcodeButton.setAlpha(1.0f);		
			}
		}
	}

	@Override
	public void notifyAllChildWillAppear() {
		super.notifyAllChildWillAppear();
		// Null before onCreateView or when its lookup failed.
		if (saveUsernameCheckBox != null) {
			saveUsernameCheckBox.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void openDisclaimerOrLogin() {
		super.openDisclaimerOrLogin();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutResourceId(), container, false);
		
		// A Throwable during lookup is swallowed: fields assigned before the failure keep their
		// views and the rest stay null, which is why each block below checks for null.
		try {
			
			legalDescriptionText = (TextView) view
					.findViewById(R.id.legalDescription);
			fingerPrintLoginLayout = (LinearLayout) view
					.findViewById(R.id.fingerPrintLoginLayout);
			fingerPrintRegistrationView = (TextView) view
					.findViewById(R.id.fingerPrintLogin_registrationView);
			fingerprintButton = (Button) view
					.findViewById(R.id.fingerPrintLogin_fingerprintButton);
			passcodeButton = (Button) view
					.findViewById(R.id.fingerPrintLogin_passcodeButton);

			selectionLayout = (LinearLayout) view
					.findViewById(R.id.linearlayoutWithSelection);
			usernameEditText = (EditText) view
					.findViewById(R.id.usernameEditText);
			passwordEditText = (EditText) view
					.findViewById(R.id.passwordEditText);
			usernameButton = (Button) view.findViewById(R.id.usernameButton);

			selectionUsernameEditText = (EditText) view
					.findViewById(R.id.usernameEditTextWithSelection);
			selectionUsernameButton = (Button) view
					.findViewById(R.id.usernameButtonWithSelection);

			saveUsernameCheckBox = (CheckBox) view
					.findViewById(R.id.saveUsernameCheckBox);
			termsTextView = (TextView) view.findViewById(R.id.termOfUseTextView);
		} catch (Throwable e) {

		}
		if (fingerPrintRegistrationView != null && passcodeButton != null) {
			// Language code 3 selects the _sc images, 2 the _tc images, and any other value the
			// unsuffixed set.
			if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
				fingerPrintRegistrationView.setBackground(this.getResources()
						.getDrawable(R.drawable.reg_token_sc));
				passcodeButton.setBackground(this.getResources().getDrawable(
						R.drawable.passcode_sc));
				fingerprintButton.setBackground(this.getResources().getDrawable(
						R.drawable.finger_pin_sc));
			} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
				fingerPrintRegistrationView.setBackground(this.getResources()
						.getDrawable(R.drawable.reg_token_tc));
				passcodeButton.setBackground(this.getResources().getDrawable(
						R.drawable.passcode_tc));
				fingerprintButton.setBackground(this.getResources().getDrawable(
						R.drawable.finger_pin_tc));
			} else {
				fingerPrintRegistrationView.setBackground(this.getResources()
						.getDrawable(R.drawable.reg_token));
				passcodeButton.setBackground(this.getResources().getDrawable(
						R.drawable.passcode));
				fingerprintButton.setBackground(this.getResources().getDrawable(
						R.drawable.finger_pin));
			}
		}

		// Both the fingerprint login layout and the registration view follow the application-wide
		// passcodeEnabled flag.
		if (fingerPrintLoginLayout != null) {
			fingerPrintLoginLayout.setVisibility(ExtendedApplication.passcodeEnabled ? View.VISIBLE : View.GONE);
		}
		

		if (fingerPrintRegistrationView != null) {
			fingerPrintRegistrationView.setVisibility(ExtendedApplication.passcodeEnabled ? View.VISIBLE : View.GONE);
			fingerPrintRegistrationView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Registration opens SetupPasscodeActivity with the back buttons shown
							// and the left drawer button hidden.
							Intent intent = new Intent(getActivity(),
									SetupPasscodeActivity.class);
							intent.putExtra(
									ActionBarFragment.backButtonVisibleExtra,
									true);
							intent.putExtra(
									ActionBarFragment.backImageButtonVisibleExtra,
									true);
							intent.putExtra(
									ActionBarFragment.leftDrawerButtonVisibleExtra,
									false);
							startActivity(intent);
						}
					});
		}

		// set terms and conditions links
		if (legalDescriptionText != null) {
			// One span per SpannableString; both open the same disclaimer.
			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					UiHelper.showDisclaimer(widget.getContext());
				}
			};

			
			ClickableSpan clickableSpan2 = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					UiHelper.showDisclaimer(widget.getContext());
				}
			};

			
			final String linkText = this.getResources().getString(R.string.terms_and_conditions);
			
		
			SpannableString spannalbleString = new SpannableString(this.getResources().getString(R.string.legalDescription));
			// Both legal strings must contain the terms_and_conditions text; indexOf finds its
			// first occurrence, so in "Read the Terms now" with link text "Terms" the span covers
			// 9 to 14, while a missing text gives -1 and setSpan rejects the range.
			final int startPosition = this.getResources().getString(R.string.legalDescription).indexOf(linkText);
			final int end = startPosition + linkText.length();
			spannalbleString.setSpan(clickableSpan, startPosition, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			

			SpannableString spannalbleString2 = new SpannableString(this.getResources().getString(R.string.legalDescription2));
			final int startPosition2 = this.getResources().getString(R.string.legalDescription2).indexOf(linkText);
			final int end2 = startPosition2 + linkText.length();
			spannalbleString2.setSpan(clickableSpan2, startPosition2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The two parts are joined with one space; LinkMovementMethod is what lets the spans
			// receive taps.
			legalDescriptionText.setText(TextUtils.concat(spannalbleString," ",spannalbleString2));
			legalDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());
		}

		if (usernameButton != null) {
			usernameButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// get list on account
					ArrayList<String> items = new ArrayList<String>();
					ArrayList<String> values = new ArrayList<String>();
					// Labels and values are the same account keys in the map's iteration order,
					// with a localized label for the "manual" marker appended last.
					for (String key : ExtendedApplication.fullClientList.keySet()) {
						items.add(key);
						values.add(key);
					}
					items.add(LoginFragment.this.getResources().getString(R.string.login_fringerprint_setup_manual_input));
					values.add("manual");
					final String[] itemsArray = items.toArray(new String[items.size()]);
					final String[] valuesArray = values.toArray(new String[values.size()]);
					UiHelper.getInstance().showListDialog(LoginFragment.this.getActivity(),itemsArray,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											// The pick is stored first so updateAccountFields can
											// read it back for the button text.
											setSelectedClientAcc(valuesArray[which]);
											updateAccountFields(valuesArray[which]);
										}
									});
				}
			});
		}

		if (selectionUsernameButton != null) {
			selectionUsernameButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// get list on account
					ArrayList<String> items = new ArrayList<String>();
					ArrayList<String> values = new ArrayList<String>();
					// This picker, shown only in manual mode, omits the manual entry, so any
					// choice switches back to an account mode.
					for (String key : ExtendedApplication.fullClientList.keySet()) {
						items.add(key);
						values.add(key);
					}

					final String[] itemsArray = items.toArray(new String[items
							.size()]);
					final String[] valuesArray = values
							.toArray(new String[values.size()]);
					UiHelper.getInstance().showListDialog(
							LoginFragment.this.getActivity(), itemsArray,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setSelectedClientAcc(valuesArray[which]);
									String val = "values[which] = "
											+ valuesArray[which];

									updateAccountFields(valuesArray[which]);
								}
							});
				}
			});
		}

		if (fingerprintButton != null) {
			fingerprintButton.setOnClickListener(new View.OnClickListener() {

				// The activity must be an ExtendedActivity; after showing the fingerprint dialog
				// and timed message code 1, any typed password is cleared.
				@Override
				public void onClick(View v) {
					((ExtendedActivity) LoginFragment.this.getActivity()).showFingerprintDialog();
					LoginFragment.this.getSelectedClientAcc();
					((ExtendedActivity) LoginFragment.this.getActivity()).showTimedMessage((Context) LoginFragment.this.getActivity(), 1);
					passwordEditText.setText("");
				}
			});
		}

		if (passcodeButton != null) {
			passcodeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The selected account travels under the "chosen_client_acc" extra; this
					// button is disabled in manual mode by updateAccountFields.
					Intent intent = new Intent(getContext(),
							GetPasscodeActivity.class);
					intent.putExtra("chosen_client_acc",
							getSelectedClientAcc());
					intent.putExtra(ActionBarFragment.backButtonVisibleExtra,
							true);
					intent.putExtra(
							ActionBarFragment.backImageButtonVisibleExtra,
							true);
					intent.putExtra(
							ActionBarFragment.leftDrawerButtonVisibleExtra,
							false);
					startActivity(intent);
				}
			});
		}
		// The clickable part must occur within the whole terms-of-use string for setLinkedText to
		// place its span.
		if(termsTextView!=null){
			this.setLinkedText(getContext().getString(R.string.loginview_terms_of_use_text_clickable), 
					getContext().getString(R.string.loginview_terms_of_use_text), termsTextView);
		}

		return view;
	}
	
	/**
	 * Makes the first occurrence of linkedText inside wholeText clickable, using the same index
	 * arithmetic as the legal links. A tap opens UOBOWebViewActivity on a URL built from the
	 * boa.portal.url system property, or its fallback, followed by the terms_of_use.pdf path.
	 */
	public void setLinkedText(String linkedText,String wholeText,TextView textView){
		SpannableString spannalbleString = new SpannableString(wholeText);
		final int startPosition = wholeText.indexOf(linkedText);
		final int endPostion = startPosition + linkedText.length();
		
		ClickableSpan clickableSpan = new ClickableSpan(){
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(getActivity(),UOBOWebViewActivity.class);
				intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
				intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
				intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
				intent.putExtra(UOBOWebViewActivity.contentUrlKey, System.getProperty("boa.portal.url", "https://portal.example") + "/client/terms_of_use.pdf");
				getActivity().startActivity(intent);
																			
			}
		};
		spannalbleString.setSpan(clickableSpan, startPosition, endPostion, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannalbleString);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
