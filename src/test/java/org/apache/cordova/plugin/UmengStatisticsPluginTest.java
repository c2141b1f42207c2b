/*
 * Checks that UmengStatisticsPlugin's onEvent forwards a page event to Flutter. The event's
 * fields, eventId included, go as arguments of one callFromNative call on the flutter_common
 * channel, with callid UmengStatistics. A missing event, an empty one, or one without eventId
 * instead gets state 1001 and sends nothing.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;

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
public class UmengStatisticsPluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    @Test
    public void onEventGoesToFlutterUmengStatistics() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);

        assertEquals(0, page.single(page.exec("UmengStatisticsPlugin", "onEvent", new JSONObject("{\"eventId\":\"e1\",\"k\":\"v\"}"))).json().getInt("state"));
        // These are the method calls recorded so far on the flutter_common channel of the
        // activity's Flutter engine.
        List<MethodCall> calls = activity.getFlutterEngine().getDartExecutor().getInvocations("flutter_common");
        assertEquals(1, calls.size());
        assertEquals("callFromNative", calls.get(0).method);
        assertEquals("UmengStatistics", calls.get(0).argument("callid"));
        assertEquals("e1", calls.get(0).argument("eventId"));
        assertEquals("v", calls.get(0).argument("k"));

        // no event, an empty one, or one without eventId: an error answer, nothing sent
        assertEquals(1001, page.single(page.exec("UmengStatisticsPlugin", "onEvent")).json().getInt("state"));
        assertEquals(1001, page.single(page.exec("UmengStatisticsPlugin", "onEvent", new JSONObject())).json().getInt("state"));
        assertEquals("无效的eventId", page.single(page.exec("UmengStatisticsPlugin", "onEvent", new JSONObject("{\"k\":\"v\"}"))).json().getString("message"));
        // There is still just one call, so none of the three rejected events was sent.
        assertEquals(1, activity.getFlutterEngine().getDartExecutor().getInvocations("flutter_common").size());
    }
}
