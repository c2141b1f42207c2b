/*
 * Cordova plugin that answers app-information requests from the page: permission status, whether
 * given apps are installed, and the app's name and version. execute compares the action against
 * each supported name in turn. A matching branch writes one PluginResponse as a JSON string
 * through success and returns true, and any other action falls through to BasePlugin.execute.
 * Input arrives as the first Cordova argument, either a keyword or JSON text parsed with Gson.
 */
package org.apache.cordova.plugin;

import android.Manifest;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calneno.common.tool.permission.PermissionUtils;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.AppUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

public class AppInfoPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, "base_getAppPermission")) {
            /*
              @param permission Photo-拍照 Location-位置信息 Camera-相机 Microphone-麦克风 Push-通知
              @permission 权限状态 0-未允许,可再次提示 1-已拒绝或未允许 2-已允许
             */
            String permission = args.optString(0);

            if (TextUtils.isEmpty(permission)) {
                success(action, PluginResponse.error("permission 不能为空", null).toString());
                return true;
            }

            // Status codes: 0 means denied but the rationale may still be shown, 1 means denied
            // with no rationale, and 2 means granted.
            int permissionStatus = 0;

            // Maps the page keyword to an Android permission name. An unknown keyword falls
            // through the empty default and is checked as a raw permission string, for example
            // android.permission.READ_CONTACTS.
            switch (permission) {
                case "Photo":
                    permission = PermissionUtils.permissionForImage();
                    break;
                case "Location":
                    permission = Manifest.permission.ACCESS_COARSE_LOCATION;
                    break;
                case "Camera":
                    permission = Manifest.permission.CAMERA;
                    break;
                case "Microphone":
                    permission = Manifest.permission.RECORD_AUDIO;
                    break;
                case "Push":
                    // Push is answered from the notification-enabled flag alone, giving 2 or 1 and
                    // never 0, and returns before the runtime-permission check below.
                    permissionStatus = AppUtils.isNotificationEnabled() ? 2 : 1;
                    success(action, PluginResponse.success(permissionStatus).toString());
                    return true;
                default:
            }

            if (ZPermission.isGranted(cordova.getActivity(), permission)) {
                permissionStatus = 2;
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(cordova.getActivity(), permission)) {
                permissionStatus = 1;
            }
            success(action, PluginResponse.success(permissionStatus).toString());
            return true;
        } else if (TextUtils.equals(action, "base_queryAppsInstalled")) {
            String appJson = args.optString(0);
            // Expects an object such as {"apps":[{"appName":"A","androidPkg":"p.q"}]}. A value
            // that is not an object, or an object without apps, gets an error response.
            JsonElement appData = JsonParser.parseString(appJson);
            if (appData == null || !appData.isJsonObject()) {
                success(action, PluginResponse.error().toString());
                return true;
            }
            JsonObject appDataObj = appData.getAsJsonObject();
            if (!appDataObj.has("apps")) {
                success(action, PluginResponse.error().toString());
                return true;
            }
            JsonArray apps = appDataObj.getAsJsonArray("apps");
            // An empty array is answered with an error rather than an empty success list.
            if (apps == null || apps.size() <= 0) {
                success(action, PluginResponse.error("空参", null).toString());
                return true;
            }
            // Each element is updated in place with an installed flag. The response therefore
            // echoes the caller's objects, extra fields included, with that flag added.
            for (int i = 0; i < apps.size(); i++) {
                String appName = "";
                String pkg = "";
                boolean isInstall;
                JsonObject app = apps.get(i).getAsJsonObject();
                JsonElement appNameElement = app.get("appName");
                if (appNameElement != null && appNameElement.isJsonPrimitive()) {
                    appName = appNameElement.getAsString();
                }
                JsonElement pkgElement = app.get("androidPkg");
                if (pkgElement != null && pkgElement.isJsonPrimitive()) {
                    pkg = pkgElement.getAsString();
                }

                // Without an appName the entry reports false, even when androidPkg is set. With an
                // appName but an empty androidPkg, the name itself is checked; for example
                // {"appName":"A"} checks A.
                if (!TextUtils.isEmpty(appName)) {
                    // 优先查询系统包名，如果系统包名为空，则代替为应用名称去查询
                    if (TextUtils.isEmpty(pkg)) pkg = appName;
                    isInstall = AppUtils.isInstalled(pkg);
                } else {
                    isInstall = false;
                }
                app.addProperty("installed", isInstall);
            }
            success(action, PluginResponse.success(apps).toString());
            return true;
        } else if (TextUtils.equals(action, "phoneIsExistApp")) {
            String appsJson = args.optString(0);
            // Accepts appNames, an array, or appName, a single string. The array is used when it
            // is present and non-empty.
            JsonElement appsElement = JsonParser.parseString(appsJson);
            if (appsElement == null || !appsElement.isJsonObject()) {
                success(action, PluginResponse.error().toString());
                return true;
            }
            JsonObject appsObj = appsElement.getAsJsonObject();
            if (!appsObj.has("appNames") && !appsObj.has("appName")) {
                success(action, PluginResponse.error().toString());
                return true;
            }
            JsonArray appNames = appsObj.getAsJsonArray("appNames");
            if (appNames == null || appNames.size() <= 0) {
                // The single-name form answers with a bare boolean instead of the list of objects
                // that the array form returns.
                String appName = appsObj.has("appName") ? appsObj.get("appName").getAsString() : null;
                if (!TextUtils.isEmpty(appName)) {
                    success(action, PluginResponse.success(AppUtils.isInstalled(appName)).toString());
                } else {
                    success(action, PluginResponse.error("空参", null).toString());
                }
                return true;
            }
            JsonArray resultApps = new JsonArray();
            for (int i = 0; i < appNames.size(); i++) {
                String appName = appNames.get(i).getAsString();
                JsonObject appObj = new JsonObject();
                appObj.addProperty("appName", appName);
                resultApps.add(appObj);

                // An empty name reports false without calling isInstalled. Each result object is
                // built fresh here, unlike base_queryAppsInstalled, which annotates the input.
                boolean isInstall = !TextUtils.isEmpty(appName) && AppUtils.isInstalled(appName);

                appObj.addProperty("installed", isInstall);
            }
            success(action, PluginResponse.success(resultApps).toString());
            return true;
        } else if (TextUtils.equals(action, "getAppName")) {
            success(action, PluginResponse.success(AppUtils.getAppName()).toString());
            return true;
        } else if (TextUtils.equals(action, "getAppVersion")) {
            success(action, PluginResponse.success(AppUtils.getAppVersionName()).toString());
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
