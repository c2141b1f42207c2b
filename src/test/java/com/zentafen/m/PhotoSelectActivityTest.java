/*
 * Drives PhotoSelectActivity over FakeMediaStore's three images with maxCount 2, reusing the grid,
 * item and URI helpers of ChoosePhotoActivityTest. The first test goes through the photo
 * permission prompt, fills the selection to its limit and returns it with the done button. The
 * second grants up front and covers the two results the preview page can send back. The permission
 * interceptor is cleared around each test so state from another permission test does not carry
 * over.
 */
package com.zentafen.m;

import static com.calneno.album.ChoosePhotoActivityTest.URI;
import static com.calneno.album.ChoosePhotoActivityTest.grid;
import static com.calneno.album.ChoosePhotoActivityTest.item;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.album.ChoosePhotoActivity;
import com.calneno.album.Constants;
import com.calneno.album.FakeMediaStore;
import com.calneno.album.PhotosBrowserPluginActivity;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.rce.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {

    @Before
    public void setUp() {
        ZPermission.setInterceptor(null);
        // Three fake images are installed before every test, which is the count both tests pass to
        // grid.
        FakeMediaStore.installThree();
    }

    @After
    public void tearDown() {
        ZPermission.setInterceptor(null);
    }

    private static PhotoSelectActivity launch() {
        // maxCount 2 sets the limit shown in the counter, the limit toast and the maximum handed
        // to the preview.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectActivity.class).putExtra("maxCount", 2);
        return Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup().get();
    }

    private static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.right_tv)).getText().toString();
    }

    /** After the photo permission is granted the grid loads; picks within maxCount come back as selectList. */
    @Test
    public void returnsSelectListAfterPermission() throws Exception {
        PhotoSelectActivity activity = launch();
        // Idle first so the request made after setup reaches the shadow.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES), Arrays.asList(prompt.requestedPermissions));
        // Granted on the shadow before the result is delivered, so a re-check agrees with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // Read only after the grant, when the grid can load.
        RecyclerView rv = grid(activity, 3);
        item(rv, 0, R.id.photo).performClick();
        item(rv, 1, R.id.photo).performClick();
        assertEquals("完成(2/2)", count(activity));
        // A third pick is refused with a toast, and the count stays 2/2.
        item(rv, 2, R.id.photo).performClick();
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());

        // Done finishes the page with PHOTO_REQUEST as result code and the picks in click order;
        // item i maps to URI + (i + 1), so items 0 and 1 give URI + 1 and URI + 2.
        activity.findViewById(R.id.right_fl).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(PhotoSelectActivity.PHOTO_REQUEST, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(URI + 1, URI + 2),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(PhotoSelectActivity.KEY_SELECT));
    }

    /** Rules: the preview's back result updates the count; sending from the preview completes the page with what it sent. */
    @Test
    public void previewBackAndSend() throws Exception {
        // Granted before launch, so no prompt is shown and the grid loads at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PhotoSelectActivity activity = launch();
        RecyclerView rv = grid(activity, 3);
        // The scale icon opens the preview page for a result.
        item(rv, 1, R.id.scale_img).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, preview.intent.getIntExtra(PhotosBrowserPluginActivity.KEY_MAXIMUM, 0));

        // The back result's list replaces the selection: one URI gives 1/2.
        shadowOf(activity).receiveResult(preview.intent, ChoosePhotoActivity.KEY_RESULT_FOR_BACK, new Intent()
                .putStringArrayListExtra(ChoosePhotoActivity.PARAM_BACK_IMG, new ArrayList<>(Arrays.asList(URI + 2))));
        assertEquals("完成(1/2)", count(activity));

        // The grid is fetched again after the result.
        rv = grid(activity, 3);
        item(rv, 1, R.id.scale_img).performClick();                   // a second preview sends directly
        preview = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK with a PARAM_DATA array finishes the page with exactly that array, URI + 3,
        // not the URI + 2 still selected.
        shadowOf(activity).receiveResult(preview.intent, Activity.RESULT_OK,
                new Intent().putExtra(Constants.PARAM_DATA, new String[]{URI + 3}));
        assertTrue(activity.isFinishing());
        assertEquals(PhotoSelectActivity.PHOTO_REQUEST, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(URI + 3),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(PhotoSelectActivity.KEY_SELECT));
    }
}
