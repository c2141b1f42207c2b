package com.calneno.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Dialog whose content comes from {@link #getView(ViewGroup)} (called once, when it is first
 * shown) and is at least {@link #getMinimumWidth()} px wide.
 */
public abstract class BaseDialog extends android.app.Dialog {

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The content view. parent is the window's content container the view goes into (for
     * inflating); the view must not be attached to it. The view's own layout params, if any, are
     * kept.
     */
    protected abstract View getView(ViewGroup parent);

    /**
     * Minimum content width in px; 0 for none.
     */
    protected int getMinimumWidth() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per instance, at the first show; later state changes do not rebuild the
        // content.
        View view = getView(getWindow().getDecorView().findViewById(android.R.id.content));
        view.setMinimumWidth(getMinimumWidth());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view with no params gets wrap content on both sides.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setContentView(view, lp);
    }
}
