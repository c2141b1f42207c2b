/*
 * Builds a bottom action sheet in code. The setters store the title, row texts and item listener,
 * and getView turns them into a white vertical column of rows with one-pixel dividers, a grey gap
 * and a cancel row. show then pins the window to the bottom at full width. BaseDialog builds the
 * content only once, in onCreate, so the setters must be called before the first show.
 */
package com.calneno.common.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.common.util.SizeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom action sheet: an optional title, one row per menu text and a cancel row. A tap on a row
 * dismisses the sheet and reports the row's position; cancel, back or a tap outside cancel it
 * (see {@link #setOnCancelListener}).
 */
public class MenuDialog extends BaseDialog {

    public interface OnItemClickListener {
        void onItemClick(MenuDialog dialog, int position);
    }

    /**
     * The texts are copied into this list, so later changes to the caller's list don't change the
     * rows. An empty list gives a sheet with only the title and the cancel row.
     */
    private final List<String> mMenuTexts = new ArrayList<>();
    private CharSequence mTitle;
    private OnItemClickListener mOnItemClickListener;

    public MenuDialog(Activity activity) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The title is kept for the sheet's own grey title row and not passed to super, so no dialog
     * title bar is set. An empty or null title shows no title row.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public MenuDialog setMenuText(List<String> menuTexts) {
        mMenuTexts.clear();
        if (menuTexts != null) {
            mMenuTexts.addAll(menuTexts);
        }
        return this;
    }

    public MenuDialog setMenuText(String[] menuTexts) {
        // A null array clears the rows, the same as a null list.
        return setMenuText(menuTexts == null ? null : Arrays.asList(menuTexts));
    }

    public MenuDialog setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    @Override
    protected View getView(ViewGroup parent) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!TextUtils.isEmpty(mTitle)) {
            TextView title = createRow(mTitle, Color.GRAY);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            root.addView(title);
            root.addView(createDivider());
        }
        for (int i = 0; i < mMenuTexts.size(); i++) {
            // Each listener captures its own index, so a tap on the third menu row reports
            // position 2.
            final int position = i;
            TextView row = createRow(mMenuTexts.get(i), Color.BLACK);
            row.setOnClickListener(v -> {
                // The sheet is dismissed rather than cancelled, so an item tap never reaches the
                // cancel listener.
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(MenuDialog.this, position);
                }
            });
            root.addView(row);
            root.addView(createDivider());
        }
        View gap = new View(getContext());
        gap.setBackgroundColor(0xFFF2F2F2);
        root.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(6)));
        TextView cancel = createRow("取消", Color.BLACK);
        // cancel() fires the cancel listener, unlike the item rows.
        cancel.setOnClickListener(v -> cancel());
        root.addView(cancel);
        return root;
    }

    @Override
    public void show() {
        // The window is set up after super.show(), when the content has been created. The
        // transparent background replaces the theme's window background around the white column.
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView createRow(CharSequence text, int color) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50)));
        return row;
    }

    private View createDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(0xFFE5E5E5);
        // The height is 1 raw pixel, not dp, so the line is one pixel thick at any screen density.
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return divider;
    }
}
