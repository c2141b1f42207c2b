/*
 * Contract that an app implements to serve the calls FlutterCommonPlugin receives on its channel.
 * Once an activity is attached, the plugin registers the implementation as a listener for activity
 * results and permission results. The plugin also sets flutterCommonPlugin when setCommonInterface
 * is called. Methods given a MethodChannel.Result must answer it themselves; the others return
 * values that the plugin passes back to Dart.
 */
package com.calneno.flutter_common;

import android.app.Activity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.List;

import org.json.JSONObject;

public abstract class ICommonInterface implements PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {

    public FlutterCommonPlugin flutterCommonPlugin = null;

    public abstract String getUserAgent();

    public abstract void setUserInfo(JSONObject params);

    public abstract List<String> getGallery();

    public abstract void imagePicker(Activity activity, MethodCall call, MethodChannel.Result result);
    
    public abstract void cameraPicker(Activity activity, MethodChannel.Result result);

    public abstract void setEvn(boolean isDebug);

    public abstract String getMuid(); //获取muid

    public abstract String getChannel(); //获取渠道号

    public abstract int getMapInstall();

    public abstract boolean flutterClipboardHasStrings();

    public abstract void startLocation(MethodCall call, MethodChannel.Result result);

    public abstract void stopLocation(MethodCall call, MethodChannel.Result result);

    public abstract void getDeviceInfo(MethodCall call, MethodChannel.Result result);
}
