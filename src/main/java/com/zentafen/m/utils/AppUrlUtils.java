package com.zentafen.m.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;

import com.zentafen.m.HomeIntentUtils;
import com.zentafen.m.MainActivity;
import com.zentafen.m.MainApplication;
import com.zentafen.m.feature.browser.BrowserActivity;
import com.zentafen.m.push.ZZCPushClient;
import com.calneno.common.Constants;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.SPUtils;

import java.util.List;

/**
 * url跳转
 */
public class AppUrlUtils extends org.apache.cordova.util.AppUrlUtils {
    public static boolean goToPage(Context context, String url){
        return goToPage(context, url, true);
    }
    public static boolean goToPage(Context context, String url, boolean isGoHome) {
        return goToPageForResult(context, url, isGoHome, false, false);
    }

    /**
     * This is the only entry that can set isNative, which sends network URLs to go2WebView; every
     * other entry passes false and so routes them to Flutter.
     */
    public static boolean goToPagForFlutter(Context context, String url, boolean isNative) {
        return goToPageForResult(context, url, true, false, isNative);
    }
    public static boolean goToPageForResult(Context context, String url, boolean isGoHome) {
        return goToPageForResult(context, url, isGoHome, true, false);
    }
    /**
     * Returns true once the work is posted, not when navigation succeeds, because the outcome is
     * never reported back; only a null context or an empty url gives false.
     */
    private static boolean goToPageForResult(Context context, String url, boolean isGoHome, boolean forResult, boolean isNative) {
        // 校验参数
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        ThreadManager.runOnUiThread(() -> goToPageOnUiThread(context, url, isGoHome, forResult, isNative));

        return true;
    }

    /**
     * Without an Activity, falls back to the last entry in the application's activity list; if the
     * list is empty or null, the original context is kept.
     */
    private static void goToPageOnUiThread(Context context, String url, boolean isGoHome, boolean forResult, boolean isNative) {
        if (!(context instanceof Activity)) {
            List<Activity> activitiyLists = MainApplication.getInstance().getActivitiyLists();
            if (activitiyLists != null && activitiyLists.size() > 0) {
                context = activitiyLists.get(activitiyLists.size() - 1);
            }
        }
           try {
            Uri uri = Uri.parse(url);
            if (URLUtil.isNetworkUrl(url)) {
                if (isNative) {
                    go2WebView(context, url, isGoHome, forResult);
                }else {
                    ZZCPushClient.getInstance().routeToFlutter(url);
                }

            } else {
                boolean invoked = false;
                String scheme = uri.getScheme();
                // An empty scheme or the app's own zzcrce scheme skips external dispatch and falls
                // through to path handling.
                if (TextUtils.isEmpty(scheme) || "zzcrce".equalsIgnoreCase(scheme)) {
                } else {
                    // 第三方安装的应用可能存在拥有同样的scheme接收href的情况
                    // 因此先尝试打开自己 Activity 看有没有拦截处理此scheme
                    Intent schemeIntent = new Intent(Intent.ACTION_VIEW, uri);
                    schemeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Limiting the intent to this package first checks whether the app itself
                    // declares an activity for the scheme.
                    schemeIntent.setPackage(context.getPackageName());
                    // If the app declares one, invoked stays false and the URI continues to path
                    // handling below instead of being started here.
                    if (schemeIntent.resolveActivity(context.getPackageManager()) != null) {
                        // 如果存在可以处理此协议的Activity, 由自己消化
                        invoked = false;
                    } else {
                        // 不存在可以接受处理此协议的Activity, 由系统重新分配处理方
                        schemeIntent.setPackage(null);
                        // 然后在交给第三方处理
                        try {
                            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context;
                            // a failure, such as no app accepting the intent, is only printed and
                            // counts as not invoked.
                            context.startActivity(schemeIntent);
                            invoked = true;

                        } catch (Exception e) {
                            // 不做通知，静默拦截
                            e.printStackTrace();
                            invoked = false;
                        }
                    }
                }

                if (invoked) {
                    return;
                }

                if (TextUtils.isEmpty(uri.getPath())) {
                    return;
                }
                Uri.Builder builder = uri.buildUpon();
                if (TextUtils.isEmpty(scheme)) {
                    builder.scheme("zzcrce");
                }
                String authority = uri.getAuthority();
                if (TextUtils.isEmpty(authority)) {
                    builder.authority("native.to");
                }

                Uri rightUri = builder.build();
                rightUri.toString();

                String path = null;
                List<String> pathSegments = rightUri.getPathSegments();
                if (pathSegments != null && pathSegments.size() > 0) {
                    path = pathSegments.get(0);
                }
                boolean isMainPath = TextUtils.equals(path, "main");
                if (isMainPath) {
                    Intent launchIntent = MainActivity.getIntent(context);
                    context.startActivity(launchIntent);
                    return;
                }
            }
        }catch (Exception e){
                // Any failure, including a bad URI or an error from startActivity, is only
                // printed.
                e.printStackTrace();
        }
    }

    private static void go2WebView(Context context, String url, boolean isGoHome) {
        go2WebView(context, url, isGoHome, true);
    }

