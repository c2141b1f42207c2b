/*
 * Package-private examples of calling the default loader from ImageLoaderManager with each
 * ImageLoadOptionFactory preset. Every method builds a fresh option around DEFAULT_IMAGE_RES_ID
 * and passes it with IMAGE_URL to the two-argument loadImage. As a result, no listener or
 * ImageView is involved, even in the show methods.
 */
package com.calneno.common.framework.imageload;

import com.calneno.common.R;

/**
 * description 使用帮助类
 */
final class ImageUseHelper
{
    private static final String IMAGE_URL = "url";
    /**
     * Used as the placeholder, error and fallback image by every preset below.
     */
    private static final int DEFAULT_IMAGE_RES_ID = R.drawable.icon_back;

    /**
     * 预加载图片
     */
    public static void preLoadImage()
    {
        ImageLoaderManager.getDefault().loadImage(
                IMAGE_URL, ImageLoadOptionFactory.createPreLoadImageLoadOption(DEFAULT_IMAGE_RES_ID));
    }

    /**
     * 加载图片
     */
    public static void afterPreLoadImage()
    {
        ImageLoaderManager.getDefault().loadImage(
                IMAGE_URL, ImageLoadOptionFactory.createAfterPreLoadImageLoadOption(DEFAULT_IMAGE_RES_ID));
    }

    /**
     * 预加载Gif图片
     */
    public static void preLoadGifImage()
    {
        ImageLoaderManager.getDefault().loadImage(
                IMAGE_URL, ImageLoadOptionFactory.createPreLoadGifImageLoadOption(DEFAULT_IMAGE_RES_ID));
    }

    /**
     * 加载Gif图片
     */
    public static void afterPreLoadGifImage()
    {
        ImageLoaderManager.getDefault().loadImage(
                IMAGE_URL, ImageLoadOptionFactory.createAfterPreLoadGifImageLoadOption(DEFAULT_IMAGE_RES_ID));
    }

    /**
     * 显示图片
     */
    public static void showImage()
    {
        ImageLoaderManager.getDefault().loadImage(
                IMAGE_URL, ImageLoadOptionFactory.createShowImageLoadOption(DEFAULT_IMAGE_RES_ID));
    }

    /**
     * 显示GIF图片
     */
    public static void showGifImage()
    {
        ImageLoaderManager.getDefault().loadImage(
                IMAGE_URL, ImageLoadOptionFactory.createShowGifImageLoadOption(DEFAULT_IMAGE_RES_ID));
    }

    /**
     * 显示圆角图片
     */
    public static void showRoundImage()
    {
        // The int 10 widens to the float radius 10.0f.
        ImageLoaderManager.getDefault().loadImage(
                IMAGE_URL, ImageLoadOptionFactory.createShowRoundImageLoadOption(DEFAULT_IMAGE_RES_ID, 10));
    }

    /**
     * 显示圆形图片
     */
    public static void showCircleImage()
    {
        ImageLoaderManager.getDefault().loadImage(
                IMAGE_URL, ImageLoadOptionFactory.createShowCircleImageLoadOption(DEFAULT_IMAGE_RES_ID));
    }
}
