/*
 * Handles agreePrivacyPolicy by replying success first and only then calling
 * ZZCInitializer.initOnPermissionsResult; every other method falls back to BasePlugin.
 */
package io.flutter.plugins

import com.zentafen.m.ZZCInitializer

import org.json.JSONObject

class UserPlugin : BasePlugin() {

    override fun execute(method: String, args: JSONObject?, callbackContext: CallbackContext): Boolean {
        when (method) {
            "agreePrivacyPolicy" -> {
                callbackContext.callback(buildSuccess())
                ZZCInitializer.initOnPermissionsResult()
            }
            else -> return super.execute(method, args, callbackContext)
        }
        return true
    }
}
