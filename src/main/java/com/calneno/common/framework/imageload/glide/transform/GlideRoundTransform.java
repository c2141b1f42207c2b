/*
 * A Glide bitmap transformation that centre-crops the image to the requested size and then rounds
 * its corners. The radius is given in dp and converted to pixels when the transform runs. equals,
 * hashCode and the disk cache key all depend only on the dp radius.
 */
package com.calneno.common.framework.imageload.glide.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Centre-crops the image to the target size and rounds its corners by radius dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.calneno.common.framework.imageload.glide.transform.GlideRoundTransform";

    private final float mRadiusDp;

    public GlideRoundTransform(float radius) {
        mRadiusDp = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // Uses the system display density. Example: 8 dp at density 2.75 gives 22 px; a radius
        // that rounds to 0 px skips the rounding.
        int radiusPx = Math.round(mRadiusDp * Resources.getSystem().getDisplayMetrics().density);
        return radiusPx > 0 ? TransformationUtils.roundedCorners(pool, cropped, radiusPx) : cropped;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the dp value, not the pixel radius, matching hashCode and the disk cache key.
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).mRadiusDp == mRadiusDp;
    }

    @Override
    public int hashCode() {
        return (ID + mRadiusDp).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The cache key includes the radius, e.g. ID + "8.0", so each radius gets its own cached
        // result.
        messageDigest.update((ID + mRadiusDp).getBytes(Charset.forName("UTF-8")));
    }
}
