// Stand-in for the JPush SDK (not served): the app key JPush reads from the manifest.
package cn.jpush.android.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class JCoreHelper {
    /**
     * The JPUSH_APPKEY meta-data, or null.
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData != null ? info.metaData.get("JPUSH_APPKEY") : null;
            return value != null ? value.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
