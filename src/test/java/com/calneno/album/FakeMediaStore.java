package com.calneno.album;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Test MediaStore: the "media" authority answering image queries (optionally by bucket_id or
 * display name) and video queries from fixed lists of rows, so the album code reads real cursors.
 */
public class FakeMediaStore extends ContentProvider {
    private static final List<String> COLS = Arrays.asList("_id", "_data", "bucket_id", "bucket_display_name", "date_modified");
    /**
     * Static and shared by all tests; install replaces their contents.
     */
    private static final List<Object[]> ROWS = new ArrayList<>();
    private static final List<Object[]> VIDEOS = new ArrayList<>();

    /** Registers the provider with image rows of {_id, _data, bucket_id, bucket_display_name, date_modified} and no videos. */
    public static void install(Object[]... rows) {
        ROWS.clear();
        // Videos are cleared too, so addVideo must come after install.
        VIDEOS.clear();
        Collections.addAll(ROWS, rows);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** Three photos: a.jpg (newest) and b.jpg in bucket b1 "Camera", c.jpg in b2 "Shots". */
    public static void installThree() {
        install(new Object[]{1, "/sdcard/DCIM/Camera/a.jpg", "b1", "Camera", 300L},
                new Object[]{2, "/sdcard/DCIM/Camera/b.jpg", "b1", "Camera", 200L},
                new Object[]{3, "/sdcard/Pictures/Shots/c.jpg", "b2", "Shots", 100L});
    }

    /** Adds a video row of the same shape, answered under video/media. */
    public static void addVideo(Object... row) {
        VIDEOS.add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean video = uri.getPath().startsWith("/external/video/media");
        if (!video && !uri.getPath().startsWith("/external/images/media")) {
            return null;
        }
        // Copied so sorting never reorders the installed rows.
        List<Object[]> rows = new ArrayList<>(video ? VIDEOS : ROWS);
        if ("date_modified".equals(sortOrder)) {
            // Ascending, and only for exactly "date_modified". Other orders keep install order,
            // which is newest first in installThree. date_modified must be a Long.
            rows.sort((a, b) -> Long.compare((Long) a[4], (Long) b[4]));
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            String path = (String) row[1];
            // Selections are matched by prefix only; any other selection filters nothing.
            if (selection != null && selection.startsWith("bucket_id") && !args[0].equals(row[2])) continue;
            if (selection != null && selection.startsWith("_display_name") && !path.endsWith("/" + args[0])) continue;
            // A numeric last segment is a single-row lookup by _id, e.g. .../media/2 gives b.jpg.
            if (uri.getLastPathSegment().matches("\\d+") && !uri.getLastPathSegment().equals(String.valueOf(row[0]))) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                int col = COLS.indexOf(projection[i]);
                // Columns not in COLS, such as _display_name, come back null.
                values[i] = col < 0 ? null : row[col];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
    /**
     * Every insert gets id 100, the camera output the tests expect.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "100"); }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
