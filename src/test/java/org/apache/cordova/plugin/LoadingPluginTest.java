package org.apache.cordova.plugin;

import static org.junit.Assert.assertEquals;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingPluginTest {
    private final List<String> statuses = new ArrayList<>();

    @Subscribe
    public void onWebStatus(WebStatus status) {
        statuses.add(status.getStatus());
    }

    @Before
    public void setUp() {
        CordovaPage.resetStatics();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        CordovaPage.resetStatics();
    }

    @Test
    public void startAndStopLoadingReachTheBrowserActivity() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), CordovaPage.URL)).setup().get();
        CordovaPage page = CordovaPage.of(activity);
        View loading = activity.findViewById(R.id.mbrowser_center_progressbar_layout);

        assertEquals(CordovaPage.OK, page.single(page.exec("LoadingPlugin", "base_startLoading")).status);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(CordovaPage.OK, page.single(page.exec("LoadingPlugin", "base_stopLoading")).status);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("[loading, interactive]", statuses.toString());
    }
}
