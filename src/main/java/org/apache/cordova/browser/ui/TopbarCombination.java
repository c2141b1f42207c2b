package org.apache.cordova.browser.ui;

/**
 * Top bar layout of a page, from its ZZCAppArg (AppUrlUtils.topbarCombination).
 */
public class TopbarCombination {
    /**
     * 0 shown, 1 removed, 2 hidden (transparent, fades in on scroll)
     */
    public int visibility = 0;
    /**
     * Where the web view starts: 0 under the status bar (top of the screen), 1 below the status bar,
     * 2 below the top bar
     */
    public int webViewStart = 2;
}
