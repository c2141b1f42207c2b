/*
 * A modal progress dialog shows a spinning loading ring with a message line. It can also switch in
 * place to a warning "toast" that closes itself after a delay. Views exist only after onCreate, so
 * setMessage, setCancelUI and toast save their state in fields and touch views only once mCreated
 * is true. onCreate and show then replay that state through loading() or showToast(). The dark
 * flag picks the background, icon and text colour for both states.
 */
package com.zentafen.m.view.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.view.dialog.BaseDialog;
import com.calneno.rce.R;

public class ZZCProgressDialog extends BaseDialog {

    private boolean dark;
    private ViewGroup mVgRoot;
    private ImageView mIvLoading;
    private View mLineView;
    private TextView mTvMessage;
    private String mMessage;
    private ObjectAnimator mWheelAnimator;
    /**
     * Set in onCreate and never cleared; every setter checks it before touching a view field.
     */
    private boolean mCreated;
    private boolean mCancelable;
    private String mToastMessage;
    /**
     * Raised by each toast call; each delayed dismiss compares the value it captured against this
     * one.
     */
    private int mToastCount;

    public ZZCProgressDialog(Context context) {
        this(context, true);
    }

    public ZZCProgressDialog(Context context, boolean dark) {
        // nonDim follows dark, so the dark variant also uses the non-dimming style.
        this(context, dark, dark);
    }

    public ZZCProgressDialog(Context context, boolean dark, boolean nonDim) {
        super(context, nonDim ? R.style.ZDialog_Transparent_NonDim : R.style.ZDialog_Transparent);
        this.dark = dark;
        // This runs through the override below before onCreate, so setCancelUI only records false
        // in mCancelable.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getMinimumWidth() {
        return SizeUtils.dp2px(100f);
    }

