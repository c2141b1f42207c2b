// Stand-in for Glide's WebP integration (com.bumptech.glide.integration.webp, not served): applies
// a bitmap transformation to a WebpDrawable (to its single frame, see WebpDrawable).
package com.bumptech.glide.integration.webp.decoder;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;

import java.security.MessageDigest;

public class WebpDrawableTransformation implements Transformation<WebpDrawable> {

    private final Transformation<Bitmap> wrapped;

    public WebpDrawableTransformation(Transformation<Bitmap> wrapped) {
        this.wrapped = wrapped;
    }

    @NonNull
    @Override
    public Resource<WebpDrawable> transform(@NonNull Context context, @NonNull Resource<WebpDrawable> resource,
                                            int outWidth, int outHeight) {
        Bitmap frame = resource.get().getFirstFrame();
        if (frame == null) {
            return resource;
        }
        BitmapPool pool = Glide.get(context).getBitmapPool();
        Resource<Bitmap> transformed = wrapped.transform(context, BitmapResource.obtain(frame, pool), outWidth, outHeight);
        if (transformed.get() == frame) {
            return resource;
        }
        // This stub wraps the transformed frame in a new WebpDrawable resource, whose size and
        // recycling are those of the transformed bitmap. Glide's own transformation instead hands
        // the transformed frame to the same drawable and returns the original resource.
        return new DrawableResource<WebpDrawable>(new WebpDrawable(transformed.get())) {
            @NonNull
            @Override
            public Class<WebpDrawable> getResourceClass() {
                return WebpDrawable.class;
            }

            @Override
            public int getSize() {
                return transformed.getSize();
            }

            @Override
            public void recycle() {
                transformed.recycle();
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WebpDrawableTransformation && wrapped.equals(((WebpDrawableTransformation) o).wrapped);
    }

    @Override
    public int hashCode() {
        return wrapped.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        wrapped.updateDiskCacheKey(messageDigest);
    }
}
