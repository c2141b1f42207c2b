/*
 * Base fragment that builds its view from getLayoutId, wrapping it in an AppBarHelper layout when
 * onCreateCommonAppBar says so. onViewCreated then takes the toolbar from that helper or from
 * R.id.common_toolbar and routes its navigation click to the host activity's back handling. It
 * records lifecycle flags, keeps the same three-state first-resume marker as AppActivity, and
 * works out visibility by walking up through AppFragment parents.
 */
package com.calneno.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calneno.common.R;
import com.calneno.common.tool.AppBarHelper;

public abstract class AppFragment extends BaseFragment {
    protected Toolbar mToolbar;
    protected AppBarHelper mAppBarHelper;
    // 是否首次进入页面: -1 尚未onResume, 1 首次onResume, 0 非首次
    private int isFirstResumed = -1;
    protected boolean isCreated, isActivityCreated, isHiddenChanged;
    protected boolean isResumed = true;// 在运行时判断是否位于顶部

    /**
     * Calls the framework's Fragment.isResumed(), not the isResumed field that onResume and
     * onPause set.
     */
    public boolean isTopVisible() {
        //不在顶部 或者 isHidden
        return isResumed() && isPageVisible();
    }

    public boolean isPageVisible() {
        // Recurses through AppFragment parents, so a hidden ancestor makes every nested page
        // invisible; a parent that is not an AppFragment is checked only one level up.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (parentFragment instanceof AppFragment) {
                AppFragment f = (AppFragment) parentFragment;
                // Means the parent chain is visible and this fragment is visible.
                return !(!f.isPageVisible() || !isVisible(this));
            } else
                return !(!isVisible(parentFragment) || !isVisible(this));
        }
        return isVisible(this);
    }

    public static boolean isVisible(Fragment fragment) {
        // An added, shown fragment whose root view is GONE still gives false; the view must exist
        // and be VISIBLE.
        return fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null && fragment.getView().getVisibility() == View.VISIBLE;
    }

    protected abstract boolean onCreateCommonAppBar();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutRes = getLayoutId();
        // A layout id of 0 or less returns no view, so the framework never calls onViewCreated.
        if (layoutRes > 0) {
            if (onCreateCommonAppBar()) {// 创建一个公共的AppBar
                // The helper is built on mActivity, and getFitSystemWindows defaults to false
                // here, not true as in AppActivity.
                mAppBarHelper = new AppBarHelper(mActivity, layoutRes);
                return mAppBarHelper.getContentView(getFitSystemWindows());
            } else {
                return inflater.inflate(layoutRes, container, false);
            }
        }
        return null;
    }

    protected boolean getFitSystemWindows() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAppBarHelper is only assigned in onCreateView, so onCreateCommonAppBar must give the
        // same answer in both places.
        if (onCreateCommonAppBar()) {// 创建一个公共的AppBar
            mToolbar = mAppBarHelper.getToolBar();
        } else {
            try {
                mToolbar = view.findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mToolbar != null)
            onToolbarCreated(mToolbar);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
    }

    @Override
    public void onResume() {
        isResumed = true;
        // -1 becomes 1 on the first resume and 0 on every later one.
        isFirstResumed = this.isFirstResumed == -1 ? 1 : 0;
        super.onResume();
        onPageResume(isFirstResumed());
    }

    public boolean isFirstResumed() {
        return this.isFirstResumed == 1;
    }

    public void onPageResume(boolean isFirstResume) {
    }

    @Override
    public void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Set on the first hide or show change and never cleared in this class.
        isHiddenChanged = true;
    }

    protected void onToolbarCreated(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back press goes to the host activity, not to the fragment.
                mActivity.onBackPressed();
            }
        });
    }
}
