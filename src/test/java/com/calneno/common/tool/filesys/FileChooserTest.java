/*
 * Checks FileChooser's document-picking and video-recording flows on a Robolectric
 * AppCompatActivity. Each open call leads to an activity started for result once the main looper
 * runs; started() runs the looper and takes that launch. The test then feeds onActivityResult with
 * the launch's request code and checks the Uri array the callback appended to results. The static
 * ZPermission interceptor is cleared before and after each test, so one test's interceptor cannot
 * affect another.
 */
package com.calneno.common.tool.filesys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.IntentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** DateUtils is instrumented so the permission interceptor's 1 s window runs on the looper's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calneno.common.util.DateUtils")
public class FileChooserTest {
    private AppCompatActivity host;
    private FileChooser chooser;
    /**
     * Gets one entry per callback, in call order; cancelled or denied flows add null.
     */
    private final List<Uri[]> results = new ArrayList<>();
    private final Uri doc1 = Uri.parse("content://docs/1");
    private final Uri doc2 = Uri.parse("content://docs/2");

    @Before
    public void setUp() {
        ZPermission.setInterceptor(null);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        chooser = new FileChooser(host);
    }

    @After
    public void tearDown() {
        ZPermission.setInterceptor(null);
    }

    private IntentForResult started() {
        // Runs the main-looper work due within the next 500 ms, so a launch the chooser posted has
        // happened before the next started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** Documents as FileChooserFacade asks for them: an openable picker of the page's type, several at once. */
    @Test
    public void documentPickerReturnsEveryPick() {
        chooser.openPickFile("application/pdf", false, results::add);    // no app for the type: any file
        IntentForResult pick = started();
        // No activity resolves the PDF type yet, so the picker asks for any type.
        assertEquals("*/*", pick.intent.getType());
        chooser.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(doc1));
        assertArrayEquals(new Uri[]{doc1}, results.get(0));
        // A cancelled pick with no data still calls back, with null.
        chooser.onActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
        assertNull(results.get(1));

        ResolveInfo docsApp = new ResolveInfo();
        docsApp.activityInfo = new ActivityInfo();
        docsApp.activityInfo.packageName = "com.example.docs";
        docsApp.activityInfo.name = "Picker";
        // Registering an app that resolves the get-content intent for PDF makes the chooser keep
        // the exact type on the next open.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(IntentUtils.getContent("application/pdf"), docsApp);
        chooser.openPickFile("application/pdf", true, results::add);
        pick = started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertTrue(pick.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("application/pdf", pick.intent.getType());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Several picks come back as ClipData rather than as the Intent's data, and the test
        // expects them in the order they were added.
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", doc1);
        clip.addItem(new ClipData.Item(doc2));
        data.setClipData(clip);
        chooser.onActivityResult(pick.requestCode, Activity.RESULT_OK, data);
        assertArrayEquals(new Uri[]{doc1, doc2}, results.get(2));
    }

    /** A video is recorded into the app's file provider, one minute at most; a denied camera gives null. */
    @Test
    public void videoRecordWritesToFileProviderOrReportsDenial() {
        // Granting the camera permission up front means the recording launches with no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chooser.openVideoRecord(results::add);
        IntentForResult record = started();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        Uri output = record.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must use the app's file-provider authority, and the write grant flag lets the
        // camera app write into that Uri.
        assertEquals("com.calneno.rce.fileprovider", output.getAuthority());
        assertTrue(output.getPath().endsWith(".mp4"));
        assertEquals(60, record.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        assertTrue((record.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        chooser.onActivityResult(record.requestCode, Activity.RESULT_OK, new Intent().setData(output));
        assertArrayEquals(new Uri[]{output}, results.get(0));

        // With the camera permission denied, the chooser requests it; the test answers the request
        // itself and then dismisses the dialog that follows.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        chooser.openVideoRecord(results::add);
        // Here started() only runs the looper so the permission request is made; the returned
        // launch is ignored.
        started();
        host.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Lets the dialog shown after the denial appear before its negative button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one new entry, and it is null, for the denied recording.
        assertEquals(2, results.size());
        assertNull(results.get(1));

        // a camera that answers with no Intent has recorded into the output Uri
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chooser.openVideoRecord(results::add);
        record = started();
        chooser.onActivityResult(record.requestCode, Activity.RESULT_OK, null);
        assertEquals(3, results.size());
        // The expected Uri is the one this launch passed as EXTRA_OUTPUT.
        assertArrayEquals(new Uri[]{record.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, results.get(2));
    }
}
