/*
 * Fragment side of the shared toolbar. onCreateView inflates getLayoutId either inside an
 * AppBarHelper view or directly. onViewCreated then takes the toolbar from the helper or by the
 * common_toolbar id and hands it to onToolbarCreated.
 */
package org.apache.cordova.browser.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.calneno.common.tool.AppBarHelper;
import com.calneno.rce.R;

import org.apache.cordova.browser.controller.BaseWebViewController;

public abstract class AppBarWebFragment<C extends BaseWebViewController> extends BaseAppWebFragment<C> {
    protected AppBarHelper mAppBarHelper;
    protected Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = getLayoutId();
        View parentView = null;
        // A layout id of zero or less yields no view at all. The helper path needs mActivity to be
        // set before this point.
        if (layoutRes > 0) {
            if (onCreateCommonAppBar()) {
                mAppBarHelper = new AppBarHelper(mActivity, layoutRes);
                parentView = mAppBarHelper.getContentView(getFitSystemWindows());
            } else {
                parentView = inflater.inflate(layoutRes, container, false);
            }
        }
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must answer as it did in onCreateView, since mAppBarHelper is only built there.
        if (onCreateCommonAppBar()) {
            mToolbar = mAppBarHelper.getToolBar();
        } else {
            try {
                mToolbar = view.findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mToolbar != null) {
            onToolbarCreated(mToolbar);
        }
    }

    protected void onToolbarCreated(Toolbar toolbar) {
        // The navigation button acts as a back press on the host activity.
        toolbar.setNavigationOnClickListener(v -> mActivity.onBackPressed());
        // the helper only exists when the common app bar was created
        if (mAppBarHelper != null) {
            mAppBarHelper.getBottomLine().setVisibility(View.VISIBLE);
        }
    }

    protected boolean getFitSystemWindows() {
        return false;
    }

    protected abstract boolean onCreateCommonAppBar();
}
