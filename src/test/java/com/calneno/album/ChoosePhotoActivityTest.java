/*
 * Robolectric tests of the photo album screen, run against FakeMediaStore so the album reads real
 * cursors over three fixed photos, which setUp installs before each test. Each test launches
 * ChoosePhotoActivity from one of its getIntent overloads and waits with grid until the album list
 * is loaded and laid out. It then taps item views and checks the send button text, toasts, started
 * intents and the result the activity finishes with. Picked photos come back as content URIs made
 * of URI plus the row's _id. PhotosBrowserPluginActivityTest reuses idleUntil.
 */
package com.calneno.album;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.album.model.ImageStore;
import com.calneno.album.model.PhotosPluginInfo;
import com.calneno.common.tool.image.ImageCompressExecutor;
import com.calneno.common.util.GsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ChoosePhotoActivityTest {
    /**
     * Prefix of the image URIs the album returns; the FakeMediaStore row with _id 1 comes back as
     * URI + 1.
     */
    public static final String URI = "content://media/external/images/media/";

    @Before
    public void setUp() {
        FakeMediaStore.installThree();
    }

    /** Idles the main looper until done holds (the album loads on a background thread). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each advancing the main looper 20 ms of fake time and sleeping 10 ms
        // of real time so the background load can post its result. That is about 3 s of real
        // sleeping before the assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The album's list once it holds count items, all laid out. */
    public static RecyclerView grid(Activity activity, int count) throws InterruptedException {
        idleUntil(() -> {
            RecyclerView rv = activity.findViewById(R.id.camera_rv);
            // Both the item count and a laid-out holder for the last position are required, so
            // item() can then reach that position without a null holder. The same id also finds
            // the folder list once the folder button is tapped, as the folder checks below rely
            // on.
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count
                    && rv.findViewHolderForAdapterPosition(count - 1) != null;
        });
        return activity.findViewById(R.id.camera_rv);
    }

    public static View item(RecyclerView rv, int position, int id) {
        // No null check: callers first wait with grid(), which waits for the last position's
        // holder.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static ChoosePhotoActivity launch(Intent intent) {
        // Robolectric's setup() runs create, start, post-create, resume and visible before the
        // activity is returned.
        return Robolectric.buildActivity(ChoosePhotoActivity.class, intent).setup().get();
    }

    /** Folders, grid with a camera tile, check/uncheck within the limit, send with the count. */
    @Test
    public void choosesPhotosAcrossFoldersAndSends() throws Exception {
        // With these arguments the limit is 2 and the grid starts with a camera tile, so it holds
        // four items: the tile plus three photos.
        ChoosePhotoActivity activity = launch(ChoosePhotoActivity.getIntent(
                RuntimeEnvironment.getApplication(), 2, 0, true, false, null, null));
        TextView submit = activity.findViewById(R.id.submit_btn);
        RecyclerView rv = grid(activity, 4);
        assertEquals(1, rv.getAdapter().getItemViewType(0));       // camera tile first
        assertFalse(submit.isEnabled());
        // With the permission granted, the tile's click starts the capture intent for a result.
        // Its output URI ends in 100 because FakeMediaStore.insert appends that segment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        item(rv, 0, R.id.photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChoosePhotoActivity.KEY_RESULT_FROM_CAMERA, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(Uri.parse(URI + 100), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // Photos follow the tile newest first by date_modified (300, 200, 100), so positions 1, 2
        // and 3 are a.jpg, b.jpg and c.jpg.
        item(rv, 1, R.id.photo).performClick();                      // newest photo: a.jpg
        item(rv, 2, R.id.photo).performClick();                      // b.jpg
        assertEquals("发送(2/2)", submit.getText().toString());
        // A third pick at the limit is refused: the limit toast appears and c.jpg's check mark
        // stays gone.
        item(rv, 3, R.id.photo).performClick();                      // over the limit
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, item(rv, 3, R.id.check_img).getVisibility());
        item(rv, 2, R.id.photo).performClick();                      // uncheck b.jpg
        assertEquals("发送(1/2)", submit.getText().toString());

        // The folder list has two entries with Shots first. Choosing it retitles the screen, and
        // its grid holds one item, c.jpg, with no camera tile.
        activity.findViewById(R.id.type).performClick();             // folder list
        RecyclerView folders = grid(activity, 2);
        assertEquals("Shots", ((TextView) item(folders, 0, R.id.folder_name)).getText().toString());
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Shots", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        rv = grid(activity, 1);
        item(rv, 0, R.id.photo).performClick();                      // c.jpg

        // Picks made in different folders are kept together: the result holds a.jpg then c.jpg
        // under PARAM_DATA, with the chooser result code.
        submit.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ChoosePhotoActivity.RESULT_CODE_FROM_CHOOSER, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[]{URI + 1, URI + 3},
                shadowOf(activity).getResultIntent().getStringArrayExtra(Constants.PARAM_DATA));
    }

    /** The preview opens at the tapped photo (camera tile left out); back refreshes the picks, send passes through. */
    @Test
    public void previewFromGridKeepsPicksAndPassesSendThrough() throws Exception {
        // This four-argument overload gives a limit of 9, as the preview extra and the later
        // counter show.
        ChoosePhotoActivity activity = launch(ChoosePhotoActivity.getIntent(RuntimeEnvironment.getApplication(), 0, 0, true));
        RecyclerView rv = grid(activity, 4);
        // Position 1 (a.jpg) is picked, then the scale icon of position 2 opens the preview for
        // b.jpg.
        item(rv, 1, R.id.photo).performClick();
        item(rv, 2, R.id.scale_img).performClick();

        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChoosePhotoActivity.KEY_RESULT_FROM_CHOOSE, preview.requestCode);
        assertEquals(Arrays.asList(URI + 1), preview.intent.getStringArrayListExtra(PhotosBrowserPluginActivity.KEY_PREVIEW_PHOTO_LIST));
        assertEquals(9, preview.intent.getIntExtra(PhotosBrowserPluginActivity.KEY_MAXIMUM, 0));
        // The photo list reaches the preview through default SharedPreferences as JSON, not
        // through the intent. It has three photos, and its show index points at b.jpg.
        PhotosPluginInfo info = GsonUtils.fromJson(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(PhotosBrowserPluginActivity.KEY_PHOTOS, null), PhotosPluginInfo.class);
        assertEquals(3, info.getPhotos().size());                    // camera tile left out
        assertEquals(URI + 2, info.getPhotos().get(info.getShowIndex()).getUrl());

        // A back result replaces the grid's picks with the list the preview returns, here b.jpg
        // and c.jpg, so the counter reads 2/9 and a.jpg is no longer picked.
        Intent back = new Intent().putStringArrayListExtra(ChoosePhotoActivity.PARAM_BACK_IMG, new ArrayList<>(Arrays.asList(URI + 2, URI + 3)));
        shadowOf(activity).receiveResult(preview.intent, ChoosePhotoActivity.KEY_RESULT_FOR_BACK, back);
        assertEquals("发送(2/9)", ((TextView) activity.findViewById(R.id.submit_btn)).getText().toString());
        // After the refresh, the wait is for three items: position 0 has lost its check mark and
        // position 1 shows one.
        rv = grid(activity, 3);
        assertEquals(View.GONE, item(rv, 0, R.id.check_img).getVisibility());
        assertEquals(View.VISIBLE, item(rv, 1, R.id.check_img).getVisibility());

        Intent sent = new Intent().putExtra(Constants.PARAM_DATA, new String[]{URI + 2});
        // A RESULT_OK from the preview ends the album as well, passing the preview's PARAM_DATA
        // through under the chooser result code.
        shadowOf(activity).receiveResult(preview.intent, Activity.RESULT_OK, sent);
        assertTrue(activity.isFinishing());
        assertEquals(ChoosePhotoActivity.RESULT_CODE_FROM_CHOOSER, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[]{URI + 2}, shadowOf(activity).getResultIntent().getStringArrayExtra(Constants.PARAM_DATA));
    }

    /** Earlier picks share the limit; an empty send needs sendNullable; custom send texts; no photos closes the album. */
    @Test
    public void limitEmptySendAndEmptyStore() throws Exception {
        // A limit of 3 with 2 earlier picks leaves room for one, hence 1/1 after a single pick and
        // the toast on the second.
        ChoosePhotoActivity activity = launch(ChoosePhotoActivity.getIntent(
                RuntimeEnvironment.getApplication(), 3, 2, false, false, null, null));
        TextView submit = activity.findViewById(R.id.submit_btn);
        RecyclerView rv = grid(activity, 3);
        item(rv, 0, R.id.photo).performClick();
        assertEquals("发送(1/1)", submit.getText().toString());
        item(rv, 1, R.id.photo).performClick();
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        // Unchecking leaves no picks. Without the empty-send flag, the button is disabled and a
        // click does not finish the screen.
        item(rv, 0, R.id.photo).performClick();
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertFalse(activity.isFinishing());

        // With the empty-send flag, the button works with no picks. The first text stands alone
        // when nothing is picked, and the second carries the counter otherwise.
        activity = launch(ChoosePhotoActivity.getIntent(RuntimeEnvironment.getApplication(), 9, 0, false, true, "上传", "上传图片"));
        submit = activity.findViewById(R.id.submit_btn);
        rv = grid(activity, 3);
        assertTrue(submit.isEnabled());
        item(rv, 0, R.id.photo).performClick();
        assertEquals("上传图片(1/9)", submit.getText().toString());
        item(rv, 0, R.id.photo).performClick();
        assertEquals("上传", submit.getText().toString());
        submit.performClick();
        assertEquals(ChoosePhotoActivity.RESULT_CODE_FROM_CHOOSER, shadowOf(activity).getResultCode());
        // An empty send still finishes with the chooser result code, but with no PARAM_DATA array.
        assertNull(shadowOf(activity).getResultIntent().getStringArrayExtra(Constants.PARAM_DATA));

        // The empty store makes the album close on its own once its load finds no photos, so the
        // test waits for isFinishing.
        FakeMediaStore.install();
        ChoosePhotoActivity empty = launch(ChoosePhotoActivity.getIntent(RuntimeEnvironment.getApplication()));
        idleUntil(empty::isFinishing);
    }

    /** Leaving the album before its photos are read ends the load quietly, with no crash on the loader thread. */
    @Test
    public void leavingBeforePhotosLoadDoesNotCrash() throws Exception {
        // Two tasks blocked on the latch are queued first, so the album's load on the same
        // executor stays queued while the activity goes through destroy.
        CountDownLatch hold = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) {                                // keep the loader busy until the screen is gone
            ImageCompressExecutor.getInstance().execute(() -> {
                try { hold.await(); } catch (InterruptedException ignored) { }
            });
        }
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An uncaught exception on any thread is recorded here instead of reaching the previous
        // handler, so a loader-thread crash fails the assertNull.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            Robolectric.buildActivity(ChoosePhotoActivity.class, ChoosePhotoActivity.getIntent(RuntimeEnvironment.getApplication()))
                    .setup().pause().stop().destroy();
            hold.countDown();
            // drained is queued behind the album's load, and the test waits up to 10 s for it to
            // run.
            CountDownLatch drained = new CountDownLatch(1);
            ImageCompressExecutor.getInstance().execute(drained::countDown);
            assertTrue(drained.await(10, TimeUnit.SECONDS));
            // The test then waits up to 25 × 20 ms = 500 ms more for a crash to be reported.
            for (int i = 0; i < 25 && crash.get() == null; i++) {
                Thread.sleep(20);
            }
            assertNull(crash.get());
        } finally {
            // A second countDown does nothing once the latch is at zero. It frees the blocking
            // tasks if the try block failed before its own release.
            hold.countDown();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The grid and the folder list still answer taps after their views are rebuilt (a back stack round trip). */
    @Test
    public void gridAndFoldersAnswerTapsAfterTheirViewsAreRebuilt() throws Exception {
        ChoosePhotoActivity activity = launch(ChoosePhotoActivity.getIntent(RuntimeEnvironment.getApplication()));
        grid(activity, 3);
        coverAndGoBack(activity);
        // Taps after the round trip must reach handlers bound to the rebuilt views: a pick updates
        // the counter, and a folder tap retitles the screen.
        item(grid(activity, 3), 0, R.id.photo).performClick();
        assertEquals("发送(1/9)", ((TextView) activity.findViewById(R.id.submit_btn)).getText().toString());

        activity.findViewById(R.id.type).performClick();
        grid(activity, 2);
        coverAndGoBack(activity);
        grid(activity, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Shots", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Replacing photo_content with an empty fragment on the back stack and popping it at once
     * destroys the album fragment's view and builds it again. The fragment instance itself is
     * kept.
     */
    private static void coverAndGoBack(ChoosePhotoActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.photo_content, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
    }

    /** The full scan: a device with videos and no photos lists them under video URIs; an album scan afterwards keeps folder lookups whole. */
    @Test
    public void fullScanListsVideosAndKeepsFoldersAfterAnAlbumScan() {
        Context app = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        FakeMediaStore.addVideo(7, "/sdcard/DCIM/Camera/v.mp4", "b1", "Camera", 400L);
        // The one-argument scan takes in videos too: with only a video stored, it returns one item
        // whose URI is on the video collection with _id 7.
        ArrayList<ImageStore.ImageInfo> all = ImageStore.getImages(app);
        assertEquals(1, all.size());
        assertEquals("content://media/external/video/media/7", all.get(0).getImage());

        FakeMediaStore.installThree();
        // A one-album scan runs first. The later lookup by the folder name Camera must still
        // return both Camera photos, a.jpg (300) before b.jpg (200).
        ImageStore.getImages(app, "b2");                             // the grid's scan of one album
        ArrayList<ImageStore.ImageInfo> camera = ImageStore.getImages(app, "Camera", false);
        assertEquals(Arrays.asList(URI + 1, URI + 2), camera.stream().map(ImageStore.ImageInfo::getImage).collect(Collectors.toList()));
    }
}
