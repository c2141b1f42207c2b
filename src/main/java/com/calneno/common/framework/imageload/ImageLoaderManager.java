/*
 * Lazily builds one GlideImageLoader and returns that same instance from every getDefault call;
 * double-checked locking on a volatile field keeps it to one instance across threads.
 */
package com.calneno.common.framework.imageload;

import com.calneno.common.framework.imageload.glide.GlideImageLoader;

/**
 * Hands out the app's image loader (Glide).
 */
public final class ImageLoaderManager {

    private static volatile ImageLoad sDefault;

    private ImageLoaderManager() {
    }

    public static ImageLoad getDefault() {
        if (sDefault == null) {
            synchronized (ImageLoaderManager.class) {
                if (sDefault == null) {
                    sDefault = new GlideImageLoader();
                }
            }
        }
        return sDefault;
    }
}
