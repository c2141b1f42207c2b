/*
 * A WebView subclass whose every constructor passes the caller's context through getFixedContext
 * before calling the matching WebView constructor. On API levels 21 and 22 the view is built on a
 * context derived from a fresh, empty Configuration; on all other levels it uses the caller's
 * context unchanged.
 */
package org.apache.cordova.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 封装Android5.0版本兼容性问题
 */
public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context),attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs,defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * 对于Android 5.x需要设置一个新的Configuration，其他版本直接使用原上下文
     *
     * @param context WebView上下文
     */
    public static Context getFixedContext(Context context) {
        // LOLLIPOP is 21 and M is 23, so only API 21 and 22 take this branch. The returned context
        // carries a new default Configuration instead of the caller's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

}
