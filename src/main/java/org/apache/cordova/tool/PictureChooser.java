/*
 * Launches camera, album, system chooser or menu-driven pickers through a Cordova plugin, so that
 * cordova.startActivityForResult delivers the result to that plugin's onActivityResult. Each
 * public entry point falls back to the inherited overload when the plugin is null. Otherwise it
 * stores the given single or multi listener, clears the other, and dispatches on the type
 * constant. Every go* method requests its permission through ZPermission before launching. A
 * denial, or an exception while launching, ends in cancel(), and the request code tells the result
 * handling which source and selection mode was used.
 */
package org.apache.cordova.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.view.dialog.MenuDialog;
import com.calneno.rce.R;

import org.apache.cordova.CordovaPlugin;

public class PictureChooser extends com.calneno.common.tool.filesys.PictureChooser {

    public PictureChooser(Activity activity) {
        super(activity);
    }

    /**
     * 获取一张图片
     *
     * @param title             标题
     * @param type              照片来源 0：相机，1：相册，2：自定义相册，3：选择器(相机+相册)，4:选择器2(相机+自定义相册)
     * @param singlePictureList 结果回调
     */
    public void getPicture(CordovaPlugin plugin, String title, int type, SinglePictureListener singlePictureList) {
        // A null plugin routes to the inherited overload, which does not involve Cordova.
        if (plugin == null) {
            getPicture(title, type, singlePictureList);
            return;
        }
        // Only one listener is active at a time, so a multi listener from an earlier call cannot
        // receive this result.
        mSingleListener = singlePictureList;
        mMultiListener = null;
        // A type outside the five constants stores the listener but launches nothing and does not
        // call cancel().
        if (FROM_CAMERA == type) {
            goCamera(plugin);
        } else if (FROM_ALBUM == type) {
            goAlbum(plugin, false);
        } else if (FROM_ALBUM_CUSTOM == type) {
            //批量类型为单选，选择最大数量为0
            goAlbum(plugin, 1, 0);
        } else if (FROM_CHOOSER == type) {
            goChooser(plugin, title, false);
        } else if (FROM_CHOOSER_CUSTOM == type) {
            // 1 means single choice and maxCount 0 as in the custom album branch; the camera or
            // album is chosen in a dialog.
            goChooser2(plugin, title, 1, 0);
        }
    }

    /**
     * 获取一张或多张图片
     *
     * @param title               标题
     * @param type                照片来源 0：相机，1：相册，2：自定义相册，3：选择器(相机+相册)，4:选择器2(相机+自定义相册)
     * @param singleOrMultiChoice 批量类型
     * @param maxCount            选择最大数量
     * @param multiPictureListener  回调
     */
    public void getPictures(CordovaPlugin plugin, String title, int type, int singleOrMultiChoice, int maxCount, MultiPictureListener multiPictureListener) {
        if (plugin == null) {
            getPictures(title, type, singleOrMultiChoice, maxCount, multiPictureListener);
            return;
        }
        mMultiListener = multiPictureListener;
        mSingleListener = null;
        if (FROM_CAMERA == type) {
            // The camera path ignores singleOrMultiChoice and maxCount.
            goCamera(plugin);
        } else if (FROM_ALBUM == type) {
            // The system album gets only the multi-select flag; maxCount is not passed on.
            goAlbum(plugin, true);
        } else if (FROM_ALBUM_CUSTOM == type) {
            goAlbum(plugin, singleOrMultiChoice, maxCount);
        } else if (FROM_CHOOSER == type) {
            goChooser(plugin, title, true);
        } else if (FROM_CHOOSER_CUSTOM == type) {
            goChooser2(plugin, title, singleOrMultiChoice, maxCount);
        }
    }

    /**
     * 从自定义相册获取图片
     *
     * @param singleOrMultiChoice 批量类型
     * @param maxCount            选择最大数量
     * @param showCamera          是否显示相机功能
     * @param showImage           是否显示图片浏览功能
     * @param title               标题
     * @param defImgGroup         默认显示的图片分组
     */
    public void getPicturesFromCustomAlbum(CordovaPlugin plugin, int singleOrMultiChoice, int maxCount, boolean showCamera, boolean showImage, String title, String defImgGroup, MultiPictureListener multiPictureListener) {
        if (plugin == null) {
            getPicturesFromCustomAlbum(singleOrMultiChoice, maxCount, showCamera, showImage, title, defImgGroup, multiPictureListener);
            return;
        }
        mMultiListener = multiPictureListener;
        mSingleListener = null;
        // Shows the custom album directly with all its display options, with no type dispatch.
        goAlbum(plugin, singleOrMultiChoice, maxCount, showCamera, showImage, title, defImgGroup);
    }

    protected void goCamera(CordovaPlugin plugin) {
        //动态申请拍照相关权限
        ZPermission.with(mActivity)
                .permission(Manifest.permission.CAMERA)
                .onGranted(permissions -> {
                    try {
                        // The target file is created and kept in mPictureFile before the intent is
                        // built; any failure in creating it or launching shows the camera-failure
                        // toast and calls cancel().
                        mPictureFile = mGenerator.newFile(mActivity);
                        Intent intent = IntentUtils.camera(mPictureFile);
                        plugin.cordova.startActivityForResult(plugin, intent, ACTION_GET_PIC_FROM_CAMERA);
                    } catch (Exception e) {
                        ToastUtils.showShort(mActivity.getString(R.string.common_permission_camera_failed));
                        cancel();
                    }
                })
                .onDenied((permissions, forever) -> cancel())
                .request();
    }

