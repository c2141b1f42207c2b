package com.calneno.common.util.image;

import android.net.Uri;
import android.text.TextUtils;

import com.calneno.common.tool.image.CompressOptions;

/**
 * One image to compress and, after {@link ImageUtils#compressByQuality}, what came out. Sent to H5
 * pages as JSON (Gson), so the field names are part of that contract: srcPath, destPath, name,
 * width, height, size (bytes) and base64 (a data URL, only when needBase64).
 */
public class ImageInfo {

    private String srcPath;
    private String destPath;
    private String name;
    private int width;
    private int height;
    private long size;
    private String base64;
    /**
     * needBase64 and needBitmap are not transient, so they also appear in the JSON.
     */
    private boolean needBase64;
    private boolean needBitmap;
    /**
     * transient, so Gson leaves it out of the JSON.
     */
    private transient CompressOptions compressOptions;

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public void setDestPath(String destPath) {
        // Has no getter; Gson reads the field directly.
        this.destPath = destPath;
    }

    /**
     * The output file name: the one set, else the source's last path segment (a content Uri's id
     * gets ".jpg"), e.g. "content://media/external/images/media/31" gives "31.jpg".
     */
    public String getName() {
        // The name is worked out once and cached; a later setSrcPath does not change it.
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(srcPath)) {
            String segment = Uri.parse(srcPath).getLastPathSegment();
            if (TextUtils.isEmpty(segment)) {
                // A path without segments, e.g. only a scheme and authority, uses the hash, which
                // may be negative, e.g. "-123.jpg".
                segment = String.valueOf(srcPath.hashCode());
            }
            // Any dot counts as an extension, so "photo.png" stays as it is.
            name = segment.indexOf('.') < 0 ? segment + ".jpg" : segment;
        }
        return name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public boolean isNeedBase64() {
        return needBase64;
    }

    public void setNeedBase64(boolean needBase64) {
        this.needBase64 = needBase64;
    }

    public boolean isNeedBitmap() {
        return needBitmap;
    }

    public CompressOptions getCompressOptions() {
        return compressOptions;
    }

    public void setCompressOptions(CompressOptions compressOptions) {
        this.compressOptions = compressOptions;
    }
}
