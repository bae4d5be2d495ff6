/*
 * Turns two kinds of page-load failure into one onLoadError callback for subclasses: a stall that
 * PageLoadDelayClient reports through onPageStalled, and an error from
 * WebViewClient.onReceivedError. For a stall the description is "timeout: " plus the URL and the
 * delay is the stall's timeout.
 */
package hk.com.lanberel.LanberelAuthenticator.settings;

import android.webkit.WebView;

import hk.com.lanberel.PageLoadDelayClient;

/**
 * WebViewClient that reports a page which does not finish loading within retryIntervalMs, and
 * pages that fail to load, through onLoadError.
 */
public class ErrorWebViewClient extends PageLoadDelayClient {

    private final long retryIntervalMs;

    public ErrorWebViewClient(long retryIntervalMs) {
        super(retryIntervalMs);
        this.retryIntervalMs = retryIntervalMs;
    }

    @Override
    protected void onPageStalled(WebView webView, String url, long timeout) {
        handleTimeout(webView, url, timeout);
    }

    /** Called when the page has not finished loading in time; reports it as a load error. */
    protected void handleTimeout(WebView view, String failingUrl, long timeoutIntervalMs) {
        onLoadError(view, "timeout: " + failingUrl, timeoutIntervalMs);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Received errors carry no timeout of their own, so the interval given to the constructor
        // is passed as the delay.
        onLoadError(view, description, retryIntervalMs);
    }

    /** Called when a page fails to load or times out. */
    protected void onLoadError(WebView webView, String description, long delay) {
    }
}
