package com.calneno.common.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;

import com.calneno.common.tool.filesys.PictureChooser;

import java.lang.ref.WeakReference;

/**
 * 自定义相机入口
 * <p>
 * openCamera starts {@link CameraActivity} for a result under
 * {@link PictureChooser#ACTION_GET_PIC_FROM_CUSTOM_CAMERA}; the photo comes back as an
 * ArrayList&lt;String&gt; "param_data" holding its Uri.
 */
public final class IDCardCamera {

    /**
     * Weak, so this object does not keep a finished activity alive; once it is collected,
     * openCamera does nothing.
     */
    private final WeakReference<Activity> mActivity;

    private IDCardCamera(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public static IDCardCamera create(Activity activity) {
        return new IDCardCamera(activity);
    }

    /**
     * @param type 拍摄类型 (1: 身份证正面, 2: 身份证反面); this camera takes both the same way
     */
    public void openCamera(int type) {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CameraActivity.class);
        // The result arrives in the activity's onActivityResult under this request code.
        activity.startActivityForResult(intent, PictureChooser.ACTION_GET_PIC_FROM_CUSTOM_CAMERA);
    }
}
