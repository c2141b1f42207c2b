/*
 * Base activity that installs a toolbar and tracks resume state for subclasses. Each
 * setContentView overload asks onCreateCommonAppBar whether to wrap the content in an AppBarHelper
 * layout or use it as is and look up R.id.common_toolbar. Each then ends in onAfterSetContentView,
 * which passes any toolbar it found to onToolbarCreated. onResume advances a three-state
 * first-resume marker before calling onPageResume, and onPause clears isResumed so isOnTop reports
 * false until the next resume or new intent.
 */
package com.calneno.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.calneno.common.R;
import com.calneno.common.tool.AppBarHelper;

public abstract class AppActivity extends BaseActivity {
    protected Toolbar mToolbar;
    protected AppBarHelper mAppBarHelper;
    protected abstract boolean onCreateCommonAppBar();
    // 是否首次进入页面: -1 尚未onResume, 1 首次onResume, 0 非首次
    private int isFirstResumed = -1;
    protected boolean isResumed = true;// 在运行时判断是否位于顶部

    /**
     * page的title
     */
    public CharSequence getPageTitle(Context context) {
        return getTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBeforSetContentView();
    }

    protected void onBeforSetContentView() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Marks the page as on top as soon as a new intent reaches an existing instance, before
        // its onResume runs.
        isResumed = true;
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        isResumed = true;
        // -1 becomes 1 on the first resume, and 1 or 0 becomes 0 after that, so isFirstResumed()
        // is true only from the first onResume until the second.
        isFirstResumed = this.isFirstResumed == -1 ? 1 : 0;
        super.onResume();
        // Runs after super.onResume, so subclasses see the activity already resumed.
        onPageResume(isFirstResumed());
    }

    public boolean isFirstResumed() {
        return this.isFirstResumed == 1;
    }

    protected void onPageResume(boolean isFirstResume) {
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    public void setContentView(int layoutResId) {
        if (onCreateCommonAppBar()) {// 创建一个公共的AppBar
            mAppBarHelper = new AppBarHelper(this, layoutResId);
            mToolbar = mAppBarHelper.getToolBar();
            // The helper's wrapper view, not the given layout, becomes the content;
            // getFitSystemWindows is true by default here.
            super.setContentView(mAppBarHelper.getContentView(getFitSystemWindows()));
        } else {// 使用当前的
            super.setContentView(layoutResId);
            // A layout without common_toolbar leaves mToolbar null, so onAfterSetContentView skips
            // onToolbarCreated.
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
        if (onCreateCommonAppBar()) {// 创建一个公共的AppBar
            mAppBarHelper = new AppBarHelper(this, view);
            mToolbar = mAppBarHelper.getToolBar();
            super.setContentView(mAppBarHelper.getContentView(getFitSystemWindows()));
        } else {// 使用当前的
            super.setContentView(view);
            try {
                mToolbar = findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onAfterSetContentView();
    }

    public boolean isOnTop() {
        return isResumed;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (onCreateCommonAppBar()) {// 创建一个公共的AppBar
            mAppBarHelper = new AppBarHelper(this, view);
            mToolbar = mAppBarHelper.getToolBar();
            // The layout params apply to the wrapper from AppBarHelper, not to the passed view.
            super.setContentView(mAppBarHelper.getContentView(getFitSystemWindows()), params);
        } else {// 使用当前的
            super.setContentView(view, params);
            try {
                mToolbar = findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onAfterSetContentView();
    }

    protected boolean getFitSystemWindows() {
        return true;
    }

    protected void onAfterSetContentView() {
        if (mToolbar != null)
            onToolbarCreated(mToolbar);
    }

    protected void onToolbarCreated(Toolbar toolbar) {
        // Subclasses that override this without calling super do not get the toolbar set as the
        // support action bar.
        setSupportActionBar(toolbar);
    }
}
