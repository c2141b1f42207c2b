package com.calneno.common.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts with the application context; may be called from any thread.
 */
public final class ToastUtils {

    /**
     * Tied to the main looper, so posts from any thread run on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    /**
     * @param duration {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}; empty text shows nothing
     */
    public static void show(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A Toast made on a thread without a Looper throws, so such calls are posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Utils.getContext(), text, duration).show();
        } else {
            // The text is captured as is; a mutable CharSequence changed before the post runs
            // shows the new content.
            sHandler.post(() -> Toast.makeText(Utils.getContext(), text, duration).show());
        }
    }
}
