/*
 * Runs a questionnaire page in a WebView and watches every navigation the page makes. When a
 * navigated URL carries ayaction=rpqform, the activity reads its query values, finishes, and
 * broadcasts them in an app-local rpq_done_notification intent. Any value absent from the URL is
 * sent as an empty string. onResume adjusts the action bar so a back button shows instead of the
 * drawer control.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;

public class SecWebViewRPQActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

    public static String CONTENT_URL_KEY = DebugLog.buildKey(new StringBuilder(), ".CONTENT_URL");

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
        final RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.sec_webview_title_layout);
        final Button backButton = (Button) findViewById(R.id.sec_webview_backActionButton);

        titleLayout.setVisibility(View.GONE);

        contentWebView.clearCache(true);
        contentWebView.getSettings().setBuiltInZoomControls(true);
        contentWebView.getSettings().setSupportZoom(true);
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        contentWebView.getSettings().setUseWideViewPort(false);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setDisplayZoomControls(false);

        contentWebView.setWebViewClient(new WebViewClient());
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // This client replaces the plain one set just above and leaves page start and finish as
        // no-ops, so no progress dialog is shown.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String MarketGroup = "";
                String AssetClass = "";
                String ProductFamily = "";
                String ExoticDerivative = "";
                String RiskTolerance = "";

                String exoticDerivativeScore = "";
                String knowledgeAndExperienceTotalScore = "";
                String riskToleranceScore = "";
                String InvestmentStrategy = "";
                String RiskLevel = "";
                String RawInvestStrategy = "";
                String assetClassScore = "";
                String productFamilyScore = "";
                String PiAssessmentScore = "";

                String ayaction = "";

                String [] params = url.split("&");
                for (String str : params){

                    // Matching uses case-sensitive contains, so "AssetClass" does not match
                    // "assetClassScore". If several segments match a name, the last one wins.
                    if (str.contains("MarketGroup")){
                        // With limit -1, a trailing empty value is kept, so "RiskLevel=" gives an
                        // empty string. If a value holds another "=", only the part before it is
                        // taken.
                        String [] paramItem = str.split("=", -1);
                        if (paramItem[1] != null) MarketGroup = paramItem[1];
                    }

                    if (str.contains("AssetClass")){
                        String [] paramItem = str.split("=", -1);
                        if (paramItem[1] != null) AssetClass = paramItem[1];
                    }

                    if (str.contains("ProductFamily")){
                        String [] paramItem = str.split("=", -1);
                        if (paramItem[1] != null) ProductFamily = paramItem[1];
                    }

                    if (str.contains("ExoticDerivative")){
                        String [] paramItem = str.split("=", -1);
                        if (paramItem[1] != null) ExoticDerivative = paramItem[1];
                    }

                    if (str.contains("RiskTolerance")){
                        String [] paramItem = str.split("=", -1);
                        if (paramItem[1] != null) RiskTolerance = paramItem[1];
                    }

                    if (str.contains("exoticDerivativeScore")){
                        String [] paramItem = str.split("=", -1);
                        if (paramItem[1] != null) exoticDerivativeScore = paramItem[1];
                    }

                    if (str.contains("knowledgeAndExperienceTotalScore")){
                        String [] paramItem = str.split("=", -1);
                        if (paramItem[1]!= null) knowledgeAndExperienceTotalScore = paramItem[1];
                    }

                    if (str.contains("riskToleranceScore")){
                        String[] paramItem = str.split("=", -1);
                        if (paramItem[1]!= null) riskToleranceScore = paramItem[1];
                    }

                    if (str.contains("InvestmentStrategy")){
                        String[] paramItem = str.split("=", -1);
                        if (paramItem[1]!= null) InvestmentStrategy = paramItem[1];
                    }
                    if (str.contains("RiskLevel")){
                        String[] paramItem = str.split("=", -1);
                        if (paramItem[1]!= null) RiskLevel = paramItem[1];
                    }

                    if (str.contains("RawInvestStrategy")){
                        String[] paramItem = str.split("=", -1);
                        if (paramItem[1]!= null) RawInvestStrategy = paramItem[1];
                    }

                    if (str.contains("assetClassScore")){
                        String[] paramItem = str.split("=", -1);
                        if (paramItem[1]!= null) assetClassScore = paramItem[1];
                    }

                    if (str.contains("productFamilyScore")){
                        String[] paramItem = str.split("=", -1);
                        if (paramItem[1]!= null) productFamilyScore = paramItem[1];
                    }

                    if (str.contains("PiAssessmentScore")){
                        String[] paramItem = str.split("=", -1);
                        if (paramItem[1]!= null) PiAssessmentScore = paramItem[1];
                    }

                    if (str.contains("ayaction")){
                        String[] paramItem = str.split("=", -1);
                        if (paramItem[1]!= null) ayaction= paramItem[1];
                    }
                }

                // Only this action ends the questionnaire. Every other URL leaves all parsed
                // values unused.
                if (ayaction.equals("rpqform")){
                    // finish only schedules the activity to close, so the broadcast below is still
                    // built and sent in this call.
                    finish();

                    /* Send Broadcast Result */
                    Intent RPQDoneIntent = new Intent();
                    RPQDoneIntent.setAction("rpq_done_notification");
                    // setPackage limits delivery to receivers inside this app's own package.
                    RPQDoneIntent.setPackage(getPackageName());
                    RPQDoneIntent.putExtra("MarketGroup", MarketGroup);
                    RPQDoneIntent.putExtra("AssetClass", AssetClass);
                    RPQDoneIntent.putExtra("ProductFamily", ProductFamily);
                    RPQDoneIntent.putExtra("ExoticDerivative", ExoticDerivative);
                    RPQDoneIntent.putExtra("RiskTolerance", RiskTolerance);
                    RPQDoneIntent.putExtra("exoticDerivativeScore", exoticDerivativeScore);
                    RPQDoneIntent.putExtra("knowledgeAndExperienceTotalScore", knowledgeAndExperienceTotalScore);
                    RPQDoneIntent.putExtra("riskToleranceScore", riskToleranceScore);
                    RPQDoneIntent.putExtra("InvestmentStrategy", InvestmentStrategy);
                    RPQDoneIntent.putExtra("RiskLevel", RiskLevel);
                    RPQDoneIntent.putExtra("RawInvestStrategy", RawInvestStrategy);
                    RPQDoneIntent.putExtra("assetClassScore", assetClassScore);
                    RPQDoneIntent.putExtra("productFamilyScore", productFamilyScore);
                    RPQDoneIntent.putExtra("PiAssessmentScore", PiAssessmentScore);
                    sendBroadcast(RPQDoneIntent);
                }
                // Returning false lets the WebView load every URL itself, including the final
                // rpqform one.
                return false;
            }
        });

        // The questionnaire starts from the URL passed under CONTENT_URL_KEY, after the client
        // above is installed, so every navigation from the first page is inspected.
        final String url = getIntent().getStringExtra(CONTENT_URL_KEY);
        contentWebView.loadUrl(url);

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
        // These calls run on every resume, after the base class's own resume handling, so the
        // action bar shows a back button instead of the drawer control each time the screen
        // returns.
        getActionBarFragment().setLeftDrawerWithoutDrawerLayoutVisible(false);
        getActionBarFragment().setbackButtonWithoutDrawerLayoutVisible(true);
    }

}
