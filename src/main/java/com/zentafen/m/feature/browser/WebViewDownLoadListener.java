/*
 * Hands each web view download to another app: the URL goes to AppUrlUtils.loadUrlByExternalApp
 * with the activity given at construction, and the user agent, content disposition, MIME type and
 * length are unused.
 */
package com.zentafen.m.feature.browser;

import android.app.Activity;
import android.webkit.DownloadListener;

import com.zentafen.m.utils.AppUrlUtils;

/**
 * Web view downloads are handed to another app (browser or download manager).
 */
public class WebViewDownLoadListener implements DownloadListener {
    private final Activity mActivity;

    public WebViewDownLoadListener(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        AppUrlUtils.loadUrlByExternalApp(mActivity, url);
    }
}
