/*
 * Cordova plugin that opens system screens for this app: the app settings or notification settings
 * page, and an app market listing. Settings screens are launched through
 * cordova.startActivityForResult with this plugin as the receiver. goSettings also serves as the
 * fallback when the notification intent fails.
 */
package org.apache.cordova.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.NotifyUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

public class GoAppPlugin extends BasePlugin {

    private static final int REQUEST_CODE_GO_NOTIFICATION = 10086;
    private static final int REQUEST_CODE_GO_SETTINGS = 10000;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "base_openAppSetting":
                String page = args.optString(0);

                /*
                  打开应用设置
                  @param page home 设置首页 notification 通知权限 H5传空,原生默认打开应用设置
                  根据传参打开指定页面
                 */
                if ("notification".equals(page)) {
                    goNotification(cordova.getActivity());
                } else {
                    goSettings(page);
                }

                success(action, PluginResponse.success().toString());
                break;
            case "openAppMarket":
                // Android设备打开应用市场
                String androidMarket = args.optString(0);
                if (TextUtils.isEmpty(androidMarket)) {
                    success(action, PluginResponse.error().toString());
                    return true;
                }

                boolean openResult = false;
                // Any exception from goMarket is swallowed and reported as an error response, the
                // same as a false result.
                try {
                    openResult = IntentUtils.goMarket(cordova.getActivity(), androidMarket);
                } catch (Exception e) {
                }

                success(action, (openResult ? PluginResponse.success() : PluginResponse.error()).toString());
                break;
            default:
                return super.execute(action, args, callbackContext);
        }
        return true;
    }

    private void goNotification(Context context) {
        try {
            Intent intent = NotifyUtils.getIntentForNotificationSettings(context);
            // If getting or starting the notification intent throws, goSettings(null) runs. The
            // null page then makes page.equals throw there, so the user lands on the general
            // settings screen.
            cordova.startActivityForResult(this, intent, REQUEST_CODE_GO_NOTIFICATION);
        } catch (Exception e) {
            goSettings(null);
        }
    }

    private void goSettings(String page) {
        Intent intent;

        try {
            // A null page throws here and the catch selects ACTION_SETTINGS. "home" also gives
            // ACTION_SETTINGS; any other value gives the details page built from the activity's
            // package name.
            boolean isHomePage = page.equals("home");

            if (isHomePage) {
                intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            } else {
                intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + cordova.getActivity().getPackageName()));
            }
        } catch (Exception e) {
            intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cordova.startActivityForResult(this, intent, REQUEST_CODE_GO_SETTINGS);
    }
}
