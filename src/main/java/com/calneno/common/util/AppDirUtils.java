package com.calneno.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.calneno.common.CommonManager;

import java.io.File;

/**
 * The app's directories, all under {@link CommonManager#getAppRootDir()}: on external storage
 * before scoped storage, in the app's external files dir with it.
 */
public final class AppDirUtils {

    /**
     * Joined to {@link #getImageDir()}, hence the leading separator.
     */
    public static final String DIR_IMAGE_COMPRESS = File.separator + "compress";

    private AppDirUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * CameraActivity calls it only before scoped storage.
     */
    public static File getExternalStoragePublicDirectory(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    /**
     * The app's root directory, created if missing.
     */
    private static String getAppDir() {
        File base;
        if (isScopedStorage()) {
            Context context = Utils.getContext();
            // This is null when shared storage is unavailable, so the internal files dir is used
            // instead.
            base = context.getExternalFilesDir(null);
            if (base == null) {
                base = context.getFilesDir();
            }
        } else {
            base = Environment.getExternalStorageDirectory();
        }
        // Concatenated, not joined, so getAppRootDir must start with a separator: base "/x" and
        // root "/app" give "/x/app".
        return mkdirs(new File(base.getAbsolutePath() + CommonManager.getInstance().getAppRootDir()));
    }

    public static String getImageDir() {
        return mkdirs(new File(getAppDir(), "image"));
    }

    public static String getThumbDir() {
        return mkdirs(new File(getAppDir(), "thumb"));
    }

    /**
     * Where the compressed copy of the image named fileName goes.
     */
    public static File getCompressImage(String fileName) {
        // Gives image/compress/fileName, creating the directories on each call if they are
        // missing.
        return new File(mkdirs(new File(getImageDir() + DIR_IMAGE_COMPRESS)), fileName);
    }

    private static String mkdirs(File dir) {
        if (!dir.exists()) {
            // The path is returned whether or not creation succeeded; a failure shows only when
            // writing.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
