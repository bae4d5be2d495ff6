/*
 * Shows the authenticator's PIN pad screen, sets up session state shared with other screens, and
 * answers PIN requests that other apps send as an encrypted parameter. onCreate checks runtime
 * permissions, then calls initSession, which registers a broadcast receiver, loads cached maps and
 * the stored PIN, works out the display language, wipes stored secrets if the Android ID changed,
 * and picks the pin pad mode. onResume then either runs a blocking version check that leads to
 * setupViews or an upgrade dialog, or routes straight to the main activity. Most state lives in
 * static AppUtils fields, so initSession must run before onResume reads the mode.
 * processIntentParams decrypts a caller's request and generates a PIN, and returnResult sends an
 * encrypted reply to the caller's action.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.fingerprint.scanner.core.session.SessionMonitor;
import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider;
import hk.com.lanberel.boa.trade.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;
import hk.lanberel.ketradepro.util.AppContext;

public class LanberelInputPasswordActivity extends Activity {
    /**
     * PIN or password read from secure prefs in initSession and blanked when the Android ID
     * changes; blank means mode "N" (create), otherwise "C" (confirm).
     */
    private String storedToken;
    /**
     * Android ID cached in plain prefs, compared with the live ANDROID_ID on each initSession to
     * detect a changed device identity.
     */
    private String deviceId;
    private Activity activity;
    /**
     * Set by checkAppVersion only after the JSON reply parses, and opened by the upgrade dialog's
     * positive button.
     */
    private String downloadLink;
    /**
     * Language preference read in initSession and applied at once through AppUtils.setLanguage.
     */
    private int savedState;
    private AccountDatabase accountDb;
    private TextView tipsView;
    private ImageView backButton;
    private ImageView helpButton;
    private ImageView logoView;
    /**
     * bicCode, sourceApp and paramString hold extras from onNewIntent and override the launch
     * intent's extras in processIntentParams, which resets them to "" once the parameter is
     * parsed.
     */
    private String bicCode;
    private String sourceApp;
    private String paramString;
    private PasswordReceiver passwordReceiver;

    /**
     * Returns false at the first permission that is not granted. It returns true when context or
     * permissions is null, or when the array is empty, because the loop never runs.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission: permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = LanberelInputPasswordActivity.this;
        if (!getPackageName().contains(".uob.")) {
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            } else {
                initSession();
            }
        } else {
            initSession();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent() still returns the launch intent here because setIntent is not called, so the
        // new extras are kept in fields that processIntentParams prefers over the launch extras.
        super.onNewIntent(intent);
        // Read the params passed by the calling app and process them
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            bicCode = bundle.getString("bic");
            sourceApp = bundle.getString("srcapp");
            paramString = bundle.getString("para");
        }

        processIntentParams();
    }

    private void setupViews() {
        // Called from onResume and from the upgrade dialog's cancel button. tipsView and the
        // buttons exist only after this layout is inflated.
        setContentView(R.layout.lanberel_input_password);

        // Find views by ID locally
        tipsView = (TextView) findViewById(R.id.input_password_tips);
        backButton = (ImageView) findViewById(R.id.input_password_back_btn);
        helpButton = (ImageView) findViewById(R.id.input_password_qs_btn);
        logoView = (ImageView) findViewById(R.id.input_password_logo);

        // Set logo view for UAT env
        if (AppUtils.serverEnvironment == 0) {
            logoView.setImageDrawable(getResources().getDrawable(R.drawable.lanberel_apps_logo_uat));
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the main activity without finishing this one.
                Intent in = new Intent(getApplication(), LanberelFragmentMainActivity.class);
                startActivity(in);
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(activity);
                // no title bar
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // make sure cannot cancel when click outside
                dialog.setCancelable(false);
                /**set our custom xml*/
                dialog.setContentView(R.layout.help_dialog);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                // width to full screen
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                // height to full screen
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                // show webview
                WebView webview = (WebView) dialog.findViewById(R.id.webView_dialog);
                webview.getSettings().setJavaScriptEnabled(true);
                // tel: and mailto: links go to the dialer and mail apps, and true stops the
                // WebView from loading them. http(s) links are loaded in the same view. Every
                // other scheme returns false and is left to the WebView.
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("tel:")) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } else if (url.startsWith("mailto:")) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } else if (url.startsWith("http:") || url.startsWith("https:")) {
                            view.loadUrl(url);
                        }
                        return false;
                    }
                });

                Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
                // Load the help page for the current language, falling back to the second url and then the network problem page
                if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 2) {
                    try {
                        if (AppUtils.getInstance().isUrlReachable(AppUtils.helpBig5WebUrl1)) {
                            webview.loadUrl(AppUtils.helpBig5WebUrl1);
                        }
                    } catch (IOException e) {
                        try {
                            if (AppUtils.getInstance().isUrlReachable(AppUtils.helpBig5WebUrl2)) {
                                webview.loadUrl(AppUtils.helpBig5WebUrl2);
                            }
                        } catch (IOException er) {
                            webview.loadUrl(AppUtils.networkProblemBig5Url);
                        }
                    }
                } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 3) {
                    try {
                        if (AppUtils.getInstance().isUrlReachable(AppUtils.helpGbWebUrl1)) {
                            webview.loadUrl(AppUtils.helpGbWebUrl1);
                        }
                    } catch (IOException e) {
                        try {
                            if (AppUtils.getInstance().isUrlReachable(AppUtils.helpGbWebUrl2)) {
                                webview.loadUrl(AppUtils.helpGbWebUrl2);
                            }
                        } catch (IOException er) {
                            webview.loadUrl(AppUtils.networkProblemGbUrl);
                        }
                    }
                } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 1) {
                    try {
                        if (AppUtils.getInstance().isUrlReachable(AppUtils.helpEnWebUrl1)) {
                            webview.loadUrl(AppUtils.helpEnWebUrl1);
                        }
                    } catch (IOException e) {
                        try {
                            if (AppUtils.getInstance().isUrlReachable(AppUtils.helpEnWebUrl2)) {
                                webview.loadUrl(AppUtils.helpEnWebUrl2);
                            }
                        } catch (IOException er) {
                            webview.loadUrl(AppUtils.networkProblemEnUrl);
                        }
                    }

                }
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // The copied attributes, with MATCH_PARENT width and height, are applied after
                // show() so they act on the window being shown.
                dialog.getWindow().setAttributes(layoutParams);
            }
        });

        // Unless a new PIN is being created ("N"), the mode becomes "D" when a user is pending
        // deletion, otherwise "C". "D" shows the back button and hides help.
        if (!"N".equals(AppUtils.pinPadMode)) {
            if (AppUtils.getInstance().isBlank(AppUtils.getInstance().getUserToBeDelete())) {
                AppUtils.pinPadMode = "C";
            } else {
                AppUtils.pinPadMode = "D";
                backButton.setVisibility(View.VISIBLE);
                helpButton.setVisibility(View.GONE);
            }
        }

        updateTips();

    }

    @Override
    public void onPause() {
        super.onPause();
        SessionMonitor fingerprintManager = AppUtils.fingerprintManager;
        if (fingerprintManager != null)
            fingerprintManager.stop();
        AppUtils.isFingerprintEnabled = true;
    }

	public void initSession() {
		// Only broadcasters holding AppContext.BROADCAST_PERMISSION reach this receiver. The
		// receiver is unregistered in onDestroy.
		IntentFilter passwordFilter = new IntentFilter();
		passwordFilter.addAction("receive_password");
		passwordReceiver = new PasswordReceiver();
		registerReceiver(passwordReceiver, passwordFilter, AppContext.BROADCAST_PERMISSION, null);

		// Retrieve saved pin/password from shared prefs
		storedToken = AppUtils.getInstance().getSecureString(this, AppUtils.passwordKey);

		// Load the cached maps from shared prefs
		AppUtils.brokerImageCache = AppUtils.getInstance().loadMap(this, AppUtils.mapImageKey);
		// Image, URL, second URL and name maps are reloaded into static caches so other screens
		// can read them without touching prefs.
		AppUtils.urlCache = AppUtils.getInstance().loadMap(this, AppUtils.mapUrlKey);
		AppUtils.brokerInfoUrl2Cache = AppUtils.getInstance().loadMap(this, AppUtils.mapUrl2Key);
		AppUtils.brokerNameCache = AppUtils.getInstance().loadMap(this, AppUtils.mapNameKey);

		// compatible with Android version, displayed language
		int currentAPIVersion = Build.VERSION.SDK_INT;
		// From API 24 the locale string can carry a script tag, for example "zh_HK_#Hant", so
		// substring checks are used; "zh_HK_#Hant" gives 2. Older versions need exact matches such
		// as "zh_HK" → 2. "en" is tested first, and unmatched locales leave defaultLanguage
		// unchanged.
		if (currentAPIVersion >= Build.VERSION_CODES.N) {
			if (Locale.getDefault().toString().contains("en")) {
				AppUtils.defaultLanguage = 1;
			} else if (Locale.getDefault().toString().contains("Hant")) {
				AppUtils.defaultLanguage = 2;
			} else if (Locale.getDefault().toString().contains("Hans")) {
				AppUtils.defaultLanguage = 3;
			}
		} else {
			if (Locale.getDefault().toString().equals("en_US")) {
				AppUtils.defaultLanguage = 1;
			} else if (Locale.getDefault().toString().equals("en_GB")) {
				AppUtils.defaultLanguage = 1;
			} else if (Locale.getDefault().toString().equals("zh_CN")) {
				AppUtils.defaultLanguage = 3;
			} else if (Locale.getDefault().toString().equals("zh_TW")) {
				AppUtils.defaultLanguage = 2;
			} else if (Locale.getDefault().toString().equals("zh_HK")) {
				AppUtils.defaultLanguage = 2;
			}
		}

        savedState = AppUtils.getInstance().getIntPref(this, AppUtils.languageKey);
        AppUtils.getInstance().setLanguage(this, savedState);

		//deviceId is android device id
		deviceId = AppUtils.getInstance().getPlainString(this, AppUtils.androidIdNameKey);
		if (AppUtils.getInstance().isBlank(deviceId)) {
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			AppUtils.getInstance().saveAppString(this, AppUtils.androidIdNameKey, deviceId);
		}


		// Delete the existing password if android device id has been changed
		String nowUuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// A mismatch wipes the stored PIN, the UUID and the retry URL, resets the idle time to the
		// current idleTimeoutMs, and deletes all account data. It then caches the new ID;
		// storedToken becomes "" so the mode below becomes "N".
		if (!deviceId.equals(nowUuid)) {
			AppUtils.getInstance().saveSecureString(this, AppUtils.passwordKey, "");
			AppUtils.getInstance().saveSecureString(this, AppUtils.uuidKey, "");
			AppUtils.getInstance().saveStringPref(this, AppUtils.retryUrlNameKey, "");	 //Reset Retry Url

			AppUtils.getInstance().saveIdleTime(this, AppUtils.idleTimeoutMs);
			storedToken = "";
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			AppUtils.getInstance().saveAppString(this, AppUtils.androidIdNameKey, deviceId);
			accountDb = AppContextProvider.getAccountDb();
			accountDb.deleteAllData();
		}


		if (AppUtils.getInstance().isBlank(storedToken)) {
			AppUtils.pinPadMode = "N";
		} else {
			AppUtils.pinPadMode = "C";
		}


		// UUID and idle timeout are reloaded after any reset above so they reflect the wiped
		// values.
		AppUtils.getInstance().setUUID(this);
		AppUtils.idleTimeoutMs = AppUtils.getInstance().getIdleTime(this);

		AppUtils.getInstance().clearState();
		// Kept for the static returnResult and for showConfirmDialog, which need a Context without
		// an activity reference.
		AppUtils.appContext = getBaseContext();
	}



	/**
	 * Sets the prompt text for the current mode. Confirm and delete pick a fingerprint-aware
	 * variant. A mode outside N, R, C and D leaves the text unchanged.
	 */
	public void updateTips() {
		boolean hasFingerprintSupport = AppUtils.getInstance().isFingerPinEnabled(AppContextProvider.getContext());

		/*Flag         Scenario
            ====
            C           PIN Confirm
            R           PIN Retype
            N           PIN Create
            D           PIN Delete*/
		switch (AppUtils.pinPadMode) {
			// Create PIN
			case "N":
				tipsView.setText(getString(R.string.input_pw_new));
				break;
			// Retype PIN
			case "R":
				tipsView.setText(Html.fromHtml(getString(R.string.input_pw_retype)));
				break;
			// Confirm PIN
			case "C":
			if (hasFingerprintSupport) {
				tipsView.setText(getString(R.string.input_pw_forcheck));
			} else {
				tipsView.setText(getString(R.string.input_pw_forcheck_nofingerprint));
			}
			break;
			// Delete PIN
			case "D":
			if (hasFingerprintSupport) {
				tipsView.setText(getString(R.string.input_pw_fordelete));
			} else {
				tipsView.setText(getString(R.string.input_pw_fordelete_nofingerprint));
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (!AppUtils.getInstance().isBlank(AppUtils.getInstance().getUserToBeDelete())) {
			Intent in = new Intent(getApplication(), LanberelFragmentMainActivity.class);
			startActivity(in);
		} else {
			AppUtils.getInstance().showLogoutDialog(this, getResources().getString(R.string.message_exit));
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The receiver exists only once initSession has run, hence the null check.
		if (passwordReceiver != null) {
			unregisterReceiver(passwordReceiver);
		}
		super.onDestroy();
	}

    /**
     * Refreshes the prompt when a "receive_password" broadcast arrives, so the text follows mode
     * changes made elsewhere. A null action throws inside the try and is only logged.
     */
    private class PasswordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            try {
                if(intent.getAction().equals("receive_password"))
                {
					updateTips();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
	protected int checkAppVersion() {
		HttpURLConnection connection = null;
		String resultText = "";
		try {
			// The request runs on the calling thread, which is the main thread from onResume.
			// permitAll lets the network call through StrictMode instead of throwing.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			// The installed versionName is appended to the check URL, so the server judges that
			// exact version.
			String url = AppUtils.versionCheckUrl+String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setReadTimeout(3000);
			connection.setConnectTimeout(3000);
			// Redirects are not followed, so a 3xx reply counts as non-OK and returns 0.
			connection.setInstanceFollowRedirects(false);
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = connection.getInputStream();
				BufferedReader breader = new BufferedReader(new InputStreamReader(inStream));
				StringBuffer strbuffer = new StringBuffer();
				String tmp = "";
				while((tmp = breader.readLine()) != null) strbuffer.append(tmp);
				breader.close();
				inStream.close();
				resultText = strbuffer.toString(); // result text is in the form of JSON format from the above web service call
				boolean forceVersionUpgrade;
				boolean optionalVersionUpgrade;
				try {
					// Get the results and handle the confirmation parts
					JSONObject jResultString = new JSONObject(resultText);
					String download_link = jResultString.getString("download_link");
					String is_force_upgrade = jResultString.getString("is_force_upgrade");
					String is_optional_upgrade = jResultString.getString("is_optional_upgrade");

					downloadLink = download_link;
					// Only the exact string "True" counts, so "true" or "1" read as false.
					// Example: force "True" and optional "True" returns 2, because force is tested
					// first.
					forceVersionUpgrade = is_force_upgrade.equals("True");
					optionalVersionUpgrade = is_optional_upgrade.equals("True");
				} catch (JSONException e) {
					e.printStackTrace();
					return 0;
				}
				if (forceVersionUpgrade){
					return 2;
				} else if (optionalVersionUpgrade){
					return 1;
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		// Reached after any name, URL or I/O failure, so errors behave like "no upgrade" and the
		// PIN pad is shown.
		return 0;
	}

	/**
	 * The dialog cannot be cancelled. Type 2 offers only the download link; type 1 adds a cancel
	 * button that continues into setupViews.
	 */
	public void showUpgradeDialog(int type){
		AlertDialog.Builder b = new AlertDialog.Builder(this);

		b.setMessage(R.string.message_new_version_upgrade);
		b.setCancelable(false);
		b.setPositiveButton(R.string.alert_update, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(downloadLink)));
			}
		});
		if (type == 1)
			b.setNegativeButton(R.string.alert_cancel_title, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setupViews();
				}
			});
		b.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.getInstance();
		AppUtils.isNetworkChecked = true;

		boolean hasFingerprintSupport = AppUtils.getInstance().isFingerPinEnabled(AppContextProvider.getContext());
		if ((AppUtils.pinPadMode.equals("C") || AppUtils.pinPadMode.equals("D")) && hasFingerprintSupport) {
			// Start listening for the fingerprint in the background while the pin pad is shown
			AppUtils.getInstance().startFingerprint(AppContextProvider.getContext());
		}
		// While a version check is pending, every resume repeats the network check before the PIN
		// pad is shown.
		if (AppUtils.versionCheckPending) {
			int versionCheckResult = checkAppVersion();
			if (versionCheckResult == 0) {
				setupViews();
			} else if (versionCheckResult == 1 || versionCheckResult == 2) {
				showUpgradeDialog(versionCheckResult);
			}
		} else {
			// A null user-to-delete is normalised to "" so the equals calls below cannot throw.
			if (AppUtils.getInstance().getUserToBeDelete() == null) {
				AppUtils.getInstance().setUserToBeDelete("");
			}
			// In confirm mode, with a live session and no pending deletion, the idle timer is
			// cancelled. The user goes straight to the main activity unless the screen is locked,
			// which shows the PIN pad instead.
			if (AppUtils.pinPadMode.equals("C")  && !AppUtils.sessionExpired && AppUtils.getInstance().getUserToBeDelete().equals("")) {
				if (LanberelFragmentMainActivity.idleTimer != null) LanberelFragmentMainActivity.idleTimer.cancel();
				if (!AppUtils.isScreenLocked) {
					Intent in = new Intent(getApplication(), LanberelFragmentMainActivity.class);
					startActivity(in);
				} else {
					setupViews();
				}
			} else {
				if (!AppUtils.getInstance().getUserToBeDelete().equals("")){
					setupViews();
				}
				// An expired session shows the PIN pad and adds a timeout message only when
				// isFingerprintEnabled is false.
				if (AppUtils.sessionExpired) {
					setupViews();
					if(!AppUtils.isFingerprintEnabled) {
						LanberelFragmentMainActivity.getInstance().showMessage(activity, getResources().getString(R.string.message_session_timeout));
					}
				}
			}
		}
	}

	/**
	 * Request code passed to requestPermissions in onCreate and matched in
	 * onRequestPermissionsResult.
	 */
	private static final int PERMISSION_ALL = 10;
	private String[] PERMISSIONS = {};
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{

		// initSession runs whatever the grant results, so the session starts even when permissions
		// are denied.
		switch(requestCode)
		{

			case PERMISSION_ALL: {

				if(grantResults.length > 0)
				{
					String permissionsDenied = "";

					for (String per: permissions)
					{
						if(grantResults[0] == PackageManager.PERMISSION_DENIED)
						{
							permissionsDenied += "\n" + per;
						}

					}

				}

				initSession();
				break;

			}

		}

	}

	public void processIntentParams() {
		// Runs when the launch intent has extras or onNewIntent stored a parameter. The stored
		// fields override launch extras when paramString is non-null.
		if (getIntent().getExtras() != null || paramString != null) {
			Bundle intent = getIntent().getExtras();
			String bic = "";
			String src = "";
			String para = "";
			if (intent != null) {
				bic = intent.getString("bic");
				src = intent.getString("srcapp");
				para = intent.getString("para");
			}
			if (paramString != null) {
				bic = bicCode;
				src = sourceApp;
				para = paramString;
			}
			if (para != null && !para.isEmpty()) {
				String decryptStr;
				String result_Pin;
				// The caller key and background flag are reset before decrypting, so values from
				// an earlier request do not carry over.
				AppUtils.callerAesKey = "";
				AppUtils.isBackground = true;
				try {
					AppUtils.getInstance().hideProgress(AppContextProvider.getContext());
					decryptStr = URLDecoder.decode(para, "UTF-8");
					decryptStr = AesCipher.decrypt(decryptStr, AppUtils.callerAesKey);
					// The decrypted text is a query string. Each pair splits at its first '=', so
					// values may contain '='. Names match by substring in the order shown;
					// "SiteID=7&UserCode=a=b" gives siteID "7" and userCode "a=b".
					String[] param = decryptStr.split("&");
					String siteID = "";
					String srcApp = "";
					String returnAction = "";
					String userCode = "";
					String time = "";
					if (param.length > 0) {
						for (int i = 0; i < param.length; i++) {
							if (param[i].contains("SiteID")) {
								siteID = param[i].split("=", 2)[1];
							} else if (param[i].contains("SrcApp")) {
								srcApp = param[i].split("=", 2)[1];
							} else if (param[i].contains("ReturnAction")) {
								returnAction = param[i].split("=", 2)[1];
							} else if (param[i].contains("UserCode")) {
								userCode = param[i].split("=", 2)[1];
							} else if (param[i].contains("Time")) {
								time = param[i].split("=", 2)[1];
							}
						}
					}
					AppUtils.callerSiteId = siteID;
					// callerSrcApp takes the plain srcapp extra, not the decrypted SrcApp value.
					// ReturnAction is URL-decoded a second time.
					AppUtils.callerSrcApp = src;
					AppUtils.callerReturnAction = URLDecoder.decode(returnAction, "UTF-8");
					AppUtils.callerUserCode = userCode;
					AppUtils.callerTime = time;
					// The fields are reset to "" rather than null, so a later call still enters
					// the outer branch but skips parsing because para is empty.
					bicCode = "";
					sourceApp = "";
					paramString = "";

					if (AppUtils.isBackground) {
						// A PIN is generated for the caller's site ID and user code, and the user
						// confirms before it is returned with result code "0".
						result_Pin = AuthenticatorHelper.generatePin(AppContextProvider.getContext(), AppUtils.callerSiteId, AppUtils.callerUserCode);
						String ReturnAction = AppUtils.callerReturnAction;
						String UserCode = AppUtils.callerUserCode;
						String Time = AppUtils.callerTime;
						showConfirmDialog(AppUtils.callerSrcApp, "0", ReturnAction, UserCode, result_Pin, Time);
					} else {
						Context context = AppContextProvider.getContext();
						Intent newIntent = new Intent(context, LanberelFragmentMainActivity.class);
						startActivity(newIntent);
					}
				} catch (InvalidKeyException e) {
					e.printStackTrace();
					AppUtils.getInstance().showAlert(LanberelInputPasswordActivity.this, getResources().getString(R.string.error_no_user_found));
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					AppUtils.getInstance().showAlert(LanberelInputPasswordActivity.this, getResources().getString(R.string.error_no_user_found));
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
					AppUtils.getInstance().showAlert(LanberelInputPasswordActivity.this, getResources().getString(R.string.error_no_user_found));
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
					AppUtils.getInstance().showAlert(LanberelInputPasswordActivity.this, getResources().getString(R.string.error_no_user_found));
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
					AppUtils.getInstance().showAlert(LanberelInputPasswordActivity.this, getResources().getString(R.string.error_no_user_found));
				} catch (BadPaddingException e) {
					// Every crypto or encoding failure shows the same no-user-found alert. A
					// padding failure also sets isScreenLocked, so onResume then shows the PIN pad
					// instead of jumping to the main activity.
					e.printStackTrace();
					AppUtils.isScreenLocked = true;
					AppUtils.getInstance().showAlert(LanberelInputPasswordActivity.this, getResources().getString(R.string.error_no_user_found));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					AppUtils.getInstance().showAlert(LanberelInputPasswordActivity.this, getResources().getString(R.string.error_no_user_found));
				}
			}
		}
	}

	/**
	 * Builds "srcApp=…&resultCode=…&UserCode=…&token=…&time=…", encrypts it with callerAesKey,
	 * URL-encodes it, and sends it as the "para" extra to an activity for the caller's action
	 * string. Failures are only logged, so the caller then gets no reply.
	 */
	public static void returnResult(String srcApp, String resultCode, String returnAction, String userCode, String token, String time) {
		String parameter = "";
		try {
			String resultStr = "srcApp=" + srcApp
					+"&resultCode=" + resultCode
					+"&UserCode=" + userCode
					+"&token=" + token
					+"&time=" + time;

			resultStr = AesCipher.encrypt(resultStr, AppUtils.callerAesKey);
			parameter = URLEncoder.encode(resultStr,"UTF-8");
			// No reply is sent when the action is null or the literal text "null".
			if (returnAction != null && !returnAction.equals("null")) {
				Intent goToWebforResult = new Intent(returnAction);
				goToWebforResult.putExtra("para", parameter);
				// NEW_TASK is needed because the activity is started from the stored application
				// context, not from an activity.
				goToWebforResult.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppUtils.appContext.startActivity(goToWebforResult);
			}
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Yes returns the given result code with the token. No returns "10001" with the same token,
	 * and it is omitted for the two package names checked below.
	 */
	public void showConfirmDialog(final String srcApp, final String resultCode, final String returnAction, final String userCode, final String token, final String time) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(AppUtils.appContext.getResources().getString(R.string.swap_copy_caption));

		b.setPositiveButton(R.string.alert_swap_yes_title, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				returnResult(srcApp, resultCode, returnAction, userCode, token, time);
			}
		});
		if (!AppUtils.appContext.getPackageName().equals("hk.com.lanberel.uob.token") && !AppUtils.appContext.getPackageName().equals("hk.com.lanberel.uobuser.token")) {
			b.setNegativeButton(R.string.alert_no_title, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					returnResult(srcApp, "10001", returnAction, userCode, token, time);
				}
			});
		}
		AlertDialog alert = b.create();
		alert.show();
		// Buttons exist only after show(), so the centred gravity is applied afterwards.
		Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
		positiveButtonLL.gravity = Gravity.CENTER;
		positiveButton.setLayoutParams(positiveButtonLL);

		Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
		LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
		negativeButtonLL.gravity = Gravity.CENTER;
		negativeButton.setLayoutParams(negativeButtonLL);
	}
}
