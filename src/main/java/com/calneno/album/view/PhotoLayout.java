/*
 * FrameLayout that is always exactly as tall as it is wide. It measures as usual and then
 * overrides the measured height with the measured width.
 */
package com.calneno.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 重写测量方法 使得宽和高相等
 **/

public class PhotoLayout extends FrameLayout {
    public PhotoLayout(Context context) {
        super(context);
    }

    public PhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured inside super using the parent's original height spec. They are not
        // measured again, so they can be laid out for a height other than the final square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = getMeasuredWidth();
        int desiredHeight = getMeasuredHeight();
        desiredHeight = desiredWidth;
        setMeasuredDimension(desiredWidth, desiredHeight);
    }
}
