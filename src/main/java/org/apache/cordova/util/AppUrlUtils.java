/*
 * Reads page-control flags from URLs and starts activities for them. Most checks fetch the query
 * parameter whose name comes from CordovaEx, lowercase it and test for a substring. Every lookup
 * goes through getQueryParameter(String, String), which falls back to parameters written in the
 * fragment. topbarCombination turns comma-separated tokens into numeric visibility and
 * start-offset codes. Parse failures are caught and read as absent or false.
 */
package org.apache.cordova.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;

import com.calneno.common.Constants;

import java.net.URLDecoder;
import java.util.Set;

import org.apache.cordova.LOG;
import org.apache.cordova.browser.ui.TopbarCombination;
import org.apache.cordova.ex.CordovaEx;

public class AppUrlUtils {
    public static final String TAG = "AppUrlUtils";
    public static final String ZZC_APP_ARG = "ZZCAppArg";

    public static String getQueryParameter(String url, String key) {
        String value = null;
        try {
            Uri uri = Uri.parse(url);
            value = getQueryParameter(uri, key);
            if (TextUtils.isEmpty(value)) {
                String fragment = uri.getFragment();
                // The substring test is only a cheap gate; the fragment is still parsed properly
                // before a value is returned.
                if (!TextUtils.isEmpty(fragment) && fragment.contains(key)) {
                    if (fragment.charAt(0) != '?') {
                        fragment = "?" + fragment;
                    }
                    uri = Uri.parse(fragment);
                    value = getQueryParameter(uri, key);
                }
            }
        } catch (Exception ignore) {
        }
        return value;
    }

    /**
     * Android's Uri.getQueryParameter throws on opaque URIs, so that branch rebuilds a
     * hierarchical Uri from the encoded query before reading it. Any exception leaves the result
     * null.
     */
    public static String getQueryParameter(Uri uri, String key) {
        String value = null;
        try {
            if (uri.isOpaque()) {
                String query = uri.getQuery();
                if (!TextUtils.isEmpty(query) && query.contains(key)) {
                    uri = new Uri.Builder().encodedQuery(uri.getEncodedQuery()).build();
                    value = uri.getQueryParameter(key);
                }
            } else {
                value = uri.getQueryParameter(key);
            }
        } catch (Exception ignore) {
        }
        return value;
    }

    /**
     * 获取 ZZCAppArg 参数的值
     */
    public static String getZZCAppArg(String url) {
        String key = getZZCAppArgKey();
        return getQueryParameter(url, key);
    }

    /**
     * The parameter name comes from the CordovaEx singleton at call time, not from the ZZC_APP_ARG
     * constant.
     */
    public static String getZZCAppArgKey() {
        return CordovaEx.getInstance().getZZCAppArg();
    }

    public static String stripAnchor(String url) {
        return URLUtil.stripAnchor(url);
    }

    /**
     * 是否隐藏返回按钮
     */
    public static boolean shouldHideBackBtn(String url) {
        String appArg = getZZCAppArg(url);
        // The match is a case-insensitive substring test, so one argument such as
        // "NoGoBackBtn,topbar_hidden" satisfies both this check and shouldTransparentTopBar.
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("nogobackbtn");
    }

    /**
     * 是否隐藏更多按钮
     */
    public static boolean shouldHideMoreBtn(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("nogohomebtn");
    }