    /**
     * URLs that shouldOpenByBrowser selects go to an external app when it opens; otherwise only a
     * MainActivity context handles the url, by loading it in its browser, and other contexts do
     * nothing.
     */
    private static void go2WebView(Context context, String url, boolean isGoHome, boolean forResult) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 处理需要由外部app打开的链接
        if (shouldOpenByBrowser(url)) {
            if(loadUrlByExternalApp(context, url)) {
                return;
            }
        }
        Intent homeIntent = null;
        if (isGoHome) {
            homeIntent = getHomeIntent(context, url);
        }
        if (homeIntent != null) {
            return;
        }
        if (context instanceof MainActivity) {
            ((MainActivity)context).initBrowser(url);
            return;
        }
    }

    /**
     * Starts activityClass with the url in the param_url extra; the application context only
     * supplies the package for the component.
     */
    private static void go2WebView(Context context, String url, Class activityClass, boolean forResult) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("param_url", url);
        Intent intent = new Intent(context.getApplicationContext(), activityClass);
        intent.putExtras(bundle);
        startActivityForResult(context, intent, forResult);
    }

    /**
     * 通过 fragment 打开链接：外部app、首页或浏览器页面
     */
    private static void go2WebView(Fragment fragment, String url, boolean isGoHome, boolean forResult) {
        // Needs an attached fragment, because every later step uses its activity.
        if (TextUtils.isEmpty(url) || fragment.getActivity() == null) {
            return;
        }

        // 处理需要由外部app打开的链接
        if (shouldOpenByBrowser(url)) {
            if(loadUrlByExternalApp(fragment.getActivity(), url)) {
                return;
            }
        }

        Intent homeIntent = null;
        if (isGoHome) {
            homeIntent = getHomeIntent(fragment.getActivity(), url);
        }
        if (homeIntent != null) {
            fragment.startActivity(homeIntent);
            return;
        }

        // 其余链接使用浏览器页面打开
        go2WebView(fragment, BrowserActivity.getIntent(fragment.getActivity(), url), forResult);
    }

    /**
     * An Activity starts with the slide-in-right animation, using REQUEST_CODE_NEW_PAGE when
     * forResult is true; other contexts ignore forResult, and Android requires
     * FLAG_ACTIVITY_NEW_TASK on the intent when starting from them.
     */
    public static void startActivityForResult(Context context, Intent intent, boolean forResult) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (forResult) {
                activity.startActivityForResult(intent, Constants.REQUEST_CODE_NEW_PAGE);
            } else {
                activity.startActivity(intent);
            }
            DisplayAnimUtils.slideInRight(activity);
        } else {
            context.startActivity(intent);
        }
    }

    public static Intent getHomeIntent(Context context, final String url) {
        return null;
    }


    /**
     * 处理外部链接跳转
     */
    public static void goToPageFromLink(Context context, String url) {
        // A url that fails to parse still reaches goToPageFromExternalApp as null, so the app is
        // at least launched if it is not running.
        try {
            goToPageFromExternalApp(context, Uri.parse(url));
        } catch (Exception e) {
            goToPageFromExternalApp(context, null);
        }
    }

    public static void goToPageFromPush(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            // 标记是否是推送
            if (TextUtils.isEmpty(uri.getQueryParameter("isPush"))) {
                uri = uri.buildUpon().appendQueryParameter("isPush", "true").build();
            }
            goToPageFromExternalApp(context, uri);
        } catch (Exception e){
            goToPageFromExternalApp(context, null);
        }

    }
    /**
     * 处理外部跳转：
     * 首页已经启动，直接跳转；
     * 首页还没有启动，先保存目标链接，再启动应用
     */
    private static void goToPageFromExternalApp(Context context, Uri uri) {
        if (context == null) {
            return;
        }

        String url = null;
        if (uri != null) {
            url = uri.toString();
            // Every non-null uri is reported as a notification click, including those from
            // goToPageFromLink.
            ZZCPushClient.getInstance().reportNotificationClick(uri);
        }

        boolean isOn = HomeIntentUtils.isHomeActivityExists();
        // Without a url, the app is only launched, and only when home is not running.
        if (TextUtils.isEmpty(url)) {
            if (!isOn) {
                launchApp(context, url);
            }
            return;

        }

        // With home running, the url is routed at once through goToPage; otherwise it is stored
        // under link_url and also passed to launchApp as the param_url extra.
        if (isOn) {
            // mainactivity已经启动：挂载并且拉起页面
            goToPage(context, url);
        } else {
            // 首页还没起来，先把目标页面保存起来
            SPUtils.put("link_url", url);
            launchApp(context, url);

        }
    }


    /**
     * Uses the package's launcher intent and returns silently when there is none.
     */
    public static void launchApp(Context context, String url) {
        final PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            launchIntent.putExtra("param_url", url);
        }
        context.startActivity(launchIntent);
    }

    /**
     * Reads the iconstyle_ option from the URL's app argument after lower-casing it and maps it as
     * follows: black gives 2, white gives 1, and whitewithbg, any other value or a missing
     * argument gives 0; for example, iconstyle_white returns 1.
     */
    public static int iconStyle(final String url) {
        final String argstr = getZZCAppArg(url);
        if (TextUtils.isEmpty(argstr)) {
            return 0;
        }
        final String key = "iconstyle_";
        String iconStyle = findValueFromArg(argstr.toLowerCase(), key);
        if (TextUtils.isEmpty(iconStyle)) {
            return 0;
        }
        int back;
        switch (iconStyle) {
            case "iconstyle_black":
                back = 2;
                break;
            case "iconstyle_white":
                back = 1;
                break;
            case "iconstyle_whitewithbg":
                back = 0;
                break;
            default:
                back = 0;
                break;
        }
        return back;
    }
}
