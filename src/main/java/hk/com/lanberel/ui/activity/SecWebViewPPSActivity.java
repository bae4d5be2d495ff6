/*
 * Opens a payment page in a WebView and closes itself when the page navigates back to the
 * configured home URL. onCreate reads the payment URL, currency and amount from the intent,
 * truncates the amount to a whole number and picks a language code. It passes these, with the
 * merchant values from ExtendedApplication and the session's client account code, to
 * WebServiceAuth.buildPpsAuthCode, then loads the URL with the result appended as the data
 * parameter. The title bar is always hidden, and the progress dialog follows each page start and
 * finish.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.WebServiceAuth;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.ui.ExtendedActivity;

public class SecWebViewPPSActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

    public static String PPS_URL_KEY = DebugLog.buildKey(new StringBuilder(), ".PPS_URL");
    public static String PPS_CCY_KEY = DebugLog.buildKey(new StringBuilder(), ".PPS_ccy");
    public static String PPS_AMOUNT_KEY = DebugLog.buildKey(new StringBuilder(), ".PPS_amount");
    /**
     * Any navigation whose URL contains this prefix ends the activity.
     */
    private static String homeUrl = "https://vendor.example/";

    @Override
    public int getLayoutResourceId() {

        return R.layout.activity_sec_webview;

    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WebView contentWebView = (WebView) findViewById(R.id.contentWebView);
        final RelativeLayout titleLayout=(RelativeLayout)findViewById(R.id.sec_webview_title_layout);
        final Button backButton=(Button)findViewById(R.id.sec_webview_backActionButton);

        titleLayout.setVisibility(View.GONE);

        contentWebView.clearCache(true);
        contentWebView.getSettings().setBuiltInZoomControls(true);
        contentWebView.getSettings().setSupportZoom(true);
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport is off while overview mode and zoom are on, and zoom is used through
        // gestures with the on-screen controls hidden.
        contentWebView.getSettings().setUseWideViewPort(false);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setDisplayZoomControls(false);
        contentWebView.setWebViewClient(new WebViewClient());
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        contentWebView.getSettings().setUserAgentString("user-agent-string");
        contentWebView.addJavascriptInterface(new Object(){
        }, "ok");

        contentWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Shown on every page start and dismissed on every finish, so redirects in the
                // payment flow each show the dialog briefly.
                showProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String view_url = view.getUrl();

                String view_msg = DebugLog.newMessage("view = ").append(view_url).toString();

                String url_msg = "url = " + url;

                // Returning false still lets the WebView load the URL itself. When the home URL is
                // reached, finish closes the screen as that load proceeds.
                if (url.contains(homeUrl)) finish();

                return false;
            }
        });

        final String ppsUrl = getIntent().getStringExtra(PPS_URL_KEY);
        String mercId = ExtendedApplication.testKey;
        String vKey = ExtendedApplication.testSecret;
        String clientId = SessionManager.getInstance().getClientAccCode();

        String ccy = getIntent().getStringExtra(PPS_CCY_KEY);
        String amount = getIntent().getStringExtra(PPS_AMOUNT_KEY);

        // Language 1 maps to "eng", 2 to "big5" and 3 to "gb". Any other value leaves lang empty.
        String lang = "";
        if (AppLanguage.getInstance().getCurrentAppLangauge() == 1){
            lang = "eng";
        }else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2){
            lang = "big5";
        }else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3){
            lang = "gb";
        }

        // The amount is parsed as a double and truncated toward zero before signing, so "1500.75"
        // is sent as "1500".
        Double dd = Double.parseDouble(amount);
        int rawAmount = dd.intValue();
        amount = "" + rawAmount;

        String ppsData = WebServiceAuth.getInstance().buildPpsAuthCode(mercId , vKey , clientId , ccy , amount , lang);

        // The payment URL is expected to already contain a query, since the auth code is joined
        // with "&data=".
        contentWebView.loadUrl(ppsUrl + "&data=" + ppsData);

        String ppsDataLog  = "ppsData = " + ppsData;
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }

    @Override
    public boolean handleAction(int messageType, int resultCode, Object data) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
