/*
 * Calls AppInfoPlugin actions from a page in MainActivity's browser and checks the JSON payloads.
 * These cover the camera permission state as the package manager shadow changes it, which apps are
 * installed, the app's name and its version. Each action answers with one OK result. Validation
 * errors come inside that payload as state 1001 with a message rather than as a failed callback.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;

import com.calneno.rce.R;
import com.zentafen.m.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoPluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    /**
     * Requires one OK result for the action and returns its JSON payload, so callers read error
     * states from the payload.
     */
    private static JSONObject answer(CordovaPage page, String action, Object... args) throws Exception {
        CordovaPage.Result result = page.single(page.exec("AppInfoPlugin", action, args));
        assertEquals(CordovaPage.OK, result.status);
        return result.json();
    }

    @Test
    public void permissionsInstalledAppsNameAndVersion() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);

        // 2 granted, 1 denied (or never asked), 0 denied but may be asked again
        assertEquals(1, answer(page, "base_getAppPermission", "Camera").getInt("data"));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertEquals(0, answer(page, "base_getAppPermission", "Camera").getInt("data"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(2, answer(page, "base_getAppPermission", "Camera").getInt("data"));
        // Push answers 2 here without any grant made by the test.
        assertEquals(2, answer(page, "base_getAppPermission", "Push").getInt("data"));
        // An empty permission name is rejected inside the payload with state 1001.
        JSONObject missing = answer(page, "base_getAppPermission", "");
        assertEquals(1001, missing.getInt("state"));
        assertEquals("permission 不能为空", missing.getString("message"));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        // Each input entry gives one output entry at the same index; the third lacks appName and
        // is reported as not installed although its package is present.
        JSONArray apps = answer(page, "base_queryAppsInstalled", "{\"apps\":[{\"appName\":\"WeChat\",\"androidPkg\":\"com.tencent.mm\"},"
                + "{\"appName\":\"Other\",\"androidPkg\":\"com.other\"},{\"androidPkg\":\"com.tencent.mm\"}]}").getJSONArray("data");
        assertTrue(apps.getJSONObject(0).getBoolean("installed"));
        assertFalse(apps.getJSONObject(1).getBoolean("installed"));
        assertFalse("no appName, not asked", apps.getJSONObject(2).getBoolean("installed"));
        // An empty apps list is rejected with state 1001.
        assertEquals(1001, answer(page, "base_queryAppsInstalled", "{\"apps\":[]}").getInt("state"));

        // With appNames the data is one {appName, installed} object per package name; with a
        // single appName it is just a boolean.
        JSONArray names = answer(page, "phoneIsExistApp", "{\"appNames\":[\"com.tencent.mm\",\"com.other\"]}").getJSONArray("data");
        assertEquals("{\"appName\":\"com.tencent.mm\",\"installed\":true}", names.getJSONObject(0).toString());
        assertFalse(names.getJSONObject(1).getBoolean("installed"));
        assertTrue(answer(page, "phoneIsExistApp", "{\"appName\":\"com.tencent.mm\"}").getBoolean("data"));

        // getAppName matches the app_name string resource, and getAppVersion answers "1.0.0" here.
        assertEquals(activity.getString(R.string.app_name), answer(page, "getAppName").getString("data"));
        assertEquals("1.0.0", answer(page, "getAppVersion").getString("data"));
    }
}
