/*
 * Lets the page control pull-to-refresh for its web view. base_addPullToRefresh installs a refresh
 * listener and enables the layout, base_removePullToRefresh stops and disables it, and
 * base_finishPullToRefresh only stops the spinner. Each runs on the UI thread against the layout
 * from getRefreshLayout and answers success right away, even when no layout is found and nothing
 * changes.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentafen.m.feature.browser.ZZCCordovaActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.apache.cordova.util.JSUtils;
import org.json.JSONException;

public class PullToRefreshPlugin extends BasePlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "base_addPullToRefresh")) {
            final String js = args.optString(0);
            cordova.getActivity().runOnUiThread(() -> {
                SwipeRefreshLayout refreshLayout = getRefreshLayout();
                if (refreshLayout != null) {
                    // On a pull, a registered listener is notified first. Failing that, the script
                    // from argument 0 runs, and with no script the page reloads.
                    refreshLayout.setOnRefreshListener(() -> {
                        if (hasListener(action)) {
                            listener(action, null);
                        } else if (!TextUtils.isEmpty(js)) {
                            JSUtils.loadJavascript((WebView) webView.getView(), js);
                        } else {
                            ((WebView) webView.getView()).reload();
                        }
                        // The spinner is hidden 20 ms later in every branch, so it stops even if
                        // the page never calls base_finishPullToRefresh.
                        refreshLayout.postDelayed(() -> refreshLayout.setRefreshing(false), 20);
                    });
                    refreshLayout.setEnabled(true);
                }
            });
            // The callback stays open only when a listener is registered, so later pulls can be
            // reported on it.
            success(action, PluginResponse.success().toString(), hasListener(action));
            return true;
        } else if (TextUtils.equals(action, "base_removePullToRefresh")) {
            cordova.getActivity().runOnUiThread(() -> {
                SwipeRefreshLayout refreshLayout = getRefreshLayout();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(false);
                }
            });
            success(action, PluginResponse.success().toString());
            return true;
        } else if (TextUtils.equals(action, "base_finishPullToRefresh")) {
            cordova.getActivity().runOnUiThread(() -> {
                SwipeRefreshLayout refreshLayout = getRefreshLayout();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            });
            success(action, PluginResponse.success().toString());
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * Prefers this web view's layout from a hosting ZZCCordovaActivity, then the web view
     * controller's layout, and returns null when neither is available.
     */
    private SwipeRefreshLayout getRefreshLayout() {
        if (cordova.getActivity() instanceof ZZCCordovaActivity) {
            return ((ZZCCordovaActivity) cordova.getActivity()).getRefreshLayout((WebView) webView.getView());
        }
        LCEWebViewController webViewController = getWebViewController();
        if (webViewController != null) {
            return webViewController.getSwipeRefreshLayout();
        }
        return null;
    }
}
