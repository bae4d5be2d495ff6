/*
 * Runs the software-token registration screen. The user either picks a site in a chooser or types
 * a BIC, and the registration web page then loads in a WebView. When that page navigates to a
 * final-view URL, its query becomes a registration URI: the encrypted key is decrypted, its expiry
 * is checked, and a token is downloaded over HTTP. When the user taps OK on the success dialog,
 * the token is decrypted and saved as an otpauth TOTP URI through AccountModel. The steps hand
 * data to each other through instance fields and static AppUtils fields, so handleRegistrationUri
 * must run before downloadSwToken, and downloadSwToken must succeed before completeRegistration.
 * Failed BIC mapping falls back from server 1 to server 2 and then to a locally mapped page; a
 * failed token download stores a fallback result and offers a retry.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.Html;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.uiview.SmsListener;
import hk.com.lanberel.uiview.SmsReceiver;
import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.LanberelAuthenticator.settings.ErrorWebViewClient;
import base.app.debug.util.DebugLog;
import common.net.ssl.factory.SslSocketFactories;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FrameLayout subclass whose three constructors all end in initialize, so the inflated child views
 * and the WebView client exist whichever constructor the layout system or code uses.
 */
public class LanberelRegistrationView extends FrameLayout {

    /**
     * The public view references are assigned by initialize from the inflated layout and shown or
     * hidden there and in the BIC and chooser handlers to switch between the entry step and the
     * web step.
     */
    public EditText bicEditText = null;
    public Button bicConfirmButton  = null;
    public LinearLayout webViewLayout  = null;
    public LinearLayout bicLayout  = null;
    public LinearLayout chooserLayout = null;
    public Button chooserButton  = null;
    public Button chooserConfirmButton  = null;
    public WebView webView  = null;
    /**
     * Guards the final-view handling in shouldOverrideUrlLoading so one registration starts per
     * visit: it is set when the final URL is first seen and cleared only when an OTP web view URL
     * loads again.
     */
    public boolean registrationHandled = false;

    /**
     * Copied from the registration URI in handleRegistrationUri and reused by downloadSwToken, so
     * the token request goes to the same scheme, host and path that the URI named.
     */
    protected String uriAuthority   = "";     // URI Authority
    protected String uriPath   = "";     // URI Path
    protected String uriScheme   = "";      // URI Scheme

    /**
     * Overwritten only when the registration URI carries these parameters, so otherwise a previous
     * registration's values remain; tokenOtpRefreshInterval becomes the period of the otpauth URI.
     */
    protected String isGtsLiteUser	= "";		// isGtsLiteUser
    protected String tokenOtpRefreshInterval	= "";		// TokenOTPRefreshInterval

    /**
     * Filled from the decrypted QR payload in parseRegistrationQr; a key that is absent from the
     * payload leaves the field null, and that value is then appended as text in the download URL.
     */
    protected String site	= "";		// site
    protected String clientAcc	= "";		// client account
    protected String expiryDate	= "";		// Expiry date(to determine QR code is expired or not)
    protected String maskedClientAcc	= "";		// masked_cacc

    /**
     * Filled from the JSON of a successful token download and kept until the success dialog's OK
     * calls completeRegistration; bioAccount becomes "" when the response has no bio_account.
     */
    protected String bioAccount	= "";		// bio_account
    protected String swToken	= "";		// sw_token
    protected String brokerName	= "";		// broker name
    protected String brokerImage	= "";		// broker image
    protected String brokerInfoUrl	= "";        // url 1
    protected String brokerInfoUrl2	= "";        // url 2
    protected String registrationId	= "";		// registration_id
    /**
     * The four URLs the site chooser loads from; initialize copies one of the hard-coded sets into
     * them by package name, and they stay "" when the package matches no set.
     */
    protected String securitiesUatUrl  = "";		// testing, securities site
    protected String securitiesProdUrl  = "";        // production, securities site
    protected String futuresUatUrl  = "";		// testing, futures site
    protected String futuresProdUrl  = "";		// production, futures site
    /**
     * Base32 text of the decrypted bio account, written by completeRegistration and read by the
     * success dialog for the broadcast it sends to the trading login page.
     */
    protected String decryptedBioAccountBase32 = "";


    /**
     * Hard-coded set 1 of the candidate URLs, used when the package name contains "uob"; every
     * candidate already carries a query string, which is why the chooser appends its lang
     * parameter with "&".
     */
    protected String securitiesUatUrl1 = "http://203.0.113.77/mts.web/Web2/front/ST/SoftwareTokenRegistrationWebView.aspx?site=UOB";                                          // testing, securities site
    protected String securitiesProdUrl1 = "https://securities-prod.example/mts.web/Web2/front/ST/SoftwareTokenRegistrationWebView.aspx?site=UOB";                                 // production, securities site

    protected String futuresUatUrl1 = "http://203.0.113.94/mts.web/Web2/front/ST/SoftwareTokenRegistrationWebView.aspx?site=UOBO";                                         // testing, futures site
    protected String futuresProdUrl1 = "https://derivatives-prod.example/mts.web/Web2/front/ST/SoftwareTokenRegistrationWebView.aspx?site=UOBO";      	               // production, futures site

    /**
     * Set 2, used for "css" packages; set 3 below is used for "kimeng" packages.
     */
    protected String securitiesUatUrl2 = "https://token-uat.example/mts.web/Web2/front/ST/SoftwareTokenRegistrationWebView.aspx?site=CSS";                                     // testing, securities site
    protected String futuresUatUrl2 = "https://futures-uat.example/mts.web/Web2/front/ST/SoftwareTokenRegistrationWebView.aspx?site=CSSF";                             // testing, futures site
    protected String securitiesProdUrl2 = "https://token-prod.example/mts.web/Web2/front/ST/SoftwareTokenRegistrationWebView.aspx?site=CSS";                                   // production, securities site
    protected String futuresProdUrl2 = "https://futures-prod.example/mts.web/Web2/front/ST/SoftwareTokenRegistrationWebView.aspx?site=CSSF";                                  // production, futures site

    protected String securitiesUatUrl3 = "http://gateway-uat.example/mts.web/Web2/front/st/SoftwareTokenRegistrationWebView.aspx?sitecode=KIMENG";                     // testing, stock
    protected String securitiesProdUrl3 = "https://gateway-prod.example/mts.web/Web2/front/st/SoftwareTokenRegistrationWebView.aspx?sitecode=KIMENG";                        // production, stock

