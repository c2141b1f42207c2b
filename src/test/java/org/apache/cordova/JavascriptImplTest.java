/*
 * Checks ZZCJavascriptInterface, the object a Cordova web view exposes to pages under the name
 * "zentafen", in the zh-rCN locale. It takes the interface from the shadow web view of a
 * MainActivity browser fragment, changes the active network through the ConnectivityManager
 * shadow, and compares the device queries with what the system reports. It then sends
 * document.readyState reports from a background thread, as the JS bridge would. It watches the
 * controller's client state and views, first in MainActivity and then in BrowserActivity, checking
 * that only reports for the page currently shown change anything.
 */
package org.apache.cordova;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.calneno.common.notch.NotchHelper;
import com.calneno.rce.R;
import com.zentafen.m.MainActivity;
import com.zentafen.m.feature.browser.BrowserActivity;
import com.zentafen.m.feature.browser.BrowserActivityTest;
import com.zentafen.m.feature.browser.BrowserFragment;
import com.zentafen.m.feature.browser.BrowserWebViewController;
import com.zentafen.m.feature.browser.ZZCJavascriptInterface;

import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class JavascriptImplTest {
    /**
     * Runs both before and after each test, clearing the static loader queue and the static notch
     * height so neither keeps state from another test.
     */
    @Before
    @After
    public void reset() {
        WebViewLoaderQueue.sWebViewLoaderQueue = null;
        ReflectionHelpers.setStaticField(NotchHelper.class, "mNotchHeight", -1);
    }

    /** JS calls come on the web view's JS thread, not the UI thread. */
    private static void fromJs(Runnable call) throws InterruptedException {
        // join waits for the call to finish, then idling the main looper runs whatever it handed
        // to the UI thread, so assertions after fromJs see its effects.
        Thread t = new Thread(call);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void windowZentafenAnswersThePage() throws Exception {
        String page = "https://m.example.com/a";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle lets the browser setup queued on the main looper run before the fragment is
        // looked up.
        a.initBrowser(page);
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment f = (BrowserFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_browser_container);
        BrowserWebViewController c = f.getCordovaController();
        WebView wv = c.getWebView();
        ZZCJavascriptInterface js = (ZZCJavascriptInterface) shadowOf(wv).getJavascriptInterface("zentafen");

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi connected gives network type 1 (ConnectivityManager.TYPE_WIFI); with no active
        // network the interface answers false and -1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(js.networkIsAvailable());
        assertEquals(1, js.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(js.networkIsAvailable());
        assertEquals(-1, js.getNetworkType());
        // "zh-CN" comes from the zh-rCN qualifier on the class.
        assertEquals("zh-CN", js.getSystemLanguage());
        // Here the notch height equals the system status bar height.
        Resources sys = Resources.getSystem();
        assertEquals(sys.getDimensionPixelSize(sys.getIdentifier("status_bar_height", "dimen", "android")),
                js.getNotchHeight());

        // document.readyState: only a report for the page shown counts
        shadowOf(wv).getWebViewClient().onPageStarted(wv, page, null);
        // onPageStarted made page the current URL, so this report for /old belongs to another page
        // and leaves loading as it was.
        fromJs(() -> js.onReadyStateChanged("https://m.example.com/old", "interactive"));
        assertTrue(c.getClientInfo().isLoading());
        assertEquals(View.VISIBLE, c.getLoadingView().getVisibility());
        // "interactive" for the current page hides the loading view and shows the content while
        // the page is not yet complete.
        fromJs(() -> js.onReadyStateChanged(page, "interactive"));
        assertTrue(c.getClientInfo().canInteractive() && !c.getClientInfo().isComplete());
        assertEquals(View.GONE, c.getLoadingView().getVisibility());
        assertEquals(View.VISIBLE, c.getContentView().getVisibility());
        fromJs(() -> js.onReadyStateChanged(page, "complete"));
        assertTrue(c.getClientInfo().isComplete());

        // in BrowserActivity the report becomes a WebStatus event that ends the loading view
        BrowserActivity b = BrowserActivityTest.open(page);
        WebView bwv = b.findViewById(R.id.cordova_webview);
        ZZCJavascriptInterface bjs = (ZZCJavascriptInterface) shadowOf(bwv).getJavascriptInterface("zentafen");
        View loading = b.findViewById(R.id.mbrowser_center_progressbar_layout);
        fromJs(() -> bjs.onReadyStateChanged("https://m.example.com/old", "complete"));
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Only "complete" for the current page hides the centre progress bar.
        fromJs(() -> bjs.onReadyStateChanged(page, "complete"));
        assertEquals(View.GONE, loading.getVisibility());
    }
}
