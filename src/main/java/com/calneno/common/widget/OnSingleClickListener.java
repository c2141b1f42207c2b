/*
 * Click listener that drops repeated clicks, checked through the shared RepeatClickChecker, and
 * passes the rest to onSingleClick.
 */
package com.calneno.common.widget;

import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (RepeatClickChecker.invalidClick(v)) return;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View view);
}
