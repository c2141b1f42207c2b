/*
 * Checks NotchHelper.getNotchHeight against faked devices: the manufacturer, a system property and
 * a package manager feature are set through Robolectric shadows. The helper caches its answer in a
 * private static field, so forgetCachedHeight resets it by reflection around each test and between
 * the cases of a test. Without a working vendor API, the expected answer is the platform status
 * bar height.
 */
package com.calneno.common.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NotchHelperTest {

    /**
     * A system feature that the helper reads as a vendor notch being present.
     */
    private static final String OPPO_FEATURE = "com.oppo.feature.screen.heteromorphism";
    private Activity activity;
    private int statusBar;

    /** NotchHelper keeps the first answer for the process; -1 is "not looked up yet". */
    private static void forgetCachedHeight() throws Exception {
        Field field = NotchHelper.class.getDeclaredField("mNotchHeight");
        field.setAccessible(true);
        // The field is static, so the receiver is null.
        field.setInt(null, -1);
    }

    @Before
    public void setUp() throws Exception {
        // The cache is reset before the activity is built, so a value cached by another test
        // cannot leak into this one.
        forgetCachedHeight();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Reads the platform status_bar_height dimen, which the helper is expected to return as
        // its fallback.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBar = activity.getResources().getDimensionPixelSize(id);
    }

    @After
    public void tearDown() throws Exception {
        forgetCachedHeight();
    }

    @Test
    public void noVendorRomGivesStatusBarHeightAndKeepsIt() {
        // The status bar height must differ from 80, or the vendor case below could not be told
        // apart from the fallback.
        assertTrue(statusBar > 0 && statusBar != 80);
        assertEquals(statusBar, NotchHelper.getNotchHeight(activity));

        // looked up once: a notch reported later does not change the answer
        ShadowBuild.setManufacturer("OPPO");
        // The feature is turned on only after the first call, so a matching second answer shows
        // the cached value won.
        shadowOf(activity.getPackageManager()).setSystemFeature(OPPO_FEATURE, true);
        assertEquals(statusBar, NotchHelper.getNotchHeight(activity));
    }

    @Test
    public void vendorRomsWithoutTheirNotchApisFallBackToStatusBar() throws Exception {
        // vivo by maker, but no android.util.FtFeature on this system
        ShadowBuild.setManufacturer("vivo");
        assertEquals(statusBar, NotchHelper.getNotchHeight(activity));

        // EMUI by property, but no HwNotchSizeUtil
        forgetCachedHeight();
        ShadowBuild.setManufacturer("unknown");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0");
        assertEquals(statusBar, NotchHelper.getNotchHeight(activity));

        // OPPO that declares the notch feature gets the vendor's height
        forgetCachedHeight();
        // Clearing the property keeps the previous case's match from being taken again.
        ShadowSystemProperties.override("ro.build.version.emui", "");
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(activity.getPackageManager()).setSystemFeature(OPPO_FEATURE, true);
        // On the vendor path the test expects the fixed height 80, not the status bar height.
        assertEquals(80, NotchHelper.getNotchHeight(activity));
    }
}
