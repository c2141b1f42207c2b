/*
 * Loads an image URL through Glide, either into a given ImageView or, with no view, as a
 * standalone load whose result only reaches the ImageLoadListener. Both public entry points funnel
 * into loadOrShowImage. That method picks a context and drops the request when the URL is empty,
 * the option is null or the context is unusable, then builds either a Bitmap or a Drawable
 * request. generateRequestOptions turns ImageLoadOption fields into Glide RequestOptions. Each
 * request gets a request listener that reports failures and a target that reports start, success
 * and cancel, so callbacks reach the caller from two separate objects.
 */
package com.calneno.common.framework.imageload.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;
import com.calneno.common.framework.imageload.ImageLoader;
import com.calneno.common.framework.imageload.ImageUtil;
import com.calneno.common.framework.imageload.glide.listener.BitmapRequestListener;
import com.calneno.common.framework.imageload.glide.listener.DrawableRequestListener;
import com.calneno.common.framework.imageload.glide.target.BitmapImageViewTargetEx;
import com.calneno.common.framework.imageload.glide.target.BitmapSimpleTarget;
import com.calneno.common.framework.imageload.glide.target.DrawableImageViewTargetEx;
import com.calneno.common.framework.imageload.glide.target.DrawableSimpleTarget;
import com.calneno.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Glide图片加载器
 */
public final class GlideImageLoader extends ImageLoader {

  /**
   * With no view, the context comes from the application, the result goes to a view-less target,
   * and, unless a disk strategy is configured, the original data is what gets cached on disk.
   */
  @Override
  public void loadImage(String imageUrl, ImageLoadOption loadOption, ImageLoadListener loadListener) {
    loadOrShowImage(imageUrl, loadOption, null, loadListener);
  }

  /**
   * The view's context is used here, so a view belonging to a destroyed Activity makes the call
   * return without loading.
   */
  @Override
  public void showImage(String imageUrl, ImageLoadOption loadOption, ImageView imageView,
                        ImageLoadListener loadListener) {
    loadOrShowImage(imageUrl, loadOption, imageView, loadListener);
  }

  @Override
  public void clearMemoryCache() {
    // Do Nothing
  }

  @Override
  public void clearDiskCache() {
    // Do Nothing
  }

  private void loadOrShowImage(String imageUrl, ImageLoadOption loadOption, ImageView imageView,
                               ImageLoadListener loadListener) {
    // Returns silently: the listener gets no callback of any kind for an empty URL or a null
    // option.
    if (TextUtils.isEmpty(imageUrl) || loadOption == null) {
      return;
    }

    // The context comes from the view, or with no view (a plain load) from the application.
    Context ctx = getLoadOrShowContext(imageView);
    // A null context or a destroyed Activity also ends the request without notifying the listener;
    // only Activity contexts are checked for destruction.
    if (ctx == null || (ctx instanceof Activity && ImageUtil.isActivityHadDestroyed((Activity) ctx))) {
      return;
    }

    // Both branches get the same options and differ only in the Glide resource type, the
    // transition options they accept and the target classes that receive the result.
    if (loadOption.isLoadForBitmap()) {
      loadOrShowBitmap(imageUrl, loadOption, ctx, imageView, loadListener);
    } else {
      loadOrShowDrawable(imageUrl, loadOption, ctx, imageView, loadListener);
    }
  }

  private Context getLoadOrShowContext(ImageView imageView) {
    return imageView == null ? Utils.getContext() : imageView.getContext();
  }

  private void loadOrShowBitmap(String imageUrl, ImageLoadOption loadOption, Context ctx, ImageView imageView,
                                ImageLoadListener loadListener) {
    RequestBuilder<Bitmap> builder = Glide.with(ctx).asBitmap().load(imageUrl)
        .apply(generateRequestOptions(loadOption, imageView));

    // Only BitmapTransitionOptions entries apply here, so DrawableTransitionOptions entries are
    // skipped. Each match replaces the previous one, so with two bitmap transitions the later one
    // takes effect.
    Object[] transitions = loadOption.getTransitions();
    if (transitions != null) {
      for (Object it : transitions) {
        if (it != null && it instanceof BitmapTransitionOptions) {
          builder = builder.transition((BitmapTransitionOptions) it);
        }
      }
    }

    // The request listener and the target both carry the same URL, option and listener, so every
    // callback can be matched to this call.
    builder = builder.listener(new BitmapRequestListener(imageUrl, loadOption, loadListener));
    if (imageView == null) {
      builder.into(new BitmapSimpleTarget(imageUrl, loadOption, loadListener));
    } else {
      builder.into(new BitmapImageViewTargetEx(imageView, imageUrl, loadOption, loadListener));
    }
  }

