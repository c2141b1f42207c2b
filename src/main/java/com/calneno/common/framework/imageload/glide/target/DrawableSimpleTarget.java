/*
 * View-less target for Drawable requests: nothing is displayed, and the loaded Drawable reaches
 * the ImageLoadListener only as a Bitmap made by ImageUtil.drawableToBitmap. Start and cancel
 * callbacks follow the parent hooks, while failures come through DrawableRequestListener.
 */
package com.calneno.common.framework.imageload.glide.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;
import com.calneno.common.framework.imageload.ImageUtil;

/**
 * 请求图片为Drawable时的Target
 */
@SuppressWarnings("WeakerAccess")
public class DrawableSimpleTarget extends SimpleTarget<Drawable> {

  private final String mImageUrl;
  private final ImageLoadOption mImageLoadOption;
  private final ImageLoadListener mImageLoadListener;

  /**
   * Leaves the size to SimpleTarget's default of the original image dimensions, unless the request
   * options override it.
   */
  public DrawableSimpleTarget(String imageUrl, ImageLoadOption loadOption, ImageLoadListener loadListener) {
    mImageUrl = imageUrl;
    mImageLoadOption = loadOption;
    mImageLoadListener = loadListener;
  }

  /**
   * Asks for a fixed size, such as 64 by 64, instead of the original dimensions.
   */
  public DrawableSimpleTarget(int width, int height, String imageUrl, ImageLoadOption loadOption,
                              ImageLoadListener loadListener) {
    super(width, height);
    mImageUrl = imageUrl;
    mImageLoadOption = loadOption;
    mImageLoadListener = loadListener;
  }

  @Override
  public void onLoadStarted(Drawable placeholder) {
    super.onLoadStarted(placeholder);

    if (mImageLoadListener != null) {
      mImageLoadListener.onLoadStart(mImageUrl, mImageLoadOption);
    }
  }

  @Override
  public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
    // Without a listener the Drawable is neither shown nor converted, so the load has no visible
    // effect.
    if (mImageLoadListener != null) {
      Bitmap bitmap = ImageUtil.drawableToBitmap(resource);
      mImageLoadListener.onLoadSuccess(mImageUrl, mImageLoadOption, bitmap);
    }
  }

  @Override
  public void onLoadFailed(Drawable errorDrawable) {
    // Only the parent runs here, because the failure was already passed to the caller by the
    // request listener.
    super.onLoadFailed(errorDrawable);
  }

  @Override
  public void onLoadCleared(Drawable placeholder) {
    super.onLoadCleared(placeholder);

    if (mImageLoadListener != null) {
      // Clearing this target's request is reported as a cancel with the same URL and option that
      // started it.
      mImageLoadListener.onLoadCancel(mImageUrl, mImageLoadOption);
    }
  }

}
