/*
 * Builds Glide image requests from a Context, an androidx Fragment or a platform Fragment, and
 * returns the RequestBuilder so callers can chain more options and then call into. The short
 * overloads pass placeholder 0 and animation on to the four-argument forms, and the rounded-corner
 * forms reuse the Context form, so context fallback and RequestManager choice happen in one place.
 * The corner forms chain CenterCrop with a corner transform for both bitmaps and WebpDrawable
 * results. The loadInto and loadBuilder helpers also give the ImageView a matching rounded
 * background before loading. The density forms load an image twice: once at original size to read
 * its dimensions, then again with a size derived from them.
 */
package com.calneno.common.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.calneno.common.framework.imageload.glide.transform.GlideCircleTransform;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Has only static methods and no fields, so it keeps no state between calls; each request follows
 * the lifecycle of the RequestManager picked from the context or fragment that is passed in.
 */
public class ImageLoader {

    /**
     * Callbacks used only by the two density overloads; when a listener is given, a failed load is
     * reported here and also marked as handled toward Glide.
     */
    public interface ImageLoaderListener {
        void onLoadFailed(Object model, Throwable e);
        void onResourceReady(Object model, Drawable resource);
    }

    /**
     * Same as load(context, uri, 0, true): placeholder id 0 with the default transition kept.
     */
    public static RequestBuilder<Drawable> load(Context context, Object uri){
        return load(context, uri, 0, true);
    }

    public static RequestBuilder<Drawable> load(Context context, Object uri, int placeholderRes){
        return load(context, uri, placeholderRes, true);
    }

