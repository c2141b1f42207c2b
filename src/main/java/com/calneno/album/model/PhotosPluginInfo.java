package com.calneno.album.model;

import java.util.List;

/**
 * 图片浏览信息: the photos shown by PhotosBrowserPluginActivity, the one to open first, and the
 * User-Agent and Cookie headers used for http images. Stored as JSON (Gson) between the screens.
 */
public class PhotosPluginInfo {
    private String title;
    private List<PhotosEntity> photos;
    /**
     * Index into photos of the photo opened first; expected within 0 to photos.size() - 1.
     */
    private int showIndex;
    /**
     * userAgent and cookie have only getters, so they get values from the JSON through Gson, which
     * sets fields directly.
     */
    private String userAgent;
    private String cookie;

    public void setTitle(String title) {
        this.title = title;
    }

    public List<PhotosEntity> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotosEntity> photos) {
        this.photos = photos;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getCookie() {
        return cookie;
    }

    /**
     * One photo: its address (path, content Uri, http url or jpg data Uri) and description.
     */
    public static class PhotosEntity {
        private String url;
        private String description;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
