/*
 * Runs app start-up in two stages tracked by sInitFlag. When the application is created, Cordova
 * is bound and Umeng is pre-initialized. If the user agreed earlier, analytics start at once.
 * After the permission result, the agreement is stored and analytics are started if needed. Push
 * setup then runs on a background task. Cordova's user agent and WebView debugging are set up
 * asynchronously.
 */
package com.zentafen.m;

import android.Manifest;
import android.webkit.WebView;

import com.zentafen.m.common.NetConfig;
import com.zentafen.m.push.ZZCPushClient;
import com.zentafen.m.utils.UmengUtils;
import com.calneno.common.framework.concurrent.Task;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.MUIDUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.Utils;

import org.apache.cordova.ex.CordovaEx;

/**
 * 初始化
 *
 */

public class ZZCInitializer {

    /**
     * 0 before start-up, 1 after application creation, 3 once the permission result has been
     * handled.
     */
    public static int sInitFlag = 0;

    public static boolean isAgreed() {
        return SPUtils.getBoolean("key_agreement_check", false);
    }

    public static String[] permissions() {
        String[] permissions;
        // The phone-state permission is requested only when the device-ID helper needs it; storage
        // is always requested.
        if (MUIDUtils.withPhonePermission()) {
            permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return permissions;
    }

    // 获取权限后
    public static boolean afterPermission() {
        return sInitFlag >= 3 && MUIDUtils.afterPermission;
    }

    public static void initOnApplicationCreated() {
        sInitFlag = 1;
        MainApplication application = MainApplication.getInstance();

        CordovaEx.getInstance().withApp(application);

        // 初始化友盟
        UmengUtils.preInit();
        if (ZZCInitializer.isAgreed()) {
            MUIDUtils.afterPermission = true;
            initUmeng();
        }
    }

    // 获取权限后
    public static void initOnPermissionsResult() {
        if (!isAgreed()) {
            SPUtils.put("key_agreement_check", true);
        }
        // Once a previous call has set both the flag and the helper's afterPermission, later calls
        // just keep the flag at 3 and return, so analytics and push setup are not repeated here.
        if (afterPermission()) {
            sInitFlag = 3;
            return;
        }
        sInitFlag = 3;
        MUIDUtils.afterPermission = true;
        initUmeng();
        // 初始化推送
        Task.build(() -> {
                    ZZCPushClient.getInstance().init(Utils.getContext());
        }).start();
    }

    private static void initUmeng() {
        // Guard so analytics are not initialized twice when both start-up paths reach this.
        if (!UmengUtils.isInited()) {
            UmengUtils.initAnalytics();
        }
    }

    public static void initCordovaEx() {
        // cordova 异步初始化
        Task.build(() -> {
            MainApplication mainApp = MainApplication.getInstance();
            // Posted to the UI thread; remote WebView debugging is on only when isOnline() is
            // false, and any failure is swallowed.
            ThreadManager.runOnUiThread(() -> {
                    try {
                        WebView.setWebContentsDebuggingEnabled(!mainApp.isOnline());
                    } catch (Exception ignored) {
                    }
            });

            CordovaEx.getInstance().withApp(mainApp).setUserAgent(NetConfig.getUserAgent());
        }).start();
    }
}
