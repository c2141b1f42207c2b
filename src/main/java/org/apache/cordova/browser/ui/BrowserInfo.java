package org.apache.cordova.browser.ui;

import org.apache.cordova.util.AppUrlUtils;

/**
 * What a page's URL asks of its browser page.
 */
public class BrowserInfo {
    private final String url;

    public BrowserInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * ZZCAppArg pageappearrefresh: reload each time the page comes back.
     */
    public boolean shouldRefreshOnResume() {
        // Decided entirely by AppUrlUtils from the URL; a null URL is passed on unchanged.
        return AppUrlUtils.shouldRefreshOnResume(url);
    }
}
