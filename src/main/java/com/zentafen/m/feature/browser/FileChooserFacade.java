/*
 * Routes a web page's file-input request to a picture chooser, a video recorder or a generic file
 * picker, and returns the chosen Uris through WebView ValueCallbacks. checkPickType maps the
 * accept type and capture flag to one of three paths. The image paths compress each picked image
 * into an app directory and return file Uris of the copies, falling back to the original Uri when
 * no copy exists. The other paths rewrite a Uri to a file Uri when a local path can be resolved.
 * Both choosers are created lazily and share the activity, and the host passes activity results
 * through onActivityResult.
 */
package com.zentafen.m.feature.browser;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.zentafen.m.tool.image.PictureChooser;
import com.calneno.common.framework.concurrent.IResultCallback;
import com.calneno.common.tool.filesys.FileChooser;
import com.calneno.common.tool.filesys.IFileChooser;
import com.calneno.common.tool.image.AsyncCompressImageFileTask;
import com.calneno.common.tool.image.AsyncCompressMultiImageFilesTask;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageUtils;

import java.io.File;
import java.util.List;

import org.apache.cordova.browser.ui.XSystemWebView;

public class FileChooserFacade implements IFileChooser {

    /**
     * These three values are the results checkPickType can return.
     */
    public final static int TYPE_IMAGE = 1;
    public final static int TYPE_VIDEO_RECORD = 2;
    public final static int TYPE_FILE = 3;
    private FragmentActivity mActivity;
    private XSystemWebView mWebView;
    /**
     * Null until the first image request, and then reused, so onActivityResult reaches the same
     * instance that started the pick.
     */
    private PictureChooser pictureChooser;
    private FileChooser fileChooser;

    /**
     * Instances are built only through newInstance, which sets the activity and web view.
     */
    private FileChooserFacade() {
    }

    public static FileChooserFacade newInstance(FragmentActivity activity, XSystemWebView webView) {
        FileChooserFacade facade = new FileChooserFacade();
        facade.mActivity = activity;
        facade.mWebView = webView;
        return facade;
    }

    /**
     * 检查选择类型
     */
    private int checkPickType(String acceptType, boolean capture) {
        if (acceptType != null) { // 询问类型
            if (acceptType.startsWith("image/")) {
                return TYPE_IMAGE;
            } else if (acceptType.startsWith("video/")) {
                if (capture) {
                    return TYPE_VIDEO_RECORD;
                }
            }
        }
        return TYPE_FILE;
    }

    /**
     * 选择单个文件
     * <p>
     * image --> 选择图片
     * video 且允许即时拍摄 --> 录制视频
     * 其他情况 (包括参数为空) --> 选择文件
     *
     * @param acceptType     类型 (为 video 才可以录制)
     * @param capture        是否允许即时拍摄
     * @param allowMultiple  是否允许多选
     * @param callback       回调
     */
    public void chooseFileFromWeb(String acceptType, boolean capture, boolean allowMultiple, ValueCallback<Uri> callback) {
        // Only the file path passes allowMultiple on to the picker.
        int pickType = checkPickType(acceptType, capture);
        if (TYPE_IMAGE == pickType) { // 选择图片
            chooseImageFromWeb(callback);
        } else if (TYPE_VIDEO_RECORD == pickType) {
            getFileChooser().openVideoRecord(uris -> {
                // The single-value callback receives only the first Uri. It gets null when nothing
                // was picked, so the page is always answered on cancel.
                Uri[] uriArr = handleResult(uris);
                if (uriArr != null && uriArr.length > 0) {
                    callback.onReceiveValue(uriArr[0]);
                } else {
                    callback.onReceiveValue(null);
                }
            });
        } else { // 默认为文件
            getFileChooser().openPickFile(acceptType, allowMultiple, uris -> {
                Uri[] uriArr = handleResult(uris);
                if (uriArr != null && uriArr.length > 0) {
                    callback.onReceiveValue(uriArr[0]);
                } else {
                    callback.onReceiveValue(null);
                }
            });
        }
    }

    public void chooseFilesFromWeb(String acceptType, boolean capture, boolean allowMultiple, ValueCallback<Uri[]> callback) {
        int pickType = checkPickType(acceptType, capture);
        if (TYPE_IMAGE == pickType) { // 选择图片
            chooseImagesFromWeb(callback);
        } else if (TYPE_VIDEO_RECORD == pickType) {
            getFileChooser().openVideoRecord(uris -> {
                // The whole rewritten array is passed on, or null when the pick came back empty.
                callback.onReceiveValue(handleResult(uris));
            });
        } else { // 默认为文件
            getFileChooser().openPickFile(acceptType, allowMultiple, uris -> {
                callback.onReceiveValue(handleResult(uris));
            });
        }
    }

    /**
     * Rewrites the given array in place and returns it, or returns null for null or empty input.
     * Uris with no resolvable local path stay unchanged.
     */
    private Uri[] handleResult(Uri[] uris) {
        if (uris == null || uris.length == 0) {
            return null;
        }
        for (int i = 0; i < uris.length; i++) {
            String localPhotoPath = ImageUtils.getAlbumPhotoPath(mActivity, uris[i]);
            if (!TextUtils.isEmpty(localPhotoPath)) { // 能取到本地路径时换成文件 Uri
                uris[i] = Uri.fromFile(new File(localPhotoPath));
            }
        }
        return uris;
    }

