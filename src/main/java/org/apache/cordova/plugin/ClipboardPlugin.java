/*
 * Cordova plugin for the system clipboard. setNativeClipboard copies text and may show a toast;
 * getNativeClipboard returns the current clipboard text in a success response.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;
import android.widget.Toast;

import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.ToastUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

public class ClipboardPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "setNativeClipboard")) {
            String text = args.optString(0);

            // Empty text leaves the clipboard untouched, yet the call still answers success.
            if (!TextUtils.isEmpty(text)) {
                ClipboardUtils.copyText(text);
            }

            String toast = args.optString(1);

            if (!TextUtils.isEmpty(toast)) {
                int duration = Toast.LENGTH_SHORT;

                // 如果新增参数，时长参数属于选填项，保证极端情况，h5传值错误
                if (!args.isNull(2)) {
                    // Any value present is passed straight to ToastUtils.show, and a non-numeric
                    // one makes getInt throw JSONException out of execute. For example,
                    // ["abc","Copied"] copies abc and shows a short toast.
                    duration = args.getInt(2);
                }

                ToastUtils.show(toast, duration);
            }


            success(action, PluginResponse.success().toString());
            return true;
        } else if (TextUtils.equals(action, "getNativeClipboard")) {
            success(action, PluginResponse.success(ClipboardUtils.getText()).toString());
            return true;
        }

        return super.execute(action, args, callbackContext);
    }
}
