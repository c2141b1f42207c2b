package org.apache.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentafen.m.MainActivity;
import com.zentafen.m.feature.browser.BrowserActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VisibilityChangedPluginTest {
    @Before
    @After
    public void reset() {
        CordovaPage.resetStatics();
    }

    @Test
    public void aListenerHearsThePageHiddenAndShownAPlainCallbackDoesNot() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);

        // without the marker: answered once, the callback is closed
        String plain = page.exec("VisibilityChangedPlugin", "onVisibilitychange");
        CordovaPage.openInMain(activity, "https://m.example.com/top.html");
        assertFalse(page.single(plain).keep);

        // with it: each later show and hide of the page comes on the same callback
        String id = page.exec("VisibilityChangedPlugin", "onVisibilitychange", "FailAsListener");
        CordovaPage.topFragment(activity).finish();
        CordovaPage.idle();
        CordovaPage.openInMain(activity, "https://m.example.com/top.html");
        assertEquals("[1+ {\"state\":0,\"message\":\"success\"}, 9+ {\"type\":\"show\"}, 9+ {\"type\":\"hide\"}]",
                page.results(id).toString());
    }

    @Test
    public void browserActivityPageHearsTheActivityStopped() throws Exception {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), CordovaPage.URL)).setup();
        CordovaPage page = CordovaPage.of(controller.get());
        String id = page.exec("VisibilityChangedPlugin", "onVisibilitychange", "FailAsListener");
        controller.pause().stop();
        List<CordovaPage.Result> results = page.results(id);
        assertEquals("{\"type\":\"hide\"}", results.get(results.size() - 1).message);
        assertTrue(results.get(results.size() - 1).keep);
    }
}
