/*
 * Forwards page-visibility changes to JavaScript. The page subscribes through the
 * onVisibilitychange action, and onVisibilityChanged then sends {"type": status} to that listener.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zentafen.m.model.VisibilityEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

public class VisibilityChangedPlugin extends BasePlugin{

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "onVisibilitychange")){
            // The response includes whether a listener is currently registered for this action.
            success(action, PluginResponse.success().toString(), hasListener(action));
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    public void onVisibilityChanged(VisibilityEvent event) {
        // With no registered listener, the event is dropped.
        if (hasListener("onVisibilitychange")) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", event.getStatus());
            listener("onVisibilitychange", jsonObject.toString());
        }
    }
}
