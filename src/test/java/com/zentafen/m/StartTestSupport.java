/*
 * Helpers for the start-area tests. ShadowUMConfigure stands in for the analytics init and records
 * its channel, and resetStatics puts singletons and static fields back to their starting values
 * after each test. map builds Dart-style argument maps, and await waits for background work while
 * running the main looper.
 */
package com.zentafen.m;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calneno.flutter_common.FlutterCommonPlugin;
import com.calneno.push.MixPush;
import com.dralabex.map.location.LocationManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.zentafen.m.common.AppData;
import com.zentafen.m.push.ZZCPushClient;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shared by the start area's tests: static state the jobs leave in the class loader, and waiting for Tasks. */
public final class StartTestSupport {
    private StartTestSupport() {
    }

    /** Records the analytics start: without an app key the Umeng SDK's init stops early and keeps no state. */
    @Implements(UMConfigure.class)
    public static class ShadowUMConfigure {
        /**
         * volatile so a value written on another thread is seen by the test thread.
         */
        public static volatile String initChannel;

        @Implementation
        protected static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
            initChannel = channel;
        }
    }

    /**
     * Call after each test; private fields are reached by reflection, so a renamed field makes
     * this throw NoSuchFieldException.
     */
    public static void resetStatics() throws Exception {
        ShadowUMConfigure.initChannel = null;
        ZZCInitializer.sInitFlag = 0;
        com.calneno.common.util.MUIDUtils.afterPermission = false;
        set(ZZCPushClient.getInstance(), ZZCPushClient.class, "isInited", false);
        for (String name : new String[]{"sCallback", "sPushProvider", "sPushType"}) {
            set(null, MixPush.class, name, null);
        }
        set(null, PushAgent.class, "sInstance", null);
        set(null, FlutterCommonPlugin.class, "plugin", null);
        AppData.getInstance().setAccount(null, false);
        WebViewLoaderQueue.sWebViewLoaderQueue = null;
        LocationManager.Companion.getInstance().getLocationProviders().clear();
        LocationManager.Companion.getInstance().setOnLocationChangeListener(null);
        OkHttpUtils.initClient(null);
        org.apache.cordova.ex.CordovaEx.getInstance().setUserAgent(null);
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on type itself, not inherited ones; a null
        // target means a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** A Dart map argument from key, value pairs. */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Steps by two: map("url", u) gives {url=u}; an odd count throws
        // ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a
        // repeated key keeps the later value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Waits for work on other threads (Task, OkHttp), running the main looper meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s, before giving up.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle and check, so a condition met during the last sleep still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
