/*
 * Image picker screen that returns chosen image paths to the caller. Launch options go into intent
 * extras through the getIntent overloads, and handleIntent reads them before the layout is built.
 * The photo_content container switches between AllPhotoFragment, a grid for one bucket that starts
 * with an empty bucket id, and FolderPhotoFragment, the folder list. This activity is the listener
 * for both. imgList holds the current selection: it is handed to each new grid, replaced by
 * onItemCheck, and on submit returned as a String array under Constants.PARAM_DATA with
 * RESULT_CODE_FROM_CHOOSER. The preview browser and the camera return through onActivityResult.
 */
package com.calneno.album;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.calneno.album.model.ImageStore;
import com.calneno.album.model.PhotosPluginInfo;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.ValidateUtils;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChoosePhotoActivity extends AppCompatActivity implements FolderPhotoAdapter.OnItemOnClick, AllPhotoAdapter.OnItemCheckListener, View.OnClickListener {

    /**
     * Request code for the preview browser started from onPreviewClick.
     */
    public static final int KEY_RESULT_FROM_CHOOSE = 1221;
    /**
     * A result code the preview browser sends back, not a request code; it carries the edited
     * selection under PARAM_BACK_IMG.
     */
    public static final int KEY_RESULT_FOR_BACK = 1222;
    /**
     * Request code for the camera capture started once the camera permission is granted.
     */
    public static final int KEY_RESULT_FROM_CAMERA = 1223;

    //回调key
    public static final int RESULT_CODE_FROM_CHOOSER = 21112;
    public static final String PARAM_BACK_IMG = "backImg";
    public static final String PARAM_NEED_CAMERA = "need_camera";

    private static final String PARAM_SEND_NULLABLE = "send_nullable";
    private static final String PARAM_SEND_TEXT = "send_text";
    private static final String PARAM_SEND_TEXT2 = "send_text2";
    private static final String PARAM_CHOOSE_NUM = "hasChooseImgNum";
    private static final String PARAM_MAXIMUM = "param_maximum";

    /**
     * Current selection, passed by reference into each grid so the adapter's toggles land here
     * too.
     */
    private List<String> imgList = new ArrayList<>();
    /**
     * Empty until a folder is chosen in onItemClick; it is reused by every later grid rebuild.
     */
    private String bucketId = "";
    private int maximum = Constants.SELECT_IMAGE_MAXIMUM;

    private int hasChooseNum;
    private boolean mNeedCamera;
    private boolean sendNullable;
    private String sendText;
    private String sendText2;
    private boolean isCustomSendText;
    /**
     * Set when the camera is launched and read back when its result arrives; under scoped storage
     * it holds a relative path.
     */
    private File mCameraFile;


    TextView type;
    TextView title;
    TextView cancel;
    RelativeLayout topBar;
    FrameLayout photoContent;
    TextView submitBtn;


    public static Intent getIntent(Context context) {
        return new Intent(context, ChoosePhotoActivity.class);
    }

    public static Intent getIntent(Context context, int chooseImgNum) {
        Intent intent = getIntent(context);
        // Zero or less is left out, so handleIntent keeps hasChooseNum at 0.
        if (chooseImgNum > 0) {
            intent.putExtra(PARAM_CHOOSE_NUM, chooseImgNum);
        }
        return intent;
    }

    public static Intent getIntent(Context context, boolean needCamera) {
        Intent intent = getIntent(context);
        intent.putExtra(PARAM_NEED_CAMERA, needCamera);
        return intent;
    }

    public static Intent getIntent(Context context, boolean needCamera, boolean sendNullable) {
        Intent intent = getIntent(context, needCamera);
        intent.putExtra(PARAM_SEND_NULLABLE, sendNullable);
        return intent;
    }

    public static Intent getIntent(Context context, int chooseImgNum, boolean needCamera) {
        Intent intent = getIntent(context, chooseImgNum);
        intent.putExtra(PARAM_NEED_CAMERA, needCamera);
        return intent;
    }

    public static Intent getIntent(Context context, int maximum, int chooseImgNum, boolean needCamera) {
        Intent intent = getIntent(context, chooseImgNum, needCamera);
        // Zero or less is left out, so the default limit of 9 stays.
        if (maximum > 0) {
            intent.putExtra(PARAM_MAXIMUM, maximum);
        }
        return intent;
    }

    //maximum上限, 隐藏之前选择的有几张, 查询是否需要相机按钮, 发送按钮是否可点击, 默认bar的选择相册UI, 标注选择的个数和上限
    public static Intent getIntent(Context context, int maximum, int hasChooseNum, boolean needCamera, boolean sendNullable, String sendText, String sendText2) {
        // Empty send texts are not stored, so isCustomSendText stays false and the default button
        // is used.
        Intent intent = getIntent(context, maximum, hasChooseNum, needCamera);
        intent.putExtra(PARAM_SEND_NULLABLE, sendNullable);
        if (!TextUtils.isEmpty(sendText)) {
            intent.putExtra(PARAM_SEND_TEXT, sendText);
        }
        if (!TextUtils.isEmpty(sendText2)) {
            intent.putExtra(PARAM_SEND_TEXT2, sendText2);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which reads sendNullable, sendText and the counts when it
        // builds the button and the first grid.
        handleIntent();
        setContentView(R.layout.activity_choose_photo);
        if (StatusBarUtils.setStatusBarDarkIcon(this, true)) {
            StatusBarUtils.setColor(this, Color.WHITE, 0);
        } else {
            StatusBarUtils.setColor(this, ContextCompat.getColor(ChoosePhotoActivity.this, R.color.white), 70);
        }
        initView();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // Each hasExtra check leaves the field's default in place when the caller did not send
        // that option.
        if (intent.hasExtra(PARAM_MAXIMUM)) {
            maximum = intent.getIntExtra(PARAM_MAXIMUM, maximum);
        }
        if (intent.hasExtra(PARAM_CHOOSE_NUM)) {
            hasChooseNum = intent.getIntExtra(PARAM_CHOOSE_NUM, 0);
        }
        if (intent.hasExtra(PARAM_NEED_CAMERA)) {
            mNeedCamera = intent.getBooleanExtra(PARAM_NEED_CAMERA, false);
        }
        if (intent.hasExtra(PARAM_SEND_NULLABLE)) {
            sendNullable = intent.getBooleanExtra(PARAM_SEND_NULLABLE, false);
        }
        if (intent.hasExtra(PARAM_SEND_TEXT)) {
            sendText = intent.getStringExtra(PARAM_SEND_TEXT);
            // Only sendText switches the button to the custom style. sendText2 supplies the label
            // once at least one image is picked; without it the default send label is used.
            isCustomSendText = true;
        }
        if (intent.hasExtra(PARAM_SEND_TEXT2)) {
            sendText2 = intent.getStringExtra(PARAM_SEND_TEXT2);
        }
    }

    private void initView() {
        //所有图片

        type = findViewById(R.id.type);
        type.setOnClickListener(this);

        title = findViewById(R.id.title);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        topBar = findViewById(R.id.top_bar);

        photoContent = findViewById(R.id.photo_content);

        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        // With nothing picked, the button can be pressed only if an empty result is allowed.
        submitBtn.setEnabled(sendNullable);
        if(isCustomSendText){
            submitBtn.setText(sendText);
            // Custom mode stretches the button across the width and gives it the blue background.
            submitBtn.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            submitBtn.setBackgroundResource(R.drawable.selector_bg_main_blue_0dp);
            submitBtn.setTextColor(Color.WHITE);
        }
        // The first grid uses the empty bucket id and the only camera flag passed at launch.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.photo_content, AllPhotoFragment.newInstance(this, bucketId, imgList, maximum, hasChooseNum, mNeedCamera))
                .commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            finish();
        } else if (id == R.id.type) {
            // 切换相册
            type.setVisibility(View.INVISIBLE);
            submitBtn.setVisibility(View.GONE);
            title.setText(R.string.common_album);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.photo_content, FolderPhotoFragment.newInstance(this))
                    .commit();

        } else if (id == R.id.submit_btn) {
            Intent intent = null;
            // Example: two paths picked gives a two-element array under PARAM_DATA; nothing picked
            // and sendNullable false leaves intent null, so the tap does nothing.
            if(imgList != null && !imgList.isEmpty()){
                String[] strings = imgList.toArray(new String[imgList.size()]);
                intent = new Intent().putExtra(Constants.PARAM_DATA, strings);
            }else if (sendNullable) {
                // Empty result with no data extra, which the caller reads as sending nothing.
                intent = new Intent();
            }

            if(intent != null){
                setResult(RESULT_CODE_FROM_CHOOSER, intent);
                finish();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == KEY_RESULT_FROM_CHOOSE) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the browser's data is passed on unchanged as this screen's result.
                setResult(RESULT_CODE_FROM_CHOOSER, data);
                finish();
            } else {
                //点击了checkbox，需要带回数据
                if (resultCode == KEY_RESULT_FOR_BACK) {
                    if (data != null) {
                        // Replaces the selection with the browser's list and rebuilds the grid so
                        // its check marks match; this rebuild uses the overload without the camera
                        // flag.
                        imgList = data.getStringArrayListExtra(PARAM_BACK_IMG);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.photo_content, AllPhotoFragment.newInstance(this, bucketId, imgList, maximum, hasChooseNum))
                                .commitAllowingStateLoss();
                        // Updates the send button text and enabled state for the returned list.
                        onItemCheck(imgList);
                    }
                }
            }
        } else if (requestCode == KEY_RESULT_FROM_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (null != mCameraFile) {
                    String path = mCameraFile.getPath();
                    // A relative path, as made for scoped storage, is resolved against the
                    // external storage dir; for example DCIM/x.jpg becomes that dir plus
                    // /DCIM/x.jpg.
                    if (path.charAt(0) != File.separatorChar) {
                        File file = new File(AppDirUtils.getExternalStorageDir(), path);
                        path = file.getPath();
                    }


                    // Scanning adds the photo to the media index; the callback's uri gives the id
                    // used to build the content URI that goes into the selection.
                    MediaScannerConnection.scanFile(Utils.getContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // Same cap as the adapter: when the selection is full, the new photo
                            // is not added and nothing on screen changes.
                            if (imgList.size() + hasChooseNum < maximum) {
                                imgList.add(ImageUtils.findContentUri(ContentUris.parseId(uri)).toString());
                                // The scan callback is not on the UI thread, so the button update
                                // and fragment swap are posted to it.
                                runOnUiThread(() -> {
                                    onItemCheck(imgList);
                                    getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.photo_content, AllPhotoFragment.newInstance(ChoosePhotoActivity.this, bucketId, imgList, maximum, hasChooseNum, true))
                                            .commit();
                                });

                            }
                        }
                    });
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(String bucketId, String bucketName) {
        // Stored so later rebuilds, after the browser or the camera returns, stay in this folder.
        this.bucketId = bucketId;
        // Falls back to the generic album title when the bucket name is not valid.
        if (ValidateUtils.isValid(bucketName) && ValidateUtils.isValid(title)) {
            title.setText(bucketName);
        } else {
            title.setText(R.string.common_sys_album);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.photo_content, AllPhotoFragment.newInstance(this, bucketId, imgList, maximum, hasChooseNum))
                .commit();
        type.setVisibility(View.VISIBLE);
        // Restores the send button state that the folder view hid, from the current selection.
        if (imgList.size() > 0) {
            submitBtn.setEnabled(true);
        } else {
            submitBtn.setEnabled(sendNullable);
        }
        submitBtn.setVisibility(View.VISIBLE);
    }


    @Override
    public void onItemCheck(List<String> checkedList) {
        // Takes the adapter's list as the selection so submit and later rebuilds use it.
        this.imgList = checkedList;
        int size = checkedList == null ? 0 : checkedList.size();
        if (size == 0) {
            // With nothing picked, custom mode shows sendText again, otherwise the default send
            // label is used.
            submitBtn.setEnabled(sendNullable);
            if(isCustomSendText){
                submitBtn.setText(sendText);
            }else {
                submitBtn.setText(R.string.common_send);
            }
        } else {
            submitBtn.setEnabled(true);
            String send = isCustomSendText && sendText2 != null ? sendText2 : getString(R.string.common_send);
            // Example: maximum 9, hasChooseNum 3 and 2 picked gives the default send label
            // followed by (2/6).
            String sendContent = send + "(" + size + "/" + (maximum - hasChooseNum) + ")";
            submitBtn.setText(sendContent);
        }
    }

    //imageInfos 是一个文件夹下全部展示的， position是点击的位置
    @Override
    public void onPreviewClick(List<ImageStore.ImageInfo> imageInfos, int position) {
        ImageStore.ImageInfo clickInfo = imageInfos.get(position);
        // The camera tile opens the camera; any other item opens the preview browser.
        if(clickInfo.type == ImageStore.ImageInfo.TYPE_CAMERA) {
            // 打开相机
            ZPermission.with(this)
                    .permission(Manifest.permission.CAMERA)
                    .onGranted(granted -> {
                        String jpgName = getJpgName();
                        // 拍照
                        if (AppDirUtils.isScopedStorage()) {
                            // Under scoped storage only a relative DCIM path is kept;
                            // onActivityResult resolves it to a full path.
                            mCameraFile = new File(Environment.DIRECTORY_DCIM, jpgName);
                        } else {
                            mCameraFile = new File(AppDirUtils.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), jpgName);
                        }
                        Intent cameraIntent = IntentUtils.camera(mCameraFile);
                        // Lets the camera app read the output URI built from mCameraFile.
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(cameraIntent, KEY_RESULT_FROM_CAMERA);
                        DisplayAnimUtils.pluginInBottom(this);
                    }).request();

        }else {
            // 点哪个 则从哪个开始展示
            PhotosPluginInfo photosPluginInfo = new PhotosPluginInfo();
            photosPluginInfo.setTitle("");
            List<PhotosPluginInfo.PhotosEntity> photos = new ArrayList<>();
            // Only TYPE_PHOTO items go into the browser, so the camera tile is skipped and indexes
            // shift; camera at 0 and a tap at 3 gives show index 2.
            for (int i = 0; i < imageInfos.size(); i++) {
                ImageStore.ImageInfo imageInfo = imageInfos.get(i);
                if (imageInfo.type == ImageStore.ImageInfo.TYPE_PHOTO) {
                    PhotosPluginInfo.PhotosEntity entity = new PhotosPluginInfo.PhotosEntity();
                    entity.setUrl(imageInfo.getImage());
                    entity.setDescription("");
                    photos.add(entity);
                    if (position == i) {
                        // Set only when the tapped position is a photo, so the index is the tapped
                        // photo's place among the photos passed.
                        photosPluginInfo.setShowIndex(photos.size() - 1);
                    }

                }
            }
            photosPluginInfo.setPhotos(photos);
            // The browser gets the current selection, cap and earlier count so it can toggle picks
            // itself and send them back.
            Intent intent = PhotosBrowserPluginActivity.getIntent(this, photosPluginInfo, (ArrayList<String>) imgList,
                    true, maximum, hasChooseNum);
            if (isCustomSendText) {
                // Custom mode passes sendText2 to the browser even when it is null.
                intent.putExtra(PhotosBrowserPluginActivity.KEY_SEND_TEXT, sendText2);
            }
            startActivityForResult(intent, KEY_RESULT_FROM_CHOOSE);
            DisplayAnimUtils.pluginInBottom(this);

        }

    }

    private String getJpgName() {
        return ImageUtils.imageNameForCamera();
    }

}
