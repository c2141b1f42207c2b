/*
 * Shows and hides an alert web page. showWebActivity parses the first argument as an AlertBean
 * with Gson and, when the bean reports itself available, has a new AlertWebHandler load it into
 * the current activity. webActivityPageFinished and hideWebActivity show or hide the host only
 * when it is an AlertWebFragment.
 */
package org.apache.cordova.plugin

import com.zentafen.m.feature.browser.alert.AlertBean
import com.zentafen.m.feature.browser.alert.AlertWebFragment
import com.zentafen.m.feature.browser.alert.AlertWebHandler
import com.calneno.common.util.GsonUtils

import androidx.fragment.app.FragmentActivity

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaArgs
import org.apache.cordova.plugin.base.BasePlugin
import org.apache.cordova.plugin.base.PluginResponse
import org.json.JSONException

class AlertWebPlugin: BasePlugin() {

    @Throws(JSONException::class)
    override fun execute(action: String, args: CordovaArgs, callbackContext: CallbackContext): Boolean {
        val fragment = host
        when (action) {
            "showWebActivity" -> {
                val alertBean = GsonUtils.fromJson<AlertBean>(args.optString(0), AlertBean::class.java)
                if (alertBean?.isAvailable() == true) {
                    val alertWebHandler = AlertWebHandler()
                    alertWebHandler.loadView(cordova.activity as FragmentActivity, alertBean)
                }
            }
            "webActivityPageFinished" -> {
                if (fragment is AlertWebFragment) {
                    fragment.show()
                }
            }
            "hideWebActivity" -> {
                if (fragment is AlertWebFragment) {
                    fragment.hide()
                }
            }
        }
        // Every action, including unknown ones and an unavailable or unparsable bean, replies
        // success and returns true.
        success(action, PluginResponse.success().toString())
        return true
    }
}
