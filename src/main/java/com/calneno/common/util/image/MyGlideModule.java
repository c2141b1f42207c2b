/*
 * Sets up Glide for the whole app when Glide uses this module. It sizes the memory cache and
 * bitmap pool from Glide's own calculator and puts the disk cache in internal storage. Remote
 * GlideUrl loads are sent through OkHttp.
 */
package com.calneno.common.util.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.calneno.common.framework.imageload.glide.network.OkHttpUrlLoader;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class MyGlideModule extends AppGlideModule {

    /**
     * The disk cache is limited to 262144000 bytes, which is 250 × 1024 × 1024.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // A scale of 1.0 keeps Glide's calculated defaults; any other value scales both sizes, so
        // 0.5 would halve each, truncated to int.
        double scale = 1.0;

        int customMemoryCacheSize = (int) (defaultMemoryCacheSize * scale);
        int customBitmapPoolSize = (int) (defaultBitmapPoolSize * scale);

        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));

        // 硬盘缓存位置
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 262144000));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace removes any earlier loaders for GlideUrl to InputStream and registers this one,
        // built on a new OkHttpClient with default settings.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader
                        .Factory(new OkHttpClient()));

        super.registerComponents(context, glide, registry);
    }
}