    @Override
    protected View getView(ViewGroup parent) {
        View contentView = View.inflate(getContext(), R.layout.dialog_progress, null);
        ConstraintLayout vgRoot = (ConstraintLayout) contentView;
        int minWidth = getMinimumWidth();
        vgRoot.setMinWidth(minWidth);
        // The height equals the 100dp minimum width while the width wraps content, so a short
        // message gives a 100dp square.
        vgRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, minWidth));
        return vgRoot;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVgRoot = findViewById(R.id.vg_root);
        mIvLoading = findViewById(R.id.iv_loading);
        mLineView = findViewById(R.id.v_line);
        mTvMessage = findViewById(R.id.tv_message);
        // One full turn every 500 ms, restarted forever with a linear interpolator for a steady
        // spin.
        mWheelAnimator = ObjectAnimator.ofFloat(mIvLoading, "rotation", 0.0f, 360.0f).setDuration(500);
        mWheelAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mWheelAnimator.setRepeatMode(ValueAnimator.RESTART);
        mWheelAnimator.setInterpolator(new LinearInterpolator());
        mCreated = true;
        // toast() calls super.show() with mToastMessage already set, so a first showing that comes
        // from toast opens straight into the warning state.
        if (!TextUtils.isEmpty(mToastMessage)) {
            showToast(mToastMessage);
        } else {
            loading();
        }
    }

    private void loading() {
        if (dark) {
            mVgRoot.setBackgroundResource(R.drawable.bg_dialog_progress_dark);
            mIvLoading.setImageResource(R.drawable.ic_loading_ring_white);
        } else {
            mVgRoot.setBackgroundResource(R.drawable.bg_dialog_progress_light);
            mIvLoading.setImageResource(R.drawable.ic_loading_ring_blue);
            int color = ContextCompat.getColor(Utils.getContext(), R.color.textColor_696e7c);
            mLineView.setBackgroundColor(color);
            mTvMessage.setTextColor(color);
        }
        // An empty message leaves the text untouched, so setCancelUI can then put in its own
        // placeholder.
        setMessage(mMessage);
        setCancelUI(mCancelable);
        if (mWheelAnimator != null) {
            mWheelAnimator.start();
        }
    }

    @Override
    public void show() {
        mToastMessage = null;
        // The first super.show() runs onCreate, which already calls loading(). Reading mCreated
        // beforehand keeps loading() from running twice. Clearing mToastMessage first also voids
        // any pending toast timer.
        boolean created = mCreated;
        super.show();
        if (created) {
            loading();
        }
    }

    @Override
    public void dismiss() {
        if (mWheelAnimator != null) {
            mWheelAnimator.end();
        }
        mToastMessage = null;
        super.dismiss();
    }

    @Override
    public void cancel() {
        if (mWheelAnimator != null) {
            mWheelAnimator.cancel();
        }
        super.cancel();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        setCancelUI(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        setCancelUI(cancel);
    }

    private void setCancelUI(boolean cancelable) {
        mCancelable = cancelable;
        if (mCreated) {
            if (cancelable) {
                // The placeholder replaces the text only when there is no custom message. When the
                // dialog is cancelable, tapping the message text cancels it.
                if (TextUtils.isEmpty(mMessage)) {
                    mTvMessage.setText(R.string.btn_cancel);
                }
                mLineView.setVisibility(View.VISIBLE);
                mTvMessage.setOnClickListener(v -> ZZCProgressDialog.this.cancel());
            } else {
                if (TextUtils.isEmpty(mMessage)) {
                    mTvMessage.setText(R.string.tip_loading_info);
                }
                mLineView.setVisibility(View.GONE);
                mTvMessage.setOnClickListener(null);
            }
        }
    }

    public ZZCProgressDialog setMessage(String message) {
        mMessage = message;
        // An empty message is stored but not shown, and the text already on screen stays.
        if (!TextUtils.isEmpty(mMessage) && mCreated) {
            mTvMessage.setText(mMessage);
        }
        return this;
    }

    public void toast() {
        toast(null);
    }

    public void toast(String message) {
        toast(message, 2000);
    }

    public void toast(String message, long delayMillis) {
        if (TextUtils.isEmpty(message)) {
            message = Utils.getContext().getString(R.string.network_busy);
        }
        mToastMessage = message;
        if (mCreated) {
            showToast(message);
        }
        // Calls BaseDialog's show directly, so this class's show() does not clear mToastMessage.
        if (!isShowing()) {
            super.show();
        }
        // The delayed dismiss runs only if this toast is still the pending one; show() and
        // dismiss() clear mToastMessage and a later toast raises mToastCount, so an older timer
        // leaves a later showing alone.
        final int toastCount = ++mToastCount;
        // Example: a toast at 0 ms gets count 1, and another at 1000 ms gets count 2. The first
        // timer fires at 2000 ms, sees 1 != 2 and returns. The second timer dismisses at 3000 ms.
        mTvMessage.postDelayed(() -> {
            if (TextUtils.isEmpty(mToastMessage) || toastCount != mToastCount) {
                return;
            }
            ZZCProgressDialog.this.dismiss();
        }, delayMillis);
    }

    private void showToast(String message) {
        // end() jumps to the final rotation of a full turn, so the warning icon sits upright.
        if (mWheelAnimator != null && mWheelAnimator.isRunning()) {
            mWheelAnimator.end();
        }
        mTvMessage.setText(message);
        mLineView.setVisibility(View.GONE);
        mTvMessage.setOnClickListener(null);

        // mutate() gives this drawable its own state, so the tint below does not spread to other
        // uses of the same resource.
        Drawable icon = ContextCompat.getDrawable(mIvLoading.getContext(), R.drawable.ic_warning_line_white).mutate();
        if (dark) {
            mVgRoot.setBackgroundResource(R.drawable.bg_dialog_progress_dark);
        } else {
            mVgRoot.setBackgroundResource(R.drawable.bg_dialog_progress_light);
            int color = ContextCompat.getColor(Utils.getContext(), R.color.textColor_696e7c);
            mTvMessage.setTextColor(color);
            // Only the light style tints the icon; the dark style keeps the white warning icon.
            DrawableCompat.setTintList(icon, ColorStateList.valueOf(-13995529));
            DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
        }
        mIvLoading.setImageDrawable(icon);
    }
}
