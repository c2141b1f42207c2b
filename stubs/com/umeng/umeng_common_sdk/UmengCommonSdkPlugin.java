// Stand-in for the Umeng Flutter plugin umeng_common_sdk (not served): a plain FlutterPlugin that
// MainActivity adds to the engine and that keeps the application context UmengUtils hands it. The
// Dart half of the plugin is not in this repository, so it serves no channel.
package com.umeng.umeng_common_sdk;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class UmengCommonSdkPlugin implements FlutterPlugin {
    private static Context mContext;

    public static void setContext(Context ctx) {
        mContext = ctx;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Unlike the plugin, this stub opens no method channel.
        if (mContext == null) {
            mContext = binding.getApplicationContext();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
