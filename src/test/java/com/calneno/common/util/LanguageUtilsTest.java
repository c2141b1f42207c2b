package com.calneno.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calneno.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {

    /** What window.zentafen.getSystemLanguage() answers. */
    private static String tag(Activity activity) {
        Locale locale = LanguageUtils.getLocale(activity);
        // An empty country yields a tag ending in "-", as in "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    @Test
    public void localeFollowsStoredLanguageElseEnglish() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Before any update the activity carries the runner's default en-US.
        assertEquals("en-US", tag(activity));

        // nothing stored: the app language defaults to English
        LanguageUtils.updateAppLanguage(activity, true);
        // The English default has no country.
        assertEquals("en-", tag(activity));

        // a stored language is applied
        LanguageUtils.AppLocale.setCurrentLanguage(activity, activity.getString(R.string.simplified_chinese));
        LanguageUtils.updateAppLanguage(activity, true);
        assertEquals("zh-CN", tag(activity));

        // "follow system" leaves the locale as it is
        LanguageUtils.AppLocale.setCurrentLanguage(activity, activity.getString(R.string.follow_system));
        LanguageUtils.updateAppLanguage(activity, true);
        // "Follow system" keeps the previous zh-CN instead of returning to en-US.
        assertEquals("zh-CN", tag(activity));

        // an unknown name uses the system locale and is stored as "follow system"
        assertTrue(LanguageUtils.setLanguage(activity, "Klingon", true));
        // The unknown name falls back to the system's en-US.
        assertEquals("en-US", tag(activity));
        assertTrue(LanguageUtils.isFollowSys(activity));
    }
}
