/*
 * Builds preset ImageLoadOption objects for preloading, loading and showing still images, GIFs,
 * circles and rounded corners. Every preset turns on memory caching, decodes as RGB_565 and uses
 * the one defaultResId for the placeholder, error and fallback images. The presets differ only in
 * disk cache strategy, Bitmap versus Drawable output and an optional single transform. Each call
 * builds a new option, and because diskCacheStrategy is always called, isConfigDiskCacheStrategy
 * is true on every result. Width and height are never set, so they stay 0.
 */
package com.calneno.common.framework.imageload;

import com.calneno.common.framework.imageload.glide.transform.GlideCircleTransform;
import com.calneno.common.framework.imageload.glide.transform.GlideRoundTransform;

/**
 * description 创建不同的选项做不同的事
 */
public final class ImageLoadOptionFactory
{
    /**
     * 预加载图片
     */
    public static ImageLoadOption createPreLoadImageLoadOption(int defaultResId)
    {
        // Preloading caches only the source data on disk (SOURCE), while the matching
        // after-preload preset below uses ALL, so both source and result are kept.
        return new ImageLoadOption.Builder()
                .useMemoryCache(true)
                .diskCacheStrategy(ImageLoadOption.DiskCacheStrategy.SOURCE)
                .decodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .loadForBitmap(true)
                .placeHolderImgResId(defaultResId)
                .errorImgResId(defaultResId)
                .fallBackImgResId(defaultResId)
                .build();
    }

    /**
     * 加载图片
     */
    public static ImageLoadOption createAfterPreLoadImageLoadOption(int defaultResId)
    {
        return new ImageLoadOption.Builder()
                .useMemoryCache(true)
                .diskCacheStrategy(ImageLoadOption.DiskCacheStrategy.ALL)
                .decodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .loadForBitmap(true)
                .placeHolderImgResId(defaultResId)
                .errorImgResId(defaultResId)
                .fallBackImgResId(defaultResId)
                .build();
    }

    /**
     * 预加载Gif图片
     */
    public static ImageLoadOption createPreLoadGifImageLoadOption(int defaultResId)
    {
        // The GIF presets call loadForDrawable(true), which also sets isLoadForBitmap to false.
        // Otherwise they match the still-image presets that use the same cache strategy.
        return new ImageLoadOption.Builder()
                .useMemoryCache(true)
                .diskCacheStrategy(ImageLoadOption.DiskCacheStrategy.SOURCE)
                .decodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .loadForDrawable(true)
                .placeHolderImgResId(defaultResId)
                .errorImgResId(defaultResId)
                .fallBackImgResId(defaultResId)
                .build();
    }

    /**
     * 加载Gif图片
     */
    public static ImageLoadOption createAfterPreLoadGifImageLoadOption(int defaultResId)
    {
        return new ImageLoadOption.Builder()
                .useMemoryCache(true)
                .diskCacheStrategy(ImageLoadOption.DiskCacheStrategy.ALL)
                .decodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .loadForDrawable(true)
                .placeHolderImgResId(defaultResId)
                .errorImgResId(defaultResId)
                .fallBackImgResId(defaultResId)
                .build();
    }

    /**
     * 加载并显示图片
     */
    public static ImageLoadOption createShowImageLoadOption(int defaultResId)
    {
        // Show presets use RESULT, the same value as the builder default, but the call still marks
        // the strategy as configured.
        return new ImageLoadOption.Builder()
                .useMemoryCache(true)
                .diskCacheStrategy(ImageLoadOption.DiskCacheStrategy.RESULT)
                .decodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .loadForBitmap(true)
                .placeHolderImgResId(defaultResId)
                .errorImgResId(defaultResId)
                .fallBackImgResId(defaultResId)
                .build();
    }

    /**
     * 加载并显示GIF图片
     */
    public static ImageLoadOption createShowGifImageLoadOption(int defaultResId)
    {
        return new ImageLoadOption.Builder()
                .useMemoryCache(true)
                .diskCacheStrategy(ImageLoadOption.DiskCacheStrategy.RESULT)
                .decodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .loadForDrawable(true)
                .placeHolderImgResId(defaultResId)
                .errorImgResId(defaultResId)
                .fallBackImgResId(defaultResId)
                .build();
    }

    /**
     * 加载并显示圆形图片
     */
    public static ImageLoadOption createShowCircleImageLoadOption(int defaultResId)
    {
        // Each call wraps a new GlideCircleTransform in a one-element array, so no transform
        // instance is shared between options.
        return new ImageLoadOption.Builder()
                .useMemoryCache(true)
                .diskCacheStrategy(ImageLoadOption.DiskCacheStrategy.RESULT)
                .decodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .loadForBitmap(true)
                .placeHolderImgResId(defaultResId)
                .errorImgResId(defaultResId)
                .fallBackImgResId(defaultResId)
                .transforms(new Object[]{new GlideCircleTransform()})
                .build();
    }

    /**
     * 加载并显示圆形图片
     */
    public static ImageLoadOption createShowCircleBorderImageLoadOption(int defaultResId, String borderColor, float borderWidth)
    {
        // borderColor and borderWidth are passed straight to the GlideCircleTransform constructor
        // with no checks here.
        return new ImageLoadOption.Builder()
                .useMemoryCache(true)
                .diskCacheStrategy(ImageLoadOption.DiskCacheStrategy.RESULT)
                .decodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .loadForBitmap(true)
                .placeHolderImgResId(defaultResId)
                .errorImgResId(defaultResId)
                .fallBackImgResId(defaultResId)
                .transforms(new Object[]{new GlideCircleTransform(borderColor, borderWidth)})
                .build();
    }

    /**
     * 加载并显示圆角图片
     */
    public static ImageLoadOption createShowRoundImageLoadOption(int defaultResId, float radius)
    {
        // radius is passed unchanged to GlideRoundTransform; everything else matches
        // createShowImageLoadOption.
        return new ImageLoadOption.Builder()
                .useMemoryCache(true)
                .diskCacheStrategy(ImageLoadOption.DiskCacheStrategy.RESULT)
                .decodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .loadForBitmap(true)
                .placeHolderImgResId(defaultResId)
                .errorImgResId(defaultResId)
                .fallBackImgResId(defaultResId)
                .transforms(new Object[]{new GlideRoundTransform(radius)})
                .build();
    }
}
