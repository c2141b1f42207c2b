/*
 * Static helpers for Android views: version-guarded wrappers around platform calls, layout-time
 * listeners, measuring, sibling lookup, keyboard-driven layout adjustment, scroll-to-top dispatch,
 * multi-click and extended long-press listeners, and a saturation filter. Most methods keep no
 * state of their own. State lives in the listener objects they attach to views:
 * GlobalLayoutListener holds its view until onLayout returns true, the multi-click listener keeps
 * the last click time and a count, and OnLongClickHandler swaps itself and the caller's listener
 * on the view during a gesture. Each call to either keyboard method registers a new global layout
 * listener on the root.
 */
package com.calneno.common.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.R;

import java.lang.reflect.Field;

public class ViewUtils {

    /**
     * A null view is ignored, so callers can pass optional views without checking them first.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 获取activity的view
     */
    public static ViewGroup getActivityView(Activity context) {
        // Window.ID_ANDROID_CONTENT is the frame that setContentView fills, so the result is the
        // parent of the activity's own layout rather than the decor view.
        return context.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
    }

    public static void disableOverScrollMode(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * The paint passed with the software layer is applied when the layer is composited, and it may
     * be null.
     */
    public static void useSoftware(View view, Paint paint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        }
    }

    /**
     * 描述：开启硬件加速
     */
    public static void openHardWare(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * Before Honeycomb there is no hardware rendering path, so false is reported.
     */
    public static boolean isHardwareAccelerated(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return view.isHardwareAccelerated();
        } else {
            return false;
        }
    }

