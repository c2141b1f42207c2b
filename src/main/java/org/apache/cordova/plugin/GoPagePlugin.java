/*
 * Cordova plugin handling page_linkTo. It passes the URL argument to AppUrlUtils.goToPage and
 * reports success or error according to the boolean that call returns.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.zentafen.m.utils.AppUrlUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class GoPagePlugin extends BasePlugin {
    @Override
    public void onDestroy() {
        // isRegistered is checked first, so destroy works whether or not this instance subscribed,
        // and the bus drops its reference to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "page_linkTo")) {
            /*
              @param url 跳转至指定页面，协议为 路由协议-webview : https:// / file: / assets: appscheme://
             */
            String linkTo = args.optString(0);

            // An empty or missing URL is rejected before any navigation is tried. Either way, the
            // action counts as handled.
            if (TextUtils.isEmpty(linkTo)) {
                success(action, PluginResponse.error("url 参数不能为空", null).toString());
            } else {
                if (AppUrlUtils.goToPage(cordova.getActivity(), linkTo)) {
                    success(action, PluginResponse.success().toString());
                } else {
                    success(action, PluginResponse.error().toString());
                }
            }

            return true;
        } else {
            return super.execute(action, args, callbackContext);
        }
    }
}
