/*
 * Creates a uniquely named empty JPEG file in a caller-given directory, falling back to the public
 * Pictures directory.
 */
package com.zentafen.m.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoUtils {

    /**
     * 图片文件
     *
     * @param path: 路径
     **/
    public static File createImageFile(String path) throws IOException {

        // An empty path or one that is not an existing directory both choose the public Pictures
        // directory.
        File pictureDir = ((TextUtils.isEmpty(path) || !(new File(path)).isDirectory()) ?
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : new File(path));
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
        // The English locale keeps the timestamp digits in ASCII whatever the device locale.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_";
        // createTempFile inserts generated characters between prefix and suffix, so two calls
        // within the same second still get different names.
        return File.createTempFile(imageFileName, ".jpg", pictureDir);

    }
}
