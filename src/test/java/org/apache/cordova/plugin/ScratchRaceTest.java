package org.apache.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScratchRaceTest.MediaScanner.class)
public class ScratchRaceTest {
    /** The device's media store: rows are files under external storage (RELATIVE_PATH/DISPLAY_NAME). */
    public static class MediaStoreProvider extends ContentProvider {
        static final Map<Uri, File> FILES = new ConcurrentHashMap<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            Uri row = ContentUris.withAppendedId(uri, FILES.size() + 1);
            File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            FILES.put(row, file);
            ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
            resolver.registerOutputStreamSupplier(row, () -> open(() -> new FileOutputStream(file)));
            resolver.registerInputStreamSupplier(row, () -> open(() -> new FileInputStream(file)));
            return row;
        }

        private static <T> T open(Callable<T> stream) {
            try {
                return stream.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return FILES.remove(uri) != null ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public boolean onCreate() {
            return true;
        }
    }

    /** The media scanner answers a scanned file with its media store row. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (Map.Entry<Uri, File> row : MediaStoreProvider.FILES.entrySet()) {
                if (row.getValue().getPath().equals(paths[0]) && callback != null) {
                    new Thread(() -> callback.onScanCompleted(paths[0], row.getKey())).start();
                }
            }
        }
    }

    @Before
    @After
    public void reset() {
        CordovaPage.resetStatics();
        MediaStoreProvider.FILES.clear();
    }

    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        return bitmap;
    }

    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream os = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return file;
    }

    private static void assertPicture(CordovaPage.Result result) throws Exception {
        JSONObject info = result.json().getJSONArray("data").getJSONObject(0);
        String dataUri = info.getString("base64");
        assertTrue(dataUri.startsWith("data:image/jpeg;base64,"));
        byte[] jpeg = Base64.decode(dataUri.substring(dataUri.indexOf(',') + 1), Base64.DEFAULT);
        assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void race() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);
        ShadowActivity shadow = shadowOf(activity);
        int lost = 0;
        for (int n = 0; n < 40; n++) {
            String id = page.exec("ImagePlugin", "ImagePicker");
            Intent chooser = shadow.getNextStartedActivityForResult().intent;
            Intent picked = new Intent();
            picked.setClipData(new ClipData("pictures", new String[]{"image/jpeg"}, new ClipData.Item(Uri.fromFile(file("a.jpg")))));
            picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(file("b.jpg"))));
            picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(file("c.jpg"))));
            shadow.receiveResult(chooser, Activity.RESULT_OK, picked);
            long end = System.currentTimeMillis() + 5000;
            while (page.results(id).size() < 3 && System.currentTimeMillis() < end) Thread.sleep(10);
            if (page.results(id).size() < 3) lost++;
            System.out.println("RUN " + n + " " + page.results(id).size());
        }
        System.out.println("LOST " + lost);
    }
}
