/*
 * Obtains pictures from the system camera, the system image picker, a chooser that combines both,
 * a subclass-supplied album screen or an ID-card camera, and delivers them as Uris to a
 * single-picture or multi-picture listener. Each get method stores one listener and clears the
 * other kind, requests permission, then starts an activity under one of the request codes. The
 * host must forward its results to onActivityResult, which sorts them by request code and reaches
 * handlePictureResult, the multi listener or cancel. mPictureFile is shared state: the camera and
 * chooser flows fill it before launch, and album results may overwrite it, so findPictureUri
 * follows the latest value.
 */
package com.calneno.common.tool.filesys;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calneno.common.R;
import com.calneno.common.framework.concurrent.IResultCallback;
import com.calneno.common.idcardcamera.camera.IDCardCamera;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.view.dialog.MenuDialog;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取图片, 打开相机、相册等
 * <p>
 * getPicture　 open Camera、Album or Chooser
 * getPictures　open Camera、Album or Chooser
 * <p>
 * 图片的路径可能是uri也可能不是uri
 * 如果要用 Glide 或者 {@link ImageUtils} 等加载的话最好用{@link #findPictureUri()}方法
 */
public class PictureChooser implements IFileChooser {
    /**
     * 从系统相机上获得图片
     */
    public static final int FROM_CAMERA = 0;
    /**
     * 从系统相册上获得图片
     */
    public static final int FROM_ALBUM = 1;
    /**
     * 从自定义相册上获得图片
     */
    public static final int FROM_ALBUM_CUSTOM = 2;
    /**
     * 从系统选择器上获得图片
     */
    public static final int FROM_CHOOSER = 3;
    /**
     * 从自定义选择器上获得图片
     */
    public static final int FROM_CHOOSER_CUSTOM = 4;

    /**
     * 从系统相册上获得单张图片
     */
    protected static final int ACTION_GET_PIC_FROM_ALBUM = 0x2041;
    /**
     * 从系统相册上获得多张图片
     */
    protected static final int ACTION_MULTI_PIC_FROM_ALBUM = 0x6DBE;
    /**
     * 从系统相机上获得图片
     */
    public static final int ACTION_GET_PIC_FROM_CAMERA = 0x5B73;
    /**
     * 从自定义相机上获得图片
     */
    public static final int ACTION_GET_PIC_FROM_CUSTOM_CAMERA = 0xABA5;
    /**
     * 从选择器上获得图片
     */
    protected static final int ACTION_GET_PIC_FROM_CHOOSER = 0xBE8D;

    /**
     * 未选择时选项
     */
    public static final int MODIFY_OPTION_DEFAULT = PictureChooser.MODIFY_OPTION_REPICK | PictureChooser.MODIFY_OPTION_REMOVE;
    /**
     * 选择照片预览
     */
    public static final int MODIFY_OPTION_PREVIEW = 1 << 0;
    /**
     * 重新选择
     */
    public static final int MODIFY_OPTION_REPICK = 1 << 1;
    /**
     * 删除选择的照片
     */
    public static final int MODIFY_OPTION_REMOVE = 1 << 2;
    /**
     * get picture source from user call
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    /**
     * The host activity, used for permission requests, launching activities and showing dialogs;
     * every flow relies on it.
     */
    protected Activity mActivity;
    /**
     * The latest picture file. It is created by mGenerator before the camera or chooser starts, or
     * it is set from album results that carry a path. Under scoped storage it may hold a relative
     * path such as DCIM/name.
     */
    public File mPictureFile;
    /**
     * The get methods set at most one of these two listeners, so results and cancel notices reach
     * a single caller.
     */
    protected SinglePictureListener mSingleListener;
    protected MultiPictureListener mMultiListener;

    /**
     * 照片生成器, 改变照片路径
     */
    protected FileGenerator mGenerator = context -> {
        String picName = ImageUtils.imageNameForCamera();
        if (AppDirUtils.isScopedStorage()) {
            return new File(Environment.DIRECTORY_DCIM, picName);
        } else {
            File dirPic = AppDirUtils.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            return new File(dirPic, picName);
        }
    };

    /**
     * use custom camera, see method {@link IDCardCamera}
     */
    private boolean mUseCustomCamera;

    /**
     * 自定义构造方法
     */
    public PictureChooser(Activity activity) {
        mActivity = activity;
    }

    /**
     * Called on each camera or chooser launch to decide where the camera writes; setFileGenerator
     * replaces the default.
     */
    public interface FileGenerator {
        File newFile(Context context);
    }

    /**
     * 根据照片文件名查找对应的 content Uri
     */
    public Uri findPictureUri() {
        // The lookup goes by file name only, so it finds the picture only once the media store has
        // an entry with that name. It returns null before any picture file has been set.
        if (mPictureFile != null) {
            return ImageUtils.findContentUri(mPictureFile.getName());
        }
        return null;
    }

    /**
     * 设置照片文件生成器
     *
     * @param generator 文件生成器
     */
    public PictureChooser setFileGenerator(FileGenerator generator) {
        // Returns this so the call can be chained after the constructor; it affects only launches
        // made afterwards.
        mGenerator = generator;
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancellation is checked before the request code, so a cancelled result for any request
        // code reaches cancel().
        if (resultCode == Activity.RESULT_CANCELED) {
            cancel();
            return;
        }
        Uri uri = null;
        if (requestCode == ACTION_GET_PIC_FROM_CHOOSER) {
            // The camera writes to its output file, so a chooser result from the camera may carry
            // no Intent or no data Uri.
            uri = data == null ? null : data.getData();
            Uri pictureTag = findPictureUri();
            boolean isCamera = false;    //是否来自相机
            if (pictureTag != null) {
                if (uri != null) {
                    // 返回的 uri 最后一段为拍照图片的 id 时视为拍照
                    long pictureId = ContentUris.parseId(pictureTag);
                    // The camera picture's content Uri, for example one ending in /42, gives id
                    // 42. A returned Uri whose last segment is "42" counts as the camera, and any
                    // other Uri counts as the album. If the picture file is not in the media
                    // store, pictureTag is null and the result is treated as an album pick.
                    isCamera = String.valueOf(pictureId).equals(uri.getLastPathSegment());
                } else {
                    isCamera = true;
                }
            }
            //修正requestCode
            if (isCamera) {
                requestCode = ACTION_GET_PIC_FROM_CAMERA;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && data != null && data.getClipData() != null) {
                requestCode = ACTION_MULTI_PIC_FROM_ALBUM;
            } else {
                requestCode = ACTION_GET_PIC_FROM_ALBUM;
            }
        }
        // Single album pick. The path is resolved from the Uri when it can be, and otherwise taken
        // from the first "param_data" entry a custom album returns.
        if (requestCode == ACTION_GET_PIC_FROM_ALBUM) {
            if (data != null) {
                uri = data.getData();
                if (uri != null) {
                    //优先用 uri 获取文件
                    String path = ImageUtils.getAlbumPhotoPath(mActivity, uri);
                    if (!TextUtils.isEmpty(path)) {
                        mPictureFile = new File(path);
                    }
                } else {
                    // Only the first entry is used, even when the array holds several.
                    String[] paths = data.getStringArrayExtra("param_data");
                    if (paths != null && paths.length > 0) {
                        String entry = paths[0];
                        try {
                            Uri entryUri = Uri.parse(entry);
                            String scheme = entryUri.getScheme();
                            // A content entry becomes the Uri. File and plain-path entries only
                            // set mPictureFile, which leaves uri null for the listener.
                            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
                                uri = entryUri;
                            } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                                mPictureFile = new File(entryUri.getPath());
                            } else {
                                mPictureFile = new File(entry);
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }
            }
            // uri may be null here; the caller can then use mPictureFile or findPictureUri.
            handlePictureResult(false, uri);

        } else if (requestCode == ACTION_MULTI_PIC_FROM_ALBUM) {
            // Stays null when the Intent carries nothing usable; a multi listener then receives
            // null rather than an empty list.
            List<Uri> results = null;
            if (data != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && data.getClipData() != null) {
                    results = new ArrayList<>();
                    for (int i = 0; i < data.getClipData().getItemCount(); ++i) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        uri = item.getUri();
                        results.add(uri);
                    }
                } else if (data.getData() != null) {
                    results = new ArrayList<>();
                    uri = data.getData();
                    results.add(uri);
                } else {
                    // Entries from a custom album. Content entries are kept as they are; the
                    // others are turned into content Uris through mPictureFile.
                    String[] paths = data.getStringArrayExtra("param_data");
                    if (paths != null && paths.length > 0) {
                        results = new ArrayList<>();
                        for (int i = 0; i < paths.length; i++) {
                            String entry = paths[i];
                            try {
                                Uri entryUri = Uri.parse(entry);
                                String scheme = entryUri.getScheme();
                                if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
                                    results.add(entryUri);
                                } else {
                                    if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                                        // Each non-content entry overwrites mPictureFile, so after
                                        // the loop it holds the last such entry. findPictureUri
                                        // turns it into a content Uri, falling back to the parsed
                                        // entry.
                                        mPictureFile = new File(entryUri.getPath());
                                    } else {
                                        mPictureFile = new File(entry);
                                    }
                                    Uri pictureUri = findPictureUri();
                                    if (pictureUri != null) {
                                        results.add(pictureUri);
                                    } else if (entryUri != null) {
                                        results.add(entryUri);
                                    }
                                }
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    }
                }
            }
            // On the chooser path a single-listener caller with ClipData data reaches here too; it
            // gets the first picture.
            if (mMultiListener != null) {
                mMultiListener.onGetPictureSuccess(false, results);
            } else {
                // A single listener gets the first Uri, or null when nothing was returned.
                handlePictureResult(false, results == null || results.isEmpty() ? null : results.get(0));
            }
        } else if (requestCode == ACTION_GET_PIC_FROM_CAMERA) {
            // mPictureFile must have been set by goCamera or goChooser before launch; this branch
            // reads it without a null check.
            final String path = mPictureFile.getPath();
            // A relative path such as DCIM/name becomes the external storage directory joined with
            // DCIM/name; an absolute path is used as it is.
            String cameraPath = path.charAt(0) == File.separatorChar ? path : new File(AppDirUtils.getExternalStorageDir(), path).getPath();
            // Scanning registers the new photo with the media store, and the scan's Uri is what
            // the listener receives. The SinglePictureListener docs cover a null Uri here.
            MediaScannerConnection.scanFile(Utils.getContext(), new String[]{cameraPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Posted to the UI thread so listeners run there whatever thread the scan
                    // reports on.
                    mActivity.runOnUiThread(() -> handlePictureResult(true, uri));
                }
            });
        } else if (requestCode == ACTION_GET_PIC_FROM_CUSTOM_CAMERA) {
            // Unlike the other branches, data is not null-checked here. A single listener gets the
            // first picture.
            ArrayList<String> paths = data.getStringArrayListExtra("param_data");
            // A missing or empty list calls no listener at all.
            if (paths != null && paths.size() > 0) {
                List<Uri> uris = new ArrayList<>();
                for (int i = 0; i < paths.size(); i++) {
                    String entry = paths.get(i);
                    try {
                        Uri entryUri = Uri.parse(entry);
                        String scheme = entryUri.getScheme();
                        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
                            uris.add(entryUri);
                        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                            uris.add(entryUri);
                        } else {
                            // Plain paths are wrapped as file Uris; content and file Uris are kept
                            // as they are.
                            uris.add(Uri.fromFile(new File(entry)));
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
                if (mMultiListener != null) {
                    mMultiListener.onGetPictureSuccess(true, uris);
                } else {
                    handlePictureResult(true, uris.isEmpty() ? null : uris.get(0));
                }
            }
        }
    }

    public interface SinglePictureListener {

        /**
         * @param uri 拍摄未获取到拍照的图片时为null, 请用{@link PictureChooser#findPictureUri()}获取拍摄图片的Uri
         */
        void onGetPictureSuccess(boolean fromCamera, Uri uri);
    }

    /**
     * A null title is passed on to the chooser flows.
     */
    public void getPicture(@Type int type, SinglePictureListener listener) {
        getPicture(null, type, listener);
    }

    /**
     * 当用户通过相机|相册获取图片后,会回调以下方法来处理
     */
    public void getPicture(String title, @Type int type, SinglePictureListener listener) {
        // Clearing the multi listener makes results and cancel go only to this caller.
        mSingleListener = listener;
        mMultiListener = null;
        if (type == FROM_CAMERA) {
            goCamera();
        } else if (FROM_ALBUM == type) {
            goAlbum(false);
        } else if (FROM_ALBUM_CUSTOM == type) {
            // selectType 1 selects the single-pick request code in goAlbum, so one picture comes
            // back.
            goAlbum(1, 0);
        } else if (FROM_CHOOSER == type) {
            goChooser(title, false);
        } else if (FROM_CHOOSER_CUSTOM == type) {
            goChooser2(title, 1, 0);
        }
    }

    public interface MultiPictureListener {
        void onGetPictureSuccess(boolean fromCamera, List<Uri> uris);
    }

    public void getPictures(@Type int type, int selectType, int selectMax, final MultiPictureListener listener) {
        getPictures(null, type, selectType, selectMax, listener);
    }

    /**
     * selectType and selectMax are used only by the custom album and custom chooser flows.
     * FROM_CAMERA still yields one picture, wrapped in a one-item list by handlePictureResult.
     */
    public void getPictures(String title, @Type int type, int selectType, int selectMax, final MultiPictureListener listener) {
        mMultiListener = listener;
        mSingleListener = null;
        if (type == FROM_CAMERA) {
            goCamera();
        } else if (FROM_ALBUM == type) {
            goAlbum(true);
        } else if (FROM_ALBUM_CUSTOM == type) {
            goAlbum(selectType, selectMax);
        } else if (FROM_CHOOSER == type) {
            goChooser(title, true);
        } else if (FROM_CHOOSER_CUSTOM == type) {
            goChooser2(title, selectType, selectMax);
        }
    }

    /**
     * 直接返回自定义相册
     *
     * @param selectType   选择类型, 1 为单选
     * @param selectCount  选择图片数目
     * @param isCanPreview 是否可以预览
     * @param isCamera     是否显示相机入口
     * @param showTitle    显示的标题 不显示传null
     * @param btnTitle     按钮显示的文件
     */
    public void getPicturesFromCustomAlbum(int selectType, int selectCount, boolean isCanPreview, boolean isCamera, String showTitle, String btnTitle, final MultiPictureListener listener) {
        // Unlike getPictures, this flow always goes to the subclass album intent, with all of its
        // display options.
        mMultiListener = listener;
        mSingleListener = null;
        goAlbum(selectType, selectCount, isCanPreview, isCamera, showTitle, btnTitle);
    }

    public interface ModifyPictureListener {
        void onPictureOption(int option, ImageView imageView);
    }

    /**
     * Uses MODIFY_OPTION_DEFAULT, so the menu offers repick and remove but not preview.
     */
    public void modifyPicture(ImageView imageView, final ModifyPictureListener listener) {
        modifyPicture(MODIFY_OPTION_DEFAULT, imageView, listener);
    }

    /**
     * The labels and option flags are built as parallel lists, so a menu position maps back to its
     * flag. With the default 2|4 = 6, bit 1 is clear and the menu shows repick and remove; tapping
     * position 1 reports MODIFY_OPTION_REMOVE (4).
     */
    public void modifyPicture(int option, final ImageView imageView, final ModifyPictureListener listener) {
        List<String> list = new ArrayList<>();
        final List<Integer> opts = new ArrayList<>();
        if ((option & MODIFY_OPTION_PREVIEW) == MODIFY_OPTION_PREVIEW) {
            list.add("预览照片");
            opts.add(MODIFY_OPTION_PREVIEW);
        }
        if ((option & MODIFY_OPTION_REPICK) == MODIFY_OPTION_REPICK) {
            list.add("重新选择");
            opts.add(MODIFY_OPTION_REPICK);
        }
        if ((option & MODIFY_OPTION_REMOVE) == MODIFY_OPTION_REMOVE) {
            list.add("删除");
            opts.add(MODIFY_OPTION_REMOVE);
        }
        MenuDialog dialog = new MenuDialog(mActivity);
        dialog.setMenuText(list).setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuDialog menuDialog, int position) {
                listener.onPictureOption(opts.get(position), imageView);
            }
        }).show();
    }


    protected void goCamera() {
        // Camera permission is requested first. The custom camera skips mGenerator and
        // mPictureFile entirely.
        ZPermission.with(mActivity).permission(Manifest.permission.CAMERA).onGranted(data -> {
            if (mUseCustomCamera) {
                goCustomCamera();
            } else {
                try {
                    // The file is created before launch because the camera-result branch reads
                    // mPictureFile. Any failure here, such as no camera activity, shows a toast
                    // and calls cancel().
                    mPictureFile = mGenerator.newFile(mActivity);
                    final Intent cameraIntent = IntentUtils.camera(mPictureFile);
                    mActivity.startActivityForResult(cameraIntent, ACTION_GET_PIC_FROM_CAMERA);
                } catch (Exception e) {
                    ToastUtils.showShort(mActivity.getString(R.string.common_permission_camera_failed));
                    cancel();
                }
            }
        }).onDenied((denyPermission, denyAlways) -> cancel()).request();
    }

    /**
     * Opens the ID-card camera without requesting permission itself; its results are handled when
     * they come back under the custom-camera request code.
     */
    public void goCustomCamera() {
        IDCardCamera.create(mActivity)
                // 开启预览
                .openCamera(1);
    }

    protected void goAlbum(final boolean multiple) {
        ZPermission.with(mActivity).permissionForImage().onGranted(data -> {
            try {
                final int requestCode = multiple ? ACTION_MULTI_PIC_FROM_ALBUM : ACTION_GET_PIC_FROM_ALBUM;
                Intent intent;
                // A multiple pick uses GET_CONTENT with EXTRA_ALLOW_MULTIPLE; a single pick uses
                // the plain image picker. The request code follows the same flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && multiple) {
                    intent = IntentUtils.getContent("image/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                } else {
                    intent = IntentUtils.imagePick();
                }
                mActivity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                ToastUtils.showShort(mActivity.getString(R.string.common_permission_album_failed));
                cancel();
            }
        }).onDenied((denyPermission, denyAlways) -> cancel()).request();
    }

    protected void goAlbum(final int selectType, final int selectMax) {
        ZPermission.with(mActivity).permissionForImage().onGranted(data -> {
            final Intent intent = getCustomAlbumIntent(mActivity, selectType, selectMax, false, false, null, null);
            // The exception is thrown inside the permission callback, not from goAlbum, and only
            // when no subclass supplies an intent.
            if (intent == null) {
                throw new UnsupportedOperationException("Please override the method getCustomAlbumIntent() and return a not null Activity Intent");
            }
            try {
                // selectType 1 uses the single-pick code and any other value uses the multi-pick
                // code; for example selectType 2 with selectMax 9 goes through the multi branch.
                int requestCode = selectType == 1 ? ACTION_GET_PIC_FROM_ALBUM : ACTION_MULTI_PIC_FROM_ALBUM;
                mActivity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                ToastUtils.showShort(mActivity.getString(R.string.common_permission_album_failed));
                cancel();
            }
        }).onDenied((denyPermission, denyAlways) -> cancel()).request();
    }

    /**
     * 跳转到自定义相册
     *
     * @param selectType   选择类型, 1 为单选
     * @param selectMax    选择图片数目
     * @param isCanPreview 是否可以预览
     * @param isCamera     是否显示相机入口
     * @param showTitle    显示的标题 不显示传null
     * @param btnTitle     按钮显示的文件
     */
    protected void goAlbum(final int selectType, final int selectMax,
                           final boolean isCanPreview, final boolean isCamera, final String showTitle, final String btnTitle) {
        ZPermission.with(mActivity).permissionForImage().onGranted(data -> {
            // Same as the two-argument goAlbum, but the display options are passed through to the
            // subclass intent.
            final Intent intent = getCustomAlbumIntent(mActivity, selectType, selectMax, isCanPreview, isCamera, showTitle, btnTitle);
            if (intent == null) {
                throw new UnsupportedOperationException("Please override the method getCustomAlbumIntent() and return a not null Activity Intent");
            }
            try {
                int requestCode = selectType == 1 ? ACTION_GET_PIC_FROM_ALBUM : ACTION_MULTI_PIC_FROM_ALBUM;
                mActivity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                ToastUtils.showShort(mActivity.getString(R.string.common_permission_album_failed));
                cancel();
            }
        }).onDenied((denyPermission, denyAlways) -> cancel()).request();
    }

    /**
     * 跳转到自定义相册
     */
    protected Intent getCustomAlbumIntent(final Context context, final int selectType, final int selectMax,
                                          final boolean isCanPreview, final boolean isCamera, final String showTitle, final String btnTitle) {
        // Returns null unless a subclass overrides it, which makes every custom album flow throw.
        return null;
    }

    protected void goChooser(String title, boolean multiple) {
        // Camera permission is required even if the user then picks from the gallery, because the
        // camera is one of the chooser's options.
        ZPermission.with(mActivity).permission(Manifest.permission.CAMERA).onGranted(data -> {
            try {
                // The file is created first so that the chooser-result branch can recognise a
                // camera result through findPictureUri.
                mPictureFile = mGenerator.newFile(mActivity);
                Intent cameraIntent = IntentUtils.camera(mPictureFile);
                Intent selectPicture = IntentUtils.getContent("image/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && multiple) {
                    selectPicture.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                // The content picker is the chooser's main target, and the camera intent is added
                // to it as an extra initial option.
                Intent intent = Intent.createChooser(selectPicture, title);
                Parcelable[] extraIntents = {cameraIntent};
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                mActivity.startActivityForResult(intent, ACTION_GET_PIC_FROM_CHOOSER);
            } catch (Exception e) {
                ToastUtils.showShort(mActivity.getString(R.string.common_permission_camera_failed));
                cancel();
            }
        }).onDenied((denyPermission, denyAlways) -> cancel()).request();
    }

    protected void goChooser2(final String title, final int selectType, final int selectMax) {
        MenuDialog dialog = new MenuDialog(mActivity);
        dialog.setTitle(title);
        // Position 1 opens the custom album; every other position opens the camera.
        dialog.setMenuText(mActivity.getResources().getStringArray(R.array.pick_image_options)).setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuDialog menuDialog, int position) {
                if (position == 1) {
                    goAlbum(selectType, selectMax);
                } else {
                    goCamera();
                }
            }
        });
        // Dismissing the menu counts as a cancel.
        dialog.setOnCancelListener(dialog1 -> cancel());
        dialog.show();
    }

    /**
     * A single listener takes priority. For multi listeners the list may hold one null Uri.
     */
    private void handlePictureResult(boolean isCamera, Uri uri) {
        if (mSingleListener != null) {
            mSingleListener.onGetPictureSuccess(isCamera, uri);
            return;
        } else if (mMultiListener != null) {
            List<Uri> uris = new ArrayList<>();
            uris.add(uri);
            mMultiListener.onGetPictureSuccess(isCamera, uris);
        }
    }

    /**
     * Listeners that implement this variant also receive cancel notices.
     */
    public interface SinglePictureListener2 extends SinglePictureListener {
        void onGetPictureCancel();
    }

    public interface MultiPictureListener2 extends MultiPictureListener {
        void onGetPictureCancel();
    }

    /**
     * The instanceof checks are false for null, so plain listeners get no cancel notice, and only
     * whichever listener is currently set is told.
     */
    protected void cancel() {
        if (mSingleListener != null && mSingleListener instanceof SinglePictureListener2) {
            ((SinglePictureListener2) mSingleListener).onGetPictureCancel();
        }
        if (mMultiListener != null && mMultiListener instanceof MultiPictureListener2) {
            ((MultiPictureListener2) mMultiListener).onGetPictureCancel();
        }
    }

    @Override
    public void openPickFile(String mimeType, boolean multipleChoice, IResultCallback<Uri[]> callback) {

    }

    /**
     * Takes effect at the next goCamera call, including camera picks from goChooser2.
     */
    public void setUseCustomCamera(boolean useCustomCamera) {
        mUseCustomCamera = useCustomCamera;
    }

    public boolean getUseCustomCamera() {
        return mUseCustomCamera;
    }
}
