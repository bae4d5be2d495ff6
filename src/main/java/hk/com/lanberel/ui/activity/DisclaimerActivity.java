/*
 * Shows a login disclaimer in a web view and holds back the rest of login until the user answers.
 * onCreate fetches the main and extra HTML in parallel, and loadContentHtml renders whatever has
 * arrived, merging the two when both exist. Tapping agree runs didAgreeDisclaimer. It may step
 * through the 4A and 7 agreements, using the two showing flags as its state, before
 * proceedAfterDisclaimer sends the user to a password change screen or, via launchNextActivity, to
 * the next screen. Tapping disagree resets the session and closes the screen.
 */
package hk.com.lanberel.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import base.app.debug.util.DebugLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.ObservableWebView;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.view.AdsView;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.HttpClient2;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.util.UiHelper;

public class DisclaimerActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

	/**
	 * Intent extra keys read in onCreate. Each is built by DebugLog.build from a fixed suffix, so
	 * senders should use these fields rather than literal strings.
	 */
	public static String bottomButtonHiddenKey = DebugLog.build(new StringBuilder(), ".BOTTOM_BUTTON_HIDDEN");
	
	/**
	 * Fallback when the caller leaves out the hidden-buttons extra, so the agree and disagree
	 * buttons show by default.
	 */
	private static boolean defaultBottomButtonHidden = false;
	
	public static String contentUrlKey = DebugLog.build(new StringBuilder(), ".CONTENT_URL");
	public static String contentPhillipKey = DebugLog.build(new StringBuilder(), ".CONTENT_PHILLIP");
	public static String contentUrlExtraKey = DebugLog.build(new StringBuilder(), ".CONTENT_URL_EXTRA");

	/**
	 * Extra naming the fully qualified class to open after agreement. proceedAfterDisclaimer reads
	 * it and launchNextActivity resolves it with Class.forName.
	 */
	public static String loginSuccessActivityClassKey = DebugLog.build(new StringBuilder(), ".LOGIN_SUCCESS_ACTIVITY_CLASS");

	private ObservableWebView contentWebView;

	/**
	 * These flags record which agreement the web view is showing; at most one is true.
	 * loadAgreement4A and loadAgreement7 set them together, and didAgreeDisclaimer uses them to
	 * decide what an agree tap means.
	 */
	private boolean showingAgreement4A = false;
	private boolean showingAgreement7 = false;

	
	public DisclaimerActivity() {
		super();

		setClientSelectionEnabled(false);
	}

	/**
	 * Downloaded disclaimer parts, written from the HTTP callbacks. combinedHtml is only built
	 * once both the main and extra parts are present.
	 */
	private String mainHtml = null;
	private String extraHtml = null;
	private String combinedHtml = null;
	
	private void proceedAfterDisclaimer()
	{
		// Does nothing until the session finishes initialising, so an agree tap made before then
		// is ignored and has to be repeated.
		if (!SessionManager.getInstance().isInitCompleted())
			return;

		boolean forceChangePassword = false;
		boolean alertChangePassword = false;
		String message = null;

	    // For this one package name, or when inline content or bypassed login checks are on, both
	    // password flags stay false and no message is passed on.
	    if (getPackageName().equals("hk.com.lanberel.posang.trade") || (ExtendedApplication.useInlineContent || ExtendedApplication.bypassLoginChecks)) {
	    	// Password change checks are skipped here
	    } else {
			// A forced change wins over the alert, because the alert flag is only read when
			// force_change_pwd is not exactly "True". Only the alert produces a message for the
			// next screen.
			if ("True".equals(SessionManager.getInstance().getClientAuthResponse().force_change_pwd))
				forceChangePassword = true;
			else if ("True".equals(SessionManager.getInstance().getClientAuthResponse().alert_change_pwd))
				alertChangePassword = true;

			if (alertChangePassword)
				message = getString(R.string.alert_change_password);
	    }


    	// The forced path opens a change-password screen without finishing this activity or
    	// calling launchNextActivity.
    	if (forceChangePassword) {
    		
    		try {
    			// Securities mode chooses SecChangePasswordActivity; otherwise
    			// ChangePasswordActivity opens with its tips shown. If reading the mode throws,
    			// the catch opens ChangePasswordActivity without the tips extra.
    			if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
    				
					Intent intent = new Intent(DisclaimerActivity.this, SecChangePasswordActivity.class);
					intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
					intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
					intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
					DisclaimerActivity.this.startActivity(intent);
    			} else {
					Intent intent = new Intent(DisclaimerActivity.this, ChangePasswordActivity.class);
					intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
					intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
					intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
        			intent.putExtra(ChangePasswordActivity.tipsVisibleExtra, true);
					DisclaimerActivity.this.startActivity(intent);
    			}
    		} catch (Throwable e) {
				Intent intent = new Intent(DisclaimerActivity.this, ChangePasswordActivity.class);
				intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
				intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
				intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
				DisclaimerActivity.this.startActivity(intent);
    		}

		} else {
			try {

		    	// When the user setting allows skipping, the server's disclaimer version is stored
		    	// in AppSettings. A failure here is only printed, and the launch below still
		    	// happens.
		    	if (SessionManager.getInstance().getUserSetting().SkipAgreedMobDisclaimer()) {
		    		//Auto proceed to next step
		    		AppSettings.getInstance().setMobDisclaimerVersion(SessionManager.getInstance().getUserSetting().MobDisclaimerVersion());
		    	}

			} catch (Throwable e) {
				e.printStackTrace();
			}

			// A null class name makes launchNextActivity fall back to AfterLoginMainActivity.
			String nextClassName = this.getIntent().getStringExtra(loginSuccessActivityClassKey);
			launchNextActivity(nextClassName, message, this);
    		
    	}
		
	}
	
	private void loadAgreement4A() {
		
		// If reading the URL throws, nothing changes and the flags and header keep their old
		// values. A failed loadUrl is ignored but still sets the flags, so the next agree tap
		// counts as accepting 4A.
		try {
			String url = SessionManager.getInstance().getUserSetting().getMobileCMEAgreement4AURL();
			
			try {
				contentWebView.loadUrl(url);
			} catch (Throwable e) {
				
			}

			showingAgreement4A = true;
			showingAgreement7 = false;
			
			TextView headerTextView = (TextView)findViewById(R.id.headerTextView);
			headerTextView.setText(this.getString(R.string.disclaimerView_header_agreement4A));
			
		} catch (Throwable e) {
			
		}
		
	}
	
	private void loadAgreement7() {
		
		// Mirrors loadAgreement4A for agreement 7. Once this runs, the next agree tap records
		// agreement 7 and proceeds.
		try {
			String url = SessionManager.getInstance().getUserSetting().getMobileCMEAgreement7URL();
			
			try {
				contentWebView.loadUrl(url);
			} catch (Throwable e) {
				
			}
			
			showingAgreement4A = false;
			showingAgreement7 = true;

			TextView headerTextView = (TextView)findViewById(R.id.headerTextView);
			headerTextView.setText(this.getString(R.string.disclaimerView_header_agreement7));
			
		} catch (Throwable e) {

		}
		
	}
	
	@Override
	public int getLayoutResourceId() {
		// Same rule as the subclass: "Y" picks activity_disclaimer, and any other value, null, or
		// an exception picks activity_disclaimer_2.
		try {
			if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight != null &&
					SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight.equals("Y"))
				return R.layout.activity_disclaimer;
		} catch (Throwable e) {
			
		}

		return R.layout.activity_disclaimer_2;
	}

	void didAgreeDisclaimer() {

		// While CME info is still awaited the tap is dropped, and the user must tap agree again
		// later.
		if (SessionManager.getInstance().isShouldWaitForCMEInfo()) {
			return;
		}

		boolean shouldAgree4A = false;
		boolean shouldAgree7 = false;
		
		// If the CME lookup throws, both flags stay false, and the user proceeds as if no
		// agreement were needed.
		try {
			
			if (ExtendedApplication.bypassLoginChecks) {
				shouldAgree4A = false;
				shouldAgree7 = false;
			} else {
				shouldAgree4A = SessionManager.getInstance().getUserCMEInfo().shouldPromptForAcceptAgreement4A();
				shouldAgree7 = SessionManager.getInstance().getUserCMEInfo().shouldPromptForAcceptAgreement7();
			}
		} catch (Throwable e) {
			DebugLog.begin("didAgreeDisclaimer  - Exception: ").append(e.toString()).toString();
			e.printStackTrace();
		}

		// Trace with both agreements pending. The first tap loads 4A. The second records 4A,
		// re-requests CME info and loads 7. The third records 7 and proceeds. After 4A, agreement
		// 7 is shown even when only 4A was pending.
		if (!shouldAgree4A && !shouldAgree7) {
			
			proceedAfterDisclaimer();

		} else {
			
			if (showingAgreement7) {

				// The acceptance is sent and CME info is re-requested before leaving the agreement
				// flow.
				TradeRequestSender.getInstance().updateCmeAgreement("7");
				TradeRequestSender.getInstance().requestUserCmeInfo();
				
				proceedAfterDisclaimer();
				
			} else if (showingAgreement4A) {

				TradeRequestSender.getInstance().updateCmeAgreement("4A");
				TradeRequestSender.getInstance().requestUserCmeInfo();
				
				loadAgreement7();

			} else {
				
				// No agreement is on screen yet, so 4A comes first whenever it is pending, whether
				// or not 7 is pending too.
				if (shouldAgree4A && shouldAgree7) {
					
					loadAgreement4A();
					
				} else if (shouldAgree4A) {
					
					loadAgreement4A();
				
				} else if (shouldAgree7) {
					
					loadAgreement7();
					
				}
			}

		}
		
	}
	
	void handleDisagree() {
		SessionManager.getInstance().resetSession();
		ExtendedApplication.inForeground = false;
		finish();
	}

	public synchronized void loadContentHtml() {

		// Merges the parts by replacing every "</body>" in the trimmed main page with the trimmed
		// extra HTML, then appending one "</body>". For example, main "<body>A</body>" and extra
		// "B" give "<body>AB</body>". Once set, combinedHtml is kept for later calls.
		if (mainHtml != null && extraHtml != null)
			combinedHtml = mainHtml.trim().replace("</body>", extraHtml.trim()) + "</body>";

		// Falls back to the main page alone, or to null if only the extra part has arrived. The
		// method is synchronized, so the two HTTP callbacks cannot build the merge at the same
		// time.
		String html = combinedHtml != null ? combinedHtml : (mainHtml != null ? mainHtml : null);

		// Rendering is posted 100 ms later through the application's runDelayed. html is captured
		// when the call is made, so each post renders the content available at that moment. Render
		// errors are swallowed.
		ExtendedApplication.getInstance().runDelayed(100L, new Runnable() {

			@Override
			public void run() {
				try {
					contentWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				} catch (Throwable e) {

				}
			}

		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        // Callers can hide the whole bottom button bar. Then no click listeners are attached, and
        // the disclaimer can only be read.
        boolean bottomButtonHidden = getIntent().getBooleanExtra(bottomButtonHiddenKey, defaultBottomButtonHidden);

        Button disagreeButton = (Button) findViewById(R.id.disagreeButton);
        Button agreeButton = (Button) findViewById(R.id.agreeButton);
        
        // Agree starts disabled and is only enabled by the scroll listener below, once the user
        // reaches the bottom.
        if (ExtendedApplication.requireScrollToAgree) {
        	setAgreeButtonEnabled(false);
        }
        
		View bottomButtonsLayout = findViewById(R.id.bottomButtonsLayout);

		if (bottomButtonHidden) {

			bottomButtonsLayout.setVisibility(View.GONE);
			disagreeButton.setVisibility(View.GONE);
			agreeButton.setVisibility(View.GONE);

		} else {

			disagreeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					handleDisagree();
				}

			});

			agreeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					didAgreeDisclaimer();
				}
			});
		}

		AdsView bannerImageView = (AdsView) findViewById(R.id.kimengBannerImageView);
		// With banners off, the banner is hidden and its height set to zero so it takes no space.
		if (!ExtendedApplication.getInstance().getBANNERENABLE()) {
			bannerImageView.setVisibility(View.INVISIBLE);
			bannerImageView.getLayoutParams().height = 0;
		}
		
		try {

			contentWebView = (ObservableWebView) findViewById(R.id.contentWebView);

			if (ExtendedApplication.requireScrollToAgree) {
				
				contentWebView.setOnScrollChangeListener(new ObservableWebView.OnScrollChangeListener() {
					@Override
					public void onScrollChanged2(WebView webView, int x, int y, int oldX, int oldY) {

						// The bottom is the scaled content height minus the view height. Content
						// of 2000 at scale 1.5 in an 800-pixel view gives 3000 - 800 = 2200, so
						// agree enables at y of 2190 or more. Nothing disables it again.
						float contentHeight = contentWebView.getContentHeight();
						int y2 = (int)Math.floor(contentHeight * contentWebView.getScale()) - contentWebView.getHeight();

						// Enable the agree button once scrolled to the bottom
						if (y >= (y2 - 10))
				        	setAgreeButtonEnabled(true);
					}
				});
				
			}

			String xmlMessageLanguage = AppLanguage.getInstance().getXMLMessageLanguageKey();
		    String url = getIntent().getStringExtra(contentUrlKey) + xmlMessageLanguage;
		    String url2 = getIntent().getStringExtra(contentUrlExtraKey) + xmlMessageLanguage;
		    String content = getIntent().getStringExtra(contentPhillipKey);

			// Inline mode shows the content extra directly, without any network request.
			if (ExtendedApplication.useInlineContent) {
				contentWebView.loadDataWithBaseURL(null, content, "text/html", null, null);
			} else if (url != null && url2 != null) {
				// Both parts are requested at once and may arrive in either order. Each response
				// stores its part and calls loadContentHtml, so the page renders once per arrival.
				// A failed or unsuccessful request leaves its part null, and if the main part
				// never arrives, loadContentHtml passes null html.
				HttpClient2.getInstance().get(url, new Callback() {

					@Override
					public void onResponse(final Call call, final Response response) throws IOException {
						if (!response.isSuccessful())
							throw new IOException( "Unexpected code " + response);

						try {
							mainHtml = new String(response.body().bytes(), "UTF-8");
							loadContentHtml();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(final Call call, final IOException e) {

					}

				});

				HttpClient2.getInstance().get(url2, new Callback() {

					@Override
					public void onResponse(final Call call, final Response response) throws IOException {
						if (!response.isSuccessful())
							throw new IOException( "Unexpected code " + response);

						try {
							extraHtml = new String(response.body().bytes(), "UTF-8");
							loadContentHtml();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(final Call call, final IOException e) {

					}
				});

			} else {

				contentWebView.loadUrl(url);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		UiHelper.configureWebView(contentWebView);

		// Each button's plain color background is replaced by a BorderDrawable of the same color.
		// The border flags depend on the agree-on-the-right setting: "Y" gives (true, false, true,
		// false), null gives (true, false, false, true), and any other value leaves the drawable's
		// default borders.
		Drawable background1 = disagreeButton.getBackground();
		if (background1 instanceof ColorDrawable) {
			int color = ((ColorDrawable) background1).getColor();
			BorderDrawable drawable = new BorderDrawable();
			drawable.setFillColor(color);

			if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight != null) {
				if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight.equals("Y")) {
					drawable.setBorderVisibility(true, false, true, false);
				}
			} else {
				drawable.setBorderVisibility(true, false, false, true);
			}

			disagreeButton.setBackgroundDrawable(drawable);
		}

		// Same border rule as the disagree button above.
		Drawable background2 = agreeButton.getBackground();
		if (background2 instanceof ColorDrawable) {
			int color = ((ColorDrawable) background2).getColor();
			BorderDrawable drawable = new BorderDrawable();
			drawable.setFillColor(color);

			if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight != null) {
				if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight.equals("Y")) {
					drawable.setBorderVisibility(true, false, true, false);
				}
			} else {
				drawable.setBorderVisibility(true, false, false, true);
			}

			agreeButton.setBackgroundDrawable(drawable);
		}
		
	}
	
	public void setAgreeButtonEnabled(boolean enabled) {
		// Has no effect unless scroll-to-agree is on; otherwise the button keeps its layout state.
		if (ExtendedApplication.requireScrollToAgree) {
			Button agreeButton = (Button) findViewById(R.id.agreeButton);

			if (enabled) {
				agreeButton.setEnabled(true);
			} else {
				agreeButton.setEnabled(false);
			}
		}
	}

	@Override
	public void initContent(Bundle savedInstanceState) {

		// The header is restyled only when it has a plain color background. It is then replaced by
		// a BorderDrawable filled with the theme's main color rather than its own color.
		TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
		Drawable background = headerTextView.getBackground();
		if (background instanceof ColorDrawable) {
			int color = ((ColorDrawable) background).getColor();
			BorderDrawable drawable = new BorderDrawable();
			drawable.setFillColor(ThemeManager.getInstance().getMainColor());
			drawable.setBorderVisibility(true, true, false, false);
			headerTextView.setBackgroundDrawable(drawable);
		}

	}

	@Override
	public void onFragmentViewCreated(Fragment fragmentView) {

	}

	@Override
	public boolean handleAction(int sourceId, int actionType, Object object) {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored on this screen
	}

	public static void launchNextActivity(String nextClassName, String message, Activity activityContext)
	{
		// The three flags start the next screen in a fresh task, clearing this activity and the
		// rest of the back stack. If the named class cannot be loaded, the error is printed, no
		// screen opens, and the user stays here.
		if (nextClassName != null) {
			try {
				Class nextClass = Class.forName(nextClassName);
				Intent intent = new Intent(activityContext, nextClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (message != null)
					intent.putExtra(ExtendedActivity.messagePromptKey, message);
				activityContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Default destination when no class name was passed.
			Intent postLoginIntent = new Intent(activityContext, AfterLoginMainActivity.class);
			postLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			if (message != null)
				postLoginIntent.putExtra(ExtendedActivity.messagePromptKey, message);
			activityContext.startActivity(postLoginIntent);
		}
	}

	
}
