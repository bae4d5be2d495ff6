/*
 * Plain variant of the web view screen: it loads the URL from the intent's CONTENT_URL extra into
 * the WebView with no custom client, zoom setup or progress dialog. For one build package it shows
 * the title bar and wires the back button to close the screen, and for all others it hides the
 * bar.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.ui.ExtendedActivity;

public class SecWebViewActivity2 extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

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
        final RelativeLayout titleLayout=(RelativeLayout)findViewById(R.id.sec_webview_title_layout);
        final Button backButton=(Button)findViewById(R.id.sec_webview_backActionButton);

        // Only this package keeps the title bar visible. The null check lets layouts without the
        // back button still work.
        if (getPackageName().toString().equals("hk.com.lanberel.kdf.trade.de")) {
           titleLayout.setVisibility(View.VISIBLE);
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }else{
            titleLayout.setVisibility(View.GONE);
        }

        final String xmlLang = AppLanguage.getInstance().getXMLMessageLanguageKey();

        String targetURL = getIntent().getStringExtra(CONTENT_URL_KEY);

        // Passing true also clears the disk cache, so the page is fetched fresh.
        contentWebView.clearCache(true);
        contentWebView.loadUrl(targetURL);

        // The loaded URL is passed to DebugLog.logPair under the "_targetURL = " label.
        DebugLog.logPair("_targetURL = ", targetURL);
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
