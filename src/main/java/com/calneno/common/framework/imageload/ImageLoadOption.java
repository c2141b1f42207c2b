/*
 * Holds the settings for one image load: target size, memory and disk caching, priority, decode
 * format, whether a Bitmap or a Drawable is wanted, placeholder, error and fallback resource ids,
 * and transform and transition objects. An instance can only be made through Builder.build(),
 * which hands the builder to the private constructor that copies every field. After that the class
 * has only getters, though the two Object arrays are the same instances that were given to the
 * builder.
 */
package com.calneno.common.framework.imageload;

/**
 * description 加载图片的参数
 */
public class ImageLoadOption
{
    /**
     *  缓存策略
     */
    public enum DiskCacheStrategy
    {
        // 不缓存
        NONE,
        // 只缓存结果(默认)
        RESULT,
        // 只缓存原始数据
        SOURCE,
        // 缓存结果和原始数据
        ALL;
    }

    /**
     * 加载优先级
     */
    public enum Priority
    {
        // 高
        HIGH,
        // 正常(默认)
        NORMAL,
        // 低
        LOW;
    }

    /*** 图片编码格式 */
    public enum DecodeFormat
    {
        // 低质量，低内存(默认)
        RGB_565,
        // 高质量，高内存
        ARGB_8888;
    }

    /** 图片的尺寸. */
    private final int mWidth, mHeight;
    /** 是否使用内存缓存. */
    private boolean mIsUseMemoryCache = true;
    /** 缓存策略. 默认缓存转换后的图片*/
    private DiskCacheStrategy mDiskCacheStrategy = DiskCacheStrategy.RESULT;
    /** 有没有配置缓存策略.*/
    private boolean mIsConfigDiskCacheStrategy;
    /** 加载优先级. 默认正常*/
    private Priority mPriority = Priority.NORMAL;
    /*** 图片编码格式 默认RGB_565*/
    private DecodeFormat mDecodeFormat = DecodeFormat.RGB_565;
    /** 是否需要原始图片. 默认加载原始图片*/
    private boolean mIsLoadForBitmap = true;
    /** 是否需要图片的 Drawable. 默认不需要*/
    private boolean mIsLoadForDrawable;
    /** placeHolder, error, fallback 占位图片*/
    private int mPlaceHolderImgResId = -1, mErrorImgResId = -1, mFallBackImgResId = -1;
    /*** 图片的转换效果*/
    private final Object[] mTransforms;
    /*** 图片的过渡效果*/
    private final Object[] mTransitions;

    /**
     * Copies each builder field, so the field initializers above are always replaced. Later setter
     * calls on the builder do not affect this object, except through the shared transform and
     * transition arrays.
     */
    private ImageLoadOption(Builder builder)
    {
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mIsUseMemoryCache = builder.mIsUseMemoryCache;
        mDiskCacheStrategy = builder.mDiskCacheStrategy;
        mIsConfigDiskCacheStrategy = builder.mIsConfigDiskCacheStrategy;
        mPriority = builder.mPriority;
        mDecodeFormat = builder.mDecodeFormat;
        mIsLoadForBitmap = builder.mIsLoadForBitmap;
        mIsLoadForDrawable = builder.mIsLoadForDrawable;
        mPlaceHolderImgResId = builder.mPlaceHolderImgResId;
        mErrorImgResId = builder.mErrorImgResId;
        mFallBackImgResId = builder.mFallBackImgResId;
        mTransforms = builder.mTransforms;
        mTransitions = builder.mTransitions;
    }

    /**
     * Width and height are 0 unless the builder's width or height setter was called; no range
     * check is made, so negative values are kept as given.
     */
    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public boolean isUseMemoryCache()
    {
        return mIsUseMemoryCache;
    }

    public DiskCacheStrategy getDiskCacheStrategy()
    {
        return mDiskCacheStrategy;
    }

    /**
     * True only if Builder.diskCacheStrategy was called, even with RESULT, so a reader can tell an
     * explicit RESULT from the default one.
     */
    public boolean isConfigDiskCacheStrategy()
    {
        return mIsConfigDiskCacheStrategy;
    }

    public Priority getPriority()
    {
        return mPriority;
    }

    public DecodeFormat getDecodeFormat()
    {
        return mDecodeFormat;
    }

