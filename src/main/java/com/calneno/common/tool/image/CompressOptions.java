package com.calneno.common.tool.image;

import android.graphics.Bitmap;

/**
 * How {@link ImageCompressRunnable} compresses one image: the largest size (0 = no limit), a
 * quality (1-100), or with quality 0 a target file size in bytes, and the output format (null =
 * PNG stays PNG, anything else becomes JPEG).
 */
public class CompressOptions {

    private int maxWidth;
    private int maxHeight;
    private int expectQuality;
    private long expectSize;
    /**
     * There is no setter here; while this is null, PNG stays PNG and everything else becomes JPEG.
     */
    private Bitmap.CompressFormat format;

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getExpectQuality() {
        return expectQuality;
    }

    public void setExpectQuality(int expectQuality) {
        this.expectQuality = expectQuality;
    }

    public long getExpectSize() {
        return expectSize;
    }

    public void setExpectSize(long expectSize) {
        this.expectSize = expectSize;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }
}