    /**
     * 加载图像，从占位图到目标图像支持动画
     *
     * @param context  上下文
     * @param uri      加载地址
     * @param placeholderRes 占位图
     * @param anim     是否需要动画
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(Context context, Object uri, int placeholderRes, boolean anim){

        // When ActivityUtils reports the given context as unavailable, the request is built on
        // Utils.getContext() instead, so the rest of the method always works with the replacement
        // context.
        if (!ActivityUtils.isAvailable(context)) {
            context = Utils.getContext();
        }

        RequestManager requestManager;
        // FragmentActivity must be tested before Activity because it is a subclass of Activity;
        // with the checks swapped, a FragmentActivity would take the Activity overload of
        // Glide.with.
        if (context instanceof FragmentActivity) {
            requestManager = Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else {
            requestManager = Glide.with(context);
        }

        RequestOptions options = new RequestOptions();
        options.placeholder(placeholderRes);
        // dontAnimate drops the transition from placeholder to loaded image; with anim true,
        // Glide's default transition is left in place.
        if(!anim){
            options.dontAnimate();
        }

        return requestManager.load(uri).apply(options);
    }

    public static RequestBuilder<Drawable> load(Fragment fragment, Object uri){
        return load(fragment, uri, 0, true);
    }

    public static RequestBuilder<Drawable> load(Fragment fragment, Object uri, int placeholderRes){
        return load(fragment, uri, placeholderRes, true);
    }

    /**
     * 加载图像，从占位图到目标图像支持动画
     *
     * @param fragment  上下文
     * @param uri      加载地址
     * @param placeholderRes 占位图
     * @param anim     是否需要动画
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(Fragment fragment, Object uri, int placeholderRes, boolean anim){

        // Unlike the Context form there is no availability check here; Glide.with(fragment) ties
        // the request to this fragment's lifecycle.
        RequestOptions options = new RequestOptions();
        options.placeholder(placeholderRes);

        if(!anim){
            options.dontAnimate();
        }

        return Glide.with(fragment).load(uri).apply(options);
    }

    public static RequestBuilder<Drawable> load(android.app.Fragment fragment, Object uri){
        return load(fragment, uri, 0, true);
    }

    public static RequestBuilder<Drawable> load(android.app.Fragment fragment, Object uri, int placeholderRes){
        return load(fragment, uri, placeholderRes, true);
    }

    /**
     * 加载图像，从占位图到目标图像支持动画
     *
     * @param fragment  上下文
     * @param uri      加载地址
     * @param placeholderRes 占位图
     * @param anim     是否需要动画
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(android.app.Fragment fragment, Object uri, int placeholderRes, boolean anim){

        // Mirrors the androidx Fragment form for the platform android.app.Fragment class, with the
        // same placeholder and animation handling.
        RequestOptions options = new RequestOptions();
        options.placeholder(placeholderRes);
        if(!anim){
            options.dontAnimate();
        }
        return Glide.with(fragment).load(uri).apply(options);
    }

    /**
     *
     * @param context 上下文
     * @param uri 加载地址
     * @param options 加载参数
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(Context context, Object uri, RequestOptions options){
        // Applies the caller's options as they are: no placeholder default, no availability
        // fallback and no FragmentActivity or Activity dispatch.
        return Glide.with(context).load(uri).apply(options);
    }

    /**
     *
     * @param fragment 上下文
     * @param uri 加载地址
     * @param options 加载参数
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(Fragment fragment, Object uri, RequestOptions options){
        // Caller's options only, bound to the androidx fragment's lifecycle.
        return Glide.with(fragment).load(uri).apply(options);
    }

    /**
     *
     * @param fragment 上下文
     * @param uri 加载地址
     * @param options 加载参数
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(android.app.Fragment fragment, Object uri, RequestOptions options){
        // Caller's options only, bound to the platform fragment's lifecycle.
        return Glide.with(fragment).load(uri).apply(options);
    }

    /**
     *
     * @param context 上下文
     * @param uri 加载地址
     * @param transformations 单个或多个变换
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(Context context, Object uri, Transformation<Bitmap> ...transformations){

        // A single transformation is applied directly; two or more are wrapped in a
        // MultiTransformation, which runs them in the order they were passed, so the output of one
        // feeds the next.
        if(transformations.length == 1){
            return Glide.with(context).load(uri).apply(RequestOptions.bitmapTransform(transformations[0]));
        }

        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(transformations);

        return Glide.with(context).load(uri).apply(RequestOptions.bitmapTransform(multiTransformation));
    }

    /**
     *
     * @param fragment 上下文
     * @param uri 加载地址
     * @param transformations 单个或多个变换
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(Fragment fragment, Object uri, Transformation<Bitmap> ...transformations){

        // Same one-or-many split as the Context form, with the request bound to the androidx
        // fragment.
        if(transformations.length == 1){
            return Glide.with(fragment).load(uri).apply(RequestOptions.bitmapTransform(transformations[0]));
        }

        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(transformations);
        return Glide.with(fragment).load(uri).apply(RequestOptions.bitmapTransform(multiTransformation));
    }

    /**
     *
     * @param fragment 上下文
     * @param uri 加载地址
     * @param transformations 单个或多个变换
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(android.app.Fragment fragment, Object uri, Transformation<Bitmap> ...transformations){

        // Same one-or-many split, with the request bound to the platform fragment.
        if(transformations.length == 1){
            return Glide.with(fragment).load(uri).apply(RequestOptions.bitmapTransform(transformations[0]));
        }

        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(transformations);
        return Glide.with(fragment).load(uri).apply(RequestOptions.bitmapTransform(multiTransformation));
    }

    /**
     *
     * @param context 上下文
     * @param uri 加载地址
     * @param placeholderRes 占位图
     * @param radius 半径
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(Context context, Object uri, int placeholderRes, int radius){
        // A null corner type means every corner is rounded through Glide's RoundedCorners in the
        // five-argument form.
        return load(context, uri, placeholderRes, radius, null);
    }

    /**
     *
     * @param context 上下文
     * @param uri 加载地址
     * @param placeholderRes 占位图
     * @param radius 半径
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(Context context, Object uri, int placeholderRes, int radius, RoundedCornersTransformation.CornerType type){

        // The chain always starts with CenterCrop, so the image is cropped to the target size
        // before any rounding; a radius of 0 or less leaves CenterCrop alone. A null type uses
        // Glide's RoundedCorners on all corners; otherwise RoundedCornersTransformation with
        // margin 0 rounds only the corners the type names. Example: radius 12 with type TOP gives
        // CenterCrop, then 12 px rounding on the two top corners.
        RequestOptions options = new RequestOptions();
        List<Transformation<Bitmap>> transformationList = new ArrayList<>();
        transformationList.add(new CenterCrop());
        if(radius > 0) {
            if (type == null) {
                transformationList.add(new RoundedCorners(radius));
            } else {
                transformationList.add(new RoundedCornersTransformation(radius, 0, type));
            }
        }

        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(transformationList);
        // optionalTransform covers bitmap-based results; the second call registers the same chain
        // for WebpDrawable through WebpDrawableTransformation, so animated WebP frames get the
        // same crop and corners.
        options.optionalTransform(multiTransformation);
        options.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(multiTransformation));

        // The placeholder overload handles context fallback and RequestManager choice; these
        // transform options are applied after its placeholder options and are merged with them.
        RequestBuilder<Drawable> requestBuilder = ImageLoader.load(context, uri, placeholderRes);
        return requestBuilder != null ? requestBuilder.apply(options) : null;
    }

    /**
     *
     * @param context 上下文
     * @param uri 加载地址
     * @param placeholderRes 占位图
     * @param radius 半径
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(Context context, Object uri, int placeholderRes, int radius, RoundedCornersTransformation.CornerType type, String color, int strokeWidth) {

        // Builds the same chain as the five-argument form. When radius is positive it also appends
        // GlideCircleTransform built from color and strokeWidth as the last step, so that step
        // sees the already cropped and rounded bitmap. With radius 0 or less, color and
        // strokeWidth have no effect.
        RequestOptions options = new RequestOptions();
        List<Transformation<Bitmap>> transformationList = new ArrayList<>();
        transformationList.add(new CenterCrop());
        if (radius > 0) {
            if (type == null) {
                transformationList.add(new RoundedCorners(radius));
            } else {
                transformationList.add(new RoundedCornersTransformation(radius, 0, type));
            }
            transformationList.add(new GlideCircleTransform(color, strokeWidth));
        }

        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(transformationList);
        options.optionalTransform(multiTransformation);
        // Registers the same chain for WebpDrawable results, as in the five-argument form.
        options.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(multiTransformation));

        RequestBuilder<Drawable> requestBuilder = ImageLoader.load(context, uri, placeholderRes);
        return requestBuilder.apply(options);
    }

    /**
     *
     * @param context 上下文
     * @param uri 地址
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(Context context, Object uri, float customDensity, ImageLoaderListener imageLoaderListener){
        // Two-pass load: this first request only measures the image, at its own size rather than
        // the view's, then onResourceReady starts a second request sized from the intrinsic width
        // and height.
        return load(context, uri).override(Target.SIZE_ORIGINAL).listener(new RequestListener<Drawable>() {
            // With a listener, the failure goes to it and true is returned, so Glide does not pass
            // the failure on to the target. Without one, false lets Glide handle it as usual.
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if(imageLoaderListener != null){
                    imageLoaderListener.onLoadFailed(model, e);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A finishing or destroyed Activity ends the chain: the second load is not
                        // started and the caller's onResourceReady is not called.
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }
                        }

                        // The second request reuses the model and passes the intrinsic size as x
                        // and y with a null listener, so the caller's listener fires here exactly
                        // once, with the first-pass drawable. When both sizes are positive, the
                        // second pass takes the override branch and resets customDensity, so its
                        // density adjustment does not run in this path.
                        load(context, model, resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), customDensity, null).into((Target<Drawable>) target);
                        if (imageLoaderListener != null) {
                            imageLoaderListener.onResourceReady(model, resource);
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     *
     * @param context 上下文
     * @param uri 地址
     * @param x 宽度
     * @param y 高度
     * @param customDensity 自定义的density
     * @param imageLoaderListener 加载监听
     * @return RequestBuilder<Drawable>
     */
    public static RequestBuilder<Drawable> load(Context context, Object uri, int x, int y, float customDensity, ImageLoaderListener imageLoaderListener){
        // x and y are only used when both are positive. When customDensity is positive, each is
        // divided by it and passed to SizeUtils.dp2px; for example x = 300 with customDensity 3
        // passes 100 to dp2px. Otherwise the sizes are used as given.
        RequestOptions options;
        if (x > 0 && y > 0) {
            // Dp 转 Px
            if (customDensity > 0) {
                x = SizeUtils.dp2px(x/customDensity);
                y = SizeUtils.dp2px(y/customDensity);
            }
            // fitCenter with an override decodes within x by y while keeping the aspect ratio.
            options = RequestOptions.overrideOf(x, y).fitCenter();
            // 尺寸已换算，不再调整 targetDensity
            customDensity = 0;
        } else {
            // Without a usable size, centerInside fits the image to the target's own size, and
            // customDensity is kept for the density step after loading.
            options = RequestOptions.centerInsideTransform();
        }
        // The anonymous listener can only capture effectively final locals, and customDensity is
        // reassigned above, so a final copy is captured instead.
        final float imageDensity = customDensity;
        return load(context, uri, options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if(imageLoaderListener != null){
                    imageLoaderListener.onLoadFailed(model, e);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Only BitmapDrawable results are adjusted; other drawable types pass through
                // unchanged. The factor is screen density divided by imageDensity, applied to the
                // bitmap's own density and truncated to int. Example: screen density 3 and
                // imageDensity 2 give 1.5, so a bitmap with density 320 gets target density 480.
                // No change is made when imageDensity is 0 or equals the screen density.
                if(resource instanceof BitmapDrawable){
                    if(imageDensity > 0){
                        float originDensity = SizeUtils.getDensity();
                        if(imageDensity != originDensity){
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                            float density = originDensity/imageDensity;
                            int targetDensity = (int) (bitmapDrawable.getBitmap().getDensity() * density);
                            bitmapDrawable.setTargetDensity(targetDensity);
                        }
                    }
                }

                if(imageLoaderListener != null){
                    imageLoaderListener.onResourceReady(model, resource);
                }
                // The drawable is changed in place before this returns false, so Glide then sets
                // the adjusted drawable on the target as usual.
                return false;
            }
        });
    }

    /**
     * Icon with placeholder and no background: passes a null background, so the view's current
     * background is left alone.
     */
    public static void loadIntoWithIcon(ImageView iv, Object url, int radius, RoundedCornersTransformation.CornerType type, int placeholderRes) {
        loadIntoWithIconAndBg(iv, url, radius, type, placeholderRes, null);
    }

    /**
     * Null corner type, so the background and image are rounded on all corners, using the default
     * background color.
     */
    public static void loadIntoWithBg(ImageView iv, Object url, int radius) {
        loadIntoWithBg(iv, url, radius, null);
    }

    public static void loadIntoWithBg(ImageView iv, Object url, int radius, RoundedCornersTransformation.CornerType type) {
        loadIntoWithBg(iv, url, radius, type, getDefaultBgColor());
    }

    /**
     * The background is built with the same radius and corner type as the image transform, so its
     * corners line up with the image's.
     */
    public static void loadIntoWithBg(ImageView iv, Object url, int radius, RoundedCornersTransformation.CornerType type,  int bgColor) {
        loadIntoWithBg(iv, url, radius, type, createRoundBackground(bgColor, radius, type));
    }

    public static void loadIntoWithBg(ImageView iv, Object url, int radius, RoundedCornersTransformation.CornerType type,  Drawable bgDrawable) {
        loadIntoWithIconAndBg(iv, url, radius, type, 0, bgDrawable);
    }

    /**
     * 设置 url 并加载,使用纯色圆角背景
     **/
    public static void loadIntoWithIconAndBg(ImageView iv, Object url, int radius, RoundedCornersTransformation.CornerType type, int placeholderRes, int bgColor) {
        // Same as the Drawable form, with a solid background built from bgColor, radius and type.
        loadIntoWithIconAndBg(iv, url, radius, type, placeholderRes, createRoundBackground(bgColor, radius, type));
    }

    public static void loadIntoWithIconAndBg(ImageView iv, Object url, int radius, RoundedCornersTransformation.CornerType type, int placeholderRes, Drawable bgDrawable) {
        // Starts the load immediately into the view, after loadBuilder has set the scale type and
        // background.
        loadBuilder(iv, url, radius, type, placeholderRes, bgDrawable).into(iv);
    }

    /**
     * Changes the view before the request starts. A non-zero placeholder switches the scale type
     * to CENTER_INSIDE; this is not restored afterwards, so it also applies to the loaded image. A
     * null background leaves the current one in place.
     */
    public static RequestBuilder<Drawable> loadBuilder(ImageView iv, Object url, int radius, RoundedCornersTransformation.CornerType type, int placeholderRes, Drawable bgDrawable) {
        if (placeholderRes != 0) {
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        if (bgDrawable != null) {
            iv.setBackground(bgDrawable);
        }
        return ImageLoader.load(iv.getContext(), url, placeholderRes, radius, type);
    }

    /**
     * Same view setup as the other loadBuilder, then uses the load form that adds
     * GlideCircleTransform after the corner rounding.
     */
    public static RequestBuilder<Drawable> loadBuilder(ImageView iv, Object url, int radius, RoundedCornersTransformation.CornerType type, int placeholderRes, Drawable bgDrawable, String color, int strokeWidth) {
        if (placeholderRes != 0) {
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        if (bgDrawable != null) {
            iv.setBackground(bgDrawable);
        }
        return ImageLoader.load(iv.getContext(), url, placeholderRes, radius, type, color, strokeWidth);
    }

    public static Drawable createRoundBackground(int radius, RoundedCornersTransformation.CornerType type) {
        return createRoundBackground(getDefaultBgColor(), radius, type);
    }

    /**
     * GradientDrawable corner radii take 8 floats, an x and y pair for each corner in the order
     * top-left, top-right, bottom-right, bottom-left. A radius of 0 or less gives square corners
     * whatever the type. A null type or ALL rounds every corner equally. Example: TOP_RIGHT with
     * radius 8 gives {0,0,8,8,0,0,0,0}. A type with no case below leaves the corners square.
     */
    public static Drawable createRoundBackground(int bgColor, int radius, RoundedCornersTransformation.CornerType cornerType) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(bgColor);
        if (radius > 0) {
            if (cornerType == null) {
                drawable.setCornerRadius(radius);
            } else {
                float roundRadius = (float) radius;
                float[] myRadii;
                switch (cornerType) {
                    case ALL:
                        drawable.setCornerRadius(radius);
                        break;
                    case TOP_LEFT:
                        myRadii = new float[8];
                        myRadii[0] = roundRadius;
                        myRadii[1] = roundRadius;
                        myRadii[2] = 0.0F;
                        myRadii[3] = 0.0F;
                        myRadii[4] = 0.0F;
                        myRadii[5] = 0.0F;
                        myRadii[6] = 0.0F;
                        myRadii[7] = 0.0F;
                        drawable.setCornerRadii(myRadii);
                        break;
                    case TOP_RIGHT:
                        myRadii = new float[8];
                        myRadii[0] = 0.0F;
                        myRadii[1] = 0.0F;
                        myRadii[2] = roundRadius;
                        myRadii[3] = roundRadius;
                        myRadii[4] = 0.0F;
                        myRadii[5] = 0.0F;
                        myRadii[6] = 0.0F;
                        myRadii[7] = 0.0F;
                        drawable.setCornerRadii(myRadii);
                        break;
                    case BOTTOM_RIGHT:
                        myRadii = new float[8];
                        myRadii[0] = 0.0F;
                        myRadii[1] = 0.0F;
                        myRadii[2] = 0.0F;
                        myRadii[3] = 0.0F;
                        myRadii[4] = roundRadius;
                        myRadii[5] = roundRadius;
                        myRadii[6] = 0.0F;
                        myRadii[7] = 0.0F;
                        drawable.setCornerRadii(myRadii);
                        break;
                    case BOTTOM_LEFT:
                        myRadii = new float[8];
                        myRadii[0] = 0.0F;
                        myRadii[1] = 0.0F;
                        myRadii[2] = 0.0F;
                        myRadii[3] = 0.0F;
                        myRadii[4] = 0.0F;
                        myRadii[5] = 0.0F;
                        myRadii[6] = roundRadius;
                        myRadii[7] = roundRadius;
                        drawable.setCornerRadii(myRadii);
                        break;
                    case TOP:
                        myRadii = new float[8];
                        myRadii[0] = roundRadius;
                        myRadii[1] = roundRadius;
                        myRadii[2] = roundRadius;
                        myRadii[3] = roundRadius;
                        myRadii[4] = 0.0F;
                        myRadii[5] = 0.0F;
                        myRadii[6] = 0.0F;
                        myRadii[7] = 0.0F;
                        drawable.setCornerRadii(myRadii);
                        break;
                    case BOTTOM:
                        myRadii = new float[8];
                        myRadii[0] = 0.0F;
                        myRadii[1] = 0.0F;
                        myRadii[2] = 0.0F;
                        myRadii[3] = 0.0F;
                        myRadii[4] = roundRadius;
                        myRadii[5] = roundRadius;
                        myRadii[6] = roundRadius;
                        myRadii[7] = roundRadius;
                        drawable.setCornerRadii(myRadii);
                        break;
                    case LEFT:
                        myRadii = new float[8];
                        myRadii[0] = roundRadius;
                        myRadii[1] = roundRadius;
                        myRadii[2] = 0.0F;
                        myRadii[3] = 0.0F;
                        myRadii[4] = 0.0F;
                        myRadii[5] = 0.0F;
                        myRadii[6] = roundRadius;
                        myRadii[7] = roundRadius;
                        drawable.setCornerRadii(myRadii);
                        break;
                    case RIGHT:
                        myRadii = new float[8];
                        myRadii[0] = 0.0F;
                        myRadii[1] = 0.0F;
                        myRadii[2] = roundRadius;
                        myRadii[3] = roundRadius;
                        myRadii[4] = roundRadius;
                        myRadii[5] = roundRadius;
                        myRadii[6] = 0.0F;
                        myRadii[7] = 0.0F;
                        drawable.setCornerRadii(myRadii);
                        break;
                    // The OTHER_ types round every corner except the one in the name.
                    case OTHER_TOP_LEFT:
                        myRadii = new float[8];
                        myRadii[0] = 0.0F;
                        myRadii[1] = 0.0F;
                        myRadii[2] = roundRadius;
                        myRadii[3] = roundRadius;
                        myRadii[4] = roundRadius;
                        myRadii[5] = roundRadius;
                        myRadii[6] = roundRadius;
                        myRadii[7] = roundRadius;
                        drawable.setCornerRadii(myRadii);
                        break;
                    case OTHER_TOP_RIGHT:
                        myRadii = new float[8];
                        myRadii[0] = roundRadius;
                        myRadii[1] = roundRadius;
                        myRadii[2] = 0.0F;
                        myRadii[3] = 0.0F;
                        myRadii[4] = roundRadius;
                        myRadii[5] = roundRadius;
                        myRadii[6] = roundRadius;
                        myRadii[7] = roundRadius;
                        drawable.setCornerRadii(myRadii);
                        break;
                    case OTHER_BOTTOM_RIGHT:
                        myRadii = new float[8];
                        myRadii[0] = roundRadius;
                        myRadii[1] = roundRadius;
                        myRadii[2] = roundRadius;
                        myRadii[3] = roundRadius;
                        myRadii[4] = 0.0F;
                        myRadii[5] = 0.0F;
                        myRadii[6] = roundRadius;
                        myRadii[7] = roundRadius;
                        drawable.setCornerRadii(myRadii);
                        break;
                    case OTHER_BOTTOM_LEFT:
                        myRadii = new float[8];
                        myRadii[0] = roundRadius;
                        myRadii[1] = roundRadius;
                        myRadii[2] = roundRadius;
                        myRadii[3] = roundRadius;
                        myRadii[4] = roundRadius;
                        myRadii[5] = roundRadius;
                        myRadii[6] = 0.0F;
                        myRadii[7] = 0.0F;
                        drawable.setCornerRadii(myRadii);
                        break;
                    // Rounds top-left and bottom-right only.
                    case DIAGONAL_FROM_TOP_LEFT:
                        myRadii = new float[8];
                        myRadii[0] = roundRadius;
                        myRadii[1] = roundRadius;
                        myRadii[2] = 0.0F;
                        myRadii[3] = 0.0F;
                        myRadii[4] = roundRadius;
                        myRadii[5] = roundRadius;
                        myRadii[6] = 0.0F;
                        myRadii[7] = 0.0F;
                        drawable.setCornerRadii(myRadii);
                        break;
                    // Rounds top-right and bottom-left only.
                    case DIAGONAL_FROM_TOP_RIGHT:
                        myRadii = new float[8];
                        myRadii[0] = 0.0F;
                        myRadii[1] = 0.0F;
                        myRadii[2] = roundRadius;
                        myRadii[3] = roundRadius;
                        myRadii[4] = 0.0F;
                        myRadii[5] = 0.0F;
                        myRadii[6] = roundRadius;
                        myRadii[7] = roundRadius;
                        drawable.setCornerRadii(myRadii);
                }
            }
        }
        return drawable;
    }

    /**
     * Shared by the loadIntoWithBg overloads that take no color and by the two-argument
     * createRoundBackground, so changing it changes all of them.
     */
    public static int getDefaultBgColor() {
        return 0xfff7fafe;
    }
}
