/*
 * Reads and writes the WebView cookie store through CookieManager, using the app host from
 * CordovaEx when no URL is given. Reads return either the raw cookie string or that string parsed
 * into an ArrayMap of name to value, and getValue and removeCookies build on the parsed form. Each
 * write starts CookieSyncManager, turns cookie acceptance on, calls setCookie, then saves through
 * the private flush helper, which picks the call that suits the API level. Most public methods
 * catch exceptions themselves, so a failure shows up only as a null result or unchanged cookies.
 */
package org.apache.cordova.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import java.util.Map;

import org.apache.cordova.LOG;
import org.apache.cordova.ex.CordovaEx;

public class CookieUtils {

    /**
     * Every overload that takes no url argument uses this value, which comes from the CordovaEx
     * singleton.
     */
    public static String getAppHost() {
        return CordovaEx.getInstance().getAppHost();
    }

    /**
     * 获取当前host下，所有cookie字符串
     *
     * @return
     */
    public static String getCookie() {
        return getCookie(getAppHost());
    }

    /**
     * 获取指定url下，所有cookie字符串
     *
     * @param url
     * @return
     */
    public static String getCookie(String url) {
        // Starting the sync manager is a side effect shared by the reads and writes here. Any
        // exception is swallowed and gives null, which is also the result when the URL has no
        // cookies.
        try {
            CookieSyncManager.createInstance(CordovaEx.getInstance().getApp()).startSync();
            return CookieManager.getInstance().getCookie(url);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取当前app网页的cookies
     *
     * @return
     */
    public static ArrayMap<String, String> getCookies() {
        return getCookies(getAppHost());
    }

    /**
     * 获取指定网页的cookies
     *
     * @param url 要获取的网页地址
     * @return
     */
    public static ArrayMap<String, String> getCookies(String url) {
        String cookies = getCookie(url);
        // Empty or null cookie text gives null rather than an empty map, so callers must check for
        // null.
        if (TextUtils.isEmpty(cookies)) {
            return null;
        }

        try {
            // Every space is stripped before splitting, including spaces inside a value. Example:
            // "a=1; b=x=y" becomes "a=1;b=x=y", giving a→1 and b→x=y, because the split limit of 2
            // keeps later '=' signs in the value.
            cookies = cookies.replaceAll(" ", "");
            String[] items = cookies.split(";");
            ArrayMap<String, String> cookieMap = new ArrayMap<>();
            for (String item : items) {
                String[] cookie = item.split("=", 2);
                if (cookie.length == 2) {
                    String key = cookie[0];
                    String value = cookie[1];
                    // Items with no '=' or with an empty name or value are dropped. For a repeated
                    // name the last value wins, because put overwrites.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        cookieMap.put(key, value);
                    }
                }
            }

            return cookieMap;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 将cookie写入磁盘
     */
    public static void flushCookies() {
        try {
            // Below API 21, cookies are saved through CookieSyncManager. From API 21,
            // CookieManager.flush writes them directly. Failures are ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(CordovaEx.getInstance().getApp());
                cookieSyncManager.startSync();
                cookieSyncManager.sync();
            } else {
                CookieManager.getInstance().flush();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * 设置当前网页的cookie
     * @param key
     * @param value
     */
    public static void syncCookie(String key, String value) {
        syncCookie(getAppHost(), key, value);
    }

    /**
     * 设置指定网页的Cookie
     * @param url
     * @param key
     * @param value
     */
    public static void syncCookie(String url, String key, String value) {
        // An empty url makes this a no-op. Key and value are joined as key=value with no checks or
        // escaping, so any ';' or attribute text in value goes straight to setCookie.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            CookieSyncManager mCookieSyncManager = CookieSyncManager.createInstance(CordovaEx.getInstance().getApp());
            mCookieSyncManager.startSync();
            CookieManager mCookieManager = CookieManager.getInstance();
            // Each write also turns cookie acceptance on for the whole app, as a side effect.
            mCookieManager.setAcceptCookie(true);
            mCookieManager.setCookie(url, key + "=" + value);
            flush(mCookieManager, mCookieSyncManager);
        } catch (Exception ignored) {

        }
    }

    /**
     * 设置当前网页的多个Cookie
     * @param cookies
     */
    public static void syncCookies(String cookies) {
        syncCookies(getAppHost(), cookies);
    }

    /**
     * 设置指定网页的多个Cookie
     * @param url
     * @param cookies
     */
    public static void syncCookies(String url, String cookies) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookies)) {
            return;
        }
        try {
            // Each piece goes to setCookie exactly as split, with any leading space kept. For
            // example, "a=1;b=2" leads to two setCookie calls and then one flush.
            String[] kvs = cookies.split(";");
            CookieSyncManager mCookieSyncManager = CookieSyncManager.createInstance(CordovaEx.getInstance().getApp());
            mCookieSyncManager.startSync();
            CookieManager mCookieManager = CookieManager.getInstance();
            mCookieManager.setAcceptCookie(true);
            for (String kv : kvs) {
                mCookieManager.setCookie(url, kv);
            }
            flush(mCookieManager, mCookieSyncManager);
        } catch (Exception ignored) {

        }

    }

    /**
     * 设置当前网页的多个Cookie
     *
     * @param cookies
     */
    public static void syncCookies(ArrayMap<String, String> cookies) {
        syncCookies(getAppHost(), cookies);
    }

    /**
     * 设置指定网页的多个Cookie
     *
     * @param url
     * @param cookies
     */
    public static void syncCookies(String url, ArrayMap<String, String> cookies) {
        if (TextUtils.isEmpty(url) || cookies == null || cookies.isEmpty()) {
            return;
        }
        try {
            CookieSyncManager mCookieSyncManager = CookieSyncManager.createInstance(CordovaEx.getInstance().getApp());
            mCookieSyncManager.startSync();
            CookieManager mCookieManager = CookieManager.getInstance();
            mCookieManager.setAcceptCookie(true);
            // Pairs are set in the ArrayMap's index order, each written as key=value, with a
            // single flush at the end.
            for (int i = 0; i < cookies.size(); i++) {
                String kv = cookies.keyAt(i) + "=" + cookies.valueAt(i);
                mCookieManager.setCookie(url, kv);
            }
            flush(mCookieManager, mCookieSyncManager);
        } catch (Exception ignored) {

        }

    }

    /**
     * 移除当前网页cookie
     * @param cookies
     */
    public static void removeCookies(ArrayMap<String, String> cookies) {
        removeCookies(getAppHost(), cookies);
    }

    /**
     * 移除指定网页的Cookie
     * @param url
     * @param cookies
     */
    public static void removeCookies(final String url, ArrayMap<String, String> cookies) {

        // Only the keys of cookies are used; its values are ignored.
        if (TextUtils.isEmpty(url) || cookies == null || cookies.isEmpty()) {
            return;
        }

        try {
            // Removal reads the current pairs for url, deletes the listed names from that copy,
            // clears the store and writes the rest back. Only name=value pairs survive this round
            // trip, because getCookie returns no path, domain or expiry.
            final ArrayMap<String, String> appCookies = getCookies(url);
            if (appCookies == null || appCookies.isEmpty()) {
                return;
            }
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                appCookies.remove(entry.getKey());
            }
            final CookieSyncManager mCookieSyncManager = CookieSyncManager.createInstance(CordovaEx.getInstance().getApp());
            mCookieSyncManager.startSync();
            final CookieManager mCookieManager = CookieManager.getInstance();
            mCookieManager.setAcceptCookie(true);
            // removeAllCookies clears the whole store, not just url, and runs asynchronously. The
            // surviving pairs are rewritten to url and flushed inside the callback, so this
            // happens after the clear has finished.
            mCookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    if (appCookies.size() > 0) {
                        for (int i = 0; i < appCookies.size(); i++) {
                            String key = appCookies.keyAt(i);
                            String value2 = appCookies.valueAt(i);
                            String kv = key + "=" + value2;
                            mCookieManager.setCookie(url, kv);
                        }
                    }
                    flush(mCookieManager, mCookieSyncManager);
                }
            });

        } catch (Exception ignored) {

        }

    }

    /**
     * Shared by the write methods: calls sync() below API 21 and flush() from API 21, so both
     * objects are passed in even though each call uses only one.
     */
    private static void flush(CookieManager mCookieManager, CookieSyncManager mCookieSyncManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mCookieSyncManager.sync();
        } else {
            mCookieManager.flush();
        }
    }

    /**
     * 清空I网页cookie
     */
    @SuppressWarnings({"deprecation", "unused"})
    public static void clearCookies() {
        try {

            CookieSyncManager mCookieSyncManager = CookieSyncManager.createInstance(CordovaEx.getInstance().getApp());
            mCookieSyncManager.startSync();
            CookieManager mCookieManager = CookieManager.getInstance();

            // Below API 21 the synchronous removeAllCookie is used. From API 21 the asynchronous
            // version reports its result to the callback, which only logs a failure.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mCookieManager.removeAllCookie();
            } else {
                mCookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        if (!value) {
                            LOG.e("清除cookies", "失败");
                        }
                    }
                });
            }

            flush(mCookieManager, mCookieSyncManager);
        } catch (Exception ignored) {

        }

    }

    @SuppressWarnings({"deprecation", "unused"})
    public static void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        try {

            CookieManager mCookieManager = CookieManager.getInstance();

            // Third-party cookie acceptance is set per WebView, unlike the app-wide acceptance set
            // by the write methods; errors are swallowed.
            mCookieManager.setAcceptThirdPartyCookies(webView, accept);
        } catch (Exception ignored) {

        }

    }

    /**
     * 获取Cookie的值
     * @param name
     * @return
     */
    public static String getValue(String name) {
        return getValue(getAppHost(), name);
    }

    public static String getValue(String url, String name) {
        // Returns null for an empty url or name, when url has no parseable cookies, or when name
        // is absent. Names must match as stored by getCookies, with spaces removed.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return null;
        }
        ArrayMap<String, String> cookies = getCookies(url);
        if (cookies == null || cookies.isEmpty()) {
            return null;
        }
        return cookies.get(name);
    }

}
