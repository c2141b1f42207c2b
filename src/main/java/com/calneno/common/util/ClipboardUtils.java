/*
 * Copies text to and reads text from the system clipboard, using the application context that
 * Utils holds, so Utils.init must have run first. The toast overload only adds a message after the
 * copy.
 */
package com.calneno.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtils {

    private ClipboardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void copyText(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) Utils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The "text" label is clip metadata, not content; the new clip replaces whatever was
            // on the clipboard.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Copies, then shows the toast text.
     */
    public static void copyText(CharSequence text, String toast) {
        copyText(text);
        // ToastUtils skips empty text, so a null or empty toast copies silently.
        ToastUtils.showShort(toast);
    }

    /**
     * The first item of the clipboard as text, or null when it is empty.
     */
    public static CharSequence getText() {
        ClipboardManager cm = (ClipboardManager) Utils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return null;
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // Only the first item is read; coerceToText also turns a Uri or Intent item into text.
            return clip.getItemAt(0).coerceToText(Utils.getContext());
        }
        return null;
    }
}
