/*
 * Lets the page switch the browser's loading state. base_startLoading posts a WebStatus of
 * "loading" and base_stopLoading posts one of "interactive" on the default EventBus. Both answer
 * success at once without waiting for any subscriber, and other actions fall through to
 * BasePlugin.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.zentafen.m.feature.browser.WebStatus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class LoadingPlugin extends BasePlugin {

    @Override
    public boolean execute(final String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "base_startLoading")) {
            EventBus.getDefault().post(WebStatus.create(cordova.getActivity(), webView, "loading"));
            success(action, PluginResponse.success().toString());
            return true;
        } else if (TextUtils.equals(action, "base_stopLoading")) {
            EventBus.getDefault().post(WebStatus.create(cordova.getActivity(), webView, "interactive"));
            success(action, PluginResponse.success().toString());
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
