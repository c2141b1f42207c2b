/*
 * Shows a native toast using the message in argument 0 and the duration in argument 1, which
 * defaults to Toast.LENGTH_SHORT. The toast is posted to the UI thread, so the "finish" success
 * does not wait for it to appear. Other actions fall through to BasePlugin.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;
import android.widget.Toast;

import com.calneno.common.util.ToastUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

public class ToastPlugin extends BasePlugin {
    @Override
    public boolean execute(final String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "base_toast")) {
            final String msg = args.optString(0);
            final int duration = args.isNull(1) ? Toast.LENGTH_SHORT : args.getInt(1);
            cordova.getActivity().runOnUiThread(() -> ToastUtils.show(msg, duration));
            success(action, PluginResponse.success("finish").toString());
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
