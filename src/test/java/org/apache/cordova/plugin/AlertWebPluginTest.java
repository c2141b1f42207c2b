/*
 * Checks AlertWebPlugin through the CordovaPage helper. A page in MainActivity's browser asks for
 * an alert web page, which is added as an AlertWebFragment inside alertWebLayout and kept
 * invisible while it loads. The alert's own page then reports that it finished, which shows the
 * container, and later asks to hide it. A VisibilityChangedPlugin listener on that page receives a
 * show event and a hide event. The rule from CordovaPage.statics wraps the test.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;

import android.view.View;

import com.calneno.rce.R;
import com.zentafen.m.MainActivity;
import com.zentafen.m.feature.browser.alert.AlertWebFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertWebPluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    @Test
    public void alertIsLoadedHiddenThenShownAndHiddenByItsOwnPage() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);

        // exec returns the callback id, and single gives the one result sent for it, here with OK
        // status.
        String id = page.exec("AlertWebPlugin", "showWebActivity", "{\"url\":\"https://m.example.com/alert.html\"}");
        assertEquals(CordovaPage.OK, page.single(id).status);
        AlertWebFragment alert = (AlertWebFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertWebFragment");
        View container = activity.findViewById(R.id.alertWebLayout);
        assertTrue(alert.isAdded());
        assertEquals(container, alert.getView().getParent());
        assertEquals("https://m.example.com/alert.html", alert.getUrl());
        // Added but INVISIBLE, not GONE, until its page reports it has finished.
        assertEquals(View.INVISIBLE, container.getVisibility());

        // the alert's own page tells when it is ready and when to close
        CordovaPage alertPage = new CordovaPage(alert.getCordovaController().getWebView());
        // The listener's id is kept so every result sent to it can be read back at the end.
        String listener = alertPage.exec("VisibilityChangedPlugin", "onVisibilitychange", "FailAsListener");
        assertEquals(CordovaPage.OK, alertPage.single(alertPage.exec("AlertWebPlugin", "webActivityPageFinished")).status);
        assertEquals(View.VISIBLE, container.getVisibility());
        alertPage.exec("AlertWebPlugin", "hideWebActivity");
        assertEquals(View.INVISIBLE, container.getVisibility());
        // The listener's first result acknowledges registration; the show and hide events follow
        // in the order the container changed.
        assertEquals("[1+ {\"state\":0,\"message\":\"success\"}, 9+ {\"type\":\"show\"}, 9+ {\"type\":\"hide\"}]",
                alertPage.results(listener).toString());

        // the same actions from the page below (not an alert) leave the alert alone
        page.exec("AlertWebPlugin", "webActivityPageFinished");
        assertEquals(View.INVISIBLE, container.getVisibility());
    }
}
