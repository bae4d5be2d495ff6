/*
 * Shows the token registration web page and watches its navigation for the final page. The
 * WebViewClient is a PageLoadDelayClient built with 30000; when a load stalls, onPageStalled stops
 * it and shows an error that exits the screen. A progress dialog appears at each page start,
 * except for final and error pages, and closes when the page finishes. When the page navigates to
 * one of the two FinalView URLs, the query values are rebuilt into a URI for
 * AuthenticatorHelper.authenticate. Only a true result stores the passcode from the intent in
 * AppSettings. The start URL is a system property with a language code added.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.LanberelAuthenticator.AuthenticatorHelper;
import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.PageLoadDelayClient;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.ui.ExtendedActivity;

import java.util.Set;

public class SetupPasscodeRegistrationActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener{

    private String passcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // The passcode from the previous step is kept only so it can be saved after a successful
        // authenticate.
        passcode = intent.getStringExtra("setup_passcode_input_passcode");

        final WebView webView =  findViewById(R.id.contentWebView);

        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new PageLoadDelayClient(30000) {

            @Override
            protected void onPageStalled(WebView view, String url, long timeElapsed) {
                Log.e("Alex", "Timeoutented");
                view.stopLoading();
                showErrorAndExit(SetupPasscodeRegistrationActivity.this,R.string.login_fringerprint_error_http_error);
            }
            @Override
            public void onPageFinished(WebView view,String url) {
                super.onPageFinished(view,url);
                dismissProgressDialog();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Pages whose URL contains the final view name or "Error" show no dialog, so an
                // error page is not hidden behind a spinner.
                if(!url.contains("SoftwareTokenRegistration_FinalView") &&!url.contains("Error"))
                    showProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean b = super.shouldOverrideUrlLoading(view, url);

                String s = "";
                s = "url = " + url;


                // Both final views are handled the same way; every other URL falls through to
                // return false.
                if(url.contains("SoftwareTokenRegistration_FinalView") ||
                        url.contains("SoftwareTokenRegistrationWithExtTradeSystem_FinalView")){

                    Uri uri = Uri.parse(url);
                    String qrCode = "";
                    String expiryDate = "";
                    String isGtsLiteUser = "";
                    String tokenOTPRefreshInterval = "";

                    Set<String> args = uri.getQueryParameterNames();

                    // Only four keys are read; unknown keys are ignored and missing ones stay
                    // empty strings.
                    for(String key : args){
                        String value = uri.getQueryParameter(key);
                        if(key.equals("qrCode"))
                            qrCode = value;
                        else if(key.equals("expiry_date"))
                            expiryDate = value;
                        else if(key.equals("isGtsLiteUser"))
                            isGtsLiteUser = value;
                        else if(key.equals("TokenOTPRefreshInterval"))
                            tokenOTPRefreshInterval = value;

                    }

                    // qrCode is the base and the other three values are added with "&", so qrCode
                    // must already hold a "?"; for example "a?s=1" becomes
                    // "a?s=1&expiry_date=E&isGtsLiteUser=Y&TokenOTPRefreshInterval=30".
                    String otpUrl = qrCode + "&expiry_date=" + expiryDate + "&isGtsLiteUser=" + isGtsLiteUser+
                            "&TokenOTPRefreshInterval=" +tokenOTPRefreshInterval;
                    Uri uri1 = Uri.parse(otpUrl);

                    // Returning true stops the WebView loading the URL itself, so it is loaded
                    // here so the final page still shows.
                    view.loadUrl(url);

                    // Global AppUtils state and the UUID are set before authenticate runs.
                    AppUtils.isRegistered = true;
                    AppUtils.currentSiteName = "";
                    AppUtils.getInstance().setUUID(SetupPasscodeRegistrationActivity.this);
                    boolean otpTokenValid=AuthenticatorHelper.getInstance()
                            .authenticate(SetupPasscodeRegistrationActivity.this,uri1);

                    // The passcode is saved only for a valid token; after that,
                    // SetupPasscodeActivity treats it as the stored passcode.
                    if(otpTokenValid){
                            AppSettings.getInstance().setFingerPrintPasscode(passcode);
                    }
                    return true;
                }
                // False lets the WebView load all other URLs normally.
                return false;
            }});



        // the broker's token registration page (setting boa.token.registration.url), in the app's language
        String registrationUrl = System.getProperty("boa.token.registration.url", "");
        // The code is appended directly to the property value: language 2 adds "big5", 3 adds
        // "gb", and any other value adds "eng".
        if(AppLanguage.getInstance().getCurrentAppLangauge() == 2){
            webView.loadUrl(registrationUrl + "big5");
        }
        else if(AppLanguage.getInstance().getCurrentAppLangauge() == 3){
            webView.loadUrl(registrationUrl + "gb");
        }
        else{
            webView.loadUrl(registrationUrl + "eng");
        }

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the drawer button stays hidden and the back button stays
        // visible after returning to this screen.
        getActionBarFragment().setLeftDrawerWithoutDrawerLayoutVisible(false);
        getActionBarFragment().setbackButtonWithoutDrawerLayoutVisible(true);
    }

    @Override
    public void initContent(Bundle savedInstanceState){
        //NOOP
    }


    @Override
    public int getLayoutResourceId(){
        return R.layout.activity_setup_passcode_registration;
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment){
        //NOOP
    }
    @Override
    public boolean handleAction(int anActionId, int anActionType, Object aData){
        //NOOP
        return false;
    }


}
