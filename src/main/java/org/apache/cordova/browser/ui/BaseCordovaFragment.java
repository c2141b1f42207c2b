package org.apache.cordova.browser.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.controller.LCEWebViewController;

/**
 * Fragment that hosts a Cordova web view controller: creates it and passes the fragment's
 * lifecycle, page resumes and activity results on to it.
 */
public abstract class BaseCordovaFragment<C extends LCEWebViewController> extends BaseFragment {
    protected C mCordovaController;
    protected BrowserInfo mBrowserInfo;

    /**
     * Shared by onResume and onHiddenChanged. Whichever first reports the page to the user gets
     * isPageStart true, and only once.
     */
    private boolean isFirstResumed = true;

    public abstract C createCordovaController();

    /**
     * mCordovaController exists from here on (null if createCordovaController gave none).
     */
    public void onControllerCreated(Bundle savedInstanceState) {
    }

    /**
     * Null before onAttach; the page title is the host activity's title.
     */
    public CharSequence getPageTitle(Context context) {
        return mActivity != null ? mActivity.getTitle() : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCordovaController = createCordovaController();
        if (mCordovaController != null) {
            // Bound before onControllerCreated, so the subclass hook sees a controller tied to
            // this fragment.
            mCordovaController.setControllerView(this);
        }
        onControllerCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCordovaController != null) {
            mCordovaController.onResume();
        }
        // A hidden fragment still resumes with its activity. Its page resume waits for
        // onHiddenChanged to show it.
        if (!isHidden()) {
            boolean isPageStart = isFirstResumed;
            isFirstResumed = false;
            onPageResume(isPageStart);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again (the page above it closed): the page comes back
        if (!hidden && isResumed()) {
            boolean isPageStart = isFirstResumed;
            isFirstResumed = false;
            onPageResume(isPageStart);
        }
    }

    /**
     * The page comes to the user: on its first start (isPageStart) and each time it comes back.
     */
    public void onPageResume(boolean isPageStart) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCordovaController != null) {
            mCordovaController.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCordovaController != null) {
            mCordovaController.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCordovaController != null) {
            mCordovaController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Null while there is no controller, e.g. when createCordovaController returned null.
     */
    public CordovaWebView getCordovaWebView() {
        return mCordovaController != null ? mCordovaController.getCordovaWebView() : null;
    }

    public C getCordovaController() {
        return mCordovaController;
    }
}
