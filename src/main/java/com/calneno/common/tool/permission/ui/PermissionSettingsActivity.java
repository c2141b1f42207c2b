/*
 * Shows a list of permissions, each with its granted or denied state, an optional details link,
 * and a status label that opens the app's system settings page when tapped. The content comes from
 * a PermissionsInfo passed as an Intent extra by launch. When that extra is absent, the content is
 * built from a default permission set instead. getPermissionInfos maps each recognised permission
 * string to a display item. Tapping a status marks the list stale, and the next resume that is not
 * the first one re-binds every row, so each status is checked again after the user returns from
 * settings.
 */
package com.calneno.common.tool.permission.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.R;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.ui.AppActivity;
import com.calneno.common.util.AppUtils;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限列表页
 */
public abstract class PermissionSettingsActivity extends AppActivity implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Set in onCreate before setContentView. onToolbarCreated and onAfterSetContentView
     * dereference it with no null check, so they rely on it already being assigned.
     */
    private PermissionsInfo permissionsInfo;

    private RecyclerView recyclerView;

    /**
     * Set when the user leaves for the settings page and cleared on the next resume, so the list
     * is refreshed once per trip to settings.
     */
    private boolean shouldNotifyDataSetChanged;

    @Override
    protected boolean onCreateCommonAppBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra key must match the one written by launch, or the passed info is ignored and
        // the default list is shown.
        if (intent != null && intent.hasExtra("PermissionsInfo")) {
            permissionsInfo = (PermissionsInfo) intent.getSerializableExtra("PermissionsInfo");
        }
        if (permissionsInfo == null) {
            // The default is built with a null privacy URL, so every item has an empty url and
            // each row hides its details link.
            permissionsInfo = getDefaultPermissionInfos(this, null);
        }

        setContentView(R.layout.activity_permission_settings);
    }

    @Override
    protected void onToolbarCreated(@NonNull Toolbar toolbar) {
        super.onToolbarCreated(toolbar);
        mAppBarHelper.createDefaultCustomToolBar().setTitle(permissionsInfo.title);
    }

    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();
        ((TextView) findViewById(R.id.tipsTv)).setText(permissionsInfo.tips);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Adapter adapter = new Adapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The rows are backed by the list that permissionsInfo holds; that list is not copied
        // here.
        adapter.setData(permissionsInfo.permissionItems);
    }

    @Override
    protected void onPageResume(boolean isFirstResume) {
        super.onPageResume(isFirstResume);
        // The first resume is skipped because onAfterSetContentView has just bound fresh rows. On
        // later resumes, notifyDataSetChanged re-runs bind for each row, and bind queries the
        // granted state again.
        if (!isFirstResume && shouldNotifyDataSetChanged) {
            shouldNotifyDataSetChanged = false;
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Opens the system details page for this app's package, and if starting that throws, opens the
     * general settings screen instead. FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the
     * view's context is not an Activity.
     */
    protected void onClickSettings(View view, PermissionsInfo.PermissionItem item) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", view.getContext().getPackageName(), null));
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        }
    }

    /**
     * Called when a row's details link is tapped. It does nothing by default, so a subclass
     * overrides it to open the item's url.
     */
    protected void onClickUrl(View view, PermissionsInfo.PermissionItem item) {

    }

    /**
     * Final, so subclasses react to taps only through onClickSettings and onClickUrl. itemData[0]
     * is the item last bound to the tapped holder. The method dispatches on the id of the tapped
     * view.
     */
    @Override
    public final void onItemClick(View view, int position, Object... itemData) {
        if (view.getId() == R.id.arrowTv) {
            onClickSettings(view, (PermissionsInfo.PermissionItem) itemData[0]);
            // Set after onClickSettings returns, so even a fallback to the general settings screen
            // schedules a refresh on the next resume.
            shouldNotifyDataSetChanged = true;
        } else if (view.getId() == R.id.content2Tv) {
            onClickUrl(view, (PermissionsInfo.PermissionItem) itemData[0]);
        }
    }

    public static void launch(Context context, Class<? extends PermissionSettingsActivity> cls, PermissionsInfo permissionsInfo) {
        Intent intent = new Intent(context, cls);
        // Passing null leaves out the extra, so the opened activity falls back to
        // getDefaultPermissionInfos.
        if (permissionsInfo != null) {
            intent.putExtra("PermissionsInfo", permissionsInfo);
        }
        context.startActivity(intent);
    }

    /**
     * Builds one item per recognised permission, keeping the input order. Unrecognised strings are
     * skipped, and duplicates give duplicate rows: {CAMERA, "x", CAMERA} yields two camera items.
     * Every item gets the same privacyUrl. Names are a label plus a shared suffix, except for
     * notifications, which use a single string with no suffix.
     */
    public static PermissionsInfo getPermissionInfos(Context context, String[] permissions, String privacyUrl) {
        List<PermissionsInfo.PermissionItem> permissionItems = new ArrayList<>();
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                // Both storage permissions share one label. The item keeps whichever permission
                // string the caller passed, and bind checks that one.
                case Manifest.permission.READ_MEDIA_IMAGES:
                    //读写存储 read_media_images, READ_EXTERNAL_STORAGE
                    PermissionsInfo.PermissionItem storagePermissionItem = new PermissionsInfo.PermissionItem();
                    storagePermissionItem.name = context.getString(R.string.common_permission_storage) + context.getString(R.string.permission_suffix);
                    storagePermissionItem.permission = permission;
                    storagePermissionItem.url = privacyUrl;
                    permissionItems.add(storagePermissionItem);
                    break;
                case Manifest.permission.POST_NOTIFICATIONS:
                    //通知
                    PermissionsInfo.PermissionItem permissionItem = new PermissionsInfo.PermissionItem();
                    permissionItem.name = context.getString(R.string.common_permission_allow_notifications);
                    permissionItem.permission = permission;
                    permissionItem.url = privacyUrl;
                    permissionItems.add(permissionItem);
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    //电话
                    PermissionsInfo.PermissionItem phonePermissionItem = new PermissionsInfo.PermissionItem();
                    phonePermissionItem.name = context.getString(R.string.common_permission_phone) + context.getString(R.string.permission_suffix);
                    phonePermissionItem.permission = permission;
                    phonePermissionItem.url = privacyUrl;
                    permissionItems.add(phonePermissionItem);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    //麦克风
                    PermissionsInfo.PermissionItem audioPermissionItem = new PermissionsInfo.PermissionItem();
                    audioPermissionItem.name = context.getString(R.string.common_permission_microphone) + context.getString(R.string.permission_suffix);
                    audioPermissionItem.permission = permission;
                    audioPermissionItem.url = privacyUrl;
                    permissionItems.add(audioPermissionItem);
                    break;
                case Manifest.permission.CAMERA:
                    //相机
                    PermissionsInfo.PermissionItem cameraPermissionItem = new PermissionsInfo.PermissionItem();
                    cameraPermissionItem.name = context.getString(R.string.common_permission_camera) + context.getString(R.string.permission_suffix);
                    cameraPermissionItem.permission = permission;
                    cameraPermissionItem.url = privacyUrl;
                    permissionItems.add(cameraPermissionItem);
                    break;
                // Only coarse location is recognised, so ACCESS_FINE_LOCATION in the input
                // produces no row.
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    //定位信息
                    PermissionsInfo.PermissionItem locationPermissionItem = new PermissionsInfo.PermissionItem();
                    locationPermissionItem.name = context.getString(R.string.common_permission_location) + context.getString(R.string.permission_suffix);
                    locationPermissionItem.permission = permission;
                    locationPermissionItem.url = privacyUrl;
                    permissionItems.add(locationPermissionItem);
                    break;
            }
        }

        PermissionsInfo permissionsInfo = new PermissionsInfo();
        permissionsInfo.title = context.getString(R.string.permission_toolbar_title);
        // The tips string is formatted with the app name as its argument.
        permissionsInfo.tips = context.getString(R.string.permission_tips, AppUtils.getAppName());
        permissionsInfo.privacyUrl = privacyUrl;
        permissionsInfo.permissionItems = permissionItems;
        return permissionsInfo;
    }

    /**
     * Gives six rows in this order: notifications, phone, location, storage, camera, microphone.
     * Storage uses READ_MEDIA_IMAGES on API 33 and above, and READ_EXTERNAL_STORAGE below that.
     */
    public static PermissionsInfo getDefaultPermissionInfos(Context context, String privacyUrl) {
        return getPermissionInfos(context, new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, privacyUrl);
    }
    private static class Adapter extends BaseRecyclerAdapter<PermissionsInfo.PermissionItem> {

        Adapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Hands the base adapter's onItemClickListener to each holder, which attaches it to
            // the row's clickable views.
            return new Holder(R.layout.item_permission_settings, parent, onItemClickListener);
        }

        private static class Holder extends BaseRecyclerHolder<PermissionsInfo.PermissionItem> {

            private TextView titleTv, content1Tv, content2Tv, arrowTv;

            /**
             * The last item bound to this holder. The click lambdas are registered once but read
             * this field on each click, so a recycled holder reports its current item.
             */
            private PermissionsInfo.PermissionItem itemValue;

            Holder(int itemLayoutId, ViewGroup parent, OnItemClickListener listener) {
                super(itemLayoutId, parent, listener);
            }

            @Override
            public void initView() {
                titleTv = findViewById(R.id.titleTv);
                content1Tv = findViewById(R.id.content1Tv);
                content2Tv = findViewById(R.id.content2Tv);
                arrowTv = findViewById(R.id.arrowTv);
            }

            /**
             * Only arrowTv and content2Tv get listeners, so taps elsewhere on the row are not
             * dispatched. Both views must already be assigned by initView when this runs.
             */
            @Override
            protected void setOnItemClickListener(OnItemClickListener listener) {
                arrowTv.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(v, getLayoutPosition(), itemValue);
                    }
                });
                content2Tv.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(v, getLayoutPosition(), itemValue);
                    }
                });
            }

            @Override
            public void bind(Context context, int position, PermissionsInfo.PermissionItem item) {
                itemValue = item;

                titleTv.setText(item.name);
                if (TextUtils.isEmpty(item.url)) {
                    content2Tv.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(item.desc)) {
                        content1Tv.setVisibility(View.GONE);
                    } else {
                        content1Tv.setVisibility(View.VISIBLE);
                        content1Tv.setText(item.desc);
                    }
                } else {
                    content2Tv.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(item.urlText)) {
                        content2Tv.setText(context.getString(R.string.permission_details, item.name));
                        content1Tv.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(item.desc)) {
                            content1Tv.setText(R.string.permission_view_details);
                        } else {
                            content1Tv.setText(item.desc);
                        }
                    } else {
                        content2Tv.setText(item.urlText);
                        if (TextUtils.isEmpty(item.desc)) {
                            content1Tv.setVisibility(View.GONE);
                        } else {
                            content1Tv.setVisibility(View.VISIBLE);
                            content1Tv.setText(item.desc);
                        }
                    }
                }

                boolean isGranted;
                // POST_NOTIFICATIONS is checked through AppUtils.isNotificationEnabled, and every
                // other permission through ZPermission.isGranted.
                if (TextUtils.equals(item.permission, Manifest.permission.POST_NOTIFICATIONS)) {
                    isGranted = AppUtils.isNotificationEnabled();
                } else {
                    isGranted = ZPermission.isGranted(context, item.permission);
                }
                // arrowTv both shows the status and is the tap target that opens settings.
                arrowTv.setText(context.getString(isGranted ? R.string.permission_granted : R.string.permission_denied));
            }
        }

    }
}
