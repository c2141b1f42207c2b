/*
 * Hosts an image-picking fragment and returns the chosen paths to the caller. The fragment is
 * created from the launching intent with its selection limit. A header back button finishes
 * without a result. The right-hand button sends the fragment's selection back under KEY_SELECT.
 * The fragment reports progress through setShowNum, which updates the button label.
 */
package com.zentafen.m;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.m.common.BaseSingleFragmentActivity;
import com.calneno.album.Constants;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.rce.R;

import java.util.ArrayList;

public class PhotoSelectActivity extends BaseSingleFragmentActivity<ImageFileFragment> {
    private ImageView mBackIV;
    private FrameLayout mRightLayout;
    private TextView mRightTV;

    public static final int PHOTO_REQUEST = 0x101;
    public static final int TAKE_CAMERA_REQUEST = 0x102;
    public static final String KEY_SELECT = "selectList";

    @Override
    protected ImageFileFragment getFragment(Intent intent) {
        ImageFileFragment imageFileFragment = new ImageFileFragment();
        // Without a maxCount extra, the picker falls back to the album library's default maximum.
        imageFileFragment.maxCount = intent.getIntExtra("maxCount", Constants.SELECT_IMAGE_MAXIMUM);
        return imageFileFragment;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.image_file_container;
    }

    @Override
    protected String getFragmentTag() {
        return ImageFileFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.color_status_bar), 0);
        init();
    }

    private void init() {
        mBackIV = findViewById(R.id.back_iv);
        mRightLayout = findViewById(R.id.right_fl);
        mRightTV = findViewById(R.id.right_tv);

        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selectList = mFragment.getSelectList();
                // When the fragment returns no list, the tap is ignored and the screen stays open.
                if (null != selectList) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(KEY_SELECT, selectList);
                    // The result code sent back is PHOTO_REQUEST, not a standard OK code, so
                    // callers must compare resultCode against this constant.
                    PhotoSelectActivity.this.setResult(PHOTO_REQUEST, intent);
                    PhotoSelectActivity.this.finish();
                }
            }
        });

    }

    /**
     * mRightTV is assigned only in init, so this must not be called before onCreate has run.
     */
    public void setShowNum(int showNum) {
        if (showNum > 0) {
            // A positive count shows a count-of-limit label, e.g. 3 of 9 when maxCount is 9; zero
            // or negative falls back to the plain completion text.
            mRightTV.setText(getString(R.string.complete_format_tips, showNum, mFragment.maxCount));
        } else {
            mRightTV.setText(getString(R.string.complete_tips));
        }
    }

}
