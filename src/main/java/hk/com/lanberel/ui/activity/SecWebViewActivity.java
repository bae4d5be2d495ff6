/*
 * Shows a web page whose address arrives in the launching intent, in a WebView set up differently
 * per build package. onCreate picks zoom, title bar and multi-window handling from the package
 * name, may rewrite the URL's language segment and query, then loads it under a client that ties
 * the progress dialog to page loads and sends PDF links through an external viewer. Downloads go
 * to the system DownloadManager. For one package, when a second URL is also supplied, two parallel
 * OkHttp requests fill headerHtml and footerHtml, and each response re-renders the page through
 * getMergedHtml.
 */
package hk.com.lanberel.ui.activity;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.HttpClient2;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.ui.ExtendedActivity;

import java.io.IOException;

public class SecWebViewActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

    public static String CONTENT_URL_KEY = DebugLog.buildKey(new StringBuilder(), ".CONTENT_URL");
    public static String CONTENT_URL_EXTRA_KEY = DebugLog.buildKey(new StringBuilder(), ".CONTENT_URL_EXTRA");
    /**
     * EXTRA_URL and contentUrlKey hold the same key as CONTENT_URL_KEY, and EXTRA_URL_EXTRA holds
     * CONTENT_URL_EXTRA_KEY, so a caller may put the extra under either name.
     */
    public static String contentUrlKey = CONTENT_URL_KEY, EXTRA_URL = CONTENT_URL_KEY, EXTRA_URL_EXTRA = CONTENT_URL_EXTRA_KEY;
    WebView contentWebView;
    RelativeLayout titleLayout;
    Button backButton;
    /**
     * Set in onPageStarted when a PDF URL begins loading, so that onPageFinished dismisses the
     * dialog for a PDF only once per started load and then clears the flag.
     */
    boolean pdfPending = false;

    /**
     * headerHtml and footerHtml are written from the two OkHttp response callbacks and read
     * through getMergedHtml. mergedHtml keeps the last merge once both parts have arrived.
     */
    private String headerHtml=null,footerHtml=null,mergedHtml=null;

    // Puts the footer HTML in place of the header's closing body tag once both have arrived.
    public String getMergedHtml() {
        // Every "</body>" in the header is replaced and one is appended at the end, so header
        // "<body>A</body>" with footer "<p>F</p>" gives "<body>A<p>F</p></body>".
        if (headerHtml != null && footerHtml != null) {
            mergedHtml = headerHtml.trim().replace("</body>", footerHtml.trim())+"</body>";
        }

        // Before both parts arrive, this returns the header alone, or null when the header hasn't
        // arrived yet.
        return mergedHtml != null ? mergedHtml : headerHtml != null ? headerHtml : null;
    }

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

        contentWebView = (WebView) findViewById(R.id.contentWebView);
        titleLayout=(RelativeLayout)findViewById(R.id.sec_webview_title_layout);
        backButton=(Button)findViewById(R.id.sec_webview_backActionButton);

        // The dialog stays up until the WebViewClient below dismisses it on a finished page or on
        // an overridden non-PDF navigation.
        showProgressDialog();

        // One package gets the plain UiHelper WebView setup. Every other package gets the
        // zoom-enabled variant, which also receives this activity.
        if (getPackageName().toString().equals("hk.com.lanberel.posang.trade")){
            UiHelper.configureWebView(contentWebView);
        } else {
            UiHelper.configureWebViewWithZoom(contentWebView, SecWebViewActivity.this);

        }

        // Only this package shows the title bar with a working back button that closes the
        // activity. Otherwise the global showTitleBar flag shows the bar with its back button
        // hidden, or the bar is hidden entirely.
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
        } else if (ExtendedApplication.showTitleBar) {
            titleLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        final String xmlLang = AppLanguage.getInstance().getXMLMessageLanguageKey();

        // originurl keeps the URL exactly as passed in, before the language and query rewrites
        // applied to targetURL below.
        final String originurl = getIntent().getStringExtra(CONTENT_URL_KEY);
        String targetURL = getIntent().getStringExtra(CONTENT_URL_KEY);
        String targetURLExtra = getIntent().getStringExtra(CONTENT_URL_EXTRA_KEY);

        // For this package, pages under a big5 or tc path get zoom and JavaScript turned on, and
        // the path segment is switched to match the app language. Language 1 maps to the English
        // segment and 3 to the simplified one, while any other value keeps the original.
        if (getPackageName().toString().equals("hk.com.lanberel.posang.trade")){
            if (targetURL.contains("/big5/")) {
                contentWebView.getSettings().setBuiltInZoomControls(true);
                contentWebView.getSettings().setSupportZoom(true);
                contentWebView.getSettings().setUseWideViewPort(true);
                contentWebView.getSettings().setJavaScriptEnabled(true);
                contentWebView.getSettings().setDisplayZoomControls(true);

                if (AppLanguage.getInstance().getCurrentAppLangauge() == 1){
                    // With language 1, ".../big5/news.html" becomes ".../eng/news.html".
                    // String.replace changes every occurrence of the segment, not only the first.
                    targetURL = targetURL.replace("/big5/", "/eng/");
                }else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3){

                    targetURL = targetURL.replace("/big5/", "/gb/");
                }
            } else if (targetURL.contains("/tc/")) {
                contentWebView.getSettings().setBuiltInZoomControls(true);
                contentWebView.getSettings().setSupportZoom(true);
                contentWebView.getSettings().setUseWideViewPort(true);
                contentWebView.getSettings().setJavaScriptEnabled(true);
                contentWebView.getSettings().setDisplayZoomControls(true);

                if (AppLanguage.getInstance().getCurrentAppLangauge() == 1){

                    targetURL = targetURL.replace("/tc/", "/en/");
                }else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3){

                    targetURL = targetURL.replace("/tc/", "/sc/");
                }
            }
        } else if (getPackageName().toString().equals("hk.com.lanberel.fortu.trade")) {
            // With multiple windows supported, a page's request for a new window reaches
            // onCreateWindow. The handler answers with a fresh WebView that is never added to the
            // layout, and returning true tells the WebView the window was supplied.
            contentWebView.getSettings().setSupportMultipleWindows(true);
            contentWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(new WebView(view.getContext()));
                    resultMsg.sendToTarget();
                    return true;
                }
            });
        } else if (getPackageName().toString().equals("hk.com.lanberel.part.trade")) {
            // Same new-window handling as the branch above, for a second package.
            contentWebView.getSettings().setSupportMultipleWindows(true);
            contentWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(new WebView(view.getContext()));
                    resultMsg.sendToTarget();
                    return true;
                }
            });
        }

        // URLs mentioning ordertype or condition get the XML message language key appended through
        // DebugLog.appendLanguageParam.
        if (targetURL.contains("ordertype") || targetURL.contains("condition")) {
            targetURL = DebugLog.appendLanguageParam(targetURL, xmlLang);
        }

        String _targetURL = "_targetURL = " + targetURL;
        String _targetURL_org = "_targetURL_org = " + originurl;
        String _targetURLExtra = "_targetURLExtra = " + targetURLExtra;

        // Passing true clears the disk cache as well as memory, so the page is fetched fresh.
        contentWebView.clearCache(true);
        contentWebView.requestFocus();
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.loadUrl(targetURL);

        contentWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // A PDF URL dismisses the dialog only if onPageStarted flagged it. Every other
                // finished page always dismisses it.
                if (url.contains(".pdf")){
                    if (pdfPending){
                        dismissProgressDialog();
                        pdfPending = false;
                    }
                } else
                dismissProgressDialog();
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.contains(".pdf")){
                    // PDF loads show the dialog again because navigations after the first page
                    // would otherwise load without one.
                    showProgressDialog();
                    pdfPending = true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // PDF links are reloaded inside the same WebView through an external document
                // viewer, with the original URL appended as given.
                if (url.contains(".pdf")){
                    view.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + url);
                }else{
                    // Non-PDF links load in the same WebView. Returning true below means the
                    // system never handles them itself, and the dialog is dismissed at once.
                    view.loadUrl(url);
                    dismissProgressDialog();
                }
                return true;
            }
        });
        contentWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // URLUtil.isNetworkUrl accepts only http and https, so other schemes produce no
                // download.
                if (!URLUtil.isNetworkUrl(url)) {
                    return;
                }
                // The request is queued with the system DownloadManager, which shows a
                // notification during the download and after it completes, and the file is offered
                // to the media scanner.
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded
                        Toast.LENGTH_LONG).show();

            }
        });

        // Only for this package, and only when a second URL is supplied, the page is rebuilt from
        // two fetched parts. The main URL provides the header and the extra URL the footer, both
        // fetched in parallel.
        if (getPackageName().toString().equals("hk.com.lanberel.posang.trade")) {
            if (targetURLExtra != null) {
                // The rewritten target URL is also the base URL for loadDataWithBaseURL, so
                // relative links in the merged HTML resolve against it.
                final String baseURL = targetURL;

                try {
                    HttpClient2.getInstance().get(baseURL, new Callback() {
                        @Override
                        public void onFailure(final Call call, final IOException e) {

                        }

                        @Override
                        public void onResponse(final Call call, final Response response) throws IOException {
                            // A non-2xx response throws before headerHtml is set, so the page
                            // keeps whatever was last rendered.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }

                            try {
                                headerHtml = new String(response.body().bytes(), "UTF-8");


                                // The render is handed to runDelayed with 100. Whichever response
                                // arrives last finds both parts set and loads the merged page,
                                // while an earlier header-only arrival shows just the header.
                                ExtendedApplication.getInstance().runDelayed(100, new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            String mergedhtml = getMergedHtml();
                                            contentWebView.loadDataWithBaseURL(baseURL, mergedhtml, "text/html", "UTF-8", null);
                                        } catch (Throwable t) {

                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    HttpClient2.getInstance().get(targetURLExtra, new Callback() {
                        @Override
                        public void onFailure(final Call call, final IOException e) {

                        }

                        @Override
                        public void onResponse(final Call call, final Response response) throws IOException {
                            // Same non-2xx handling as for the header: footerHtml stays unset.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }

                            try {
                                footerHtml = new String(response.body().bytes(), "UTF-8");

                                // Rendering here follows the same path as the header callback and
                                // uses the same base URL.
                                ExtendedApplication.getInstance().runDelayed(100, new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            String mergedhtml = getMergedHtml();
                                            contentWebView.loadDataWithBaseURL(baseURL, mergedhtml, "text/html", "UTF-8", null);
                                        } catch (Throwable t) {

                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {

                }
            }
        }
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }

    /**
     * Returns false for every message type, so no action is handled here.
     */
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
