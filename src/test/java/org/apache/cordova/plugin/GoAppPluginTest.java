/*
 * Tests GoAppPlugin and IntentUtils. The first test checks the settings screen chosen for each
 * base_openAppSetting value. It also checks that openAppMarket fails until a market app is
 * registered to handle the market link. The second test checks how IntentUtils.getUrlIntent turns
 * an intent: link or a plain scheme link into an Intent.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.calneno.common.util.IntentUtils;
import com.zentafen.m.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoAppPluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    @Test
    public void opensSettingsPagesAndTheAppMarket() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);
        ShadowActivity shadow = shadowOf(activity);

        // "home" opens the general system settings.
        assertEquals(0, page.single(page.exec("GoAppPlugin", "base_openAppSetting", "home")).json().getInt("state"));
        assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
        // An empty value opens this app's own details page, with the app's package as a package:
        // URI.
        page.exec("GoAppPlugin", "base_openAppSetting", "");
        Intent details = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.calneno.rce"), details.getData());
        // "notification" opens the app's notification settings, with the package passed as an
        // extra instead of as data.
        page.exec("GoAppPlugin", "base_openAppSetting", "notification");
        Intent notification = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notification.getAction());
        assertEquals("com.calneno.rce", notification.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // no market app: error; with one: the app's market page
        assertEquals(1001, page.single(page.exec("GoAppPlugin", "openAppMarket", "com.tencent.mm")).json().getInt("state"));
        // Registering a ResolveInfo for the exact market intent makes the package manager report
        // an app that can open it. Before this, the same call gave 1001.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tencent.mm"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        assertEquals(0, page.single(page.exec("GoAppPlugin", "openAppMarket", "com.tencent.mm")).json().getInt("state"));
        assertEquals(market.getData(), shadow.getNextStartedActivity().getData());
        // An empty package name still fails with 1001 even though a market app is now available.
        assertEquals(1001, page.single(page.exec("GoAppPlugin", "openAppMarket", "")).json().getInt("state"));
    }

    /** A link opens by the action and package it names, with no set component and no made-up data. */
    @Test
    public void intentLinksKeepActionAndPackageOnly() {
        // The link names a component, but getUrlIntent keeps only its action and package, so the
        // component is null below.
        Intent app = IntentUtils.getUrlIntent("intent:#Intent;action=android.intent.action.MAIN;package=com.tencent.mm;component=com.tencent.mm/.ui.LauncherUI;end");
        assertEquals(Intent.ACTION_MAIN, app.getAction());
        assertEquals("com.tencent.mm", app.getPackage());
        assertNull(app.getComponent());
        assertNull(app.getData());
        // A link with an ordinary scheme becomes an intent whose data is the link itself.
        assertEquals(Uri.parse("weixin://dl/scan"), IntentUtils.getUrlIntent("weixin://dl/scan").getData());
    }
}
