/*
 * Gives web activities an optional shared toolbar. Each setContentView overload either wraps the
 * layout in an AppBarHelper view that supplies the toolbar, or sets the layout as is and looks for
 * the common_toolbar id. Both paths end in onAfterSetContentView, which passes any toolbar found
 * to onToolbarCreated. onCreateCommonAppBar picks the path and is asked again on each call.
 */
package org.apache.cordova.browser.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.calneno.common.tool.AppBarHelper;
import com.calneno.rce.R;

import org.apache.cordova.browser.controller.BaseWebViewController;

public abstract class AppBarWebActivity<C extends BaseWebViewController> extends BaseAppWebActivity<C> {
    protected AppBarHelper mAppBarHelper;
    protected Toolbar mToolbar;

    @Override
    public void setContentView(int layoutResID) {
        if (onCreateCommonAppBar()) {
            mAppBarHelper = new AppBarHelper(this, layoutResID);
            mToolbar = mAppBarHelper.getToolBar();
            super.setContentView(mAppBarHelper.getContentView(getFitSystemWindows()));
        } else {
            super.setContentView(layoutResID);
            // A failed lookup is printed and not rethrown, so setContentView still completes and
            // still calls onAfterSetContentView.
            try {
                mToolbar = findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        if (onCreateCommonAppBar()) {
            mAppBarHelper = new AppBarHelper(this, view);
            mToolbar = mAppBarHelper.getToolBar();
            super.setContentView(mAppBarHelper.getContentView(getFitSystemWindows()));
        } else {
            super.setContentView(view);
            try {
                mToolbar = findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (onCreateCommonAppBar()) {
            mAppBarHelper = new AppBarHelper(this, view);
            mToolbar = mAppBarHelper.getToolBar();
            // The caller's layout params apply to the wrapping view, not to the given view.
            super.setContentView(mAppBarHelper.getContentView(getFitSystemWindows()), params);
        } else {
            super.setContentView(view, params);
            try {
                mToolbar = findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onAfterSetContentView();
    }

    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();
        if (mToolbar != null) {
            onToolbarCreated(mToolbar);
        }
    }

    protected void onToolbarCreated(Toolbar toolbar) {
        // Registering the toolbar as the support action bar makes action bar calls such as title
        // and menu act on it.
        setSupportActionBar(toolbar);
        // the helper only exists when the common app bar was created
        if (mAppBarHelper != null) {
            mAppBarHelper.getBottomLine().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Read only on the common-app-bar path. Activities default to true, while the fragment base
     * defaults to false.
     */
    protected boolean getFitSystemWindows() {
        return true;
    }

    protected abstract boolean onCreateCommonAppBar();
}
