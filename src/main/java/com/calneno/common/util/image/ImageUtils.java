package com.calneno.common.util.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.calneno.common.CommonManager;
import com.calneno.common.framework.imageload.ImageUtil;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image file helpers: MediaStore lookups, decoding (paths, file:// and content:// strings) with
 * size limits and EXIF rotation, quality compression to a file, saving to the system album.
 */
public final class ImageUtils {

    /**
     * Quality used when none is given.
     */
    private static final int DEFAULT_QUALITY = 80;

    private ImageUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static Uri findContentUri(long id) {
        // id is the _ID of the images table; 31 gives ".../images/media/31".
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * The content Uri of the newest image with that display name, or null.
     */
    public static Uri findContentUri(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // The cursor closes even on early return; the query may give null.
        try (Cursor cursor = Utils.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + "=?",
                new String[]{fileName}, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return findContentUri(cursor.getLong(0));
            }
        } catch (Exception e) {
            // Any failure, e.g. a missing read permission, gives null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A file name for a new camera photo, e.g. "IMG_20240131_235959.jpg".
     */
    public static String imageNameForCamera() {
        // Named to the second; two shots within one second share a name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    /**
     * The file path behind an image Uri (file Uri, MediaStore Uri or media document), or null when
     * it has none.
     */
    public static String getAlbumPhotoPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            // For a file Uri, the path is the file path.
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String selection = null;
        String[] args = null;
        // Only the media documents provider is mapped to the images table; other Uris are queried
        // as they are.
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // document id "image:31" stands for row 31 of the images table
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // An id without ":" gives null.
            if (split.length < 2) {
                return null;
            }
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            args = new String[]{split[1]};
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // -1 when the provider has no DATA column.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves what the ImageView shows to the album and tells the user how it went.
     */
    public static String saveToAlbum(Context context, ImageView imageView) {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
        // A null bitmap skips the save and gives "", so the failure toast shows.
        String path = bitmap == null ? "" : saveToAlbum(context, bitmap);
        // A toast shows either way; ToastUtils moves it to the main thread if needed.
        ToastUtils.showShort(TextUtils.isEmpty(path) ? "保存失败" : "已保存到相册");
        return path;
    }

    /**
     * Saves the bitmap as a JPEG in Pictures/&lt;app root dir&gt; and adds it to the media store.
     *
     * @return the saved file's path, or "" on failure
     */
    public static String saveToAlbum(Context context, Bitmap bitmap) {
        return saveToAlbum(context, bitmap, imageNameForCamera());
    }

    /**
     * Draws the web view's content (as far as it is rendered) into a picture and saves it to the
     * album, named after title.
     */
    @SuppressWarnings("deprecation")
    public static boolean snapshotWebview2Album(WebView webView, String title) {
        // Width 0 means the view is not laid out yet.
        if (webView == null || webView.getWidth() <= 0) {
            return false;
        }
        // Content height is in CSS px; scale turns it into view px, e.g. 2000 * 2.75 = 5500.
        int height = (int) (webView.getContentHeight() * webView.getScale() + 0.5f);
        if (height <= 0) {
            // Before the page has loaded, the content height may be 0; the visible height is used
            // then.
            height = webView.getHeight();
        }
        try {
            // 4 bytes a pixel: 1080 x 5500 takes about 23.8 MB. OutOfMemoryError is caught below
            // as a Throwable.
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);
            webView.draw(new Canvas(bitmap));
            // A title gives "<title>_IMG_....jpg".
            String name = (TextUtils.isEmpty(title) ? "" : title + "_") + imageNameForCamera();
            String path = saveToAlbum(webView.getContext(), bitmap, name);
            bitmap.recycle();
            return !TextUtils.isEmpty(path);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes base64 image data, with or without a "data:image/...;base64," prefix; null if it is
     * no image.
     */
    public static Bitmap base64String2Bitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        // Only a "data:" string loses everything up to and including the first comma.
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        try {
            // Bad base64 throws IllegalArgumentException; bytes that are no image make
            // decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Decodes the whole image, upright.
     */
    public static Bitmap decodeFile(String path) {
        return decodeFile(path, 0, 0, null);
    }

    /**
     * Decodes the image at path (a file path, file:// or content:// string), upright, scaled down
     * to fit maxWidth x maxHeight (0 = no limit on that side). A JPEG target is decoded as RGB_565,
     * other formats keep their alpha. Null when it cannot be read.
     */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight, Bitmap.CompressFormat format) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header, with no pixel memory.
            options.inJustDecodeBounds = true;
            // A read stream cannot be rewound, so each pass opens a new one.
            try (InputStream in = open(path)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Sizes stay at -1 when the data is no image or cannot be read.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // EXIF is read from a third stream.
            int degree = readDegree(path);
            // limits apply to the upright picture
            int srcW = degree % 180 == 0 ? options.outWidth : options.outHeight;
            int srcH = degree % 180 == 0 ? options.outHeight : options.outWidth;
            float scale = 1f;
            // The scale is the smaller ratio and never above 1: 4000x3000 into 1080x1920 gives
            // min(0.27, 0.64) = 0.27.
            if (maxWidth > 0 && srcW > maxWidth) {
                scale = Math.min(scale, maxWidth / (float) srcW);
            }
            if (maxHeight > 0 && srcH > maxHeight) {
                scale = Math.min(scale, maxHeight / (float) srcH);
            }
            int sample = 1;
            // Largest power of two with scale * sample <= 1: for 0.27, sample is 2, so 2000x1500
            // is decoded, then scaled by 0.54 to 1080x810.
            while (scale * sample * 2 <= 1f) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            // RGB_565 halves memory; JPEG output keeps no alpha anyway.
            options.inPreferredConfig = format == Bitmap.CompressFormat.JPEG ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
            Bitmap bitmap;
            try (InputStream in = open(path)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            float rest = scale * sample;
            // No rotation, and sampling alone met the limits, so no second bitmap is needed.
            if (degree == 0 && rest >= 1f) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            if (rest < 1f) {
                matrix.postScale(rest, rest);
            }
            matrix.postRotate(degree);
            // filter true smooths the scaling.
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may hand back the source itself; recycling it then would break the
            // result.
            if (result != bitmap) {
                bitmap.recycle();
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whether the image at path (file path, file:// or content:// string) is a PNG, judged by its
     * content, else by its name.
     */
    public static boolean isPNG(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(path)) {
            // A failed read leaves outMimeType null, so the name decides.
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception ignored) {
        }
        if (options.outMimeType != null) {
            // Content wins: a PNG named .jpg still gives true.
            return "image/png".equalsIgnoreCase(options.outMimeType);
        }
        // Locale.US keeps lowercasing independent of the device language.
        return path.toLowerCase(Locale.US).endsWith(".png");
    }

    /**
     * Writes the bitmap to destPath with the default quality.
     *
     * @param recycle    recycle src afterwards
     * @param needBitmap return the written picture as a Bitmap, else null
     */
    public static Bitmap compressByQuality(Bitmap src, String destPath, Bitmap.CompressFormat format,
                                           boolean recycle, boolean needBitmap) {
        // info is null here, so nothing is reported back.
        return compressByQuality(src, destPath, format, DEFAULT_QUALITY, recycle, needBitmap, null);
    }

    /**
     * Writes the bitmap to destPath with the highest quality, stepping down by 5 from 100 but not
     * below minQuality, whose output is at most expectSize bytes (minQuality when none is). PNG
     * ignores the quality. The result is described in info (if given).
     */
    public static Bitmap compressByQuality(Bitmap src, String destPath, Bitmap.CompressFormat format, long expectSize,
                                           int minQuality, boolean recycle, boolean needBitmap, ImageInfo info) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        // The output is kept in memory so its size can be checked before anything is written.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        src.compress(format, quality, out);
        // Quality steps 100, 95, 90 and so on. With minQuality 62 the loop stops at 65, because 60
        // < 62. The last output is written even if it is still above expectSize. PNG gets one
        // pass.
        while (out.size() > expectSize && quality - 5 >= minQuality && format != Bitmap.CompressFormat.PNG) {
            quality -= 5;
            out.reset();
            src.compress(format, quality, out);
        }
        return write(src, out.toByteArray(), destPath, format, recycle, needBitmap, info);
    }

    /**
     * Writes the bitmap to destPath with the given quality (0-100). The result is described in
     * info (if given).
     */
    public static Bitmap compressByQuality(Bitmap src, String destPath, Bitmap.CompressFormat format, int quality,
                                           boolean recycle, boolean needBitmap, ImageInfo info) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Clamped to 0-100: 120 becomes 100 and -5 becomes 0.
        src.compress(format, Math.max(0, Math.min(100, quality)), out);
        return write(src, out.toByteArray(), destPath, format, recycle, needBitmap, info);
    }

    private static Bitmap write(Bitmap src, byte[] bytes, String destPath, Bitmap.CompressFormat format,
                                boolean recycle, boolean needBitmap, ImageInfo info) {
        Bitmap result = null;
        try {
            // With an empty destPath nothing is written, but info and the bitmap are still filled.
            if (!TextUtils.isEmpty(destPath)) {
                File dest = new File(destPath);
                File parent = dest.getParentFile();
                if (parent != null && !parent.exists()) {
                    // If mkdirs fails, opening the file throws FileNotFoundException, an
                    // IOException caught below.
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(dest)) {
                    os.write(bytes);
                }
            }
            if (info != null) {
                // Quality compression keeps the pixel size, so src's dimensions describe the
                // output.
                info.setWidth(src.getWidth());
                info.setHeight(src.getHeight());
                // The encoded byte count, not the bitmap's memory.
                info.setSize(bytes.length);
                if (info.isNeedBase64()) {
                    // Any format other than PNG or JPEG is labelled image/webp.
                    String mime = format == Bitmap.CompressFormat.PNG ? "image/png"
                            : format == Bitmap.CompressFormat.JPEG ? "image/jpeg" : "image/webp";
                    // NO_WRAP keeps line breaks out of the data URL.
                    info.setBase64("data:" + mime + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP));
                }
            }
            if (needBitmap) {
                // Decoded from the written bytes, so it shows the compression loss.
                result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // In finally, so src is recycled even on failure; info has already read its size.
            if (recycle && !src.isRecycled()) {
                src.recycle();
            }
        }
        return result;
    }

    private static String saveToAlbum(Context context, Bitmap bitmap, String fileName) {
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return "";
        }
        // Joined as is: a root dir of "/Foo" gives "Pictures/Foo".
        String dirName = Environment.DIRECTORY_PICTURES + CommonManager.getInstance().getAppRootDir();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, dirName);
                // IS_PENDING 1 hides the entry from other apps until the write is done.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return "";
                }
                try (OutputStream os = resolver.openOutputStream(uri)) {
                    if (os == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                        // The half-made entry is removed so no empty image is left.
                        resolver.delete(uri, null, null);
                        return "";
                    }
                }
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                // Clearing IS_PENDING publishes the image.
                resolver.update(uri, values, null, null);
                // The path is built from the directory and name, not read back from the store.
                return new File(new File(AppDirUtils.getExternalStorageDir(), dirName), fileName).getAbsolutePath();
            } else {
                File dir = new File(AppDirUtils.getExternalStorageDir(), dirName);
                // If the directory cannot be made, "" is returned before any write.
                if (!dir.exists() && !dir.mkdirs()) {
                    return "";
                }
                File file = new File(dir, fileName);
                try (OutputStream os = new FileOutputStream(file)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                        return "";
                    }
                }
                // Lets galleries find the file; the scan runs asynchronously and its result is not
                // awaited.
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static InputStream open(String path) throws IOException {
        // "content:" strings go through the ContentResolver.
        if (path.startsWith(ContentResolver.SCHEME_CONTENT + ":")) {
            return Utils.getContext().getContentResolver().openInputStream(Uri.parse(path));
        }
        if (path.startsWith(ContentResolver.SCHEME_FILE + ":")) {
            path = Uri.parse(path).getPath();
        }
        // Anything else is taken as a plain file path.
        return new FileInputStream(path);
    }

    private static int readDegree(String path) {
        try (InputStream in = open(path)) {
            // Only the plain rotations count; mirrored orientations give 0.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // Unreadable EXIF, or a format without it, counts as upright.
            return 0;
        }
    }
}
