package com.calneno.album.model;

/**
 * 相册文件夹: one MediaStore bucket with its name and cover image.
 */
public class Album {
    /**
     * BUCKET_ID of the folder
     */
    private String id;
    /**
     * BUCKET_DISPLAY_NAME of the folder
     */
    private String name;
    /**
     * Cover image: a path, or a content Uri string under scoped storage
     */
    private String coverPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Either form is returned unchanged, so check for a scheme before treating the value as a file
     * path.
     */
    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
