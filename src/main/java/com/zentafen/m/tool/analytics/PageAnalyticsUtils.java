/*
 * Resolves the analytics id and display name of an Activity or Fragment from its PageAnalytics
 * annotation, falling back to DynamicPageAnalytics, then the manifest label, then the class name.
 * PageAnalyticsManager uses getPageName to decide whether a page is tracked at all, because a
 * class without the annotation yields null and is skipped.
 */
package com.zentafen.m.tool.analytics;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

public class PageAnalyticsUtils {
    /**
     * Returns the annotation id, else a non-empty dynamic id, else null; an unannotated class
     * returns null even when it implements DynamicPageAnalytics.
     */
    public static String getPageId(Object fragment) {
        PageAnalytics annotation = fragment.getClass().getAnnotation(PageAnalytics.class);
        if (annotation == null) {
            return null;
        }

        if (!TextUtils.isEmpty(annotation.id())) {
            return annotation.id();
        }

        if (fragment instanceof DynamicPageAnalytics) {
            String pageId = ((DynamicPageAnalytics) fragment).getPageId();
            if (!TextUtils.isEmpty(pageId)) {
                return pageId;
            }
        }

        return null;
    }

    /**
     * 根据注解获取页面名称，优先级依次为：
     * 1. annotation.label()
     * 2. context.getString(labelRes)
     * 3. 动态方法
     * 4. Activity 在清单中配置的 label
     * 5. Page.getClass().getName()
     */
    public static String getPageName(Object fragment) {
        boolean isActivity = fragment instanceof Activity;
        boolean isSupportFragment = fragment instanceof Fragment;
        boolean isNativeFragment = fragment instanceof android.app.Fragment;

        // Rejects any other object before reading the annotation, so callers must pass only pages.
        if (!isActivity && !isSupportFragment && !isNativeFragment) {
            throw new IllegalArgumentException("Only Activtiy and Fragment supported.");
        }

        PageAnalytics annotation = fragment.getClass().getAnnotation(PageAnalytics.class);
        if (annotation == null) {
            return null;
        }

        if (!TextUtils.isEmpty(annotation.label())) {
            return annotation.label();
        }

        // Activity的label通过PackageManager获取，其他Fragment只能通过Activity获取资源
        Context context = isActivity ? (Context) fragment :
                isSupportFragment ? ((Fragment) fragment).getActivity() : ((android.app.Fragment) fragment).getActivity();

        // A label resource wins over the dynamic name; context is null for a fragment that is not
        // attached to an activity, which makes getString fail there.
        if (annotation.labelRes() != 0) {
            return context.getString(annotation.labelRes());
        }

        if (fragment instanceof DynamicPageAnalytics) {
            String pageName = ((DynamicPageAnalytics) fragment).getPageName();
            if (!TextUtils.isEmpty(pageName)) {
                return pageName;
            }
        }

        // The fully qualified class name serves both as the manifest lookup key and as the final
        // fallback.
        String name = fragment.getClass().getName();

        // 通过PackageManager获取当前Activtiy的详细配置
        if (isActivity) {
            String label = getActivityLabel(context, name);
            if (label != null) {
                return label;
            }
        }
        return name;
    }

    /**
     * Looks up the named activity's manifest entry in the context's package and returns null when
     * it is not declared.
     */
    private static ActivityInfo getActivityInfo(Context context, String activity) {
        ComponentName componentName = new ComponentName(context, activity);
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getActivityInfo(componentName, 0
                    | PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Prefers a literal label string, then the label resource, trimmed; it returns null when
     * neither is set, so getPageName falls back to the class name.
     */
    private static String getActivityLabel(Context context, String activity) {
        ActivityInfo info = getActivityInfo(context, activity);
        if (info == null) {
            return null;
        }

        // 尝试通过文本获取label
        if (info.nonLocalizedLabel != null) {
            return info.nonLocalizedLabel.toString();
        }

        // 尝试通过资源获取label
        if (info.labelRes != 0) {
            CharSequence text = context.getPackageManager().getText(info.packageName,
                    info.labelRes, info.applicationInfo);
            if (text != null) {
                return text.toString().trim();
            }
        }

        return null;
    }
}