    protected String futuresUatUrl3 = "http://gateway-uat.example/mts.web/Web2/front/st/clients/KIMENGF/SoftwareTokenRegistrationWebView.aspx?sitecode=KIMENGF";  // testing, future
    protected String futuresProdUrl3 = "https://gateway-prod.example/mts.web/Web2/front/st/clients/KIMENGF/SoftwareTokenRegistrationWebView.aspx?sitecode=KIMENGF";     // production, future

    public LanberelRegistrationView(Context context) {
        super(context);
        initialize();
    }

    public LanberelRegistrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LanberelRegistrationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Inflates the layout, looks up the child views, picks chooser or BIC mode, selects the URL
     * set and installs every listener. It must run before any other method, because they all reach
     * the views through these fields.
     */
    private void initialize() {
        // Inflating first attaches the children to this view, so the findViewById calls below can
        // find them.
        inflate(getContext(), R.layout.lanberel_view_registration, this);
        bicEditText = (EditText) findViewById(R.id.RegistrationBICEditText);
        bicConfirmButton = (Button) findViewById(R.id.RegistrationBICconfirmBtn);
        webViewLayout = (LinearLayout) findViewById(R.id.RegistrationWebViewLayout);
        bicLayout = (LinearLayout) findViewById(R.id.RegistrationBICLayout);
        chooserLayout = (LinearLayout) findViewById(R.id.RegistrationChooserLayout);
        chooserButton = (Button) findViewById(R.id.RegistrationChooserBtn);
        chooserConfirmButton = (Button) findViewById(R.id.RegistrationChooserconfirmBtn);
        webView = (WebView) findViewById(R.id.RegistrationWebViewView);

        // AllCaps upper-cases typed letters, so the BIC that requestBicMapping sends and stores as
        // currentSiteName is always upper case.
        bicEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // In locked mode the first two AppUtils.siteNames slots are overwritten with localized
        // labels, so that array needs at least two entries; the button starts on the securities
        // label, and confirm later compares its text against these same strings.
        if(AppUtils.isLocked){
            chooserLayout.setVisibility(View.VISIBLE);
            bicLayout.setVisibility(View.GONE);
            AppUtils.siteNames[0] = getContext().getString(R.string.registration_chooser_uob_securities);
            AppUtils.siteNames[1] = getContext().getString(R.string.registration_chooser_uob_futures);
            chooserButton.setText(AppUtils.siteNames[0]);
        }else{
            chooserLayout.setVisibility(View.GONE);
            bicLayout.setVisibility(View.VISIBLE);
        }

        // The checks run in order and the first match wins, so a package name that contains both
        // "uob" and "css" gets set 1; a package with none of the three keeps empty URLs.
        if(this.getContext().getPackageName().contains("uob")){
            this.securitiesUatUrl  = securitiesUatUrl1;
            this.securitiesProdUrl  = securitiesProdUrl1;
            this.futuresUatUrl  = futuresUatUrl1;
            this.futuresProdUrl  = futuresProdUrl1;
        }else if(this.getContext().getPackageName().contains("css")){
            this.securitiesUatUrl  = securitiesUatUrl2;
            this.securitiesProdUrl  = securitiesProdUrl2;
            this.futuresUatUrl  = futuresUatUrl2;
            this.futuresProdUrl  = futuresProdUrl2;
        }else if(this.getContext().getPackageName().contains("kimeng")){
            this.securitiesUatUrl  = securitiesUatUrl3;
            this.securitiesProdUrl  = securitiesProdUrl3;
            this.futuresUatUrl  = futuresUatUrl3;
            this.futuresProdUrl  = futuresProdUrl3;
        }

        // The tips text is HTML from a string resource. INVISIBLE rather than GONE keeps its space
        // in the layout for non-"uob" packages.
        TextView tv = (TextView) findViewById(R.id.RegistrationChooserView_tips);
        tv.setText(Html.fromHtml(getResources().getString(R.string.registration_chooser_uob_registration_tips)));
        if(this.getContext().getPackageName().contains("uob")){
            tv.setVisibility(View.VISIBLE);
        }else{
            tv.setVisibility(View.INVISIBLE);
        }

        // Index 0 selects the securities label and filter "UOB", index 1 the futures label and
        // "UOBO". allSitesFilter is later sent as app_site_id in downloadSwToken, and any other
        // index changes nothing.
        chooserButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showChooserDialog((Activity)getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        switch (i) {
                            case 0:
                                chooserButton.setText(AppUtils.siteNames[0]);
                                AppUtils.allSitesFilter = "UOB";
                                break;
                            case 1:
                                chooserButton.setText(AppUtils.siteNames[1]);
                                AppUtils.allSitesFilter = "UOBO";
                                break;
                        }
                    }
                });
            }
        });

        // Script is turned on for the registration pages and for the SMS listener below, which
        // fills the OTP field through evaluateJavascript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // ErrorWebViewClient receives AppUtils.retryIntervalMs and calls handleTimeout when a load
        // exceeds it; the timeout stops the load and shows a type -1 dialog, whose OK may open the
        // QR scanner.
        webView.setWebViewClient(new ErrorWebViewClient(AppUtils.retryIntervalMs) {
            @Override
            protected void handleTimeout(WebView view, String failingUrl, long timeoutIntervalMs) {
                Log.e("RegistrationView","Timeoutented");
                view.stopLoading();
                showResultDialog(getContext(), false, getResources().getString(R.string.error_http_error), -1);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppUtils.getInstance().hideProgress(getContext());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if(!url.contains("SoftwareTokenRegistration_FinalView") && !url.contains("Error")){
                    AppUtils.getInstance().showProgress(getContext());
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(final WebView view, final WebResourceRequest req, final WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                if(req.isForMainFrame()){
                    if(AppUtils.getInstance().getLanguage(getContext()) == 2){
                        view.loadUrl("file:///android_asset/network_problem_big5.html");
                    }else if(AppUtils.getInstance().getLanguage(getContext()) == 3){
                        view.loadUrl("file:///android_asset/network_problem_gb.html");
                    }else if(AppUtils.getInstance().getLanguage(getContext()) == 1){
                        view.loadUrl("file:///android_asset/network_problem_en.html");
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);

                DebugLog.log("url = ", url);

                AppUtils.lastUrl = url;
                // Both final-view variants end secure mode and read four query parameters; other
                // names are ignored and missing ones stay "".
                if(url.contains("SoftwareTokenRegistration_FinalView") || url.contains("SoftwareTokenRegistrationWithExtTradeSystem_FinalView")){
                    AppUtils.isSecureMode = false;

                    Uri _tempUri = Uri.parse(url);

                    String keySet = "";
                    String expiryDate = "";
                    String isGt = "";
                    String tokenOTP = "";
                    Set<String> nameSet = _tempUri.getQueryParameterNames();
                    for (String name : nameSet) {
                        String big5_gb_eng_value = _tempUri.getQueryParameter(name);
                        if(name.equals("qrCode")){
                            keySet = big5_gb_eng_value;
                        }else if(name.equals("expiry_date")){
                            expiryDate = big5_gb_eng_value;
                        }else if(name.equals("isGtsLiteUser")){
                            isGt = big5_gb_eng_value;
                        }else if(name.equals("TokenOTPRefreshInterval")){
                            tokenOTP = big5_gb_eng_value;
                        }
                    }

                    // handle the final page only once until the OTP page is shown again
                    if(!registrationHandled){
                        registrationHandled = true;
                        // The qrCode value is joined with the other three parameters into one URI
                        // string. handleRegistrationUri continues only if that URI has a non-blank
                        // key query parameter, so the qrCode value has to supply the scheme,
                        // authority, path and key itself.
                        String temp = DebugLog.join(keySet, "&expiry_date=", expiryDate,
                                "&isGtsLiteUser=", isGt).append("&TokenOTPRefreshInterval=").append(tokenOTP).toString();
                        Uri tempUri = Uri.parse(temp);
                        // Returning true below cancels the WebView's own navigation, so the final
                        // page is loaded here explicitly before registration processing starts.
                        view.loadUrl(url);
                        // fromTradingApp is false on this path, so the success dialog only
                        // finishes the host Activity and sends no broadcast.
                        handleRegistrationUri(getContext(), tempUri, false);
                    }
                    // true is returned even when the guard is already set, so repeated final-view
                    // URLs are consumed without starting a second download.
                    return true;
                }else if(url.contains("SoftwareTokenRegistration_OTPWebView")){
                    // Reaching the OTP page again re-arms the guard, so the next final-view URL
                    // starts a new registration.
                    registrationHandled = false;
                    AppUtils.isSecureMode = true;
                }
                // false lets the WebView load every other URL itself.
                return false;
            }
        });

        // Hides the chooser and compares the button text with the two label strings to pick
        // securities or futures. serverEnvironment 0 then picks the UAT URL and 1 the production
        // URL, and language 2, 3 or 1 picks big5, gb or eng. Each chosen URL, its lang suffix and
        // the WebView are handed to DebugLog.join; any other combination does nothing.
        chooserConfirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooserLayout.setVisibility(View.GONE);
                String selSite = chooserButton.getText().toString();
                if(selSite.equals(getContext().getResources().getString(R.string.registration_chooser_uob_securities))){
                    if (AppUtils.serverEnvironment == 0) {
                        if(AppUtils.getInstance().getLanguage(getContext()) == 2){
                            DebugLog.join(new StringBuilder(), securitiesUatUrl, "&lang=big5", webView);
                        }else if(AppUtils.getInstance().getLanguage(getContext()) == 3){
                            DebugLog.join(new StringBuilder(), securitiesUatUrl, "&lang=gb", webView);
                        }else if(AppUtils.getInstance().getLanguage(getContext()) == 1){
                            DebugLog.join(new StringBuilder(), securitiesUatUrl, "&lang=eng", webView);
                        }
                    } else if (AppUtils.serverEnvironment == 1) {
                        if(AppUtils.getInstance().getLanguage(getContext()) == 2){
                            DebugLog.join(new StringBuilder(), securitiesProdUrl, "&lang=big5", webView);
                        }else if(AppUtils.getInstance().getLanguage(getContext()) == 3){
                            DebugLog.join(new StringBuilder(), securitiesProdUrl, "&lang=gb", webView);
                        }else if(AppUtils.getInstance().getLanguage(getContext()) == 1){
                            DebugLog.join(new StringBuilder(), securitiesProdUrl, "&lang=eng", webView);
                        }
                    }
                }else if(selSite.equals(getContext().getResources().getString(R.string.registration_chooser_uob_futures))){
                    if (AppUtils.serverEnvironment == 0) {
                        if(AppUtils.getInstance().getLanguage(getContext()) == 2){
                            DebugLog.join(new StringBuilder(), futuresUatUrl, "&lang=big5", webView);
                        }else if(AppUtils.getInstance().getLanguage(getContext()) == 3){
                            DebugLog.join(new StringBuilder(), futuresUatUrl, "&lang=gb", webView);
                        }else if(AppUtils.getInstance().getLanguage(getContext()) == 1){
                            DebugLog.join(new StringBuilder(), futuresUatUrl, "&lang=eng", webView);
                        }
                    } else if (AppUtils.serverEnvironment == 1) {
                        if(AppUtils.getInstance().getLanguage(getContext()) == 2){
                            DebugLog.join(new StringBuilder(), futuresProdUrl, "&lang=big5", webView);
                        }else if(AppUtils.getInstance().getLanguage(getContext()) == 3){
                            DebugLog.join(new StringBuilder(), futuresProdUrl, "&lang=gb", webView);
                        }else if(AppUtils.getInstance().getLanguage(getContext()) == 1){
                            DebugLog.join(new StringBuilder(), futuresProdUrl, "&lang=eng", webView);
                        }
                    }
                }
            }
        });

        // The BIC is trimmed and progress is shown, then requestBicMapping starts with server 1
        // after a 200 ms delay through AppUtils.postDelayed2; an empty BIC is still sent.
        bicConfirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final String bic = bicEditText.getText().toString().trim();
                AppUtils.getInstance().showProgress(getContext());
                AppUtils.getInstance();
                AppUtils.postDelayed2(new Runnable() {
                    public void run() {
                        requestBicMapping(bic, 1);
                    }
                }, 200L);
            }
        });

        // Registers a process-wide listener on SmsReceiver, so an SMS arriving while this view
        // exists writes into its WebView.
        try{
            // Fill the OTP field of the registration page from a received SMS
            SmsReceiver.setListener(new SmsListener() {
                @Override
                public void onSmsReceived(String s) {
                    try{
                        // Tries a run of 8 digits, then 6, then 4, because extractOtp returns the
                        // first otpLen digits of any longer run. For example, an 8-digit code
                        // would also match the 6-digit search.
                        String OTP = extractOtp(s, 8);
                        if(OTP.equals("")){
                            OTP = extractOtp(s, 6);
                        }

                        if(OTP.equals("")){
                            OTP = extractOtp(s, 4);
                        }

                        // The extracted digits go into the page element with id otp; when no run
                        // is found, OTP is "" and the field is cleared.
                        webView.evaluateJavascript("javascript:document.getElementById('otp').value = '" + OTP + "';", null);
                    }catch (Exception ee) {
                        DebugLog.join("ee = ").append(ee.toString()).toString();
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.join("e = ").append(e.toString()).toString();
        }
    }

    // Process URI for Multi-activities function
    public void processRegistrationUri(Context mContext, Uri mUri) {
        handleRegistrationUri(mContext, mUri, true);
    }

    public String getDecrypted_bio_account_base32() {
        return this.decryptedBioAccountBase32;
    }

    public void setDecrypted_bio_account_base32(String decrypted_bio_account_base32) {
        this.decryptedBioAccountBase32 = decrypted_bio_account_base32;
    }

    // Process URI for Mobile Registration
    protected void handleRegistrationUri(Context mContext, Uri uri, boolean fromTradingApp) {
        this.uriAuthority   = uri.getAuthority();
        this.uriPath   = uri.getPath();
        this.uriScheme   = uri.getScheme();

        String tempKeySet	= "";
        Set<String> nameSet = uri.getQueryParameterNames();
        for (String name : nameSet) {
            String big5_gb_eng_value = uri.getQueryParameter(name);
            if(name.equals("key")){
                tempKeySet = big5_gb_eng_value;
            }else if(name.equals("isGtsLiteUser")){
                this.isGtsLiteUser = big5_gb_eng_value;
            }else if(name.equals("TokenOTPRefreshInterval")){
                this.tokenOtpRefreshInterval = big5_gb_eng_value;
            }
        }

        if (!AppUtils.getInstance().isBlank(tempKeySet)) {
            parseRegistrationQr(mContext, tempKeySet, fromTradingApp);
        }
    }

    /**
     * The key is decrypted with decryptBlowfish into an "&"-separated list of name=value pairs,
     * which fills site, clientAcc, expiryDate and maskedClientAcc before the expiry check decides
     * between downloading and a type -1 dialog.
     */
    protected void parseRegistrationQr(Context mContext, String key, boolean fromTradingApp) {
        // Decrypt QR param
        String value = AppUtils.getInstance().decryptBlowfish(key.trim());

        try {
            Map<String, String> m = new HashMap<String, String>();
            // Pairs without "=" or with an empty value are skipped, and only the text between the
            // first and second "=" is kept. For example, "site=A&cacc=B=C&x" gives site A and cacc
            // B. A repeated name keeps its last value.
            String[] value2	= value.trim().split("&");
            for(int i = 0; i < value2.length; i++){
                if(value2[0] != null){
                    String[] array2	= value2[i].split("=");
                    if(array2.length > 1) m.put(array2[0], array2[1]);
                }
            }

            String otp	= m.get("otp");
            this.site	= m.get("site");
            this.clientAcc	= m.get("cacc");
            this.expiryDate	= m.get("expiry_date");
            this.maskedClientAcc	= m.get("masked_cacc");

            // expiry_date must have 17 digits in yyyyMMddHHmmssSSS form and is read as GMT+8. If
            // it is missing or malformed, parse throws, and the catch only prints the trace, so
            // neither a download nor a dialog follows.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            TimeZone tz = TimeZone.getTimeZone("GMT+8");
            dateFormat.setTimeZone(tz);
            Date regDate = dateFormat.parse(expiryDate == null ? "" : expiryDate);
            Date today = new Date();

            // The token is downloaded only while the current time is strictly before the expiry;
            // otherwise the expired-QR dialog appears with type -1.
            if(today.before(regDate)){
                downloadSwToken(mContext, false, fromTradingApp);
            }else{
                showResultDialog(getContext(), false, getResources().getString(R.string.error_qrcode_expire), -1);
            }

        } catch (ParseException e) {
            e.printStackTrace();
            String errorMessage = "e = " + e.toString();
        }
    }

    /**
     * Builds the token request from the saved URI parts plus site_id, app_site_id (the chooser
     * filter), client_acc, expiry_date, the uuid from secure storage, device_id (Build.MODEL),
     * isGtsLiteUser and bic (the last requested BIC). It then fetches the URL synchronously and
     * routes the outcome to showResultDialog.
     */
    protected void downloadSwToken(Context mContext, boolean isRetry, boolean fromTradingApp) {

        String requestSwTokenURL = DebugLog.builder(DebugLog.join(
                new StringBuilder().append(this.uriScheme).append("://").append(this.uriAuthority), this.uriPath, "?"), "site_id=")
                .append(site).append("&").append("app_site_id=")
                .append(AppUtils.allSitesFilter).append("&").append("client_acc=")
                .append(clientAcc).append("&").append("expiry_date=")
                .append(expiryDate).append("&").append("uuid=")
                .append(AppUtils.getInstance().getSecureString(getContext(), AppUtils.uuidKey)).append("&")
                .append("device_id=").append(Build.MODEL).append("&")
                .append("isGtsLiteUser=").append(isGtsLiteUser).append("&")
                .append("bic=").append(AppUtils.currentSiteName).toString();

        // A retry from the type 3 dialog adds retry=true to the freshly built URL.
        if (isRetry) {
            requestSwTokenURL = DebugLog.appendString(requestSwTokenURL, "&retry=true");
        }

        // A non-empty AppUtils.pendingRetryUrl replaces the built URL entirely; that field must
        // not be null, because equals is called on it.
        String callURL = !AppUtils.pendingRetryUrl.equals("") ? AppUtils.pendingRetryUrl : requestSwTokenURL;

        int HttpResult;

        URL url = null;
        HttpURLConnection urlconnection = null;
        try {
            // Allows all operations under the current thread's StrictMode policy, so this
            // synchronous network call is not rejected by the thread policy.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Only spaces are percent-encoded; other characters in the parameter values go into
            // the URL as they are.
            callURL = callURL.replace(" ", "%20");
            String callUrlMessage = "callURL= " + callURL;

            url = new URL(callURL);

            urlconnection = (HttpURLConnection) url.openConnection();
            // 5 second connect and read timeouts. Redirects are not followed, so any 3xx reply
            // counts as not OK and takes the failure path.
            urlconnection.setReadTimeout(5000);
            urlconnection.setConnectTimeout(5000);
            urlconnection.setInstanceFollowRedirects(false);

            HttpResult = urlconnection.getResponseCode();
            if (HttpResult != HttpURLConnection.HTTP_OK) {
                String httpMessage = "HTTP not OK = " + urlconnection.getResponseCode();

                // When no pending retry URL is set, a FallbackRequest is sent with retry=true and
                // its result is saved under retryUrlNameKey; the success and type 3 dialog paths
                // later clear that preference.
                if (AppUtils.pendingRetryUrl.equals("")) {
                    FallbackRequest fr = new FallbackRequest(getContext());
                    String result_fr = fr.send(requestSwTokenURL + "&retry=true");
                    AppUtils.getInstance().saveStringPref(getContext(), AppUtils.retryUrlNameKey, result_fr);
                }
                showResultDialog(mContext, fromTradingApp, getResources().getString(R.string.error_reg_download_token), 3);
            } else {
                // The whole body is read into one string; line breaks are dropped, which leaves
                // JSON intact.
                InputStream in = urlconnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer strbuf = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    strbuf.append(line);
                }
                reader.close();
                in.close();

                String line_json = strbuf.toString();

                try {
                    JSONObject jsono = new JSONObject(line_json);
                    String code = jsono.getString("result_code");

                    AppUtils.getInstance().hideProgress(getContext());
                    // result_code "0" is success. bio_account is optional, but every other field
                    // read here is required, and getString throws JSONException for a missing one,
                    // which sends the response to the fallback path below. registration_datetime
                    // is only checked for presence.
                    if ("0".equals(code)) {                                                             // [Mobile Registration]
                        //  Check for bio_account first
                        String bio_account = "";
                        if (jsono.has("bio_account")) {
                            bio_account = jsono.getString("bio_account");
                        }

                        String sw_token = jsono.getString("sw_token");
                        String json_broker_name = jsono.getString("broker_name");
                        String json_broker_image = jsono.getString("broker_image");
                        String json_broker_info_url = jsono.getString("broker_info_url");
                        String json_broker_info_url2 = jsono.getString("broker_info_url2");
                        String json_registration_id = jsono.getString("registration_id");
                        jsono.getString("registration_datetime");

                        this.bioAccount = bio_account;
                        this.swToken = sw_token;
                        this.brokerName = json_broker_name;
                        this.brokerImage = json_broker_image;
                        this.brokerInfoUrl = json_broker_info_url;
                        this.brokerInfoUrl2 = json_broker_info_url2;
                        this.registrationId = json_registration_id;

                        String fromTradingMessage = "fromTradingApp = " + fromTradingApp;
                        // The downloaded values stay in fields until the user taps OK; only then
                        // does completeRegistration decrypt and save them.
                        showResultDialog(mContext, fromTradingApp, getResources().getString(R.string.message_new_pin_added), 0);

                    } else if ("1".equals(code)) {                                                      // [Mobile Registration]
                        String errMsg = jsono.getString("result_msg");
                        showResultDialog(getContext(), false, errMsg, 1);
                    }

                } catch (JSONException e_json) {
                    e_json.printStackTrace();
                    String jsonMessage = "JSON = " + e_json.toString();

                    if (AppUtils.pendingRetryUrl.equals("")) {
                        FallbackRequest fr = new FallbackRequest(getContext());
                        String result_fr = fr.send(requestSwTokenURL + "&retry=true");
                        AppUtils.getInstance().saveStringPref(getContext(), AppUtils.retryUrlNameKey, result_fr);
                    }
                    showResultDialog(mContext, fromTradingApp, getResources().getString(R.string.error_reg_download_token), 3);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            String ioMessage = "IOException1 = " + e.toString();

            if (AppUtils.pendingRetryUrl.equals("")) {
                FallbackRequest fr = new FallbackRequest(getContext());
                String result_fr = fr.send(requestSwTokenURL + "&retry=true");
                AppUtils.getInstance().saveStringPref(getContext(), AppUtils.retryUrlNameKey, result_fr);
            }
            showResultDialog(mContext, fromTradingApp, getResources().getString(R.string.error_reg_download_token), 3);
        } finally {
            // The connection is released on every path, including after errors.
            if (urlconnection != null)
                urlconnection.disconnect();
        }
    }

    /**
     * Decrypts the downloaded token in two stages, Base32-encodes the secret and bio account,
     * caches the broker details by registration id, and registers an otpauth TOTP URI with
     * AccountModel.
     */
    protected void completeRegistration(Context mContext, boolean fromTradingApp, String encrypted_pubtoken) {
        String decrypted_sw_token_token = "";
        DebugLog.log("*****Start AES", encrypted_pubtoken);

        String decrypted_sw_token_1st = "";
        String decrypted_bio_account = "";
        String key = "";

        // Both first-stage decryptions share one try block with AppUtils.sharedKey2. If the token
        // decryption throws, the bio account is never decrypted and both stay "".
        try {
            decrypted_sw_token_1st = AesCipher.decrypt(encrypted_pubtoken, AppUtils.sharedKey2);
            decrypted_bio_account = AesCipher.decrypt(this.bioAccount, AppUtils.sharedKey2);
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

        String bioAccountMessage = "*****decrypted_bio_account = " + decrypted_bio_account;
        String swTokenMessage = "*****decrypted_sw_token_1st" + decrypted_sw_token_1st;
        String[] decrypted_sw_token_1st_array = decrypted_sw_token_1st.split(",");

        // The first-stage plaintext must split on "," into exactly two parts: an account value and
        // a second ciphertext. With any other count the token secret stays "" and an empty secret
        // is encoded below.
        if (decrypted_sw_token_1st_array.length == 2) {
            DebugLog.join("*****firstArray").append(decrypted_sw_token_1st_array[0]).toString();
            String tokenClientAcc = decrypted_sw_token_1st_array[0];
            String pTokenArg1 = decrypted_sw_token_1st_array[1];

            // The second-stage key is made from the token's account value, the QR payload's
            // clientAcc and AppUtils.sharedKey4, separated by spaces; it decrypts only when both
            // account values are the ones the server used.
            key = DebugLog.builder(tokenClientAcc, " ").append(clientAcc).append(" ").append(AppUtils.sharedKey4).toString();
            DebugLog.log("*****key ", key);
            try {
                decrypted_sw_token_token = AesCipher.decrypt(pTokenArg1, key);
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

        String tokenDebugText = decrypted_sw_token_token + "*****";
        // Both values are Base32-encoded from their UTF-8 bytes. An empty input gives an empty
        // secret, since any failed decryption above leaves "".
        setDecrypted_bio_account_base32(Base32Encoder.encode(decrypted_bio_account.getBytes(Charset.forName("UTF-8"))));
        String decryptResult = Base32Encoder.encode(decrypted_sw_token_token.getBytes(Charset.forName("UTF-8")));
        // The label joins five fields with "&&"; for example clientAcc A1, site S, broker B, id R9
        // and masked A** give "A1&&S&&B&&R9&&A**". Null fields appear as "null".
        String data_string = this.clientAcc + "&&" + this.site + "&&" + this.brokerName + "&&" + this.registrationId + "&&" + this.maskedClientAcc;

        // Broker image, both URLs and the name are cached under registrationId and each map is
        // persisted with saveMap. A repeated registrationId overwrites its earlier entries.
        AppUtils.brokerImageCache.put(registrationId, brokerImage);
        AppUtils.urlCache.put(registrationId, brokerInfoUrl);
        AppUtils.brokerInfoUrl2Cache.put(registrationId, brokerInfoUrl2);
        AppUtils.brokerNameCache.put(registrationId, brokerName);
        DebugLog.appendPair(new StringBuilder().append("json_broker_info_url = "), brokerInfoUrl, "json_broker_info_url2 = ")
                .append(brokerInfoUrl2).toString();

        AppUtils.getInstance().saveMap(getContext(), AppUtils.mapImageKey, AppUtils.brokerImageCache);
        AppUtils.getInstance().saveMap(getContext(), AppUtils.mapUrlKey, AppUtils.urlCache);
        AppUtils.getInstance().saveMap(getContext(), AppUtils.mapUrl2Key, AppUtils.brokerInfoUrl2Cache);
        AppUtils.getInstance().saveMap(getContext(), AppUtils.mapNameKey, AppUtils.brokerNameCache);

        StringBuilder sb = new StringBuilder();
        sb.append("otpauth://totp/");                                                       // scheme + type
        DebugLog.join(sb, data_string, "?secret=", decryptResult, "&issuer=");              // label + secret
        DebugLog.join(sb, clientAcc, "&algorithm=", "SHA1", "&digits=");                    // issuer + algorithm

        String serial_otp_auth_result = sb.append("6").append("&period=").append(tokenOtpRefreshInterval).toString();

        String dataStringMessage = "data_string = " + data_string;
        Uri tempUri = Uri.parse(serial_otp_auth_result);
        // Before any account is registered, the two-argument registerUri is used and the screen
        // stays open. Afterwards the flagged form is used and the Activity is finished, which
        // requires an Activity context.
        if (!AppUtils.isRegistered) {
            AccountModel.getInstance().registerUri(getContext(), tempUri);
        } else {
            if (fromTradingApp) {
                AccountModel.getInstance().registerUri(mContext, true, tempUri);
                ((Activity) mContext).finish();
            } else {
                AccountModel.getInstance().registerUri(getContext(), false, tempUri);
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * Last fallback after both mapping servers fail: it uses the locally mapped base URL for the
     * BIC and appends the page name, site and a lang parameter for language code 2, 3 or 1. An
     * unmapped BIC shows a type 2 dialog instead.
     */
    public void loadDefaultBicPage(String bic) {
        if (!getBicUrl(bic).equals("")) {
            if(AppUtils.getInstance().getLanguage(getContext()) == 2){
                webView.loadUrl(getBicUrl(bic) + "SoftwareTokenRegistrationWebView.aspx?site=" + bic + "&lang=big5");
            }else if(AppUtils.getInstance().getLanguage(getContext()) == 3){
                webView.loadUrl(getBicUrl(bic) + "SoftwareTokenRegistrationWebView.aspx?site=" + bic + "&lang=gb");
            }else if(AppUtils.getInstance().getLanguage(getContext()) == 1){
                webView.loadUrl(getBicUrl(bic) + "SoftwareTokenRegistrationWebView.aspx?site=" + bic + "&lang=eng");
            }

            if (AppUtils.isDebug) {
                Toast.makeText(getContext(), DebugLog.join("BIC mapping Server : Default\n\n\n").append(getBicUrl(bic)).toString(),
                        Toast.LENGTH_LONG).show();
            }

            // The keyboard is hidden and the entry layout swapped for the web layout only after a
            // load has started; progress is then hidden by onPageFinished.
            hideKeyboard();
            webViewLayout.setVisibility(View.VISIBLE);
            bicLayout.setVisibility(View.GONE);

        } else {
            showResultDialog(getContext(), false, getResources().getString(R.string.error_reg_bic_no_connection), 2);
            AppUtils.getInstance().hideProgress(getContext());
        }
    }

    /**
     * Resolves a BIC to registration URLs by calling a mapping server. Server 1 failing calls this
     * method again with server 2, and server 2 failing falls to loadDefaultBicPage, so the
     * recursion is at most two levels deep.
     */
    public void requestBicMapping(String bic, int whichServer) {
        // The BIC is stored before any request, so the later token download sends it as bic even
        // when only the default page could be loaded.
        AppUtils.currentSiteName = bic;
        String callURL = "";
        if (whichServer == 1) {
            callURL = DebugLog.join(new StringBuilder(), AppUtils.siteMappingUrl1, bic);        // Server 1
        } else {
            callURL = DebugLog.join(new StringBuilder(), AppUtils.siteMappingUrl2, bic);        // Server 2
        }

        // The entry field is cleared at once, so a failed attempt needs the BIC typed again.
        bicEditText.setText("");

        HttpURLConnection urlconnection = null;
        int HttpResult = 0;
        URL url = null;
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            url = new URL(callURL.trim());

            // The host is matched by substring against each AppUtils.allowedDomains entry. The
            // first match opens an HTTPS connection using the socket factory that
            // SslSocketFactories returns for that host, and with no match a plain connection is
            // opened below.
            for (String allowedDomain : AppUtils.allowedDomains) {
                if(url.getHost().contains(allowedDomain)){
                    urlconnection = (HttpsURLConnection) url.openConnection();
                    url.getHost();
                    SSLSocketFactory sf = SslSocketFactories.getInstance().getSocketFactory(url.getHost());
                    ((HttpsURLConnection) urlconnection).setSSLSocketFactory(sf);
                    break ;
                }
            }

            if(urlconnection == null){
                urlconnection = (HttpURLConnection) url.openConnection();
            }

            // Timeouts are 2.5 seconds, half those of the token download, so the worst case for
            // both mapping servers is about the same as one download attempt.
            urlconnection.setReadTimeout(2500);
            urlconnection.setConnectTimeout(2500);
            urlconnection.setInstanceFollowRedirects(false);

            HttpResult = urlconnection.getResponseCode();
            if (HttpResult != HttpURLConnection.HTTP_OK) {
                String httpMessage = "HTTP not OK = " + urlconnection.getResponseCode();

                if (whichServer == 1) {                                                                             //  retry server 2
                    requestBicMapping(bic, 2);
                } else {                                                                                            //  error case
                    loadDefaultBicPage(bic);
                }
            } else {
                InputStream in = urlconnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer strbuf = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    strbuf.append(line);
                }
                reader.close();
                in.close();
                String line_json = strbuf.toString();

                try {
                    JSONObject json = new JSONObject(line_json);
                    String code = json.getString("result_code");
                    AppUtils.getInstance().hideProgress(getContext());
                    // On code "0", both returned URLs are decrypted with decryptBlowfish into
                    // static AppUtils fields and extended with page, site and lang. The type 1 and
                    // type 3 dialogs later reload the registration page from these fields.
                    if ("0".equals(code)) {                                                                         // BIC mapping success
                        String prod_url = json.getString("prod_url");
                        String uat_url = json.getString("uat_url");

                        AppUtils.prodRegistrationUrl = AppUtils.getInstance().decryptBlowfish(prod_url);
                        AppUtils.uatRegistrationUrl = AppUtils.getInstance().decryptBlowfish(uat_url);
                        String productionPathMessage = "CommonUtil.productionPath = " + AppUtils.prodRegistrationUrl;
                        String uatPathMessage = "CommonUtil.uatPath = " + AppUtils.uatRegistrationUrl;

                        if(AppUtils.getInstance().getLanguage(getContext()) == 2){
                            AppUtils.prodRegistrationUrl = AppUtils.prodRegistrationUrl.trim() + "SoftwareTokenRegistrationWebView.aspx?site=" + bic + "&lang=big5";
                            AppUtils.uatRegistrationUrl = AppUtils.uatRegistrationUrl.trim() + "SoftwareTokenRegistrationWebView.aspx?site=" + bic + "&lang=big5";
                        }else if(AppUtils.getInstance().getLanguage(getContext()) == 3){
                            AppUtils.prodRegistrationUrl = AppUtils.prodRegistrationUrl.trim() + "SoftwareTokenRegistrationWebView.aspx?site=" + bic + "&lang=gb";
                            AppUtils.uatRegistrationUrl = AppUtils.uatRegistrationUrl.trim() + "SoftwareTokenRegistrationWebView.aspx?site=" + bic + "&lang=gb";
                        }else if(AppUtils.getInstance().getLanguage(getContext()) == 1){
                            AppUtils.prodRegistrationUrl = AppUtils.prodRegistrationUrl.trim() + "SoftwareTokenRegistrationWebView.aspx?site=" + bic + "&lang=eng";
                            AppUtils.uatRegistrationUrl = AppUtils.uatRegistrationUrl.trim() + "SoftwareTokenRegistrationWebView.aspx?site=" + bic + "&lang=eng";
                        }

                        // serverEnvironment 0 loads the UAT URL and 1 the production URL; the
                        // debug toasts also name which mapping server answered.
                        if (AppUtils.serverEnvironment == 0) {
                            webView.loadUrl(AppUtils.uatRegistrationUrl);
                            if (AppUtils.isDebug) {
                                if (whichServer == 1) {
                                    Toast.makeText(getContext(), "BIC mapping Server : 1\n\n\n" + AppUtils.uatRegistrationUrl,
                                            Toast.LENGTH_LONG).show();
                                } else if (whichServer == 2) {
                                    Toast.makeText(getContext(), "BIC mapping Server : 2\n\n\n" + AppUtils.uatRegistrationUrl,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (AppUtils.serverEnvironment == 1) {
                            webView.loadUrl(AppUtils.prodRegistrationUrl);
                            if (AppUtils.isDebug) {
                                if (whichServer == 1) {
                                    Toast.makeText(getContext(), "BIC mapping Server : 1\n\n\n" + AppUtils.prodRegistrationUrl,
                                            Toast.LENGTH_LONG).show();
                                } else if (whichServer == 2) {
                                    Toast.makeText(getContext(), "BIC mapping Server : 2\n\n\n" + AppUtils.prodRegistrationUrl,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        hideKeyboard();
                        webViewLayout.setVisibility(View.VISIBLE);
                        bicLayout.setVisibility(View.GONE);
                    } else if ("1".equals(code)) {                                                                 //  Input Valid Site_ID Error Case
                        showResultDialog(getContext(), false, getResources().getString(R.string.error_reg_input_valid_code), 2);
                    }
                } catch (JSONException e_json) {
                    e_json.printStackTrace();
                    String jsonMessage = "JSON = " + e_json.toString();
                    showResultDialog(getContext(), false, getResources().getString(R.string.error_http_error), 1);
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
            String ioMessage = "IOException2 = " + e.toString();

            if (whichServer == 1) {                                                                             //  retry server 2
                requestBicMapping(bic, 2);
            } else {                                                                                            //  error case
                loadDefaultBicPage(bic);
            }
        } finally {
            if (urlconnection != null)
                urlconnection.disconnect();
        }
    }

    /*
     * type 0 = registration success, 1 = registration failure, 2 = input error,
     * 3 = token download failure with retry, -1 = expired QR code or timeout
     */
    public void showResultDialog(final Context mContext, final boolean fromTradingApp, final String message, final int type) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
        builder1.setMessage(message);
        builder1.setCancelable(false);
        if(type == 0){
            builder1.setTitle(getResources().getString(R.string.message_register_success));
        }else if(type == 1){
            builder1.setTitle(getResources().getString(R.string.message_register_fail));
        }else  if(type == 3){
            builder1.setTitle(getResources().getString(R.string.message_register_fail));
        }
        builder1.setPositiveButton(type == 3 ? R.string.alert_cancel_title : R.string.alert_ok_title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        // completeRegistration must run before the broadcast is built, because it
                        // sets the Base32 bio account that the intent carries. Clearing
                        // retryUrlNameKey discards any earlier fallback result.
                        if (type == 0) {                // Success case
                            AppUtils.getInstance().saveStringPref(getContext(), AppUtils.retryUrlNameKey, "");
                            completeRegistration(mContext, fromTradingApp, swToken);

                            AppUtils.getInstance().hideProgress(LanberelRegistrationView.this.getContext());
                            if (fromTradingApp) {
                                Intent intent = DebugLog.createIntent("sendToLoginPage", "sendToLoginPage", "sendToLoginPage");
                                intent.putExtra("trading_bioAccount_base32", getDecrypted_bio_account_base32());
                                intent.putExtra("trading_key_client_acc", clientAcc);
                                LanberelRegistrationView.this.getContext().sendBroadcast(intent);
                            }
                        } else if (type == 1) {         // Fail, text
                            // Types 1 and 3 reload the mapped registration URL for the current
                            // environment, so the user starts that site's flow again; type 3 also
                            // clears the saved fallback result.
                            if (AppUtils.serverEnvironment == 0) {
                                webView.loadUrl(AppUtils.uatRegistrationUrl);
                            } else if (AppUtils.serverEnvironment == 1) {
                                webView.loadUrl(AppUtils.prodRegistrationUrl);
                            }
                            AppUtils.getInstance().hideProgress(getContext());
                        }else if (type == 3) {          // Back to fail Page
                            if (AppUtils.serverEnvironment == 0) {
                                webView.loadUrl(AppUtils.uatRegistrationUrl);
                            } else if (AppUtils.serverEnvironment == 1) {
                                webView.loadUrl(AppUtils.prodRegistrationUrl);
                            }

                            AppUtils.getInstance().saveStringPref(getContext(), AppUtils.retryUrlNameKey, "");
                            AppUtils.getInstance().hideProgress(getContext());
                        } else if (type == -1 && !AppUtils.getInstance().isBlank(AppUtils.siteMappingUrl1)) {
                            ((Activity) getContext()).findViewById(R.id.action_qrscanner).performClick();
                        }
                    }
                });

        // Retry shows progress and runs downloadSwToken with isRetry true after 200 ms.
        // pendingRetryUrl, if set, still takes precedence over the rebuilt URL.
        if(type == 3) {
            builder1.setNegativeButton(R.string.alert_ok_retry, new DialogInterface.OnClickListener() {            // Retry download
                public void onClick(DialogInterface d, int id) {
                    AppUtils.getInstance().showProgress(LanberelRegistrationView.this.getContext());
                    AppUtils.getInstance();
                    AppUtils.postDelayed2(new Runnable() {
                        public void run() {
                            downloadSwToken(mContext, true, fromTradingApp);
                        }
                    }, 200L);
                }
            });
        }

        builder1.show();
    }

    /**
     * Returns the first otpLen consecutive digits found, or "". A digit is counted only when the
     * next character is a digit, a space or the end of the text, and a non-digit before a digit or
     * space restarts the count. Tracing "a 123456" with otpLen 6: the space and the "1" reset the
     * count, each later digit adds the one before it, and the end adds the last "6", giving
     * "123456". In "PIN 123456." the final "." resets the count, so the result is "".
     */
    public String extractOtp(String str, int otpLen) {
        String s = "";
        String s_prev = "";
        for(int i = 0; i <= str.length(); i++) {
            if(i == str.length() || AppUtils.getInstance().isNumeric(Character.toString(str.charAt(i))) || Character.toString(str.charAt(i)).equals(" ")){
                int k = i -1 ;
                if(k >= 0){
                    if(AppUtils.getInstance().isNumeric(Character.toString(str.charAt(k)))){
                        s_prev = Character.toString(str.charAt(k)) ;
                        s = DebugLog.join(s).append(s_prev).toString();

                        if(s.length() == otpLen){
                            return s;
                        }
                    }else{
                        s = "";
                        s_prev = "";
                    }
                }
            }
        }
        return "";
    }


    /**
     * Does nothing when no view has focus, and casts the context to Activity, so this view must
     * live in an Activity.
     */
    public void hideKeyboard() {
        if (((Activity) getContext()).getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Returns the locally mapped base URL for the BIC, or "" when AppUtils has no mapping;
     * loadDefaultBicPage treats "" as no connection.
     */
    public String getBicUrl(String bic) {
        String result = "";

        if (AppUtils.getInstance().getMappedSite(bic) != null)
            result = AppUtils.getInstance().getMappedSite(bic);
        return result;
    }


    /**
     * Copies AppUtils.siteNames into an array for a Holo-themed list dialog; the listener receives
     * the tapped index, which the chooser button handler maps to a site filter.
     */
    public void showChooserDialog(Activity activity, DialogInterface.OnClickListener listener) {

        String mw[] = new String[AppUtils.siteNames.length];
        for (int i = 0; i < AppUtils.siteNames.length; i++) {
            mw[i] = AppUtils.siteNames[i];
        }

        AlertDialog.Builder listBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Dialog);
        listBuilder.setItems(mw, listener);
        listBuilder.show();
    }
}
