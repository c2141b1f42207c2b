package com.zentafen.m.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.calneno.common.util.MUIDUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.flutter_common.FlutterCommonPlugin;
import com.calneno.push.MixPush;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.meizu.cloud.pushsdk.PushManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.vivo.push.PushClient;
import com.zentafen.m.MainActivity;
import com.zentafen.m.MainApplication;
import com.zentafen.m.ZZCInitializer;
import com.zentafen.m.common.AppData;
import com.zentafen.m.model.Account;
import com.zentafen.m.utils.UmengUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import io.flutter.plugin.common.MethodCall;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZZCPushClientTest {
    /**
     * The click-callback URL placed in the notification payloads; each click test expects exactly
     * this URL to be requested as-is.
     */
    private static final String CLICK = "https://stat.example/c?id=9";
    /**
     * Requests are added from OkHttp threads while the test reads them, hence the concurrent list.
     */
    private final List<Request> seen = new CopyOnWriteArrayList<>();
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Resetting before the test as well as after it protects this test from state left by
        // other test classes that share the loaded classes.
        resetStatics();
        // Every request is recorded and answered with 200 and an empty JSON body, so reports
        // succeed without a network.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            seen.add(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(null, "{}")).build();
        }).build());
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
        // Clearing the client after each test keeps this interceptor from recording requests made
        // by later test classes.
        OkHttpUtils.initClient(null);
    }

    /** Static state the jobs leave behind, kept by the class loader Robolectric shares between tests. */
    private static void resetStatics() throws Exception {
        set(ZZCPushClient.getInstance(), ZZCPushClient.class, "isInited", false);
        // Clears the three MixPush statics that hold the chosen provider, its type and its
        // callback, so the next init chooses again.
        for (String name : new String[]{"sCallback", "sPushProvider", "sPushType"}) {
            set(null, MixPush.class, name, null);
        }
        set(null, PushAgent.class, "sInstance", null);
        set(null, FlutterCommonPlugin.class, "plugin", null);
        set(null, UmengUtils.class, "sChannel", null);
        HmsInstanceId.deliverToken(null);
        ZZCInitializer.sInitFlag = 0;
        MUIDUtils.afterPermission = false;
        // Logging out by clearing the account makes reports start as not logged in.
        AppData.getInstance().setAccount(null, false);
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the given class itself, so the type
        // passed must be the class that declares the field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Waits for work on other threads (Task, OkHttp), running the main looper meanwhile. */
    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for at most 400 rounds of 25 ms, about ten seconds, idling the main looper each
        // round so posted callbacks can move the work forward. A final idle and assertion give one
        // last check before failing as timed out.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The permission result starts push on a Task thread; waits until ZZCPushClient.init has returned. */
    private void startPush() throws Exception {
        // The initializer starts push on a Task thread, so this returns before the client is
        // ready.
        ZZCInitializer.initOnPermissionsResult();
        // isInited is private, so it is read by reflection; an access failure is turned into a
        // test failure.
        Field inited = ZZCPushClient.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        await(() -> {
            try {
                return inited.getBoolean(ZZCPushClient.getInstance());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Waits until at least count requests have been seen and returns the URL of the count-th one
     * (counting from 1), which must be a GET.
     */
    private HttpUrl lastRequest(int count) throws InterruptedException {
        await(() -> seen.size() >= count);
        Request request = seen.get(count - 1);
        assertEquals("GET", request.method());
        return request.url();
    }

    @Test
    public void startChoosesUmengAndRegistersWithIt() throws Exception {
        startPush();

        assertEquals("umeng", ZZCPushClient.getInstance().getPushProvider().getName());
        assertTrue(ZZCInitializer.afterPermission());
        // Umeng's init accepts the push SDK: no "unsupported push SDK" toast (shown from its own thread)
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // the provider registered: the Umeng service can answer it
        assertTrue(PushAgent.getInstance(app).deliverToken("t1"));
        assertEquals("t1", ZZCPushClient.getInstance().getRegId(app));
    }

    @Test
    public void registrationIdIsReportedToTheBackend() throws Exception {
        startPush();

        // The token contains '+', '/' and '='. queryParameter decodes the value, so equality shows
        // these characters were encoded and came back unchanged.
        PushAgent.getInstance(app).deliverToken("t+/=");
        HttpUrl url = lastRequest(1);

        // Dropping the query leaves only the scheme, host and path to compare against the
        // production report endpoint.
        assertEquals("https://appush.push-service.example/v2/reportDevice", url.newBuilder().query(null).build().toString());
        assertEquals("rce", url.queryParameter("app_type"));
        assertEquals("0", url.queryParameter("is_login"));
        assertNull(url.queryParameter("userid"));
        assertEquals("android", url.queryParameter("mobile_type"));
        assertEquals("umeng", url.queryParameter("mobile_brand"));
        assertEquals("t+/=", url.queryParameter("mobile_token"));
        assertEquals("1", url.queryParameter("open_push"));
        assertEquals(MUIDUtils.getMUID(), url.queryParameter("muid"));
        assertFalse(url.queryParameter("muid").isEmpty());
        assertEquals("0", url.queryParameter("is_dev"));
        assertEquals("official", url.queryParameter("source"));
        assertEquals("1.0.0", url.queryParameter("app_version"));
        assertEquals(Build.VERSION.RELEASE, url.queryParameter("sys_version"));

        // test environment and a signed-in user (setUserInfo re-reports with the stored id)
        app.setOnline(false);
        Account account = new Account();
        account.userId = "42";
        AppData.getInstance().setAccount(account, false);
        // Calling registerClientInfo directly sends a second report using the stored token, now
        // with the signed-in user.
        ZZCPushClient.getInstance().registerClientInfo(app);
        url = lastRequest(2);
        assertEquals("appush-test.push-service.example", url.host());
        assertEquals("1", url.queryParameter("is_dev"));
        assertEquals("1", url.queryParameter("is_login"));
        assertEquals("42", url.queryParameter("userid"));
        assertEquals("t+/=", url.queryParameter("mobile_token"));
    }

    @Test
    public void brandChoosesVendorProviderWhoseIdIsReported() throws Exception {
        // Each pair is a brand and the provider name expected for it. Brands in the last case fall
        // back to the umeng provider, and in the fourth case the brand and provider names differ.
        String[][] cases = {{"vivo", "vivo"}, {"OPPO", "oppo"}, {"Meizu", "meizu"}, {"HONOR", "huawei"},
                {"Xiaomi", "xiaomi"}, {"samsung", "umeng"}};
        // Counts only the cases that send a report, so the request index awaited grows only for
        // them.
        int reports = 0;
        for (String[] c : cases) {
            // A full reset per case makes init choose a provider afresh for the new brand.
            resetStatics();
            ShadowBuild.setBrand(c[0]);
            if ("huawei".equals(c[1])) {
                // The token for this provider is supplied before init, unlike the other vendors,
                // which receive their ids after it.
                HmsInstanceId.deliverToken("h1");
            }
            ZZCPushClient.getInstance().init(app);
            assertEquals(c[0], c[1], ZZCPushClient.getInstance().getPushProvider().getName());

            String id = null;
            switch (c[1]) {
                case "vivo":
                    id = "v1";
                    assertTrue(PushClient.deliverRegId(app, id));
                    // Advances the looper clock by one second so that delayed work posted by this
                    // provider runs before the report is awaited.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    break;
                case "oppo":
                    id = "o1";
                    assertTrue(HeytapPushManager.deliverRegisterId(id));
                    break;
                case "meizu":
                    id = "m1";
                    PushManager.deliverRegisterStatus(app, id);
                    break;
                case "huawei":
                    id = "h1";
                    break;
                default:
                    // The fallback case delivers no vendor id and so is not counted as a report;
                    // only its provider name is checked.
                    continue;
            }
            // The report must name the vendor provider and carry its id, and the client must
            // return the same id.
            HttpUrl url = lastRequest(++reports);
            assertEquals(c[0], c[1], url.queryParameter("mobile_brand"));
            assertEquals(c[0], id, url.queryParameter("mobile_token"));
            assertEquals(c[0], id, ZZCPushClient.getInstance().getRegId(app));
        }
    }

    private static UMessage message(String custom) {
        UMessage m = new UMessage();
        m.custom = custom;
        return m;
    }

    @Test
    public void clickWithHomeUpRoutesInFlutterAndReportsClick() throws Exception {
        // A home activity already exists, so the click is routed inside Flutter instead of
        // launching the app.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        startPush();

        PushAgent.getInstance(app).deliverNotificationClick(app,
                message("{\"url\":\"https://m.example/p\",\"click_callback_url\":\"" + CLICK + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        List<MethodCall> calls = home.getFlutterEngine().getDartExecutor().getInvocations("flutter_common");
        MethodCall route = calls.get(calls.size() - 1);
        assertEquals("callFromNative", route.method);
        Map<?, ?> args = (Map<?, ?>) route.arguments;
        assertEquals("route", args.get("callid"));
        assertEquals("PushNotification", args.get("type"));
        // isPush=true is appended to the payload URL before it reaches Flutter.
        assertEquals("https://m.example/p?isPush=true", args.get("url"));
        assertEquals(CLICK, lastRequest(1).toString());
        // With home present, no activity is started and no link is stored.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(SPUtils.contains("link_url"));
    }

    @Test
    public void clickWithoutHomeStoresLinkAndLaunchesApp() throws Exception {
        startPush();

        // This URL already carries isPush=1, and that value is kept as it is rather than replaced
        // by true.
        PushAgent.getInstance(app).deliverNotificationClick(app,
                message("{\"url\":\"https://m.example/p?isPush=1\",\"click_callback_url\":\"" + CLICK + "\"}"));

        // Without a home activity, the link is saved under "link_url" and also passed in the
        // launch intent's "param_url".
        assertEquals("https://m.example/p?isPush=1", SPUtils.getString("link_url", null));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("https://m.example/p?isPush=1", launch.getStringExtra("param_url"));
        assertEquals(CLICK, lastRequest(1).toString());

        // the launched home screen takes the stored link to Flutter
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<MethodCall> calls = home.getFlutterEngine().getDartExecutor().getInvocations("flutter_common");
        assertEquals("https://m.example/p?isPush=1", ((Map<?, ?>) calls.get(calls.size() - 1).arguments).get("url"));
        assertFalse(SPUtils.contains("link_url"));
    }

    @Test
    public void badPayloadsAndNoProvider() throws Exception {
        // before init: no provider, no id, nothing reported
        assertNull(ZZCPushClient.getInstance().getPushProvider());
        assertNull(ZZCPushClient.getInstance().getRegId(app));
        ZZCPushClient.getInstance().registerClientInfo(app);

        startPush();
        // a payload that is no JSON: the app is opened, no link kept, no click report
        PushAgent.getInstance(app).deliverNotificationClick(app, message("not json"));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertNotNull(launch);
        assertNull(launch.getStringExtra("param_url"));
        assertFalse(SPUtils.contains("link_url"));
        // an empty payload is ignored
        PushAgent.getInstance(app).deliverNotificationClick(app, message(""));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The short wait and idle give any late report time to arrive before asserting that no
        // request was made.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.isEmpty());
    }
}
