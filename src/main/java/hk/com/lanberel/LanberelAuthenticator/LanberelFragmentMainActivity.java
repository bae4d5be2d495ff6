/*
 * Hosts three sibling views (settings, pin list and registration) in one layout and switches
 * between them by toggling visibility, recording the visible page as a letter in
 * AppUtils.currentPage. Bottom navigation selections call showSetting, showPinList or
 * showRegistration; each sets the page, stops the scanner camera where needed and ends in
 * updateScannerState, which sets the header buttons for that page. A CountDownTimer is restarted
 * on every touch release and back press, and calls exitApp when it runs out. The lifecycle
 * callbacks work with that timer through the shared AppUtils.isWaitingResponse and sessionExpired
 * flags. Help dialogs and the disclaimer fetches pick their URLs by language code 1, 2 or 3, with
 * a second URL as fallback.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider;
import hk.com.lanberel.boa.trade.R;

import java.io.IOException;

import me.dm7.barcodescanner.core.BarcodeScannerView;

/**
 * Main activity that switches between the settings, pin list and registration views.
 */
public class LanberelFragmentMainActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares them. onCreate assigns them, and each new creation
     * overwrites them with its own views.
     */
    public static LanberelSettingView mSettingView;
    public static FrameLayout mPinListView;
    public static LanberelRegistrationView mRegistrationView;

    /**
     * Header buttons whose visibility is set by updateScannerState, onBackPressed and exitApp.
     */
    public static BottomNavigationView bottomNavigation;
    public static ImageView mainBackBtn;
    public static ImageView mainEditBtn;
    public static ImageView mainHelpBtn;

    /**
     * Only one timer is live at a time, because restartIdleTimer cancels the previous one before
     * it builds a new one.
     */
    public static CountDownTimer idleTimer = null;
    private static LanberelFragmentMainActivity mInstance = new LanberelFragmentMainActivity();
    /**
     * Swapped for a different drawable in onCreate when serverEnvironment is 0.
     */
    public ImageView mLogo;

    /**
     * Fetches on a background thread into AppUtils.disclaimerHtml, picking a URL by language: 2 big5,
     * 3 gb, 1 English. Any other value fetches nothing.
     */
    private Runnable tokenFetchTask = new Runnable() {
        @Override
        public void run() {
            // getLanguage is read again for each branch. The runnable runs on a worker thread
            // started at the end of onCreate, so disclaimerHtml is written off the main thread.
            if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 2) {
                AppUtils.disclaimerHtml = AppUtils.getInstance().fetchUrlContent(AppUtils.disclaimerBig5Url1);
            } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 3) {
                AppUtils.disclaimerHtml = AppUtils.getInstance().fetchUrlContent(AppUtils.disclaimerGbUrl1);
            } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 1) {
                AppUtils.disclaimerHtml = AppUtils.getInstance().fetchUrlContent(AppUtils.disclaimerEnUrl1);
            }
        }
    };

    /**
     * Same language mapping as tokenFetchTask, but it writes the result into AppUtils.disclaimerExtraHtml.
     */
    private Runnable otherTokenFetchTask = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread at the same time as tokenFetchTask; the two write separate
            // AppUtils fields.
            if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 2) {
                AppUtils.disclaimerExtraHtml = AppUtils.getInstance().fetchUrlContent(AppUtils.disclaimerExtraBig5Url);
            } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 3) {
                AppUtils.disclaimerExtraHtml = AppUtils.getInstance().fetchUrlContent(AppUtils.disclaimerExtraGbUrl);
            } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 1) {
                AppUtils.disclaimerExtraHtml = AppUtils.getInstance().fetchUrlContent(AppUtils.userName);
            }
        }
    };

    /**
     * currentPage is the current page: "S" setting, "P" pin list, "Q" registration. It is set
     * first so that updateScannerState and onBackPressed see the new page.
     */
    private void showRegistration() {
        AppUtils.currentPage = "Q";

        // Exactly one of the three page views is left visible.
        mSettingView.setVisibility(View.GONE);
        mPinListView.setVisibility(View.GONE);
        mRegistrationView.setVisibility(View.VISIBLE);
        // The token container is hidden by default and is made visible again only for the package
        // checked further down.
        mRegistrationView.findViewById(R.id.uobSgTokenView).setVisibility(View.GONE);


        // A blank siteMappingUrl1 leads to the chooser and web view layouts. Any non-blank value
        // shows only the BIC layout, in the else branch at the end.
        if (AppUtils.getInstance().isBlank(AppUtils.siteMappingUrl1)) {
            // When locked, the chooser is shown unless secure mode is on; in secure mode only the
            // web view layout is shown, and nothing is loaded into it here.
            if (AppUtils.isLocked) {
                if (!AppUtils.isSecureMode) {
                    mRegistrationView.findViewById(R.id.RegistrationChooserLayout).setVisibility(View.VISIBLE);
                    mRegistrationView.findViewById(R.id.RegistrationWebViewLayout).setVisibility(View.VISIBLE);
                    mRegistrationView.findViewById(R.id.RegistrationBICLayout).setVisibility(View.GONE);
                    // For these two package names, the first two site names are replaced with
                    // localized strings before the chooser button shows siteNames[0].
                    if (AppContextProvider.getContext().getPackageName().equals("hk.com.lanberel.uob.token") ||
                            AppContextProvider.getContext().getPackageName().equals("hk.com.lanberel.uobuser.token")) {
                        AppUtils.siteNames[0] = AppContextProvider.getContext().getString(R.string.registration_chooser_uob_securities);
                        AppUtils.siteNames[1] = AppContextProvider.getContext().getString(R.string.registration_chooser_uob_futures);
                    }

                    ((Button) mRegistrationView.findViewById(R.id.RegistrationChooserBtn)).setText("" + AppUtils.siteNames[0]);
                } else {
                    mRegistrationView.findViewById(R.id.RegistrationChooserLayout).setVisibility(View.GONE);
                    mRegistrationView.findViewById(R.id.RegistrationWebViewLayout).setVisibility(View.VISIBLE);
                    mRegistrationView.findViewById(R.id.RegistrationBICLayout).setVisibility(View.GONE);
                }
            } else {
                // When not locked, the registration web view is loaded from the base URL of the
                // current environment.
                mRegistrationView.findViewById(R.id.RegistrationBICLayout).setVisibility(View.GONE);
                mRegistrationView.findViewById(R.id.RegistrationWebViewLayout).setVisibility(View.VISIBLE);

                WebView webView = (WebView) mRegistrationView.findViewById(R.id.RegistrationWebViewView);
                // serverEnvironment 0 uses uatRegistrationUrl as the base and 1 uses registrationBaseUrl2. Any
                // other value loads nothing into the web view.
                if (AppUtils.serverEnvironment == 0) {
                    // With the wizard active, only a lang parameter is appended to the base.
                    // Otherwise the registration page path and site filter are appended. Example:
                    // language 3, wizard off, environment 0 loads uatRegistrationUrl +
                    // "SoftwareTokenRegistrationWebView.aspx?site=" + allSitesFilter + "&lang=gb".
                    // A language code outside 1 to 3 loads nothing.
                    if (AppUtils.isWizardActive) {
                        if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 2) {
                            webView.loadUrl("" + AppUtils.uatRegistrationUrl + "&lang=big5");

                        } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 3) {
                            webView.loadUrl("" + AppUtils.uatRegistrationUrl + "&lang=gb");
                        } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 1) {
                            webView.loadUrl("" + AppUtils.uatRegistrationUrl + "&lang=eng");
                        }
                    } else {
                        if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 2) {
                            webView.loadUrl("" + AppUtils.uatRegistrationUrl + "SoftwareTokenRegistrationWebView.aspx?site=" + AppUtils.allSitesFilter
                                    + "&lang=big5");

                        } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 3) {
                            webView.loadUrl("" + AppUtils.uatRegistrationUrl + "SoftwareTokenRegistrationWebView.aspx?site=" + AppUtils.allSitesFilter
                                    + "&lang=gb");

                        } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 1) {

                            webView.loadUrl("" + AppUtils.uatRegistrationUrl + "SoftwareTokenRegistrationWebView.aspx?site=" + AppUtils.allSitesFilter
                                    + "&lang=eng");
                        }
                    }
                } else if (AppUtils.serverEnvironment == 1) {
                    // Same structure as the environment 0 branch, built on registrationBaseUrl2.
                    if (AppUtils.isWizardActive) {
                        if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 2) {
                            webView.loadUrl("" + AppUtils.registrationBaseUrl2 + "&lang=big5");

                        } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 3) {
                            webView.loadUrl("" + AppUtils.registrationBaseUrl2 + "&lang=gb");

                        } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 1) {
                            webView.loadUrl("" + AppUtils.registrationBaseUrl2 + "&lang=eng");
                        }
                    } else {
                        if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 2) {
                            webView.loadUrl("" + AppUtils.registrationBaseUrl2 + "SoftwareTokenRegistrationWebView.aspx?site=" + AppUtils.allSitesFilter
                                    + "&lang=big5");

                        } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 3) {
                            webView.loadUrl("" + AppUtils.registrationBaseUrl2 + "SoftwareTokenRegistrationWebView.aspx?site=" + AppUtils.allSitesFilter
                                    + "&lang=gb");

                        } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 1) {

                            webView.loadUrl("" + AppUtils.registrationBaseUrl2 + "SoftwareTokenRegistrationWebView.aspx?site=" + AppUtils.allSitesFilter
                                    + "&lang=eng");
                        }
                    }
                }
            }
        } else {
            mRegistrationView.findViewById(R.id.RegistrationBICLayout).setVisibility(View.VISIBLE);
        }
        if (AppUtils.appContext.getPackageName().equals("hk.com.lanberel.uo_bs.token")) {
            // this package shows the token fragment instead of the registration layouts
            mRegistrationView.findViewById(R.id.RegistrationBICLayout).setVisibility(View.GONE);
            mRegistrationView.findViewById(R.id.RegistrationWebViewLayout).setVisibility(View.GONE);
            mRegistrationView.findViewById(R.id.uobSgTokenView).setVisibility(View.VISIBLE);

            // A new TokenFragment replaces whatever is in the container each time this page is
            // shown. onBackPressed below never calls super, so the back key does not pop this back
            // stack entry.
            TokenFragment fragment = new TokenFragment();
            final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.uobSgTokenView, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        // With page "Q", this leaves only the help button visible and does not stop the camera.
        updateScannerState();
    }

    /**
     * Clears the three password inputs and shows the idle time divided by 60000; for example,
     * 300000 shows as 5.
     */
    private void resetSettingFields() {
        ((EditText) mSettingView.findViewById(R.id.oldPasswordEditText)).setText("");
        ((EditText) mSettingView.findViewById(R.id.newPasswordEditText)).setText("");
        ((EditText) mSettingView.findViewById(R.id.comfirmNewPasswordEditText)).setText("");
        Button idleSettingBtn = (Button) mSettingView.findViewById(R.id.IdleSettingEditView);
        // Null-checked because the settings view's layout may not contain this button.
        if (idleSettingBtn != null) {
            idleSettingBtn.setText("" + AppUtils.getInstance().getIdleTime(AppContextProvider.getContext()) / 60000);
        }
    }

    /**
     * First resets the header to help only, then adjusts it by page. "S" stops the camera; "P" and
     * "Z" stop it and show the edit button. "Q" changes nothing, so registration is the only
     * listed page where the camera is left running. Any other value keeps the reset state.
     */
    private void updateScannerState() {
        mainBackBtn.setVisibility(View.GONE);
        mainEditBtn.setVisibility(View.GONE);
        mainHelpBtn.setVisibility(View.VISIBLE);
        if (AppUtils.currentPage.equals("S")) {
            if (AppUtils.scannerView != null)
                AppUtils.scannerView.stopCamera();
        } else if (AppUtils.currentPage.equals("P")) {
            if (AppUtils.scannerView != null)
                AppUtils.scannerView.stopCamera();
            mainEditBtn.setVisibility(View.VISIBLE);
        } else if (AppUtils.currentPage.equals("Q")) {
            // nothing to change on the registration page
        } else if (AppUtils.currentPage.equals("Z")) {
            if (AppUtils.scannerView != null)
                AppUtils.scannerView.stopCamera();
            mainEditBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showSetting() {
        AppUtils.currentPage = "S";
        // Cleared when moving to settings or the pin list; showRegistration reads it to choose
        // which layouts to show.
        AppUtils.isSecureMode = false;
        mSettingView.setVisibility(View.VISIBLE);
        mPinListView.setVisibility(View.GONE);
        mRegistrationView.setVisibility(View.GONE);

        if (AppUtils.scannerView != null)
            AppUtils.scannerView.stopCamera();

        // ask the settings view to return to its main page
        if (!AppUtils.settingSubPage.equals("M")) {
            Intent showSettingMainIntent = new Intent();
            showSettingMainIntent.setAction("goBackToSettingMain");
            showSettingMainIntent.putExtra("goBackToSettingMain", "goBackToSettingMain");
            this.sendBroadcast(showSettingMainIntent);
        }

        // reset password inputs and timeout value
        resetSettingFields();

        updateScannerState();
    }

    public static LanberelFragmentMainActivity getInstance() {
        return mInstance;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // any touch restarts the idle timer
        if (event.getAction() == MotionEvent.ACTION_UP) {
            restartIdleTimer();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view lookups below depend on this layout being set first.
        setContentView(R.layout.lanberel_fragment_main);

        mSettingView = (LanberelSettingView) findViewById(R.id.view_setting);
        mPinListView = (FrameLayout) findViewById(R.id.view_pinlist);
        mRegistrationView = (LanberelRegistrationView) findViewById(R.id.view_register);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        mLogo = (ImageView) findViewById(R.id.fragment_main_logo);
        mainBackBtn = (ImageView) findViewById(R.id.main_back_btn);
        mainEditBtn = (ImageView) findViewById(R.id.main_edit_btn);
        mainHelpBtn = (ImageView) findViewById(R.id.main_help_btn);

        // init tag for edit button
        mainEditBtn.setTag(R.drawable.edit);

        // start with the pin list
        bottomNavigation.findViewById(R.id.action_pinlist).performClick();

        // serverEnvironment 0 shows the UAT logo, which matches the uatRegistrationUrl base used by
        // registration at that value.
        if (AppUtils.serverEnvironment == 0)
            mLogo.setImageDrawable(getResources().getDrawable(R.drawable.lanberel_apps_logo_uat));

        Bundle extras = getIntent().getExtras();
        // The tutorial dialog is shown only when the launching intent carries ShowTuto equal to
        // "Y".
        if (extras != null && extras.getString("ShowTuto").equals("Y")) {
            final Dialog dialog = new Dialog(LanberelFragmentMainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dismiss button is the only way to close it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.help_dialog);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            // Full-screen size is prepared from the dialog window's own attributes but applied
            // only after show().
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            WebView helpDialogWebView = (WebView) dialog.findViewById(R.id.webView_dialog);
            helpDialogWebView.getSettings().setJavaScriptEnabled(true);

            Button dismissButton = (Button) dialog.findViewById(R.id.btn_dialog);

            // Each language branch tries its first help URL and then its second. If neither is
            // reachable and no IOException is thrown, the web view loads nothing. A language code
            // outside 1 to 3, or an SDK level below 11, also loads nothing.
            if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 2) {
                final int version = Build.VERSION.SDK_INT;
                if (version >= 11) {
                    try {
                        // An unreachable first URL or an IOException from its check falls back to
                        // the second URL, and a second IOException loads the network problem page.
                        if (AppUtils.getInstance().isUrlReachable(AppUtils.helpBig5Url1)) {
                            helpDialogWebView.loadUrl(AppUtils.helpBig5Url1);
                        } else if (AppUtils.getInstance().isUrlReachable(AppUtils.helpBig5Url2)) {
                            helpDialogWebView.loadUrl(AppUtils.helpBig5Url2);
                        }
                    } catch (IOException e) {
                        try {
                            if (AppUtils.getInstance().isUrlReachable(AppUtils.helpBig5Url2)) {
                                helpDialogWebView.loadUrl(AppUtils.helpBig5Url2);
                            }
                        } catch (IOException ee) {
                            helpDialogWebView.loadUrl(AppUtils.networkProblemBig5Url);
                        }
                    }
                }
            } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 3) {
                final int version = Build.VERSION.SDK_INT;
                if (version >= 11) {
                    try {
                        if (AppUtils.getInstance().isUrlReachable(AppUtils.helpGbUrl1)) {
                            helpDialogWebView.loadUrl(AppUtils.helpGbUrl1);
                        } else if (AppUtils.getInstance().isUrlReachable(AppUtils.helpGbUrl2)) {
                            helpDialogWebView.loadUrl(AppUtils.helpGbUrl2);
                        }
                    } catch (IOException e) {
                        try {
                            if (AppUtils.getInstance().isUrlReachable(AppUtils.helpGbUrl2)) {
                                helpDialogWebView.loadUrl(AppUtils.helpGbUrl2);
                            }
                        } catch (IOException ee) {
                            helpDialogWebView.loadUrl(AppUtils.networkProblemGbUrl);
                        }
                    }
                }
            } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 1) {
                final int version = Build.VERSION.SDK_INT;
                if (version >= 11) {
                    try {
                        if (AppUtils.getInstance().isUrlReachable(AppUtils.helpEnUrl1)) {
                            helpDialogWebView.loadUrl(AppUtils.helpEnUrl1);
                        } else if (AppUtils.getInstance().isUrlReachable(AppUtils.helpEnUrl2)) {
                            helpDialogWebView.loadUrl(AppUtils.helpEnUrl2);
                        }
                    } catch (IOException e) {
                        try {
                            if (AppUtils.getInstance().isUrlReachable(AppUtils.helpEnUrl2)) {
                                helpDialogWebView.loadUrl(AppUtils.helpEnUrl2);
                            }
                        } catch (IOException ee) {
                            helpDialogWebView.loadUrl(AppUtils.networkProblemEnUrl);
                        }
                    }
                }
            }

            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //now that the dialog is set up, it's time to show it
            dialog.show();
            // Applied after show(), so the full-screen size takes effect on the window that is now
            // displayed.
            dialog.getWindow().setAttributes(layoutParams);
        }

        // Runs once here for the header state; the page methods called later in onCreate run it
        // again.
        updateScannerState();

        // The listener returns true for every item, so the tapped tab always becomes selected.
        // Items other than the three listed change no page.
        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        if (item.getItemId() == R.id.action_setting) {
                            showSetting();

                        } else if (item.getItemId() == R.id.action_pinlist) {
                            showPinList();

                        } else if (item.getItemId() == R.id.action_qrscanner) {
                            showRegistration();
                        }
                        return true;
                    }
                });

        mainBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header back button follows the same page logic as the hardware back key.
                onBackPressed();
            }
        });

        // listener for edit button, toggles its icon and broadcasts the click
        mainEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the icon and tag between edit and tick. For example, the first click
                // shows tick and the next shows edit again. The broadcast below is sent on every
                // click, after the toggle.
                if ((Integer) mainEditBtn.getTag() == R.drawable.edit) {
                    mainEditBtn.setTag(R.drawable.tick);
                    mainEditBtn.setImageDrawable(getResources().getDrawable(R.drawable.tick));
                } else if ((Integer) mainEditBtn.getTag() == R.drawable.tick) {
                    mainEditBtn.setTag(R.drawable.edit);
                    mainEditBtn.setImageDrawable(getResources().getDrawable(R.drawable.edit));
                }

                Intent intent = DebugLog.createIntent("mainEditBtnClick", "mainEditBtnClick", "mainEditBtnClick");
                sendBroadcast(intent);
            }
        });

        // Builds the same full-screen dialog as the tutorial, but it loads the help*WebUrl
        // addresses and installs a WebViewClient that handles links.
        mainHelpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(LanberelFragmentMainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.help_dialog);

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                WebView helpDialogWebView = (WebView) dialog.findViewById(R.id.webView_dialog);
                helpDialogWebView.getSettings().setJavaScriptEnabled(true);

                helpDialogWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // tel: links open the dialer and mailto: links open a compose screen;
                        // returning true stops the web view from loading them itself.
                        if (url.startsWith("tel:")) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                        if (url.startsWith("mailto:")) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }

                        // http and https links are loaded into this same view. false is returned
                        // for every URL that reaches this point, leaving it to the WebView.
                        if (url.startsWith("http:") || url.startsWith("https:"))
                            view.loadUrl(url);
                        return false;
                    }
                });

                Button dismissButton = (Button) dialog.findViewById(R.id.btn_dialog);

                // Same first URL, second URL and network problem page fallback as in the tutorial
                // dialog, using the web help URLs.
                if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 2) {
                    final int version = Build.VERSION.SDK_INT;
                    if (version >= 11) {
                        try {
                            if (AppUtils.getInstance().isUrlReachable(AppUtils.helpBig5WebUrl1)) {
                                helpDialogWebView.loadUrl(AppUtils.helpBig5WebUrl1);
                            } else if (AppUtils.getInstance().isUrlReachable(AppUtils.helpBig5WebUrl2)) {
                                helpDialogWebView.loadUrl(AppUtils.helpBig5WebUrl2);
                            }
                        } catch (IOException e) {
                            try {
                                if (AppUtils.getInstance().isUrlReachable(AppUtils.helpBig5WebUrl2)) {
                                    helpDialogWebView.loadUrl(AppUtils.helpBig5WebUrl2);
                                }
                            } catch (IOException ee) {
                                helpDialogWebView.loadUrl(AppUtils.networkProblemBig5Url);
                            }
                        }
                    }
                } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 3) {
                    final int version = Build.VERSION.SDK_INT;
                    if (version >= 11) {
                        try {
                            if (AppUtils.getInstance().isUrlReachable(AppUtils.helpGbWebUrl1)) {
                                helpDialogWebView.loadUrl(AppUtils.helpGbWebUrl1);
                            } else if (AppUtils.getInstance().isUrlReachable(AppUtils.helpGbWebUrl2)) {
                                helpDialogWebView.loadUrl(AppUtils.helpGbWebUrl2);
                            }
                        } catch (IOException e) {
                            try {
                                if (AppUtils.getInstance().isUrlReachable(AppUtils.helpGbWebUrl2)) {
                                    helpDialogWebView.loadUrl(AppUtils.helpGbWebUrl2);
                                }
                            } catch (IOException ee) {
                                helpDialogWebView.loadUrl(AppUtils.networkProblemGbUrl);
                            }
                        }
                    }
                } else if (AppUtils.getInstance().getLanguage(AppContextProvider.getContext()) == 1) {
                    final int version = Build.VERSION.SDK_INT;
                    if (version >= 11) {
                        try {
                            if (AppUtils.getInstance().isUrlReachable(AppUtils.helpEnWebUrl1)) {
                                helpDialogWebView.loadUrl(AppUtils.helpEnWebUrl1);
                            } else if (AppUtils.getInstance().isUrlReachable(AppUtils.helpEnWebUrl2)) {
                                helpDialogWebView.loadUrl(AppUtils.helpEnWebUrl2);
                            }
                        } catch (IOException e) {
                            try {
                                if (AppUtils.getInstance().isUrlReachable(AppUtils.helpEnWebUrl2)) {
                                    helpDialogWebView.loadUrl(AppUtils.helpEnWebUrl2);
                                }
                            } catch (IOException ee) {
                                helpDialogWebView.loadUrl(AppUtils.networkProblemEnUrl);
                            }
                        }
                    }
                }


                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View dialogView) {
                        dialog.dismiss();
                    }
                });

                //now that the dialog is set up, it's time to show it
                dialog.show();
                dialog.getWindow().setAttributes(layoutParams);
            }

        });

        // Starts the idle countdown as soon as the activity is created.
        restartIdleTimer();

        // The disclaimer fetches start only when userName is non-blank. Each runs on its own
        // thread at the same time as the other.
        if (!AppUtils.getInstance().isBlank(AppUtils.userName)) {
            final Thread tokenThread = new Thread(tokenFetchTask);
            tokenThread.start();
            final Thread tokenThread2 = new Thread(otherTokenFetchTask);
            tokenThread2.start();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // restore the current fragment mode
        if (AppUtils.currentPage.equals("Q")) {
            showRegistration();
            bottomNavigation.findViewById(R.id.action_qrscanner).performClick();

            // A non-blank registrationPageUrl is loaded directly into the registration web view in place of
            // the default layouts.
            if (!AppUtils.getInstance().isBlank(AppUtils.registrationPageUrl)) {
                mRegistrationView.findViewById(R.id.RegistrationWebViewLayout).setVisibility(View.VISIBLE);
                mRegistrationView.findViewById(R.id.RegistrationBICLayout).setVisibility(View.GONE);
                WebView webView = (WebView) mRegistrationView.findViewById(R.id.RegistrationWebViewView);
                webView.loadUrl(AppUtils.registrationPageUrl);
                AppUtils.getInstance().hideProgress(AppContextProvider.getContext());
            }
        } else if (AppUtils.currentPage.equals("S")) {
            showSetting();
            bottomNavigation.findViewById(R.id.action_setting).performClick();
        } else {
            // use pinlist as default fragmentMode
            showPinList();
        }
        // Reset only after the page is restored. Clearing isWaitingResponse lets a later timeout
        // in exitApp finish and relaunch at once.
        AppUtils.isWaitingResponse = false;
        AppUtils.isFingerprintEnabled = false;
        AppUtils.versionCheckPending = false;
        AppContextProvider.getContext();
        // Called last, after every flag above has been reset.
        AppUtils.onMainActivityCreated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set on destroy; onCreate and onResume clear it again.
        AppUtils.isFingerprintEnabled = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // While paused, exitApp skips its finish and relaunch, so a timeout during the pause only
        // resets the header and flags.
        AppUtils.isWaitingResponse = true;

        if (AppUtils.scannerView != null) {
            AppUtils.scannerView.stopCamera();
        }

        // Each view is null-checked. While paused, the pin list shows its placeholder with the
        // refreshing text and hides the user list.
        if (mPinListView.findViewById(R.id.null_user_list) != null) {
            mPinListView.findViewById(R.id.null_user_list).setVisibility(View.VISIBLE);
        }

        if (mPinListView.findViewById(R.id.user_list) != null) {
            mPinListView.findViewById(R.id.user_list).setVisibility(View.GONE);
        }
        if (mPinListView.findViewById(R.id.blank_list_textview) != null)
            ((TextView) mPinListView.findViewById(R.id.blank_list_textview)).setText(getResources().getString(R.string.refreshing));
        // cancelled when on pause
        AppUtils.pinPadMode = "C";
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Set on every restart, whether or not the session expired.
        AppUtils.isNetworkChecked = true;
        // leave the app if the idle timer expired while paused
        if (AppUtils.isWaitingResponse && AppUtils.sessionExpired) {
            // Worked trace: the timer expires while paused, exitApp skips finishing because
            // isWaitingResponse is true, and onFinish sets sessionExpired. On restart both flags
            // are true, so the flag is cleared first, because exitApp only finishes and relaunches
            // when isWaitingResponse is false.
            AppUtils.isWaitingResponse = false;
            this.exitApp();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared on resume, so an idle timeout from here on finishes and relaunches at once.
        AppUtils.isWaitingResponse = false;

        AppUtils.isFingerprintEnabled = false;

        // The stored retry URL is read by retryUrlNameKey and passed through
        // FallbackRequest.process. A non-empty result shows the download error dialog with code 3.
        AppUtils.pendingRetryUrl = new FallbackRequest(AppContextProvider.getContext()).process(AppUtils.getInstance().getStringPref(this, AppUtils.retryUrlNameKey));
        if (!AppUtils.pendingRetryUrl.equals("")) {
            mRegistrationView.showResultDialog(AppContextProvider.getContext(), false, getResources().getString(R.string.error_reg_download_token), 3);
        }

        // The click selects the pin list tab and runs showPinList through the navigation listener.
        if (AppUtils.isBackground) {
            bottomNavigation.findViewById(R.id.action_pinlist).performClick();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // setting -> setting main
        if (AppUtils.currentPage.equals("S")) {
            // On a settings sub-page, back returns to the settings main page by broadcast and
            // clears the fields. On the main page it goes to the pin list.
            if (!AppUtils.settingSubPage.equals("M")) {
                mainBackBtn.setVisibility(View.GONE);
                mainHelpBtn.setVisibility(View.VISIBLE);
                resetSettingFields();
                Intent showSettingMainIntent = new Intent();
                showSettingMainIntent.setAction("goBackToSettingMain");
                showSettingMainIntent.putExtra("goBackToSettingMain", "goBackToSettingMain");
                this.sendBroadcast(showSettingMainIntent);
            } else {
                showPinList();
                // Selects the tab, which also runs showPinList a second time through the listener.
                bottomNavigation.findViewById(R.id.action_pinlist).performClick();
            }

            // pinlist -> exit prompt
        } else if (AppUtils.currentPage.equals("P")) {
            // Back on the pin list never leaves directly; it asks through the logout dialog.
            AppUtils.getInstance().showLogoutDialog(this, getResources().getString(R.string.message_exit));

            // registration -> pinlist
        } else if (AppUtils.currentPage.equals("Q")) {
            showPinList();
            bottomNavigation.findViewById(R.id.action_pinlist).performClick();
        }
        // Every back press restarts the timer, including on pages that no branch above handles.
        restartIdleTimer();

    }

    private void showPinList() {
        AppUtils.currentPage = "P";
        // Leaving secure mode here means the next showRegistration picks layouts as if secure mode
        // were off.
        AppUtils.isSecureMode = false;
        mSettingView.setVisibility(View.GONE);
        mPinListView.setVisibility(View.VISIBLE);
        mRegistrationView.setVisibility(View.GONE);
        if (AppUtils.scannerView != null) {
            AppUtils.scannerView.stopCamera();
        }
        updateScannerState();
    }

    public void showMessage(Context context, String message) {
        // Not cancelable, so the user must tap OK; the OK listener does nothing beyond closing the
        // dialog.
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false).setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // do nothing
            }
        }).show();
    }

    /** The dialogs AccountModel asks for: 3 a scanned code that is no account, 12 remove the old app after an import. */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            return new AlertDialog.Builder(this).setMessage(R.string.error_qrcode_invalid).setPositiveButton(R.string.alert_ok_title, null).create();
        } else if (id == 12) {
            return new AlertDialog.Builder(this).setMessage(R.string.remove_old_app_dialog_message).setPositiveButton(R.string.remove_account_dialog_button_remove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Looks up the fragment in pinlist_main as an AccountModel and starts its
                    // oldAppUninstallIntent.
                    startActivity(((AccountModel) getFragmentManager().findFragmentById(R.id.pinlist_main)).oldAppUninstallIntent);
                }
            }).setNegativeButton(R.string.cancel, null).create();
        }
        // Ids other than 3 and 12 go to the platform default.
        return super.onCreateDialog(id);
    }

    public void restartIdleTimer() {
        // Cleared on each restart; only onFinish sets it true again.
        AppUtils.sessionExpired = false;
        if (idleTimer != null)
            idleTimer.cancel();

        // Counts down idleTimeoutMs in one second ticks, and the tick callback does nothing. For
        // example, 300000 ms expires five minutes after the last restart.
        idleTimer = new CountDownTimer(AppUtils.idleTimeoutMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // exitApp runs before sessionExpired is set, and the true value is what onRestart
                // later reads.
                idleTimer.cancel();
                exitApp();
                AppUtils.sessionExpired = true;
            }

        }.start();
    }

    public void exitApp() {
        // Resets the header, marks AccountModel inactive and clears any user marked for deletion.
        // This part runs whether or not the activity finishes.
        mainBackBtn.setVisibility(View.GONE);
        mainEditBtn.setVisibility(View.VISIBLE);
        AccountModel.isActive = false;

        // clear any pending user deletion
        AppUtils.getInstance().setUserToBeDelete("");

        String wc = "exitInApp - " + AppUtils.isFingerprintEnabled;
        // Only when no pause is pending does it finish and relaunch through the launcher intent
        // with FLAG_ACTIVITY_CLEAR_TOP. Otherwise the relaunch happens through onRestart.
        if (!AppUtils.isWaitingResponse) {
            this.finish();

            // relaunch the app from its launcher activity
            Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        }
    }
}
