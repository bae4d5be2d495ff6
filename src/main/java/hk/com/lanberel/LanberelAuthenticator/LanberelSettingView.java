/*
 * Builds the settings screen as a FrameLayout that inflates one layout holding a main menu and
 * three sub-pages: change password, terms and about. It moves between them by toggling visibility
 * and records the current sub-page in AppUtils.settingSubPage. Construction runs bindViews, which
 * looks up views and fills in their starting state, then setClickListeners, which wires the
 * controls. While the view is attached, a broadcast receiver listens for a return-to-main action
 * and restores the main menu. Most state lives in static AppUtils fields and its persisted values,
 * and a language change finishes the hosting activity and starts a new
 * LanberelFragmentMainActivity.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.LanberelAuthenticator.settings.ErrorWebViewClient;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.uiview.PressedEffectButton;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import hk.lanberel.ketradepro.util.AppContext;

public class LanberelSettingView extends FrameLayout {

	/**
	 * The first four layouts are the main menu and the three sub-pages; each navigation handler
	 * makes one of them visible and hides the other three. updateInfoLayout is only ever hidden,
	 * and only for certain package names.
	 */
	private LinearLayout mainLayout, changePasswordLayout,
			termAndConditionLayout, aboutAppLayout, updateInfoLayout;
	private View updateInfoLayoutView;
	private PressedEffectButton changePasswordSettingButton,
			termAndConditionSettingButton, aboutAppSettingButton;
	private TextView modelNoTextView, versionNoTextView;
	private SegmentedGroup languageSegmentGroup, fingerprintSegmentGroup;
	private EditText oldPasswordEditText, newPasswordEditText,
			confirmPasswordEditText;
	private Button changePasswordButton, idleTimeValueButton, updateInfoButton;
	private WebView termAndConditionWebView, aboutAppWebView;
	private Button tcSetButton, scSetButton, enSetButton, idleSettingButton,
			openSetButton, closeSetButton;

	/**
	 * Collects failures across all entries of one update run: any single error sets it false. Both
	 * result branches set it back to true after showing the dialog, so each run starts from
	 * success.
	 */
	private boolean updateSucceeded = true;
	/**
	 * One receiver instance for the whole life of the view, so the object registered on attach is
	 * the same one unregistered on detach.
	 */
	private final GoBackReceiver goBackReceiver = new GoBackReceiver();

	/**
	 * Every constructor defers to initialize, so views are bound and listeners set whichever
	 * inflation path creates the view.
	 */
	public LanberelSettingView(Context context) {
		super(context);
		initialize();
	}

	public LanberelSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public LanberelSettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();

	}

	/**
	 * Inflates into this view itself. bindViews must run before setClickListeners, because the
	 * listeners are attached to the fields it assigns.
	 */
	private void initialize() {

		FrameLayout.inflate(getContext(), R.layout.lanberel_view_setting, this);

		bindViews();
		setClickListeners();

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter intentFiler = new IntentFilter();
		// The action string must match the one the sender broadcasts, and only senders holding
		// AppContext.BROADCAST_PERMISSION reach this receiver.
		intentFiler.addAction("goBackToSettingMain");
		// Registered while the view is attached; unregistered when it is detached.
		getContext().registerReceiver(goBackReceiver, intentFiler, AppContext.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pairs with the registration in onAttachedToWindow; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getContext().unregisterReceiver(goBackReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * Wires the controls bound by bindViews; called before bindViews, it would dereference null
	 * fields. The language buttons map to codes 2 (tcSetButton), 3 (scSetButton) and 1
	 * (enSetButton), the same codes bindViews uses to pick the checked segment.
	 */
	public void setClickListeners() {
		tcSetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing the language that is already active does nothing, so no restart
				// happens.
				if (AppUtils.getInstance().getLanguage(getContext()) != 2) {
					AppUtils.getInstance().saveLanguage(getContext(), 2);
					AppUtils.getInstance().setLanguage(getContext(), 2);
					// Static fields outlive the finished activity, so these are set before the
					// replacement activity is started.
					AppUtils.currentPage = "P";
					AccountModel.initialized = false;
					Intent intent = new Intent(getContext(),
							LanberelFragmentMainActivity.class);
					((Activity) getContext()).finish();
					getContext().startActivity(intent);
				}
			}
		});
		scSetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as tcSetButton, with language code 3.
				if (AppUtils.getInstance().getLanguage(getContext()) != 3) {
					AppUtils.getInstance().saveLanguage(getContext(), 3);
					AppUtils.getInstance().setLanguage(getContext(), 3);
					AppUtils.currentPage = "P";
					AccountModel.initialized = false;
					Intent intent = new Intent(getContext(),
							LanberelFragmentMainActivity.class);
					((Activity) getContext()).finish();
					getContext().startActivity(intent);

				}
			}
		});
		enSetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as tcSetButton, with language code 1.
				if (AppUtils.getInstance().getLanguage(getContext()) != 1) {
					AppUtils.getInstance().saveLanguage(getContext(), 1);
					AppUtils.getInstance().setLanguage(getContext(), 1);
					AppUtils.currentPage = "P";
					AccountModel.initialized = false;
					Intent intent = new Intent(getContext(),
							LanberelFragmentMainActivity.class);
					((Activity) getContext()).finish();
					getContext().startActivity(intent);
				}
			}
		});

		// Each sub-page handler records a one-letter code in settingSubPage (C, T or A; the
		// receiver sets M for the main menu), shows the main activity's back button, hides its
		// help button and leaves only its own layout visible.
		changePasswordSettingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.settingSubPage = "C";
				// mainBackBtn and mainHelpBtn are static fields of the main activity, so they must
				// be set before any of these buttons is pressed.
				LanberelFragmentMainActivity.mainBackBtn.setVisibility(View.VISIBLE);
				LanberelFragmentMainActivity.mainHelpBtn.setVisibility(View.GONE);
				mainLayout.setVisibility(View.GONE);
				changePasswordLayout.setVisibility(View.VISIBLE);
				termAndConditionLayout.setVisibility(View.GONE);
				aboutAppLayout.setVisibility(View.GONE);
			}
		});
		termAndConditionSettingButton
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.settingSubPage = "T";

						LanberelFragmentMainActivity.mainBackBtn.setVisibility(View.VISIBLE);
						LanberelFragmentMainActivity.mainHelpBtn.setVisibility(View.GONE);
						mainLayout.setVisibility(View.GONE);
						changePasswordLayout.setVisibility(View.GONE);
						termAndConditionLayout.setVisibility(View.VISIBLE);
						aboutAppLayout.setVisibility(View.GONE);

						// Installs a fresh WebView client on each opening and, when no user name
						// is set, reloads the disclaimer URL for the current language.
						loadTermAndConditionPage();

						// With a user name, loadTermAndConditionPage loads no URL. The page is
						// instead built from the disclaimerHtml, with disclaimerExtraHtml placed before its
						// closing body tag.
						if (!AppUtils.getInstance().isBlank(AppUtils.userName)) {
							termAndConditionWebView.clearCache(true);
							// Example: disclaimerHtml "<html><body>A</body></html>" with
							// disclaimerExtraHtml "B" gives "<html><body>AB</body></html>".
							// replace changes every "</body>" it finds; with none, the extra HTML
							// does not appear.
							String text = AppUtils.disclaimerHtml.trim()
									.replace("</body>",
											AppUtils.disclaimerExtraHtml.trim() + "</body>");
							termAndConditionWebView.loadDataWithBaseURL(null, text,
									"text/html", "UTF-8", null);

							// For this package the page is reloaded from disclaimerHtml alone, without
							// disclaimerExtraHtml.
							if (getContext().getPackageName().equals("hk.com.lanberel.qmis.token")) {
								termAndConditionWebView.clearCache(true);
								termAndConditionWebView.loadDataWithBaseURL(null, AppUtils.disclaimerHtml.trim(), "text/html", "UTF-8", null);

							}

						}
					}
				});
		aboutAppSettingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.settingSubPage = "A";
				LanberelFragmentMainActivity.mainBackBtn.setVisibility(View.VISIBLE);
				LanberelFragmentMainActivity.mainHelpBtn.setVisibility(View.GONE);
				mainLayout.setVisibility(View.GONE);
				changePasswordLayout.setVisibility(View.GONE);
				termAndConditionLayout.setVisibility(View.GONE);
				aboutAppLayout.setVisibility(View.VISIBLE);

				// Reloads the about page for the current language each time this sub-page is
				// opened.
				loadAboutAppPage();
			}
		});

		changePasswordButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored password is compared as plain text with what was typed in the
				// old-password field.
				String localPassword = AppUtils.getInstance()
						.getSecureString(getContext(), AppUtils.passwordKey);

				// Checks run in order and stop at the first failure, each with its own alert: any
				// field blank, old password wrong, new one under 6 characters, new equal to old,
				// confirmation different. The confirmation value is stored only when every check
				// passes.
				if (!(AppUtils.getInstance().isBlank(oldPasswordEditText
						.getText().toString())
						|| AppUtils.getInstance().isBlank(newPasswordEditText
								.getText().toString()) || AppUtils
						.getInstance().isBlank(confirmPasswordEditText
								.getText().toString()))) {

					if (localPassword.equals(oldPasswordEditText.getText()
							.toString())) {
						// Plain Text of New Password has to be more than 5 characters
						if (newPasswordEditText.getText().toString().length() < 6) {
							// Length counts UTF-16 chars: "abcde" (5) is rejected and "abcdef" (6)
							// passes to the next check.
							AppUtils.getInstance().showAlert(
									getContext(),
									getResources().getString(
											R.string.error_new_password_too_short));
						} else {
							// Check if new password same as old password entered.
							if (oldPasswordEditText
									.getText()
									.toString()
									.equals(newPasswordEditText.getText()
											.toString())) {
								AppUtils.getInstance().showAlert(
										getContext(),
										getResources().getString(
												R.string.error_same_password));
							} else {

								if (!newPasswordEditText.getText().toString()
										.equals(confirmPasswordEditText
												.getText().toString())) {
									AppUtils.getInstance().showAlert(
											getContext(),
											getResources().getString(
													R.string.error_input_password_not_match));

								} else {// Saves new password to local storage
									// At this point the confirmation text equals the new password,
									// so storing it stores the new password.
									AppUtils.getInstance().saveSecureString(
											getContext(),
											AppUtils.passwordKey,
											confirmPasswordEditText.getText()
													.toString());

									// Fields are cleared only after a successful save; on any
									// error the typed input stays in place for correction.
									oldPasswordEditText.setText("");
									newPasswordEditText.setText("");
									confirmPasswordEditText.setText("");
									AppUtils.getInstance().showAlert(
											getContext(),
											getResources().getString(
													R.string.message_change_pwd_success));

								}
							}
						}
					} else {
						AppUtils.getInstance().showAlert(
								getContext(),
										getResources().getString(
												R.string.error_old_password_wrong));
					}
				} else {
					// error - password fields empty.
					AppUtils.getInstance().showAlert(
							getContext(),
									getResources().getString(
											R.string.error_password_fields_empty));
				}
			}
		});

		// Click ActionListener for Update Setting Button.
		updateInfoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each urlCache entry maps a key to a broker info URL. For each entry the handler
				// picks a URL, requests JSON and stores broker_image and broker_name under the
				// same key. Entries are handled one after another on the click's thread, and each
				// request can wait up to the 5000 ms timeouts set below.
				Iterator<Map.Entry<String, String>> iterator = AppUtils.urlCache
						.entrySet().iterator();

				// While the map iterator has next entry
				while (iterator.hasNext()) {

					// Iterate through map contents (Key-Value set)
					Map.Entry<String, String> mapEntry = iterator
							.next();
					// The key links this entry to its redundant URL in brokerInfoUrl2Cache and to
					// the cache entries written after a successful fetch.
					String key = (String) mapEntry.getKey();
					String jsonURL = (String) mapEntry.getValue();

					// Show URL retrieved from the map.
					String getURL = "json_broker_info_url = " + jsonURL;

					// URL selection and the mode suffix apply only when no user name is set; with
					// a user name the cached URL is requested exactly as stored.
					if (AppUtils.getInstance().isBlank(AppUtils.userName)) {

						// Only an IOException from isUrlReachable switches to the redundant list.
						// Its boolean result is not checked, so a false return still uses the
						// primary URL with its suffix.
						try {
							// A serverEnvironment of 0 adds "&mode=UAT" and 1 adds "&mode=PROD"; any
							// other value leaves the URL unchanged. The same rule applies to the
							// redundant URL below, so both paths ask for the same mode.
							if (AppUtils.serverEnvironment == 0) {
								jsonURL = jsonURL + "&mode=UAT";
							} else if (AppUtils.serverEnvironment == 1) {
								jsonURL = jsonURL + "&mode=PROD";
							}

							// Ping a url using isUrlReachable
							AppUtils.getInstance().isUrlReachable(jsonURL);

						} catch (IOException e) {

							// Iterate through redundant set
							for (Map.Entry<String, String> entry : AppUtils.brokerInfoUrl2Cache
									.entrySet()) {
								// Example: key "k1" fails its primary check; if
								// brokerInfoUrl2Cache maps "k1" to "r?x=1" and serverEnvironment
								// is 1, jsonURL becomes "r?x=1&mode=PROD".
								String redundantKey = entry.getKey();
								String redundantValue = entry.getValue();

								// Only the brokerInfoUrl2Cache entry with the same key replaces the primary
								// URL. If none matches, jsonURL keeps the primary URL with its
								// mode suffix, and that URL is still requested.
								if (redundantKey.equals(key)) { // If redundant
									// set key
									// matches
									// primary set
									// key.
									if (AppUtils.serverEnvironment == 0) {
										redundantValue = DebugLog.concat(
												redundantValue, "&mode=UAT");
										jsonURL = redundantValue;
									} else if (AppUtils.serverEnvironment == 1) {
										// Append either &mode=UAT or
										// &mode=PROD to the end of redundant
										// URL, depending on serverEnvironment value.
										redundantValue = DebugLog.concat(
												redundantValue, "&mode=PROD");
										jsonURL = redundantValue;
									} else {
										// Use the redundant URL as is.
										jsonURL = redundantValue;
									}
								}
							} // End of for loop
						}

						// Show URL value selected from the primary or
						// redundant URL entry paired with key.
						String urlSelected = "value = " + jsonURL;

					}

					// A blank URL skips the entry without setting updateSucceeded to false, so it
					// does not count as a failure.
					if (!AppUtils.getInstance().isBlank(jsonURL)) {

						URL url = null;
						try {
							// A malformed URL records a failure and leaves url null, which skips
							// the request for this entry only; the loop goes on to the next one.
							url = new URL(jsonURL);
						} catch (MalformedURLException e) {
							updateSucceeded = false;
							e.printStackTrace();
							String errorURL = "MalformedURLException = "
									+ e.toString();
						}

						// If 'url' variable is valid
						if (url != null) {
							HttpURLConnection connection = null;

							try {

								// Workaround to avoid StrictMode policy
								// violation
								StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
										.permitAll().build();
								// StrictMode.setThreadPolicy changes the policy of the current
								// thread from this point on, which lets the blocking network call
								// below run on it.
								StrictMode.setThreadPolicy(policy);

								connection = (HttpURLConnection) url
										.openConnection();

								// 5000 ms applies separately to establishing the connection and to
								// each read from the stream.
								int timeoutConnection = 5000;
								connection.setReadTimeout(timeoutConnection);
								connection
										.setConnectTimeout(timeoutConnection);
								// Redirects are not followed, so a 3xx answer is not HTTP_OK. That
								// entry, like any other answer but HTTP_OK, fails the update.
								connection.setInstanceFollowRedirects(false);

								// getResponseCode sends the request; an IOException here or while
								// reading the body goes to the outer catch and records a failure.
								int responseCode = connection.getResponseCode();

								if (responseCode == HttpURLConnection.HTTP_OK) {
									// Read input stream for data extraction.
									InputStream input = connection
											.getInputStream();

									// Pass input stream to buffered reader for
									// efficiency in reading data.
									BufferedReader reader = new BufferedReader(
											new InputStreamReader(input));
									// readLine drops line endings, so lines are joined directly:
									// "{\"a\":" followed by "1}" becomes {"a":1}.
									StringBuffer buffer = new StringBuffer();
									String json = "";

									// Append each line to the buffer
									while ((json = reader.readLine()) != null) {
										buffer.append(json);
									}

									// Close input stream and buffered reader.
									reader.close();
									input.close();

									String text = buffer.toString();

									// Both fields are required: getString throws JSONException
									// when either is missing, and then neither cache is updated
									// for this key.
									try {

										//For hiding showProgress
										AppUtils.getInstance().hideProgress(getContext());

										JSONObject brokerJson = new JSONObject(
												text);

										String brokerImage = brokerJson
												.getString("broker_image");
										String brokerName = brokerJson
												.getString("broker_name");

										// Place key-value pair into brokerImageCache
										// and brokerNameCache
										AppUtils.brokerImageCache.put(key, brokerImage);
										AppUtils.brokerNameCache.put(key, brokerName);

										// Commit brokerImageCache and brokerNameCache
										// into local storage.
										AppUtils.getInstance().saveMap(
												getContext(),
												AppUtils.mapImageKey,
												AppUtils.brokerImageCache);
										// Both maps are saved after every successful entry, so
										// entries fetched before a later failure stay stored.
										AppUtils.getInstance().saveMap(
												getContext(),
												AppUtils.mapNameKey,
												AppUtils.brokerNameCache);

									} catch (JSONException e) {
										updateSucceeded = false;
										e.printStackTrace();
										String error = "JSON = "
												+ e.toString();
									}

								} else {
									// Any status other than 200, for example 404 or 500, records a
									// failure without reading the body.
									updateSucceeded = false;
								}

							} catch (IOException e) {
								updateSucceeded = false;
								e.printStackTrace();
								String error = "IOException = " + e.toString();
							} finally {
								// Runs on success, on a non-200 status and after an IOException
								// alike, so the connection is released in each case.
								if (connection != null) {
									connection.disconnect();

								}

							}

						}
					}

				}
				// End of Iterator while loop.

				if (updateSucceeded) {
					// One result dialog per click, after all entries: type 0 gives it the success
					// title, type 1 the failure title.
					showMessageDialog(
							getResources()
									.getString(
											R.string.message_info_update_success),
							0);
					// Set back to true in both branches so a failure in one run does not carry
					// into the next.
					updateSucceeded = true;
				} else {
					showMessageDialog(
							getResources().getString(R.string.error_http_error),
							1);
					updateSucceeded = true;
				}

			}
		});

		// Click listener for the idle time setting button.
		idleSettingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The minutes text comes from the value button, which bindViews or the choice
				// dialog filled in.
				String idleHrsString = idleTimeValueButton.getText().toString();

				// Non-numeric text is rejected first, so parseInt below only receives text that
				// isNumeric accepted.
				if (!AppUtils.getInstance().isNumeric(idleHrsString)) {
					showMessageDialog(
							getResources()
									.getString(
											R.string.error_setting_idle_time_format),
							2);
				} else if (Integer.parseInt(idleHrsString) < 1) {
					// Zero and negative values are rejected; 1 minute is the smallest accepted
					// value.
					showMessageDialog(
							getResources()
									.getString(
											R.string.error_setting_minimum_idle_time),
							2);
				} else {
					// Minutes become milliseconds: 15 gives 15 * 60 * 1000 = 900000. The value is
					// kept in the static field and also persisted through saveIdleTime.
					AppUtils.idleTimeoutMs = Integer.parseInt(idleHrsString) * 60 * 1000;
					AppUtils.getInstance().saveIdleTime(
							getContext(),
							Integer.parseInt(idleHrsString) * 60 * 1000);
					wakeUpScreen();
					// When confirmation is off, this handler is run by performClick from the
					// choice dialog and no success dialog appears; the invalid-input dialogs still
					// show in both modes.
					if (AppUtils.confirmIdleTimeChange){
						showMessageDialog(
								getResources()
										.getString(
												R.string.message_idle_time_update_success),
								2);
					}
				}
			}

		});

		// A triple tap on the version number shows the version details.
		versionNoTextView.setOnTouchListener(new OnTouchListener() {

			Handler handler = new Handler();
			// numberOfTaps counts consecutive ACTION_UP events, each within the double-tap timeout
			// of the previous one; lastTapTimeMs holds the time of the last one.
			int numberOfTaps = 0;
			long lastTapTimeMs = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:
					handler.removeCallbacksAndMessages(null);

					// Example with a 300 ms timeout: taps at 0, 200 and 450 ms count 1, 2 and 3
					// and open the dialog; a gap of 300 ms or more starts the count again at 1.
					if ((System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration
							.getDoubleTapTimeout()) {
						numberOfTaps++;
					} else {
						numberOfTaps = 1;
					}
					lastTapTimeMs = System.currentTimeMillis();

					// Only exactly 3 opens the dialog: a fourth quick tap makes the count 4 and
					// opens nothing until a pause resets it.
					if (numberOfTaps == 3) {

						final AlertDialog.Builder alert = new AlertDialog.Builder(
								getContext());

						alert.setTitle(R.string.setting_version_no);

						// The details are shown in a multi-line EditText of at least 4 lines, so
						// their text can be selected.
						final EditText params = new EditText(getContext());
						params.setSingleLine(false);
						params.setMinLines(4);
						params.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
						params.setText(AppUtils.getInstance().getVersionInfo(
								getContext()));
						alert.setCancelable(false);
						alert.setView(params);

						// The Ok listener is empty; pressing it only dismisses the dialog, and
						// since the dialog is not cancelable, that button is the way to close it.
						alert.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});

						alert.show();
					}

					break;
				}
				// Returns true for every action, so this listener consumes all touches on the
				// version text.
				return true;
			}

		});

		// Opens the list of idle time choices.
		idleTimeValueButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Casts the context to Activity, with the same hosting requirement as the language
				// buttons.
				showSingleChoiceDialog((Activity) getContext(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the tapped list index. Indices 0 to 7 copy the matching
								// idleTimeOptionsMinutes entry to the button, e.g. which 2 shows
								// idleTimeOptionsMinutes[2]; any other index leaves the text
								// unchanged.
								switch (which) {
								case 0:
									idleTimeValueButton
											.setText(""
													+ AppUtils.idleTimeOptionsMinutes[0]);

									break;
								case 1:
									idleTimeValueButton
											.setText(""
													+ AppUtils.idleTimeOptionsMinutes[1]);

									break;
								case 2:
									idleTimeValueButton
											.setText(""
													+ AppUtils.idleTimeOptionsMinutes[2]);

									break;
								case 3:
									idleTimeValueButton
											.setText(""
													+ AppUtils.idleTimeOptionsMinutes[3]);

									break;
								case 4:
									idleTimeValueButton
											.setText(""
													+ AppUtils.idleTimeOptionsMinutes[4]);

									break;
								case 5:
									idleTimeValueButton
											.setText(""
													+ AppUtils.idleTimeOptionsMinutes[5]);

									break;
								case 6:
									idleTimeValueButton
											.setText(""
													+ AppUtils.idleTimeOptionsMinutes[6]);

									break;
								case 7:
									idleTimeValueButton
											.setText(""
													+ AppUtils.idleTimeOptionsMinutes[7]);

									break;
								default:
									break;
								}
								// Without confirmation, the choice is applied at once through the set
								// button. With it, the user must press it.
								if (!AppUtils.confirmIdleTimeChange)
									idleSettingButton.performClick();
							}
						});

			}
		});

		// These two buttons only persist the fingerprint flag; bindViews reads the flag back to
		// choose the checked segment.
		closeSetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.getInstance().saveFingerPin(getContext(), false);
			}
		});
		openSetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.getInstance().saveFingerPin(getContext(), true);
			}
		});

	}

	/**
	 * Binds the fields to their views and fills in their initial state.
	 */
	public void bindViews() {
		// findViewById returns null for an id absent from the inflated layout, and that field
		// would then fail when first used.
		mainLayout = (LinearLayout) findViewById(R.id.SettingMainLayout);
		changePasswordLayout = (LinearLayout) findViewById(R.id.SettingChangePwLayout);
		termAndConditionLayout = (LinearLayout) findViewById(R.id.SettingTandCLayout);
		aboutAppLayout = (LinearLayout) findViewById(R.id.SettingAboutAppLayout);
		updateInfoLayout = (LinearLayout) findViewById(R.id.UpdateInfoTextViewLayout);
		updateInfoLayoutView = (View) findViewById(R.id.UpdateInfoTextViewLayoutView);
		changePasswordSettingButton = (PressedEffectButton) findViewById(R.id.ChangePasswordSettingButton);

		termAndConditionSettingButton = (PressedEffectButton) findViewById(R.id.TermAndConditionSettingButton);
		aboutAppSettingButton = (PressedEffectButton) findViewById(R.id.AboutAppSettingButton);
		modelNoTextView = (TextView) findViewById(R.id.ModelNoTextView);
		versionNoTextView = (TextView) findViewById(R.id.VersionNoTextView);
		TextView headerTextView = (TextView) findViewById(R.id.headerTextView);

		oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
		newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
		confirmPasswordEditText = (EditText) findViewById(R.id.comfirmNewPasswordEditText);
		changePasswordButton = (Button) findViewById(R.id.changePasswordButton);
		updateInfoButton = (Button) findViewById(R.id.UpdateInfoSettingButton);

		tcSetButton = (Button) findViewById(R.id.tcSetButton);
		scSetButton = (Button) findViewById(R.id.scSetButton);
		enSetButton = (Button) findViewById(R.id.enSetButton);
		idleSettingButton = (Button) findViewById(R.id.IdleSettingBtn);
		openSetButton = (Button) findViewById(R.id.openSetButton);
		closeSetButton = (Button) findViewById(R.id.closeSetButton);
		idleTimeValueButton = (Button) findViewById(R.id.IdleSettingEditView);

		// Both pages start loading during binding, before any sub-page is shown; opening a
		// sub-page loads its page again.
		loadTermAndConditionPage();
		loadAboutAppPage();

		languageSegmentGroup = (SegmentedGroup) findViewById(R.id.languageSettingSegmentGroup);
		// Checks the segment matching the stored language code; a code other than 1, 2 or 3 leaves
		// no segment checked.
		if (AppUtils.getInstance().getLanguage(getContext()) == 2) {
			languageSegmentGroup.check(R.id.tcSetButton);
		} else if (AppUtils.getInstance().getLanguage(getContext()) == 3) {
			languageSegmentGroup.check(R.id.scSetButton);
		} else if (AppUtils.getInstance().getLanguage(getContext()) == 1) {
			languageSegmentGroup.check(R.id.enSetButton);
		}
		// The idle time is stored in milliseconds and shown in whole minutes by integer division:
		// 900000 / 60 / 1000 = 15, and 90000 (1.5 minutes) shows 1.
		idleTimeValueButton.setText(""
				+ AppUtils.getInstance().getIdleTime(getContext()) / 60 / 1000);
		
		// For this allSitesFilter value the idle time value button is disabled, so no new choice
		// can be picked on this screen.
		if(AppUtils.allSitesFilter.equals("UOB"))
		{
			idleTimeValueButton.setEnabled(false);
		}

		fingerprintSegmentGroup = (SegmentedGroup) findViewById(R.id.fingerprintSettingSegmentGroup);

		if (AppUtils.getInstance().isFingerPinEnabled(getContext())) {
			fingerprintSegmentGroup.check(R.id.openSetButton);
		} else {
			fingerprintSegmentGroup.check(R.id.closeSetButton);
		}

		// Appends a space and Build.MODEL after the label text already set in the layout.
		modelNoTextView
				.append(DebugLog
						.newBuilder(" ")
						.append(android.os.Build.MODEL)
						.toString());
		try {
			PackageInfo packageInfo = getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0);
			// The label gets versionName, a dot and versionCode, then "(UAT)" when
			// serverEnvironment is 0: name 2.1 and code 35 give "2.1.35(UAT)" after the layout's
			// prefix. The whole text, prefix included, is copied to appVersionLabel.
			versionNoTextView.append(packageInfo.versionName + "."
					+ packageInfo.versionCode);
			if (AppUtils.serverEnvironment == 0) {
				versionNoTextView.append("(UAT)");
			}

			AppUtils.appVersionLabel = versionNoTextView.getText().toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// For these two package names the update-info row and its companion view are hidden, so
		// updateInfoButton cannot be pressed.
		if (getContext().getPackageName().equals("hk.com.lanberel.uob.token") || getContext().getPackageName().equals("hk.com.lanberel.uobuser.token")) {

			updateInfoLayout.setVisibility(View.GONE);
			updateInfoLayoutView.setVisibility(View.GONE);
		}

	}

	/**
	 * Hides the soft keyboard from the window of the focused view; with no focused view it does
	 * nothing.
	 */
	public void hideKeyboard() {
		if (((Activity) getContext()).getCurrentFocus() != null
				&& ((Activity) getContext()).getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) getContext())
					.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Copies idleTimeOptionsMinutes into a new array used as the list items. The listener receives
	 * the tapped index, which the caller maps back to the same array, and picking an item closes
	 * the dialog.
	 */
	public void showSingleChoiceDialog(Activity activity,
			DialogInterface.OnClickListener listener) {
		String[] idleTimeArray = new String[AppUtils.idleTimeOptionsMinutes.length];

		for (int i = 0; i < AppUtils.idleTimeOptionsMinutes.length; i++) {
			idleTimeArray[i] = AppUtils.idleTimeOptionsMinutes[i];
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity,
				android.R.style.Theme_Holo_Dialog);
		dialog.setItems(idleTimeArray, listener);

		dialog.show();
	}

	/**
	 * Internal class to refresh the setting screen on returning from other screens
	 * 
	 */
	private class GoBackReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null) {
				return;
			}

			// A null action makes equals throw NullPointerException, which this catch absorbs
			// along with any other error while switching layouts.
			try {
				if (intent.getAction().equals("goBackToSettingMain")) {
					// Returns to the main menu; unlike the sub-page handlers, it leaves the main
					// activity's back and help buttons as they are.
					AppUtils.settingSubPage = "M";

					mainLayout.setVisibility(View.VISIBLE);
					changePasswordLayout.setVisibility(View.GONE);
					termAndConditionLayout.setVisibility(View.GONE);
					aboutAppLayout.setVisibility(View.GONE);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Looks up the WebView and installs a new client on each call. For language code 2, 3 or 1 it
	 * checks the first URL, on IOException the second, and if that also throws it loads the
	 * network-problem page; a false result from a check loads nothing, as does any other code.
	 */
	public void loadAboutAppPage() {

		aboutAppWebView = (WebView) findViewById(R.id.SettingAboutAppWebView);

		// A load error stops the page and shows a long toast; the client is built with
		// AppUtils.retryIntervalMs.
		aboutAppWebView.setWebViewClient(new ErrorWebViewClient(
				AppUtils.retryIntervalMs) {
			@Override
			protected void onLoadError(WebView phWebView, String phStringDescription,
					long phLongDelay) {
				phWebView.stopLoading();
				Toast.makeText(getContext(), R.string.error_http_error,
						Toast.LENGTH_LONG).show();
			}
		});

		aboutAppWebView.getSettings().setJavaScriptEnabled(true);
		aboutAppWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Cached files are cleared before each load, so the page is fetched afresh.
		aboutAppWebView.clearCache(true);

		if (AppUtils.getInstance().getLanguage(getContext()) == 2) { // Load
																		// BigFive
																		// page
			try {

				boolean reachable = AppUtils.getInstance().isUrlReachable(
						AppUtils.aboutUsBig5Url1);

				if (reachable) {
					aboutAppWebView.loadUrl(AppUtils.aboutUsBig5Url1);
				}
			} catch (IOException e) {

				// Reached only when the first check throws IOException, not when it returns false.
				try {
					boolean reachable = AppUtils.getInstance().isUrlReachable(
							AppUtils.aboutUsBig5Url2);

					if (reachable) {
						aboutAppWebView.loadUrl(AppUtils.aboutUsBig5Url2);
					}
				} catch (IOException er) {
					aboutAppWebView.loadUrl(AppUtils.networkProblemBig5Url);

				}

			}

		} else if (AppUtils.getInstance().getLanguage(getContext()) == 3) { // Load
																			// GB
																			// page
			try {

				boolean reachable = AppUtils.getInstance().isUrlReachable(
						AppUtils.aboutUsGbUrl1);

				if (reachable) {
					aboutAppWebView.loadUrl(AppUtils.aboutUsGbUrl1);
				}
			} catch (IOException e) {

				try {
					boolean reachable = AppUtils.getInstance().isUrlReachable(
							AppUtils.aboutUsGbUrl2);

					if (reachable) {
						aboutAppWebView.loadUrl(AppUtils.aboutUsGbUrl2);
					}
				} catch (IOException er) {
					aboutAppWebView.loadUrl(AppUtils.networkProblemGbUrl);

				}

			}

		} else if (AppUtils.getInstance().getLanguage(getContext()) == 1) { // Load
																			// EN
																			// page
			try {

				boolean reachable = AppUtils.getInstance().isUrlReachable(
						AppUtils.aboutUsEnUrl1);

				if (reachable) {
					aboutAppWebView.loadUrl(AppUtils.aboutUsEnUrl1);
				}
			} catch (IOException e) {

				try {
					boolean reachable = AppUtils.getInstance().isUrlReachable(
							AppUtils.aboutUsEnUrl2);

					if (reachable) {
						aboutAppWebView.loadUrl(AppUtils.aboutUsEnUrl2);
					}
				} catch (IOException er) {
					aboutAppWebView.loadUrl(AppUtils.networkProblemEnUrl);

				}

			}

		}

	}

	/**
	 * Uses the same fallback order as loadAboutAppPage, but only while userName is blank; with a
	 * user name it sets up the WebView and loads nothing, and the terms handler supplies the HTML.
	 * http and https links clicked in the page open in an external app through ACTION_VIEW.
	 */
	public void loadTermAndConditionPage() {

		termAndConditionWebView = (WebView) findViewById(R.id.SettingTandCWebView);

		termAndConditionWebView.setWebViewClient(new ErrorWebViewClient(
				AppUtils.retryIntervalMs) {
			@Override
			protected void onLoadError(WebView phWebView, String phStringDescription,
					long phLongDelay) {
				phWebView.stopLoading();
				Toast.makeText(getContext(), R.string.error_http_error,
						Toast.LENGTH_LONG).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Only http and https URLs go to an external app; other schemes, and a null URL,
				// return false below.
				if (url != null
						&& (url.startsWith("http://") || url
								.startsWith("https://"))) {

					// Open web links in an external app
					webView.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					// true marks the link as handled, so the WebView does not also load it.
					return true;
				}

				// Otherwise let the WebView handle it

				return false;

			}

		});

		termAndConditionWebView.getSettings().setJavaScriptEnabled(true);
		termAndConditionWebView
				.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		termAndConditionWebView.clearCache(true);

		if (AppUtils.getInstance().isBlank(AppUtils.userName)) {
			if (AppUtils.getInstance().getLanguage(getContext()) == 2) { // Load
																			// Big5
																			// page
				try {

					boolean reachable = AppUtils.getInstance()
							.isUrlReachable(AppUtils.disclaimerBig5Url1);

					if (reachable) {
						termAndConditionWebView
								.loadUrl(AppUtils.disclaimerBig5Url1);
					}
				} catch (IOException e) {

					try {
						boolean reachable = AppUtils.getInstance()
								.isUrlReachable(AppUtils.disclaimerBig5Url2);

						if (reachable) {
							termAndConditionWebView
									.loadUrl(AppUtils.disclaimerBig5Url2);
						}
					} catch (IOException er) {

						termAndConditionWebView
								.loadUrl(AppUtils.networkProblemBig5Url);
					}

				}

			} else if (AppUtils.getInstance().getLanguage(getContext()) == 3) { // Load
																				// GB
																				// page
				try {

					boolean reachable = AppUtils.getInstance()
							.isUrlReachable(AppUtils.disclaimerGbUrl1);

					if (reachable) {
						termAndConditionWebView
								.loadUrl(AppUtils.disclaimerGbUrl1);
					}
				} catch (IOException e) {

					try {
						boolean reachable = AppUtils.getInstance()
								.isUrlReachable(AppUtils.disclaimerGbUrl2);

						if (reachable) {
							termAndConditionWebView
									.loadUrl(AppUtils.disclaimerGbUrl2);
						}
					} catch (IOException er) {

						termAndConditionWebView
								.loadUrl(AppUtils.networkProblemGbUrl);

					}

				}

			} else if (AppUtils.getInstance().getLanguage(getContext()) == 1) { // Load
																				// EN
																				// page
				try {

					boolean reachable = AppUtils.getInstance()
							.isUrlReachable(AppUtils.disclaimerEnUrl1);

					if (reachable) {
						termAndConditionWebView
								.loadUrl(AppUtils.disclaimerEnUrl1);
					}
				} catch (IOException e) {

					try {
						boolean reachable = AppUtils.getInstance()
								.isUrlReachable(AppUtils.disclaimerEnUrl2);

						if (reachable) {
							termAndConditionWebView
									.loadUrl(AppUtils.disclaimerEnUrl2);
						}
					} catch (IOException er) {

						termAndConditionWebView
								.loadUrl(AppUtils.networkProblemEnUrl);

					}

				}

			}

		}

	}

	// Dispatches a synthetic touch-up event to the root view.
	public void wakeUpScreen() {
		// Down time is now and the event time 100 ms later, at (0, 0) with no meta state; the UP
		// is sent without a preceding DOWN.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0.0f,
				0.0f, 0);

		// Dispatch touch event to view
		getRootView().dispatchTouchEvent(event);
	}

	/**
	 * type picks the title: 0 and 3 use the success title, 1 the failure title, and any other
	 * value, such as the 2 from the idle-time handler, none. Only type 3 also hides the keyboard
	 * when OK is pressed.
	 */
	public void showMessageDialog(String message, int type) {
		AlertDialog.Builder uploadSuccess = new AlertDialog.Builder(
				getContext());
		uploadSuccess.setMessage(message);

		if (type == 0) {
			uploadSuccess.setTitle(getResources().getString(
					R.string.message_update_success));
		} else if (type == 1) {
			uploadSuccess.setTitle(getResources().getString(
					R.string.message_update_fail));
		} else if (type == 3) {
			uploadSuccess.setTitle(getResources().getString(
					R.string.message_update_success));
		}

		// Copied to a final local so the anonymous OK listener can capture it.
		final int dialogType = type;

		uploadSuccess.setPositiveButton(R.string.alert_ok_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialogType == 3) {
							hideKeyboard();
						}

					}
				});

		uploadSuccess.show();
	}

}
