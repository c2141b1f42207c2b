/*
 * Compresses one entry of a shared ImageInfo list into the app's image-compress directory and
 * records the output path on that entry. It resolves the source path, picks the output format, and
 * decodes with size limits. It then compresses either at a fixed quality or toward a target size.
 * Whatever happens, the shared latch is counted down once.
 */
package com.calneno.common.tool.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.image.ImageInfo;
import com.calneno.common.util.image.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * @desc 图片压缩任务。
 */

public class ImageCompressRunnable implements Runnable {
    private final Context mContext;
    private final CountDownLatch mCountDownLatch;
    private final ArrayList<? extends ImageInfo> mImageInfos;
    private final int mPosition;

    public ImageCompressRunnable(Context context, CountDownLatch countDownLatch,
                                 ArrayList<? extends ImageInfo> imageInfos, int position) {
        mContext = context;
        mCountDownLatch = countDownLatch;
        mImageInfos = imageInfos;
        mPosition = position;
    }

    @Override
    public void run() {
        try {
            // This flag is set while cancel drains the queue, so those runnables skip the work and
            // only count down.
            if (ImageCompressExecutor.getInstance().isShutdown()) {
                return;
            }
            final ImageInfo imageInfo = mImageInfos.get(mPosition);
            String srcPath = imageInfo.getSrcPath();
            if (TextUtils.isEmpty(srcPath)) {
                return;
            }

            File src = null;
            String scheme = null;

            Uri uri = Uri.parse(srcPath);
            scheme = uri.getScheme();
            // A file URI is reduced to its plain path. A plain path with no scheme is used as
            // given.
            if ("file".equalsIgnoreCase(scheme)) {
                srcPath = uri.getPath();
            } // content类型不检查文件是否存在

            // Only content URIs skip the existence check and leave src null, which later drops the
            // file-size cap.
            if (!"content".equalsIgnoreCase(scheme)) {
                src = new File(srcPath);
                if (!src.exists()) {
                    return;
                }
            }

            CompressOptions options = imageInfo.getCompressOptions();

            File destDirFile = new File(AppDirUtils.getImageDir() + AppDirUtils.DIR_IMAGE_COMPRESS);
            if (!destDirFile.exists()) {
                destDirFile.mkdir();
            }

            String name = imageInfo.getName();
            // Entries with the same name write to the same destination file.
            String destPath = new File(destDirFile, name).getAbsolutePath();

            // 最终保存的文件格式
            Bitmap.CompressFormat format = options.getFormat();
            if (format == null) {
                if (ImageUtils.isPNG(srcPath)) {
                    format = Bitmap.CompressFormat.PNG;
                } else {
                    format = Bitmap.CompressFormat.JPEG;
                }
            }

            // 尺寸压缩
            Bitmap bitmap = ImageUtils.decodeFile(srcPath, options.getMaxWidth(), options.getMaxHeight(), format);

            int quality = options.getExpectQuality();
            // A quality of 0 selects the target-size path.
            if (quality == 0) {
                long expectSize;
                if (src == null) {
                    expectSize = options.getExpectSize();
                } else {
                    // The target never exceeds the source size. For an expected size of 200000 and
                    // a 150000-byte file, 150000 is used.
                    expectSize = Math.min(options.getExpectSize(), src.length());
                }
                bitmap = ImageUtils.compressByQuality(bitmap, destPath, format, expectSize, 60, true,
                        imageInfo.isNeedBitmap(), imageInfo);
            } else {
                bitmap = ImageUtils.compressByQuality(bitmap, destPath, format, quality, true,
                        imageInfo.isNeedBitmap(), imageInfo);
            }

            // Bitmaps are kept only when the entry asks for them. Otherwise they are released at
            // once.
            if (bitmap != null && !bitmap.isRecycled() && !imageInfo.isNeedBitmap()) {
                bitmap.recycle();
            }

            // This is reached only without an early return or exception, so skipped entries keep
            // their previous destination path.
            imageInfo.setDestPath(destPath);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            mCountDownLatch.countDown();
        }
    }
}
