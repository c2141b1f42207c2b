package org.apache.cordova.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.calneno.rce.R;
import com.zentafen.m.MainActivity;
import com.zentafen.m.feature.browser.BrowserActivity;
import com.zentafen.m.feature.browser.BrowserFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * An H5 page as the app opens one (MainActivity.initBrowser(url) adds a BrowserFragment), seen from
 * the page's side of Cordova's bridge as cordova.js uses it: the bridge secret from the gap_init
 * prompt, exec through the _cordovaNative interface (which calls the web view's
 * PluginManager.exec), and the plugin results Cordova sends back, decoded from its message queue.
 */
final class CordovaPage {
    static final String URL = "https://m.example.com/page.html";
    /**
     * PluginResult status ordinals as they appear in the message queue: 1 is OK, 7 is
     * INVALID_ACTION, 9 is ERROR.
     */
    static final int OK = 1, INVALID_ACTION = 7, ERROR = 9;

    final WebView webView;
    private final ExposedJsApi cordovaNative;
    private final int secret;
    /**
     * Every decoded result for any callback, in arrival order; results() filters it by callback
     * id.
     */
    private final List<Result> received = new ArrayList<>();
    /**
     * Keeps callback ids unique per page as the service name plus a counter, e.g. AppInfoPlugin1,
     * then AppInfoPlugin2.
     */
    private int seq;

    /**
     * Cordova's answer to one exec callback: status, keepCallback, the message (null when none).
     */
    static final class Result {
        final String callbackId;
        final int status;
        final boolean keep;
        final String message;

        Result(String callbackId, int status, boolean keep, String message) {
            this.callbackId = callbackId;
            this.status = status;
            this.keep = keep;
            this.message = message;
        }

        JSONObject json() throws Exception {
            return new JSONObject(message);
        }

        @Override
        public String toString() {
            return status + (keep ? "+" : "") + " " + message;
        }
    }

    /** Drops the app's static loader queue before and after each test. */
    static ExternalResource statics() {
        return new ExternalResource() {
            @Override
            protected void before() {
                // The queue is static, so without this reset, state from one test's activities
                // would carry into the next.
                WebViewLoaderQueue.sWebViewLoaderQueue = null;
            }

            @Override
            protected void after() {
                WebViewLoaderQueue.sWebViewLoaderQueue = null;
            }
        };
    }

    static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens url over the Flutter page as the app does and returns the page of its fragment. */
    static CordovaPage openInMain(MainActivity activity, String url) {
        activity.initBrowser(url);
        // Runs the main looper so the new fragment is added before topFragment looks for it.
        idle();
        return new CordovaPage(topFragment(activity).getCordovaController().getWebView());
    }

    static ActivityController<BrowserActivity> startBrowser(String url) {
        return Robolectric.buildActivity(BrowserActivity.class, BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), url)).setup();
    }

    /** The page of a BrowserActivity started with its intent. */
    static CordovaPage of(BrowserActivity activity) {
        // Lets the activity's pending main-looper work run before its web view is used.
        idle();
        return new CordovaPage(activity.findViewById(R.id.cordova_webview));
    }

    static BrowserFragment topFragment(MainActivity activity) {
        BrowserFragment top = null;
        // The last added fragment that is not being removed is the top one; hidden fragments still
        // count.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BrowserFragment && f.isAdded() && !f.isRemoving()) top = (BrowserFragment) f;
        }
        return top;
    }

    CordovaPage(WebView webView) {
        this.webView = webView;
        cordovaNative = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        // cordova.js: prompt("", "gap_init:" + bridgeMode) answers the bridge secret (mode 0: JS polls)
        JsPromptResult prompt = new JsPromptResult(r -> { });
        webView.getWebChromeClient().onJsPrompt(webView, URL, "", "gap_init:0", prompt);
        // Every exec and retrieveJsMessages call below must pass this secret, or the bridge
        // rejects it.
        secret = Integer.parseInt(prompt.getStringResult());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** cordova.exec(success, fail, service, action, args); returns the callback id. */
    String exec(String service, String action, Object... args) throws Exception {
        String callbackId = service + (++seq);
        JSONArray array = new JSONArray();
        // Java null becomes JSON null, so later arguments keep their positions, as the ImagePicker
        // calls rely on.
        for (Object arg : args) array.put(arg == null ? JSONObject.NULL : arg);
        // exec can return already queued messages; they are decoded before the looper runs.
        decode(cordovaNative.exec(secret, service, action, callbackId, array.toString()));
        // Plugins that answer from a post to the main thread answer here.
        idle();
        return callbackId;
    }

    /** Every result sent to callbackId so far (polling the queue as cordova.js does). */
    List<Result> results(String callbackId) throws Exception {
        idle();
        String encoded;
        // Messages come in batches; poll until the queue returns null or an empty string.
        while ((encoded = cordovaNative.retrieveJsMessages(secret, false)) != null && !encoded.isEmpty()) {
            decode(encoded);
        }
        List<Result> list = new ArrayList<>();
        for (Result r : received) {
            if (r.callbackId.equals(callbackId)) list.add(r);
        }
        return list;
    }

    /** Waits (for results sent from worker threads) until callbackId has count results. */
    List<Result> await(String callbackId, int count) throws Exception {
        // Ten seconds is the limit for results sent from other threads, such as the media scanner
        // callback.
        long end = System.currentTimeMillis() + 10_000;
        List<Result> list = results(callbackId);
        while (list.size() < count) {
            assertTrue("waiting for " + callbackId + ": " + list, System.currentTimeMillis() < end);
            Thread.sleep(20);
            list = results(callbackId);
        }
        return list;
    }

    /** The only result of callbackId. */
    Result single(String callbackId) throws Exception {
        List<Result> list = results(callbackId);
        // Exactly one result is required, so a second answer fails the test.
        assertTrue(callbackId + " answered once: " + list, list.size() == 1);
        return list.get(0);
    }

    /** Cordova's packed messages: "len encoded" repeated; encoded = S|F, keep 0|1, status, id, payload. */
    private void decode(String packed) {
        if (packed == null) return;
        int i = 0;
        // Decoding stops at '*'; results() keeps polling, so later messages come in the next
        // batch.
        while (i < packed.length() && packed.charAt(i) != '*') {
            int space = packed.indexOf(' ', i);
            // Worked example: "22 S01 AppInfoPlugin1 sok" is one message 22 chars long, with keep
            // 0, status 1, id AppInfoPlugin1 and message "ok".
            int len = Integer.parseInt(packed.substring(i, space));
            String m = packed.substring(space + 1, space + 1 + len);
            i = space + 1 + len;
            int s1 = m.indexOf(' ');
            int s2 = m.indexOf(' ', s1 + 1);
            String payload = m.substring(s2 + 1);
            // The status digits run from index 2 to the first space, after S|F and the keep flag.
            // Only string payloads (prefix 's') are kept; any other payload type gives a null
            // message.
            received.add(new Result(m.substring(s1 + 1, s2), Integer.parseInt(m.substring(2, s1)), m.charAt(1) == '1',
                    payload.charAt(0) == 's' ? payload.substring(1) : null));
        }
    }
}
