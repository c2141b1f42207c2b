package com.calneno.common.framework.imageload.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideImageLoaderTest {

    /** A load with no view (a preload) still loads the picture and tells the listener. */
    @Test
    public void loadWithoutViewDeliversThePicture() throws Exception {
        // A real 40x30 PNG on disk, so the loader decodes from a plain file path.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        try (OutputStream os = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // No transforms, so the bitmap keeps the source width checked below.
        ImageLoadOption option = new ImageLoadOption.Builder().loadForBitmap(true).transforms(new Object[0]).build();
        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        new GlideImageLoader().loadImage(png.getAbsolutePath(), option, new ImageLoadListener() {
            @Override public void onLoadStart(String url, ImageLoadOption o) { }
            @Override public void onLoadSuccess(String url, ImageLoadOption o, Bitmap bitmap) { loaded.set(bitmap); }
            @Override public void onLoadFail(String url, ImageLoadOption o, Exception e) { }
            @Override public void onLoadCancel(String url, ImageLoadOption o) { }
        });

        // Glide decodes off the main thread and posts the result back, so the main looper must be
        // idled until it arrives; 10 s at most.
        long end = System.currentTimeMillis() + 10000;
        while (loaded.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(loaded.get());
        // Width 40 shows the file was decoded at its own size.
        assertEquals(40, loaded.get().getWidth());
    }
}
