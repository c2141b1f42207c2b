/*
 * Decides how a Cordova WebView handles each navigation and drives page-state callbacks for the
 * hosting browser screen. shouldOverrideUrlLoading routes every URL: it blocks empty or unparsable
 * ones, hands some to external apps or to WeChat pay, lets reloads and redirects load in place,
 * and sends other links to onNewPage. onPageStarted and onPageFinished record the last start and
 * finish URLs that later navigations are compared against. onPageFinished also injects the Cordova
 * script when shouldInterceptRequest did not already serve it. The isRedirected and
 * hasLoadCordovaJs flags are shared across these callbacks, so their resets rely on the WebView
 * calling them in its usual start, intercept, finish order.
 */
package com.zentafen.m.feature.browser;

import android.app.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.zentafen.m.utils.AppUrlUtils;

import com.zentafen.m.utils.LogUtils;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.Utils;
import com.calneno.rce.R;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.tool.WXH5PayHandler;
import org.apache.cordova.util.CordovaUtils;
import org.apache.cordova.util.JSUtils;

public class ZZCWebViewClient extends SystemWebViewClient {
    private static final String TAG = "ZZCWebViewClient";
    /**
     * Kept between navigations while a WeChat H5 payment is in flight, so the later return URL or
     * wechat/weixin launch link can be recognised; it is dropped once any other network URL passes
     * through.
     */
    private WXH5PayHandler mWXH5PayHandler;
    private CordovaWebViewClientCallback mCallback;

    public void setLoadFinished(boolean loadFinished) {
        isLoadFinished = loadFinished;
    }

    /**
     * Only set from outside; here it is the default for whether a non-reload link is handled
     * elsewhere, and an input to the redirect heuristic.
     */
    private boolean isLoadFinished;
    /**
     * Latched to true in onPageStarted when a page asks for all links to stay in place; nothing in
     * this class sets it back to false.
     */
    private boolean shouldOnWholeSelfPage;
    /**
     * True when shouldInterceptRequest served the Cordova script for the current page;
     * onPageFinished reads it to skip fallback injection and then clears it.
     */
    private boolean hasLoadCordovaJs;
    /**
     * While true, onPageFinished leaves the WebView hidden and the error view shown.
     */
    boolean isError;
    /**
     * Last finished and started URLs; a navigation to either one is treated as a reload.
     */
    private String mFinishUrl;
    private String mStartUrl;
    private boolean isRedirected;

    public void setError(boolean error) {
        isError = error;
    }

    /**
     * Heuristic for redirect detection before API 24, equal to isRedirected || (!isLoadFinished &&
     * (no hit-test result || its type is UNKNOWN_TYPE)): a navigation during loading with no tap
     * behind it counts as a redirect. Example: isRedirected false, isLoadFinished false and an
     * UNKNOWN_TYPE hit test make it true. Once true, it stays true until the N+ path or the
     * delayed reset in onPageFinished clears it.
     */
    public boolean isRedirected(WebView view) {
        isRedirected = !(!isRedirected &&
                (isLoadFinished || (view.getHitTestResult() != null && view.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE)));
        return isRedirected;
    }

    /**
     * Hooks through which the hosting screen learns about load state and shows pages; every call
     * in this class checks mCallback for null first.
     */
    public interface CordovaWebViewClientCallback {
        /**
         * 开始加载
         */
        void onPageStarted(WebView view, String title);

        /**
         * 当前 WebView 显示的页面是否完成了最终页面加载
         */
        void setLoadFinished(WebView view, boolean loadFinished);

        /**
         * 网页完成显示，隐藏加载视图
         */
        void hideLoadingView(WebView view);

        /**
         * 加载完成
         */
        void onPageFinished(WebView view);

        /**
         * 切换错误页面显示
         */
        void toggleErrorView(WebView view, int visibility);

        /**
         * 新页面
         */
        void onNewPage(String url);
    }

    public ZZCWebViewClient(Context context, SystemWebViewEngine engine) {
        super(engine);
        // The context is used for external-app launches, toasts, reading the Cordova script and
        // finding the activity to finish.
        this.mContext = context;
    }

