/*
 * Runs JavaScript in a WebView through javascript: URLs. jsEvent builds a guarded call to a window
 * function from a dotted name, an escaped string argument and an optional raw option. It hands the
 * guard and the call to loadJavascript, which joins them with buildJavascriptForLoadUrl and loads
 * the result on the UI thread.
 */
package org.apache.cordova.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

public class JSUtils {
    protected static final String TAG = "JSUtils";

    /**
     * js event event，如：
     * window.jsFunction('params');
     *
     * @param wView
     * @param key   方法名如：window.jsFunction
     * @param value 参数
     */
    public static void jsEvent(WebView wView, String key, String value, String option) {

        // window.function(value, option);
        String fc = "window." + key;
        // For a dotted key every prefix is guarded, so the call runs only when each level exists.
        // Example: key "a.b.c" gives "window.a && a.b && a.b.c", since each pass rebuilds the
        // prefix from values[0..i-1] and appends values[i].
        if (key.contains(".")) {
            String[] values = key.split("\\.");
            StringBuilder builder =new StringBuilder("window."+values[0]);
            for (int i=1;i<values.length;i++){
                StringBuilder bd = new StringBuilder(" && ");
                for (int j=0;j<i;j++){
                    bd.append(values[j]);
                    bd.append(".");
                }
                builder.append(bd);
                builder.append(values[i]);
            }
            fc = builder.toString();
        }
        // A null value is passed as the bare literal null; otherwise it becomes a single-quoted
        // string escaped by escapeJsString. Option text is inserted unescaped, as raw script.
        String quoted = value == null ? "null" : "'" + escapeJsString(value) + "'";
        if (TextUtils.isEmpty(option)){
            String js = key+"(" + quoted + ");";
            // loadJavascript joins the guard and the call. For example, key "f" with value "v"
            // gives "javascript:window.f && f('v');".
            loadJavascript(wView, fc, js);
        }else {
            String js = key+"(" + quoted+", "+option+");";
            loadJavascript(wView, fc, js);
        }

    }

    private static String escapeJsString(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '%': sb.append("\\u0025"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public static void loadJavascript(final WebView webView, String... methods) {
        if (webView == null) {
            return;
        }
        // A null or empty method list gives null, and then nothing is loaded.
        final String js = buildJavascriptForLoadUrl(methods);
        if (TextUtils.isEmpty(js)) {
            return;
        }

        // loadUrl must run on the UI thread; off-thread calls are posted to the Activity, or to the
        // view itself when the context is not an Activity.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(js);
        } else {
            Context context = webView.getContext();
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(js);
                    }
                });
            } else {
                webView.post(() -> webView.loadUrl(js));
            }
        }
    }

    /**
     * Prefixes "javascript:" and joins the pieces with " && ", so each piece runs only while the
     * ones before it are truthy. Null or empty input returns null.
     */
    public static String buildJavascriptForLoadUrl(String... methods) {
        if (methods == null || methods.length == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer("javascript:");
        for (int i = 0; i < methods.length; i++) {
            String js = methods[i];
            sb.append(js);
            if (i < methods.length - 1) {
                sb.append(" && ");
            }
        }
        return sb.toString();
    }
}
