/*
 * Checks whether an activity is currently held in the application's activity list, either by class
 * or by instance, and whether a context is the home screen. All lookups read the list from
 * MainApplication on each call.
 */
package com.zentafen.m;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class HomeIntentUtils {
    public static boolean isHomeActivityExists() {
        return isActivityExists(MainActivity.class);
    }

    public static boolean isActivityExists(Class activityClass) {
        List<Activity> activitiyLists = MainApplication.getInstance().getActivitiyLists();
        if (activitiyLists != null && activitiyLists.size() > 0) {
            for (int i = 0; i < activitiyLists.size(); i++) {
                Activity activity = activitiyLists.get(i);
                // Matches on canonical class name, so any live instance of the class counts,
                // including a subclass only if its own name matches.
                if (TextUtils.equals(activity.getClass().getCanonicalName(), activityClass.getCanonicalName()))
                    return true;
            }
        }
        return false;
    }

    public static boolean isActivityExists(Activity activity) {
        List<Activity> activitiyLists = MainApplication.getInstance().getActivitiyLists();
        // An empty or null list yields false before contains is tried.
        return activitiyLists != null && activitiyLists.size() > 0 && activitiyLists.contains(activity);
    }

    public static boolean isHomeActivity(Context context) {
        return context instanceof MainActivity;
    }
}
