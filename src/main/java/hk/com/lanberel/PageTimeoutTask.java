/*
 * A Runnable posted by PageLoadDelayClient; when the delay expires, it calls the owner's
 * onPageStalled with the view, the URL and the owner's delay.
 */
package hk.com.lanberel;

import android.webkit.WebView;

class PageTimeoutTask implements Runnable{

    final WebView view;
    final String url;
    final PageLoadDelayClient owner;

    PageTimeoutTask(PageLoadDelayClient owner, WebView webView, String failingUrl) {
        this.owner = owner;
        view = webView;
        url = failingUrl;
    }

    @Override public void run() {
        owner.onPageStalled(view, url, owner.delayMillis);
    }
}
