package com.calneno.common.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the module's activities; it listens to its own views' clicks through
 * {@link #onClick(View)}.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Empty default; subclasses override only when they set themselves as a click listener.
     */
    @Override
    public void onClick(View view) {
    }
}
