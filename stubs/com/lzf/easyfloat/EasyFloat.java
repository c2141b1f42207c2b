// Small replacement for EasyFloat (com.lzf.easyfloat, not served), with the calls this app makes:
// a float over the current activity (its layout added on top of the activity's content, at a
// gravity and offset), kept by tag, asked for with isShow(tag) and removed with dismiss(tag).
package com.lzf.easyfloat;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.Map;

public final class EasyFloat {
    private static final String DEFAULT_TAG = "default";
    private static final Map<String, View> floats = new HashMap<>();

    private EasyFloat() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Whether the float with this tag is shown.
     */
    public static boolean isShow(String tag) {
        View view = floats.get(tag == null ? DEFAULT_TAG : tag);
        return view != null && view.getParent() != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Removes the float with this tag; nothing happens when there is none.
     */
    public static void dismiss(String tag) {
        View view = floats.remove(tag == null ? DEFAULT_TAG : tag);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static final class Builder {
        private final Activity activity;
        private String tag = DEFAULT_TAG;
        private int layoutId;
        private OnInvokeView invokeView;
        private int gravity = Gravity.TOP | Gravity.START;
        private int offsetX;
        private int offsetY;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTag(String tag) {
            this.tag = tag == null ? DEFAULT_TAG : tag;
            return this;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        /**
         * Shows the float over the activity's content; a float already shown under the same tag is
         * kept as it is.
         */
        public void show() {
            if (isShow(tag)) {
                return;
            }
            dismiss(tag);
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null || layoutId == 0) {
                return;
            }
            View view = LayoutInflater.from(activity).inflate(layoutId, content, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
            params.leftMargin = offsetX;
            params.rightMargin = offsetX;
            params.topMargin = offsetY;
            params.bottomMargin = offsetY;
            // The float stays where it was placed; EasyFloat makes floats draggable by default.
            content.addView(view, params);
            floats.put(tag, view);
            if (invokeView != null) {
                invokeView.invoke(view);
            }
        }
    }
}
