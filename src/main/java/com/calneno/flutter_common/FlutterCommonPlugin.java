/*
 * Bridges the Flutter method channel "flutter_common" to an app-supplied ICommonInterface. Setup
 * happens through either the engine attach callback or registerWith, and both store the instance
 * in a static field for getInstance. onMethodCall sends each method name to the interface, and
 * where the code gives a default it answers with that default when no interface is set. Once both
 * the interface and an activity binding are present, the interface also receives activity and
 * permission results. invokeFlutter sends calls the other way, from native code to Dart.
 */
package com.calneno.flutter_common;

import android.os.Build;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FlutterCommonPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
  /**
   * The last instance whose channel was set up; getInstance throws until one exists.
   */
  private static FlutterCommonPlugin plugin;

  private MethodChannel channel;

  private ActivityPluginBinding activityPluginBinding;
  private ICommonInterface iCommonInterface;
  /**
   * Guards against adding the same listeners twice when binding is attempted from several
   * callbacks.
   */
  private boolean isBindActivity;

  public static FlutterCommonPlugin getInstance() {
    if (plugin == null) {
      throw new RuntimeException("can not get instance before register.");
    }
    return plugin;
  }

  public static void registerWith(PluginRegistry.Registrar registrar) {
    final FlutterCommonPlugin flutterCommonPlugin = new FlutterCommonPlugin();
    flutterCommonPlugin.setupChannel(registrar.messenger());
  }

  private void setupChannel(BinaryMessenger messenger) {
    plugin = this;
    channel = new MethodChannel(messenger, "flutter_common");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    setupChannel(flutterPluginBinding.getBinaryMessenger());
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    activityPluginBinding = binding;
    tryBindActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    tryUnbindActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    activityPluginBinding = binding;
    tryBindActivity();
  }

  @Override
  public void onDetachedFromActivity() {
    tryUnbindActivity();
  }

  public void setCommonInterface(ICommonInterface iCommonInterface) {
    this.iCommonInterface = iCommonInterface;
    // Gives the interface a back-reference so it can reach this plugin, for example to call
    // invokeFlutter.
    this.iCommonInterface.flutterCommonPlugin = this;
    tryBindActivity();
  }

  private void tryBindActivity() {
    // Needs both an interface and a binding; whichever arrives second completes the registration,
    // so setCommonInterface may run before or after the activity attaches.
    if (iCommonInterface != null && activityPluginBinding != null && !isBindActivity) {
      activityPluginBinding.addActivityResultListener(iCommonInterface);
      activityPluginBinding.addRequestPermissionsResultListener(iCommonInterface);
      isBindActivity = true;
    }
  }

  private void tryUnbindActivity() {
    try {
      if (iCommonInterface == null || activityPluginBinding == null || !isBindActivity) {
        return;
      }
      activityPluginBinding.removeActivityResultListener(iCommonInterface);
      activityPluginBinding.removeRequestPermissionsResultListener(iCommonInterface);
      // The binding is dropped so that later bind attempts wait for a new one; any exception
      // thrown during removal is swallowed.
      activityPluginBinding = null;
      isBindActivity = false;
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if (call.method.equals("getUserAgent")) {
      if (iCommonInterface != null) {
        result.success(iCommonInterface.getUserAgent());
      } else {
        result.success("");
      }
    } else if (call.method.equals("setUserInfo")) {
      if (iCommonInterface != null) {
        final Object args = call.arguments();
        // A Map argument is wrapped in a JSONObject; arguments of other types are ignored, yet the
        // call still answers true.
        if (args instanceof Map) {
          iCommonInterface.setUserInfo(new JSONObject((Map) args));
        } else if (args instanceof JSONObject) {
          iCommonInterface.setUserInfo((JSONObject) args);
        }
      }
      result.success(true);
    } else if (call.method.equals("getGallery")) {
      if (iCommonInterface != null) {
        result.success(iCommonInterface.getGallery());
      } else {
        result.success(new ArrayList<>());
      }
    } else if (call.method.equals("imagePicker")) {
      if (iCommonInterface != null) {
        // Needs an attached activity, since the binding is read here without a check; the
        // interface is then responsible for answering the result.
        iCommonInterface.imagePicker(activityPluginBinding.getActivity(), call, result);
      } else {
        // With no interface set there is no picture, so the call is answered with null; the same
        // holds for cameraPicker.
        result.success(null);
      }
    }else if (call.method.equals("cameraPicker")) {
      if (iCommonInterface != null) {
        iCommonInterface.cameraPicker(activityPluginBinding.getActivity(), result);
      } else {
        result.success(null);
      }
    } else if (call.method.equals("setEvn")) {
      // Unboxing requires the "evn" argument to be present as a Boolean.
      boolean isDebug = (Boolean) call.argument("evn");
      if (iCommonInterface != null) {
        iCommonInterface.setEvn(isDebug);
      }
      result.success(true);
    } else if (call.method.equals("getMuid")) {
      if (iCommonInterface != null) {
        result.success(iCommonInterface.getMuid());
      } else {
        result.success("");
      }
    } else if (call.method.equals("getChannel")) {
      if (iCommonInterface != null) {
        result.success(iCommonInterface.getChannel());
      } else {
        result.success("");
      }
    } else if (call.method.equals("mapInstallList")) {
      if (iCommonInterface != null) {
        result.success(iCommonInterface.getMapInstall());
      } else {
        result.success(0);
      }
    } else if(call.method.equals("clipboardHasStrings")){
      if (iCommonInterface != null) {
        result.success(iCommonInterface.flutterClipboardHasStrings());
      } else {
        result.success(false);
      }
    }
    else if (call.method.equals("getAssetPath")) {
      Object asset = call.arguments();
      if (asset instanceof String) {
        // Converts an asset name into the key under which Flutter bundles it, so native code can
        // open the asset; non-string arguments get an empty string.
        String assetPath = FlutterInjector.instance().flutterLoader().getLookupKeyForAsset((String) asset);
        result.success(assetPath);
      } else {
        result.success("");
      }
    } else if (call.method.equals("startLocation")) {
      // This and the next two methods call the interface without a null check, so they need
      // setCommonInterface to have run first; the interface answers the result itself.
      iCommonInterface.startLocation(call, result);
    } else if (call.method.equals("stopLocation")) {
      iCommonInterface.stopLocation(call, result);
    } else if (call.method.equals("deviceInfo")) {
      iCommonInterface.getDeviceInfo(call, result);
    } else {
      // Any other method name reports notImplemented to the Dart caller.
      result.notImplemented();
    }
  }

  public void invokeFlutter(String callid, Map<String,Object> arguments) {
    // Calls made before the channel exists are dropped.
    if (channel == null) {
      return;
    }
    if (arguments == null) {
      arguments = new HashMap<>();
    }
    // The id is put into the caller's map, so a map passed in is changed. The Dart side receives
    // everything under the method name "callFromNative", and no reply is awaited.
    arguments.put("callid", callid);
    channel.invokeMethod("callFromNative", arguments);
  }
}
