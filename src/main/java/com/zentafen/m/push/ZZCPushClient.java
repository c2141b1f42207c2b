/*
 * Wraps MixPush in a process-wide singleton. init installs one callback object and then starts
 * MixPush with a config built with shouldInitJpush(false). When MixPush reports a registration id,
 * that id goes to registerClientInfo. registerClientInfo sends device, user and app details to a
 * push server as a GET request, choosing the production or test host from
 * MainApplication.isOnline(). When a notification is clicked, its JSON is parsed into a
 * PushMessage, the app opens the page at its URL, and any click callback URL in it is requested.
 */
package com.zentafen.m.push;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zentafen.m.MainApplication;
import com.zentafen.m.common.AppData;
import com.zentafen.m.model.Account;
import com.zentafen.m.utils.AppUrlUtils;
import com.zentafen.m.utils.LogUtils;
import com.zentafen.m.utils.UmengUtils;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.MUIDUtils;
import com.calneno.flutter_common.FlutterCommonPlugin;
import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushNotification;
import com.calneno.push.PushProvider;
import com.calneno.rce.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ZZCPushClient {
    /**
     * Set only after MixPush.init returns, so a second init call does nothing and the callback is
     * not replaced.
     */
    private boolean isInited = false;

    private ZZCPushClient() {
    }

    public static ZZCPushClient getInstance() {
        // The holder class is loaded on first use, so the instance is created once when
        // getInstance is first called.
        return InstanceHolder.sInstance;
    }

    public void init(Context context) {
        if (isInited) {
            return;
        }
        // The callback is installed before MixPush.init, so a registration result delivered during
        // start-up is already handled.
        MixPush.setMessageArrivedCallback(new MixPush.OnMessageArrivedCallback() {
            @Override
            public PushNotification onUpdateNotificationBuilder(PushProvider.Type type) {
                // Every provider type gets the same large and small icon.
                return new PushNotification.Builder()
                        .setLargeIcon(R.mipmap.ic_launcher)
                        .setSmallIcon(R.mipmap.rce_icon_white_small)
                        .build();
            }

            @Override
            public void onInitFinished(PushProvider.Type type, Context context) {
                LogUtils.e("MixPush", "onInitFinished : " + (type != null ? type.getName() : "null type"));
            }

            @Override
            public void onReceiveRegisterResult(PushProvider.Type type, Context context, String regId) {
                LogUtils.e("MixPush", "onReceiveRegisterResult : " + regId);
                // The application context is passed rather than the callback's context, so the
                // report does not hold on to the caller's context.
                registerClientInfo(MainApplication.getInstance(), regId);
            }

            @Override
            public void onMessageArrived(PushProvider.Type type, Context context, String message) {
                LogUtils.e("MixPush", "onMessageArrived : " + message);
            }

            @Override
            public void onNotificationMessageArrived(PushProvider.Type type, Context context, String message) {
                LogUtils.e("MixPush", "onNotificationMessageArrived : " + message);
            }

            @Override
            public void onNotificationMessageClicked(PushProvider.Type type, Context context, String message) {
                // An empty payload neither opens a page nor reports a click.
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                LogUtils.e("MixPush", "onNotificationMessageClicked : " + message);

                PushMessage pushMessage = GsonUtils.fromJson(message, PushMessage.class);

                // If parsing gives null, a null URL is still handed to goToPageFromPush.
                AppUrlUtils.goToPageFromPush(context, pushMessage == null ? null : pushMessage.getUrl());

                String callbackUrl = pushMessage != null ? pushMessage.getClick_callback_url() : null;
                reportNotificationClick(callbackUrl);
            }
        });
        MixPush.init(context, new PushConfig.Builder().shouldInitJpush(false).build());
        isInited = true;
    }

    public void routeToFlutter(String push_url) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "PushNotification");
        // A null or empty URL is sent as "", so the Flutter side always receives a string.
        params.put("url", TextUtils.isEmpty(push_url) ? "" : push_url);
        FlutterCommonPlugin.getInstance().invokeFlutter("route", params);
    }

    public boolean isMeizuPush() {
        // Compares provider names by string. Returns false when MixPush has no provider yet.
        return getPushProvider() != null
                && TextUtils.equals(getPushProvider().getName(), PushProvider.Type.MEIZU.getName());
    }

    public PushProvider getPushProvider() {
        return MixPush.getPushProvider();
    }

    public String getRegId(Context context) {
        return MixPush.getRegId(context);
    }

    public void registerClientInfo(Context context) {
        String regId = getRegId(context);
        // If MixPush has no id yet, the overload below returns without a request.
        registerClientInfo(context, regId);
    }

    public void registerClientInfo(Context context, String regId) {
        if (TextUtils.isEmpty(regId)) {
            return;
        }

        // One flag picks both the host and the is_dev value, so the two always agree.
        boolean isOnline = MainApplication.getInstance().isOnline();
        String url = isOnline
                ? "https://appush.push-service.example/v2/reportDevice"
                : "https://appush-test.push-service.example/v2/reportDevice";
        Map<String, String> params = new HashMap<>();
        params.put("app_type", "rce");
        Account account = AppData.getInstance().getAccount();
        // userid is sent only for a logged-in account, and is_login tells the server which case it
        // is.
        if (account.isLogined()) {
            params.put("userid", account.userId);
            params.put("is_login", "1");
        } else {
            params.put("is_login", "0");
        }
        params.put("mobile_type", "android");
        // The provider's name is reported as the phone brand.
        params.put("mobile_brand", getPushProvider().getName());
        params.put("mobile_token", regId);
        params.put("open_push", "1");
        params.put("muid", MUIDUtils.getMUID());
        // 非线上 1, 线上 0
        params.put("is_dev", isOnline ? "0" : "1");
        params.put("source", UmengUtils.getChannel());
        params.put("app_version", AppUtils.getAppVersionName());
        params.put("sys_version", Build.VERSION.RELEASE);

        // The raw Response is passed through unread. Both outcomes are only logged and nothing is
        // retried.
        OkHttpUtils.get().url(url).params(params).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                return response;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("MixPush", "register Push failed", e);
            }

            @Override
            public void onResponse(Object response, int id) {
                Log.d("MixPush", "register Push on response");
            }
        });
    }

    public boolean reportNotificationClick(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Takes the value of the click_callback_url query parameter. If the URI lacks it, the
        // string overload returns false.
        String callbackUrl = uri.getQueryParameter("click_callback_url");
        return reportNotificationClick(callbackUrl);
    }

    private boolean reportNotificationClick(String callbackUrl) {
        if (TextUtils.isEmpty(callbackUrl)) {
            return false;
        } else {
            OkHttpUtils.get().url(callbackUrl).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d("MixPush", "click Notification error", e);
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.d("MixPush", "click Notification response" + response);
                }
            });
            // True only means a request was queued. The request's result is reported through the
            // log.
            return true;
        }
    }

    private static class InstanceHolder {
        private static final ZZCPushClient sInstance = new ZZCPushClient();
    }
}
