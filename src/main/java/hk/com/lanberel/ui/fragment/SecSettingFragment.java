/*
 * Shows a settings screen whose rows, radio groups and buttons are shown, hidden, pre-selected and
 * wired up in refreshSettings. That method works from the login state, the user's server-side
 * settings, the application package name and values stored in AppSettings and AppLanguage. The
 * host calls notifyAllChildWillAppear to run that refresh and, when quote usage is metered, to
 * start a usage check whose result comes back through the UsageCallback methods into three quota
 * text views; notifyAllChildWillHidden detaches the callback and most listeners. Radio-group
 * listeners write the chosen value back to the settings singletons and usually call
 * refreshSettings again so dependent rows update. Buttons open password, disclaimer and
 * push-message screens, and triple taps on the version label or, for one package, the header open
 * read-only text dialogs.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.PushMessageActivity;
import hk.com.lanberel.ui.activity.SecChange2ndPasswordActivity;
import hk.com.lanberel.ui.activity.SecChangePasswordActivity;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.DeviceInfo;
import hk.com.lanberel.util.QuoteMeterManager;
import hk.com.lanberel.util.UiHelper;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;

import java.util.ArrayList;

/**
 * Acts both as the listener for child fragment view creation and as the receiver of quote usage
 * results; the usage role is active only between notifyAllChildWillAppear and
 * notifyAllChildWillHidden, because those two methods set and clear it on the QuoteMeterManager
 * singleton.
 */
public class SecSettingFragment extends hk.com.lanberel.ui.ExtendedFragment implements MarketInfoFragment.OnFragmentViewCreatedListener, QuoteMeterManager.UsageCallback {

    /** Bundle **/
    @Override
    public void initialize(Bundle arguments) {
        getActivity();
    }

    /** Life cycle **/
    @Override
    public void notifyAllChildWillAppear() {
        this.refreshSettings();
        // The usage check runs only when metering is on; onActivityCreated uses the same test to
        // decide whether the quota block is visible at all, so the shown block and the check stay
        // in step.
        if (QuoteMeterManager.getInstance().shouldCheckUsage()) {
            QuoteMeterManager.getInstance().checkUsage();
            // Registers this fragment so onUsageUpdated can fill the quota fields; the request is
            // issued first and the callback set right after, and notifyAllChildWillHidden clears
            // it again.
            QuoteMeterManager.getInstance().setUsageCallback(this);
        }
    }

    @Override
    public void notifyAllChildWillHidden() {
        // Clearing the callback before the listeners keeps a late usage result from writing into
        // this fragment's views while it is hidden.
        QuoteMeterManager.getInstance().setUsageCallback(null);
        this.clearListeners();
    }

