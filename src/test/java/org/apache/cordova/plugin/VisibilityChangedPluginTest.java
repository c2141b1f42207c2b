/*
 * Checks VisibilityChangedPlugin on both hosts. A plain onVisibilitychange call is answered once
 * and then closed. With "FailAsListener", the callback stays open and gets a show or hide type
 * each time the page's visibility changes. On a MainActivity page that happens through fragments
 * opening and closing; on a BrowserActivity page it happens when the activity stops.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;

import com.zentafen.m.MainActivity;
import com.zentafen.m.feature.browser.BrowserActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VisibilityChangedPluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    @Test
    public void aListenerHearsThePageHiddenAndShownAPlainCallbackDoesNot() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);

        // without the marker: answered once, the callback is closed
        String plain = page.exec("VisibilityChangedPlugin", "onVisibilitychange");
        CordovaPage.openInMain(activity, "https://m.example.com/top.html");
        // Even after another page opens over this one, the plain callback has exactly one result,
        // and that result is not kept.
        assertFalse(page.single(plain).keep);

        // with it: each later show and hide of the page comes on the same callback
        String id = page.exec("VisibilityChangedPlugin", "onVisibilitychange", "FailAsListener");
        // Closing the top page brings this page back, which sends show. Opening another page over
        // it then sends hide.
        CordovaPage.topFragment(activity).finish();
        CordovaPage.idle();
        CordovaPage.openInMain(activity, "https://m.example.com/top.html");
        // The first entry, 1+, is the kept OK answer to the registration itself; 1 is the ordinal
        // of Cordova's OK status.
        assertEquals("[1+ {\"state\":0,\"message\":\"success\"}, 9+ {\"type\":\"show\"}, 9+ {\"type\":\"hide\"}]",
                page.results(id).toString());
    }

    @Test
    public void browserActivityPageHearsTheActivityStopped() throws Exception {
        ActivityController<BrowserActivity> controller = CordovaPage.startBrowser(CordovaPage.URL);
        CordovaPage page = CordovaPage.of(controller.get());
        String id = page.exec("VisibilityChangedPlugin", "onVisibilitychange", "FailAsListener");
        // Pausing and then stopping the activity hides its page, so the last result is a kept
        // hide.
        controller.pause().stop();
        List<CordovaPage.Result> results = page.results(id);
        assertEquals("{\"type\":\"hide\"}", results.get(results.size() - 1).message);
        assertTrue(results.get(results.size() - 1).keep);
    }
}
