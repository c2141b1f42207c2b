/*
 * Process-wide holder of the single FlutterXmlParser and a main-looper Handler. parse must run
 * before findPluginEntryByClass can return anything. runOnUiThread runs work inline on the main
 * thread, or posts it there otherwise.
 */
package io.flutter.plugins

import android.content.Context
import android.os.Handler
import android.os.Looper

object PluginSingleton {
    private val xmlParser: FlutterXmlParser = FlutterXmlParser()

    private val mainThreadHandler = Handler(Looper.getMainLooper())

    fun parse(context: Context) {
        xmlParser.parse(context)
    }

    fun entries(): LinkedHashMap<String, PluginEntry> {
        return xmlParser.pluginEntries()
    }

    fun findPluginEntryByClass(clsName: String): PluginEntry? {
        val entryMap = xmlParser.pluginEntries()
        // Returns null when nothing was parsed or the name is unknown.
        return if (entryMap.isEmpty()) null else entryMap[clsName]
    }

    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainThreadHandler.post(runnable)
        }
    }
}
