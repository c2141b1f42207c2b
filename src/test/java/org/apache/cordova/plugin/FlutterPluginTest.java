/*
 * Tests FlutterPlugin's goToFlutter on a page opened in MainActivity. An empty route is refused
 * with state 1001 and makes no call to Flutter. A real route hides the page fragment and sends
 * exactly one callFromNative call with callid "route" on the flutter_common channel.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;

import com.zentafen.m.MainActivity;

import io.flutter.plugin.common.MethodCall;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlutterPluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    @Test
    public void goToFlutterHidesThePageAndRoutesFlutter() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);

        assertEquals(1001, page.single(page.exec("FlutterPlugin", "goToFlutter", "")).json().getInt("state"));
        // No invocation has been recorded on flutter_common yet, which proves that the refused
        // call never reached Dart.
        assertEquals(0, activity.getFlutterEngine().getDartExecutor().getInvocations("flutter_common").size());

        assertEquals(0, page.single(page.exec("FlutterPlugin", "goToFlutter", "/home", "{}")).json().getInt("state"));
        // The page is hidden, not removed, so Flutter's screen shows while the fragment stays in
        // place.
        assertTrue(CordovaPage.topFragment(activity).isHidden());
        List<MethodCall> calls = activity.getFlutterEngine().getDartExecutor().getInvocations("flutter_common");
        assertEquals(1, calls.size());
        assertEquals("callFromNative", calls.get(0).method);
        assertEquals("route", calls.get(0).argument("callid"));
        assertEquals("/home", calls.get(0).argument("url"));
    }
}
