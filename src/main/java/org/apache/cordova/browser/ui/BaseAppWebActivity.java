package org.apache.cordova.browser.ui;

import org.apache.cordova.browser.controller.BaseWebViewController;

/**
 * Cordova page activity with the plain web page controller.
 */
public abstract class BaseAppWebActivity<C extends BaseWebViewController> extends AppCordovaActivity<C> {

    /**
     * Called after setContentView.
     */
    protected void onAfterSetContentView() {
    }
}
