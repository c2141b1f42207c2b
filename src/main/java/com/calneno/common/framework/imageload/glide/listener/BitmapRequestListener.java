/*
 * Glide request listener for Bitmap loads that forwards only failures to the ImageLoadListener,
 * along with the URL and option the request was made with; success is reported by the target
 * instead.
 */
package com.calneno.common.framework.imageload.glide.listener;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;

/**
 * 请求图片为Bitmap时的监听器
 */
@SuppressWarnings("WeakerAccess")
public class BitmapRequestListener implements RequestListener<Bitmap> {

  private final String mImageUrl;
  private final ImageLoadOption mImageLoadOption;
  private final ImageLoadListener mImageLoadListener;

  public BitmapRequestListener(String imageUrl, ImageLoadOption loadOption, ImageLoadListener loadListener) {
    mImageUrl = imageUrl;
    mImageLoadOption = loadOption;
    mImageLoadListener = loadListener;
  }

  @Override
  public boolean onLoadFailed(GlideException ex, Object model, Target<Bitmap> target, boolean isFirstResource) {
    // With a null listener, the failure is dropped.
    if (mImageLoadListener != null) {
      mImageLoadListener.onLoadFail(mImageUrl, mImageLoadOption, ex);
    }

    // Returning false lets Glide go on to call the target's onLoadFailed, so an error image can
    // still be shown.
    return false;
  }

  @Override
  public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
                                 boolean isFirstResource) {
    // Returning false lets the target receive the bitmap, and success is reported from there.
    return false;
  }

}