    public static boolean isHardwareAccelerated(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return canvas.isHardwareAccelerated();
        } else {
            return false;
        }
    }

    /**
     * setBackground exists only from Jelly Bean on. Earlier versions use the deprecated
     * setBackgroundDrawable, which has the same effect.
     */
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 添加GlobalLayoutListener，onLayout返回true后自动移除
     */
    public static <T extends View> void addGlobalLayoutListener(T view, final GlobalLayoutListener<T> listener) {
        // The view is stored on the listener before registration, because onGlobalLayout reads it
        // from there. Registering one listener instance on a second view overwrites the first
        // view.
        listener.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public static abstract class GlobalLayoutListener<T extends View> implements ViewTreeObserver.OnGlobalLayoutListener {
        private T view;

        @Override
        public final void onGlobalLayout() {
            // onLayout runs on every layout pass until it returns true. The listener is then
            // removed and its view nulled, so any late callback does nothing.
            if (view != null && view.getViewTreeObserver() != null && onLayout(view)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                view = null;
            }
        }

        /**
         * @param view 请不要写复杂的逻辑，否则会影响整个View层次的布局效率
         * @return 如果return true, 这个方法以后再也不会运行, view会自动null, 也可以主动销毁。
         */
        public abstract boolean onLayout(T view);
    }

    /**
     * 在wrap_content的时候，有效
     */
    public static void measureView(View v) {
        // Without layout params the view is measured as if it were match_parent wide and
        // wrap_content high.
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 means UNSPECIFIED with size 0. A fixed width such as 200 becomes
        // EXACTLY 200, while match_parent and wrap_content both become UNSPECIFIED, so the view
        // reports its natural width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive height is exact. A height of 0, match_parent or wrap_content is measured
        // unbounded, so getMeasuredHeight afterwards gives the content height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        v.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 在HONEYCOMB之前的版本中包装PopupWindow的滚动监听，anchor为空时不再回调
     */
    public static void popupWindowFix(final PopupWindow popupWindow) {
        // From Honeycomb on this does nothing. On older versions the popup's private scroll
        // listener is replaced by reflection with a wrapper that drops callbacks while the anchor
        // is null. Any reflection failure is printed and leaves the popup unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                final Field anchorField = PopupWindow.class.getDeclaredField("mAnchor");
                anchorField.setAccessible(true);
                Field field = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                field.setAccessible(true);
                // The original listener is captured once here, and the wrapper forwards every
                // callback to it while an anchor is set.
                final ViewTreeObserver.OnScrollChangedListener platformListener = (ViewTreeObserver.OnScrollChangedListener) field.get(popupWindow);
                field.set(popupWindow, new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        try {
                            View anchor = (View) anchorField.get(popupWindow);
                            if (anchor == null)
                                return;
                            platformListener.onScrollChanged();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取手机屏幕底部虚拟键盘的高度
     */
    public static int getBottomBarHeight(Activity context) {
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Full display height minus the bottom of the visible frame. With heightPixels 1920 and
        // frame.bottom 1800 this gives 120; while the soft keyboard is up the frame shrinks and
        // its height is counted too.
        return context.getResources().getDisplayMetrics().heightPixels - frame.bottom;
    }

    /**
     * 获取statusbar的高度
     */
    public static int getTopBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame starts below whatever covers the top of the window, so its top
        // coordinate is that height.
        return frame.top;
    }

    /**
     * 获取下一个兄弟view
     */
    public static View getNextSibling(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) return null;

        // For a view at index 2 of 4 children this looks up index 3. For the last child the index
        // equals the child count and null is returned.
        int index = parent.indexOfChild(view) + 1;
        if (index < parent.getChildCount()) {
            return parent.getChildAt(index);
        } else {
            return null;
        }
    }
    /**
     * 获取上一个兄弟view
     */
    public static View getPreviousSibling(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) return null;

        // The first child gives index -1 and therefore null.
        int index = parent.indexOfChild(view) - 1;
        if (index >= 0) {
            return parent.getChildAt(index);
        } else {
            return null;
        }
    }

    /**
     * 在activity的根布局中, 监听键盘，移动锚点view至可视区域
     *
     * @param anchor 就是根布局中最底部的View
     */
    public static void adjustKeyboardLayout(final View root, final View anchor) {
        // On every layout pass the root's height is compared with the bottom of the visible frame.
        // A gap above 100 px counts as a shown keyboard, and a smaller gap resets the scroll.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        root.getWindowVisibleDisplayFrame(r);
                        int screenHeight = root.getRootView().getHeight();
                        int heightDifference = screenHeight - (r.bottom);
                        // With a root height of 1920 and r.bottom 1100 the gap is 820. An anchor
                        // whose bottom is at 1500 is scrolled by 1500 - 1100 = 400, so its bottom
                        // edge meets the top of the keyboard.
                        if (heightDifference > 100) {
                            int[] location = new int[2];
                            anchor.getLocationInWindow(location);
                            // The window location already includes the root's own scroll, which is
                            // added back to measure from the unscrolled layout.
                            int anchorBottom = location[1] + anchor.getHeight() + root.getScrollY();
                            int defaultDisplayFrameHeight = root.getResources().getDisplayMetrics().heightPixels;
                            // Anchors whose bottom lies beyond the display height are left where
                            // they are, and the current scroll is kept.
                            if (anchorBottom <= defaultDisplayFrameHeight) {
                                int scrollValue = anchorBottom - r.bottom;
                                root.scrollTo(0, scrollValue);
                            }
                        } else {
                            root.scrollTo(0, 0);
                        }
                    }
                });
    }

    /**
     * 在fragment中,当键盘弹出的时候,通过键盘的高度,调整底部布局的高度来占位
     *
     * @param root  根布局
     * @param align 对齐keyboard的view
     */
    public static void adjustKeyboardLayout2(final View root, final View align) {
        // Instead of scrolling, this grows the align view to the keyboard's height so it fills the
        // space behind the keyboard, then scrolls the nearest ScrollView ancestor to the bottom.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = align.getLayoutParams();

                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);
                if (heightDifference > 100) {
                    // requestLayout below triggers another layout pass. On that pass the height
                    // already equals the gap, so this return stops the listener from resizing
                    // again.
                    if (align.getHeight() >= heightDifference) return;
                    int[] location = new int[2];
                    align.getLocationInWindow(location);
                    // location[1] is the top edge of align in window coordinates. A view starting
                    // below the display height is not adjusted.
                    int alignBottom = location[1];

                    int defaultDisplayFrameHeight = root.getResources().getDisplayMetrics().heightPixels;
                    if (alignBottom > defaultDisplayFrameHeight) return;

                    // Saves the original height under a tag so it can be restored when the
                    // keyboard hides; the tag also marks that the height was changed, so a taller
                    // keyboard keeps the height first saved.
                    if (align.getTag(R.id.action_bar) == null) {
                        align.setTag(R.id.action_bar, layoutParams.height);
                    }
                    // With an 820 px keyboard gap, align becomes 820 px high, whatever its saved
                    // height was.
                    layoutParams.height = heightDifference;
                    align.requestLayout();

                    // The walk stops at root or at a detached view. Only android.widget.ScrollView
                    // ancestors match, and only the first one found is scrolled.
                    View p = (View) align.getParent();
                    while (true) {
                        if (p == null) break;
                        if (p == root) break;
                        if (p instanceof ScrollView) {
                            ScrollView scrollView = (ScrollView) p;
                            scrollToBottom(scrollView);
                            return;
                        }
                        p = (View) p.getParent();
                    }
                } else {
                    // When the keyboard hides, the saved height is restored, and layout is
                    // requested only if the height differs from it.
                    if (align.getTag(R.id.action_bar) != null) {
                        int oldHeight = (int) align.getTag(R.id.action_bar);
                        if (oldHeight != layoutParams.height) {
                            layoutParams.height = oldHeight;
                            align.requestLayout();
                        }
                        // Clearing the tag lets the next keyboard show save the height again.
                        align.setTag(R.id.action_bar, null);
                    }
                }
            }

            private void scrollToBottom(final ScrollView scrollView) {
                // Posting defers the scroll until after the pending layout, so fullScroll sees the
                // enlarged content.
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    /**
     * 滚动到最顶端
     */
    public static View scrollToTop(View child) {
        // The view that was actually scrolled is returned. A plain ViewGroup is searched through
        // its first child only, recursively, until a scrollable type or a leaf is found.
        if (child == null) return null;
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).scrollToPosition(0);
            return child;
        } else if (child instanceof AbsListView) {
            ((AbsListView) child).smoothScrollToPosition(0);
            return child;
        } else if (child instanceof ScrollView) {
            ((ScrollView) child).smoothScrollTo(0, 0);
            return child;
        } else if (child instanceof androidx.core.widget.NestedScrollView) {
            ((androidx.core.widget.NestedScrollView) child).smoothScrollTo(0, 0);
            return child;
        } else if (child instanceof WebView) {
            ((WebView) child).flingScroll(0, -child.getScrollY() * 5 - child.getContext().getResources().getDisplayMetrics().heightPixels);
            return child;
        } else if (child instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) child;
            if (container.getChildCount() > 0)
                return scrollToTop(container.getChildAt(0));
        }
        // Reached for leaf views and for empty ViewGroups, which are reset with a plain scrollTo.
        child.scrollTo(0, 0);
        return child;
    }

    public static void setOnMultiClickListener(View view, final long timeMillis, final OnMultiClickListener listener) {
        if (view == null) return;
        // A null listener or a non-positive window removes any click listener instead of
        // installing one.
        if (listener == null || timeMillis <= 0) {
            view.setOnClickListener(null);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                long lastTime;
                int clickCount;

                @Override
                public void onClick(View v) {
                    long currentClickTime = DateUtils.currentTimeMillis();
                    // Each click within timeMillis of the previous click extends the run. With
                    // timeMillis 500, clicks at 0, 300 and 700 ms give counts 1, 2 and 3, and a
                    // click at 1300 ms starts again at 1.
                    clickCount = currentClickTime - lastTime <= timeMillis ? clickCount + 1 : 1;
                    lastTime = currentClickTime;
                    listener.onMultiClick(v, clickCount);
                }
            });
        }
    }

    public interface OnMultiClickListener {
        void onMultiClick(View v, int count);
    }

    public static void setOnLongClickListener(View view, long timeMillis, View.OnLongClickListener listener) {
        if (view == null) return;
        if (listener == null || timeMillis <= 0) {
            view.setOnLongClickListener(null);
        } else {
            // Durations up to the platform long-press timeout fall back to the standard listener,
            // which fires at that timeout, so shorter values do not make it fire sooner.
            if (timeMillis <= ViewConfiguration.getLongPressTimeout()) {
                view.setOnLongClickListener(listener);
            } else {
                new OnLongClickHandler(view, timeMillis, listener);
            }
        }
    }

    /**
     * Waits out the platform long press, then the remaining time. With 1500 ms and a 500 ms
     * platform timeout, onLongClick posts the runnable 1000 ms later. The handler is reachable
     * only through the view's listener slots.
     */
    private static class OnLongClickHandler implements View.OnLongClickListener, View.OnTouchListener {
        /**
         * Movement up to 30 dp on either axis after the platform long press still counts as
         * holding still.
         */
        private final int TOUCH_SLOP = SizeUtils.dp2px(30.0F);
        private final View mView;
        private final long mTimeMillis;
        private final Runnable mLongClickRunnable;
        private final View.OnLongClickListener mOnLongClickListener;
        private boolean isLongClicked;
        private boolean isMoved;
        private int mLastMotionX, mLastMotionY;

        public OnLongClickHandler(View view, long timeMillis, android.view.View.OnLongClickListener listener) {
            mView = view;
            mTimeMillis = timeMillis;
            mOnLongClickListener = listener;
            mLongClickRunnable = new Runnable() {
                @Override
                public void run() {
                    // By now the caller's listener is installed on the view, so performLongClick
                    // reaches it. The handler is then put back for the next gesture.
                    mView.performLongClick();
                    mView.removeCallbacks(this);
                    mView.setOnLongClickListener(OnLongClickHandler.this);
                }
            };
            view.setOnLongClickListener(this);
            view.setOnTouchListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            isLongClicked = true;
            v.setOnLongClickListener(mOnLongClickListener);
            v.postDelayed(mLongClickRunnable, mTimeMillis - ViewConfiguration.getLongPressTimeout());
            // Returning false leaves the platform long press unconsumed, so the touch listener
            // below must consume the UP to stop a click.
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Before the platform long press, moves are passed through, because the
                    // platform applies its own slop to its timer.
                    if (!isLongClicked) return false;
                    if (isMoved) return false;
                    int disX = Math.abs(mLastMotionX - x);
                    int disY = Math.abs(mLastMotionY - y);
                    // Leaving the slop cancels the pending runnable and reinstalls the handler, so
                    // the caller's listener is never invoked for this gesture.
                    if (disX > TOUCH_SLOP || disY > TOUCH_SLOP) {
                        isMoved = true;
                        v.removeCallbacks(mLongClickRunnable);
                        v.setOnLongClickListener(this);
                        return false;
                    }
                    // Moves within the slop while waiting fall through to return true and are
                    // consumed.
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture resets both flags and records the start point that the slop
                    // is measured from.
                    isLongClicked = false;
                    isMoved = false;
                    mLastMotionX = x;
                    mLastMotionY = y;
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Once a long press has started, an UP or a CANCEL (a parent took the gesture)
                    // ends the wait, and the UP is consumed (returns true) so the view does not
                    // also deliver a click.
                    if (isLongClicked) {
                        v.removeCallbacks(mLongClickRunnable);
                        v.setOnLongClickListener(this);
                        break;
                    }
                    return false;
                default:
                    break;
            }
            // Other actions, such as extra pointers, are consumed as well.
            return true;
        }
    }

    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        // Both checks must pass. With extent 1000, offset 2000 and range 3000, 1000 + 2000 >= 3000
        // gives true.
        if (recyclerView.canScrollVertically(1)) return false;
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * 指定View置灰
     *
     * @param view       要置灰的View
     * @param saturation 饱和度，0为全灰，1为原色
     */
    public static void setSaturation(View view, float saturation) {
        // The color matrix is applied through a hardware layer's paint and stays in effect until
        // the layer type changes. A saturation of 0.5 gives half-desaturated colors, and any
        // exception is silently ignored.
        try {
            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(saturation);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(colorFilter);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } catch (Exception ignored) {
        }
    }
}
