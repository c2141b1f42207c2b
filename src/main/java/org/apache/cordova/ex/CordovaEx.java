/*
 * Process-wide holder for settings used by the Cordova engine integration. One eagerly created
 * instance, reached through getInstance, stores the Application, host URL, user agent and argument
 * name through chainable setters that return that same instance. The static ignoreWebViewSslError
 * resolves a WebView SSL error by posting either a cancel or a proceed/cancel dialog to the
 * WebView's thread.
 */
package org.apache.cordova.ex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import java.util.Objects;

public class CordovaEx {

    /**
     * belows for cordova engine integration
     */
    private static final CordovaEx sCordovaEx = new CordovaEx();
    private Application app;

    public String cordovaJs;

    private String appHost;
    private String userAgent;
    /**
     * This default stays in place unless setZZCAppArg receives a non-empty string; null or empty
     * input is ignored.
     */
    private String zzcAppArg = "ZZCAppArg";

    private CordovaEx() { }

    @Deprecated
    public CordovaEx setCordovaJsVersion(int version) {
        return this;
    }


    public static CordovaEx getInstance() {
        return sCordovaEx;
    }

    public CordovaEx withApp(Application app) {
        this.app = app;
        return this;
    }

    public Application getApp() {
        // Throws NullPointerException with this message until withApp has stored an Application.
        return Objects.requireNonNull(this.app, "u should call withApp(Application app) first");
    }

    public String getAppHost() {
        return appHost;
    }

    public CordovaEx setAppHost(String url) {
        this.appHost = url;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public CordovaEx setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public String getZZCAppArg() {
        return zzcAppArg;
    }

    public CordovaEx setZZCAppArg(String zzcAppArg) {
        if (!TextUtils.isEmpty(zzcAppArg)) {
            this.zzcAppArg = zzcAppArg;
        }
        return this;
    }

    /**
     * Returns false only for a null WebView, and a null handler returns true with nothing done.
     * Otherwise it returns true; if the activity is still alive, it posts the outcome. A null
     * error cancels the load, and any other error shows a dialog whose confirm proceeds and whose
     * cancel aborts.
     */
    static public boolean ignoreWebViewSslError(Activity activity, WebView webView, SslErrorHandler handler, SslError error) {
        if (webView == null) return false;
        if (handler == null) return true;

        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (error == null) {
                webView.post(() -> {
                    // The activity is checked again inside the posted task because it can finish
                    // between posting and running, and the dialog needs a live activity.
                    if (activity.isFinishing() || activity.isDestroyed()) return;

                    handler.cancel();
                });
            } else {
                webView.post(() -> {
                    if (activity.isFinishing() || activity.isDestroyed()) return;

                    AlertDialog.Builder sslDialog = new AlertDialog.Builder(activity);
                    sslDialog.setMessage(R.string.notification_ssl_error);
                    sslDialog.setPositiveButton(R.string.common_confirm, (dialog, which) -> handler.proceed());
                    sslDialog.setNegativeButton(R.string.common_cancel, (dialog, which) -> handler.cancel());
                    sslDialog.create().show();
                });
            }
        }
        return true;
    }
}