  private void loadOrShowDrawable(String imageUrl, ImageLoadOption loadOption, Context ctx, ImageView imageView,
                                  ImageLoadListener loadListener) {
    RequestBuilder<Drawable> builder = Glide.with(ctx).asDrawable().load(imageUrl)
        .apply(generateRequestOptions(loadOption, imageView));

    // Mirrors the bitmap path: only DrawableTransitionOptions entries apply and the last one wins.
    Object[] transitions = loadOption.getTransitions();
    if (transitions != null) {
      for (Object it : transitions) {
        if (it != null && it instanceof DrawableTransitionOptions) {
          builder = builder.transition((DrawableTransitionOptions) it);
        }
      }
    }

    builder = builder.listener(new DrawableRequestListener(imageUrl, loadOption, loadListener));
    if (imageView == null) {
      builder.into(new DrawableSimpleTarget(imageUrl, loadOption, loadListener));
    } else {
      builder.into(new DrawableImageViewTargetEx(imageView, imageUrl, loadOption, loadListener));
    }
  }

  private RequestOptions generateRequestOptions(ImageLoadOption loadOption, ImageView imageView) {
    RequestOptions options = new RequestOptions();

    // 图片输出宽高
    int outWidth = loadOption.getWidth();
    int outHeight = loadOption.getHeight();
    // Both sides must be positive to override. For example, 300 by 0 leaves sizing to Glide, which
    // then uses the size the target reports.
    if (outWidth > 0 && outHeight > 0) {
      options = options.override(outWidth, outHeight);
    }

    // 是否缓存至内存
    options = options.skipMemoryCache(!loadOption.isUseMemoryCache());

    // 缓存至磁盘的策略
    if (loadOption.isConfigDiskCacheStrategy()) {
      // An explicit strategy maps SOURCE to DATA, which caches the original bytes, and RESULT to
      // RESOURCE, which caches the decoded, transformed result. getDiskCacheStrategy() must not
      // return null, since switching on a null enum throws NullPointerException.
      switch (loadOption.getDiskCacheStrategy()) {
        case ALL:
          options = options.diskCacheStrategy(DiskCacheStrategy.ALL);
          break;
        case NONE:
          options = options.diskCacheStrategy(DiskCacheStrategy.NONE);
          break;
        case SOURCE:
          options = options.diskCacheStrategy(DiskCacheStrategy.DATA);
          break;
        case RESULT:
          options = options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
          break;
        default:
          options = options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
          break;
      }
    } else {
      // Without an explicit strategy, view-less loads cache the original data, while view loads
      // cache the transformed resource sized for that view.
      if (imageView == null) {
        options = options.diskCacheStrategy(DiskCacheStrategy.DATA);
      } else {
        options = options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
      }
    }

    // 优先级
    switch (loadOption.getPriority()) {
      // Unlisted priorities fall back to NORMAL; like the disk strategy, the value must not be
      // null.
      case HIGH:
        options = options.priority(Priority.HIGH);
        break;
      case NORMAL:
        options = options.priority(Priority.NORMAL);
        break;
      case LOW:
        options = options.priority(Priority.LOW);
        break;
      default:
        options = options.priority(Priority.NORMAL);
        break;
    }

    // 编码格式
    switch (loadOption.getDecodeFormat()) {
      // RGB_565 is also the default: a 100 by 100 image takes about 20,000 bytes instead of 40,000
      // with ARGB_8888, at the cost of alpha. These are preferences, so Glide may still decode
      // with another config.
      case RGB_565:
        options = options.format(DecodeFormat.PREFER_RGB_565);
        break;
      case ARGB_8888:
        options = options.format(DecodeFormat.PREFER_ARGB_8888);
        break;
      default:
        options = options.format(DecodeFormat.PREFER_RGB_565);
        break;
    }

    // 占位图
    int resId = loadOption.getPlaceHolderImgResId();
    // The placeholder, error and fallback images are each set only for a positive resource id, so
    // a 0 leaves that slot empty.
    if (resId > 0) {
      options = options.placeholder(resId);
    }

    // 加载失败图
    resId = loadOption.getErrorImgResId();
    if (resId > 0) {
      options = options.error(resId);
    }

    // 图Url为空时使用的图片
    resId = loadOption.getFallBackImgResId();
    if (resId > 0) {
      options = options.fallback(resId);
    }

    // For example, {CenterCrop, "x", RoundedCorners} becomes a two-step chain that crops first and
    // then rounds.
    Object[] transforms = loadOption.getTransforms();
    if (transforms != null) {
      // Entries that are not Transformation instances are left out; the rest keep their order.
      List<Transformation> transformations = new ArrayList<>(transforms.length);
      for (int i = 0; i < transforms.length; i++) {
        Object it = transforms[i];
        if (it instanceof Transformation) {
          transformations.add((Transformation) it);
        }
      }

      // All entries are chained into one transformation and applied in array order; with none
      // the request is left untransformed.
      if (!transformations.isEmpty()) {
        options = options.transform(new MultiTransformation(transformations));
      }
    }

    return options;
  }

}
