/*
 * Checks how the web view client of a BrowserActivity page treats clicked links. Setup starts
 * MainActivity first, whose Flutter engine receives the routes, then opens a page and marks it
 * started. Each click goes through shouldOverrideUrlLoading and then 200 ms of main-looper time.
 * New pages go to Flutter as route calls; reloads, redirects and selfopenpage links stay in the
 * web view; cordova.js is served from the assets; weixin links start another app or show a toast.
 */
package com.zentafen.m.feature.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calneno.flutter_common.FlutterCommonPlugin;
import com.calneno.rce.R;
import com.zentafen.m.MainActivity;

import io.flutter.plugin.common.MethodCall;

import org.apache.cordova.browser.client.XWebViewClientTest;
import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZZCWebViewClientTest {
    private static final String PAGE = "https://m.example.com/shop";
    private MainActivity home;
    private BrowserActivity a;
    private WebView wv;
    private WebViewClient client;

    @Before
    public void setUp() {
        WebViewLoaderQueue.sWebViewLoaderQueue = null;
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        a = BrowserActivityTest.open(PAGE);
        wv = a.findViewById(R.id.cordova_webview);
        client = shadowOf(wv).getWebViewClient();
        client.onPageStarted(wv, PAGE, null);
    }

    @After
    public void tearDown() {
        WebViewLoaderQueue.sWebViewLoaderQueue = null;
        // FlutterCommonPlugin keeps an instance in the static field plugin; clearing it starts the
        // next test without this test's copy.
        ReflectionHelpers.setStaticField(FlutterCommonPlugin.class, "plugin", null);
    }

    private boolean click(String url) {
        boolean handled = client.shouldOverrideUrlLoading(wv, XWebViewClientTest.req(url, false));
        // Idles 200 ms, so work the click posts, such as the Flutter call, runs before the
        // assertions.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        return handled;
    }

    @Test
    public void linksInBrowserActivityPages() {
        ShadowActivity sa = shadowOf(a);
        // a new page goes to Flutter routing
        String detail = "https://m.example.com/item?id=3";
        assertTrue(click(detail));
        List<MethodCall> calls = home.getFlutterEngine().getDartExecutor().getInvocations("flutter_common");
        assertEquals(1, calls.size());
        assertEquals("route", calls.get(0).argument("callid"));
        assertEquals(detail, calls.get(0).argument("url"));
        // the same page (reload), redirects and self-open links stay here
        assertFalse(click(PAGE));
        // Passing true builds the redirect case.
        assertFalse(client.shouldOverrideUrlLoading(wv, XWebViewClientTest.req("https://m.example.com/r", true)));
        assertFalse(click("https://m.example.com/tab?ZZCAppArg=selfopenpage"));
        // Still one call: none of the three links above was routed.
        assertEquals(1, home.getFlutterEngine().getDartExecutor().getInvocations("flutter_common").size());
        // cordova.js from the assets, in both request forms
        assertNotNull(client.shouldInterceptRequest(wv, "https://m.example.com/cordova.js"));
        // Both the String and the request overloads return a response for cordova.js.
        assertNotNull(client.shouldInterceptRequest(wv, XWebViewClientTest.req("https://m.example.com/cordova.js", false)));

        // WeChat installed: it opens; the page stays
        shadowOf(wv).pushEntryToHistory(PAGE);
        assertTrue(click("weixin://dl/scan"));
        assertEquals("weixin://dl/scan", sa.getNextStartedActivity().getDataString());
        assertFalse(a.isFinishing());
        // WeChat missing: a toast asks for it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(click("weixin://dl/scan"));
        assertEquals(a.getString(R.string.please_install_wechat), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void pageOpenedOnlyForAnAppLinkCloses() {
        // nothing in the history: the page only took the user to WeChat, so it closes
        assertTrue(click("weixin://dl/scan"));
        // With an empty history, the page closes.
        assertTrue(a.isFinishing());
    }
}
