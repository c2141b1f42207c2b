/*
 * Shows a white error page built from the view_error_merge layout, which is inflated straight into
 * this ConstraintLayout. A reload view appears and takes clicks only after a listener is set.
 * Clicks on it go to that listener's onReload.
 */
package com.zentafen.m.network;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calneno.rce.R;

public class NetErrorPage extends ConstraintLayout implements View.OnClickListener {
    private View reloadTv;
    private OnErrorPageListener listener;

    /**
     * Goes through the three-argument constructor, so a page made in code inflates its layout too.
     */
    public NetErrorPage(Context context) {
        this(context, null);
    }

    public NetErrorPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetErrorPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaching to this view places the layout's children directly inside the page.
        // findViewById below needs them there.
        LayoutInflater.from(getContext()).inflate(R.layout.view_error_merge, this);
        setBackgroundColor(Color.WHITE);

        reloadTv = findViewById(R.id.netErrorReloadTv);
    }

    public void setOnErrorPageListener(OnErrorPageListener listener) {
        this.listener = listener;
        if (listener != null) {
            reloadTv.setVisibility(VISIBLE);
            reloadTv.setOnClickListener(this);
        } else {
            // Clearing the listener hides the reload view. The click listener stays attached, but
            // onClick does nothing while listener is null.
            reloadTv.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The id check limits forwarding to the reload view.
        if (listener != null && view.getId() == R.id.netErrorReloadTv) {
            listener.onReload(view);
        }
    }

    public interface OnErrorPageListener {
        void onReload(View view);
    }
}
