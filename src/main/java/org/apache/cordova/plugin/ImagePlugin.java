/*
 * Serves two web actions: picking images from the camera or gallery and returning them compressed,
 * and saving one image to the photo album. For ImagePicker, execute stores the compression options
 * and opens the chooser on the UI thread. The chooser answers through onGetPictureSuccess or
 * onGetPictureCancel, and compress builds one ImageInfo per Uri and hands the list to the
 * compression executor, whose completion runs sendResult. For base_saveToAlbum, the bitmap comes
 * from Base64 data or a Glide download, saveToAlbum writes it, and genCallbackDataForSave turns a
 * result code into the response. mOptions and mImageInfos are shared by these steps, so a new pick
 * replaces the previous pick's settings and results.
 */
package org.apache.cordova.plugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.calneno.common.Constants;
import com.calneno.common.tool.filesys.PictureChooser;
import com.calneno.common.tool.image.CompressOptions;
import com.calneno.common.tool.image.ImageCompressExecutor;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageInfo;
import com.calneno.common.util.image.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

public class ImagePlugin extends BasePlugin implements PictureChooser.MultiPictureListener2 {
    /**
     * Created lazily by getPictureChooser and null until the first pick, which is why
     * onActivityResult checks it.
     */
    private com.zentafen.m.tool.image.PictureChooser mPictureChooser;
    private CompressOptions mOptions;
    /**
     * Reused from pick to pick: compress clears this list rather than replacing it.
     */
    private ArrayList<ImageInfo> mImageInfos;

