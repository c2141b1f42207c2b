/*
 * Full-screen pager that shows one photo per page with a counter and a per-photo description; in
 * preview mode it also lets the user check photos into a selection and return it. initData picks
 * one of three sources from the intent: a JSON array stored under KEY_PRESHARE_PHOTO when
 * KEY_FROME_IMAGEVIEW_PLUGIN is set, or a PhotosPluginInfo that getIntent saved as JSON in the
 * default SharedPreferences, with preview extras read only when KEY_PREVIEW_PHOTO is set. initData
 * must run before the adapter is built, because every page, title and count is read from
 * photosPluginInfo. Selection state lives in imgLists, and currentSelect, imgsChange and
 * submitStatus keep the checkbox and send button in step with it.
 */
package com.calneno.album;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calneno.album.model.PhotosPluginInfo;
import com.calneno.album.model.PhotosPluginInfo.PhotosEntity;
import com.calneno.album.view.PhotoViewPager;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Description 自定义浏览页面
 */
public class PhotosBrowserPluginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * KEY_PHOTOS names the default SharedPreferences entry that holds the PhotosPluginInfo JSON,
     * and KEY_PRESHARE_PHOTO is an SPUtils key. The remaining keys are intent extra names.
     */
    public static final String KEY_PHOTOS = "zzc.extras.photosPluginInfo";
    public static final String KEY_PRESHARE_PHOTO = "PhotosBrowserPluginActivity";
    public static final String KEY_PREVIEW_PHOTO = "zzc.extras.ispreview";
    public static final String KEY_PREVIEW_PHOTO_LIST = "zzc.extras.ispreview.strings";
    public static final String KEY_FROME_IMAGEVIEW_PLUGIN = "zzc.extras.imageview";
    public static final String KEY_SEND_TEXT = "zzc.extras.sendtext";
    public static final String KEY_MAXIMUM = "zzc.extras.maximum";
    public static final String KEY_CHOOSE_IMG_NUM = "zzc.extras.hasChooseNum";
    PhotoViewPager pbrowserVp;
    TextView num;
    TextView description;
    RelativeLayout previewLayout;
    RelativeLayout bottomLayout;
    TextView submitBtn;
    CheckBox isCheck;
    TextView preview;
    ImageView back;

    private PhotosPluginInfo photosPluginInfo;
    private PhotosViewPagerAdapter photosViewPagerAdapter;
    /**
     * Index of the page on screen. It indexes photosPluginInfo's photo list both for the checkbox
     * and for the submit fallback.
     */
    private int currentPosition;
    private boolean isPreview = false;
    private int maximum = Constants.SELECT_IMAGE_MAXIMUM;//最多可选
    /**
     * Photos already chosen before this screen opened. Only maximum - hasChooseNum more can be
     * added here; for example, 9 and 3 leave room for 6.
     */
    private int hasChooseNum = 0;


    /**
     * Stays null outside preview mode, and every selection method skips its work while it is null.
     */
    private ArrayList<String> imgLists;

    private String sendText;//自定义发送文案
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_browser_plugin);
        StatusBarUtils.setColor(this,Color.BLACK,0);
        pbrowserVp =  findViewById(R.id.pbrowser_vp);
        num =  findViewById(R.id.num);
        description =  findViewById(R.id.description);
        previewLayout =  findViewById(R.id.preview_layout);
        bottomLayout =  findViewById(R.id.preview_bottom);
        submitBtn =  findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        isCheck =  findViewById(R.id.isCheck);
        isCheck.setOnClickListener(this);
        preview =  findViewById(R.id.preview);
        preview.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);


        // Must run before the page listener and adapter below, since they read photosPluginInfo,
        // isPreview and imgLists.
        initData();

        pbrowserVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the counter (page index 2 of 5 shows 3/5) and re-syncs the checkbox with
                // the selection for the new page.
                num.setText((position + 1) + "/" + photosViewPagerAdapter.getCount());
                description.setText(photosViewPagerAdapter.getPageTitle(position));
                currentPosition = position;
                currentSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        photosViewPagerAdapter = new PhotosViewPagerAdapter(this);
        pbrowserVp.setAdapter(photosViewPagerAdapter);

        // The counter is written only when there are two or more photos; with a single photo it is
        // left as it is.
        int count = photosViewPagerAdapter.getCount();
        if (count > 1) {
            num.setText("1/" + count);
        }
        //初始化下标
        currentPosition = photosPluginInfo.getShowIndex();
        description.setText(photosViewPagerAdapter.getPageTitle(0));

        pbrowserVp.setCurrentItem(currentPosition);
        // Keeps two pages on each side of the current one alive, so their images stay loaded while
        // swiping.
        pbrowserVp.setOffscreenPageLimit(2);

        // In preview mode, syncs the checkbox and the send button with the starting page before
        // any swipe.
        if(imgLists != null && imgLists.size() > 0){
            currentSelect(currentPosition);
            submitStatus();
        }

        // Preview mode replaces the counter and description with the selection bar and send
        // button.
        if (isPreview) {
            previewLayout.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
            num.setVisibility(View.GONE);
        } else {
            previewLayout.setVisibility(View.GONE);
            submitBtn.setVisibility(View.GONE);
            num.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Returns the selected URLs as a String array under PARAM_DATA. With nothing selected, or
        // outside preview mode, it sends only the current photo's URL.
        if (id == R.id.submit_btn) {
            String[] strings ;
            if(imgLists != null && imgLists.size() > 0){
                strings = imgLists.toArray(new String[imgLists.size()]);
            }else{
                strings  =  new String[]{ photosPluginInfo.getPhotos().get(currentPosition).getUrl()};
            }
            Intent data = new Intent();
            data.putExtra(Constants.PARAM_DATA, strings);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.isCheck) {
            // A CheckBox toggles itself before its click listener runs. imgsChange then sets the
            // state again from the list, which also reverses the toggle when the limit is reached.
            imgsChange(currentPosition);
        } else if (id == R.id.preview) {
        }
    }

    /**
     * Checks the box when this page's URL is already in the selection. Matching is by URL string,
     * so two pages with the same URL share one check state.
     */
    private void currentSelect(int currentPosition){
        if(imgLists !=null){
            String url = photosPluginInfo.getPhotos().get(currentPosition).getUrl();
            if (imgLists.contains(url)){
                isCheck.setChecked(true);
            }else{
                isCheck.setChecked(false);
            }
            submitStatus();
        }
    }

    //检测选择图片刷新
    private void imgsChange(int currentPosition){
        // Adds or removes the current page's URL. An add is allowed only while size + hasChooseNum
        // < maximum. With maximum 9 and hasChooseNum 3, five picks allow a sixth; at six the box
        // is unchecked and the toast reports 6 as the most that can be picked.
        if(imgLists !=null){
            String url = photosPluginInfo.getPhotos().get(currentPosition).getUrl();
            if (imgLists.contains(url)){
                isCheck.setChecked(false);
                imgLists.remove(url);
            }else {
                if (imgLists.size() + hasChooseNum < maximum) {
                    isCheck.setChecked(true);
                    imgLists.add(url);
                } else {
                    isCheck.setChecked(false);
                    ToastUtils.showShort(getString(R.string.common_select_up_image,String.valueOf(maximum - hasChooseNum)));
                }
            }
            submitStatus();
        }
    }

    //设置完成按钮状态
    private void submitStatus(){
        // The label is sendText, or common_send when sendText is empty. With picks, a count
        // against the remaining room is appended: 4 picks with maximum 9 and hasChooseNum 3 read
        // (4/6). With no picks only the label is reset, and the enabled state is left as it was.
        String sendBtnDefaultText ;
        if(TextUtils.isEmpty(sendText)){
            sendBtnDefaultText = getString(R.string.common_send);
        }else {
            sendBtnDefaultText = sendText;
        }
        if(imgLists.size() > 0){
            submitBtn.setEnabled(true);
            submitBtn.setText(sendBtnDefaultText + "(" + imgLists.size() + "/" + (maximum - hasChooseNum) + ")");
        }else{
            submitBtn.setText(sendBtnDefaultText);
        }
    }

    private void initData() {

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra(KEY_FROME_IMAGEVIEW_PLUGIN, false)) {
            photosPluginInfo = new PhotosPluginInfo();
            // The stored value is a JSON array of title, photo objects and a 1-based index string.
            // Each photo object needs url and may carry description.
            String photoInfo = SPUtils.getString(KEY_PRESHARE_PHOTO, null);
            try {
                if (!TextUtils.isEmpty(photoInfo)) {
                    JSONArray jsonArray = new JSONArray(photoInfo);
                    String title = jsonArray.getString(0);

                    String index = jsonArray.getString(2);

                    int currIndex = 0;

                    // The index is 1-based in this data, e.g. "3" shows the third photo at
                    // position 2; 0 stays 0, and an empty index or non-digits fall back to 0.
                    if (!TextUtils.isEmpty(index) && TextUtils.isDigitsOnly(index)) {
                        currIndex = Integer.parseInt(index);
                        if (currIndex > 0) {
                            currIndex--;
                        }
                    }

                    JSONArray imgsInfo = jsonArray.getJSONArray(1);
                    List<PhotosEntity> photoEntity = new ArrayList<>();

                    for (int i = 0; i < imgsInfo.length(); i++) {
                        PhotosEntity photosEntity = new PhotosEntity();
                        JSONObject photoObject = imgsInfo.getJSONObject(i);

                        photosEntity.setUrl(photoObject.getString("url"));
                        if (photoObject.has("description")) {
                            photosEntity.setDescription(photoObject.getString("description"));
                        }
                        photoEntity.add(photosEntity);
                    }

                    // The setters run only after the whole array has parsed, so a JSONException
                    // leaves photosPluginInfo blank rather than half filled.
                    photosPluginInfo.setTitle(title);
                    photosPluginInfo.setPhotos(photoEntity);
                    photosPluginInfo.setShowIndex(currIndex);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (isPreview = intent.getBooleanExtra(KEY_PREVIEW_PHOTO, false)) {

            // Preview extras are read only here. The other modes keep imgLists null and the
            // default maximum and hasChooseNum.
            imgLists = getIntent().getStringArrayListExtra(KEY_PREVIEW_PHOTO_LIST);
            photosPluginInfo = GsonUtils.fromJson(PreferenceManager.getDefaultSharedPreferences(Utils.getContext())
                    .getString(KEY_PHOTOS, null), PhotosPluginInfo.class);

            maximum = getIntent().getIntExtra(KEY_MAXIMUM,maximum);
            hasChooseNum = getIntent().getIntExtra(KEY_CHOOSE_IMG_NUM,0);
            sendText = getIntent().getStringExtra(KEY_SEND_TEXT);
        } else {

            // Plain browsing reads the same stored PhotosPluginInfo as preview mode, but no
            // selection extras.
            photosPluginInfo = GsonUtils.fromJson(PreferenceManager.getDefaultSharedPreferences(Utils.getContext())
                    .getString(KEY_PHOTOS, null), PhotosPluginInfo.class);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the edited selection with result code 1222 so the caller can refresh its choices
        // without sending (an emptied selection too, so unchecked photos are not sent later).
        if(imgLists !=null){
            Intent intent = new Intent();
            intent.putStringArrayListExtra(ChoosePhotoActivity.PARAM_BACK_IMG,imgLists);
            setResult(ChoosePhotoActivity.KEY_RESULT_FOR_BACK,intent);
        }
        super.onBackPressed();
        DisplayAnimUtils.pluginOutBottom(this);
    }

    /**
     * Offers to save the pressed photo's displayed image through ImageUtils.saveToAlbum.
     * Exceptions thrown while building or showing the dialog are logged, not thrown.
     */
    private void showDialog(final ImageView imageView) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("是否保存相片到相册？");
            builder.setTitle("保存提示");
            builder.setCancelable(true);
            builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ImageUtils.saveToAlbum(Utils.getContext(), imageView);
                }
            });
            builder.setNegativeButton("取消",
                    null);
            builder.show();

        } catch (Exception e) {
            Log.e("save image error", e.toString());
        }
    }

    /**
     * Stores photosPluginInfo as JSON in the default SharedPreferences rather than in the intent,
     * overwriting any earlier entry. apply() updates the in-memory preferences at once, so
     * onCreate can read the value even before the disk write finishes.
     */
    public static Intent getIntent(Context context, PhotosPluginInfo photosPluginInfo) {
        Intent intent = new Intent(context, PhotosBrowserPluginActivity.class);
        PreferenceManager.getDefaultSharedPreferences(Utils.getContext())
                .edit().putString(KEY_PHOTOS, GsonUtils.toJson(photosPluginInfo)).apply();
        return intent;
    }

    public static Intent getIntent(Context context, PhotosPluginInfo photosPluginInfo,
                                   ArrayList<String> photosUrlList, boolean isPreviewPhotos,int maximum,int hasChooseNum) {
        // Adds the preview extras. initData reads them only when isPreviewPhotos is true.
        Intent intent = PhotosBrowserPluginActivity.getIntent(context, photosPluginInfo);

        intent.putStringArrayListExtra(KEY_PREVIEW_PHOTO_LIST, photosUrlList);
        intent.putExtra(KEY_PREVIEW_PHOTO, isPreviewPhotos);
        intent.putExtra(KEY_MAXIMUM,maximum);
        intent.putExtra(KEY_CHOOSE_IMG_NUM,hasChooseNum);

        return intent;
    }

    public static Intent getIntent(Context context, PhotosPluginInfo photosPluginInfo,
                                   ArrayList<String> photosUrlList, boolean isPreviewPhotos,int maximum,int hasChooseNum,String sendText) {
        Intent intent = PhotosBrowserPluginActivity.getIntent(context, photosPluginInfo,photosUrlList,isPreviewPhotos,maximum,hasChooseNum);
        // An empty sendText is not stored, so submitStatus falls back to the common_send label.
        if(!TextUtils.isEmpty(sendText)){
            intent.putExtra(KEY_SEND_TEXT,sendText);
        }
        return intent;
    }

    /**
     * Builds one page per photo entry. Each page's root view serves as its own key, which is what
     * isViewFromObject compares.
     */
    class PhotosViewPagerAdapter extends PagerAdapter {
        private Context context;

        public PhotosViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = LayoutInflater.from(context).inflate(R.layout.photos_browser_item, null);
            final PhotoView photoView = view.findViewById(R.id.photoView);
            final ProgressBar loading = view.findViewById(R.id.loading);

            // In preview mode a tap toggles both bars between VISIBLE and INVISIBLE, which keeps
            // their space in the layout. Outside preview mode a tap closes the screen with the
            // bottom exit animation.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (isPreview) {
                        if (previewLayout.getVisibility() == View.VISIBLE) {
                            previewLayout.setVisibility(View.INVISIBLE);
                        } else {
                            previewLayout.setVisibility(View.VISIBLE);
                        }
                        if (bottomLayout.getVisibility() == View.VISIBLE) {
                            bottomLayout.setVisibility(View.INVISIBLE);
                        } else {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((Activity) context).finish();
                        DisplayAnimUtils.pluginOutBottom((Activity) context);
                    }
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Saving is offered only outside preview mode. Returning false leaves the long
                    // press unconsumed.
                    if (!isPreview) {
                        showDialog(photoView);
                    }
                    return false;
                }
            });
            // Picks a loader by URL form: a jpg base64 data URL is decoded to bytes, an http or
            // https URL may get extra headers, and anything else is passed to Glide as is.
            String imgUrl = photosPluginInfo.getPhotos().get(position).getUrl();
            int base64Index = imgUrl.indexOf("data:image/jpg;base64,");
            if (base64Index != -1) {
                //如果是base64图片地址
                String base64Str = imgUrl.substring(base64Index + 22);

                byte[] bytes = Base64.decode(base64Str.getBytes(), Base64.DEFAULT);
                // Both callbacks hide the spinner and return false, so Glide still puts the image
                // or its error drawable into the view.
                Glide.with(context).load(bytes).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }
                }).into(photoView);
            } else if (imgUrl.startsWith("http")) {
                //http地址
                GlideUrl glideUrl = null;

                //目的：设置单独的userAgent和cookie头信息
                if (photosPluginInfo != null && !TextUtils.isEmpty(photosPluginInfo.getUserAgent())
                        && !TextUtils.isEmpty(photosPluginInfo.getCookie())) {
                    // Headers are attached only when both the user agent and the cookie are
                    // non-empty; otherwise the plain URL string is loaded.
                    glideUrl = new GlideUrl(imgUrl, new LazyHeaders.Builder()
                            .addHeader("User-Agent", photosPluginInfo.getUserAgent())
                            .addHeader("Cookie", photosPluginInfo.getCookie())
                            .build());
                }
                Glide.with(context).load(glideUrl != null ? glideUrl : imgUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }
                }).into(photoView);
            } else {
                //其他
                Glide.with(context).load(imgUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }
                }).into(photoView);
            }

            // The page is added to the container here and removed in destroyItem. Returning the
            // view makes it the key for this position.
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title when the photo list is null or empty. Otherwise it returns
            // the entry's description, which can be null when the source had none.
            List<PhotosPluginInfo.PhotosEntity> photosEntities = photosPluginInfo.getPhotos();
            if (photosEntities == null || photosEntities.isEmpty()) {
                return "";
            } else {
                PhotosEntity photosEntity = photosPluginInfo.getPhotos().get(position);
                return photosEntity.getDescription();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reports zero pages when photosPluginInfo or its photo list is null, so the pager
            // shows nothing.
            return photosPluginInfo != null && photosPluginInfo.getPhotos() != null ? photosPluginInfo.getPhotos().size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
