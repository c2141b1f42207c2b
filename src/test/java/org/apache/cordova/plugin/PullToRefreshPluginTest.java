/*
 * Checks PullToRefreshPlugin on a BrowserActivity page and on a page opened in MainActivity. The
 * pull helper simulates the gesture, and the test reads back the results recorded on the callbacks
 * the page registered. With the "FailAsListener" argument, each pull is answered on the kept
 * callback with an error. Without it, the BrowserActivity page runs the given script and the
 * MainActivity page reloads.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calneno.rce.R;
import com.zentafen.m.MainActivity;
import com.zentafen.m.feature.browser.BrowserActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshPluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    /** The user pulls the page down: the layout starts refreshing and calls its listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private mListener field and offers no
        // getter, so reflection reaches it. Calling onRefresh directly stands in for the drag
        // gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The layout is marked refreshing first, as a real pull would do, so the test can see the
        // plugin turn it off again.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Runs main-looper tasks due within the next 50 ms, so work the plugin posts from the
        // listener is done before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void pullInBrowserActivityCallsTheListenerOrRunsTheScript() throws Exception {
        BrowserActivity activity = CordovaPage.startBrowser(CordovaPage.URL).get();
        CordovaPage page = CordovaPage.of(activity);
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh stays disabled until the page asks for it.
        assertFalse(layout.isEnabled());

        String id = page.exec("PullToRefreshPlugin", "base_addPullToRefresh", "FailAsListener");
        assertTrue(layout.isEnabled());
        pull(layout);
        pull(layout);
        List<CordovaPage.Result> results = page.results(id);
        // There are three results: the kept answer to the registration, then one error for each of
        // the two pulls.
        assertEquals(3, results.size());
        assertTrue(results.get(0).keep);
        assertEquals(CordovaPage.ERROR, results.get(2).status);
        assertTrue(results.get(2).keep);
        assertNull(results.get(2).message);
        assertFalse(layout.isRefreshing());

        // without a listener the page's script runs
        assertFalse(page.single(page.exec("PullToRefreshPlugin", "base_addPullToRefresh", "onPull()")).keep);
        pull(layout);
        // The script argument is loaded into the WebView as a javascript: URL.
        assertEquals("javascript:onPull()", shadowOf(page.webView).getLastLoadedUrl());
        // The earlier listener callback gets nothing from this pull.
        assertEquals(3, page.results(id).size());

        layout.setRefreshing(true);
        page.exec("PullToRefreshPlugin", "base_finishPullToRefresh");
        assertFalse(layout.isRefreshing());
        page.exec("PullToRefreshPlugin", "base_removePullToRefresh");
        assertFalse(layout.isEnabled());
    }

    @Test
    public void pullInMainActivityPageReloadsOrCallsTheListener() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);
        SwipeRefreshLayout layout = CordovaPage.topFragment(activity).getCordovaController().getSwipeRefreshLayout();

        page.exec("PullToRefreshPlugin", "base_addPullToRefresh");
        // The reload count is read before the pull, so only the reload caused by the pull is
        // counted.
        int reloads = shadowOf(page.webView).getReloadInvocations();
        pull(layout);
        assertEquals(reloads + 1, shadowOf(page.webView).getReloadInvocations());

        String id = page.exec("PullToRefreshPlugin", "base_addPullToRefresh", "FailAsListener");
        pull(layout);
        // Index 0 holds the registration answer, so index 1 is this pull's error.
        assertEquals(CordovaPage.ERROR, page.results(id).get(1).status);
        page.exec("PullToRefreshPlugin", "base_removePullToRefresh");
        assertFalse(layout.isEnabled());
    }
}
