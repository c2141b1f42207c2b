/*
 * Reads res/xml/flutter.xml into an insertion-ordered map of PluginEntry values keyed by feature
 * name. parse(Context) resolves the resource id, then the private pull loop walks the events.
 * Start tags record the feature name and its package param, and end tags store the entry. The
 * three mutable fields carry one feature's state between the two handlers and are reset after each
 * feature.
 */
package io.flutter.plugins

import android.content.Context
import io.flutter.Log
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class FlutterXmlParser {
    companion object {
        private const val TAG = "FlutterXmlParser"
    }

    private var insideFeature = false

    private var clsName = ""
    private var cls: String = ""
    private var paramType: String = ""

    private val pluginEntries: LinkedHashMap<String, PluginEntry> = LinkedHashMap()

    fun pluginEntries(): LinkedHashMap<String, PluginEntry> {
        return pluginEntries
    }

    fun parse(context: Context) {
        // A parser that already holds entries returns at once, so the file is read at most once
        // per instance unless it produced no entries.
        if (pluginEntries.isNotEmpty()) return

        // Looks up the resource first under the Context class's Java package name, then under the
        // app package name; if both give 0, it logs and leaves the map empty.
        var id: Int = context.resources.getIdentifier(
            "flutter", "xml", context.javaClass.`package`?.name
        )
        if (id == 0) {
            id = context.resources.getIdentifier(
                "flutter", "xml", context.packageName
            )
            if (id == 0) {
                Log.e(TAG, "res/xml/flutter.xml is missing!");
                return;
            }
        }
        context.resources.getXml(id).use { parse(it) };
    }

    private fun parse(xml: XmlPullParser) {
        // Starts at -1 so the first pass matches no case and only advances to the first event.
        var eventType = -1
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> handleStartTag(xml)
                XmlPullParser.END_TAG -> handleEndTag(xml)
            }
            // Exceptions are printed and the loop continues with the previous event type.
            try {
                eventType = xml.next()
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun handleStartTag(xml: XmlPullParser) {
        val strNode = xml.name
        if ("feature" == strNode) {
            insideFeature = true
            clsName = xml.getAttributeValue(null, "name")
        } else if (insideFeature && "param" == strNode) {
            paramType = xml.getAttributeValue(null, "name")
            // Only a param named package or android-package sets the class; other params are
            // ignored.
            if ("package" == paramType || "android-package" == paramType) {
                cls = xml.getAttributeValue(null, "value")
            }
        }
    }

    private fun handleEndTag(xml: XmlPullParser) {
        val strNode = xml.name
        if ("feature" == strNode) {
            // A repeated feature name replaces the earlier entry; a feature with no package param
            // is stored with an empty class string.
            pluginEntries[clsName] = PluginEntry(clsName, cls)
            clsName = ""
            cls = ""
            insideFeature = false
        }
    }

}
