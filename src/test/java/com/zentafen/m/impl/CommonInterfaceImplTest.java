/*
 * Drives the native side of the "flutter_common" method channel from the real main activity's
 * Flutter engine and checks each answer. The call and result helpers send a method through the
 * engine's DartExecutor and idle the main looper. Synchronous calls such as device info,
 * clipboard, cookies and gallery are answered by then. Picker calls stay unanswered until an
 * activity result is fed back. Location updates travel the other way, as invocations the test
 * reads back from the executor. Push reports go through an OkHttp interceptor installed in the
 * test, and static state is reset after each test.
 */
package com.zentafen.m.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.CookieManager;

import com.calneno.album.ChoosePhotoActivity;
import com.calneno.common.util.MUIDUtils;
import com.calneno.flutter_common.FlutterCommonPlugin;
import com.umeng.message.PushAgent;
import com.zentafen.m.MainActivity;
import com.zentafen.m.MainApplication;
import com.zentafen.m.StartTestSupport;
import com.zentafen.m.common.AppData;
import com.zentafen.m.common.NetConfig;
import com.zentafen.m.push.ZZCPushClient;
import com.zhy.http.okhttp.OkHttpUtils;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTestSupport.ShadowUMConfigure.class)
public class CommonInterfaceImplTest {
    private MainApplication app;
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every call in this class goes through this executor, so it must come from the activity
        // built just above and not from a separate engine.
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    @After
    public void tearDown() throws Exception {
        // Statics such as the push client and plugin singletons would otherwise leak into the next
        // test, because Robolectric keeps the same classes loaded.
        StartTestSupport.resetStatics();
    }

