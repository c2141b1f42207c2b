/*
 * Checks that ImageLoader.load with a density reports the picture's own size. A 200×100 PNG is
 * written to the cache and loaded into a 20×20 ImageView, and the drawable handed to
 * onResourceReady must still be 200×100. Native graphics mode makes the PNG encode and decode
 * real.
 */
package com.calneno.common.util.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calneno.common.util.SizeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /** A density-aware load measures the picture itself, not the smaller view it goes into. */
    @Test
    public void densityLoadIntoSmallViewMeasuresThePicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        // 20×20 is far below 200×100, so sizing the load to the view would show up as a smaller
        // drawable.
        activity.setContentView(view, new FrameLayout.LayoutParams(20, 20));
        File png = new File(activity.getCacheDir(), "banner.png");
        try (OutputStream os = new FileOutputStream(png)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        AtomicReference<Drawable> measured = new AtomicReference<>();
        ImageLoader.load(activity, png, SizeUtils.getDensity(), new ImageLoader.ImageLoaderListener() {
            @Override public void onLoadFailed(Object model, Throwable e) { }
            @Override public void onResourceReady(Object model, Drawable resource) { measured.set(resource); }
        }).into(view);

        // Polls for up to 10 s of real time, idling the main looper every 10 ms so results the
        // loader posts back to the main thread are delivered.
        long end = System.currentTimeMillis() + 10000;
        while (measured.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(200, measured.get().getIntrinsicWidth());
        assertEquals(100, measured.get().getIntrinsicHeight());
    }
}
