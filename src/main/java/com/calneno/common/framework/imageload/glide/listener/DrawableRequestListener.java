/*
 * Glide request listener for Drawable loads whose only caller-visible effect is reporting
 * failures, with the URL and option that started the request; successful loads are reported by the
 * target.
 */
package com.calneno.common.framework.imageload.glide.listener;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;

/**
 * 请求图片为Drawable时的监听器
 */
@SuppressWarnings("WeakerAccess")
public class DrawableRequestListener implements RequestListener<Drawable> {

  private final String mImageUrl;
  private final ImageLoadOption mImageLoadOption;
  private final ImageLoadListener mImageLoadListener;

  public DrawableRequestListener(String imageUrl, ImageLoadOption loadOption, ImageLoadListener loadListener) {
    mImageUrl = imageUrl;
    mImageLoadOption = loadOption;
    mImageLoadListener = loadListener;
  }

  @Override
  public boolean onLoadFailed(GlideException ex, Object model, Target<Drawable> target, boolean isFirstResource) {
    if (mImageLoadListener != null) {
      // The GlideException is passed through unchanged, so the caller can read the failure causes
      // from it.
      mImageLoadListener.onLoadFail(mImageUrl, mImageLoadOption, ex);
    }

    // A false result keeps Glide's normal failure handling, so the target still gets onLoadFailed
    // and can show the error image.
    return false;
  }

  @Override
  public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                 boolean isFirstResource) {
    // A false result hands the drawable on to the target, which reports the success.
    return false;
  }

}