    /**
     * Returns the reply even when it is still unanswered, so the picker tests can check that
     * nothing is answered before the activity result arrives; idling runs any answer posted to the
     * main looper.
     */
    private DartExecutor.Reply call(String method, Object arguments) {
        DartExecutor.Reply reply = dart.callNative("flutter_common", method, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /**
     * Fails, with the method name as the message, if the call was not answered or was answered
     * with an error or not-implemented; only then does it return the payload.
     */
    private Object result(String method, Object arguments) {
        DartExecutor.Reply reply = call(method, arguments);
        assertTrue(method, reply.isAnswered());
        assertFalse(method, reply.isError() || reply.isNotImplemented());
        return reply.getResult();
    }

    /**
     * A bare PackageInfo with only the package name is enough for the shadow package manager to
     * report the app as installed.
     */
    private static PackageInfo pkg(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    /**
     * Normalises cookies for comparison: a single argument is treated as a cookie header and split
     * on "; ", several arguments are taken as separate pairs, and the TreeSet drops order. For
     * example, cookies("b=2; a=1") and cookies("a=1", "b=2") are both the set {a=1, b=2}.
     */
    private static Set<String> cookies(String... pairs) {
        return new TreeSet<>(Arrays.asList(pairs.length == 1 ? pairs[0].split("; ") : pairs));
    }

    /** The information calls answer from the app and the device. */
    @Test
    public void infoCallsAnswerFromAppAndDevice() {
        assertEquals("Android " + Build.VERSION.RELEASE, result("getPlatformVersion", null));
        String userAgent = (String) result("getUserAgent", null);
        assertEquals(NetConfig.getUserAgent(), userAgent);
        // The user agent starts with the app name, the version 1.0.0 and the channel "official",
        // the same channel that getChannel reports just below.
        assertTrue(userAgent.startsWith("RCEAndroid/1.0.0/official "));
        assertEquals(MUIDUtils.getMUID(), result("getMuid", null));
        assertEquals("official", result("getChannel", null));
        // getAssetPath puts the Flutter assets folder in front of the relative path; a null
        // argument gives an empty string rather than an error.
        assertEquals("flutter_assets/images/logo.png", result("getAssetPath", "images/logo.png"));
        assertEquals("", result("getAssetPath", null));

        // deviceInfo answers with a nested map, in which the SDK level sits under "version" and
        // not at the top level.
        Map<?, ?> device = (Map<?, ?>) result("deviceInfo", null);
        assertEquals(Build.MODEL, device.get("model"));
        assertEquals(Build.BRAND, device.get("brand"));
        assertEquals(Build.VERSION.SDK_INT, ((Map<?, ?>) device.get("version")).get("sdkInt"));

        // map apps as a bit mask: Baidu 1, Gaode 2, Tencent 4
        assertEquals(0, result("mapInstallList", null));
        // With no map package installed the mask is 0; installing the first and third packages
        // gives 1 + 4 = 5, and adding the second below gives 7.
        shadowOf(app.getPackageManager()).installPackage(pkg("com.baidu.BaiduMap"));
        shadowOf(app.getPackageManager()).installPackage(pkg("com.tencent.map"));
        assertEquals(5, result("mapInstallList", null));
        shadowOf(app.getPackageManager()).installPackage(pkg("com.autonavi.minimap"));
        assertEquals(7, result("mapInstallList", null));

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard and a clip holding only a content URI both answer false; only a
        // plain-text clip answers true.
        assertEquals(false, result("clipboardHasStrings", null));
        clipboard.setPrimaryClip(new ClipData("img", new String[]{"image/png"}, new ClipData.Item(Uri.parse("content://media/1"))));
        assertEquals(false, result("clipboardHasStrings", null));
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "ABC123"));
        assertEquals(true, result("clipboardHasStrings", null));
    }

    /** setUserInfo stores the account, sets or clears the cookies and reports again to push; setEvn picks the environment. */
    @Test
    public void setUserInfoSetsCookiesAndReportsAgain() throws Exception {
        // The interceptor runs on OkHttp worker threads while the test reads on the main thread,
        // hence the concurrent list.
        List<HttpUrl> reports = new CopyOnWriteArrayList<>();
        // Every request is recorded and answered locally with 200 and an empty JSON body, so no
        // network is used and each report can be inspected.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            reports.add(chain.request().url());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(null, "{}")).build();
        }).build());
        ZZCPushClient.getInstance().init(app);
        PushAgent.getInstance(app).deliverToken("t1");
        // Waiting here for the first report, triggered by the token delivery, fixes the report
        // indexes that the later assertions read.
        StartTestSupport.await(() -> reports.size() == 1);

        // evn true selects the test environment, which the application reports as not online.
        assertEquals(true, result("setEvn", Collections.singletonMap("evn", true)));
        assertFalse(app.isOnline());
        String host = "https://m.example.com";
        assertEquals(true, result("setUserInfo", StartTestSupport.map("userId", "42", "token", "tk",
                "hostList", Arrays.asList(host, "https://h5.example.com"))));

        assertEquals("42", AppData.getInstance().getAccount().userId);
        // Both hosts in hostList receive the token and user id cookies; the second host is checked
        // with a path to show the cookies apply under it.
        assertEquals(cookies("RCE_Token=tk", "RCE_UserId=42"), cookies(CookieManager.getInstance().getCookie(host)));
        assertEquals(cookies("RCE_Token=tk", "RCE_UserId=42"), cookies(CookieManager.getInstance().getCookie("https://h5.example.com/a")));
        // The second report is the re-report after login, sent to the test push host because evn
        // was set to true before setUserInfo.
        StartTestSupport.await(() -> reports.size() == 2);
        HttpUrl login = reports.get(1);
        assertEquals("appush-test.push-service.example", login.host());
        assertEquals("42", login.queryParameter("userid"));
        assertEquals("1", login.queryParameter("is_login"));
        assertEquals("t1", login.queryParameter("mobile_token"));

        // logout: the old account's cookies go, the other cookies of the host stay
        CookieManager.getInstance().setCookie(host, "theme=dark");
        // Switching back to the production environment before logging out means the third report
        // goes to the production host.
        assertEquals(true, result("setEvn", Collections.singletonMap("evn", false)));
        assertTrue(app.isOnline());
        // A userId of "0" logs the account out rather than storing a user with id 0.
        assertEquals(true, result("setUserInfo", StartTestSupport.map("userId", "0")));
        // The cookie removal may complete through posted work, so the looper is idled before the
        // cookies are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppData.getInstance().getAccount().isLogined());
        // Only the account cookies are removed; the unrelated cookie set on the same host
        // survives.
        assertEquals("theme=dark", CookieManager.getInstance().getCookie(host));
        StartTestSupport.await(() -> reports.size() == 3);
        assertEquals("appush.push-service.example", reports.get(2).host());
        assertEquals("0", reports.get(2).queryParameter("is_login"));
        // The logout report says not logged in and carries no userid parameter at all, not an
        // empty one.
        assertNull(reports.get(2).queryParameter("userid"));
    }

    /** getGallery lists the phone's pictures, newest first, as content URIs. */
    @Test
    public void galleryListsPicturesNewestFirst() {
        // Registers a fake provider under the MediaStore authority. Its query ignores the
        // selection, arguments and sort order and returns two rows in whatever column order the
        // caller's projection asks for.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                MatrixCursor cursor = new MatrixCursor(projection);
                // The rows differ in path, bucket, the third value (100 against 300) and the last
                // value (7 against 8).
                cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/a.jpg", "Camera", 100L, 0, 0d, 0d, 10L, 7});
                cursor.addRow(new Object[]{"/sdcard/Pictures/b.jpg", "Pictures", 300L, 0, 0d, 0d, 10L, 8});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });

        // Each answer is a content URI ending in a row's last value. The cursor yields 7 before 8
        // and ignores the sort argument, so the order 8 then 7 comes from getGallery itself.
        assertEquals(Arrays.asList("content://media/external/images/media/8", "content://media/external/images/media/7"),
                result("getGallery", null));
    }

    /** imagePicker opens the app's album and answers with the chosen URIs; cameraPicker opens the camera; backing out answers null. */
    @Test
    public void pickersAnswerWithChosenPictures() {
        // Granting both permissions up front lets the pickers start their activities directly, so
        // the started intent can be read at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);

        // maxCount 3 is passed to the album as its "param_maximum" extra.
        DartExecutor.Reply pick = call("imagePicker", Collections.singletonMap("maxCount", 3));
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePhotoActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(3, album.getIntExtra("param_maximum", 0));
        // The reply stays pending while the album activity is open; the answer comes only through
        // the activity result.
        assertFalse(pick.isAnswered());
        String[] chosen = {"content://media/external/images/media/7", "content://media/external/images/media/8"};
        // The album's own result code, together with the "param_data" string array, is answered as
        // a list in the same order.
        shadowOf(activity).receiveResult(album, ChoosePhotoActivity.RESULT_CODE_FROM_CHOOSER,
                new Intent().putExtra("param_data", chosen));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(chosen), pick.getResult());

        // Without arguments the album is opened with a maximum of 9.
        DartExecutor.Reply again = call("imagePicker", null);
        album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(9, album.getIntExtra("param_maximum", 0));
        // A cancelled result answers null, and the reply is already answered without idling the
        // looper.
        shadowOf(activity).receiveResult(album, Activity.RESULT_CANCELED, null);
        assertTrue(again.isAnswered());
        assertNull(again.getResult());

        // the album sends back an empty selection: answered null as well
        DartExecutor.Reply none = call("imagePicker", null);
        album = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The album's result code with no "param_data" extra is also answered null, the same as a
        // cancel.
        shadowOf(activity).receiveResult(album, ChoosePhotoActivity.RESULT_CODE_FROM_CHOOSER, new Intent());
        assertTrue(none.isAnswered());
        assertNull(none.getResult());

        DartExecutor.Reply camera = call("cameraPicker", null);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera picker starts the system capture intent rather than the app's album.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertFalse(camera.isAnswered());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isAnswered());
        assertNull(camera.getResult());
    }

    /** After a configuration change the album's result reaches the picker through the new activity binding. */
    @Test
    public void configChangeMovesResultListenersToNewBinding() {
        // Only the image permission is needed, because this test uses only the album picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        List<PluginRegistry.ActivityResultListener> results = new ArrayList<>();
        List<PluginRegistry.RequestPermissionsResultListener> permissions = new ArrayList<>();
        FlutterCommonPlugin plugin = FlutterCommonPlugin.getInstance();
        // Detaching for a configuration change and then reattaching to a recording binding shows
        // exactly one result listener and one permission listener registered on the new binding.
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                results.add(listener);
            }

            @Override
            public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                results.remove(listener);
            }

            @Override
            public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                permissions.add(listener);
            }

            @Override
            public void removeRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                permissions.remove(listener);
            }
        });
        assertEquals(1, results.size());
        assertEquals(1, permissions.size());

        DartExecutor.Reply pick = call("imagePicker", null);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChoosePhotoActivity.class.getName(), album.intent.getComponent().getClassName());
        // The result is handed straight to the listener recorded on the new binding, using the
        // request code the plugin started the album with. The reply being answered proves that the
        // pending picker call followed the move.
        results.get(0).onActivityResult(album.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(pick.isAnswered());
        assertNull(pick.getResult());
    }

    /** startLocation feeds native fixes to Flutter (callFromNative onLocationUpdate) until stopLocation; a restart sends each fix once. */
    @Test
    public void locationUpdatesReachFlutterUntilStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Fixed fix values let each field of the map sent to Flutter be compared exactly; the
        // timestamp is the fix time of 1000.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAccuracy(5f);
        fix.setTime(1000L);

        // Starting with a 1000 ms interval and network off, a single simulated fix produces
        // exactly one callFromNative invocation.
        assertEquals(true, result("startLocation", StartTestSupport.map("interval", 1000, "useNetwork", false)));
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        List<MethodCall> calls = dart.getInvocations("flutter_common");
        assertEquals(1, calls.size());
        assertEquals("callFromNative", calls.get(0).method);
        // The update arrives as a map whose "callid" names the event, with the provider name and
        // the fix fields as separate entries.
        Map<?, ?> update = (Map<?, ?>) calls.get(0).arguments;
        assertEquals("onLocationUpdate", update.get("callid"));
        assertEquals("gps", update.get("provider"));
        assertEquals(31.23, update.get("latitude"));
        assertEquals(121.47, update.get("longitude"));
        assertEquals(5.0, update.get("accuracy"));
        assertEquals(1000L, update.get("timestamp"));

        // After stopLocation a further fix adds no invocation, so the count stays at 1.
        assertEquals(true, result("stopLocation", null));
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dart.getInvocations("flutter_common").size());

        // The restart uses null arguments. One more fix raises the count to 2, not 3, so stopping
        // and starting again does not leave two listeners each sending the fix.
        assertEquals(true, result("startLocation", null));
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, dart.getInvocations("flutter_common").size());
    }
}
