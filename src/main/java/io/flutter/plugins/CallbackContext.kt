/*
 * Wraps a one-shot Callback for a plugin call, registered in PluginManager under callbackId. The
 * first callback delivers the response on the main thread and unregisters the context. Later calls
 * are logged and dropped.
 */
package io.flutter.plugins

import android.os.Looper
import io.flutter.Log
import org.json.JSONObject

class CallbackContext(
    val pluginManager: PluginManager,
    val method: String,
    val callback: Callback) {

    /**
     * Example: method "openURL" with a callback hash of 1234 gives "openURL_1234".
     */
    val callbackId: String = "$method" + "_" + callback.hashCode()
    var cls: Class<out BasePlugin>? = null

    @get:JvmName("isFinished")
    var finished = false
    private set

    fun callback(jsonObject: JSONObject?) {
        callback(jsonObject?.toString())
    }

    fun callback(jsonString: String?) {
        if (finished) {
            Log.w(TAG_FLUTTER_PLUGIN, "Attempted to send a second callback for ID: $callbackId")
            return
        }
        finished = true
        // Delivers inline when already on the main looper, otherwise posts through
        // PluginSingleton.runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResponse(jsonString)
        } else {
            PluginSingleton.runOnUiThread(Runnable {
                callback.onResponse(jsonString)
            })
        }
        if (finished) {
            pluginManager.removeCallbackContext(callbackId)
        }
    }

    interface Callback {
        fun onResponse(resp: String?)
    }
}
