package org.apache.cordova.tool;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import org.apache.cordova.util.AppUrlUtils;

/**
 * WeChat H5 pay in a web view. The pay page (wx.tenpay.com) loads in the web view and its
 * redirect_url is kept; the page's weixin:// link starts WeChat; when the pay page goes on to its
 * redirect_url, that page loads in the same web view (not as a new page).
 */
public class WXH5PayHandler {
    private static final String PAY_HOST = "wx.tenpay.com";

    private String mRedirectUrl;

    public static boolean isWXH5Pay(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Exact host only, case ignored. A subdomain, or a path containing the host, does not
        // match.
        return PAY_HOST.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Keeps the pay page's redirect_url.
     *
     * @return false: the web view loads the pay page itself
     */
    public boolean pay(String url) {
        // Replaced by each pay page. If it comes back null or empty, isRedirectUrl matches
        // nothing.
        mRedirectUrl = AppUrlUtils.getQueryParameter(url, "redirect_url");
        return false;
    }

    public boolean isRedirectUrl(String url) {
        // The prefix match also takes the redirect URL with more path or query appended.
        return !TextUtils.isEmpty(mRedirectUrl)
                && (AppUrlUtils.equalsUrl(mRedirectUrl, url) || url.startsWith(mRedirectUrl));
    }

    /**
     * Back from pay to the merchant's page.
     *
     * @return false: the web view loads the redirect page itself
     */
    public boolean redirect() {
        // Cleared so later loads of the same URL are no longer treated as the pay redirect.
        mRedirectUrl = null;
        return false;
    }

    public boolean isWXLaunchUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("weixin://");
    }

    /**
     * Starts WeChat with the pay page's weixin:// link.
     *
     * @return false when WeChat is not installed
     */
    public boolean launchWX(WebView view, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed to start an activity from a context that may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
