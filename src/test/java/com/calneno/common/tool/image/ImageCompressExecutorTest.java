/*
 * Checks ImageCompressExecutor and AsyncCompressImageFileTask with native graphics, so encoding
 * writes real JPEG and PNG bytes. makeImage writes seeded noise images to the cache dir. info
 * wraps a source with its CompressOptions. compress runs the executor, pumps the main looper until
 * the done callback arrives, and turns each updated ImageInfo into JSON so its fields can be read
 * by name. The cases cover resizing, format, a missing file, a content Uri, a cancel while images
 * wait in the queue, compressing a file in place, and the size-target quality search.
 */
package com.calneno.common.tool.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.image.ImageInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressExecutorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A noisy picture (so JPEG sizes follow the quality) written to the cache dir. */
    private File makeImage(String name, int w, int h, Bitmap.CompressFormat format, int quality) throws Exception {
        // One int per pixel; for example, 640x480 gives 307200 entries.
        int[] pixels = new int[w * h];
        // The fixed seed gives identical pixels for equal sizes, which the last test relies on to
        // get two copies of one picture.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // Fully opaque alpha combined with a random 24-bit RGB value; noise keeps JPEG sizes
            // sensitive to quality.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File file = new File(app.getCacheDir(), name);
        try (OutputStream os = new FileOutputStream(file)) {
            // The PNG encoder ignores the quality value; JPEG uses it.
            bitmap.compress(format, quality, os);
        }
        return file;
    }

    private static ImageInfo info(String srcPath, int maxSide, int quality, long expectSize) {
        CompressOptions options = new CompressOptions();
        options.setMaxWidth(maxSide);
        // One value bounds both sides; 640x480 fitted into 320x320 scales by half to 320x240, and
        // 0 leaves the size as it is.
        options.setMaxHeight(maxSide);
        options.setExpectQuality(quality);
        // The tests use the expected size as a target only when quality is 0.
        options.setExpectSize(expectSize);
        ImageInfo info = new ImageInfo();
        info.setSrcPath(srcPath);
        info.setCompressOptions(options);
        return info;
    }

    /** Runs the compression as ImagePlugin does and returns each ImageInfo as the JSON the page gets. */
    private JsonObject[] compress(ArrayList<ImageInfo> infos) throws Exception {
        AtomicReference<String> doneOn = new AtomicReference<>();
        // The executor fills in the given ImageInfo objects itself; the callback records which
        // thread it ran on.
        ImageCompressExecutor.getInstance().executeImageCompress(app, infos,
                () -> doneOn.set(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"));
        long end = System.currentTimeMillis() + 30000;
        while (doneOn.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The done callback must run on the main looper.
        assertEquals("main", doneOn.get());
        JsonObject[] json = new JsonObject[infos.size()];
        for (int i = 0; i < json.length; i++) {
            // Gson omits null fields by default, so an image with no output has no destPath key.
            json[i] = new Gson().toJsonTree(infos.get(i)).getAsJsonObject();
        }
        return json;
    }

    /**
     * Reads the first two bytes of the file's signature: FF D8 starts a JPEG, and 89 followed by
     * 'P' starts a PNG.
     */
    private static byte[] head(File file) throws Exception {
        byte[] b = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(b));
        }
        return b;
    }

    @Test
    public void compressesEachImageIntoCompressDirAndCallsBackOnMain() throws Exception {
        File jpg = makeImage("photo.jpg", 640, 480, Bitmap.CompressFormat.JPEG, 100);
        File png = makeImage("shot.png", 300, 200, Bitmap.CompressFormat.PNG, 100);
        ArrayList<ImageInfo> infos = new ArrayList<>();
        infos.add(info("file://" + jpg.getAbsolutePath(), 320, 80, 0));
        infos.add(info(png.getAbsolutePath(), 0, 90, 0));
        // This file is never written, so this entry exercises the failure path.
        infos.add(info(new File(app.getCacheDir(), "gone.jpg").getAbsolutePath(), 0, 80, 0));
        infos.get(0).setNeedBase64(true);
        // what the album hands over: a content Uri, read through the resolver
        Uri uri = Uri.parse("content://media/external/images/media/31");
        // The shadow resolver serves the JPEG for this Uri; IOException is wrapped because the
        // supplier cannot throw a checked exception.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(jpg);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        infos.add(info(uri.toString(), 320, 80, 0));

        JsonObject[] json = compress(infos);

        File dir = new File(AppDirUtils.getImageDir() + AppDirUtils.DIR_IMAGE_COMPRESS);
        // resized to fit 320x320, JPEG kept, written under the source's name
        File out = new File(dir, "photo.jpg");
        assertEquals(out.getAbsolutePath(), json[0].get("destPath").getAsString());
        assertEquals(320, json[0].get("width").getAsInt());
        assertEquals(240, json[0].get("height").getAsInt());
        // The reported size must match the length of the file actually written.
        assertEquals(out.length(), json[0].get("size").getAsLong());
        assertEquals((byte) 0xFF, head(out)[0]);
        assertEquals((byte) 0xD8, head(out)[1]);
        assertTrue(json[0].get("base64").getAsString().startsWith("data:image/jpeg;base64,"));
        // a PNG stays PNG, no size limit keeps its size
        File outPng = new File(dir, "shot.png");
        assertEquals(outPng.getAbsolutePath(), json[1].get("destPath").getAsString());
        assertEquals(300, json[1].get("width").getAsInt());
        assertEquals((byte) 0x89, head(outPng)[0]);
        assertEquals((byte) 'P', head(outPng)[1]);
        // a missing file gets no output, and the others still complete
        assertFalse(json[2].has("destPath"));
        // the content Uri's output is named after its id
        assertEquals(new File(dir, "31.jpg").getAbsolutePath(), json[3].get("destPath").getAsString());
        assertEquals(240, json[3].get("height").getAsInt());
    }

    @Test
    public void cancelWhileImagesWaitStillCallsBack() throws Exception {
        // Counts down when a blocking task has started, so the images are queued behind it.
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) {    // the workers are busy, so the images wait in the queue
            ImageCompressExecutor.getInstance().execute(() -> {
                busy.countDown();
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException ignored) {
                }
            });
        }
        // Waits until a worker is actually blocked before the images are submitted.
        busy.await();
        ArrayList<ImageInfo> infos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            infos.add(info(makeImage("queued" + i + ".jpg", 60, 40, Bitmap.CompressFormat.JPEG, 90).getAbsolutePath(), 0, 80, 0));
        }
        AtomicBoolean done = new AtomicBoolean();
        ImageCompressExecutor.getInstance().executeImageCompress(app, infos, () -> done.set(true));
        Thread.sleep(1000);    // past the run's 200 ms start delay
        // Cancels while the images are still waiting in the queue.
        ImageCompressExecutor.getInstance().cancel();

        // The 5 s window is shorter than the 30 s sleeps, so the callback has to arrive without
        // waiting for the blocked tasks to finish sleeping.
        long end = System.currentTimeMillis() + 5000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.get());
    }

    @Test
    public void compressGivenOnlyTheSourceCompressesItInPlace() throws Exception {
        File jpg = makeImage("inplace.jpg", 400, 300, Bitmap.CompressFormat.JPEG, 100);
        long before = jpg.length();
        AtomicBoolean done = new AtomicBoolean();
        // compress with only a source path writes the result back over the same file.
        AsyncCompressImageFileTask task = new AsyncCompressImageFileTask();
        task.setOnCompressListener(bitmap -> done.set(true));
        task.compress(jpg.getAbsolutePath());

        long end = System.currentTimeMillis() + 10000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.get());
        // The source was encoded at quality 100, so recompressing must shrink it.
        assertTrue(jpg.length() + " >= " + before, jpg.length() < before);
    }

    @Test
    public void targetSizeIsCappedBySourceAndQualityStopsAt60() throws Exception {
        // two copies of one picture (same seed), under two output names
        File big = makeImage("capped.jpg", 400, 300, Bitmap.CompressFormat.JPEG, 75);
        File floor = makeImage("floor.jpg", 400, 300, Bitmap.CompressFormat.JPEG, 75);
        ArrayList<ImageInfo> infos = new ArrayList<>();
        // quality 0 means "target a size"
        infos.add(info(big.getAbsolutePath(), 0, 0, 10_000_000));
        infos.add(info(floor.getAbsolutePath(), 0, 0, 1));

        JsonObject[] json = compress(infos);

        // the same picture as the runnable decodes it for a JPEG target (RGB_565)
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decoded;
        try (FileInputStream in = new FileInputStream(big)) {
            decoded = BitmapFactory.decodeStream(in, null, opts);
        }
        ByteArrayOutputStream q100 = new ByteArrayOutputStream();
        // Encoding this decode at quality 100 gives more bytes than the source file, which the
        // next assertion confirms; that is why a plain re-encode would break the cap.
        decoded.compress(Bitmap.CompressFormat.JPEG, 100, q100);
        long capped = json[0].get("size").getAsLong();
        // a generous target still never gives a file larger than the original
        assertTrue(q100.size() > big.length());
        // The output may not exceed the source's length, however generous the target.
        assertTrue(capped + " > " + big.length(), capped <= big.length());
        assertEquals(capped, new File(json[0].get("destPath").getAsString()).length());

        // an unreachable target stops at quality 60
        ByteArrayOutputStream q60 = new ByteArrayOutputStream();
        decoded.compress(Bitmap.CompressFormat.JPEG, 60, q60);
        // The unreachable target ends at exactly the quality-60 encoding of the decoded picture.
        assertEquals(q60.size(), json[1].get("size").getAsLong());
    }
}
