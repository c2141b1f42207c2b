/*
 * Resizes the activity's content root while the soft keyboard covers part of the window. It
 * listens to global layout and compares the visible display frame's bottom with the last value
 * seen. The constructor must run after the content view is set, since it reads the first child of
 * android.R.id.content and saves that child's layout height and bottom padding. assist registers
 * the listener once, and unAssist removes it and restores the saved values. An optional
 * OnKeyboardListener hears each change.
 */
package com.calneno.common.tool;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 说明:解决软键盘遮盖输入框问题
 */
public class KeyboardHelper {

    private final View mChildOfContent;
    /**
     * -1 means no bottom has been seen yet.
     */
    private int mVisibleBottomPre = -1;
    private final int mChildOfContentHeight;
    private final int mChildOfContentPaddingBottom;
    private final Activity mActivity;
    private boolean isAssisted;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private OnKeyboardListener mListener;

    public KeyboardHelper(Activity activity) {
        this.mActivity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Expects the content view to be set already; the original height and bottom padding are
        // kept so unAssist can restore them.
        this.mChildOfContent = content.getChildAt(0);
        this.mChildOfContentHeight = mChildOfContent.getLayoutParams().height;
        this.mChildOfContentPaddingBottom = mChildOfContent.getPaddingBottom();
    }

    /**
     * 开启辅助
     */
    public void assist() {
        // A repeated assist is ignored, so only one listener is ever registered.
        if (isAssisted) {
            return;
        }
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        };
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        isAssisted = true;
    }

    /**
     * 关闭辅助
     */
    @SuppressWarnings("deprecation")
    public void unAssist() {
        if (!isAssisted) {
            return;
        }
        // removeOnGlobalLayoutListener exists from API 16; older versions use the old name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } else {
            mChildOfContent.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }
        // Restores the saved height and bottom padding so the layout no longer follows the keyboard.
        mChildOfContent.getLayoutParams().height = mChildOfContentHeight;
        mChildOfContent.setPadding(mChildOfContent.getPaddingLeft(), mChildOfContent.getPaddingTop(),
                mChildOfContent.getPaddingRight(), mChildOfContentPaddingBottom);
        mChildOfContent.requestLayout();
        isAssisted = false;
    }

    /**
     * 是否拓展layout高度了
     */
    public boolean isAssisted() {
        return isAssisted;
    }

    private void possiblyResizeChildOfContent() {
        int displayHeightInPixels = mActivity.getResources().getDisplayMetrics().heightPixels;
        Rect r = new Rect();
        //这里r是指程序可见区域的大小
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int bottom = r.bottom;
        // Acts only when the bottom moved, so the layout pass caused by requestLayout below does
        // not resize again.
        if (bottom != mVisibleBottomPre) {
            if (mVisibleBottomPre == -1) {
                // The first change is measured against the full display height.
                mVisibleBottomPre = displayHeightInPixels;
            }
            int hDiff = mVisibleBottomPre - bottom;
            mVisibleBottomPre = bottom;
            int keyboardHeight = displayHeightInPixels - bottom;
            // A keyboard counts only when it covers more than a quarter of the display. For
            // example, with a 2000px display and the bottom dropping to 1200, hDiff and
            // keyboardHeight are both 800, which is above 500, so the view shrinks by 800. When
            // the bottom returns to 2000, the saved height, possibly a constant such as
            // MATCH_PARENT, is restored.
            boolean hasKeyboard = keyboardHeight > displayHeightInPixels / 4;
            //本身的高度，hDiff为键盘的高度
            int heightNew = hasKeyboard ? mChildOfContent.getHeight() - hDiff : mChildOfContentHeight;
            mChildOfContent.getLayoutParams().height = heightNew;
            // Bottom padding is dropped to 0 both when shrinking and when restoring; only unAssist
            // brings it back.
            mChildOfContent.setPadding(mChildOfContent.getPaddingLeft(), mChildOfContent.getPaddingTop(),
                    mChildOfContent.getPaddingRight(), 0);
            if (mListener != null) {
                mListener.onKeyboardShowing(hasKeyboard, heightNew, keyboardHeight);
            }
            mChildOfContent.requestLayout();
        }
    }

    /**
     * 设置键盘监听
     */
    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.mListener = listener;
    }

    public interface OnKeyboardListener {
        /**
         * 键盘变化监听
         *
         * @param hasKeyBoard    是否出现软键盘
         * @param heightContent  拓展布局的高度
         * @param keyboardHeight 键盘高度
         */
        void onKeyboardShowing(boolean hasKeyBoard, int heightContent, int keyboardHeight);
    }
}
