/*
 * Forwards statistics events to Flutter. onEvent takes the first argument as a JSON object and
 * requires a non-empty eventId. It then unwraps the object to a Map and sends it, under the name
 * UmengStatistics, through FlutterCommonPlugin.
 */
package org.apache.cordova.plugin

import com.calneno.flutter_common.FlutterCommonPlugin

import io.flutter.plugin.common.JSONUtil

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaArgs
import org.apache.cordova.plugin.base.BasePlugin
import org.apache.cordova.plugin.base.PluginResponse
import org.json.JSONException

class UmengStatisticsPlugin: BasePlugin() {

    @Throws(JSONException::class)
    override fun execute(action: String, args: CordovaArgs, callbackContext: CallbackContext): Boolean {
        when (action) {
            "onEvent" -> {
                val event = args.optJSONObject(0)
                // A missing or empty object, or a blank eventId, replies with an error but still
                // returns true, so the later success reply is skipped.
                if (event == null || event.length() <= 0) {
                    success(action, PluginResponse.error().toString())
                    return true
                }

                val name = event.optString("eventId")
                if (name.isNullOrEmpty()) {
                    success(action, PluginResponse.error("无效的eventId", null).toString())
                    return true
                }

                // 将事件转发给 Flutter 统计
                val eventMap = JSONUtil.unwrap(event)
                if (eventMap is Map<*, *>) {
                    // The call is posted to the UI thread because Flutter channel messages must be
                    // sent from the platform thread.
                    runOnUiThread { FlutterCommonPlugin.getInstance().invokeFlutter("UmengStatistics", eventMap as Map<String, Any>) }
                }
            }
        }
        // Reached by valid events and by any other action alike.
        success(action, PluginResponse.success().toString())
        return true
    }
}
