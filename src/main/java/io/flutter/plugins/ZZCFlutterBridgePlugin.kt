/*
 * Routes calls on the Flutter channel zzc.flutter.bridge to native plugins kept by a
 * PluginManager. Lifecycle callbacks give the manager the engine binding, the channel and the
 * current activity binding, and hand it to the engine host when the engine is a ZZCFlutterEngine.
 * onMethodCall accepts only callNativePlugin, checks its class and method, finds the plugin, turns
 * args into a JSONObject and runs it through the manager. Replies are JSON strings sent with
 * result.success.
 */
package io.flutter.plugins

import io.flutter.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

import org.json.JSONObject

class ZZCFlutterBridgePlugin : FlutterPlugin, MethodCallHandler, ActivityAware  {

    companion object {

        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            // Registrar path: it installs the handler only, and nothing here gives this instance's
            // manager its engine, channel or activity bindings.
            val channel = MethodChannel(registrar.messenger(), "zzc.flutter.bridge")
            channel.setMethodCallHandler(ZZCFlutterBridgePlugin())
        }
    }


    /**
     * Shared with the engine host and with every CallbackContext made in onMethodCall.
     */
    private val pluginManager: PluginManager = PluginManager()

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        pluginManager.flutterPluginBinding = flutterPluginBinding


        val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "zzc.flutter.bridge")
        channel.setMethodCallHandler(this)

        pluginManager.methodChannel = channel

        val defaultEngine = flutterPluginBinding.flutterEngine
        if (defaultEngine is ZZCFlutterEngine) {
            defaultEngine.host.pluginManager = pluginManager
        }

        Log.d("FlutterPlugin", "onAttachedToEngine --> channel：zzc.flutter.bridge")
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        pluginManager.activityPluginBinding = binding

        PluginSingleton.parse(binding.activity)

        Log.d("FlutterPlugin", "onAttachedToActivity --> activity：${binding.activity}")
    }


    override fun onDetachedFromActivity() {
        // Destroyed only on full detach; a config-change detach keeps the manager, and reattach
        // just swaps in the new binding.
        pluginManager.destroy()
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        pluginManager.activityPluginBinding = binding
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d("FlutterPlugin", "onMethodCall --> method：${call.method}, arguments：${call.arguments}")
        if ("callNativePlugin" == call.method) {
            // Bad input answers through result.success with a parameter-error JSON rather than
            // result.error, so Dart gets a state and message it can check.
            if (call.arguments == null) {
                result.success(buildResult(STATE_ERROR_PARAMETER, MESSAGE_ERROR_PARAMETER))
                return
            }

            val cls = call.argument<Any>("class")
            val method = call.argument<Any>("method")

            if (cls == null || cls !is String || method == null || method !is String) {
                result.success(buildResult(STATE_ERROR_PARAMETER, MESSAGE_ERROR_PARAMETER))
                return
            }

            val plugin = pluginManager.getPlugin(cls)
            if (plugin == null) {
                result.success(buildResult(STATE_ERROR_CLASS, MESSAGE_ERROR_CLASS))
                return
            }

            val args = call.argument<Any>("args")
            // Each response the plugin sends is passed to the channel Result unchanged; a Flutter
            // Result takes one reply per call.
            val context = CallbackContext(pluginManager, method, object: CallbackContext.Callback {
                override fun onResponse(response: String?) {
                    result.success(response)
                    Log.d("FlutterPlugin", "onResponse --> $response")
                }
            })

            // The standard codec delivers Dart maps as Map, and a string is parsed as JSON. Any
            // other type, or a string such as "abc" that fails to parse, leaves argsJson null for
            // the plugin.
            val argsJson: JSONObject? = try {
                when (args) {
                    is JSONObject -> {
                        args
                    }
                    is Map<*, *> -> {
                        JSONObject(args)
                    }
                    is String -> {
                        JSONObject(args)
                    }
                    else -> {
                        null
                    }
                }
            } catch (e: Exception) {
                null
            }

            // 执行原生插件的方法
            if (!pluginManager.exec(plugin, method, argsJson, context)) {
                // When exec returns false, the method error goes out through the same context and
                // becomes the call's single reply.
                context.callback(buildResult(STATE_ERROR_METHOD, MESSAGE_ERROR_METHOD))
            }
        }
        else {
            result.notImplemented()
        }
    }



    private fun buildResult(state: String, message: String): String {
        val json = JSONObject()
            .put("state", state)
            .put("message", message)
            .toString()

        Log.d("FlutterPlugin", "buildResult --> $json")

        return json
    }
}
