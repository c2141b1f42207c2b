/*
 * Reads photos and videos from the MediaStore, groups them into folders and caches the result in
 * static fields for later filtered lookups. getImages(Context) does the full scan: it loads image
 * and video rows into ImageInfo objects and sorts them newest first. It then builds FolderInfo
 * groups with the Camera group moved to the front, publishes sImgs and sFolders, and sets sUpdated
 * so later calls return the cache. The folder and encryption overloads call that scan and then
 * filter the cached list or sFolders by folder name, isEncrypted and a minimum size. The album
 * overload scans one bucket and replaces sFolders; a scan that publishes results also starts a
 * thread that deletes up to 30 unmatched files in the thumbnail directory.
 */
package com.calneno.album.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calneno.common.util.AppDirUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述： 获取手机图片
 */
public class ImageStore {

    /**
     * Groups scan results by folder name. totalImg counts entries with isEncrypted false and
     * totalEnc those with it true. lastModified is taken from the first entry added, which is the
     * newest because entries arrive sorted newest first, and imgs keeps that newest-first order.
     */
    public static class FolderInfo {

        public String folder;
        public int totalImg;
        public int totalEnc;
        public long lastModified;
        public ArrayList<ImageInfo> imgs = new ArrayList<>();
    }

    /**
     * One image or video row from the MediaStore. image holds the DATA path and folder holds the
     * bucket display name or the path-derived fallback. id is the _ID within the Images or Video
     * collection, chosen by isVideo, and lastModified is the DATE_MODIFIED value that drives the
     * newest-first sort.
     */
    public static class ImageInfo {

        public static final int TYPE_PHOTO = 0;
        public static final int TYPE_CAMERA = 1;

        public int type = TYPE_PHOTO;
        public String image;
        public String folder;
        public int id;  // 通过MediaStore.Images.Media._ID 再通过ContentResolver获取uri
        public long lastModified;
        public double latitude;
        public double longitude;
        public boolean deleted;
        public boolean isEncrypted;
        public byte[] bytes;
        public String describe;
        public int rotation;
        /**
         * SIZE column value; the filtering overloads let an entry with 0 here pass any minimum
         * size.
         */
        public long fileSize;
        public boolean selected;

        public boolean isVideo;

        public Uri getUri() {
            // 通过MediaStore.Images.Media._ID 再通过ContentResolver获取uri
            // Entries read from the Video table (isVideo) take their id in the Video collection.
            final Uri baseUri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Example: an image with id 42 yields the Images external content URI with "/42"
            // appended.
            return ContentUris.withAppendedId(baseUri, id);
        }

        /**
         * Callers get a content URI string when scoped storage is active and the raw DATA path
         * otherwise, so code that needs a File path cannot rely on this value.
         */
        public String getImage() {
            // 适配分区存储
            return AppDirUtils.isScopedStorage() ? getUri().toString() : image;
        }
    }

    /**
     * Pairs a thumbnail file path from the Thumbnails table with the IMAGE_ID of the image it
     * belongs to.
     */
    private static class ThumbInfo {

        public String thumb;
        public int id;
    }

    /**
     * Both scanning getImages overloads append one entry per thumbnail row on every call; nothing
     * in this class clears it.
     */
    private static final ArrayList<ThumbInfo> sThumbs = new ArrayList<>();

    /**
     * Lists image buckets once each, in order of first appearance in a DATE_MODIFIED ascending
     * query, each with a cover from getFrontCoverData. Returns an empty list when the resolver is
     * null, the query returns no cursor or it throws SQLiteException; any other exception reaches
     * the caller.
     */
    public static List<Album> getAlbum(Context context) {
        List<String> ids = new ArrayList<>();
        List<Album> albumList = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        ContentResolver cr = null;
        Cursor cursor = null;
        try {
            cr = context.getContentResolver();
            if (cr != null) {
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        null, null, MediaStore.Images.Media.DATE_MODIFIED);
            }
        } catch (SQLiteException e) {
        }
        // A bucket appears once per image row, so ids keeps only the first row of each bucket,
        // which then builds an Album and issues one cover query. Example: rows with bucket ids A,
        // B, A produce two albums, A then B.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Album photoAlbum = new Album();
                String albumId = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                if (!ids.contains(albumId)) {
                    ids.add(albumId);
                    String albumName = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                    String coverPath = getFrontCoverData(cr, albumId);
                    photoAlbum.setId(albumId);
                    photoAlbum.setName(albumName);
                    photoAlbum.setCoverPath(coverPath);
                    albumList.add(photoAlbum);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return albumList;
    }

