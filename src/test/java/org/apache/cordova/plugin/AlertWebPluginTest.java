package org.apache.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calneno.rce.R;
import com.zentafen.m.MainActivity;
import com.zentafen.m.feature.browser.alert.AlertWebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertWebPluginTest {
    @Before
    @After
    public void reset() {
        CordovaPage.resetStatics();
    }

    @Test
    public void alertIsLoadedHiddenThenShownAndHiddenByItsOwnPage() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);

        String id = page.exec("AlertWebPlugin", "showWebActivity", "{\"url\":\"https://m.example.com/alert.html\"}");
        assertEquals(CordovaPage.OK, page.single(id).status);
        AlertWebFragment alert = (AlertWebFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertWebFragment");
        View container = activity.findViewById(R.id.alertWebLayout);
        assertTrue(alert.isAdded());
        assertEquals(container, alert.getView().getParent());
        assertEquals("https://m.example.com/alert.html", alert.getUrl());
        assertEquals(View.INVISIBLE, container.getVisibility());

        // the alert's own page tells when it is ready and when to close
        CordovaPage alertPage = new CordovaPage(activity, alert.getCordovaController().getWebView());
        assertEquals(CordovaPage.OK, alertPage.single(alertPage.exec("AlertWebPlugin", "webActivityPageFinished")).status);
        assertEquals(View.VISIBLE, container.getVisibility());
        alertPage.exec("AlertWebPlugin", "hideWebActivity");
        assertEquals(View.INVISIBLE, container.getVisibility());

        // the same actions from the page below (not an alert) leave the alert alone
        page.exec("AlertWebPlugin", "webActivityPageFinished");
        assertEquals(View.INVISIBLE, container.getVisibility());
    }
}
