/*
 * Wraps one XXPermissions request builder per instance: a factory method binds it to a context,
 * permission() and interceptor() calls configure it, onGranted and onDenied store result handlers,
 * and request() starts it. Storage and image permissions switch the builder to unchecked mode
 * before they are added. request() may also replace the process-wide XXPermissions interceptor, so
 * it changes behaviour for later requests too. Static helpers forward grant and permanent-denial
 * checks straight to XXPermissions, and the Fragment overloads guard against a missing context.
 */
package com.calneno.common.tool.permission;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * description :权限请求类
 */

public class ZPermission {

    /**
     * Created once in the constructor and changed by every configuring method, so all calls on one
     * ZPermission add up to a single request.
     */
    private final XXPermissions xxPermissions;
    private final Context context;

    /**
     * 获取上下文
     */
    public Context getContext() {
        return context;
    }

    public interface Action<T> {
        void onAction(T data);
    }

    /**
     * 上下文对象
     */
    private ZPermission(Context context) {
        this.context = context;
        xxPermissions = XXPermissions.with(context);
    }

    /**
     * 构造ZPermission对象
     *
     * @param context 上下文
     * @return ZPermission对象
     */
    public static ZPermission with(Context context) {
        return new ZPermission(context);
    }

    /**
     * 构造ZPermission对象
     *
     * @param fragment Fragment
     * @return ZPermission对象
     */
    public static ZPermission with(Fragment fragment) {
        // Only the fragment's context at this moment is passed on, not the fragment itself.
        return new ZPermission(fragment.getContext());
    }

    /**
     * 设置需要申请的权限
     *
     * @param permissions 申请的权限
     */
    public ZPermission permission(String... permissions) {
        // Varargs and nested arrays are flattened to one list, so the storage check in the List
        // overload sees every permission.
        return permission(PermissionUtils.asArrayList(permissions));
    }

    /**
     * 设置需要申请的权限
     *
     * @param permissions 申请的权限
     */
    public ZPermission permission(String[]... permissions) {
        return permission(PermissionUtils.asArrayLists(permissions));
    }

    /**
     * 设置需要申请的权限
     *
     * @param permissions 申请的权限
     */
    public ZPermission permission(List<String> permissions) {
        // A null list skips the storage check but is still handed to the builder below.
        if (permissions != null) {
            if ((PermissionUtils.containsPermission(permissions, "android.permission.READ_EXTERNAL_STORAGE")
                    || PermissionUtils.containsPermission(permissions, "android.permission.WRITE_EXTERNAL_STORAGE"))) {
                // Either storage permission turns unchecked mode on for the whole request,
                // including permissions added before or after this call.
                unchecked();
            }
        }

        xxPermissions.permission(permissions);
        return this;
    }

    /**
     * 使用当前界面所需的相册权限
     */
    public ZPermission permissionForImage() {
        // unchecked() runs first, so the image permission set is added with checks already off
        // whatever it contains.
        return unchecked().permission(PermissionUtils.permissionForImage());
    }

    /**
     * 使用当前界面所需的推送/通知权限
     */
    public ZPermission permissionForNotification() {
        return permission(PermissionUtils.permissionForNotification());
    }

    /**
     * 申请推送/通知权限
     *
     * @param useBaseInterceptor 是否使用基本拦截器
     */
    public static void requestPermissionForNotification(Context context, boolean useBaseInterceptor) {
        // Builds a throwaway instance with no granted or denied handler, so the outcome of this
        // request is not reported back to the caller.
        ZPermission zPermission = ZPermission.with(context);
        if (useBaseInterceptor) {
            zPermission.useBaseInterceptor();
        }
        zPermission.permissionForNotification().request();
    }

    public ZPermission interceptor(IPermissionInterceptor interceptor) {
        xxPermissions.interceptor(interceptor);
        return this;
    }

    /**
     * 使用基础拦截器，拦截权限申请
     */
    public ZPermission useBaseInterceptor() {
        // An anonymous subclass with no overrides, so this per-request interceptor has only the
        // interface's default behaviour.
        return interceptor(new IPermissionInterceptor() {
        });
    }

    /**
     * 关闭权限检查，返回自身以便链式调用
     */
    public ZPermission unchecked() {
        xxPermissions.unchecked();
        return this;
    }

    /**
     * Read when XXPermissions delivers the result, not when request() is called; if it is still
     * null, the grant result is dropped.
     */
    private OnPermissionGrantedCallback onPermissionGrantedCallback;

    /**
     * 设置授权回调
     */
    public ZPermission onGranted(OnPermissionGrantedCallback onGranted) {
        onPermissionGrantedCallback = onGranted;
        return this;
    }

    private OnPermissionDeniedCallback onPermissionDeniedCallback;

    /**
     * 设置失败回调
     */
    public ZPermission onDenied(OnPermissionDeniedCallback onDenied) {
        onPermissionDeniedCallback = onDenied;
        return this;
    }