    /**
     * Queries one bucket sorted by DATE_MODIFIED ascending and takes the first row, so the cover
     * is the bucket's oldest image by that column. Under scoped storage it selects _ID and returns
     * an Images content URI string; otherwise it returns the DATA path. The literal "empty" comes
     * back when the bucket has no rows or the query throws SQLiteException.
     */
    public static String getFrontCoverData(ContentResolver cr, String id) {
        String data = "empty";
        try {
            final String order = MediaStore.Images.Media.DATE_MODIFIED;
            final boolean scopedStorage = AppDirUtils.isScopedStorage();
            // The same column name feeds both the projection and getColumnIndex below, so the read
            // always matches what was selected.
            final String path = scopedStorage ? MediaStore.Images.Media._ID : MediaStore.Images.Media.DATA;
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {path},
                MediaStore.Images.Media.BUCKET_ID + "=?", new String[] {id}, order);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(path);
                data = scopedStorage ?
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(columnIndex)).toString() :
                    cursor.getString(columnIndex);
                cursor.close();
            }
        } catch (SQLiteException ignored) {
        }
        return data;
    }

    /**
     * album is a BUCKET_ID; null or empty means all images. Returns null when the query fails or
     * has no rows. It sets sFolders but not sImgs, and clears sUpdated so that the next cached call
     * scans again instead of pairing sImgs with these folders.
     */
    public static ArrayList<ImageInfo> getImages(Context context, final String album) {

        // sortByDir stays null, so the all-images query uses the provider's default order; both
        // queries are re-sorted newest first in memory below anyway.
        String sortByDir = null;


        ArrayList<ImageInfo> imglist = null;


        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID,
        };


        ContentResolver cr = null;
        Cursor cursor = null;
        try {
            cr = context.getContentResolver();
            if (cr != null) {

                if (TextUtils.isEmpty(album)) {
                    cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            null, null, sortByDir);
                } else {
                    cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            MediaStore.Images.Media.BUCKET_ID + "=?",
                            new String[]{album},
                            MediaStore.Images.Media.DATE_MODIFIED);
                }
            }
        } catch (Exception e) {
            // Any exception from the query is printed and leaves cursor null, so the method skips
            // to the thumbnail scan and returns null.
            e.printStackTrace();
        }

        if (cursor != null) {
            // A cursor with no rows takes the else branch, which sets imglist back to null.
            imglist = new ArrayList<ImageInfo>();
            if (cursor.moveToFirst()) {
                // Column indexes are looked up once by name and cols follows projection order, so
                // the col_ assignments below depend on the projection's ordering; for example
                // cols[7] is _ID.
                int[] cols = new int[projection.length];
                for (int i = 0; i < cols.length; i++) {
                    cols[i] = cursor.getColumnIndex(projection[i]);
                }

                int col_image = cols[0];
                int col_folder = cols[1];
                int col_lastModified = cols[2];
                int col_rotation = cols[3];
                int col_latitude = cols[4];
                int col_longitude = cols[5];

                int col_size = cols[6];
                int col_id = cols[7];
                do {
                    final String image = cursor.getString(col_image);
                    ImageInfo info = new ImageInfo();
                    info.image = image;
                    info.selected = false;
                    // 没有目录名时，取路径中文件所在的上一级目录名
                    info.folder = cursor.getString(col_folder);
                    // Example: "/sdcard/DCIM/Camera/a.jpg" gives lastSeparator at the final slash,
                    // the previous slash before "Camera", and folder "Camera". A path with a
                    // single slash such as "/a.jpg" gives -1 for the second search and leaves
                    // folder null.
                    if (info.folder == null && image != null) {
                        int lastSeparator = image.lastIndexOf('/');
                        int previousSeparator = -1;
                        if (lastSeparator != -1) {
                            previousSeparator = image.lastIndexOf('/', lastSeparator - 1);
                        }
                        if (previousSeparator != -1 && lastSeparator != -1) {
                            if (previousSeparator < lastSeparator) {
                                info.folder = image.substring(previousSeparator + 1,
                                        lastSeparator);
                            }
                        }
                    }


                    info.lastModified = cursor.getLong(col_lastModified);
                    info.rotation = cursor.getInt(col_rotation);
                    info.latitude = cursor.getDouble(col_latitude);
                    info.longitude = cursor.getDouble(col_longitude);
                    info.fileSize = cursor.getLong(col_size);
                    info.id = cursor.getInt(col_id);

                    // Rows without a path or a resolvable folder, and .webp files, are dropped, so
                    // the grouping below never sees a null folder name.
                    if (info.folder != null && image != null
                            && !image.endsWith(".webp")) {
                        imglist.add(info);
                    }

                } while (cursor.moveToNext());
                cursor.close();

                ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
                HashMap<String, FolderInfo> folderMap = new HashMap<>();
                FolderInfo lastFolder = null;
                ImageInfo[] imgs = new ImageInfo[imglist.size()];
                imgs = imglist.toArray(imgs);
                int cameraIndex = 0;
                int len = imgs.length;
                // Sorts by lastModified descending. Example: timestamps 100, 300, 200 end up as
                // 300, 200, 100; equal timestamps compare as 0 and Arrays.sort on objects is
                // stable, so they keep their query order.
                Arrays.sort(imgs, (lhs, rhs) -> lhs.lastModified == rhs.lastModified ? 0
                        : lhs.lastModified < rhs.lastModified ? 1 : -1);
                // imglist is refilled from the sorted array, so the returned list and the folder
                // groups share the same order and the same ImageInfo objects.
                imglist.clear();
                for (int i = 0; i < imgs.length; i++) {
                    imglist.add(imgs[i]);
                }
                // folder remembers the previous entry's folder so runs of one folder skip the map
                // lookup, while folderMap still catches a folder that reappears later. Each name
                // therefore gets exactly one FolderInfo. Example: entries in folders A, B, A
                // create two groups, and the third entry joins the existing A group.
                String folder = null;
                for (int i = 0; i < len; i++) {
                    ImageInfo info = imgs[i];
                    if (folder == null || !folder.equals(info.folder)) {
                        lastFolder = folderMap.get(info.folder);
                        if (lastFolder == null) {
                            lastFolder = new FolderInfo();
                            lastFolder.folder = info.folder;
                            lastFolder.totalEnc = 0;
                            lastFolder.totalImg = 0;
                            lastFolder.lastModified = info.lastModified;
                            folderMap.put(info.folder, lastFolder);
                            folders.add(lastFolder);
                            // Names are unique through folderMap, so at most one group matches
                            // "Camera" and cameraIndex records its position in folders.
                            if (lastFolder.folder.equals("Camera")) {
                                cameraIndex = folders.size() - 1;
                            }
                        }
                        folder = info.folder;
                    }
                    if (!info.isEncrypted) {
                        lastFolder.totalImg++;
                    } else {
                        lastFolder.totalEnc++;
                    }
                    lastFolder.imgs.add(info);
                }
                // Index 0 means Camera is already first or absent, so no move is needed. Example:
                // [Screenshots, Camera, Download] becomes [Camera, Screenshots, Download]; the
                // other groups stay ordered by their newest entry.
                if (cameraIndex > 0) {
                    FolderInfo cameraFolder = folders.get(cameraIndex);
                    folders.remove(cameraIndex);
                    folders.add(0, cameraFolder);
                }

                // When album names a bucket, sFolders now holds only groups built from that
                // bucket's rows until the next full scan replaces it.
                sFolders = folders;
                sUpdated = false;
                // The cleanup thread reads sImgs, which this overload does not assign, so it
                // checks thumbnails against the last full scan's list and does nothing if no full
                // scan has published one.
                new Thread(ImageStore::clearUnavaliableThumbs).start();
            } else {
                cursor.close();
                imglist = null;
            }

        }
        // The thumbnail scan runs whether or not the image query succeeded; each row becomes a
        // ThumbInfo appended to sThumbs, and a failed query just leaves thumbcursor null.
        String[] imgthumbcols = new String[]{
                MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.IMAGE_ID};
        Cursor thumbcursor = null;
        try {
            cr = context.getContentResolver();
            if (cr != null) {
                Uri thumbUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
                thumbcursor = cr.query(thumbUri, imgthumbcols, null, null, null);
            }
        } catch (Exception e) {
        }
        if (thumbcursor != null) {
            if (thumbcursor.moveToFirst()) {
                int[] cols = new int[imgthumbcols.length];
                for (int i = 0; i < cols.length; i++) {
                    cols[i] = thumbcursor.getColumnIndex(imgthumbcols[i]);
                }
                int col_image = cols[0];
                int col_id = cols[1];
                do {
                    ThumbInfo tinfo = new ThumbInfo();
                    tinfo.thumb = thumbcursor.getString(col_image);
                    tinfo.id = thumbcursor.getInt(col_id);
                    sThumbs.add(tinfo);
                } while (thumbcursor.moveToNext());
            }
            thumbcursor.close();
        }
        return imglist;
    }


    /**
     * Folder groups from the most recent scan by either scanning overload; the folder-name lookups
     * in the filtering overloads search this list.
     */
    private static ArrayList<FolderInfo> sFolders;
    /**
     * Full newest-first list from getImages(Context), assigned only there and only when that scan
     * found at least one entry.
     */
    private static ArrayList<ImageInfo> sImgs;
    /**
     * True when sImgs may be returned without rescanning; set after a full scan that left sImgs
     * non-null and cleared by the album overload.
     */
    private static boolean sUpdated;
    /**
     * Thumbnail directory read once at class load; getThumbFile builds paths under it and the
     * cleanup thread lists and compares against it.
     */
    private static final String sCachePath = AppDirUtils.getThumbDir();

    /**
     * Returns the cached sImgs when sUpdated is set; otherwise it queries images and videos,
     * groups and publishes them, scans thumbnails and returns sImgs. That can be the previous
     * scan's list if this one found nothing, or null if no scan has ever published one. Only
     * SQLiteException is caught from the queries; other exceptions reach the caller.
     */
    public static ArrayList<ImageInfo> getImages(Context context) {
        if (sImgs != null && sUpdated) {
            return sImgs;
        }
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID,
        };
        ContentResolver cr = null;
        Cursor cursor = null;
        try {
            cr = context.getContentResolver();
            if (cr != null) {
                // No sort order is requested because images and videos are merged and sorted
                // together in memory.
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            }
        } catch (SQLiteException e) {
        }
        // A null image cursor also skips the video query, so a failed image query yields no videos
        // even when the Video table is readable.
        if (cursor != null) {
            ArrayList<ImageInfo> imglist = new ArrayList<>();
            // With no image rows the cursor is still closed and the video query still runs, so a
            // device holding only videos still produces a list.
            if (cursor.moveToFirst()) {
                int[] cols = new int[projection.length];
                for (int i = 0; i < cols.length; i++) {
                    cols[i] = cursor.getColumnIndex(projection[i]);
                }

                int col_image = cols[0];
                int col_folder = cols[1];
                int col_lastModified = cols[2];
                int col_rotation = cols[3];
                int col_latitude = cols[4];
                int col_longitude = cols[5];
                int col_size = cols[6];
                int col_id = cols[7];
                do {
                    final String image = cursor.getString(col_image);
                    ImageInfo info = new ImageInfo();
                    info.image = image;

                    // 没有目录名时，取路径中文件所在的上一级目录名
                    info.folder = cursor.getString(col_folder);
                    // Same parent-directory fallback as in the album overload.
                    if (info.folder == null && image != null) {
                        int lastSeparator = image.lastIndexOf('/');
                        int previousSeparator = -1;
                        if (lastSeparator != -1) {
                            previousSeparator = image.lastIndexOf('/', lastSeparator - 1);
                        }
                        if (previousSeparator != -1 && lastSeparator != -1) {
                            if (previousSeparator < lastSeparator) {
                                info.folder = image.substring(previousSeparator + 1,
                                        lastSeparator);
                            }
                        }
                    }


                    info.lastModified = cursor.getLong(col_lastModified);
                    info.rotation = cursor.getInt(col_rotation);
                    info.latitude = cursor.getDouble(col_latitude);
                    info.longitude = cursor.getDouble(col_longitude);
                    info.fileSize = cursor.getLong(col_size);
                    info.id = cursor.getInt(col_id);
                    // The .webp exclusion applies only to images; video rows below are kept
                    // whatever their extension.
                    if (info.folder != null && image != null
                            && !image.endsWith(".webp")) {
                        imglist.add(info);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Mirrors the image projection by position so videoCols lines up, with ALBUM in the
            // slot ORIENTATION holds for images. That column is never read, so video entries keep
            // rotation 0.
            String[] videoProjections = new String[]{
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.ALBUM,
                    MediaStore.Video.Media.LATITUDE,
                    MediaStore.Video.Media.LONGITUDE,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media._ID,
            };


            Cursor videoCursor = null;
            try {
                if (cr != null) {
                    videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjections, null, null, null);
                }
            } catch (SQLiteException e) {
            }
            if (videoCursor != null) {
                if (videoCursor.moveToFirst()) {
                    int[] videoCols = new int[videoProjections.length];
                    for (int i = 0; i < videoCols.length; i++) {
                        videoCols[i] = videoCursor.getColumnIndex(videoProjections[i]);
                    }


                    do {
                        ImageInfo info = new ImageInfo();
                        // isVideo makes getUri resolve id against the Video collection instead of
                        // the Images one.
                        info.isVideo = true;

                        final String image = videoCursor.getString(videoCols[0]);
                        info.image = image;

                        // 没有目录名时，取路径中文件所在的上一级目录名
                        info.folder = videoCursor.getString(videoCols[1]);

                        if (info.folder == null && image != null) {
                            int lastSeparator = image.lastIndexOf('/');
                            int previousSeparator = -1;
                            if (lastSeparator != -1) {
                                previousSeparator = image.lastIndexOf('/', lastSeparator - 1);
                            }
                            if (previousSeparator != -1 && lastSeparator != -1) {
                                if (previousSeparator < lastSeparator) {
                                    info.folder = image.substring(previousSeparator + 1,
                                            lastSeparator);
                                }
                            }
                        }
                        info.lastModified = videoCursor.getLong(videoCols[2]);
                        info.latitude = videoCursor.getDouble(videoCols[4]);
                        info.longitude = videoCursor.getDouble(videoCols[5]);
                        info.fileSize = videoCursor.getLong(videoCols[6]);
                        info.id = videoCursor.getInt(videoCols[7]);
                        if (info.folder != null && image != null) {
                            imglist.add(info);
                        }


                    } while (videoCursor.moveToNext());
                }
                videoCursor.close();
            }


            ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
            HashMap<String, FolderInfo> folderMap = new HashMap<>();
            FolderInfo lastFolder = null;
            ImageInfo[] imgs = new ImageInfo[imglist.size()];
            imgs = imglist.toArray(imgs);
            int cameraIndex = 0;
            int len = imgs.length;
            // Images and videos are sorted together newest first with the same descending
            // comparator as the album overload, so a folder's imgs interleave both kinds by
            // DATE_MODIFIED.
            Arrays.sort(imgs, new Comparator<ImageInfo>() {
                @Override
                public int compare(ImageInfo lhs, ImageInfo rhs) {
                    return lhs.lastModified == rhs.lastModified ? 0
                            : lhs.lastModified < rhs.lastModified ? 1 : -1;
                }
            });
            imglist.clear();
            for (int i = 0; i < imgs.length; i++) {
                imglist.add(imgs[i]);
            }
            String folder = null;
            for (int i = 0; i < len; i++) {
                ImageInfo info = imgs[i];
                if (folder == null || !folder.equals(info.folder)) {
                    lastFolder = folderMap.get(info.folder);
                    if (lastFolder == null) {
                        lastFolder = new FolderInfo();
                        lastFolder.folder = info.folder;
                        lastFolder.totalEnc = 0;
                        lastFolder.totalImg = 0;
                        lastFolder.lastModified = info.lastModified;
                        folderMap.put(info.folder, lastFolder);
                        folders.add(lastFolder);
                        if ("Camera".equals(lastFolder.folder)) {
                            cameraIndex = folders.size() - 1;
                        }
                    }
                    folder = info.folder;
                }
                if (!info.isEncrypted) {
                    lastFolder.totalImg++;
                } else {
                    lastFolder.totalEnc++;
                }
                lastFolder.imgs.add(info);
            }
            if (cameraIndex > 0) {
                FolderInfo cameraFolder = folders.get(cameraIndex);
                folders.remove(cameraIndex);
                folders.add(0, cameraFolder);
            }

            // sImgs is published before the cleanup thread starts, because that thread reads
            // it. A scan that found neither images nor videos publishes nothing.
            if (!imglist.isEmpty()) {
                sImgs = imglist;
                sFolders = folders;
                new Thread(ImageStore::clearUnavaliableThumbs).start();
            }
        }
        // Same thumbnail scan as in the album overload; here only SQLiteException is caught, so
        // other query exceptions reach the caller.
        String[] imgthumbcols = new String[]{
                MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.IMAGE_ID};
        Cursor thumbcursor = null;
        try {
            cr = context.getContentResolver();
            if (cr != null) {
                Uri thumbUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
                thumbcursor = cr.query(thumbUri, imgthumbcols, null, null, null);
            }
        } catch (SQLiteException e) {
        }
        if (thumbcursor != null) {
            if (thumbcursor.moveToFirst()) {
                int[] cols = new int[imgthumbcols.length];
                for (int i = 0; i < cols.length; i++) {
                    cols[i] = thumbcursor.getColumnIndex(imgthumbcols[i]);
                }
                int col_image = cols[0];
                int col_id = cols[1];
                do {
                    ThumbInfo tinfo = new ThumbInfo();
                    tinfo.thumb = thumbcursor.getString(col_image);
                    tinfo.id = thumbcursor.getInt(col_id);
                    sThumbs.add(tinfo);
                } while (thumbcursor.moveToNext());
            }
            thumbcursor.close();
        }
        // sUpdated is set only when sImgs exists, so a call that found nothing and had no earlier
        // list leaves it false and the next call scans again.
        if (sImgs != null) {
            sUpdated = true;
        }
        return sImgs;
    }

    /**
     * 获得指定文件夹下的图片信息。
     *
     * @param folder            null：所有文件夹 非null：指定folder
     * @param getEncryptedFiles true：隐藏文件 false:非隐藏文件.
     */
    public static ArrayList<ImageInfo> getImages(Context context,
                                                 String folder, boolean getEncryptedFiles) {
        // miniSize 0 lets every entry whose fileSize is not negative pass the size test.
        return getImages(context, folder, getEncryptedFiles, 0);
    }

    /**
     * 获得指定文件夹下的图片信息。
     *
     * @param folder            null：所有文件夹 非null：指定folder
     * @param getEncryptedFiles true：隐藏文件 false:非隐藏文件.
     * @param miniSize          图片的最小值
     */
    public static ArrayList<ImageInfo> getImages(Context context,
                                                 String folder, boolean getEncryptedFiles, int miniSize) {
        // Runs the full scan first, or reuses its cache, so sImgs and sFolders come from
        // getImages(Context) before filtering.
        ArrayList<ImageInfo> imgs = getImages(context);
        // With folder null the whole list is filtered. The returned list is new but holds the same
        // ImageInfo objects as sImgs, so changing an entry's fields also changes the cache.
        // Example with miniSize 1024: sizes 0, 500 and 2048 keep 0 and 2048.
        if (imgs != null && folder == null) {
            ArrayList<ImageInfo> cloneImg;
            if (!getEncryptedFiles) {
                cloneImg = new ArrayList<>();
                int size = imgs.size();
                for (int i = 0; i < size; i++) {
                    ImageInfo info = imgs.get(i);
                    if (info != null && !info.isEncrypted
                            && (info.fileSize > miniSize || info.fileSize == 0)) {
                        cloneImg.add(info);
                    }
                }
            } else {
                cloneImg = new ArrayList<>();
                int size = imgs.size();
                for (int i = 0; i < size; i++) {
                    ImageInfo info = imgs.get(i);
                    if (info != null && info.isEncrypted
                            && (info.fileSize > miniSize || info.fileSize == 0)) {
                        cloneImg.add(info);
                    }
                }
            }
            return cloneImg;
        } else if (imgs != null && sFolders != null) {

            ArrayList<ImageInfo> cloneImg;
            if (!getEncryptedFiles) {
                cloneImg = null;
                int size = sFolders.size();
                for (int i = 0; i < size; i++) {
                    FolderInfo info = sFolders.get(i);
                    // Group names built by the scans are never null, so equals is called on
                    // info.folder directly.
                    if (info != null && info.folder.equals(folder)) {
                        cloneImg = new ArrayList<>();
                        int size1 = info.imgs.size();
                        for (int k = 0; k < size1; k++) {
                            ImageInfo info1 = info.imgs.get(k);
                            if (info1 != null && !info1.isEncrypted &&
                                    (info1.fileSize > miniSize || info1.fileSize == 0)) {
                                cloneImg.add(info1);
                            }
                        }
                        break;
                    }
                }
            } else {
                cloneImg = null;
                int size = sFolders.size();
                for (int i = 0; i < size; i++) {
                    FolderInfo info = sFolders.get(i);
                    if (info != null && info.folder.equals(folder)) {
                        cloneImg = new ArrayList<>();
                        int size1 = info.imgs.size();
                        for (int k = 0; k < size1; k++) {
                            ImageInfo info1 = info.imgs.get(k);
                            if (info1 != null && info1.isEncrypted &&
                                    (info1.fileSize > miniSize || info1.fileSize == 0)) {
                                cloneImg.add(info1);
                            }
                        }
                        break;
                    }
                }
            }
            return cloneImg;

        }
        // Reached when the scan produced no list or no folder groups exist yet.
        return null;
    }

    /***
     * 获得指定文件夹数组下的图片信息。
     *
     * @param folder            null：所有文件夹,非null：指定folder数组
     * @param getEncryptedFiles true：加密文件，false：非加密文件
     */
    public static ArrayList<ImageInfo> getImages(Context context, String[] folder, boolean getEncryptedFiles) {
        return getImages(context, folder, getEncryptedFiles, 0);
    }

    /**
     * 获得指定文件夹数组下的图片信息。
     *
     * @param folder            null：所有文件夹,非null：指定folder数组
     * @param getEncryptedFiles true：加密文件，false：非加密文件
     * @param miniSize          ：图片的最小值
     */
    public static ArrayList<ImageInfo> getImages(Context context, String[] folder, boolean getEncryptedFiles, int miniSize) {
        // A one-element array delegates to the single-folder overload without miniSize, so that
        // path uses a minimum size of 0.
        if (folder != null && folder.length == 1) {

            return getImages(context, folder[0], getEncryptedFiles);
        } else {
            // Any other array, including an empty one, goes through the full scan; an empty array
            // matches no group and returns an empty list.
            ArrayList<ImageInfo> imgs = getImages(context);
            if (imgs != null && folder == null) {
                ArrayList<ImageInfo> cloneImg;
                if (getEncryptedFiles) {
                    int size = imgs.size();
                    cloneImg = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        ImageInfo info = imgs.get(i);
                        if (info.isEncrypted && (info.fileSize > miniSize || info.fileSize == 0)) {
                            cloneImg.add(info);
                        }
                    }
                } else {
                    int size = imgs.size();
                    cloneImg = new ArrayList<ImageInfo>();
                    for (int i = 0; i < size; i++) {
                        ImageInfo info = imgs.get(i);
                        if (!info.isEncrypted && (info.fileSize > miniSize || info.fileSize == 0)) {
                            cloneImg.add(info);
                        }
                    }
                }
                return cloneImg;
            } else if (imgs != null && sFolders != null) {
                // Result order follows sFolders, not the order of the given names. A name listed
                // twice adds that folder's entries twice, and unknown names add nothing, so this
                // branch can return an empty list but never null. Example: names {"B", "A"} with
                // sFolders [A, B] give A's entries, then B's.
                ArrayList<ImageInfo> cloneImg = new ArrayList<ImageInfo>();
                int size = sFolders.size();
                for (int i = 0; i < size; i++) {
                    FolderInfo info = sFolders.get(i);
                    if (info != null) {
                        for (String value : folder) {
                            if (info.folder.equals(value)) {
                                if (!getEncryptedFiles) {
                                    int size1 = info.imgs.size();
                                    for (int k = 0; k < size1; k++) {
                                        ImageInfo info1 = info.imgs.get(k);
                                        if (info1 != null && !info1.isEncrypted &&
                                                (info1.fileSize > miniSize || info1.fileSize == 0)) {
                                            cloneImg.add(info1);
                                        }
                                    }
                                } else {
                                    int size1 = info.imgs.size();
                                    for (int k = 0; k < size1; k++) {
                                        ImageInfo info1 = info.imgs.get(k);
                                        if (info1 != null && info1.isEncrypted &&
                                                (info1.fileSize > miniSize || info1.fileSize == 0)) {
                                            cloneImg.add(info1);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
                return cloneImg;
            } else {
                // Reached when the scan produced no list or no folder groups exist yet.
                return null;
            }
        }
    }

    /**
     * Builds the cache file name from the image's base name and size, so a file replaced by one of
     * a different size maps to a new thumbnail name. Example: "/sdcard/DCIM/a.jpg" with fileSize
     * 2048 gives sCachePath + "/a_thumb_2048.thumb". Returns null for a null info or an empty base
     * name, as for "/dir/.jpg".
     */
    private static String getThumbFile(ImageInfo info) {
        if (info == null)
            return null;
        String fileName = getFileName(info.image);
        if (fileName != null && fileName.length() > 0) {
            return sCachePath + "/" + fileName + "_thumb_"
                    + info.fileSize + ".thumb";
        }
        return null;
    }

    /**
     * Acts only when the directory holds more files than sImgs has entries. It then joins every
     * expected thumbnail path into one comma-separated string and deletes up to 30 files whose
     * absolute path does not appear in it. Example: 100 entries and 140 files, 50 of them
     * unmatched, delete 30 now and the other 20 on a later scan.
     */
    private static void clearUnavaliableThumbs() {
        // Copies sImgs to a local once, so a scan that publishes a new list mid-run does not
        // change the list being checked.
        ArrayList<ImageInfo> imgs = sImgs;
        String cachePath = sCachePath;
        if (cachePath != null && imgs != null) {
            File dir = new File(cachePath);
            File[] thumbs = dir.listFiles();
            // listFiles returns null when the directory is missing or unreadable, and nothing is
            // deleted then.
            if (thumbs != null && imgs.size() < thumbs.length) {
                StringBuffer sb = new StringBuffer();
                ImageInfo[] infos = new ImageInfo[imgs.size()];
                infos = imgs.toArray(infos);
                for (final ImageInfo info : infos) {
                    String thumbFile = getThumbFile(info);
                    if (thumbFile != null) {
                        sb.append(thumbFile).append(",");
                    }
                }
                // 每次最多删除30个无效缩略图
                int count = 0;
                for (final File thumb : thumbs) {
                    // Matching is a substring search on the joined string, so a file is kept only
                    // if its absolute path is spelled exactly as getThumbFile builds it from
                    // sCachePath. Once count reaches 30 the loop keeps iterating but skips every
                    // remaining file.
                    if (sb.indexOf(thumb.getAbsolutePath()) != -1
                            || count >= 30)
                        continue;
                    thumb.delete();
                    count++;
                }
            }
        }
    }

    /**
     * Returns the text after the last '/' and before the last '.', when that dot comes after the
     * slash. Example: "/sdcard/DCIM/a.b.jpg" gives "a.b". With no slash, or with a dot only in a
     * directory name as in "/x.d/file", the whole input comes back unchanged.
     */
    private static String getFileName(String filePath) {
        final char folderSplit = '/';
        final char extensionSplit = '.';
        int length = filePath.lastIndexOf(folderSplit);
        int pos = filePath.lastIndexOf(extensionSplit);
        if (length != -1 && pos > length) {
            return filePath.substring(length + 1, pos);
        }
        return filePath;
    }
}
