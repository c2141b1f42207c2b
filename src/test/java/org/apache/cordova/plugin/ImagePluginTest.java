/*
 * Tests ImagePlugin's picker and album saving against a content provider registered as the
 * device's media store, plus a shadowed media scanner. The picker tests feed camera or chooser
 * results back into the activity and wait for the answers. Those answers come from other threads,
 * because the scanner shadow calls back on new threads. The save test writes a base64 JPEG and
 * then reads the stored file back through the provider's FILES map. FILES is the only state the
 * provider and the scanner share.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.zentafen.m.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.plugin.base.BasePlugin;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Native graphics mode makes Bitmap compress and decode real JPEG data, which assertPicture and
 * the save test rely on. Config installs the scanner shadow below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImagePluginTest.MediaScanner.class)
public class ImagePluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    /** The device's media store: a row is a file under external storage, RELATIVE_PATH/DISPLAY_NAME. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each row URI maps to its file. The map is static so that the scanner shadow can look
         * rows up, and it is cleared in setUp because static data lives on across tests.
         */
        static final Map<Uri, File> FILES = new ConcurrentHashMap<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // For example, RELATIVE_PATH Pictures/x and DISPLAY_NAME a.jpg become <external
            // storage>/Pictures/x/a.jpg.
            File file = new File(new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            // Ids count up from the map's size, so the first insert into the images table gets id
            // 1 appended to the table URI.
            Uri row = ContentUris.withAppendedId(uri, FILES.size() + 1);
            FILES.put(row, file);
            ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
            // Robolectric's resolver serves streams for a row only from registered suppliers, so
            // writes and reads on the row URI go to the file.
            resolver.registerOutputStreamSupplier(row, () -> open(() -> new FileOutputStream(file)));
            resolver.registerInputStreamSupplier(row, () -> open(() -> new FileInputStream(file)));
            return row;
        }

        /**
         * Stream suppliers cannot throw checked exceptions, so a failure to open the file is
         * rethrown unchecked.
         */
        private static <T> T open(Callable<T> stream) {
            try {
                return stream.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        /**
         * delete answers 1 only for a known row, which it also drops from FILES.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return FILES.remove(uri) != null ? 1 : 0; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public boolean onCreate() { return true; }
    }

    /** The media scanner answers a scanned file with its media store row, from its own thread. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Only paths[0] is matched against stored files. A file with no row never gets a callback,
         * and a matched file's callback runs on a new thread, not on the caller's.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener callback) {
            MediaStoreProvider.FILES.forEach((row, file) -> {
                if (file.getPath().equals(paths[0])) new Thread(() -> callback.onScanCompleted(paths[0], row)).start();
            });
        }
    }

    @Before
    public void setUp() {
        MediaStoreProvider.FILES.clear();
        // The provider is registered under MediaStore's authority, so the plugin's media store
        // inserts reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static Bitmap photo() {
        // A solid 64×48 picture; assertPicture and the save test check that the width of 64
        // survives the round trip.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        return bitmap;
    }

    private static File file(String name) throws Exception {
        // The JPEG is written to the cache directory, so its file: URI can stand for a picture
        // picked from the album.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream os = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return file;
    }

    private static void assertPicture(CordovaPage.Result result) throws Exception {
        // The first entry of the answer's data array holds the picture as a JPEG data URI. The
        // part after the comma is decoded back to a bitmap.
        JSONObject info = result.json().getJSONArray("data").getJSONObject(0);
        String dataUri = info.getString("base64");
        assertTrue(dataUri.startsWith("data:image/jpeg;base64,"));
        byte[] jpeg = Base64.decode(dataUri.substring(dataUri.indexOf(',') + 1), Base64.DEFAULT);
        assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void imagePickerTakesAPhotoOrPicturesAndAnswersEachCompressedInBase64() throws Exception {
        // With the camera permission already granted, the camera intent starts without a
        // permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);
        ShadowActivity shadow = shadowOf(activity);

        // type 1: the camera; a listener gets OK (kept) now and each picture on the error channel
        String id = page.exec("ImagePlugin", "ImagePicker", 1, 9, null, null, null, null, null, null, null, "FailAsListener");
        // The toString form "1+ ..." means status OK with the callback kept; this is the only
        // answer sent before the photo.
        assertEquals("[1+ {\"state\":0,\"message\":\"success\"}]", page.results(id).toString());
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told to write to this URI. Writing the photo through the resolver lands it
        // in the provider's file.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = activity.getContentResolver().openOutputStream(output)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The scanner calls back on its own thread, so the test polls until the second answer
        // arrives.
        List<CordovaPage.Result> results = page.await(id, 2);
        assertEquals(CordovaPage.ERROR, results.get(1).status);
        assertFalse(results.get(1).keep);
        assertPicture(results.get(1));

        // a cancelled camera
        id = page.exec("ImagePlugin", "ImagePicker", 1, 9, null, null, null, null, null, null, null, "FailAsListener");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        CordovaPage.Result cancel = page.await(id, 2).get(1);
        assertEquals(CordovaPage.ERROR, cancel.status);
        assertFalse(cancel.keep);
        // Cancelling also ends the listener: an error answer, not kept, with the cancel message.
        assertEquals("用户取消", cancel.json().getString("message"));

        // other types: the camera + album chooser; without a listener each picture comes as OK,
        // the callback kept until the last one
        id = page.exec("ImagePlugin", "ImagePicker");
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picked = new Intent();
        // Two file URIs in ClipData, as a multi-select pick returns them.
        picked.setClipData(new ClipData("pictures", new String[]{"image/jpeg"}, new ClipData.Item(Uri.fromFile(file("a.jpg")))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(file("b.jpg"))));
        shadow.receiveResult(chooser, Activity.RESULT_OK, picked);
        results = page.await(id, 2);
        assertEquals(CordovaPage.OK, results.get(0).status);
        // The first picture keeps the callback open and the second closes it, so the page gets one
        // answer per picture.
        assertTrue(results.get(0).keep);
        assertFalse(results.get(1).keep);
        assertPicture(results.get(0));
        assertPicture(results.get(1));
    }

    @Test
    public void singlePictureFromTheAlbumAllowsOnePick() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage.openInMain(activity, CordovaPage.URL);
        // The picture chooser is called directly with a count of 1, bypassing exec.
        ImagePlugin plugin = BasePlugin.getInstance(CordovaPage.topFragment(activity).getCordovaController().getCordovaWebView(), ImagePlugin.class);
        plugin.getPictureChooser().getPicture(plugin, null, 1, null);
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, album.getAction());
        // The default passed here is true, so the assertion fails if the extra is missing as well
        // as when it is true.
        assertFalse(album.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
    }

    @Test
    public void saveToAlbumStoresBase64PicturesInPictures() throws Exception {
        CordovaPage page = CordovaPage.openInMain(CordovaPage.startMain().get(), CordovaPage.URL);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String b64 = "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        // The arguments are the type "base64", an empty second value, and the picture as a data
        // URI.
        JSONObject saved = page.single(page.exec("ImagePlugin", "base_saveToAlbum", "base64", "", b64)).json();
        assertEquals(0, saved.getInt("state"));
        // Only one file has been inserted at this point, so the first value in FILES is the saved
        // picture.
        File stored = MediaStoreProvider.FILES.values().iterator().next();
        assertTrue(stored.getParent().startsWith(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).getPath()));
        assertEquals(64, BitmapFactory.decodeStream(new FileInputStream(stored)).getWidth());
        // The folder is the stored path relative to external storage; the success message has to
        // name it.
        String folder = stored.getParent().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        assertEquals("图片已保存至 " + folder + " 文件夹", saved.getString("message"));

        // The url type with no URL fails with data 3, and unreadable base64 fails with data 2, so
        // the two failures can be told apart.
        JSONObject noUrl = page.single(page.exec("ImagePlugin", "base_saveToAlbum", "url", "")).json();
        assertEquals(1001, noUrl.getInt("state"));
        assertEquals(3, noUrl.getInt("data"));
        assertEquals(2, page.single(page.exec("ImagePlugin", "base_saveToAlbum", "base64", "", "not a picture")).json().getInt("data"));
    }
}
