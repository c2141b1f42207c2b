// Stand-in for the Flutter embedding (not served): ActivityControlSurface, what the host activity
// calls on the engine: attach/detach, and the activity results it passes on to the plugins.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

public interface ActivityControlSurface {

    /**
     * Takes the Activity itself; Flutter's also takes a Lifecycle.
     */
    void attachToActivity(Activity activity);

    void detachFromActivity();

    /**
     * True when a plugin's listener handled the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * True when a plugin's listener handled the result.
     */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
