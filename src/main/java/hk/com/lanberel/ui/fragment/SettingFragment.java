/*
 * Builds the settings screen and turns its controls into stored preferences and session actions.
 * onActivityCreated wires the controls: language buttons, password, push-message and cache
 * buttons, theme and up/down-colour pickers, a confirmation-timeout switch, a logout button and a
 * hidden diagnostics view. Most choices are written straight to AppSettings or AppLanguage
 * singletons. Changing language or theme also clears order caches and the securities session.
 * While visible, the fragment registers itself as the SessionManager callback so it can finish a
 * logout or dismiss the progress dialog. The default order quantity is loaded when the screen
 * appears and saved when it is hidden.
 */
package hk.com.lanberel.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.Change2ndPasswordActivity;
import hk.com.lanberel.ui.activity.ChangePasswordActivity;
import hk.com.lanberel.ui.activity.PushMessageActivity;
import hk.com.lanberel.ui.activity.SettingActivity;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.CacheStore;
import hk.com.lanberel.util.DeviceInfo;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.logout_log_enq_response;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends ExtendedFragment implements MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener {

	/**
	 * Only styles the controls; listeners are attached in onActivityCreated. The header gets the
	 * flag set (true, true, false, false) while every button and the quantity field get all four
	 * flags true.
	 */
	@Override
	 public void initialize(Bundle savedInstanceState) {
		TextView headerTextView = (TextView) getView().findViewById(R.id.headerTextView);
    	Button setTCButton = (Button) getView().findViewById(R.id.setTCButton);
    	Button setSCButton = (Button) getView().findViewById(R.id.setSCButton);
    	Button setENButton = (Button) getView().findViewById(R.id.setENButton);
    	Button changePasswordButton = (Button) getView().findViewById(R.id.changePasswordButton);
    	Button change2ndPasswordButton = (Button) getView().findViewById(R.id.change2ndPasswordButton);
    	Button pushMeesageSettingButton = (Button) getView().findViewById(R.id.pushMessageSettingButton);
    	Button changeThemeButton = (Button) getView().findViewById(R.id.changeThemeButton);
    	Button changeUpDownColourButton = (Button) getView().findViewById(R.id.changeUpDownColourButton);
    	Button clearCacheButton = (Button) getView().findViewById(R.id.clearCacheButton);
    	EditText orderQtyEditText = (EditText) getView().findViewById(R.id.orderQtyEditText);
		TextView versionNumberTextView = (TextView) getView().findViewById(R.id.versionNumberTextView);
		
        ThemeManager.applyBorderStyle(headerTextView, true, true, false, false, -1);
        ThemeManager.applyBorderStyle(setTCButton, true, true, true, true, -1);
        ThemeManager.applyBorderStyle(setSCButton, true, true, true, true, -1);
        ThemeManager.applyBorderStyle(setENButton, true, true, true, true, -1);
        ThemeManager.applyBorderStyle(changePasswordButton, true, true, true, true, -1);
        ThemeManager.applyBorderStyle(change2ndPasswordButton, true, true, true, true, -1);
        ThemeManager.applyBorderStyle(pushMeesageSettingButton, true, true, true, true, -1);
        ThemeManager.applyBorderStyle(changeThemeButton, true, true, true, true, -1);
        ThemeManager.applyBorderStyle(changeUpDownColourButton, true, true, true, true, -1);
        ThemeManager.applyBorderStyle(clearCacheButton, true, true, true, true, -1);        
        ThemeManager.applyBorderStyle(orderQtyEditText, true, true, true, true, -1);
	}
	
	/**
	 * Runs each time the screen is shown and refreshes state that may have changed while it was
	 * hidden.
	 */
	@Override
	public void notifyAllChildWillAppear() {
		// Looked up through the activity rather than getView(). The stored quantity is shown as
		// text, for example 1000 becomes "1000".
		EditText orderQtyEditText = (EditText) getActivity().findViewById(R.id.orderQtyEditText);
		orderQtyEditText.setText(""+AppSettings.getInstance().getDefaultOrderQuantity());
		
		// Registers for SessionManager responses only while visible; notifyAllChildWillHidden sets
		// the callback back to null.
		SessionManager.getInstance().setCallback(this);
		
		// The disclaimer footer shows only in debug builds, and only when the footer child
		// fragment exists.
		if (ExtendedApplication.getInstance().debugFlag && getFooterBarFragment() != null) {
			getFooterBarFragment().getLeftFooterBarDisclaimerButton().setVisibility(View.VISIBLE);
			getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
		}
		
		// Passing false only refreshes the tick marks, so opening the screen never restarts
		// anything or clears caches.
		applyLanguageSelection(false);
		
    }

	/**
	 * Saves the typed quantity when the screen is hidden, then stops listening to SessionManager.
	 */
	@Override
	public void notifyAllChildWillHidden() {
		 EditText orderQtyEditText = (EditText) getView().findViewById(R.id.orderQtyEditText);
	     try {
	     	String qty = orderQtyEditText.getText().toString();
	     	// Empty or non-numeric text throws NumberFormatException, which is caught, so the
	     	// stored quantity stays unchanged.
	     	int q = Integer.parseInt(qty);
	     	// Zero and negative values are dropped. For example, "0" keeps the old default and
	     	// "500" stores 500.
	     	if (q>0) {
	     		AppSettings.getInstance().setDefaultOrderQuantity(q);
	     	}	     		
	     }catch(Exception e) {
	     	e.printStackTrace();
	     }
		 // Undoes the registration made in notifyAllChildWillAppear, so logout replies no longer
		 // reach a hidden fragment.
		 SessionManager.getInstance().setCallback(null);
	}
	
	/**
	 * Stored theme values in UI order. Index i here pairs with entry i of
	 * getThemeSettingChoiceString, so index 0 stores 12 and index 1 stores 10.
	 */
	protected int[] getThemeSettingChoiceValues() {
		return new int[] { 12, 10 };
	}
	
	/**
	 * Looks up the child fragment by container id and returns null if none is attached, so callers
	 * must check for null.
	 */
	public ActionBarFragment getActionBarFragment() {
		final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.actionbarFragment);
		if (fragment != null) {
			return (ActionBarFragment) fragment;
		}
		return null;
	}

	/**
	 * Maps the stored theme value to its position in the choice list. For example, a stored 10
	 * gives index 1.
	 */
	public int getCurrentThemeSettingChoiceUIIndex() {
		int result = -1;
		final int curSetting = AppSettings.getInstance().getThemeSetting();
		int[] settings = getThemeSettingChoiceValues();
		for (int i=0; i<settings.length;i++) {
			if (settings[i] == curSetting) {
				result = i;
				break;
			}
		}
		// A stored value that is not in the list falls back to index 0, so the picker dialog
		// always opens with a valid item checked.
		if (result<0) {
			result = 0;
		}
		return result;
	}
	
	/**
	 * Works the same way as the theme lookup, using values {10, 11}. A stored 11 gives index 1,
	 * and an unknown value gives 0.
	 */
	public int getCurrentUpDownColourChoiceUIIndex() {
		int result = -1;
		final int curSetting = AppSettings.getInstance().getUpDownColourSetting();
		try {
			int[] settings = getUpDownColourChoice();
			for (int i=0; i<settings.length;i++) {
				if (settings[i] == curSetting) {
					result = i;
					break;
				}
			}			
		}catch(Exception e) {
			e.printStackTrace();
		}

		if (result<0) {
			result = 0;
		}
		return result;
	}

	
	/**
	 * Returns null when no footer fragment is attached; notifyAllChildWillAppear checks for this
	 * before using it.
	 */
	public FooterBarFragment getFooterBarFragment() {
		final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.footbarFragment);
		if (fragment != null) {
			return (FooterBarFragment) fragment;
		}
		return null;
	}

	public String getThemeSettingChoiceHeader() {
		return ExtendedApplication.getAppContext().getString(R.string.settingview_changetheme_title);
	}
	
	/**
	 * Labels must stay in the same order as getThemeSettingChoiceValues, because the picker index
	 * selects the value.
	 */
	public String[] getThemeSettingChoiceString() {
		List<String> upDownColourString = new ArrayList<String>();
		upDownColourString.add(ExtendedApplication.getAppContext().getString(R.string.settingview_theme0));
		upDownColourString.add(ExtendedApplication.getAppContext().getString(R.string.settingview_theme1));
		String uiStringArray[] = upDownColourString.toArray(new String[upDownColourString.size()]);
		return uiStringArray;
	}
	
	/**
	 * Stored up/down-colour values. Index 0 (green rise, red down label) stores 10, and index 1
	 * (red rise, green down) stores 11.
	 */
	public int[] getUpDownColourChoice() {
		return new int[]{ 10, 11 };
	}
	
	public String getUpDownColourChoiceHeader() {
		return ExtendedApplication.getAppContext().getString(R.string.settingchangeupdowncolour_header_text);
	}

	/**
	 * Order must match getUpDownColourChoice, for the same index-to-value reason as the theme
	 * labels.
	 */
	public String[] getUpDownColourChoiceString() {
		List<String> upDownColourString = new ArrayList<String>();
		upDownColourString.add(ExtendedApplication.getAppContext().getString(R.string.settingchangeupdowncolour_greenrisereddown));
		upDownColourString.add(ExtendedApplication.getAppContext().getString(R.string.settingchangeupdowncolour_redrisegreendown));
		String uiStringArray[] = upDownColourString.toArray(new String[upDownColourString.size()]);
		return uiStringArray;
	}



	/**
	 * Clears cached order data and the securities session. It is called after a language or theme
	 * change so no content in the old setting is kept.
	 */
	void resetSessionAndCaches() {
		OrderHelper.resetCaches();
		ExtendedApplication.getInstance().clearSecuritiesSession();
	}
	
    /**
     * Attaches every control's behaviour once the view exists, since all lookups go through
     * getView().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity();

    	TextView headerTextView = (TextView) getView().findViewById(R.id.headerTextView);
    	Button setTCButton = (Button) getView().findViewById(R.id.setTCButton);
    	Button setSCButton = (Button) getView().findViewById(R.id.setSCButton);
    	Button setENButton = (Button) getView().findViewById(R.id.setENButton);
    	Button changePasswordButton = (Button) getView().findViewById(R.id.changePasswordButton);
    	Button change2ndPasswordButton = (Button) getView().findViewById(R.id.change2ndPasswordButton);
    	Button pushMeesageSettingButton = (Button) getView().findViewById(R.id.pushMessageSettingButton);
    	Button changeThemeButton = (Button) getView().findViewById(R.id.changeThemeButton);
    	Button changeUpDownColourButton = (Button) getView().findViewById(R.id.changeUpDownColourButton);
    	Button clearCacheButton = (Button) getView().findViewById(R.id.clearCacheButton);
    	EditText orderQtyEditText = (EditText) getView().findViewById(R.id.orderQtyEditText);
		TextView versionNumberTextView = (TextView) getView().findViewById(R.id.versionNumberTextView);

		try {
			// The lookup sits inside a try, so a failure here skips only the logout wiring, not
			// the rest of the setup.
			Button btnLogout = (Button) getView().findViewById(R.id.logoutButtonForTabBarNav);
			// The button is hidden when nobody is logged in or in standalone mode.
			if (!SessionManager.getInstance().isLoggedIn() || ExtendedApplication.standaloneMode)
				btnLogout.setVisibility(View.GONE);
			btnLogout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In standalone mode the user must confirm before logging out; Cancel does
					// nothing.
					if (ExtendedApplication.standaloneMode) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.alert_logout);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ((ExtendedActivity) (getActivity())).showProgressDialog();
                                TradeRequestSender.getInstance().clientLogout();
                            }
                        });
                        builder.setNegativeButton(R.string.alert_cancel_title, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
							
					} else {
						((ExtendedActivity) (getActivity())).showProgressDialog();
						// Logout is asynchronous. The progress dialog stays up until onResponse2
						// gets the logout reply or onMessageResult reports a connection error.
						TradeRequestSender.getInstance().clientLogout();
					}
				}
			});
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}												
		
		// The switch starts from the stored confirmation-timeout flag and saves every toggle at
		// once, with no confirm step.
		Switch tradeSettingLayoutSwich = (Switch) getView().findViewById(R.id.tradeSettingLayoutswitch);
		tradeSettingLayoutSwich.setChecked(AppSettings.getInstance().getComfirmationTimeoutOnOff());
		tradeSettingLayoutSwich.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AppSettings.getInstance().setComfirmationTimeoutOnOff(isChecked);
			}
		});
		
		versionNumberTextView.setText(DeviceInfo.getVersionLabel());

		// The diagnostics gesture is not attached when the app's package name equals this one
		// value.
		if (!getActivity().getPackageName().equals("hk.com.lanberel.rhb.trade.de")) {
			// triple tap on the version label shows the diagnostics report
			versionNumberTextView.setOnTouchListener(new View.OnTouchListener() {
				// These fields live in the anonymous listener, so the tap count persists across
				// touches of this one label.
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

							// A tap within the double-tap timeout of the previous one extends the
							// run; otherwise counting restarts at 1. With a 300 ms timeout, taps
							// at 0, 200 and 450 ms count 1, 2, 3.
							if ((System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout()) {
								numberOfTaps++;
							} else {
								numberOfTaps = 1;
							}

							lastTapTimeMs = System.currentTimeMillis();

							// The dialog opens only when the count is exactly 3. A fourth quick
							// tap makes it 4, so further taps do not reopen the dialog until a
							// pause resets the count.
							if (numberOfTaps == 3) {
								final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setTitle(ExtendedApplication.getAppContext().getResources().getString(R.string.settingview_version_text));
								EditText et = new EditText(getActivity());
								et.setSingleLine(false);
								et.setMinLines(4);
								et.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
								// The report goes in a multi-line EditText so its text can be
								// selected and copied.
								et.setText(DeviceInfo.buildDiagnosticsReport());
								builder.setCancelable(false);
								builder.setView(et);
								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
								builder.show();
							}

							break;
						default:
							break;
					}

					// Returning true consumes every touch event on the label, including
					// ACTION_DOWN.
					return true;
				}
			});
		}

		// Each language button acts only if its code differs from the current one: 2 for
		// traditional Chinese, 3 for simplified, 1 for English. Tapping the active language does
		// nothing.
		setTCButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppLanguage.getInstance().getCurrentAppLangauge() != 2) {
					AppLanguage.getInstance().setCurrentAppLanguage(2);
					applyLanguageSelection(true);
				}
			}
		});

		setSCButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppLanguage.getInstance().getCurrentAppLangauge() != 3) {
					AppLanguage.getInstance().setCurrentAppLanguage(3);
					applyLanguageSelection(true);
				}
			}
		});

		setENButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppLanguage.getInstance().getCurrentAppLangauge() != 1) {
					AppLanguage.getInstance().setCurrentAppLanguage(1);
					applyLanguageSelection(true);
				}
			}
		});
														
		// When the login response supports a second password, the main password button is
		// relabelled as the first password. Any failure while reading the auth response keeps the
		// default label.
		if (changePasswordButton!=null) {
			try {
				if (SessionManager.getInstance().getClientAuthResponse().should2ndPasswordUpdateSupported()) {
					changePasswordButton.setText(getString(R.string.settingview_changepassword_first_title));
				}
			}catch (Throwable t) {
				t.printStackTrace();
			}
		}

		// Both password screens open with a back button and title but no action button. The same
		// extras are also used for the push-message and setting screens.
		changePasswordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SessionManager.getInstance().isLoggedIn()) {
					Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
					intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK_BUTTON, true);
					intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
					intent.putExtra(ActionBarFragment.EXTRA_SHOW_ACTION_BUTTON, false);
					startActivity(intent);
				} else {
					UiHelper.getInstance().showMessageRes(getActivity(), R.string.alert_function_available_after_login);
				}
			}
		});


		change2ndPasswordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SessionManager.getInstance().isLoggedIn()) {
					// Even when logged in, this screen opens only if the auth response reports
					// second-password support; otherwise a not-supported message is shown.
					if (SessionManager.getInstance().getClientAuthResponse().should2ndPasswordUpdateSupported()) {
						Intent intent = new Intent(getActivity(), Change2ndPasswordActivity.class);
						intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK_BUTTON, true);
						intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
						intent.putExtra(ActionBarFragment.EXTRA_SHOW_ACTION_BUTTON, false);
						startActivity(intent);
					}else {
						UiHelper.getInstance().showMessageRes(getActivity(), R.string.alert_function_not_support_this_function);						
					}
				} else {
					UiHelper.getInstance().showMessageRes(getActivity(), R.string.alert_function_available_after_login);
				}
			}
		});

		
		if (pushMeesageSettingButton!=null) {
			pushMeesageSettingButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Without a push token the settings screen is not opened; the user gets a
					// no-token message instead.
					if (ExtendedApplication.pushToken==null) {
						UiHelper.getInstance().showMessageRes(getActivity(), R.string.xinge_no_token_msg);
					}else {
						Intent intent = new Intent(getActivity(), PushMessageActivity.class);
						intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK_BUTTON, true);
						intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
						intent.putExtra(ActionBarFragment.EXTRA_SHOW_ACTION_BUTTON, false);
						startActivity(intent);
					}
				}
			});
		}
		
		// The chosen theme is stored only when OK is pressed with a different item checked. The
		// session and caches are reset only in that case.
		changeThemeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String[] uiStringArray = getThemeSettingChoiceString();
				
				// finalCurrentIndex is a copy of the index the dialog opened with, so the OK
				// handler can tell whether the user moved the selection.
				int currentIndex = getCurrentThemeSettingChoiceUIIndex();
				final int finalCurrentIndex = currentIndex;
				
				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.settingchangetheme_header_text)
						.setSingleChoiceItems(uiStringArray, currentIndex, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String themeChangeText = "Setting change theme : " + which;
								// the selection is read from the list view rather than from "which"
								int currentSelectIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
								String selectionText = "Setting up down color : " + currentSelectIndex;

								// Picking the already active theme changes nothing. Picking
								// another one stores its value, for example index 0 stores 12.
								if (finalCurrentIndex!=currentSelectIndex) {
									setCurrentThemeSettingChoiceByUIIndex(((AlertDialog)dialog).getListView().getCheckedItemPosition());
									resetSessionAndCaches();
								}
							}
						})
						.setNegativeButton(R.string.alert_cancel_title , new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();

				dialog.show();
			}
		});
		
		// Works like the theme picker, but a change only stores the colour value and does not
		// reset the session or caches.
		changeUpDownColourButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String uiStringArray[] = getUpDownColourChoiceString();

				int currentIndex = getCurrentUpDownColourChoiceUIIndex();
				final int finalCurrentIndex = currentIndex;

				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.settingchangeupdowncolour_header_text)
						.setSingleChoiceItems(uiStringArray, currentIndex, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// the selection is read from the list view rather than from "which"
								int currentSelectIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
								String selectionText = "Setting up down color : " + currentSelectIndex;

								if (finalCurrentIndex!=currentSelectIndex) {
									setCurrentUpDownloadChoiceByUIIndex(((AlertDialog)dialog).getListView().getCheckedItemPosition());
								}
							}
						})
						.setNegativeButton(R.string.alert_cancel_title , new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();

				dialog.show();
			}
		});
		
		// Clears only the product master cache; the session and order caches are left alone.
		clearCacheButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CacheStore.getInstance().clearAllProductMasterCache();
				UiHelper.getInstance().showMessageRes(getActivity(), R.string.alertclearcachecompleted);
			}
		});

		// The push-message button is visible only when logged in and not in standalone mode. This
		// is checked once, here, when the activity is created.
		if (pushMeesageSettingButton!=null) {
			if (!SessionManager.getInstance().isLoggedIn() || ExtendedApplication.standaloneMode) {
				pushMeesageSettingButton.setVisibility(View.GONE);
			} else {
				pushMeesageSettingButton.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.view_setting, container, false);
    }

	/**
	 * Clears SessionManager's logout callback whenever the fragment pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();
		SessionManager.getInstance().setLogoutCallback(null);
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
	public void onStart() {
		super.onStart();
    	Bundle b = getArguments();
    }


	/**
	 * Converts a picker index into a stored theme value. Any index outside the array (for example
	 * -1, or 2 for a two-item list) leaves determinedSetting at -1, and that is what gets stored.
	 */
	public void setCurrentThemeSettingChoiceByUIIndex(int uiIndex) {
		int determinedSetting = -1;
		try {
			determinedSetting = getThemeSettingChoiceValues()[uiIndex];
		}catch (Exception e ) {
			
		}
		AppSettings.getInstance().setThemeSetting(determinedSetting);
	}
	
	/**
	 * Same conversion for up/down colours: index 0 stores 10, index 1 stores 11, and an
	 * out-of-range index stores -1.
	 */
	public void setCurrentUpDownloadChoiceByUIIndex(int uiIndex) {
		int determinedSetting = -1;
		try {
			determinedSetting = getUpDownColourChoice()[uiIndex];
		}catch (Exception e ) {
			
		}
		AppSettings.getInstance().setUpDownColourSetting(determinedSetting);
	}

	/**
	 * Shows a tick next to the current language. With restartApp true, it also clears session
	 * state so content is reloaded in the new language.
	 */
	public void applyLanguageSelection(boolean restartApp) {
		int currentLangauge = AppLanguage.getInstance().getCurrentAppLangauge();
		// Records that settings were opened during a logged-in session; the flag is set every time
		// this runs while logged in.
		if (SessionManager.getInstance().isLoggedIn()) {
			ExtendedApplication.settingViewedWhileLoggedIn = true;
		}

		ImageView tcImageTick = (ImageView) getView().findViewById(R.id.tcImageTick);
		ImageView scImageTick = (ImageView) getView().findViewById(R.id.scImageTick);
		ImageView enImageTick = (ImageView) getView().findViewById(R.id.enImageTick);

		// All three ticks are hidden first, so exactly one shows for codes 1 to 3 and none for any
		// other code.
		tcImageTick.setVisibility(View.INVISIBLE);
		scImageTick.setVisibility(View.INVISIBLE);
		enImageTick.setVisibility(View.INVISIBLE);

		if (currentLangauge==1) {
			enImageTick.setVisibility(View.VISIBLE);
		} else if (currentLangauge==2) {
			tcImageTick.setVisibility(View.VISIBLE);
		} else if (currentLangauge==3) {
			scImageTick.setVisibility(View.VISIBLE);
		}

		// Only the language buttons pass true; opening the screen passes false.
		if (restartApp) {
			if (ExtendedApplication.standaloneMode) {
				// reopen the setting screen so it is shown in the new language
				getActivity().finish();
				resetSessionAndCaches();
				// The 100 ms delay lets finish() take effect before the new setting screen is
				// started.
				AppContext.postOnMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						// This runs after finish(), so the application context is used to build
						// and start the Intent.
						Intent intent = new Intent(ExtendedApplication.getAppContext(), SettingActivity.class);
						intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK_BUTTON, true);
						intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
						intent.putExtra(ActionBarFragment.EXTRA_SHOW_ACTION_BUTTON, false);
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
						// the application context, not from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
						ExtendedApplication.getAppContext().startActivity(intent);
					}
				}, 100);
			} else {
				// Outside standalone mode the screen stays open; only the session and caches are
				// cleared.
				resetSessionAndCaches();
			}
		}
	}


	/**
	 * Ends the progress dialog that the logout button started.
	 */
	@Override
	public void onMessageResult(ProtocolMessage request, int requestId, int status) {
		// Only a connection error comes here: no logout reply will follow, so the wait ends.
		((ExtendedActivity) getActivity()).dismissProgressDialog();
	}

    @Override
    public void onFragmentViewCreated(Fragment fragment) {
	}

	@Override
	public void onStarted() {
		
	}

    /**
     * A logout reply completes the logout that the logout button began. Any other response type is
     * ignored.
     */
    @Override
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int what) {
        if (response != null && response instanceof logout_log_enq_response) {
			ExtendedApplication.getInstance().logout((String)null);
        }
    }
}
