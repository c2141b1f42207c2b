package org.apache.cordova.browser.ui;

import android.text.TextUtils;
import android.webkit.URLUtil;

/**
 * Asks the page of one activity (by its hashCode) to reload, or to run a script when given a
 * "javascript:" URL.
 */
public class BrowserReloadEvent {
    public final int hash;
    /**
     * The script to run, without "javascript:"; null when the page is to reload.
     */
    public final String js;

    public BrowserReloadEvent(String reloadUrlOrJs, int hash) {
        this.hash = hash;
        // A URL of only the prefix leaves js empty. shouldReloadPage and shouldLoadJs are then
        // both false.
        this.js = URLUtil.isJavaScriptUrl(reloadUrlOrJs)
                ? reloadUrlOrJs.substring("javascript:".length()) : null;
    }

    public boolean shouldReloadPage() {
        return js == null;
    }

    public boolean shouldLoadJs() {
        return !TextUtils.isEmpty(js);
    }
}
