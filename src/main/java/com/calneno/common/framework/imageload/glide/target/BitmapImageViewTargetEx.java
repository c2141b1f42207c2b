/*
 * ImageView target for Bitmap requests that keeps Glide's normal display behaviour and adds
 * ImageLoadListener callbacks. Each override calls the parent first, so the placeholder or image
 * is already in the view when the listener hears of start, success or cancel. Failures are
 * reported by the request listener.
 */
package com.calneno.common.framework.imageload.glide.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;

/**
 * 配合ImageView，请求图片为Bitmap时的Target
 */
@SuppressWarnings("WeakerAccess")
public class BitmapImageViewTargetEx extends BitmapImageViewTarget {

  private final String mImageUrl;
  private final ImageLoadOption mImageLoadOption;
  private final ImageLoadListener mImageLoadListener;

  public BitmapImageViewTargetEx(ImageView view, String imageUrl, ImageLoadOption loadOption,
                                 ImageLoadListener loadListener) {
    super(view);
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
  public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
    // The parent sets the bitmap on the view, running any given transition, before the listener
    // receives the same Bitmap.
    super.onResourceReady(resource, transition);

    if (mImageLoadListener != null) {
      mImageLoadListener.onLoadSuccess(mImageUrl, mImageLoadOption, resource);
    }
  }

  @Override
  public void onLoadFailed(Drawable errorDrawable) {
    // No listener call is made here, so a failure reaches the caller only once, through
    // BitmapRequestListener.
    super.onLoadFailed(errorDrawable);
  }

  @Override
  public void onLoadCleared(Drawable placeholder) {
    // Runs when the request is cleared, for example when a new load replaces it in the same view,
    // and is reported as a cancel.
    super.onLoadCleared(placeholder);

    if (mImageLoadListener != null) {
      mImageLoadListener.onLoadCancel(mImageUrl, mImageLoadOption);
    }
  }
}
