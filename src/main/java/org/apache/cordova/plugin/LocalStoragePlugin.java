/*
 * Gives the page a key-value store backed by SharedPreferences. execute takes every action
 * starting with base_localStorage and chooses a store from argument 0. handleByCommonSp then does
 * the read or write and passes the outcome to callback, which answers through success with a
 * status and optional data.
 */
package org.apache.cordova.plugin;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;

import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStoragePlugin extends BasePlugin {
    public static final String LOCAL_STORAGE = "LocalStorage";

    @Override
    public boolean execute(final String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (!action.startsWith("base_localStorage")) {
            return super.execute(action, args, callbackContext);
        }
        String name = args.optString(0);
        handleByCommonSp(TextUtils.isEmpty(name) ? LOCAL_STORAGE : name, action, args);
        return true;
    }

    private void handleByCommonSp(String name, final String action, CordovaArgs args) {
        // An empty name already became LocalStorage, which opens the default store. Any other name
        // is prefixed, so "user" opens LocalStorage_user.
        SharedPreferences sp = SPUtils.getSP(LOCAL_STORAGE.equals(name) ? name : LOCAL_STORAGE + "_" + name);
        boolean isSuccess = true;
        String extend = null;
        // An action with the right prefix but no matching case falls through with isSuccess true
        // and no data, so it is answered as a success.
        switch (action) {
            case "base_localStorageRemoveItem":
                String key = args.optString(1);
                isSuccess = sp.edit().remove(key).commit();
                break;
            case "base_localStorageClean":
                isSuccess = sp.edit().clear().commit();
                break;
            case "base_localStorageGetItem":
                key = args.optString(1);
                // A missing key yields an empty string, not null.
                extend = sp.getString(key, "");
                break;
            case "base_localStorageAllItems":
                Map<String, ?> map = sp.getAll();
                // An empty store leaves the data null rather than an empty JSON object.
                if (map != null && map.size() > 0) {
                    extend = GsonUtils.toJson(map);
                }
                break;
            case "base_localStorageSetItems":
                JSONObject items = args.optJSONObject(1);
                // A missing or non-object argument 1 is answered as an error, and nothing is
                // written.
                if (items == null) {
                    isSuccess = false;
                    break;
                }
                SharedPreferences.Editor editor = sp.edit();
                Iterator<String> iterator = items.keys();
                while (iterator.hasNext()) {
                    key = iterator.next();
                    String value = items.optString(key);
                    // Empty values are skipped, so they neither store "" nor remove an existing
                    // key. All other pairs go out in a single commit.
                    if (!TextUtils.isEmpty(value)) {
                        editor.putString(key, value);
                    }
                }
                isSuccess = editor.commit();
                break;
            case "base_localStorageSetItem":
                key = args.optString(1);
                String value = args.optString(2);
                isSuccess = sp.edit().putString(key, value).commit();
                break;
        }
        callback(action, isSuccess, extend);
    }

    private void callback(String action, boolean isSuccess, String extend) {
        PluginResponse response = new PluginResponse();
        // The status follows the commit result for writes, while reads always report success.
        response.setStatus(isSuccess ? PluginResponse.STATUS_SUCCESS : PluginResponse.STATUS_ERROR);
        response.setData(extend);
        success(action, response.toString());
    }
}
