/*
 * Exercises PictureChooser with a plain AppCompatActivity host and checks which activity each
 * source starts, with which request code, and how each result reaches a multi or single listener.
 * Both listeners append to one results list, as Uris or as the string "cancel". The tests start a
 * pick, read the next started activity after idling, and then feed a result back by calling
 * chooser.onActivityResult directly. The pick can come from a menu dialog, the custom album page
 * built from the started intent, or a hand-made result intent.
 */
package com.zentafen.m.tool.image;

import static com.calneno.album.ChoosePhotoActivityTest.URI;
import static com.calneno.album.ChoosePhotoActivityTest.grid;
import static com.calneno.album.ChoosePhotoActivityTest.item;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.album.ChoosePhotoActivity;
import com.calneno.album.FakeMediaStore;
import com.calneno.album.R;
import com.calneno.common.tool.filesys.PictureChooser.MultiPictureListener2;
import com.calneno.common.tool.filesys.PictureChooser.SinglePictureListener2;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.view.dialog.MenuDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PictureChooserTest {
    private AppCompatActivity host;
    private PictureChooser chooser;
    /**
     * Shared by both listeners, so that each test compares one list of Uris and "cancel" markers
     * in the order they arrived.
     */
    private final List<Object> results = new ArrayList<>();

    private final MultiPictureListener2 multi = new MultiPictureListener2() {
        @Override public void onGetPictureSuccess(boolean fromCamera, List<Uri> uris) { results.addAll(uris); }
        @Override public void onGetPictureCancel() { results.add("cancel"); }
    };
    private final SinglePictureListener2 single = new SinglePictureListener2() {
        @Override public void onGetPictureSuccess(boolean fromCamera, Uri uri) { results.add(uri); }
        @Override public void onGetPictureCancel() { results.add("cancel"); }
    };

    @Before
    public void setUp() {
        // Clearing any permission interceptor left by another test lets permission checks use the
        // granted shadow permissions.
        ZPermission.setInterceptor(null);
        // Fills the fake media store that the album grid reads; the custom album test later
        // expects a grid of three items.
        FakeMediaStore.installThree();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        chooser = new PictureChooser(host);
    }

    @After
    public void tearDown() {
        ZPermission.setInterceptor(null);
    }

    private static void idle() {
        // Advances the looper clock by 500 ms so that delayed posts, not only immediate ones, run
        // before checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private IntentForResult started() {
        idle();
        // Fails at once if the action started no activity for a result.
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    private static View row(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the dialog's whole view tree for a view showing the text; the row helper
        // returns null when none is found.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void clickRow(Dialog dialog, String text) {
        row(dialog, text).performClick();
        idle();
    }

    /** The custom album (opened as CommonInterfaceImpl opens it) hands the picked photos to the multi listener. */
    @Test
    public void customAlbumDeliversPickedUris() throws Exception {
        chooser.getPicturesFromCustomAlbum(3, 0, false, false, null, null, multi);
        IntentForResult album = started();
        // The multi-picture custom album uses this request code; the single-picture custom album
        // below uses a different one.
        assertEquals(0x6DBE, album.requestCode);
        ChoosePhotoActivity page = Robolectric.buildActivity(ChoosePhotoActivity.class, album.intent).setup().get();
        RecyclerView rv = grid(page, 3);
        // Clicking grid positions 0 and 2 picks the first and third photos, which come back as URI
        // + 1 and URI + 3.
        item(rv, 0, R.id.photo).performClick();
        item(rv, 2, R.id.photo).performClick();
        page.findViewById(R.id.submit_btn).performClick();

        // The album page's result is passed to the chooser by hand, because the host activity does
        // not route it here.
        chooser.onActivityResult(album.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(Arrays.asList(Uri.parse(URI + 1), Uri.parse(URI + 3)), results);
    }

    /** The camera/album menu opens the custom album or the camera, and cancelling it tells the listener. */
    @Test
    public void menuOpensAlbumOrCameraOrCancels() {
        chooser.getPictures("上传图片", PictureChooser.FROM_CHOOSER_CUSTOM, 2, 0, multi);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MenuDialog && menu.isShowing());
        // The menu shows the title passed to getPictures.
        assertNotNull(row(menu, "上传图片"));
        clickRow(menu, "从相册选择");
        IntentForResult album = started();
        assertEquals(0x6DBE, album.requestCode);
        assertEquals(ChoosePhotoActivity.class.getName(), album.intent.getComponent().getClassName());

        chooser.getPictures("上传图片", PictureChooser.FROM_CHOOSER_CUSTOM, 2, 0, multi);
        clickRow(ShadowDialog.getLatestDialog(), "拍照");
        IntentForResult camera = started();
        assertEquals(0x5B73, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera result carries no data; the chooser uses its own mPictureFile, which is
        // scanned by its full path under external storage.
        chooser.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);     // the shot is scanned by its full path
        String shot = new File(Environment.getExternalStorageDirectory(), chooser.mPictureFile.getPath()).getPath();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shot));

        chooser.getPictures("上传图片", PictureChooser.FROM_CHOOSER_CUSTOM, 2, 0, multi);
        // Choosing the cancel row reports a single cancel to the multi listener.
        clickRow(ShadowDialog.getLatestDialog(), "取消");
        assertEquals(Arrays.asList("cancel"), results);
    }

    /** Rules: a single pick returns one Uri; the system chooser's album answer is not taken for the camera; cancel cancels. */
    @Test
    public void singlePickChooserAnswerAndCancel() {
        chooser.getPicture(PictureChooser.FROM_ALBUM_CUSTOM, single);
        IntentForResult album = started();
        assertEquals(0x2041, album.requestCode);
        // The album's own result code with a one-element "param_data" array gives the single
        // listener one Uri.
        chooser.onActivityResult(album.requestCode, ChoosePhotoActivity.RESULT_CODE_FROM_CHOOSER,
                new Intent().putExtra("param_data", new String[]{URI + 2}));
        assertEquals(Arrays.asList(Uri.parse(URI + 2)), results);

        results.clear();
        chooser.getPictures(PictureChooser.FROM_CHOOSER, 9, 0, multi);
        IntentForResult system = started();
        // The system chooser uses its own request code and starts an ACTION_CHOOSER intent.
        assertEquals(0xBE8D, system.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, system.intent.getAction());
        // A plain OK result with only a data Uri is delivered to the multi listener as a list of
        // one.
        chooser.onActivityResult(system.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse(URI + 3)));
        assertEquals(Arrays.asList(Uri.parse(URI + 3)), results);

        results.clear();
        // A cancel under the album's request code goes to the single listener last registered.
        chooser.onActivityResult(album.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("cancel"), results);
    }

    /** Rules: a single-picture caller gets its picture from a gallery answering with ClipData, and from the custom camera. */
    @Test
    public void singleListenerGetsGalleryClipAndCustomCameraShot() {
        chooser.getPicture(PictureChooser.FROM_CHOOSER, single);
        IntentForResult system = started();
        Uri picked = Uri.parse(URI + 2);
        Intent gallery = new Intent().setData(picked);
        // The gallery answers with both a data Uri and ClipData for the same picture, and the
        // single listener still receives it exactly once.
        gallery.setClipData(ClipData.newRawUri("", picked));
        chooser.onActivityResult(system.requestCode, Activity.RESULT_OK, gallery);
        assertEquals(Arrays.asList(picked), results);

        results.clear();
        chooser.setUseCustomCamera(true);
        chooser.getPicture(PictureChooser.FROM_CAMERA, single);
        IntentForResult camera = started();
        // With the custom camera on, the camera uses a different request code from the system
        // capture path.
        assertEquals(0xABA5, camera.requestCode);
        Uri shot = Uri.parse(URI + 3);
        // The custom camera returns its shot as an ArrayList of strings under "param_data",
        // whereas the album returns a String array.
        chooser.onActivityResult(camera.requestCode, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("param_data", new ArrayList<>(Arrays.asList(shot.toString()))));
        assertEquals(Arrays.asList(shot), results);
    }
}
