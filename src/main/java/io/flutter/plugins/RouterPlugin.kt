/*
 * Serves openURL by handing the url argument and the bound activity to AppUrlUtils, then replying
 * success; other methods fall back to BasePlugin.
 */
package io.flutter.plugins

import com.zentafen.m.utils.AppUrlUtils

import org.json.JSONObject

class RouterPlugin : BasePlugin(){

    override fun execute(method: String, args: JSONObject?, callbackContext: CallbackContext): Boolean {
        // Null args get an error reply yet still return true, marking the call handled.
        args ?: run {
            callbackContext.callback(buildError())
            return true
        }

        if ("openURL" == method) {
            val url = args.optString("url")
            AppUrlUtils.goToPagForFlutter(pluginManager.activityPluginBinding.activity, url, true)
            callbackContext.callback(buildResult(STATE_SUCCESS, MESSAGE_SUCCESS))
            return true
        } else {
            return super.execute(method, args, callbackContext)
        }
    }
}
