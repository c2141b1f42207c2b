package org.apache.cordova.browser.ui;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the browser fragments: the host activity, view lookup, page visibility, back and finish.
 */
public abstract class BaseFragment extends Fragment implements IControllerView {
    protected FragmentActivity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity.
        mActivity = (FragmentActivity) context;
    }

    public <T extends View> T findViewById(int id) {
        View view = getView();
        // Null before the view is created or after it is destroyed.
        return view == null ? null : view.<T>findViewById(id);
    }

    /**
     * This fragment and every parent fragment are added, not hidden, and have a visible view.
     */
    public boolean isPageVisible() {
        Fragment parent = getParentFragment();
        // A BaseFragment parent checks its own parents in turn. A plain Fragment parent is checked
        // alone, not its ancestors.
        if (parent instanceof BaseFragment && !((BaseFragment) parent).isPageVisible()) {
            return false;
        }
        if (parent != null && !(parent instanceof BaseFragment) && !isVisible(parent)) {
            return false;
        }
        return isVisible(this);
    }

    private static boolean isVisible(Fragment fragment) {
        return fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null
                && fragment.getView().getVisibility() == View.VISIBLE;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported only while the page is visible, so a hidden page gets no visibility call on
        // resume or pause.
        if (isPageVisible()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPageVisible()) {
            onVisibilityChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hide or show while not resumed is not reported here; onResume reports a visible page
        // later.
        if (isResumed()) {
            onVisibilityChanged(!hidden);
        }
    }

    /**
     * The page was shown to or hidden from the user.
     */
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * @return true when the back press was used here
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Closes this page: removes the fragment from its manager.
     */
    public void finish() {
        if (isAdded()) {
            // Allows state loss, so it also works after onSaveInstanceState, but then the removal
            // may be lost on restore. Does nothing when not added.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
