// Stand-in for the Flutter embedding (not served): io.flutter.plugin.common.PluginRegistry, here
// only the listener interfaces a plugin hands to ActivityPluginBinding, and the v1 Registrar that
// the plugins' registerWith takes (nothing here calls registerWith).
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {

    interface Registrar {
        BinaryMessenger messenger();
    }

    interface ActivityResultListener {
        /**
         * True when the result was handled.
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        /**
         * True when the result was handled.
         */
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
