package com.zentafen.m.impl;

import com.calneno.album.model.ImageStore;
import com.calneno.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统相册图片（Flutter getGallery）
 */
public class ImageFileMgr {

    private static final ImageFileMgr sInstance = new ImageFileMgr();

    public static ImageFileMgr getInstance() {
        return sInstance;
    }

    /**
     * All gallery images, newest first: file paths, or content URIs under scoped storage. Empty
     * when the gallery cannot be read.
     */
    public List<String> getSystemPhotoList() {
        // A new list on every call, so callers may change it.
        List<String> photos = new ArrayList<>();
        List<ImageStore.ImageInfo> images = ImageStore.getImages(Utils.getContext(), null);
        // A null query result gives an empty list, never null.
        if (images != null) {
            for (ImageStore.ImageInfo image : images) {
                photos.add(image.getImage());
            }
        }
        return photos;
    }
}
