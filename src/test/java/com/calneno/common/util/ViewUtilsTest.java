/*
 * Tests ViewUtils' two keyboard adjusters by faking a keyboard. KeyboardRoot reports a visible
 * frame cut off at visibleBottom, and keyboard() moves that edge and runs a layout pass so each
 * adjuster's global layout listener sees it. adjustKeyboardLayout is checked through the root's
 * scroll, adjustKeyboardLayout2 through the bottom view's height.
 */
package com.calneno.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {
    /** A root whose visible frame ends where a keyboard would start. */
    static class KeyboardRoot extends FrameLayout {
        /**
         * MAX_VALUE means no keyboard: the min below clips it to the root's height.
         */
        int visibleBottom = Integer.MAX_VALUE;

        KeyboardRoot(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            outRect.set(0, 0, getRootView().getWidth(), Math.min(visibleBottom, getRootView().getHeight()));
        }
    }

    private KeyboardRoot root;
    private View bottom;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new KeyboardRoot(activity);
        bottom = new View(activity);
        // A 40 px view pinned to the bottom; 40 is the height the second test expects back.
        root.addView(bottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 40, Gravity.BOTTOM));
        activity.setContentView(root);
        layout();
    }

    private void keyboard(int shown) {
        // For a root of height H, shown 200 gives a visible bottom of H - 200; shown 0 gives H,
        // the same as no keyboard.
        root.visibleBottom = root.getRootView().getHeight() - shown;
        layout();
    }

    private void layout() {
        // requestLayout and idle run measure and layout; the global layout event is then
        // dispatched by hand, and a second idle runs whatever the listener posted.
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rootStaysScrolledWhileTheKeyboardStaysOpen() {
        ViewUtils.adjustKeyboardLayout(root, bottom);
        keyboard(200);
        int scrolled = root.getScrollY();
        assertTrue(scrolled > 0);
        // A second pass with the same keyboard must leave the scroll where it is.
        layout();
        assertEquals(scrolled, root.getScrollY());
        keyboard(0);
        assertEquals(0, root.getScrollY());
    }

    @Test
    public void placeholderGetsItsOwnHeightBackAfterATallerKeyboard() {
        ViewUtils.adjustKeyboardLayout2(root, bottom);
        keyboard(200);
        assertEquals(200, bottom.getLayoutParams().height);
        keyboard(300);
        assertEquals(300, bottom.getLayoutParams().height);
        keyboard(0);
        // After 200 then 300, closing restores 40, the height from before any keyboard, not the
        // 200 from the first opening.
        assertEquals(40, bottom.getLayoutParams().height);
    }
}
