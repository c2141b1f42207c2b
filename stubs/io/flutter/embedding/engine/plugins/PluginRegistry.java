// Stand-in for the Flutter embedding (not served): the engine's plugin registry (FlutterEngine.getPlugins()).
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    /**
     * Attaches the plugin to the engine, and to the activity when one is attached. A second plugin
     * of the same class is ignored.
     */
    void add(FlutterPlugin plugin);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
