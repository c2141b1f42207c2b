/*
 * Draws grid lines over the children of a RecyclerView laid out by a GridLayoutManager, without
 * reserving any space for them. onDrawOver picks vertical lines, horizontal lines or both,
 * according to the orientation set through setOrientation. Both draw helpers share one scratch
 * Rect and one Paint. Lines are painted on top of the items, between the columns and between the
 * rows, and their ends are inset by the space set through setSpace.
 */
package com.calneno.common.widget.recyclerview.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private static final String TAG = "DividerItem";
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private final Rect mBounds = new Rect();
    private final int mDividerSize;
    private final Paint mPaint;
    /**
     * -1 means no orientation has been set, and onDrawOver then draws both kinds of line;
     * setOrientation accepts only HORIZONTAL or VERTICAL, so it cannot put this back to -1.
     */
    private int mOrientation = -1;
    /**
     * Trimmed from both ends of every line, so 0 draws each line along the full edge of its cell.
     */
    private int mDividerSpace;

    public GridDividerItemDecoration(Context context, int paintColor, int dividerSize) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        styledAttributes.recycle();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(paintColor);
        mPaint.setStyle(Paint.Style.FILL);
        mDividerSize = dividerSize;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    public void setSpace(int dividerSpace) {
        this.mDividerSpace = dividerSpace;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        // The canvas is saved here and restored after drawing, so later drawing sees the canvas
        // state as it was.
        canvas.save();
        if (mOrientation == HORIZONTAL) {
            drawHorizontal(canvas, parent);
        } else if (mOrientation == VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
            drawVertical(canvas, parent);
        }
        canvas.restore();
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // Requires a GridLayoutManager, since the cast throws for any other layout manager. The
        // column is taken as the child index modulo the span count: with 3 spans, children 0 and 3
        // are skipped, and children 1, 2, 4 and 5 each get a line on their left edge.
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i % spanCount == 0) {
                /* 每行第一个不画竖线 */
                continue;
            }
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Translation is added so that lines follow the items while they are animated.
            final int bottom = mBounds.bottom +
                    Math.round(child.getTranslationY()) - mDividerSpace;
            final int top = mBounds.top + Math.round(child.getTranslationY()) + mDividerSpace;
            final int left = mBounds.left + Math.round(child.getTranslationX());
            canvas.drawRect(left, top, left + mDividerSize, bottom, mPaint);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Integer division gives the row: with 3 spans, children 0 to 2 are skipped, and every
            // later child gets a line along its top edge.
            if (i / spanCount == 0) {
                /* 第一行不画横线 */
                continue;
            }
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            final int right = mBounds.right + Math.round(child.getTranslationX()) - mDividerSpace;
            final int left = mBounds.left + Math.round(child.getTranslationX()) + mDividerSpace;
            final int top = mBounds.top + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + mDividerSize, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // No offsets are reserved, so lines overlap the item edges instead of sitting in gaps.
        outRect.set(0, 0, 0, 0);
    }
}
