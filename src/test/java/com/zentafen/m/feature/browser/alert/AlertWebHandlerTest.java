/*
 * Checks that a popup web page opened by the main browser page stays hidden until it has loaded,
 * then takes the back key until it is hidden again. The test builds the main activity and loads a
 * home page. It then sends three Cordova plugin actions in order: showWebActivity through the
 * page's plugin manager, then webActivityPageFinished and hideWebActivity through the popup's own
 * plugin manager. It idles the main looper after each step so that posted fragment transactions
 * and view changes have run before it asserts.
 */
package com.zentafen.m.feature.browser.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.calneno.rce.R;
import com.zentafen.m.MainActivity;
import com.zentafen.m.feature.browser.BrowserFragment;

import org.apache.cordova.PluginManager;
import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertWebHandlerTest {
    @Before
    @After
    public void reset() {
        // Clearing the static loader queue before and after each test keeps web view loads queued
        // by one test from reaching the next.
        WebViewLoaderQueue.sWebViewLoaderQueue = null;
    }

    static void idle() {
        // Runs the tasks already posted to the main looper; fragment transactions and plugin
        // callbacks only become visible after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertPopupOverThePage() throws Exception {
        String alert = "https://m.example.com/alert/notice";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.initBrowser("https://m.example.com/home");
        idle();
        BrowserFragment page = (BrowserFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_browser_container);
        PluginManager pm = page.getCordovaWebView().getPluginManager();

        // the page asks for the popup: it loads hidden in alertWebLayout
        pm.exec("AlertWebPlugin", "showWebActivity", "AlertWebPlugin1",
                new JSONArray().put(new JSONObject().put("url", alert).toString()).toString());
        idle();
        AlertWebFragment popup = (AlertWebFragment) a.getSupportFragmentManager().findFragmentByTag("AlertWebFragment");
        View layout = a.findViewById(R.id.alertWebLayout);
        assertEquals(alert, shadowOf(popup.getCordovaController().getWebView()).getLastLoadedUrl());
        // The popup web view has already loaded the requested URL while its layout is still not
        // visible; only the finished signal shows it.
        assertNotEquals(View.VISIBLE, layout.getVisibility());

        // the popup page has loaded: it shows; back is taken by the popup, the page stays
        PluginManager popupPm = popup.getCordovaWebView().getPluginManager();
        popupPm.exec("AlertWebPlugin", "webActivityPageFinished", "AlertWebPlugin2", "[]");
        idle();
        assertEquals(View.VISIBLE, layout.getVisibility());
        // While the popup is showing, back is consumed by it, so the browser fragment stays added
        // and the layout stays visible.
        a.onBackPressed();
        idle();
        assertTrue(page.isAdded());
        assertEquals(View.VISIBLE, layout.getVisibility());

        // hidden: back reaches the page again
        popupPm.exec("AlertWebPlugin", "hideWebActivity", "AlertWebPlugin3", "[]");
        idle();
        assertNotEquals(View.VISIBLE, layout.getVisibility());
        a.onBackPressed();
        idle();
        // Once the popup is hidden, back falls through to the browser page, which is removed, so
        // isAdded turns false.
        assertFalse(page.isAdded());
    }
}
