/*
 * Deprecated Cordova plugin handling goToFlutter. It checks the route argument and, when hosted in
 * MainActivity, hides the current fragment and forwards the route to ZZCPushClient.routeToFlutter
 * on the UI thread.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.zentafen.m.MainActivity;
import com.zentafen.m.push.ZZCPushClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

@Deprecated
public class FlutterPlugin extends BasePlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "goToFlutter")) {
            /**
             * 回调 H5 原生桥
             * @param route flutter路由,可转发子模块的h5路由,如：subModule:route
             * @param params 参数
             */
            String route = args.optString(0);
            String params = args.optString(1);

            // An empty route is the only case answered with an error.
            if (TextUtils.isEmpty(route)) {
                success(action, PluginResponse.error().toString());
                return true;
            }

            // Outside MainActivity nothing is routed, but success is still reported below. Inside
            // the UI-thread task, hideFragment runs before the route is forwarded.
            if (cordova.getActivity() instanceof MainActivity) {
                // 确保flutter页面正确显示
                cordova.getActivity().runOnUiThread(() -> {
                    ((MainActivity) cordova.getActivity()).hideFragment();
                    ZZCPushClient.getInstance().routeToFlutter(route);
                });
            }

            success(action, PluginResponse.success().toString());

            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
