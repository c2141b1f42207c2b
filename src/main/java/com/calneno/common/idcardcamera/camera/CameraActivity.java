/*
 * Wraps the system camera. On first creation it builds a DCIM file for the new photo, asks
 * IntentUtils for a capture intent and reads back the output Uri stored in the intent's
 * EXTRA_OUTPUT. It then starts the camera and finishes with that Uri, or RESULT_CANCELED. The Uri
 * is saved in the instance state so it survives the activity being recreated while the camera is
 * in front.
 */
package com.calneno.common.idcardcamera.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.image.ImageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照页 (IDCardCamera)
 * <p>
 * Takes one photo with the system camera into DCIM and returns RESULT_OK with the photo's Uri in
 * the ArrayList&lt;String&gt; "param_data"; RESULT_CANCELED when nothing was taken.
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;
    private static final String KEY_OUTPUT = "output";

    private Uri mOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the capture is already under way, so the camera is not launched again;
        // only the pending Uri is restored.
        if (savedInstanceState != null) {
            mOutput = savedInstanceState.getParcelable(KEY_OUTPUT);
            return;
        }
        String name = ImageUtils.imageNameForCamera();
        // Under scoped storage only a relative DCIM path is passed; otherwise the absolute public
        // DCIM directory is used.
        File file = AppDirUtils.isScopedStorage()
                ? new File(Environment.DIRECTORY_DCIM, name)
                : new File(AppDirUtils.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        Intent intent = IntentUtils.camera(file);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Null when the intent carries no output extra; the result is then RESULT_CANCELED.
        mOutput = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_OUTPUT, mOutput);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // Both the camera's OK and a known output Uri are needed; the camera's own result data is
        // ignored.
        if (resultCode == RESULT_OK && mOutput != null) {
            ArrayList<String> paths = new ArrayList<>();
            // The Uri string, not a file path, goes into a one-element list.
            paths.add(mOutput.toString());
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("param_data", paths));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
