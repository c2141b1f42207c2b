package com.zentafen.m.feature.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calneno.rce.R;
import com.lzf.easyfloat.EasyFloat;
import com.zentafen.m.MainActivity;

import org.apache.cordova.browser.client.XWebViewClientTest;

import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.tool.LoadingHelper;
import org.apache.cordova.util.AppUrlUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserFragmentTest.HistoryWebView.class)
public class BrowserFragmentTest {
    /** Robolectric's WebView keeps a history but does not answer canGoBackOrForward: answer from it. */
    @Implements(WebView.class)
    public static class HistoryWebView extends ShadowWebView {
        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            WebBackForwardList list = copyBackForwardList();
            int i = list.getCurrentIndex() + steps;
            return i >= 0 && i < list.getSize();
        }
    }

    @Before
    @After
    public void reset() {
        WebViewLoaderQueue.sWebViewLoaderQueue = null;
        EasyFloat.dismiss("showWebViewFloat");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageInMainActivity() {
        String url = "https://m.example.com/a?suspend_button=1";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.initBrowser(url);
        idle();
        BrowserFragment f = (BrowserFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_browser_container);
        BrowserWebViewController c = f.getCordovaController();
        XSystemWebView wv = c.getWebView();
        ShadowWebView sw = shadowOf(wv);
        // loaded through the loader queue; window.zentafen is the host activity
        assertEquals(url, sw.getLastLoadedUrl());
        assertTrue(c.getClientInfo().isLoading());
        assertSame(a, sw.getJavascriptInterface("zentafen"));
        // file pages reach no other files or origins; https pages take no http scripts
        WebSettings settings = wv.getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
        // top bar shows the loading state; ?suspend_button shows the float
        View progress = f.getView().findViewById(R.id.vg_topbar_progress);
        View titleLayout = f.getView().findViewById(R.id.titleLayout);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, titleLayout.getVisibility());
        assertTrue(EasyFloat.isShow("showWebViewFloat"));

        WebViewClient client = sw.getWebViewClient();
        client.onPageStarted(wv, url, null);
        assertEquals(View.VISIBLE, c.getLoadingView().getVisibility());
        // a load error reaches the error view through Cordova; its button reloads
        client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "refused", url);
        idle();
        assertEquals(View.VISIBLE, c.getErrorView().getVisibility());
        assertEquals(View.GONE, c.getLoadingView().getVisibility());
        c.getErrorView().findViewById(R.id.error_btn).performClick();
        assertEquals(1, sw.getReloadInvocations());

        client.onPageStarted(wv, url, null);
        assertEquals(View.GONE, c.getErrorView().getVisibility());
        sw.getWebChromeClient().onReceivedTitle(wv, "Orders");
        client.onPageFinished(wv, url);
        idle();
        assertTrue(c.getClientInfo().isComplete());
        assertEquals("Orders", ((TextView) f.getView().findViewById(R.id.topbarTitleTv)).getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, titleLayout.getVisibility());
        assertEquals(View.GONE, c.getLoadingView().getVisibility());
        assertEquals(View.VISIBLE, c.getContentView().getVisibility());
        // an error once the page is shown does not replace it
        client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "refused", url);
        idle();
        assertEquals(View.GONE, c.getErrorView().getVisibility());
        assertEquals(View.VISIBLE, c.getContentView().getVisibility());

        // pull to refresh reloads
        SwipeRefreshLayout srl = c.getSwipeRefreshLayout();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
        assertEquals(2, sw.getReloadInvocations());

        // back goes through the page's history first, then closes the page
        sw.pushEntryToHistory(url);
        sw.pushEntryToHistory("https://m.example.com/b");
        a.onBackPressed();
        idle();
        assertEquals(1, sw.getGoBackInvocations());
        assertTrue(f.isAdded());
        a.onBackPressed();
        idle();
        assertFalse(f.isAdded());
        assertFalse(EasyFloat.isShow("showWebViewFloat"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void loadingViewAndFloatButtonFlag() {
        // content shown first hides the loading view
        Context c = RuntimeEnvironment.getApplication();
        View loading = new View(c);
        new LoadingHelper.Builder(c).setLoadingView(loading).create().createView(new View(c), true);
        assertEquals(View.GONE, loading.getVisibility());
        // a link without a query (a phone number) asks for no floating button
        assertFalse(AppUrlUtils.showSuspendButton("tel:10086"));
    }

    @Test
    public void pagesWaitInTheQueueAndComeBack() {
        String first = "https://m.example.com/a?suspend_button=1";
        String second = "https://m.example.com/b?ZZCAppArg=refreshpreviouspage";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.initBrowser(first);
        idle();
        BrowserFragment fa = (BrowserFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_browser_container);
        XSystemWebView wa = fa.getCordovaController().getWebView();
        WebViewClient ca = shadowOf(wa).getWebViewClient();
        ca.onPageStarted(wa, first, null);
        // A asked for the float: back on the Flutter page, the float brings A back
        a.hideFragment();
        idle();
        assertTrue(fa.isHidden());
        ViewGroup content = a.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).performClick();
        idle();
        assertFalse(fa.isHidden());
        // a link on A asks to refresh A when the user comes back; Flutter routes it and opens B
        assertTrue(ca.shouldOverrideUrlLoading(wa, XWebViewClientTest.req(second, false)));
        Map<String, Object> open = new HashMap<>();
        open.put("class", "RouterPlugin");
        open.put("method", "openURL");
        open.put("args", Collections.singletonMap("url", second));
        a.getFlutterEngine().getDartExecutor().callNative("zzc.flutter.bridge", "callNativePlugin", open);
        idle();
        BrowserFragment fb = (BrowserFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_browser_container);
        XSystemWebView wb = fb.getCordovaController().getWebView();
        assertTrue(fa.isHidden());
        // B waits until A has finished loading
        assertNull(shadowOf(wb).getLastLoadedUrl());
        assertTrue(fb.getCordovaController().getClientInfo().isWaitting());
        ca.onPageFinished(wa, first);
        idle();
        assertEquals(second, shadowOf(wb).getLastLoadedUrl());

        // closing B shows A again, reloaded; A is still open, so the float stays
        a.onBackPressed();
        idle();
        assertFalse(fb.isAdded());
        assertFalse(fa.isHidden());
        assertEquals(1, shadowOf(wa).getReloadInvocations());
        assertTrue(EasyFloat.isShow("showWebViewFloat"));
        // closing A, the last page, removes the float
        a.onBackPressed();
        idle();
        assertFalse(fa.isAdded());
        assertFalse(EasyFloat.isShow("showWebViewFloat"));
    }
}
