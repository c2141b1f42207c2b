/*
 * Creates, caches and dispatches to plugins, and tracks pending callbacks. getPlugin builds a
 * plugin lazily from its flutter.xml entry by reflection, initializes it and caches it by feature
 * name. exec then registers the CallbackContext before handing the call to the plugin. The three
 * lateinit bindings must be set before any plugin uses them. destroy notifies each cached plugin
 * and clears both maps.
 */
package io.flutter.plugins

import android.text.TextUtils
import io.flutter.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

class PluginManager {
    lateinit var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    lateinit var activityPluginBinding: ActivityPluginBinding

    lateinit var methodChannel: MethodChannel

    private val pluginMap = LinkedHashMap<String, BasePlugin>() //已初始化的插件

    private val callbackMap = LinkedHashMap<String, CallbackContext>()

    fun exec(plugin: BasePlugin, method: String, args: JSONObject?, callbackContext: CallbackContext): Boolean {
        callbackContext.cls = plugin.javaClass
        // The context is registered before the plugin runs, so a plugin that replies synchronously
        // can still find it by id.
        callbackMap[callbackContext.callbackId] = callbackContext
        return plugin.exec(method, args, callbackContext)
    }

    fun getPlugin(clsName: String): BasePlugin? {
        var obj: BasePlugin? = getInitializedPlugin(clsName)
        if (obj == null) {
            val entry: PluginEntry? = PluginSingleton.findPluginEntryByClass(clsName)
            if (entry != null) {
                try {
                    // An empty class name, a missing class, a class not extending BasePlugin, or a
                    // failing constructor all leave obj null, so nothing is cached and null is
                    // returned.
                    if (!TextUtils.isEmpty(entry.cls)) {
                        val pluginClass = Class.forName(entry.cls)
                        if (BasePlugin::class.java.isAssignableFrom(pluginClass)) {
                            // newInstance needs an accessible no-argument constructor.
                            obj = pluginClass.newInstance() as BasePlugin
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG_FLUTTER_PLUGIN, "Error adding plugin ${entry.cls}.", e)
                }

                if (obj != null) {
                    obj.initialize(this)
                    pluginMap[clsName] = obj
                }
            }
        }
        return obj
    }

    fun getInitializedPlugin(clsName: String): BasePlugin? {
        return pluginMap[clsName]
    }

    fun getCallbackContext(id: String): CallbackContext? {
        // Tries an exact callbackId match first, then treats id as a method name.
        return if (id.isNullOrEmpty()) null else (callbackMap[id] ?: getCallbackContextByMethod(id))
    }

    private fun getCallbackContextByMethod(method: String): CallbackContext? {
        var context: CallbackContext? = null
        val iterator = callbackMap.iterator()
        // When several contexts share the method, the last in insertion order wins; every match is
        // removed and only the winner is put back under its own callbackId, so the others are
        // dropped.
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.value.method == method) {
                context = entry.value;
                iterator.remove()
            }
        }
        return context?.run {
            callbackMap[callbackId] = this
            this
        }
    }

    /**
     * Returns the removed context, or null for an empty id or an unknown one.
     */
    fun removeCallbackContext(id: String) = if (id.isNullOrEmpty()) null else callbackMap.remove(id)

    fun destroy() {
        for (entry in pluginMap) {
            entry.value.onDestroy()
        }
        pluginMap.clear()
        callbackMap.clear()
    }
}
