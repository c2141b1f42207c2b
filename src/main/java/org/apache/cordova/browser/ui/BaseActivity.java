/*
 * Tracks whether the activity is resumed through onResume and onPause, so isOnTop answers from the
 * lifecycle.
 */
package org.apache.cordova.browser.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the browser activities: knows whether it is on top (resumed).
 */
public abstract class BaseActivity extends AppCompatActivity implements IControllerView {
    /**
     * Starts true, so isOnTop reports true even before the first onResume.
     */
    protected boolean isResumed = true;

    /**
     * page的title
     */
    public CharSequence getPageTitle(Context context) {
        return getTitle();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared on every pause, so a covered or backgrounded activity reports not on top.
        isResumed = false;
        super.onPause();
    }

    public boolean isOnTop() {
        return isResumed;
    }
}
