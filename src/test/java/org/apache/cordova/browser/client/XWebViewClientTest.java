/*
 * Exercises the WebViewClient of the Cordova web view in a MainActivity browser fragment, which
 * decides for each navigation whether the web view loads it, Flutter routes it, or another
 * activity opens it. setUp shows PAGE and calls onPageStarted, so PAGE is the page the client
 * treats as current. Tests feed the client fake main-frame requests, then read back the calls sent
 * on the "flutter_common" channel and the activities started. Request interception is covered too:
 * cordova.js is served from the app's assets, and a page that never requested it gets it injected
 * after it finishes.
 */
package org.apache.cordova.browser.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calneno.rce.R;
import com.zentafen.m.MainActivity;
import com.zentafen.m.feature.browser.BrowserFragment;

import io.flutter.plugin.common.MethodCall;

import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XWebViewClientTest {
    private static final String PAGE = "https://m.example.com/list";
    private MainActivity a;
    private WebView wv;
    private WebViewClient client;

    @Before
    public void setUp() {
        // Cleared before the activity is built so it does not pick up a loader queue left by
        // another test.
        WebViewLoaderQueue.sWebViewLoaderQueue = null;
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.initBrowser(PAGE);
        idle();
        BrowserFragment f = (BrowserFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_browser_container);
        wv = f.getCordovaController().getWebView();
        client = shadowOf(wv).getWebViewClient();
        client.onPageStarted(wv, PAGE, null);
    }

    @After
    public void tearDown() {
        WebViewLoaderQueue.sWebViewLoaderQueue = null;
        // The static plugin field is cleared so no instance outlives this test's engine.
        ReflectionHelpers.setStaticField(com.calneno.flutter_common.FlutterCommonPlugin.class, "plugin", null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a main-frame GET with no headers. hasGesture is the opposite of redirect, so req(url,
     * false) looks like a user tap and req(url, true) like a server redirect.
     */
    public static WebResourceRequest req(String url, boolean redirect) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return !redirect; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Returns true when the client took the navigation away from the web view, then idles the main
     * looper so any Flutter call or activity start queued there has happened before the checks.
     */
    private boolean click(String url) {
        boolean handled = client.shouldOverrideUrlLoading(wv, req(url, false));
        idle();
        return handled;
    }

    /**
     * Every MethodCall sent from native to Dart on the flutter_common channel, in order.
     */
    private List<MethodCall> toFlutter() {
        return a.getFlutterEngine().getDartExecutor().getInvocations("flutter_common");
    }

    @Test
    public void linkToANewPageGoesToFlutterRouting() {
        String url = "https://m.example.com/detail?id=7";
        // A tapped link to another page is taken over: exactly one callFromNative with callid
        // "route" and the URL goes to Flutter, and the web view stays on PAGE.
        assertTrue(click(url));
        List<MethodCall> calls = toFlutter();
        assertEquals(1, calls.size());
        assertEquals("callFromNative", calls.get(0).method);
        assertEquals("route", calls.get(0).argument("callid"));
        assertEquals(url, calls.get(0).argument("url"));
        assertEquals(PAGE, wv.getUrl());
    }

    @Test
    public void linksThatStayInThePageOrLeaveTheApp() {
        ShadowActivity sa = shadowOf(a);
        // a redirect, the same page, and self-open links load in this web view
        assertFalse(client.shouldOverrideUrlLoading(wv, req("https://m.example.com/r", true)));
        assertFalse(click(PAGE + "#tab2"));
        assertFalse(click("https://m.example.com/x?ZZCAppArg=selfopenpage"));
        assertTrue(toFlutter().isEmpty());
        // browser_open: another app shows it
        String out = "https://other.example/doc?browser_open=1";
        assertTrue(click(out));
        Intent view = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(out, view.getDataString());
        // weixin: starts WeChat
        assertTrue(click("weixin://dl/business/?t=x"));
        assertEquals("weixin://dl/business/?t=x", sa.getNextStartedActivity().getDataString());
        // zzcrce://native.to/main goes home
        assertTrue(click("zzcrce://native.to/main"));
        assertEquals(MainActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        assertTrue(toFlutter().isEmpty());
        // a page opened with wholepageselfopen keeps all its links
        client.onPageStarted(wv, "https://m.example.com/w?ZZCAppArg=wholepageselfopen", null);
        assertFalse(click("https://m.example.com/next"));
        assertTrue(toFlutter().isEmpty());
    }

    @Test
    public void weChatH5PayStaysInThePage() {
        ShadowActivity sa = shadowOf(a);
        String pay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1&redirect_url="
                + Uri.encode("https://m.example.com/paid");
        assertFalse(click(pay));
        assertTrue(click("weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", sa.getNextStartedActivity().getDataString());
        // back from WeChat the pay page goes on to its redirect_url, in the same web view
        assertFalse(click("https://m.example.com/paid?order=1"));
        assertTrue(toFlutter().isEmpty());
    }

    @Test
    public void cordovaJsIsServedFromAssets() throws Exception {
        byte[] asset;
        // The asset is read first so the served body can be compared byte for byte.
        try (java.io.InputStream in = a.getAssets().open("www/cordova.js")) {
            asset = in.readAllBytes();
        }
        assertTrue(new String(asset, StandardCharsets.UTF_8).contains("PLATFORM_VERSION_BUILD_LABEL = '10.1.1'"));
        // the page asks for cordova.js: it comes from the assets, and is not added again
        client.onPageStarted(wv, PAGE, null);
        // A cordova.js path, even with a query string, is answered from the asset with a
        // JavaScript MIME type; other URLs get null, so the web view fetches them itself.
        WebResourceResponse js = client.shouldInterceptRequest(wv, req("https://m.example.com/js/cordova.js?v=3", false));
        assertEquals("application/x-javascript", js.getMimeType());
        assertArrayEquals(asset, js.getData().readAllBytes());
        assertNull(client.shouldInterceptRequest(wv, req("https://m.example.com/app.js", false)));
        // Because this load fetched cordova.js, nothing new is loaded into the web view when it
        // finishes.
        client.onPageFinished(wv, PAGE);
        assertEquals(PAGE, shadowOf(wv).getLastLoadedUrl());
        // a page that did not ask for it gets it once it has finished
        client.onPageStarted(wv, PAGE, null);
        client.onPageFinished(wv, PAGE);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("PLATFORM_VERSION_BUILD_LABEL"));
    }
}
