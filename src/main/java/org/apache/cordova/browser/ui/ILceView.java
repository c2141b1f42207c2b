package org.apache.cordova.browser.ui;

/**
 * A view with loading, content and error states.
 */
public interface ILceView {
    void showLoadingView();

    void hideLoadingView();

    void showContentView();

    void hideContentView();

    /**
     * There is no matching hide method for the error state here.
     */
    void showErrorView();
}