    /**
     * 是否隐藏顶栏
     */
    public static boolean shouldHideTopBar(String url) {
        // True when the app argument has "topbar_remove" or "hidetopbar" in any case, or when a
        // separate hideTopBar parameter equals "true" ignoring case; "1" does not count.
        try {
            String appArg = getZZCAppArg(url);
            if (!TextUtils.isEmpty(appArg)) {
                appArg = appArg.toLowerCase();
                if (appArg.contains("topbar_remove") || appArg.contains("hidetopbar")) {
                    return true;
                }
            }
            String key = "hideTopBar";
            String value = getQueryParameter(url, key);
            return "true".equalsIgnoreCase(value);
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * 透明顶栏
     */
    public static boolean shouldTransparentTopBar(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("topbar_hidden");
    }

    /**
     * 把webview navbar的高度设置成0
     */
    public static boolean webViewStartZero(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("webviewstart_zero");
    }

    /**
     * 显示 util整站 WebView  内部的 覆盖在 App整站 android原生导航栏上的悬浮按钮
     */
    public static boolean showSuspendButton(String url) {
        try {
            Uri uri = Uri.parse(url);
            // Only the presence of the parameter name matters and its value is ignored. A URI
            // whose parameter names cannot be read throws, and that is reported as false.
            Set<String> queryNames = uri.getQueryParameterNames();
            return !queryNames.isEmpty() && queryNames.contains("suspend_button");
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean webViewStartStatusbar(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("webviewstart_statusbar");
    }

    public static boolean webViewStartTopbar(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("webviewstart_topbar");
    }

    /**
     * With no app argument, only hideTopBar=true changes the defaults, setting both codes to 1. An
     * argument with no "topbar_" token is checked for "hidetopbar" instead. Example:
     * "Topbar_Hidden,WebViewStart_StatusBar" lowercases to tokens "topbar_hidden" (visibility 2)
     * and "webviewstart_statusbar" (webViewStart 1).
     */
    public static TopbarCombination topbarCombination(String url) {
        TopbarCombination combination = new TopbarCombination();
        String appArg = getZZCAppArg(url);
        if (TextUtils.isEmpty(appArg)) {
            String value = getQueryParameter(url, "hideTopBar");
            if ("true".equalsIgnoreCase(value)) {
                combination.visibility = 1;
                combination.webViewStart = 1;
            }
            return combination;
        }
        appArg = appArg.toLowerCase();
        String visibility = findValueFromArg(appArg, "topbar_");

        if (TextUtils.isEmpty(visibility)) {
            if (appArg.contains("hidetopbar")) {
                combination.visibility = 1;
                combination.webViewStart = 1;
            }
            return combination;
        }

        String webViewStart = findValueFromArg(appArg, "webviewstart_");
        // When no webviewstart_ token exists, the visibility switch also picks the start code: 0
        // for hidden or removed, and 2 for any other topbar_ token.
        boolean shouldInit = TextUtils.isEmpty(webViewStart);

        // The whole token is compared, so an unlisted token such as "topbar_show" falls to the
        // default branch and gives visibility 0.
        switch (visibility) {
            case "topbar_hidden":
                combination.visibility = 2;
                if (shouldInit) combination.webViewStart = 0;
                break;
            case "topbar_remove":
                combination.visibility = 1;
                if (shouldInit) combination.webViewStart = 0;
                break;
            default:
                combination.visibility = 0;
                if (shouldInit) combination.webViewStart = 2;
                break;
        }
        if (!shouldInit) {
            switch (webViewStart) {
                case "webviewstart_zero"://隐藏statusBar、topBar
                    combination.webViewStart = 0;
                    break;
                case "webviewstart_statusbar"://隐藏topBar
                    combination.webViewStart = 1;
                    break;
                // This also covers tokens such as "webviewstart_topbar", where the result follows
                // the visibility chosen above.
                default:// 默认兼容 隐藏statusBar
                    if (combination.visibility == 0) {
                        // 显示topBar
                        combination.webViewStart = 2;//+TYPE_STATUS
                    } else {
                        // 隐藏topBar
                        combination.webViewStart = 0;//+TYPE_TOP +TYPE_STATUS
                    }
                    break;
            }
        }

        return combination;
    }

    /**
     * Returns the token that begins with startWith, up to the next comma, or null when startWith
     * is absent. Example: "a,topbar_hidden,b" with "topbar_" gives fromIndex 2 and endIndex 15, so
     * the result is "topbar_hidden". A match at index 0 with no comma after it returns the whole
     * string.
     */
    public static String findValueFromArg(String appArg, String startWith) {
        int fromIndex = appArg.indexOf(startWith);
        if (fromIndex > -1) {
            // The search for the comma starts after the prefix, so any comma it finds lies past
            // fromIndex and is greater than 0.
            int endIndex = appArg.indexOf(",", fromIndex + startWith.length());
            if (endIndex > 0) {
                return appArg.substring(fromIndex, endIndex);
            } else if (fromIndex > 0) {
                return appArg.substring(fromIndex);
            }
            return appArg;
        }
        return null;
    }

    /**
     * 返回这个页面时需要刷新
     */
    public static boolean shouldRefreshOnResume(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("pageappearrefresh");
    }

    public static boolean shouldRefreshPreviousPage(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("refreshpreviouspage");
    }

    public static boolean shouldRemovePreviousPage(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("removepreviouspage");
    }

    /**
     * 打开webView之前检查登录
     */
    public static boolean shouldLoginInFirst(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("au_user");
    }

    public static boolean backToPreviousPageIgnoreHistory(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("backtopreviouspage");
    }

    public static boolean shouldOpenByBrowser(String url) {
        try {
            String key = "browser_open";
            String value = getQueryParameter(url, key);
            // Only the exact value "1" passes here; otherwise any occurrence of "browser_open"
            // inside the app argument also counts.
            if ("1".equals(value)) {
                return true;
            }
            String appArg = getZZCAppArg(url);
            return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains(key);
        } catch (Exception ignore) {
        }
        return false;
    }

    public static String getOpenByBrowserArg(String url) {
        try {
            String key = "browser_open";
            // Gives the raw value, which is null when the parameter is missing; the empty string
            // is returned only if an exception reaches this catch.
            return getQueryParameter(url, key);
        } catch (Exception ignore) {
        }
        return "";
    }

    public static boolean shouldOpenNewPage(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("appopenpage");
    }

    public static boolean shouldOnSelfPage(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("selfopenpage");
    }

    public static boolean shouldOnWholeSelfPage(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("wholepageselfopen");
    }

    public static boolean noHistory(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("nohistory");
    }

    public static boolean hasJsloadingIcon(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("jsloadingicon");
    }

    public static boolean multiplePage(String url) {
        String appArg = getZZCAppArg(url);
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("multiplepage");
    }

    /**
     * 比较两个uri是否相同
     */
    public static boolean equalsUrl(String url1, String url2) {
        return equalsUrl(url1, url2, false, true);
    }

    /**
     * 比较两个uri是否相同
     */
    public static boolean equalsUrl(String url1, String url2, boolean clearQuery, boolean clearFragment) {
        // Null or empty input on either side is never equal, even when both are empty.
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) return false;
        try {
            Uri uri1 = Uri.parse(url1);
            Uri uri2 = Uri.parse(url2);

            Uri.Builder builder1 = uri1.buildUpon();
            Uri.Builder builder2 = uri2.buildUpon();
            // 没有 path 时补上 /
            if (TextUtils.isEmpty(uri1.getPath())) {
                builder1.path("/");
            }
            if (TextUtils.isEmpty(uri2.getPath())) {
                builder2.path("/");
            }
            // Clear query and fragment
            if (clearQuery) {
                builder1.clearQuery();
                builder2.clearQuery();
            }
            if (clearFragment) {
                builder1.fragment(null);
                builder2.fragment(null);
            }

            uri1 = builder1.build();
            uri2 = builder2.build();
            return uri1.toString().equals(uri2.toString());
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * 是否有锚点参数
     */
    public static boolean hasAnchorParam(String url) {
        if (TextUtils.isEmpty(url)) return false;
        try {
            // The whole URL is decoded first, so an encoded "%23" also starts a fragment here. A
            // fragment needs an "=" after its first character: "#tab=2" is true and "#=x" is
            // false.
            Uri uri = Uri.parse(URLDecoder.decode(url, "utf-8"));
            String fragment = uri.getFragment();
            return !TextUtils.isEmpty(fragment) && fragment.indexOf("=") > 0;
        } catch (Exception e) {
            LOG.e(TAG, "hasAnchorParam", e);
        }
        return false;
    }

    /**
     * 使用其他应用打开链接
     */
    public static boolean loadUrlByExternalApp(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a non-Activity context start the activity. A failure, such as no app
            // handling the URI, is logged and returns false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getRequestedOrientation(String url) {
        String appArg = getZZCAppArg(url);
        // Any URL without the portrait token, including one with no app argument, gets sensor
        // landscape.
        return !TextUtils.isEmpty(appArg) && appArg.toLowerCase().contains("screen_orientation_portrait")
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    public static void go2WebView(Context context, Intent intent, boolean forResult) {
        // A result can be requested only from an Activity; for any other context, forResult is
        // ignored and a plain start is used.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (forResult) {
                activity.startActivityForResult(intent, Constants.REQUEST_CODE_NEW_PAGE);
            } else {
                activity.startActivity(intent);
            }
        } else {
            context.startActivity(intent);
        }
    }

    public static void go2WebView(Fragment fragment, Intent intent, boolean forResult) {
        // Results come back to this fragment under the same request code used for activities.
        if (forResult) {
            fragment.startActivityForResult(intent, Constants.REQUEST_CODE_NEW_PAGE);
        } else {
            fragment.startActivity(intent);
        }
    }
}
