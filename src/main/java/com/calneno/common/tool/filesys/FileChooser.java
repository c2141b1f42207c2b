/*
 * Starts the system content picker or the video camera and turns the returned result into a Uri
 * array for a callback. Each open method stores the callback, and openVideoRecord also stores its
 * output Uri, in fields that onActivityResult reads later, so the host activity must forward its
 * results there. Both flows share one request code, and a new open call replaces any pending
 * callback.
 */
package com.calneno.common.tool.filesys;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.calneno.common.framework.concurrent.IResultCallback;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.FileUtils;
import com.calneno.common.util.IntentUtils;

/**
 * 文件选择
 */
public class FileChooser implements IFileChooser {
    private final Activity mActivity;
    /**
     * Gets null on cancel, on a missing activity or on a denied camera permission; otherwise it
     * gets the chosen Uris.
     */
    private IResultCallback<Uri[]> mCallback;
    /**
     * Where the video being recorded is written; null for the file picker.
     */
    private Uri mVideoUri;
    /**
     * One code serves both flows, so results are told apart by mVideoUri and by what the returned
     * Intent carries.
     */
    private final int REQUEST_CODE = 999;

    public FileChooser(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void openPickFile(String mimeType, boolean multipleChoice, IResultCallback<Uri[]> callback) {
        mCallback = callback;
        // Cleared so that a picker result with no Intent is not reported as a video from an
        // earlier recording.
        mVideoUri = null;
        if (mActivity == null) {
            if (mCallback != null) {
                mCallback.onResult(null);
            }
            return;
        }
        Intent intent = IntentUtils.getContent(mimeType);
        // 始终允许多选
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // If no app handles the requested type, the type is widened to any MIME type and the
        // picker is started anyway.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.setType("*/*");
            mActivity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public void openVideoRecord(IResultCallback<Uri[]> callback) {
        mCallback = callback;
        ZPermission.with(mActivity).permission(Manifest.permission.CAMERA).onGranted(data -> {
            if (mActivity == null) {
                if (mCallback != null) {
                    mCallback.onResult(null);
                }
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // The file is created before launch and shared as a content Uri, because the camera
            // writes straight to EXTRA_OUTPUT.
            Uri photoURI = FileUtils.getUriForFile(mActivity, FileUtils.createMediaFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            mVideoUri = photoURI;
            // The limit is in seconds, so recordings stop at one minute.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
            // These flags let the camera app write the video to the shared Uri and read it back.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivityForResult(intent, REQUEST_CODE);
        }).onDenied((denyPermission, denyAlways) -> {
            if (mCallback != null) {
                mCallback.onResult(null);
            }
        }).request();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Without a pending callback the result is dropped, and any other request code is ignored
        // too.
        if (mCallback == null) {
            return;
        }
        if (REQUEST_CODE == requestCode) {
            if (resultCode == Activity.RESULT_CANCELED) {
                mCallback.onResult(null);
                return;
            }
            // A camera given an output Uri may answer with no Intent: the video is then at that Uri.
            // For the file picker such a result returns without calling the callback.
            if (intent == null) {
                if (mVideoUri != null) {
                    mCallback.onResult(new Uri[]{mVideoUri});
                }
                return;
            }
            Uri[] result = null;
            // With multiple selection the Uris arrive in ClipData, one per item: three picked
            // files give an array of three. Otherwise a single getData Uri is used, and if neither
            // is present the callback gets null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && intent.getClipData() != null) {
                result = new Uri[intent.getClipData().getItemCount()];
                for (int i = 0; i < intent.getClipData().getItemCount(); ++i) {
                    ClipData.Item item = intent.getClipData().getItemAt(i);
                    result[i] = item.getUri();
                }
            } else {
                if (intent.getData() != null) {
                    result = new Uri[]{intent.getData()};
                }
            }
            mCallback.onResult(result);
        }
    }
}