    /**
     * Rebuilds the screen state from scratch on each call: it looks up the views, applies
     * visibility rules in a fixed order where later rules override earlier ones, pre-checks the
     * radio buttons that match stored values, then attaches fresh listeners. It runs on appear and
     * again from most radio listeners after they save a change. Checking a radio button that is
     * already checked raises no change event, so when a listener calls this method and the same
     * button is re-checked, no further event follows.
     */
    void refreshSettings() {
        // Any Throwable during lookup or wiring is only printed; the rest of the method is then
        // skipped, so a failure part way leaves later rows in their previous state and later
        // listeners unattached.
        try {
            RadioGroup languageSettingSegmentGroup = (RadioGroup) getView().findViewById(R.id.languageSettingSegmentGroup);
            RadioGroup styleSettingSegmentGroup = (RadioGroup) getView().findViewById(R.id.styleSettingSegmentGroup);
            RadioGroup condTradeSegmentGroup = (RadioGroup) getView().findViewById(R.id.condTradeSegmentGroup);
            RadioGroup pushNotificationSegmentGroup = (RadioGroup) getView().findViewById(R.id.pushNotificationSegmentGroup);

            RadioGroup fingerPrintSegmentGroup = (RadioGroup) getView().findViewById(R.id.fingerPrintSegmentGroup);

            LinearLayout condTradeSettingLayout = (LinearLayout) getView().findViewById(R.id.condTradeSettingLayout);
            LinearLayout changePasswordSettingLayout = (LinearLayout) getView().findViewById(R.id.changePasswordSettingLayout);
            LinearLayout change2ndPasswordSettingLayout = (LinearLayout) getView().findViewById(R.id.change2ndPasswordSettingLayout);

            LinearLayout providerDisclaimerLayout = (LinearLayout) getView().findViewById(R.id.providerDisclaimerLayout);

            LinearLayout pushNotificationLayout = (LinearLayout) getView().findViewById(R.id.pushNotificationLayout);
            LinearLayout fingerPrintLayout = (LinearLayout) getView().findViewById(R.id.fingerPrintLayout);
            LinearLayout pushMessageSettingLayout = (LinearLayout) getView().findViewById(R.id.pushMessageSettingLayout);

            LinearLayout styleSettingLayout = (LinearLayout) getView().findViewById(R.id.styleSettingLayout);

            TextView verionNumberTextView = (TextView) getView().findViewById(R.id.verionNumberTextView);
            TextView headerTextView = (TextView) getView().findViewById(R.id.headerTextView);
            TextView condTradeCaptionTextView = (TextView) getView().findViewById(R.id.condTradeCaptionTextView);

            // Every lookup goes through getView(), so this method needs the fragment's view to
            // exist; before onCreateView or after the view is gone the lookup throws and the catch
            // below ends the refresh.
            final Button changePasswordSettingButton = (Button) getView().findViewById(R.id.changePasswordSettingButton);
            Button change2ndPasswordSettingButton = (Button) getView().findViewById(R.id.change2ndPasswordSettingButton);
            final Button providerDisclaimerButton = (Button) getView().findViewById(R.id.providerDisclaimerButton);
            Button pushMessageSettingButton = (Button) getView().findViewById(R.id.pushMessageSettingButton);

            SessionManager.getInstance().isLoggedIn();
            // For a logged-in user the starting state is: condition trading row hidden when the
            // exchange already provides condition orders and shown otherwise, change password
            // shown, and second password, push message and fingerprint rows hidden.
            if (SessionManager.getInstance().isLoggedIn()) {
                if (SessionManager.getInstance().getUserSetting().ExchangeConditionOrderEnabled()) {
                    condTradeSettingLayout.setVisibility(LinearLayout.GONE);
                } else {
                    condTradeSettingLayout.setVisibility(LinearLayout.VISIBLE);
                }

                changePasswordSettingLayout.setVisibility(LinearLayout.VISIBLE);
                change2ndPasswordSettingLayout.setVisibility(LinearLayout.GONE);
                pushMessageSettingLayout.setVisibility(LinearLayout.GONE);
                fingerPrintLayout.setVisibility(LinearLayout.GONE);

                // A server flag of exactly "Y" hides the whole condition trading row including its
                // caption and radio group; null or any other value leaves the choice made just
                // above.
                if (SessionManager.getInstance().getUserSetting().SettingConditionDisabled() != null) {
                    if (SessionManager.getInstance().getUserSetting().SettingConditionDisabled().equals("Y")) {
                        condTradeSettingLayout.setVisibility(LinearLayout.GONE);
                        condTradeCaptionTextView.setVisibility(TextView.GONE);
                        condTradeSegmentGroup.setVisibility(RadioGroup.GONE);
                    }
                }

            } else {
                // When logged out only the account rows are hidden here; the push message and
                // provider disclaimer rows keep whatever visibility they already had.
                condTradeSettingLayout.setVisibility(LinearLayout.GONE);
                changePasswordSettingLayout.setVisibility(LinearLayout.GONE);
                change2ndPasswordSettingLayout.setVisibility(LinearLayout.GONE);
                fingerPrintLayout.setVisibility(LinearLayout.GONE);
            }

            // The package-name checks run after the login block so they override it; for this
            // package the second password and condition trading rows are hidden in every state and
            // the disclaimer row follows the login state.
            if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                change2ndPasswordSettingLayout.setVisibility(LinearLayout.GONE);
                condTradeSettingLayout.setVisibility(LinearLayout.GONE);

                if (!SessionManager.getInstance().isLoggedIn()) {
                    providerDisclaimerLayout.setVisibility(LinearLayout.GONE);
                } else {
                    providerDisclaimerLayout.setVisibility(LinearLayout.VISIBLE);
                }
            }

            // This package only ties the disclaimer row to the login state and leaves the other
            // rows as set above.
            if (getActivity().getPackageName().equals("hk.com.lanberel.sungrow.trade")) {
                if (!SessionManager.getInstance().isLoggedIn()) {
                    providerDisclaimerLayout.setVisibility(LinearLayout.GONE);
                } else {
                    providerDisclaimerLayout.setVisibility(LinearLayout.VISIBLE);
                }
            }

            // For this package the change password row is hidden even when logged in.
            if (getActivity().getPackageName().equals("hk.com.lanberel.tcfh.trade")) {

                changePasswordSettingLayout.setVisibility(LinearLayout.GONE);

            }

            // The global flag comes last among the account-row rules, so it hides these rows
            // regardless of login state or package.
            if (ExtendedApplication.hideAccountSettings) {
                condTradeSettingLayout.setVisibility(LinearLayout.GONE);

                changePasswordSettingLayout.setVisibility(LinearLayout.GONE);
                change2ndPasswordSettingLayout.setVisibility(LinearLayout.GONE);
            }

            // The push notification row is hidden in every case, though its radio group is still
            // pre-checked and wired below.
            pushNotificationLayout.setVisibility(LinearLayout.GONE);

            // Stored values are read once per refresh and each is mapped to a radio child by its
            // position in the group, so the layout order of the buttons must match these index
            // choices.
            int language = AppLanguage.getInstance().getCurrentAppLangauge();
            int conditionTradeSetting = AppSettings.getInstance().getConditionTradeSetting();
            int upDownColourSetting = AppSettings.getInstance().getUpDownColourSetting();
            int pushNotificationSetting = AppSettings.getInstance().getPushNotificationSetting();

            RadioButton tempRadioButton = null;

            // 2: traditional Chinese, 3: simplified Chinese, 1: English
            if (language == 2) {
                tempRadioButton = (RadioButton) languageSettingSegmentGroup.getChildAt(0);
            } else if (language == 3) {
                tempRadioButton = (RadioButton) languageSettingSegmentGroup.getChildAt(1);
            } else if (language == 1) {
                tempRadioButton = (RadioButton) languageSettingSegmentGroup.getChildAt(2);
            }
            tempRadioButton.setChecked(true);

            // Colour style 10 maps to the first button and 11 to the second, the same codes the
            // style listener stores.
            if (upDownColourSetting == 10) {
                tempRadioButton = (RadioButton) styleSettingSegmentGroup.getChildAt(0);
            } else if (upDownColourSetting == 11) {
                tempRadioButton = (RadioButton) styleSettingSegmentGroup.getChildAt(1);
            }
            tempRadioButton.setChecked(true);

            // Condition trading 20 maps to the enable button at index 0 and 21 to the disable
            // button at index 1, matching the values the listener below writes.
            if (conditionTradeSetting == 20) {
                tempRadioButton = (RadioButton) condTradeSegmentGroup.getChildAt(0);
            } else if (conditionTradeSetting == 21) {
                tempRadioButton = (RadioButton) condTradeSegmentGroup.getChildAt(1);
            }
            tempRadioButton.setChecked(true);

            // Push setting 30 maps to index 0 (enable) and 31 to index 1 (disable), the same codes
            // the push listener writes.
            if (pushNotificationSetting == 30) {
                tempRadioButton = (RadioButton) pushNotificationSegmentGroup.getChildAt(0);
            } else if (pushNotificationSetting == 31) {
                tempRadioButton = (RadioButton) pushNotificationSegmentGroup.getChildAt(1);
            }
            tempRadioButton.setChecked(true);

            ((RadioButton) fingerPrintSegmentGroup.getChildAt(1)).setChecked(true);

            verionNumberTextView.setText(DeviceInfo.getVersionLabel());
            // a triple tap on the version label shows the diagnostics dialog
            verionNumberTextView.setOnTouchListener(new View.OnTouchListener() {
                // The handler is never given work in this listener; each release first drops any
                // callbacks or messages pending on it.
                Handler handler = new Handler();

                // Tap state lives in the anonymous listener, so it persists across touches while
                // this listener stays attached; each refresh installs a new listener whose count
                // starts at zero.
                int numberOfTaps = 0;
                long lastTapTimeMs = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            break;

                        case MotionEvent.ACTION_UP:
                            handler.removeCallbacksAndMessages(null);

                            // A tap counts toward the sequence only if it is released within the
                            // platform double-tap timeout of the previous release; otherwise
                            // counting restarts at 1. With a 300 ms timeout, releases at 0, 200
                            // and 450 ms give counts 1, 2, 3 and open the dialog, while 0, 200 and
                            // 600 ms give 1, 2, 1.
                            if ((System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout()) {
                                numberOfTaps++;
                            } else {
                                numberOfTaps = 1;
                            }

                            lastTapTimeMs = System.currentTimeMillis();

                            // The dialog opens only on exactly the third quick tap; a fourth quick
                            // tap raises the count to 4 and opens nothing, so a pause is needed
                            // before another dialog can open.
                            if (numberOfTaps == 3) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(ExtendedApplication.getAppContext().getResources().getString(R.string.settingview_version_text));

                                // The report goes into a multi-line EditText so its text can be
                                // selected; the dialog is non-cancelable and the Ok button only
                                // dismisses it.
                                EditText et = new EditText(getActivity());
                                et.setSingleLine(false);
                                et.setMinLines(4);
                                et.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                                et.setText(DeviceInfo.buildDiagnosticsReport());

                                builder.setCancelable(false);
                                builder.setView(et);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });

                                AlertDialog dialog = builder.show();
                                // The title view is found through the framework's alertTitle
                                // identifier looked up at run time, as it has no constant in R;
                                // the lookup comes after show() because the dialog's views exist
                                // only from then on.
                                TextView title = (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
                                title.setTextColor(getResources().getColor(R.color.theme1_setting_version_dialog_title_color));
                            }
                            break;
                    }

                    // Returning true claims every touch event, which keeps the whole gesture,
                    // including ACTION_UP, coming to this view.
                    return true;
                }

            });

            // Only this package gets the hidden header gesture; it counts taps exactly as the
            // version label does.
            if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                // a triple tap on the header shows the pinned certificates
                headerTextView.setOnTouchListener(new View.OnTouchListener() {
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

                                if ((System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout()) {
                                    numberOfTaps++;
                                } else {
                                    numberOfTaps = 1;
                                }

                                lastTapTimeMs = System.currentTimeMillis();

                                if (numberOfTaps == 3) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(ExtendedApplication.getAppContext().getResources().getString(R.string.settingview_pinned_cert_title_text));

                                    String pinnedCert0 = "";

                                    // Text is built only when the first certificate exists: the
                                    // first certificate, then, if a second one exists, a caption,
                                    // two line breaks and the second certificate. With no first
                                    // certificate the dialog shows empty text.
                                    if (DeviceInfo.getPinnedCert0() != null) {
                                        pinnedCert0 = pinnedCert0 + DeviceInfo.getPinnedCert0();
                                        if (DeviceInfo.getPinnedCert1() != null) {
                                            pinnedCert0 = pinnedCert0 + ExtendedApplication.getAppContext().getResources().getString(R.string.settingview_old_pinned_cert_text) + "\n" + "\n" + DeviceInfo.getPinnedCert1();
                                        }
                                    }

                                    EditText et = new EditText(getActivity());
                                    et.setSingleLine(false);
                                    // Twenty minimum lines leave room for long certificate text.
                                    et.setMinLines(20);
                                    et.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                                    et.setText(pinnedCert0);

                                    builder.setCancelable(false);
                                    builder.setView(et);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });

                                    AlertDialog dialog = builder.show();
                                    TextView title = (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
                                    title.setTextColor(getResources().getColor(R.color.theme1_setting_version_dialog_title_color));
                                }
                                break;
                        }

                        return true;
                    }

                });
            }

            // The arrow next to the change password row always opens the in-app change password
            // screen, without the external page check the button below makes.
            View arrowTextView = getView().findViewById(R.id.arrowTextView);
            arrowTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SecChangePasswordActivity.class);
                    // The three extras ask the target screen's action bar for a back button and
                    // title and no menu; every screen opened from this fragment passes the same
                    // set.
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                    startActivity(intent);
                }
            });


            // The disclaimer URL and its extra value are read from the user setting at click time,
            // not when the listener is attached, so they reflect the session current at that
            // moment.
            providerDisclaimerButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SecWebViewActivity.class);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                    intent.putExtra(SecWebViewActivity.CONTENT_URL_KEY,
                            SessionManager.getInstance().getUserSetting().getMobileDisclaimerURL());
                    intent.putExtra(SecWebViewActivity.CONTENT_URL_EXTRA_KEY,
                            SessionManager.getInstance().getUserSetting().getMobileDisclaimerURLExtra());
                    startActivity(intent);
                }
            });

            // With external pages on, language 3 picks the simplified Chinese URL, 2 the
            // traditional Chinese URL and any other value the English one; if the chosen URL is
            // null the click does nothing and does not fall back to the in-app screen. The browser
            // intent is started from the application's current activity rather than this fragment.
            changePasswordSettingButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // either open the external change password page for the current language or the in-app screen
                    if (ExtendedApplication.useExternalPasswordPage) {
                        if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                            if (ExtendedApplication.changePasswordUrlSc != null) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(ExtendedApplication.changePasswordUrlSc));
                                ExtendedApplication.getCurrentActivity().startActivity(i);
                            }
                        } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                            if (ExtendedApplication.changePasswordUrlTc != null) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(ExtendedApplication.changePasswordUrlTc));
                                ExtendedApplication.getCurrentActivity().startActivity(i);
                            }

                        } else {
                            if (ExtendedApplication.changePasswordUrlEn != null) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(ExtendedApplication.changePasswordUrlEn));
                                ExtendedApplication.getCurrentActivity().startActivity(i);
                            }

                        }
                    } else {
                        Intent intent = new Intent(getActivity(), SecChangePasswordActivity.class);
                        intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                        intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
                        intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                        startActivity(intent);
                    }

                }
            });

            // The listener is attached in every state, although the push message row is hidden for
            // logged-in users above.
            pushMessageSettingButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), PushMessageActivity.class);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                    startActivity(intent);
                }
            });

            change2ndPasswordSettingButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Support for changing the second password comes from the login response;
                    // without it the user only sees a not-supported message.
                    if (SessionManager.getInstance().getClientAuthResponse().should2ndPasswordUpdateSupported()) {
                        Intent intent = new Intent(getActivity(), SecChange2ndPasswordActivity.class);
                        intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                        intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
                        intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                        startActivity(intent);
                    } else {
                        UiHelper.getInstance().showMessageRes(getActivity(), R.string.alert_function_not_support_this_function);
                    }

                }
            });

            languageSettingSegmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each group listener looks up the reported button by id and acts only when
                    // that button is in the checked state.
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    boolean isChecked = radioButton.isChecked();

                    String msg = "radiogroup languageSettingSegmentGroup : " + checkedId + " " + R.id.tcSetButton + " " + R.id.scSetButton + " " + R.id.enSetButton + " " + isChecked;

                    if (isChecked) {
                        if (checkedId == R.id.tcSetButton) {
                            AppLanguage.getInstance().setCurrentAppLanguage(2);
                        } else if (checkedId == R.id.scSetButton) {
                            AppLanguage.getInstance().setCurrentAppLanguage(3);
                        } else if (checkedId == R.id.enSetButton) {
                            AppLanguage.getInstance().setCurrentAppLanguage(1);
                        }

                        // Unlike the other groups this listener does not call refreshSettings;
                        // after storing the new language it resets the order helper caches and
                        // clears the securities session.
                        OrderHelper.resetCaches();
                        ExtendedApplication.getInstance().clearSecuritiesSession();

                    }
                }
            });

            // Colour codes 10 and 11 written here are read back at the top of the next refresh,
            // which re-checks the selected button without raising another event.
            styleSettingSegmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    boolean isChecked = radioButton.isChecked();

                    String msg = "radiogroup styleSettingSegmentGroup : " + checkedId + " " + R.id.tcStyleSetButton + " " + R.id.cnStyleSetButton + "  " + isChecked;

                    if (isChecked) {
                        if (checkedId == R.id.tcStyleSetButton) {
                            AppSettings.getInstance().setUpDownColourSetting(10);
                        } else if (checkedId == R.id.cnStyleSetButton) {
                            AppSettings.getInstance().setUpDownColourSetting(11);
                        }

                        refreshSettings();
                    }
                }
            });

            pushNotificationSegmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    boolean isChecked = radioButton.isChecked();

                    String msg = "radiogroup pushNotificationSegmentGroup : " + checkedId + " " + R.id.pushNotificationEnableButton + " " + R.id.pushNotificationDisableButton + "  " + isChecked;

                    // The push setting is stored before any server call, so it is kept even if the
                    // request throws; the register or unregister request is sent only for a
                    // logged-in user, and any exception is printed and ignored.
                    if (isChecked) {
                        if (checkedId == R.id.pushNotificationEnableButton) {
                            AppSettings.getInstance().setPushNotificationSetting(30);

                            try {
                                if (SessionManager.getInstance().isLoggedIn()) {
                                    TradeRequestSender tradeRequestSender = TradeRequestSender.getInstance();
                                    String Token = ExtendedApplication.pushToken;
                                    tradeRequestSender.registerPushXinge();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (checkedId == R.id.pushNotificationDisableButton) {
                            AppSettings.getInstance().setPushNotificationSetting(31);
                            try {
                                if (SessionManager.getInstance().isLoggedIn()) {
                                    TradeRequestSender tradeRequestSender = TradeRequestSender.getInstance();
                                    String Token = ExtendedApplication.pushToken;
                                    tradeRequestSender.unregisterPushXinge();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        refreshSettings();
                    }
                }
            });

            // This group stores nothing; any selection triggers a refresh, and the refresh always
            // checks the second button, so picking the first one moves the choice back to the
            // second after one extra change event and refresh.
            fingerPrintSegmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    boolean isChecked = radioButton.isChecked();

                    String msg = "radiogroup pushNotificationSegmentGroup : " + checkedId + " " + R.id.fingerPrintEnableButton + " " + R.id.fingerPrintDisableButton + "  " + isChecked;

                    if (isChecked) {
                        refreshSettings();
                    }
                }
            });

            condTradeSegmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    String msg = "radiogroup condTradeSegmentGroup : " + checkedId;

                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    boolean isChecked = radioButton.isChecked();

                    if (isChecked) {
                        // Condition trading codes 20 and 21 are stored before the refresh that
                        // re-checks the group from them.
                        if (checkedId == R.id.condTradeEnableSetButton) {
                            AppSettings.getInstance().setConditionTradeSetting(20);
                        } else if (checkedId == R.id.condTradeDisableSetButton) {
                            AppSettings.getInstance().setConditionTradeSetting(21);
                        }

                        refreshSettings();
                    }
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches listeners that refreshSettings attached, so no choice is written while the screen
     * is hidden; views are found through the hosting activity rather than this fragment's view. It
     * clears four radio groups and three buttons, and the next appear attaches new listeners
     * through refreshSettings. Any failure, such as having no activity, is printed and ignored.
     */
    void clearListeners() {
        try {
            Activity activity = getActivity();

            RadioGroup languageSettingSegmentGroup = (RadioGroup) activity.findViewById(R.id.languageSettingSegmentGroup);
            RadioGroup styleSettingSegmentGroup = (RadioGroup) activity.findViewById(R.id.styleSettingSegmentGroup);
            RadioGroup condTradeSegmentGroup = (RadioGroup) activity.findViewById(R.id.condTradeSegmentGroup);
            RadioGroup pushNotificationSegmentGroup = (RadioGroup) activity.findViewById(R.id.pushNotificationSegmentGroup);

            Button changePasswordSettingButton = (Button) activity.findViewById(R.id.changePasswordSettingButton);
            Button change2ndPasswordSettingButton = (Button) activity.findViewById(R.id.change2ndPasswordSettingButton);
            Button pushMessageSettingButton = (Button) activity.findViewById(R.id.pushMessageSettingButton);

            languageSettingSegmentGroup.setOnCheckedChangeListener(null);
            styleSettingSegmentGroup.setOnCheckedChangeListener(null);

            pushNotificationSegmentGroup.setOnCheckedChangeListener(null);
            condTradeSegmentGroup.setOnCheckedChangeListener(null);

            changePasswordSettingButton.setOnClickListener(null);
            change2ndPasswordSettingButton.setOnClickListener(null);
            pushMessageSettingButton.setOnClickListener(null);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Visibility of the quota block is decided once when the activity is created, with the
        // same metering test that later gates the usage check.
        LinearLayout snapshotQuotaLayout = (LinearLayout) getView().findViewById(R.id.snapshotQuotaLayout);
        if (QuoteMeterManager.getInstance().shouldCheckUsage()) {
            snapshotQuotaLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            snapshotQuotaLayout.setVisibility(LinearLayout.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the host adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.view_sec_setting, container, false);

        return view;
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        getArguments();
    }

    @Override
    public void onUsageFailed() {

    }

    /**
     * Fills the quota block from a usage result: total from totalQuota, remaining from
     * messageQuota and used from currentQuota, while obsoleteQuota, userId and resultCode are not
     * shown. For example totalQuota 500, messageQuota 380 and currentQuota 120 display as 500, 380
     * and 120. String.format uses the default locale, so the digits follow that locale.
     */
    @Override
    public void onUsageUpdated(int messageQuota, int obsoleteQuota, int totalQuota,
                               int currentQuota, String userId, int resultCode) {
        String msg = "checkUsageSuccess : " + totalQuota;
        String msg2 = "checkUsageSuccess : " + messageQuota;

        String msg3 = "checkUsageSuccess : " + currentQuota;

        TextView totalQuotaValueTextView = (TextView) getView().findViewById(R.id.totalQuotaValueTextView);
        totalQuotaValueTextView.setText(String.format("%d", totalQuota));

        TextView remainingQuotaValueTextView = (TextView) getView().findViewById(R.id.remainingQuotaValueTextView);
        remainingQuotaValueTextView.setText(String.format("%d", messageQuota));

        TextView usedQuotaValueTextView = (TextView) getView().findViewById(R.id.usedQuotaValueTextView);
        usedQuotaValueTextView.setText(String.format("%d", currentQuota));

    }

    @Override
    public void onUsageLogged(int messageQuota, int obsoleteQuota, int totalQuota, int currentQuota,
                              String userId, int resultCode, ArrayList<String> exchangeCodes, ArrayList<String> symbolCodes,
                              int count) {

    }

    @Override
    public void onLogFailed() {

    }

}
