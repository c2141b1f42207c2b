// Small replacement for XXPermissions (com.hjq.permissions, not served): the headless fragment
// that runs one request on the platform. Special permissions not yet granted are opened one after
// the other on their settings pages, then the runtime ones go to the system prompt
// (Fragment.requestPermissions); the outcome is handed to the interceptor. In page mode it opens
// the settings page and tells the page callback on return whether everything is granted.
package com.hjq.permissions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {

    public static final String TAG = "com.hjq.permissions.PermissionFragment";

    static final int REQUEST_CODE_RUNTIME = 0x3F1;
    static final int REQUEST_CODE_SPECIAL = 0x3F2;
    static final int REQUEST_CODE_PAGE = 0x3F3;

    private List<String> mPermissions;
    private IPermissionInterceptor mInterceptor;
    private OnPermissionCallback mCallback;
    private OnPermissionPageCallback mPageCallback;
    /** Special permissions still to be opened on their settings pages */
    private final List<String> mSpecials = new ArrayList<>();
    /** Runtime permissions denied at the system prompt */
    private final List<String> mRuntimeDenied = new ArrayList<>();
    private boolean mStarted;

    static void launch(Activity activity, List<String> permissions, IPermissionInterceptor interceptor,
                       OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = new ArrayList<>(permissions);
        fragment.mInterceptor = interceptor;
        fragment.mCallback = callback;
        add(activity, fragment);
    }

    static void launchPage(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = new ArrayList<>(permissions);
        fragment.mPageCallback = callback;
        add(activity, fragment);
    }

    private static void add(Activity activity, PermissionFragment fragment) {
        // This stub accepts only a FragmentActivity and throws for any other Activity, whereas
        // XXPermissions also runs its requests from a plain Activity.
        if (!(activity instanceof FragmentActivity)) {
            throw new IllegalArgumentException("Permission requests need a FragmentActivity");
        }
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPermissions == null) {
            // Recreated by the system: the callbacks are gone, so the request is dropped
            detach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStarted || mPermissions == null) {
            return;
        }
        mStarted = true;
        if (mPageCallback != null) {
            startSettings(getSettingsIntent(mPermissions), REQUEST_CODE_PAGE);
            return;
        }
        for (String permission : mPermissions) {
            if (XXPermissions.isSpecial(permission) && !XXPermissions.isGranted(requireActivity(), permission)) {
                mSpecials.add(permission);
            }
        }
        nextStep();
    }

    /**
     * Opens the next special permission's page, or else asks for the runtime permissions.
     */
    private void nextStep() {
        if (!mSpecials.isEmpty()) {
            String special = mSpecials.remove(0);
            List<String> one = new ArrayList<>();
            one.add(special);
            startSettings(getSettingsIntent(one), REQUEST_CODE_SPECIAL);
            return;
        }
        List<String> runtime = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!XXPermissions.isSpecial(permission) && !XXPermissions.isGranted(requireActivity(), permission)) {
                runtime.add(permission);
            }
        }
        if (runtime.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dispatchResult();
        } else {
            requestPermissions(runtime.toArray(new String[0]), REQUEST_CODE_RUNTIME);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE_RUNTIME) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                mRuntimeDenied.add(permissions[i]);
            }
        }
        dispatchResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE_SPECIAL) {
            nextStep();
        } else if (requestCode == REQUEST_CODE_PAGE) {
            Activity activity = requireActivity();
            OnPermissionPageCallback callback = mPageCallback;
            List<String> permissions = mPermissions;
            detach();
            if (XXPermissions.isGranted(activity, permissions)) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }

    /**
     * Splits the permissions into granted and denied and hands them to the interceptor.
     */
    private void dispatchResult() {
        Activity activity = requireActivity();
        List<String> all = mPermissions;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : all) {
            if (!mRuntimeDenied.contains(permission) && XXPermissions.isGranted(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        IPermissionInterceptor interceptor = mInterceptor;
        OnPermissionCallback callback = mCallback;
        detach();
        if (denied.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, all, granted, true, callback);
        } else {
            if (!granted.isEmpty()) {
                interceptor.grantedPermissionRequest(activity, all, granted, false, callback);
            }
            interceptor.deniedPermissionRequest(activity, all, denied,
                    XXPermissions.isPermanentDenied(activity, denied), callback);
        }
        interceptor.finishPermissionRequest(activity, all, false, callback);
    }

    private void startSettings(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            startActivityForResult(getAppDetailsIntent(), requestCode);
        }
    }

    /**
     * The settings page of a single special permission, else the app's details page.
     */
    private Intent getSettingsIntent(List<String> permissions) {
        String packageName = requireActivity().getPackageName();
        Uri packageUri = Uri.parse("package:" + packageName);
        if (permissions.size() == 1) {
            switch (permissions.get(0)) {
                case Permission.MANAGE_EXTERNAL_STORAGE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri);
                    }
                    break;
                case Permission.SYSTEM_ALERT_WINDOW:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri);
                    }
                    break;
                case Permission.REQUEST_INSTALL_PACKAGES:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        return new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                    }
                    break;
                case Permission.WRITE_SETTINGS:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri);
                    }
                    break;
                case Permission.NOTIFICATION_SERVICE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                    }
                    break;
                default:
                    break;
            }
        }
        return getAppDetailsIntent();
    }

    private Intent getAppDetailsIntent() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireActivity().getPackageName(), null));
    }

    private void detach() {
        mStarted = true;
        mPageCallback = null;
        mCallback = null;
        mInterceptor = null;
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