    @Override
    public boolean execute(final String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "ImagePicker")) {
            // Argument 0 picks the source: 1 opens the camera, and any other value or null opens
            // the chooser.
            final int type = args.isNull(0) ? 0 : args.getInt(0);
            final int maxPictureNumber = args.isNull(1) ? Constants.SELECT_IMAGE_MAXIMUM : args.getInt(1);
            mOptions = new CompressOptions();
            if (!args.isNull(2)) {
                mOptions.setMaxHeight(args.getInt(2));
            }
            if (!args.isNull(3)) {
                mOptions.setMaxWidth(args.getInt(3));
            }
            mOptions.setExpectQuality(args.isNull(4) ? 0 : args.getInt(4));
            // A target size wins over quality: with quality 80 in argument 4 and size 200 in
            // argument 5, the options end with quality 0 and size 200.
            if (!args.isNull(5)) {
                mOptions.setExpectSize(args.getInt(5));
                mOptions.setExpectQuality(0);
            }
            if (!args.isNull(6)) {
                args.getBoolean(6);
            }
            args.optString(7);
            args.optString(8);
            cordova.getActivity().runOnUiThread(() -> {
                if (type == 1) {
                    getPictureChooser().getPictures(ImagePlugin.this, null, PictureChooser.FROM_CAMERA, maxPictureNumber, 0, ImagePlugin.this);
                } else {
                    getPictureChooser().getPictures(ImagePlugin.this, null, PictureChooser.FROM_CHOOSER, maxPictureNumber, 0, ImagePlugin.this);
                }
            });
            // With a listener, an immediate success keeps the callback open so the per-image
            // results can follow on it. Without one, the first result from sendResult is the
            // page's first answer.
            if (hasListener(action)) {
                success(action, PluginResponse.success().toString(), true);
            }
            return true;
        } else if (TextUtils.equals(action, "base_saveToAlbum")) {
            String type = args.optString(0);
            String imageUrl = args.optString(1);
            String bitmap64 = args.optString(2);
            // A type of base64 ignores the URL and decodes argument 2. Otherwise an empty URL is
            // answered with code 3 and nothing is downloaded.
            if (TextUtils.equals(type, "base64")) {
                saveToAlbum(callbackContext, ImageUtils.base64String2Bitmap(bitmap64));
            } else if (TextUtils.isEmpty(imageUrl)) {
                success(action, genCallbackDataForSave(3, null));
            } else {
                try {
                    // Glide is asked for the original size (its SIZE_ORIGINAL value), and get()
                    // blocks this thread until the load ends. A failure is answered with code 2.
                    Bitmap bitmap = Glide.with(cordova.getActivity())
                            .asBitmap().load(imageUrl)
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    saveToAlbum(callbackContext, bitmap);
                } catch (InterruptedException | ExecutionException e) {
                    success(action, genCallbackDataForSave(2, null));
                }
            }
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the chooser can finish a pick. Before any pick there is no
        // chooser and nothing is forwarded.
        if (mPictureChooser != null) {
            mPictureChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    public com.zentafen.m.tool.image.PictureChooser getPictureChooser() {
        if (mPictureChooser == null) {
            mPictureChooser = new com.zentafen.m.tool.image.PictureChooser(cordova.getActivity());
        }
        return mPictureChooser;
    }

    @Override
    public void onGetPictureSuccess(boolean fromCamera, List<Uri> uris) {
        compress(uris);
    }

    @Override
    public void onGetPictureCancel() {
        // A registered listener gets the cancel error and is closed. Otherwise it goes out as a
        // plain success call that carries the error status.
        cordova.getThreadPool().execute(() -> {
            String response = PluginResponse.error("用户取消", null).toString();
            if (hasListener("ImagePicker")) {
                listener("ImagePicker", response, false);
            } else {
                success("ImagePicker", response);
            }
        });
    }

    private void compress(List<Uri> uris) {
        // A null or empty list returns without compressing, so the page gets no result for that
        // pick.
        if (uris != null && !uris.isEmpty()) {
            if (mImageInfos == null) {
                mImageInfos = new ArrayList<>();
            } else {
                mImageInfos.clear();
            }
            for (int i = 0; i < uris.size(); i++) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrcPath(uris.get(i).toString());
                imageInfo.setCompressOptions(mOptions);
                imageInfo.setNeedBase64(true);
                mImageInfos.add(imageInfo);
            }
            // sendResult reads mImageInfos when it runs, so it reports whatever the list holds at
            // that moment.
            ImageCompressExecutor.getInstance()
                    .executeImageCompress(Utils.getContext(), mImageInfos, this::sendResult);
        }
    }

    private void sendResult() {
        // Each image gets its own response, a JSON array holding only that serialized ImageInfo.
        // With three images, the first two keep the callback open and the third closes it.
        ImageCompressExecutor.getInstance().execute(() -> {
            for (int i = 0; i < mImageInfos.size(); i++) {
                JsonArray array = new JsonArray();
                array.add(new Gson().toJsonTree(mImageInfos.get(i)));
                String response = PluginResponse.success(array).toString();
                boolean isKeep = !(i == mImageInfos.size() - 1);
                // Sent here in order: the last one closes the callback, so none may come after it.
                if (hasListener("ImagePicker")) {
                    listener("ImagePicker", response, isKeep);
                } else {
                    success("ImagePicker", response, isKeep);
                }
            }
        });
    }

    private void saveToAlbum(CallbackContext callbackContext, Bitmap bitmap) {
        // A null bitmap is answered with code 2, the same as a failed download.
        if (bitmap == null) {
            success("base_saveToAlbum", genCallbackDataForSave(2, null));
            return;
        }
        String result = ImageUtils.saveToAlbum(cordova.getActivity().getApplicationContext(), bitmap);
        success("base_saveToAlbum", genCallbackDataForSave(TextUtils.isEmpty(result) ? 1 : 0, result));
    }

    /**
     * Maps a result code to a response whose data is the code itself. Codes 1 to 5 are errors with
     * fixed messages, and 0 or any other value is success.
     */
    private String genCallbackDataForSave(int saveResult, String imagepath) {
        int status;
        String msg;
        switch (saveResult) {
            default:
                status = PluginResponse.STATUS_SUCCESS;
                // Needs a non-null path. It takes the saved file's folder and strips the external
                // storage root, so <root>/Pictures/a.jpg gives /Pictures.
                msg = "图片已保存至 " + new File(imagepath).getParent().replace(AppDirUtils.getExternalStorageDir(), "") + " 文件夹";
                break;
            case 1:
                status = PluginResponse.STATUS_ERROR;
                msg = "无访问相册权限";
                break;
            case 2:
                status = PluginResponse.STATUS_ERROR;
                msg = "下载图片失败";
                break;
            case 3:
                status = PluginResponse.STATUS_ERROR;
                msg = "imageUrl参数为空";
                break;
            case 4:
                status = PluginResponse.STATUS_ERROR;
                msg = "设备空间不足";
                break;
            case 5:
                status = PluginResponse.STATUS_ERROR;
                msg = "未知错误";
                break;
        }
        PluginResponse response = new PluginResponse();
        response.setStatus(status);
        response.setMessage(msg);
        response.setData(saveResult);
        return response.toString();
    }

}