    private Context mContext;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both WebView overloads funnel into the three-argument version; the legacy one passes a
        // null request, so the URL is parsed here and the pre-N redirect heuristic is used.
        return shouldOverrideUrlLoading(view, url, null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString(), request);
    }

    /**
     * Returns true to stop the WebView loading the URL. Network URLs always return inside their
     * branch. Custom schemes fall through to a shared tail that may close the screen.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url, WebResourceRequest request) {
        LogUtils.v("shouldOverrideUrlLoading.url", url);

        // An empty URL is swallowed: returning true stops the WebView from loading it.
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        // The URL is consumed only when an external app actually took it; otherwise routing
        // continues.
        if (AppUrlUtils.shouldOpenByBrowser(url) && AppUrlUtils.loadUrlByExternalApp(mContext, url)) {
            return true;
        }

        // The request already carries a parsed Uri. Only the legacy path parses the string, and a
        // parse failure leaves uri null, which blocks the load.
        Uri uri = null;
        if (request != null) {
            uri = request.getUrl();
        } else {
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
            }
        }

        if (uri == null) {
            return true;
        }

        boolean result = true;
        //常规的网络链接
        if (URLUtil.isNetworkUrl(url)) {
            //微信支付链接
            if (WXH5PayHandler.isWXH5Pay(url)) {
                // A new pay URL replaces any earlier handler, and its pay result is returned
                // directly, skipping finishSelfIfNeed.
                this.mWXH5PayHandler = new WXH5PayHandler();
                return this.mWXH5PayHandler.pay(url);
            } else {
                // Any other network URL ends a pending payment: for the expected return URL the
                // handler's redirect decides the result, and the handler is dropped either way.
                if (mWXH5PayHandler != null) {
                    //结束微信支付
                    if (mWXH5PayHandler.isRedirectUrl(url)) {
                        result = mWXH5PayHandler.redirect();
                        this.mWXH5PayHandler = null;
                        return result;
                    }
                    this.mWXH5PayHandler = null;
                }
            }

            //是否是重新加载
            boolean isReloadPage = AppUrlUtils.equalsUrl(mFinishUrl, url) || AppUrlUtils.equalsUrl(mStartUrl, url);
            // A reload marks the page unfinished and leaves the decision to the default client.
            if (isReloadPage) {
                if (mCallback != null) {
                    mCallback.setLoadFinished(view, false);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            boolean isRedirectUrl = false;
            // On API 24 and above the platform's redirect flag is exact, so the sticky heuristic
            // flag is reset; older versions fall back to isRedirected(view).
            if (request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isRedirectUrl = request.isRedirect();
                isRedirected = false;
            } else {
                isRedirectUrl = isRedirected(view);
            }
            //重定向页面还是在同个页面加载
            if (isRedirectUrl) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Starts as isLoadFinished, but each branch below overwrites it except a new-page URL
            // with no callback. Example: that URL arriving while isLoadFinished is false loads in
            // place.
            boolean handledElsewhere = isLoadFinished;
            //在不同 WebView 里面加载
            if (AppUrlUtils.shouldOpenNewPage(url)) {
                if (mCallback != null) {
                    mCallback.onNewPage(url);
                    handledElsewhere = true;
                }

                //网页不拦截，在当前页面加载
            } else if (shouldOnWholeSelfPage || AppUrlUtils.shouldOnSelfPage(url)) {
                // Loading in place marks the page unfinished so the callback follows the new load.
                if (mCallback != null) {
                    mCallback.setLoadFinished(view, false);
                }
                handledElsewhere = false;
            } else {
                // Any other link goes to onNewPage and is blocked here, even when there is no
                // callback.
                if (mCallback != null) {
                    mCallback.onNewPage(url);
                }
                handledElsewhere = true;
            }

            if (handledElsewhere) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        } else if ("zzcrce".equalsIgnoreCase(uri.getScheme())) {
            // The app's own scheme goes to onNewPage; result stays true, so the load is blocked
            // and finishSelfIfNeed may close the screen.
            if (mCallback != null) {
                mCallback.onNewPage(url);
            }
        } else if (TextUtils.equals(uri.getScheme(), "wechat") || TextUtils.equals(uri.getScheme(), "weixin")) {
            //微信相关的链接，直接拉起微信，不处理结果
            if (mWXH5PayHandler != null && mWXH5PayHandler.isWXLaunchUrl(url)) {
                // A toast is shown when WeChat could not be started, both for a pay-flow launch
                // URL and for other wechat/weixin links sent to an external app; result stays true
                // in both cases.
                if (!mWXH5PayHandler.launchWX(view, url)) {
                    Toast.makeText(mContext.getApplicationContext(), R.string.please_install_wechat, Toast.LENGTH_SHORT).show();
                }
            } else if (!AppUrlUtils.loadUrlByExternalApp(mContext, url)) {
                Toast.makeText(mContext.getApplicationContext(), R.string.please_install_wechat, Toast.LENGTH_SHORT).show();
            }
        } else {
            //如果用户没有自己处理链接，则按照默认逻辑处理
            result = super.shouldOverrideUrlLoading(view, url);
        }

        // Only blocked non-network loads reach this point.
        if (result) {
            finishSelfIfNeed(view);
        }

        return result;
    }

    /**
     * Serves the bundled Cordova script from the app instead of the network for URLs that need it,
     * and records in hasLoadCordovaJs whether that worked. A missing local copy clears the flag so
     * onPageFinished injects the script instead.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // 注入预加载的 js，如果存在的话
        String url = request.getUrl().toString();
        if (CordovaUtils.isCordovaNeed(url)) {
            WebResourceResponse webResourceResponse = CordovaUtils.getCordovaResponse(Utils.getContext(), url);
            if (webResourceResponse != null) {
                hasLoadCordovaJs = true;
                return webResourceResponse;
            } else {
                hasLoadCordovaJs = false;
            }
        }
        // Non-Cordova requests, and Cordova ones with no local copy, get default handling through
        // the URL overload.
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Same interception for the legacy URL-only callback.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (CordovaUtils.isCordovaNeed(url)) {
            WebResourceResponse webResourceResponse = CordovaUtils.getCordovaResponse(Utils.getContext(), url);
            if (webResourceResponse != null) {
                hasLoadCordovaJs = true;
                return webResourceResponse;
            } else {
                hasLoadCordovaJs = false;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Empty, about:blank and javascript: URLs change no start state and do not notify the
        // callback.
        if (TextUtils.isEmpty(url) || TextUtils.equals("about:blank", url) || URLUtil.isJavaScriptUrl(url)) {
            return;
        }

        // Only ever sets the flag; a page without the marker leaves an earlier true in place.
        if (AppUrlUtils.shouldOnWholeSelfPage(url)) {
            shouldOnWholeSelfPage = true;
        }
        // Recorded so that a later navigation to the same URL counts as a reload.
        mStartUrl = url;
        if (mCallback != null) {
            mCallback.onPageStarted(view, view.getTitle());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load, so a page with a certificate problem is not shown.
        handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mCallback != null) {
            mCallback.hideLoadingView(view);
        }
        // The WebView is hidden and the error view takes its place; onPageFinished reverses this
        // only while isError is false.
        view.setVisibility(View.GONE);

        if (mCallback != null) {
            mCallback.toggleErrorView(view, View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The blank page changes no finish state.
        if (TextUtils.equals("about:blank", url)) {
            return;
        }

        // While a redirect is flagged, an intermediate page finishing below 100% progress is
        // ignored, so only the final page updates mFinishUrl and the callback.
        if (isRedirected && view.getProgress() < 100) { //页面跳转，提前结束
            return;
        }

        mFinishUrl = url;

        if (mCallback != null) {
            mCallback.setLoadFinished(view, true);
        }

        if (!isError) {
            view.setVisibility(View.VISIBLE);

            if (mCallback != null) {
                mCallback.toggleErrorView(view, View.GONE);
            }
        }

        if (mCallback != null) {
            mCallback.hideLoadingView(view);

            //未通过拦截注入 cordova js 时，在此补充注入
            if (!hasLoadCordovaJs && !isRedirected) {
                // Fallback injection for pages whose script was not intercepted; skipped while a
                // redirect is flagged.
                String cordovaJsString = CordovaUtils.getCordovaJsString(mContext);
                if (!TextUtils.isEmpty(cordovaJsString)) {
                    JSUtils.loadJavascript(view, cordovaJsString);
                }
            }
            // Cleared for every finished page so the next page's interception is judged afresh.
            hasLoadCordovaJs = false;

            if (isRedirected) {
                // The redirect flag is cleared only after one second, so finish events of a
                // redirect chain arriving in that window still count as redirects.
                view.postDelayed(() -> isRedirected = false, 1000);
            }

            mCallback.onPageFinished(view);
        }
    }

    /**
     * After a blocked load, closes the hosting activity when the WebView has no history, meaning
     * the screen held nothing but this link. The 100 ms delay and the availability check keep
     * finish off an activity that is already gone. Returns whether a close was scheduled; with no
     * callback, nothing happens.
     */
    private boolean finishSelfIfNeed(WebView view) {
        if (mCallback != null) {
            WebBackForwardList webBackForwardList = view.copyBackForwardList();
            if (webBackForwardList == null || webBackForwardList.getSize() == 0) {
                view.postDelayed(() -> {
                    Activity activity = ActivityUtils.getActivity(mContext);
                    if (ActivityUtils.isAvailable(activity)) {
                        activity.finish();
                    }
                }, 100);
                return true;
            }
        }
        return false;
    }

    public void setCallback(CordovaWebViewClientCallback callback) {
        this.mCallback = callback;
    }
}