    /**
     * 发起权限请求（使用预设的拦截器）
     */
    public void request() {
        // The global interceptor is process-wide: when the installed one is not this module's
        // interceptor type, it is replaced by a default PermissionInterceptor, and that
        // replacement stays in place for every later XXPermissions request.
        if (!(getInterceptor() instanceof IPermissionInterceptor)) {
            // 如果当前全局拦截器不是本模块的拦截器
            setInterceptor(new PermissionInterceptor());
        }

        // The adapter implements the three-argument onDenied; the library's two-argument call
        // reaches it through ZPermissionCallback with quick set to true.
        xxPermissions.request(new ZPermissionCallback() {

            @Override
            public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                if (onPermissionGrantedCallback != null) {
                    onPermissionGrantedCallback.onGranted(permissions, allGranted);
                }
            }

            /**
             * 部分权限未被授予
             *
             * @param permissions 被拒绝的权限列表
             * @param never       如果为true，代表用户永久拒绝了某些权限
             */
            @Override
            public void onDenied(@NonNull List<String> permissions, boolean never, boolean quick) {
                // The denied handler is optional in the same way; never and quick are passed
                // through unchanged.
                if (onPermissionDeniedCallback != null) {
                    onPermissionDeniedCallback.onDenied(permissions, never, quick);
                }
            }
        });
    }

    /**
     * ================================================================================
     * 原有XXPermissions请求方法
     * ================================================================================
     */

    /**
     * 设置权限拦截器
     */
    public static void setInterceptor(IPermissionInterceptor interceptor) {
        // Static, so it replaces the interceptor held by XXPermissions for the whole process
        // rather than for this instance.
        XXPermissions.setInterceptor(interceptor);
    }

    /**
     * 获取权限拦截器
     */
    public static com.hjq.permissions.IPermissionInterceptor getInterceptor() {
        return XXPermissions.getInterceptor();
    }

    /**
     * 判断某个权限是否授予
     *
     * @param fragment   Fragment对象
     * @param permission 判断的权限
     * @return true = 权限授予
     */
    public static boolean isGranted(Fragment fragment, String... permission) {
        // Returns false when the fragment is null or has no context, without asking XXPermissions.
        return fragment != null && fragment.getContext() != null && isGranted(fragment.getContext(), permission);
    }

    /**
     * 判断某个权限是否授予
     *
     * @param fragment   Fragment对象
     * @param permission 判断的权限
     * @return true = 权限授予
     */
    public static boolean isGranted(Fragment fragment, String[]... permission) {
        return fragment != null && fragment.getContext() != null && isGranted(fragment.getContext(), permission);
    }

    /**
     * 判断某个权限是否授予
     *
     * @param fragment   Fragment对象
     * @param permission 判断的权限
     * @return true = 权限授予
     */
    public static boolean isGranted(Fragment fragment, List<String> permission) {
        return fragment != null && fragment.getContext() != null && isGranted(fragment.getContext(), permission);
    }

    /**
     * 判断某个权限是否授予
     *
     * @param context    上下文
     * @param permission 判断的权限
     * @return true = 权限授予
     */
    public static boolean isGranted(Context context, String... permission) {
        return XXPermissions.isGranted(context, permission);
    }

    /**
     * 判断某个权限是否授予
     *
     * @param context    上下文
     * @param permission 判断的权限
     * @return true = 权限授予
     */
    public static boolean isGranted(Context context, String[]... permission) {
        return XXPermissions.isGranted(context, permission);
    }

    /**
     * 判断某个权限是否授予
     *
     * @param context    上下文
     * @param permission 判断的权限
     * @return true = 权限授予
     */
    public static boolean isGranted(Context context, List<String> permission) {
        return XXPermissions.isGranted(context, permission);
    }

    /**
     * 某个权限是否被永久拒绝
     *
     * @param activity   Activity对象
     * @param permission 判断的权限
     * @return true = 权限被永久拒绝
     */
    public static boolean isPermissionAlwaysDenied(Activity activity, String... permission) {
        // Same check as XXPermissions.isPermanentDenied under another name; unlike the Fragment
        // isGranted overloads, no null guard is applied.
        return XXPermissions.isPermanentDenied(activity, permission);
    }

    /**
     * 某个权限是否被永久拒绝
     *
     * @param activity   Activity对象
     * @param permission 判断的权限
     * @return true = 权限被永久拒绝
     */
    public static boolean isPermissionAlwaysDenied(Activity activity, String[]... permission) {
        return XXPermissions.isPermanentDenied(activity, permission);
    }

    /**
     * 某个权限是否被永久拒绝
     *
     * @param activity   Activity对象
     * @param permission 判断的权限
     * @return true = 权限被永久拒绝
     */
    public static boolean isPermissionAlwaysDenied(Activity activity, List<String> permission) {
        return XXPermissions.isPermanentDenied(activity, permission);
    }
}
