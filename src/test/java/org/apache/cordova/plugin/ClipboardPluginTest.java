/*
 * Checks that ClipboardPlugin's setNativeClipboard puts text on the system clipboard and shows a
 * toast, and that getNativeClipboard reads the clipboard back.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.zentafen.m.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipboardPluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    @Test
    public void copiesWithToastAndReadsTheClipboardBack() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);

        // The arguments are the text, the toast message and 1, which gives a long toast; state 0
        // in the JSON answer is success.
        assertEquals(0, page.single(page.exec("ClipboardPlugin", "setNativeClipboard", "hi", "copied", 1)).json().getInt("state"));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The system clipboard is read directly, so this passes only if the plugin really wrote to
        // it.
        assertEquals("hi", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copied", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // the duration is optional
        page.exec("ClipboardPlugin", "setNativeClipboard", "again", "copied again");
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        // The read returns the last text written, "again", in the data field.
        assertEquals("again", page.single(page.exec("ClipboardPlugin", "getNativeClipboard")).json().getString("data"));
    }
}
