/*
 * A base WebViewClient that reports a page which started loading but did not finish within
 * delayMillis. onPageStarted posts a PageTimeoutTask on a Handler and sets pending. onPageFinished
 * removes that task and clears pending, so onPageStalled, which subclasses implement, runs only
 * when no finish arrives in time. The Handler binds to the looper of the thread that constructs
 * the client, so that thread must have one.
 */
package hk.com.lanberel;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class PageLoadDelayClient extends WebViewClient {

    private int errorCount;
    private final Handler handler = new Handler();
    final long delayMillis;

    private boolean pending = false;
    private Runnable pendingTimeout;

    public PageLoadDelayClient(long delayMillis){
        this.delayMillis = delayMillis;
    }


    /**
     * 这个函数在页面加载结束的时候调用
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Log.e("Morgan", new StringBuilder()
                .append("onPageFinished")
                .append(errorCount)
                .append(" ")
                .append(url)
                .toString());
        // Only onPageFinished clears pending. After a timeout has fired, the next start posts no
        // new timeout until a finish arrives.
        if(pending){
            handler.removeCallbacks(pendingTimeout);
            pending = false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.e("Morgan", new StringBuilder()
                .append("onPageStarted")
                .append(errorCount)
                .append(" ")
                .append(url)
                .toString());
        // While a load is pending, further starts neither post another timeout nor restart the
        // timer. A delay of zero or less sets pending but never posts a timeout.
        if(!pending){
            if(delayMillis > 0) {
                PageTimeoutTask timeout = new PageTimeoutTask(PageLoadDelayClient.this, view, url);
                handler.postDelayed(pendingTimeout = timeout, delayMillis);
            }
            pending = true;
        }
    }

    /**
     * 这个函数在页面加载错误的时候调用
     */
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error){
        super.onReceivedError(webView, request, error);
        errorCount = 0;
    }

    // Called when a started page has not finished loading within the delay.
    protected abstract void onPageStalled(WebView webView, String url, long timeout);
}
