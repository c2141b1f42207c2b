package org.apache.cordova.browser.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import org.apache.cordova.browser.controller.LCEWebViewController;

/**
 * Activity that hosts a Cordova web view controller: creates it and passes the activity's
 * lifecycle, page resumes and activity results on to it.
 */
public abstract class BaseCordovaActivity<C extends LCEWebViewController> extends BaseActivity {
    protected C mCordovaController;
    protected BrowserInfo mBrowserInfo;

    /**
     * Cleared on the first onResume, so onPageResume gets isPageStart true exactly once per
     * activity instance. A recreated activity starts over.
     */
    private boolean isFirstResumed = true;

    /**
     * May return null; every call into the controller below is guarded for that.
     */
    public abstract C createCordovaController();

    /**
     * mCordovaController exists from here on (null if createCordovaController gave none).
     */
    public void onControllerCreated(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCordovaController = createCordovaController();
        if (mCordovaController != null) {
            // The host is bound before onControllerCreated, so the subclass hook sees a controller
            // already tied to this activity.
            mCordovaController.setControllerView(this);
        }
        onControllerCreated(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCordovaController != null) {
            // The controller resumes first, so onPageResume runs against a resumed controller.
            mCordovaController.onResume();
        }
        boolean isPageStart = isFirstResumed;
        isFirstResumed = false;
        onPageResume(isPageStart);
    }

    /**
     * The page comes to the user: on its first start (isPageStart) and each time it comes back.
     */
    protected void onPageResume(boolean isPageStart) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCordovaController != null) {
            mCordovaController.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCordovaController != null) {
            mCordovaController.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCordovaController != null) {
            mCordovaController.onActivityResult(requestCode, resultCode, data);
        }
    }
}
