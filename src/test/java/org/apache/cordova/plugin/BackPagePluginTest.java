/*
 * Robolectric tests of BackPagePlugin, driven through CordovaPage, which opens H5 pages and calls
 * exec on them as the page's own script would. The first test stacks two pages as fragments in
 * MainActivity. It checks that backtopreviouspage shows the earlier fragment again and that
 * backtohome starts MainActivity. The second test stacks BrowserActivity pages over MainActivity.
 * It checks that the script passed to backtopreviouspage loads in the page below, and that a depth
 * of -2 finishes the activity in between.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calneno.rce.R;
import com.zentafen.m.MainActivity;
import com.zentafen.m.feature.browser.BrowserActivity;
import com.zentafen.m.feature.browser.BrowserFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BackPagePluginTest {
    /**
     * A new WebViewLoaderQueue is built for each test, because the static queue outlives the
     * Robolectric application of an earlier test.
     */
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    @Test
    public void pagesInMainActivityCloseAndGoHome() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage.openInMain(activity, CordovaPage.URL);
        BrowserFragment first = CordovaPage.topFragment(activity);
        CordovaPage second = CordovaPage.openInMain(activity, "https://m.example.com/second.html");
        // Opening the second page hides the first fragment instead of removing it, so the same
        // object is found again after going back.
        assertTrue(first.isHidden());

        second.exec("BackPagePlugin", "backtopreviouspage", "");
        // The plugin's fragment change is posted to the main looper, so it only takes effect once
        // the looper is idled.
        CordovaPage.idle();
        assertSame(first, CordovaPage.topFragment(activity));
        assertFalse(first.isHidden());

        // This CordovaPage is built on the first fragment's own web view, because each page's
        // bridge has its own interface and secret.
        CordovaPage page = new CordovaPage(first.getCordovaController().getWebView());
        page.exec("BackPagePlugin", "backtohome");
        // Robolectric records the intent the plugin started instead of launching an activity, so
        // the test reads it here.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must match exactly: clear-top plus single-top reuses the running MainActivity
        // instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());

        // only a negative depth is an action of base_goBackPage
        assertEquals(CordovaPage.INVALID_ACTION, page.single(page.exec("BackPagePlugin", "base_goBackPage", 1)).status);
    }

    @Test
    public void browserActivitiesReloadThePreviousPageAndGoBackSeveralPages() throws Exception {
        ActivityController<MainActivity> main = CordovaPage.startMain();
        CordovaPage.openInMain(main.get(), CordovaPage.URL);
        BrowserActivity b = CordovaPage.startBrowser("https://m.example.com/b.html").get();
        BrowserActivity c = CordovaPage.startBrowser("https://m.example.com/c.html").get();
        // d is kept as a controller so that it can be driven through the rest of its lifecycle
        // once it has finished.
        ActivityController<BrowserActivity> d = CordovaPage.startBrowser("https://m.example.com/d.html");

        // the page below gets the script to run; this page closes with result 1011
        CordovaPage.of(d.get()).exec("BackPagePlugin", "backtopreviouspage", "javascript:reloaded()");
        CordovaPage.idle();
        // The shadow of c's web view records the last URL it loaded, which here is the javascript:
        // string passed in by d.
        assertEquals("javascript:reloaded()", shadowOf(c.<android.webkit.WebView>findViewById(R.id.cordova_webview)).getLastLoadedUrl());
        assertTrue(d.get().isFinishing());
        assertEquals(1011, shadowOf(d.get()).getResultCode());
        d.pause().stop().destroy();

        // two pages back from c: b closes, MainActivity is brought back as it was
        CordovaPage.of(c).exec("BackPagePlugin", "base_goBackPage", -2);
        assertTrue(b.isFinishing());
        Intent back = shadowOf(c).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(BackPagePlugin.PAGE_KEY, false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        // Robolectric does not deliver the back intent by itself, so it is handed to the existing
        // MainActivity the way clear-top with single-top would hand it.
        main.newIntent(back);
        assertFalse(CordovaPage.topFragment(main.get()).isHidden());
    }
}
