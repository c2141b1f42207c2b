/*
 * Plugs the app's own album screen into the Cordova picture chooser by overriding how the album
 * intent is built, passing every selection option through unchanged.
 */
package com.zentafen.m.tool.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calneno.album.ChoosePhotoActivity;

/**
 * 使用自定义相册页面选择图片
 */
public class PictureChooser extends org.apache.cordova.tool.PictureChooser {

    public PictureChooser(Activity activity) {
        super(activity);
    }

    @Override
    protected Intent getCustomAlbumIntent(Context context,
                                          int selectType,
                                          int selectMax, boolean isCanPreview, boolean isCamera, String showTitle, String btnTitle) {
        // Builds the intent from the base class's mActivity rather than from the context argument.
        return ChoosePhotoActivity.getIntent(mActivity, selectType, selectMax, isCanPreview, isCamera, showTitle, btnTitle);
    }
}
