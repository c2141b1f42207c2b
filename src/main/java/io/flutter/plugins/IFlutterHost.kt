package io.flutter.plugins

/**
 * The screen (Activity or Fragment) that hosts a ZZCFlutterEngine. ZZCFlutterBridgePlugin hands it
 * its PluginManager when it is attached to the engine.
 */
interface IFlutterHost {
    /**
     * Null until ZZCFlutterBridgePlugin is attached to the host's engine.
     */
    var pluginManager: PluginManager?
}
