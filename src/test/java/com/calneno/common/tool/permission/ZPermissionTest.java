/*
 * Drives ZPermission's request flow on a Robolectric activity: each test starts a request through
 * request(), then answers the system prompt, the go-to-settings dialog and the settings page by
 * hand. It then checks what reached the onGranted and onDenied callbacks, which the three lists
 * record for every test. Timing runs on the main looper's clock through idleFor, so how long a
 * test waits before answering decides whether a denial counts as quick. The static interceptor is
 * cleared around every test so none carries into the next.
 */
package com.calneno.common.tool.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calneno.common.tool.permission.ui.PermissionWarningFragment;
import com.calneno.rce.R;
import com.hjq.permissions.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DateUtils is instrumented so the interceptor's 1 s window runs on the looper's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calneno.common.util.DateUtils")
public class ZPermissionTest {
    private AppCompatActivity activity;
    /**
     * Filled by the callbacks; deniedQuick gets one entry per onDenied call, so its size counts
     * denial callbacks, not permissions.
     */
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();
    private final List<Boolean> deniedQuick = new ArrayList<>();

    @Before
    public void setUp() {
        // Cleared first so the interceptor seen after request() comes from that request, not from
        // an earlier test.
        ZPermission.setInterceptor(null);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ZPermission.setInterceptor(null);
    }

    /**
     * Every request is followed by a 500 ms idle, so the banner and prompt exist before the test
     * looks, and an answer given right after still falls inside the 1 s window and counts as
     * quick.
     */
    private void request(String... permissions) {
        ZPermission.with(activity).permission(permissions)
                .onGranted(granted::addAll)
                .onDenied((list, quick) -> {
                    denied.addAll(list);
                    deniedQuick.add(quick);
                })
                .request();
        idle();
    }

    private static void idle() {
        // idleFor moves the looper's clock forward and runs every task due in that span, which
        // plain idle() would not do for delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Fragment banner() {
        // The banner is found by a tag equal to its class's canonical name; null means it has been
        // removed.
        return activity.getSupportFragmentManager().findFragmentByTag(PermissionWarningFragment.class.getCanonicalName());
    }

    /** Answers the system prompt; the request code comes from the last requestPermissions call. */
    private void answerPrompt(int... results) {
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        // Granted results are also granted on the application shadow so a later permission check
        // agrees with the answer; denied ones stay ungranted.
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions[i]);
            }
        }
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, results);
        idle();
    }

    private static AlertDialog dialog() {
        // The latest dialog is kept even after it is dismissed, so the isShowing check is what
        // lets tests assert that no dialog is open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String text(Object root, int id) {
        // root is either the banner's view or an AlertDialog, and the id must name a TextView.
        View view = root instanceof View ? ((View) root).findViewById(id) : ((AlertDialog) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void click(int which) {
        // Clicks a button on the dialog showing now, so it throws if none is open.
        dialog().getButton(which).performClick();
        idle();
    }

    /** Banner while the prompt is open, go-to-settings dialog after a quick denial, grant on the settings page. */
    @Test
    public void runtimeDenialLeadsToSettingsAndGrant() {
        request(Manifest.permission.CAMERA);
        assertTrue(ZPermission.getInterceptor() instanceof PermissionInterceptor);
        assertNotNull(banner());
        assertEquals("相机使用说明", text(banner().requireView(), R.id.titleTv));
        assertEquals("用于拍照、录制视频和扫码", text(banner().requireView(), R.id.messageTv));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        answerPrompt(PackageManager.PERMISSION_DENIED);                     // within 1 s: settings dialog
        assertTrue(text(dialog(), android.R.id.message).contains("相机"));
        assertTrue(denied.isEmpty());
        // The positive button removes the banner and opens this app's detail page in system
        // settings.
        click(DialogInterface.BUTTON_POSITIVE);
        assertNull(banner());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.calneno.rce", settings.getDataString());

        // Granted before the result comes back, so the check made on return finds it and reports
        // onGranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(settings, 0, null);
        idle();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), granted);
        assertTrue(denied.isEmpty());
    }

    /** A slow full denial finishes at once; a quick one waits for the settings dialog, whose cancel finishes it. */
    @Test
    public void deniedSlowlyOrCancelledInSettingsDialog() {
        // The shadow now says a rationale can be shown for the camera, as it does for a permission
        // the user can still be asked for again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        request(Manifest.permission.CAMERA);
        // These extra 2 s plus request()'s 500 ms put the answer at 2.5 s, past the 1 s window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        answerPrompt(PackageManager.PERMISSION_DENIED);
        assertNull(dialog());
        assertNull(banner());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), denied);
        assertEquals(Arrays.asList(false), deniedQuick);                  // not a permanent denial

        denied.clear();
        deniedQuick.clear();
        // Same rationale, but answered at 500 ms, so the settings dialog appears instead of a
        // report.
        request(Manifest.permission.CAMERA);
        answerPrompt(PackageManager.PERMISSION_DENIED);
        click(DialogInterface.BUTTON_POSITIVE);                          // to settings, come back still denied
        // Returning from settings without a grant shows the dialog again rather than reporting.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0, null);
        idle();
        assertNotNull(dialog());                                         // asked again
        assertTrue(denied.isEmpty());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), denied);
        assertEquals(Arrays.asList(true), deniedQuick);
        assertTrue(granted.isEmpty());
    }

    /** A partial denial, however slow, keeps the banner and asks for settings; a partial grant is not reported. */
    @Test
    public void partialDenialAsksForSettings() {
        request(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first result also grants READ_MEDIA_IMAGES on the shadow; only CAMERA is denied.
        answerPrompt(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertTrue(granted.isEmpty() && denied.isEmpty());
        assertTrue(text(dialog(), android.R.id.message).contains("相机"));
        assertNotNull(banner());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(banner());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), denied);
    }

    /** A special permission gets the explaining dialog before its settings page; cancel there is a final denial. */
    @Test
    public void specialPermissionIsExplainedFirst() {
        // Overlay drawing is off, so the special permission is not held.
        ShadowSettings.setCanDrawOverlays(false);
        request(Permission.SYSTEM_ALERT_WINDOW);
        // The explaining dialog comes up at once, with no system prompt and no settings page
        // started yet.
        assertNotNull(dialog());
        assertEquals("悬浮窗使用说明", text(banner().requireView(), R.id.titleTv));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        click(DialogInterface.BUTTON_POSITIVE);
        assertNull(banner());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        // Allowed before returning, so the check on return reports it as granted.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(page, 0, null);
        idle();
        assertEquals(Arrays.asList(Permission.SYSTEM_ALERT_WINDOW), granted);

        ShadowSettings.setCanDrawOverlays(false);
        request(Permission.SYSTEM_ALERT_WINDOW);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(Arrays.asList(Permission.SYSTEM_ALERT_WINDOW), denied);
        assertEquals(Arrays.asList(false), deniedQuick);
    }
}
