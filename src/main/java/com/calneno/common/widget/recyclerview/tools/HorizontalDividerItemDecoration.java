/*
 * Reserves space under each RecyclerView item and paints a horizontal divider in it. Drawing
 * happens in onDraw, so dividers sit beneath the items. getItemOffsets and onDraw both take the
 * divider height from calculateDividerHeight, so a subclass can vary it per child. A height taller
 * than the configured one is drawn across the full width; otherwise the divider runs between the
 * left and right margins.
 */
package com.calneno.common.widget.recyclerview.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.R;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    protected int mLeftMargin;
    protected int mRightMargin;
    protected int mDividerHeight;
    protected Paint mPaint;

    protected boolean mDecorateLastItem;

    public HorizontalDividerItemDecoration(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xfff0f0f0);

        // The default thickness comes from a dimension resource; setHeight can replace it.
        mDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.app_divider_line);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setMargin(int margin) {
        // Non-positive values are ignored here and in the other margin and height setters, so a
        // margin, once set, cannot be set back to zero through them.
        if (margin > 0) {
            mLeftMargin = mRightMargin = margin;
        }
    }

    public void setLeftMargin(int leftMargin) {
        if (leftMargin > 0) {
            this.mLeftMargin = leftMargin;
        }
    }

    public void setRightMargin(int rightMargin) {
        if (rightMargin > 0) {
            this.mRightMargin = rightMargin;
        }
    }

    public void setHeight(int height) {
        if (height > 0) {
            mDividerHeight = height;
        }
    }

    public void setDecorateLastItem(boolean decorateLastItem) {
        this.mDecorateLastItem = decorateLastItem;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Only the bottom offset is set here; the other offsets keep whatever the base class sets.
        outRect.bottom = (int) calculateDividerHeight(view);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft() + mLeftMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - mRightMargin;

        // Leaves out the last attached child; with no children the count becomes -1 and the loop
        // does not run.
        if (!mDecorateLastItem) {
            --childCount;
        }

        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);

            float height = calculateDividerHeight(child);

            float dividerTop = child.getBottom();
            float dividerBottom = child.getBottom() + height;

            // The base calculateDividerHeight returns exactly mDividerHeight, so full-width
            // dividers appear only when a subclass returns more.
            if (height > mDividerHeight) {
                c.drawRect(0, dividerTop, parent.getWidth(), dividerBottom, mPaint);
            } else {
                c.drawRect(left, dividerTop, right, dividerBottom, mPaint);
            }
        }
    }

    protected float calculateDividerHeight(View child) {
        return mDividerHeight;
    }
}