    protected void goAlbum(CordovaPlugin plugin, boolean multichoice) {
        //动态申请相册相关权限
        ZPermission.with(mActivity)
                .permissionForImage()
                .onGranted(permissions -> {
                    try {
                        // The request code follows multichoice, so the result handling knows
                        // whether to expect one image or several.
                        int action = multichoice ? ACTION_MULTI_PIC_FROM_ALBUM : ACTION_GET_PIC_FROM_ALBUM;
                        Intent intent;
                        // From Android 13 the system photo picker is used; it allows multiple
                        // selection only when multichoice is set, as the request code does.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multichoice);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && multichoice) {
                            //选择多张，需要手机系统版本不低于 Android 4.3
                            intent = IntentUtils.getContent("image/*");
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        } else {
                            // Below Android 13 without multichoice, or multichoice below Android
                            // 4.3, the single-image pick intent is used.
                            intent = IntentUtils.imagePick();
                        }
                        plugin.cordova.startActivityForResult(plugin, intent, action);
                    } catch (Exception e) {
                        ToastUtils.showShort(mActivity.getString(R.string.common_permission_album_failed));
                        cancel();
                    }
                })
                .onDenied((permissions, forever) -> cancel())
                .request();
    }

    protected void goAlbum(CordovaPlugin plugin, int singleOrMultiChoice, int maxCount) {
        //动态申请相册相关权限
        ZPermission.with(mActivity)
                .permissionForImage()
                .onGranted(permissions -> {
                    try {
                        // No camera or image-view options, and no title or default group, in this
                        // overload.
                        Intent intent = getCustomAlbumIntent(mActivity, singleOrMultiChoice, maxCount, false, false, null, null);
                        if (intent == null) {
                            // Thrown inside the try, so a missing custom album intent also ends in
                            // the album-failure toast and cancel().
                            throw new UnsupportedOperationException("Please override the method getCustomAlbumIntent() and return a not null Activity Intent");
                        }
                        // Only 1 counts as single choice; 0, 2 or any other value uses the
                        // multi-image request code.
                        int action = 1 == singleOrMultiChoice ? ACTION_GET_PIC_FROM_ALBUM : ACTION_MULTI_PIC_FROM_ALBUM;
                        plugin.cordova.startActivityForResult(plugin, intent, action);
                    } catch (Exception e) {
                        ToastUtils.showShort(mActivity.getString(R.string.common_permission_album_failed));
                        cancel();
                    }
                })
                .onDenied((permissions, forever) -> cancel())
                .request();
    }

    protected void goAlbum(CordovaPlugin plugin, int singleOrMultiChoice, int maxCount, boolean showCamera, boolean showImage, String title, String defImgGroup) {
        //动态申请相册相关权限
        ZPermission.with(mActivity)
                .permissionForImage()
                .onGranted(permissions -> {
                    // Here the intent lookup and null check sit outside the try, so this exception
                    // is not turned into a toast and cancel().
                    Intent intent = getCustomAlbumIntent(mActivity, singleOrMultiChoice, maxCount, showCamera, showImage, title, defImgGroup);
                    if (intent == null) {
                        throw new UnsupportedOperationException("Please override the method getCustomAlbumIntent() and return a not null Activity Intent");
                    }
                    try {
                        int action = 1 == singleOrMultiChoice ? ACTION_GET_PIC_FROM_ALBUM : ACTION_MULTI_PIC_FROM_ALBUM;
                        plugin.cordova.startActivityForResult(plugin, intent, action);
                    } catch (Exception e) {
                        ToastUtils.showShort(mActivity.getString(R.string.common_permission_album_failed));
                        cancel();
                    }
                })
                .onDenied((permissions, forever) -> cancel())
                .request();
    }

    protected void goChooser(CordovaPlugin plugin, String title, boolean multichoice) {
        //动态申请拍照相关权限
        ZPermission.with(mActivity)
                .permission(Manifest.permission.CAMERA)
                .onGranted(permissions -> {
                    try {
                        // The camera file is created even if the user then picks from the gallery.
                        mPictureFile = mGenerator.newFile(mActivity);
                        Intent captureIntent = IntentUtils.camera(mPictureFile);
                        Intent galleryIntent = IntentUtils.getContent("image/*");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && multichoice) {
                            //选择多张，需要手机系统版本不低于 Android 4.3
                            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        }
                        // The gallery content intent is the chooser's main target and the camera
                        // intent is added as an extra option, so both return under one request
                        // code, ACTION_GET_PIC_FROM_CHOOSER.
                        Intent chooserIntent = Intent.createChooser(galleryIntent, title);
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
                        plugin.cordova.startActivityForResult(plugin, chooserIntent, ACTION_GET_PIC_FROM_CHOOSER);
                    } catch (Exception e) {
                        ToastUtils.showShort(mActivity.getString(R.string.common_permission_camera_failed));
                        cancel();
                    }
                })
                .onDenied((permissions, forever) -> cancel())
                .request();
    }

    protected void goChooser2(CordovaPlugin plugin, String title, int singleOrMultiChoice, int maxCount) {
        // Shows a menu of the pick_image_options strings; permission is requested only after a
        // choice, inside goAlbum or goCamera, and dismissing the dialog calls cancel().
        MenuDialog dialog = new MenuDialog(mActivity);
        dialog.setTitle(title);
        dialog.setMenuText(mActivity.getResources().getStringArray(R.array.pick_image_options))
                .setOnItemClickListener((d, position) -> {
                    // Position 1 opens the custom album with the given count limits; position 0 or
                    // any other position opens the camera.
                    if (position == 1) {
                        goAlbum(plugin, singleOrMultiChoice, maxCount);
                    } else {
                        goCamera(plugin);
                    }
                });
        dialog.setOnCancelListener(d -> cancel());
        dialog.show();
    }
}
