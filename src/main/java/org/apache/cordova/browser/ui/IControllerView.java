package org.apache.cordova.browser.ui;

/**
 * The page host (activity or fragment) of a web view controller; plugins reach it through
 * XCordovaWebViewImpl.getHost().
 */
public interface IControllerView {
}
