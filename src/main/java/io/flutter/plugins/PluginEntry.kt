/*
 * Pairs a feature name from flutter.xml with its plugin class name.
 */
package io.flutter.plugins

data class PluginEntry(val clsName: String, val cls: String)
