/*
 * Decides whether a failed token download can be kept for a later retry. send and process apply
 * the same rule: a non-blank http or https URL with a host comes back trimmed, and anything else
 * becomes "".
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.content.Context;
import android.net.Uri;

/**
 * Keeps a token download that failed so it can be retried: send gives what to store (under
 * AppUtils.retryUrlNameKey), process turns what was stored into the URL to retry, or "" when
 * nothing is pending.
 */
public class FallbackRequest {

    private final Context context;

    public FallbackRequest(Context context) {
        this.context = context;
    }

    /** The retry request to keep for url; "" when it is not a request that can be retried. */
    public String send(String url) {
        return isRetryUrl(url) ? url.trim() : "";
    }

    /** The URL of the pending retry kept in stored, or "". */
    public String process(String stored) {
        return isRetryUrl(stored) ? stored.trim() : "";
    }

    private boolean isRetryUrl(String url) {
        // Null or whitespace-only input is not a retry URL, so process returns "" when nothing was
        // stored.
        if (url == null || url.trim().length() == 0) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        // A URL such as "https:/x" parses with no host and is refused.
        return ("http".equals(scheme) || "https".equals(scheme)) && uri.getHost() != null;
    }
}
