/*
 * Base class for native plugins that PluginManager creates, initializes and dispatches to. The
 * manager must call initialize first, because every helper here goes through the lateinit
 * pluginManager. Calls arrive through exec, which logs and forwards to execute, the method
 * subclasses override. Results go back in one of two ways. callback looks up a stored
 * CallbackContext by id. listener pushes an onNotification message over the manager's method
 * channel.
 */
package io.flutter.plugins

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import io.flutter.Log
import io.flutter.plugin.common.MethodChannel
import org.json.JSONException
import org.json.JSONObject

abstract class BasePlugin {
    lateinit var pluginManager: PluginManager

    open fun initialize(manager: PluginManager) {
        this.pluginManager = manager
        Log.d(TAG_FLUTTER_PLUGIN, "${this.javaClass} --> initialize($manager)")
    }

    internal fun exec(method: String, args: JSONObject?, callbackContext: CallbackContext): Boolean {
        Log.d(
            TAG_FLUTTER_PLUGIN, "${this.javaClass} --> "
                    + "execute($method, $args, $callbackContext"
        )
        return execute(method, args, callbackContext)
    }

    /**
     * Subclasses override this to handle their methods; the base implementation returns false for
     * every method.
     */
    open fun execute(method: String, args: JSONObject?, callbackContext: CallbackContext): Boolean {

        return false
    }


    open fun onDestroy() {
    }

    @Throws(JSONException::class)
    protected fun listener(
        notification: String,
        args: String,
        callback: MethodChannel.Result? = null
    ) {
        // An empty args string sends no arguments key; a non-empty string must be valid JSON, or
        // JSONException propagates to the caller.
        listener(notification, if (args.isEmpty()) null else JSONObject(args), callback)
    }

    @Throws(JSONException::class)
    protected fun listener(notification: String, args: JSONObject?, callback: MethodChannel.Result? = null) {
        // The reply has the shape {"notification": name, "arguments": {...}}, and arguments is
        // left out when args is null.
        val reply = JSONObject().apply {
            put("notification", notification)
            if (null != args) {
                put("arguments", args)
            }
        }
        pluginManager.methodChannel.invokeMethod("onNotification", reply.toString(), callback)
    }

    protected fun callback(id: String, jsonObject: JSONObject) {
        callback(id, jsonObject.toString())
    }

    protected fun callback(id: String, jsonString: String) {
        // Does nothing if no context matches; the lookup falls back to treating id as a method
        // name, as in PluginManager.getCallbackContext.
        pluginManager.getCallbackContext(id)?.callback(jsonString)
    }

    protected fun buildResult(
        state: String,
        message: String,
        data: Any? = null
    ): JSONObject {
        // Example: buildResult("101", "bad") gives {"state":"101","message":"bad"}; data is added
        // under "data" only when it is non-null.
        return JSONObject()
                .put(STATE, state)
                .put(MESSAGE, message)
                .apply {
                    if (data != null) {
                        put(DATA, data)
                    }
                }
    }

    protected fun buildSuccess(data: Any? = null): JSONObject {
        return buildResult(STATE_SUCCESS, MESSAGE_SUCCESS, data)
    }

    protected fun buildError(
        state: String = STATE_ERROR_PARAMETER,
        message: String = MESSAGE_ERROR_PARAMETER
    ): JSONObject {
        return buildResult(state, message)
    }
    protected open fun getHost(): IFlutterHost? {
        // Returns null unless the binding's engine is a ZZCFlutterEngine.
        return (pluginManager.flutterPluginBinding.flutterEngine as? ZZCFlutterEngine)?.host
    }
    fun <T: View> findViewById(resId: Int): T? {
        val host = getHost()
        // Searches the host Activity, or the host Fragment's view, where a Fragment without a view
        // yields null; any other host, including null, falls back to the bound activity.
        return when (host) {
            is Activity -> host.findViewById(resId)
            is Fragment -> host.view?.findViewById(resId)
            else -> pluginManager.activityPluginBinding.activity.findViewById(resId) //default attempt
        }
    }
}
