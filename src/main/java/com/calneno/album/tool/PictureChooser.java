/*
 * Connects the shared picture chooser to this module's album screen. The base class asks
 * getCustomAlbumIntent for an album intent, and this subclass builds one from ChoosePhotoActivity
 * with the given selection settings.
 */
package com.calneno.album.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calneno.album.ChoosePhotoActivity;

/**
 * 相册选择工具类
 */

public class PictureChooser extends com.calneno.common.tool.filesys.PictureChooser {

    public PictureChooser(Activity activity){
        super(activity);
    }

    @Override
    protected Intent getCustomAlbumIntent(Context context, int selectType, int selectMax, boolean isCanPreview, boolean isCamera, String showTitle, String btnTitle) {
        // The intent is built from mActivity, not from the context argument; every other argument
        // is passed through unchanged.
        return ChoosePhotoActivity.getIntent(mActivity, selectType, selectMax, isCanPreview, isCamera, showTitle, btnTitle);
    }
}