    /**
     * Creates the chooser lazily and keeps it, so repeated image requests share one instance.
     */
    public PictureChooser getPictureChooser() {
        if (pictureChooser == null) {
            pictureChooser = new PictureChooser(mActivity);
        }
        return pictureChooser;
    }

    private FileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new FileChooser(mActivity);
        }
        return fileChooser;
    }

    @Override
    public void openPickFile(String acceptType, boolean allowMultiple, IResultCallback<Uri[]> callback) {
        getFileChooser().openPickFile(acceptType, allowMultiple, callback);
    }

    private void chooseImageFromWeb(ValueCallback<Uri> callback) {
        getPictureChooser().getPicture(PictureChooser.FROM_CHOOSER, new com.calneno.common.tool.filesys.PictureChooser.SinglePictureListener2() {
            @Override
            public void onGetPictureCancel() {
                // A cancelled pick answers the page with null.
                callback.onReceiveValue(null);
            }

            @Override
            public void onGetPictureSuccess(boolean fromCamera, Uri uri) {
                if (uri == null) {
                    return;
                }

                String localPath;
                // If the path lookup throws or finds no path, the raw uri path is used.
                try {
                    localPath = ImageUtils.getAlbumPhotoPath(Utils.getContext(), uri);
                } catch (Exception e) {
                    localPath = uri.getPath();
                }
                if (TextUtils.isEmpty(localPath)) {
                    localPath = uri.getPath();
                }

                // The compressed copy is keyed by the source path's hash and file name. For
                // example, .../DCIM/a.jpg maps to a <hash>_a.jpg in the compress directory, and an
                // existing copy is reused without recompressing.
                File compressImageFile = AppDirUtils.getCompressImage(localPath.hashCode() + "_" + new File(localPath).getName());
                // The compressed file already exists from an earlier pick of the same source, so
                // it is returned without starting a task.
                if (compressImageFile.exists()) { // 已经压缩过,直接使用
                    callback.onReceiveValue(Uri.fromFile(compressImageFile));
                } else {
                    AsyncCompressImageFileTask task = new AsyncCompressImageFileTask();
                    // The listener ignores the bitmap and checks the file instead. If compression
                    // produced no file, the original Uri is returned.
                    task.setOnCompressListener(bitmap ->
                            callback.onReceiveValue(compressImageFile.exists() ? Uri.fromFile(compressImageFile) : uri));
                    // The source is given as the Uri string, and the target as the absolute path
                    // of the compressed file.
                    task.compress(uri.toString(), compressImageFile.getAbsolutePath());
                }
            }
        });
    }

    private void chooseImagesFromWeb(ValueCallback<Uri[]> callback) {
        getPictureChooser().getPictures(PictureChooser.FROM_CHOOSER, 9, 0, new com.calneno.common.tool.filesys.PictureChooser.MultiPictureListener2() {
            @Override
            public void onGetPictureCancel() {
                callback.onReceiveValue(null);
            }

            @Override
            public void onGetPictureSuccess(boolean fromCamera, List<Uri> uriList) {
                // An empty success is treated like a cancel, so the page gets null.
                if (uriList == null || uriList.isEmpty()) { // 没有结果则进行取消操作
                    onGetPictureCancel();
                    return;
                }
                // Keys are the original Uri strings and values are the target compressed paths.
                // Picking the same Uri twice puts one entry in the map, so the result can be
                // shorter than the selection.
                ArrayMap<String, String> pathMap = new ArrayMap<>();
                for (int i = 0; i < uriList.size(); i++) {
                    Uri uri = uriList.get(i);
                    String localPath;
                    try {
                        localPath = ImageUtils.getAlbumPhotoPath(Utils.getContext(), uri);
                    } catch (Exception e) {
                        localPath = uri.getPath();
                    }
                    if (TextUtils.isEmpty(localPath)) {
                        localPath = uri.getPath();
                    }
                    // The name is built the same way as in chooseImageFromWeb, so both paths
                    // compute the same compressed file for a given source.
                    File compressImageFile = AppDirUtils.getCompressImage(localPath.hashCode() + "_" + new File(localPath).getName());
                    pathMap.put(uri.toString(), compressImageFile.getAbsolutePath());
                }
                AsyncCompressMultiImageFilesTask task = new AsyncCompressMultiImageFilesTask();
                task.setOnCompressListener(filePathList -> {
                    // Results follow the ArrayMap index order, which is sorted by key hash rather
                    // than by selection order. Each entry falls back to its original Uri when its
                    // compressed file is missing.
                    Uri[] uris = new Uri[pathMap.size()];
                    for (int j = 0; j < pathMap.size(); j++) {
                        File file = new File(pathMap.valueAt(j));
                        if (file.exists()) {
                            uris[j] = Uri.fromFile(file);
                        } else {
                            uris[j] = Uri.parse(pathMap.keyAt(j));
                        }
                    }
                    callback.onReceiveValue(uris);
                });
                task.compress(pathMap);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each chooser is null until first use, so only the ones already created receive the
        // result.
        if (pictureChooser != null) {
            pictureChooser.onActivityResult(requestCode, resultCode, data);
        }
        if (fileChooser != null) {
            fileChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

}
