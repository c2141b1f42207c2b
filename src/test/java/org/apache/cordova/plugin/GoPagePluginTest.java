/*
 * Tests GoPagePlugin's page_linkTo on a page in MainActivity. An empty URL fails with state 1001
 * and a message. A web URL is sent to Flutter as a "route" call on flutter_common. A link in the
 * app's own scheme starts MainActivity.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zentafen.m.MainActivity;

import io.flutter.plugin.common.MethodCall;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoPagePluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    @Test
    public void linkToRoutesWebLinksToFlutterAndAppLinksToTheirPage() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);

        JSONObject missing = page.single(page.exec("GoPagePlugin", "page_linkTo", "")).json();
        assertEquals(1001, missing.getInt("state"));
        // The message text is compared exactly, so changing the plugin's wording breaks this test.
        assertEquals("url 参数不能为空", missing.getString("message"));

        // A web link does not open a new web page here; it becomes a single route call to Flutter
        // with the URL unchanged.
        assertEquals(0, page.single(page.exec("GoPagePlugin", "page_linkTo", "https://m.example.com/next.html")).json().getInt("state"));
        List<MethodCall> calls = activity.getFlutterEngine().getDartExecutor().getInvocations("flutter_common");
        assertEquals(1, calls.size());
        assertEquals("route", calls.get(0).argument("callid"));
        assertEquals("https://m.example.com/next.html", calls.get(0).argument("url"));

        // The app-scheme link is resolved to the MainActivity component, not to a web page or a
        // Flutter route.
        page.exec("GoPagePlugin", "page_linkTo", "zzcrce://native.to/main");
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
