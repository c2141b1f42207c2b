/*
 * Image view that is always exactly as tall as it is wide. It lets AppCompatImageView measure
 * normally and then replaces the measured height with the measured width.
 */
package com.calneno.album.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 重写测量方法 使得宽和高相等
 **/

public class MyPhotoView extends AppCompatImageView {
    public MyPhotoView(Context context) {
        super(context);
    }

    public MyPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super must run first, because getMeasuredWidth only holds a value after a measure pass.
        // The height the parent allowed is then dropped, so a 300px-wide cell ends up 300px tall
        // even when the parent offers 500px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = getMeasuredWidth();
        int desiredHeight = getMeasuredHeight();
        desiredHeight = desiredWidth;
        setMeasuredDimension(desiredWidth, desiredHeight);
    }
}
