package com.calneno.common.framework.imageload;

import android.widget.ImageView;

/**
 * description 图片加载接口
 */
public interface ImageLoad
{
    /**
     * 加载图片
     */
    void loadImage(String imageUrl, ImageLoadOption imageLoadOption);
    /**
     * 加载图片
     */
    void loadImage(String imageUrl, ImageLoadOption imageLoadOption, ImageLoadListener listener);

    /**
     * 加载并显示图片
     */
    void showImage(String imageUrl, ImageLoadOption imageLoadOption, ImageView targetView);
    /**
     * 加载并显示图片
     */
    void showImage(String imageUrl, ImageLoadOption imageLoadOption, ImageView targetView, ImageLoadListener listener);

    /**
     * 清理所有的缓存
     */
    void clearAllCache();
    /**
     * 清理所有的硬盘缓存
     */
    void clearDiskCache();
    /**
     * 清理所有的内存缓存
     */
    void clearMemoryCache();
}
