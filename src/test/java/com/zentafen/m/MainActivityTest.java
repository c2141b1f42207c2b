/*
 * Checks the app start and MainActivity as Flutter host in two cases. Without saved agreement, the
 * application reaches stage 1 and sets the web user agent in the background, and the activity
 * registers its bridge channels without asking for any permission. With agreement saved, the
 * activity asks for ZZCInitializer's permissions, and the answer moves the start to stage 3,
 * starting analytics and push. ShadowUMConfigure replaces the analytics init so its channel can be
 * read.
 */
package com.zentafen.m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calneno.common.util.SPUtils;
import com.zentafen.m.common.NetConfig;
import com.zentafen.m.push.ZZCPushClient;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;

import org.apache.cordova.ex.CordovaEx;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTestSupport.ShadowUMConfigure.class)
public class MainActivityTest {
    private MainApplication app;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Static state outlives each test's application, so it is put back here.
        StartTestSupport.resetStatics();
    }

    /** The start, application state and MainActivity as the Flutter host; no prompt before agreement. */
    @Test
    public void startHostsFlutterAndTracksActivities() throws Exception {
        assertSame(app, MainApplication.getInstance());
        // Stage 1 is where the start stops without agreement.
        assertEquals(1, ZZCInitializer.sInitFlag);
        assertTrue(app.isOnline());
        assertNull(StartTestSupport.ShadowUMConfigure.initChannel);
        // The user agent is set on another thread; await polls for up to about 5 s.
        StartTestSupport.await(() -> CordovaEx.getInstance().getUserAgent() != null
                && CordovaEx.getInstance().getUserAgent().equals(NetConfig.getUserAgent()));
        assertTrue(CordovaEx.getInstance().getUserAgent().startsWith("RCEAndroid/1.0.0/official "));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(Collections.singletonList(activity), app.getActivitiyLists());
        assertEquals("show", app.getVisibilityStatus());
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        assertTrue(dart.hasHandler("zzc.flutter.bridge"));
        assertTrue(dart.hasHandler("flutter_common"));
        assertNotNull(activity.getPluginManager());
        // Null means the activity made no permission request.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Pausing and stopping the only activity flips the state to hide; destroying it empties
        // the list.
        controller.pause().stop();
        assertEquals("hide", app.getVisibilityStatus());
        controller.destroy();
        assertTrue(app.getActivitiyLists().isEmpty());
    }

    /** Agreement saved earlier, the start asks for permissions and the answer starts analytics and push. */
    @Test
    public void agreedStartAsksPermissionsThenInitialises() throws Exception {
        // Saved before the activity is built, since the start reads it.
        SPUtils.put("key_agreement_check", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(ZZCInitializer.permissions(), request.requestedPermissions);
        assertFalse(ZZCInitializer.afterPermission());
        assertNull(StartTestSupport.ShadowUMConfigure.initChannel);

        // A new int array is all zeros, which is PERMISSION_GRANTED, so every permission is
        // answered as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertEquals(3, ZZCInitializer.sInitFlag);
        assertTrue(ZZCInitializer.afterPermission());
        assertEquals("official", StartTestSupport.ShadowUMConfigure.initChannel);
        // The push provider is set in the background, so this waits for it.
        StartTestSupport.await(() -> ZZCPushClient.getInstance().getPushProvider() != null);
    }
}
