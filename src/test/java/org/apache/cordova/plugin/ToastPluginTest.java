/*
 * Shows a toast through ToastPlugin on a MainActivity page and checks its OK answer, then checks
 * that an action the plugin does not know is rejected.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;

import android.widget.Toast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastPluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    @Test
    public void toastShowsTheMessageAndUnknownActionsAreInvalid() throws Exception {
        CordovaPage page = CordovaPage.openInMain(CordovaPage.startMain().get(), CordovaPage.URL);

        // The second argument, 1, gives a long toast, as the duration check shows.
        String id = page.exec("ToastPlugin", "base_toast", "hi", 1);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        CordovaPage.Result result = page.single(id);
        assertEquals(CordovaPage.OK, result.status);
        assertEquals(0, result.json().getInt("state"));
        assertEquals("finish", result.json().getString("data"));

        // an action the plugin does not know falls through BasePlugin to Cordova's INVALID_ACTION
        assertEquals(CordovaPage.INVALID_ACTION, page.single(page.exec("ToastPlugin", "base_nope")).status);
    }
}
