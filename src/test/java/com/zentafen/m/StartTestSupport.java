package com.zentafen.m;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import java.util.function.BooleanSupplier;

import org.apache.cordova.browser.loader.WebViewLoaderQueue;

/** Shared by the start area's tests: static state the jobs leave in the class loader, and waiting for Tasks. */
public final class StartTestSupport {
    private StartTestSupport() {
    }

    public static void resetStatics() throws Exception {
        ZZCInitializer.sInitFlag = 0;
        com.calneno.common.util.MUIDUtils.afterPermission = false;
        UMConfigure.isInit = false;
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
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Waits for work on other threads (Task, OkHttp), running the main looper meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
