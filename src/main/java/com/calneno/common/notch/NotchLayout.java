/*
 * Vertical LinearLayout that reserves a top gap by adding, as its first child during construction,
 * a blank view as tall as the cached notch height. Children declared in XML are added after it, so
 * they sit below the gap.
 */
package com.calneno.common.notch;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calneno.common.R;
import com.calneno.common.util.statusbar.StatusBarUtils;

/**
 * 描述：全面屏适配布局
 */
public class NotchLayout extends LinearLayout {

    private View emptyView;
    private boolean mIsTranslucent;

    public NotchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttrs(context, attrs);

        initView(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NotchLayout);
        // is_translucent defaults to false; it must be read before initView, which depends on it.
        mIsTranslucent = typedArray.getBoolean(R.styleable.NotchLayout_is_translucent, false);
        typedArray.recycle();
    }

    private void initView(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        int height = NotchHelper.getNotchHeight(context);
        // Only when the notch height is 0 and the layout is translucent does the gap fall back to
        // the status bar height.
        if (height == 0 && mIsTranslucent) {
            height = StatusBarUtils.getStatusBarHeight(context);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);

        emptyView = new View(context);
        emptyView.setLayoutParams(params);

        this.addView(emptyView);
    }
}
