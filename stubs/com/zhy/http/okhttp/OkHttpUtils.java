// Replacement for okhttputils (com.zhy.http.okhttp, not served), over OkHttp 3.12: GET requests
// with query parameters, sent on OkHttp's threads, answered on the main thread. initClient lets
// the app (or a test) choose the OkHttpClient, e.g. one with an interceptor.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpClient sClient;

    public static void initClient(OkHttpClient client) {
        sClient = client;
    }

    public static OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            synchronized (OkHttpUtils.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient();
                }
            }
        }
        return sClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }
}
