/*
 * Shows a warning banner over the activity's content for a permission request. The banner's icon,
 * title and message come from a caller-supplied callback and are chosen only by the first
 * permission in the list, and the banner slides down and fades in. launch adds it to
 * android.R.id.content under the class's canonical name as its tag. The static finish looks up
 * that tag, plays the exit animation, then calls itself again after the animation time so that the
 * second pass removes the fragment. The callback lives only in a field, not in the arguments, so a
 * fragment recreated by the system has none and removes itself in onViewCreated.
 */
package com.calneno.common.tool.permission.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calneno.common.R;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限警告框
 */
public final class PermissionWarningFragment extends Fragment {

    /**
     * ANIM_FROM is the start offset in dp above the resting position.
     */
    private static final String REQUEST_PERMISSIONS = "request_permissions";
    private IPermissionWarningCallback mCallBack;
    private static final int ANIM_FROM = 100;
    /**
     * Animation length in milliseconds, also used for the removal delay in finish (250 + 10 = 260
     * ms).
     */
    private static final int ANIM_DURATION = 250;
    /**
     * Non-null only between the start of the entry animation and the start of the exit.
     * startAnimator and stopAnimator use it as that state flag.
     */
    private AnimatorSet animatorSet;

    public static void launch(FragmentActivity activity, ArrayList<String> permissions, IPermissionWarningCallback callBack) {
        PermissionWarningFragment fragment = new PermissionWarningFragment();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList(REQUEST_PERMISSIONS, permissions);
        fragment.setArguments(bundle);
        fragment.setCallBack(callBack);

        View content = ViewUtils.getActivityView(activity);
        FragmentManager manager = activity.getSupportFragmentManager();
        // The tag must match the lookup in finish. commitAllowingStateLoss keeps the add from
        // throwing when the activity state is already saved.
        manager.beginTransaction().add(android.R.id.content, fragment, fragment.getClass().getCanonicalName()).commitAllowingStateLoss();
    }

    public static void finish(FragmentActivity activity) {
        // Exceptions are swallowed, for example from requireView when the fragment's view is
        // already gone.
        try {
            Fragment warningFragment = activity.getSupportFragmentManager().findFragmentByTag(PermissionWarningFragment.class.getCanonicalName());
            if (warningFragment instanceof PermissionWarningFragment) {
                PermissionWarningFragment fragment = (PermissionWarningFragment) warningFragment;
                if (fragment.stopAnimator()) {
                    // The first call starts the exit animation and clears animatorSet. The delayed
                    // second call then finds stopAnimator returning false and removes the
                    // fragment.
                    fragment.requireView().postDelayed(() -> finish(activity), ANIM_DURATION + 10);
                } else {
                    fragment.finish();
                }
            }
        } catch (Exception e) {
        }
    }

    private void finish() {
        // Cleared first so that a later stopAnimator call returns false.
        this.animatorSet = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    private void setCallBack(IPermissionWarningCallback callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the callback so the destroyed fragment no longer references it.
        mCallBack = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission_warning, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView warningIv = view.findViewById(R.id.warningIv);
        TextView titleTv = view.findViewById(R.id.titleTv);
        TextView messageTv = view.findViewById(R.id.messageTv);

        Bundle bundle = requireArguments();
        List<String> permissions = bundle.getStringArrayList(REQUEST_PERMISSIONS);

        IPermissionWarningCallback callBack = mCallBack;
        FragmentActivity activity = getActivity();
        // Without permissions, a callback or an attached activity there is nothing to show, so the
        // fragment removes itself before any animation starts.
        if (permissions == null || permissions.isEmpty() || callBack == null || activity == null) {
            finish();
            return;
        }

        String firstPermission = permissions.get(0);

        Drawable warningIcon = callBack.getWarningIcon(activity, firstPermission);
        if (warningIcon != null) {
            warningIv.setImageDrawable(warningIcon);
            warningIv.setVisibility(View.VISIBLE);
        } else {
            warningIv.setVisibility(View.GONE);
        }

        CharSequence warningTitle = callBack.getWarningTitle(activity, firstPermission);
        titleTv.setText(warningTitle);

        CharSequence warningMsg = callBack.getWarningMessage(activity, firstPermission);
        messageTv.setText(warningMsg);

        startAnimator();
    }

    private void startAnimator() {
        // Guards against a second start, since onViewCreated can run again when the view is
        // recreated.
        if (animatorSet != null)
            return;
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(getView(), "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(getView(), "translationY", -SizeUtils.dp2px(ANIM_FROM), getEndY())
        );
        animatorSet.start();
    }

    /**
     * Returns true when an exit animation was started, and false when none was running. The field
     * is cleared first in both branches, so a repeated call returns false.
     */
    private boolean stopAnimator() {
        if (this.animatorSet == null)
            return false;
        // AnimatorSet.reverse is available from API 26, where it plays the entry backwards. Older
        // builds run a mirrored set with the same duration instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AnimatorSet animatorSet = this.animatorSet;
            this.animatorSet = null;
            animatorSet.reverse();
        } else {
            this.animatorSet = null;
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(ANIM_DURATION);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(getView(), "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(getView(), "translationY", getEndY(), -SizeUtils.dp2px(ANIM_FROM))
            );
            animatorSet.start();
        }
        return true;
    }

    /**
     * Dialog padding, plus the status bar height when the status bar is translucent, so the banner
     * rests below it. The application context is used when the fragment is detached.
     */
    private int getEndY() {
        FragmentActivity activity = getActivity();
        Context context = getContext();
        if (context == null)
            context = Utils.getContext();

        int padding = context.getResources().getDimensionPixelSize(R.dimen.dialog_shape_padding);
        if (activity != null && StatusBarUtils.isTranslucent(activity)) {
            padding += StatusBarUtils.getStatusBarHeight(context);
        }
        return padding;
    }
}
