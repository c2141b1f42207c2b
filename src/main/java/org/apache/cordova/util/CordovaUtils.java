/*
 * Supplies the bundled www/cordova.js asset to a WebView in two forms. For request interception,
 * isCordovaNeed is a loose filter, and getCordovaResponse returns a JavaScript WebResourceResponse
 * with a CORS header when the URL names cordova.js, or null otherwise. For injection,
 * getCordovaJsString reads the whole asset as text once and keeps it on the CordovaEx singleton.
 * The two deprecated methods are fixed stubs that report false.
 */
package org.apache.cordova.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import androidx.collection.ArrayMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.ex.CordovaEx;

public class CordovaUtils {
    // cordova.js的assets 存储路径
    private static final String CORDOVA_JS_ASSETS_PATH = "www/cordova.js";

    /**
     * 本地拦截是否支持（页面地址为本地或其他）
     *
     * @param url
     * @return
     */
    public static boolean isCordovaNeed(String url) {
        // Loose filter: any URL containing "cordova", such as a page path, passes.
        // getCordovaResponse then makes the narrower cordova.js check.
        return !TextUtils.isEmpty(url) && url.contains("cordova");
    }

    /**
     * 获取拦截后构造后的输入流
     *
     * @param appContext
     * @param url
     * @return
     */
    public static WebResourceResponse getCordovaResponse(Context appContext, String url) {
        // Null means no replacement response is offered. This happens when the URL does not name
        // cordova.js, when the asset can't be opened, or when a null url throws inside the try.
        WebResourceResponse response = null;
        try {
            if (isCordovaJs(url)) {
                response = getCordovaJsResponse(appContext);
            }

            if (response != null) {
                // 新生成的response需要加载个cors头
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ArrayMap<String, String> headers = new ArrayMap<>();
                    headers.put("Access-Control-Allow-Origin", "*");
                    response.setResponseHeaders(headers);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return response;
    }

    /**
     * 是否cordovaJs地址
     *
     * @param url
     * @return
     */
    private static boolean isCordovaJs(String url) {
        return url.matches(".*cordova\\.js.*");
    }

    //--------------------Response生成相关-------------------------

    /**
     * 返回一个构造好的JsResponse
     *
     * @param appContext
     * @return
     * @throws IOException
     */
    private static WebResourceResponse getCordovaJsResponse(Context appContext) throws IOException {
        InputStream inputStream = getCordovaJsInputStream(appContext);
        if (inputStream != null) {
            // The stream is handed to the response unread, with a fixed MIME type and UTF-8
            // encoding.
            return new WebResourceResponse("application/x-javascript", "UTF-8", inputStream);
        }
        return null;
    }

    /**
     * 获取cordova.js 输入流
     *
     * @param appContext
     * @return
     * @throws IOException
     */
    public static InputStream getCordovaJsInputStream(Context appContext) throws IOException {
        AssetManager assetManager = appContext.getAssets();
        // AssetManager.open throws an IOException when the asset is missing instead of returning
        // null.
        return assetManager.open(CORDOVA_JS_ASSETS_PATH);
    }

    /**
     * 获取cordova.Js String
     *
     * @param appContext
     * @return
     */
    public static String getCordovaJsString(Context appContext) {
        // The script text is cached on the CordovaEx singleton after the first read. An empty read
        // result fails this check again, so a failed load is retried on the next call.
        String cordovaJsString = CordovaEx.getInstance().cordovaJs;
        if (TextUtils.isEmpty(cordovaJsString)) {
            cordovaJsString = getCordovaJsStringFromStream(appContext);
            CordovaEx.getInstance().cordovaJs = cordovaJsString;
        }
        return cordovaJsString;
    }

    // ---------------------------Cordova.js String--------------------------

    /**
     * 读取cordovaJs字符串
     *
     * @param appContext
     * @return
     */
    public static String getCordovaJsStringFromStream(Context appContext) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = getCordovaJsInputStream(appContext);
            outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns 0 or -1, then stops.
            while (true) {
                len = inputStream.read(buf);
                if (len > 0) {
                    outputStream.write(buf, 0, len);
                } else {
                    outputStream.flush();
                    break;
                }
            }
            // toString() decodes the collected bytes with the platform default charset.
            return outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed even when reading fails; errors while closing are only
            // printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException, so callers get an empty string rather than null.
        return "";
    }

    /**
     * cordovaJs源与运行时是否有变化（停用）
     *
     * @return
     */
    @Deprecated
    public static boolean cordovaJsShouldUpdate() {
        // Always false, so no update is ever signalled.
        return false;
    }

    /**
     * 更新cordovaJs源（停用）
     *
     * @param newCordovaJsString
     */
    @Deprecated
    public static boolean saveCordovaJsString(String newCordovaJsString) {
        return false;
    }
}
