/*
 * Base for concrete loaders. The shorter loadImage and showImage forms forward with a null
 * listener, so implementations of the listener forms must accept null. clearAllCache runs
 * clearMemoryCache, then clearDiskCache.
 */
package com.calneno.common.framework.imageload;

import android.widget.ImageView;

/**
 * description 图片加载类. ImageLoad的实现
 */
public abstract class ImageLoader implements ImageLoad
{
    /**
     * 加载图片
     */
    @Override
    public void loadImage(String imageUrl, ImageLoadOption imageLoadOption)
    {
        loadImage(imageUrl, imageLoadOption, null);
    }

    /**
     * 加载并显示出来
     */
    @Override
    public void showImage(String imageUrl, ImageLoadOption imageLoadOption, ImageView targetView)
    {
        showImage(imageUrl, imageLoadOption, targetView, null);
    }

    /**
     * 清理所有的缓存
     */
    @Override
    public void clearAllCache()
    {
        clearMemoryCache();
        clearDiskCache();
    }
}
