/*
 * A Glide bitmap transformation that cuts the largest centred square out of the source and paints
 * it as a circle, with an optional ring drawn inside the edge. The constructor normalises the
 * border arguments so that an invalid colour or width leaves no border. equals, hashCode and the
 * disk cache key are all built from the same fields, so transforms with equal settings share cache
 * entries.
 */
package com.calneno.common.framework.imageload.glide.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the image to a centred circle, optionally with a border of borderColor ("#RRGGBB" or
 * "#AARRGGBB") and borderWidth px drawn inside its edge.
 */
public class GlideCircleTransform extends BitmapTransformation {

    /**
     * Mixed into hashCode and the disk cache key so that this transform's entries differ from
     * other transformations with similar fields.
     */
    private static final String ID = "com.calneno.common.framework.imageload.glide.transform.GlideCircleTransform";

    private final Integer mBorderColor;
    private final float mBorderWidth;

    public GlideCircleTransform() {
        this(null, 0);
    }

    /**
     * An empty or unparsable colour, or a width &lt;= 0, gives no border.
     */
    public GlideCircleTransform(String borderColor, float borderWidth) {
        // Example: ("#FF0000", 0) gives no border because the width is not positive; ("red-ish",
        // 4) fails to parse, so the colour is null and the width becomes 0.
        Integer color = null;
        if (!TextUtils.isEmpty(borderColor)) {
            try {
                color = Color.parseColor(borderColor);
            } catch (IllegalArgumentException ignored) {
            }
        }
        mBorderColor = borderWidth > 0 ? color : null;
        // Width is forced to 0 whenever there is no border, so every borderless instance compares
        // equal and shares one cache key.
        mBorderWidth = mBorderColor == null ? 0 : borderWidth;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The output side is the source's shorter side; outWidth and outHeight are not used.
        // Example: 300x200 gives size 200, x 50, y 0.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shader is shifted by the crop offset so that the centred square, not the top-left
        // corner, lands under the circle.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (mBorderColor != null) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(mBorderColor);
            border.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so the radius is reduced by half the width to keep
            // it inside. Example: size 200, width 4 gives radius 98, drawn from 96 to 100.
            canvas.drawCircle(r, r, r - mBorderWidth / 2f, border);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideCircleTransform)) {
            return false;
        }
        GlideCircleTransform other = (GlideCircleTransform) o;
        return mBorderWidth == other.mBorderWidth
                && (mBorderColor == null ? other.mBorderColor == null : mBorderColor.equals(other.mBorderColor));
    }

    @Override
    public int hashCode() {
        return (ID + mBorderColor + mBorderWidth).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Same string as hashCode, e.g. ID + "null" + "0.0" for the no-border case.
        messageDigest.update((ID + mBorderColor + mBorderWidth).getBytes(Charset.forName("UTF-8")));
    }
}
