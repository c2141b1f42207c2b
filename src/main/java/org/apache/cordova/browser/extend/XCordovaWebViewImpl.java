/*
 * Extends the Cordova web view with a fixed reference to the LCEWebViewController it was created
 * with. Code that holds only the web view can then reach that controller and, through it, the
 * controller's host view.
 */
package org.apache.cordova.browser.extend;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.browser.ui.IControllerView;

public class XCordovaWebViewImpl extends CordovaWebViewImpl {
    private final LCEWebViewController mController;

    public XCordovaWebViewImpl(CordovaWebViewEngine engine, LCEWebViewController controller) {
        super(engine);
        this.mController = controller;
    }

    public LCEWebViewController getWebViewController() {
        return mController;
    }

    public IControllerView getHost() {
        return mController.getControllerView();
    }

}
