package org.apache.cordova;

/**
 * CordovaActivity on an AppCompat base. From Cordova 10 on, CordovaActivity itself extends
 * AppCompatActivity, so its fields (appView, preferences, pluginEntries, cordovaInterface) and
 * lifecycle are used as they are.
 */
public class CompatCordovaActivity extends CordovaActivity {
}
