/*
 * Wraps a content view in a FrameLayout with optional loading, empty and error views stacked on
 * top of it, and switches which of them is visible. The Builder collects the overlay views.
 * createView inflates or re-parents the content, adds the overlays, and then shows either the
 * content or the loading view. The show and hide methods set VISIBLE or GONE through toggleView,
 * which ignores null views. Until createView runs, mContentView is null, so the content-related
 * methods only change the overlays or do nothing.
 */
package org.apache.cordova.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LoadingHelper {

    private final View mLoadingView;
    private final View mEmptyView;
    private final View mErrorView;
    /**
     * Not final because each createView call sets it to the content it wraps.
     */
    private View mContentView;
    private final Context mContext;

    /**
     * Private, so instances come only from Builder.create.
     */
    private LoadingHelper(Context context, View loadingView, View emptyView, View errorView) {
        mContext = context;
        mLoadingView = loadingView;
        mEmptyView = emptyView;
        mErrorView = errorView;
    }

    public static class Builder {
        private final Context mContext;
        private View mLoadingView;
        private View mErrorView;
        private View mEmptyView;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setLoadingView(View view) {
            mLoadingView = view;
            return this;
        }

        public Builder setErrorView(View view) {
            mErrorView = view;
            return this;
        }

        public Builder setEmptyView(View view) {
            mEmptyView = view;
            return this;
        }

        /**
         * Overlays that were never set stay null and are skipped by every later add and toggle.
         */
        public LoadingHelper create() {
            return new LoadingHelper(mContext, mLoadingView, mEmptyView, mErrorView);
        }
    }

    public View createView(int layoutResID, boolean showContentAhead) {
        // With a null root, the layout's own root layout_ attributes are ignored, and the
        // container supplies MATCH_PARENT sizing instead.
        mContentView = LayoutInflater.from(mContext).inflate(layoutResID, null);
        FrameLayout container = new FrameLayout(mContext);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The order of addView sets the stacking: content lowest, then error, then empty, with
        // loading added last so it lies on top.
        container.addView(mContentView);
        // A view can have only one parent, so one helper can build only one container; a second
        // createView throws IllegalStateException when it adds the same overlays again.
        if (mErrorView != null) {
            container.addView(mErrorView);
        }
        if (mEmptyView != null) {
            container.addView(mEmptyView);
        }
        if (mLoadingView != null) {
            container.addView(mLoadingView);
        }
        if (showContentAhead) {
            showContentView();
        } else {
            showLoadingView();
        }
        return container;
    }

    public View createView(View view, boolean showContentAhead) {
        FrameLayout container = new FrameLayout(mContext);
        return createView(view, showContentAhead, container);
    }

    public View createView(View view, boolean showContentAhead, FrameLayout container) {
        // getParent returns a ViewParent, so this cast requires that an attached view sits in a
        // ViewGroup.
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = -1;
        if (parent != null) {
            // The index is saved so that the container can be put back into the parent at the
            // exact position of the view.
            index = parent.indexOfChild(view);
            parent.removeViewAt(index);
        }
        mContentView = view;
        if (parent != null) {
            // The container takes over the view's layout params, so it fills the slot the view
            // occupied.
            container.setLayoutParams(view.getLayoutParams());
        } else {
            container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        container.addView(mContentView);
        if (mErrorView != null) {
            container.addView(mErrorView);
        }
        if (mEmptyView != null) {
            container.addView(mEmptyView);
        }
        if (mLoadingView != null) {
            container.addView(mLoadingView);
        }
        if (parent != null) {
            // Re-inserts at the saved index, keeping sibling order; for a view that was child 2,
            // the container becomes child 2.
            parent.addView(container, index);
        }
        if (showContentAhead) {
            showContentView();
        } else {
            showLoadingView();
        }
        // An attached view returns its original parent, which now holds the container; a detached
        // view returns the new container, which the caller must attach.
        return parent == null ? container : parent;
    }

    /**
     * Without a flag, the loading view is shown first.
     */
    public View createView(int layoutResID) {
        return createView(layoutResID, false);
    }

    public View createView(View view) {
        return createView(view, false);
    }

    /**
     * Both the empty and the error view get one shared wrapper that shows the loading view before
     * calling the listener; when neither view exists, nothing is registered.
     */
    public void setOnRetryListener(final View.OnClickListener listener) {
        if (mEmptyView != null || mErrorView != null) {
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingView();
                    listener.onClick(v);
                }
            };
            if (mEmptyView != null) {
                mEmptyView.setOnClickListener(l);
            }
            if (mErrorView != null) {
                mErrorView.setOnClickListener(l);
            }
        }
    }

    /**
     * Hides only the loading view and changes no other view, so the content still has to be shown
     * with showContentView.
     */
    public void hideLoadingView() {
        toggleView(mLoadingView, false);
    }

    public void hideContentView() {
        // Overlays change only if a content view exists.
        if (toggleView(mContentView, false)) {
            toggleView(mEmptyView, false);
            toggleView(mErrorView, false);
        }
    }

    public void showLoadingView() {
        toggleView(mLoadingView, true);
        toggleView(mEmptyView, false);
        toggleView(mErrorView, false);
    }

    public void showContentView() {
        // When createView has not run, the content is null and the loading view stays as it is.
        if (toggleView(mContentView, true)) {
            toggleView(mLoadingView, false);
            toggleView(mEmptyView, false);
            toggleView(mErrorView, false);
        }
    }

    public void showEmptyView() {
        // Without an empty view, this simply hides everything else.
        toggleView(mEmptyView, true);
        toggleView(mContentView, false);
        toggleView(mLoadingView, false);
        toggleView(mErrorView, false);
    }

    public void showErrorView() {
        toggleView(mErrorView, true);
        toggleView(mLoadingView, false);
        toggleView(mEmptyView, false);
        toggleView(mContentView, false);
    }

    /**
     * Returns whether the view existed, which lets the content methods skip the overlays when
     * there is no content.
     */
    private boolean toggleView(View view, boolean isShow) {
        if (view != null) {
            view.setVisibility(isShow ? View.VISIBLE : View.GONE);
            return true;
        }
        return false;
    }

    public View getContentView() {
        return mContentView;
    }

    public View getErrorView() {
        return mErrorView;
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public View getEmptyView() {
        return mEmptyView;
    }
}
