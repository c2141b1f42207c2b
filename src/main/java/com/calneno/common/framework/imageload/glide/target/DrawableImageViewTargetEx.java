/*
 * ImageView target for Drawable requests that shows the image as Glide normally would and reports
 * start, success and cancel to the ImageLoadListener. The listener's success callback takes a
 * Bitmap, so the displayed Drawable is converted with ImageUtil.drawableToBitmap. Failures are
 * reported by DrawableRequestListener.
 */
package com.calneno.common.framework.imageload.glide.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;
import com.calneno.common.framework.imageload.ImageUtil;

/**
 * 配合ImageView，请求图片为Drawable时的Target
 */
@SuppressWarnings("WeakerAccess")
public class DrawableImageViewTargetEx extends DrawableImageViewTarget {

  private final String mImageUrl;
  private final ImageLoadOption mImageLoadOption;
  private final ImageLoadListener mImageLoadListener;

  public DrawableImageViewTargetEx(ImageView view, String imageUrl, ImageLoadOption loadOption,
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
  public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
    // The Drawable goes into the view first. The conversion runs only when a listener exists, so
    // plain display skips it.
    super.onResourceReady(resource, transition);

    if (mImageLoadListener != null) {
      Bitmap bitmap = ImageUtil.drawableToBitmap(resource);
      mImageLoadListener.onLoadSuccess(mImageUrl, mImageLoadOption, bitmap);
    }
  }

  @Override
  public void onLoadFailed(Drawable errorDrawable) {
    // The parent shows the error drawable; the caller already heard of the failure from the
    // request listener.
    super.onLoadFailed(errorDrawable);
  }

  @Override
  public void onLoadCleared(Drawable placeholder) {
    // A cleared request, such as one replaced by a new load into the same view, is reported as a
    // cancel.
    super.onLoadCleared(placeholder);

    if (mImageLoadListener != null) {
      mImageLoadListener.onLoadCancel(mImageUrl, mImageLoadOption);
    }
  }
}
