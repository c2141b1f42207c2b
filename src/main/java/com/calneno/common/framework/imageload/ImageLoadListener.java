package com.calneno.common.framework.imageload;

import android.graphics.Bitmap;

/**
 * description 用于加载图片的回调
 */
public interface ImageLoadListener
{
    /**
     * 开始加载图片
     */
    void onLoadStart(String imageUrl, ImageLoadOption imageLoadOption);
    /**
     * 加载图片成功
     */
    void onLoadSuccess(String imageUrl, ImageLoadOption imageLoadOption, Bitmap bitmap);
    /**
     * 加载图片失败
     */
    void onLoadFail(String imageUrl, ImageLoadOption imageLoadOption, Exception exception);
    /**
     * 加载图片取消
     */
    void onLoadCancel(String imageUrl, ImageLoadOption imageLoadOption);
}
