/*
 * Drives the "zzc.flutter.bridge" method channel of a fully set-up MainActivity's Flutter engine
 * the way Dart would. Each call goes to callNativePlugin with a map naming a plugin class, a
 * method and args. Every reply is a JSON string with a state and a message, and bad input comes
 * back as an ordinary reply with state 101, 102 or 103. The tests then check the side effects on
 * the activity: a BrowserFragment opened by RouterPlugin, or a privacy agreement that starts
 * analytics and push. The UMConfigure shadow records the channel analytics was started with, and
 * StartTestSupport.resetStatics runs after each test.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zentafen.m.StartTestSupport.map;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.calneno.rce.R;
import com.zentafen.m.MainActivity;
import com.zentafen.m.StartTestSupport;
import com.zentafen.m.ZZCInitializer;
import com.zentafen.m.feature.browser.BrowserFragment;
import com.zentafen.m.push.ZZCPushClient;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTestSupport.ShadowUMConfigure.class)
public class ZZCFlutterBridgePluginTest {
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    @After
    public void tearDown() throws Exception {
        StartTestSupport.resetStatics();
    }

    /** Calls a native plugin as Dart does and returns the reply's JSON. */
    private JSONObject call(Object arguments) throws Exception {
        DartExecutor.Reply reply = dart.callNative("zzc.flutter.bridge", "callNativePlugin", arguments);
        // Work the bridge puts on the main looper runs only when the looper is idled, so the reply
        // is checked after idle().
        shadowOf(Looper.getMainLooper()).idle();
        // Even rejected input must give an answered, non-error reply; the outcome is carried in
        // the JSON state.
        assertTrue(reply.isAnswered());
        assertFalse(reply.isError());
        return new JSONObject((String) reply.getResult());
    }

    /** RouterPlugin.openURL shows the page in a BrowserFragment over the Flutter view. */
    @Test
    public void openUrlOpensBrowserFragment() throws Exception {
        String url = "https://m.example.com/detail?id=3";
        JSONObject reply = call(map("class", "RouterPlugin", "method", "openURL", "args", map("url", url)));

        // Success is state "0" with an empty message, both as strings.
        assertEquals("{\"state\":\"0\",\"message\":\"\"}", reply.toString());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_browser_container);
        assertTrue(fragment instanceof BrowserFragment);
        assertTrue(fragment.isVisible());
        // The URL reaches the fragment both as its param_url argument and as the page its Cordova
        // web view loaded.
        assertEquals(url, fragment.requireArguments().getString("param_url"));
        assertEquals(url, shadowOf(((BrowserFragment) fragment).getCordovaController().getWebView()).getLastLoadedUrl());
    }

    /** Job and rule (agreement given after the start): agreePrivacyPolicy stores it and starts analytics and push. */
    @Test
    public void agreePrivacyPolicyStoresAgreementAndStartsServices() throws Exception {
        // Before agreement, MainActivity has requested no runtime permission and no agreement is
        // stored.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(ZZCInitializer.isAgreed());

        JSONObject reply = call(map("class", "UserPlugin", "method", "agreePrivacyPolicy"));

        assertEquals("0", reply.getString("state"));
        assertTrue(ZZCInitializer.isAgreed());
        assertTrue(ZZCInitializer.afterPermission());
        // Analytics was initialised with the manifest's "official" channel.
        assertEquals("official", StartTestSupport.ShadowUMConfigure.initChannel);
        // The push provider does not exist at once, so the test polls until it appears instead of
        // asserting immediately.
        StartTestSupport.await(() -> ZZCPushClient.getInstance().getPushProvider() != null);
    }

    /** Bad arguments 101, unknown plugin 102, unknown method 103, other channel methods not implemented. */
    @Test
    public void bridgeErrors() throws Exception {
        // State 101 covers null arguments, a non-string class, a missing class, and
        // RouterPlugin.openURL without args.
        assertEquals("101", call(null).getString("state"));
        assertEquals("传入的参数有误", call(map("class", 1, "method", "openURL")).getString("message"));
        assertEquals("101", call(map("method", "openURL")).getString("state"));
        assertEquals("101", call(map("class", "RouterPlugin", "method", "openURL")).getString("state"));
        // A class the bridge does not know gives 102; a known plugin with an unknown method gives
        // 103.
        JSONObject noPlugin = call(map("class", "NoSuchPlugin", "method", "openURL"));
        assertEquals("102", noPlugin.getString("state"));
        assertEquals("插件不存在", noPlugin.getString("message"));
        JSONObject noMethod = call(map("class", "UserPlugin", "method", "logout", "args", map()));
        assertEquals("103", noMethod.getString("state"));
        assertEquals("插件不存在此方法", noMethod.getString("message"));
        // Only callNativePlugin is handled on this channel; any other method name is answered as
        // not implemented.
        assertTrue(dart.callNative("zzc.flutter.bridge", "getPlatformVersion", null).isNotImplemented());
        // None of the rejected calls may have side effects: no browser fragment was added and no
        // agreement was stored.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_browser_container));
        assertFalse(ZZCInitializer.isAgreed());
    }
}