    public boolean isLoadForBitmap()
    {
        return mIsLoadForBitmap;
    }

    public boolean isLoadForDrawable()
    {
        return mIsLoadForDrawable;
    }

    /**
     * Each resource id stays -1 when its setter was never called.
     */
    public int getPlaceHolderImgResId()
    {
        return mPlaceHolderImgResId;
    }

    public int getErrorImgResId()
    {
        return mErrorImgResId;
    }

    public int getFallBackImgResId()
    {
        return mFallBackImgResId;
    }

    /**
     * Returns the array given to Builder.transforms, or null if none was set, not a copy;
     * getTransitions behaves the same way.
     */
    public Object[] getTransforms()
    {
        return mTransforms;
    }

    public Object[] getTransitions()
    {
        return mTransitions;
    }

    /**
     * Mutable builder whose defaults match ImageLoadOption's: memory cache on, RESULT disk cache,
     * NORMAL priority, RGB_565, Bitmap output, resource ids -1, size 0 and null arrays. Each
     * setter returns this for chaining. build() can be called more than once, and each call gives
     * a new option from the current values.
     */
    public static final class Builder
    {
        private int mWidth, mHeight;
        private boolean mIsUseMemoryCache = true;
        private DiskCacheStrategy mDiskCacheStrategy = DiskCacheStrategy.RESULT;
        private boolean mIsConfigDiskCacheStrategy;
        private Priority mPriority = Priority.NORMAL;
        private DecodeFormat mDecodeFormat = DecodeFormat.RGB_565;
        private boolean mIsLoadForBitmap = true;
        private boolean mIsLoadForDrawable;
        private int mPlaceHolderImgResId = -1, mErrorImgResId = -1, mFallBackImgResId = -1;
        private Object[] mTransforms, mTransitions;

        public Builder()
        {
        }

        public Builder width(int width)
        {
            mWidth = width;
            return this;
        }

        public Builder height(int height)
        {
            mHeight = height;
            return this;
        }

        public Builder useMemoryCache(boolean isUseMemoryCache)
        {
            mIsUseMemoryCache = isUseMemoryCache;
            return this;
        }

        /**
         * Also marks the strategy as configured; a null argument is stored as is and still sets
         * the flag.
         */
        public Builder diskCacheStrategy(DiskCacheStrategy diskCacheStrategy)
        {
            mDiskCacheStrategy = diskCacheStrategy;
            mIsConfigDiskCacheStrategy = true;
            return this;
        }

        public Builder priority(Priority priority)
        {
            mPriority = priority;
            return this;
        }

        public Builder decodeFormat(DecodeFormat decodeFormat)
        {
            mDecodeFormat = decodeFormat;
            return this;
        }

        /**
         * Bitmap and Drawable output are kept exclusive, so the last call to loadForBitmap or
         * loadForDrawable decides both flags. For example, loadForBitmap(false) leaves
         * mIsLoadForBitmap false and mIsLoadForDrawable true, and a following
         * loadForDrawable(false) flips them back.
         */
        public Builder loadForBitmap(boolean isLoadForBitmap)
        {
            mIsLoadForBitmap = isLoadForBitmap;
            mIsLoadForDrawable = !isLoadForBitmap;
            return this;
        }

        public Builder loadForDrawable(boolean isLoadForDrawable)
        {
            mIsLoadForDrawable = isLoadForDrawable;
            mIsLoadForBitmap = !isLoadForDrawable;
            return this;
        }

        public Builder placeHolderImgResId(int placeHolderImgResId)
        {
            mPlaceHolderImgResId = placeHolderImgResId;
            return this;
        }

        public Builder errorImgResId(int errorImgResId)
        {
            mErrorImgResId = errorImgResId;
            return this;
        }

        public Builder fallBackImgResId(int fallBackImgResId)
        {
            mFallBackImgResId = fallBackImgResId;
            return this;
        }

        /**
         * Stores the array reference itself, so it is shared by the builder, every option built
         * from it and callers of getTransforms.
         */
        public Builder transforms(Object[] transforms)
        {
            mTransforms = transforms;
            return this;
        }

        public Builder transitions(Object[] transitions)
        {
            mTransitions = transitions;
            return this;
        }

        public ImageLoadOption build()
        {
            return new ImageLoadOption(this);
        }
    }
}
