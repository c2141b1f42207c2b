/*
 * Checks the two paths a deep link takes through LinkActivity, which openLink requires to be
 * finishing once the main looper is idle. When MainActivity is already running, the page URL in
 * the link parameter goes straight to Flutter as a single callFromNative route call. When it is
 * not running, the URL is saved to preferences and passed as the param_url extra of a MainActivity
 * launch, which routes it once and removes the saved copy. StartTestSupport.resetStatics runs
 * after each test.
 */
package com.zentafen.m.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calneno.common.util.SPUtils;
import com.zentafen.m.MainActivity;
import com.zentafen.m.StartTestSupport;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTestSupport.ShadowUMConfigure.class)
public class LinkActivityTest {
    private static final String PAGE = "https://m.example.com/goods?id=5&from=sms";
    /**
     * The page URL is percent-encoded so that its own ? and & stay inside the link parameter; the
     * route call is expected to carry the decoded PAGE back unchanged.
     */
    private static final String LINK = "zzcrce://native.to/open?link=" + Uri.encode(PAGE);

    @After
    public void tearDown() throws Exception {
        StartTestSupport.resetStatics();
    }

    private static LinkActivity openLink(String link) {
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // Runs anything posted during setup, so routing and finishing are done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    private static void assertRouted(DartExecutor dart) {
        List<MethodCall> calls = dart.getInvocations("flutter_common");
        // Exactly one call: a second would mean the same link was routed twice.
        assertEquals(1, calls.size());
        assertEquals("callFromNative", calls.get(0).method);
        Map<?, ?> route = (Map<?, ?>) calls.get(0).arguments;
        assertEquals("route", route.get("callid"));
        assertEquals("PushNotification", route.get("type"));
        assertEquals(PAGE, route.get("url"));
    }

    /** Job and rule (app alive): the link is handed to the Flutter router at once; a native link without ?link= opens the home page. */
    @Test
    public void linkIsRoutedAtOnceWhenHomeIsAlive() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = main.getFlutterEngine().getDartExecutor();

        LinkActivity link = openLink(LINK);
        assertRouted(dart);
        assertNull(shadowOf(link).getNextStartedActivity());
        // Nothing is stored here, so a later MainActivity start has nothing to route again.
        assertFalse(SPUtils.contains(LinkActivity.PARAM_LINK_URL));

        link = openLink("zzcrce://native.to/main");
        Intent home = shadowOf(link).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                home.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Still one call, so the native main link opened home without sending a route.
        assertEquals(1, dart.getInvocations("flutter_common").size());
    }

    /** Job and rule (app not running): the link is stored, the app launched, and MainActivity routes it once on create. */
    @Test
    public void linkIsStoredAndRoutedByMainActivityOnLaunch() {
        LinkActivity link = openLink(LINK);
        assertEquals(PAGE, SPUtils.getString(LinkActivity.PARAM_LINK_URL, null));
        Intent launch = shadowOf(link).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(PAGE, launch.getStringExtra("param_url"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertRouted(main.getFlutterEngine().getDartExecutor());
        // Routing removes the stored value, so a later launch does not route the same page again.
        assertFalse(SPUtils.contains(LinkActivity.PARAM_LINK_URL));
    }
}
