/*
 * Tests LoadingPlugin in a BrowserActivity. Starting the loading view makes the progress layout
 * visible, and stopping it hides it again. Both calls are answered with OK. The test also
 * subscribes to EventBus and checks that the WebStatus events are posted in the order loading,
 * then interactive.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;

import android.view.View;

import com.calneno.rce.R;
import com.zentafen.m.feature.browser.BrowserActivity;
import com.zentafen.m.feature.browser.WebStatus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingPluginTest {
    /**
     * The WebStatus values in the order EventBus delivered them to onWebStatus.
     */
    private final List<String> statuses = new ArrayList<>();

    @Subscribe
    public void onWebStatus(WebStatus status) {
        statuses.add(status.getStatus());
    }

    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    @Before
    public void setUp() {
        // The test instance subscribes itself, so each WebStatus posted during the test lands in
        // statuses.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps the default EventBus from holding this instance and delivering into
        // it after the test ends.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void startAndStopLoadingReachTheBrowserActivity() throws Exception {
        BrowserActivity activity = CordovaPage.startBrowser(CordovaPage.URL).get();
        CordovaPage page = CordovaPage.of(activity);
        // The layout that base_startLoading shows and base_stopLoading hides.
        View loading = activity.findViewById(R.id.mbrowser_center_progressbar_layout);

        assertEquals(CordovaPage.OK, page.single(page.exec("LoadingPlugin", "base_startLoading")).status);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(CordovaPage.OK, page.single(page.exec("LoadingPlugin", "base_stopLoading")).status);
        assertEquals(View.GONE, loading.getVisibility());
        // Each call posts one status, so exactly two events are expected, in call order.
        assertEquals("[loading, interactive]", statuses.toString());
    }
}
