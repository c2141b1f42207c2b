/*
 * Checks that AppBarHelper pads the content view below the app bar, removes that padding when
 * toggle(false) hides the bar, and restores exactly the same padding, with the bar visible, on
 * toggle(true).
 */
package com.calneno.common.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppBarHelperTest {

    @Test
    public void hiddenThenShownBarGivesTheContentItsRoomBack() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View content = new FrameLayout(activity);
        AppBarHelper helper = new AppBarHelper(activity, content);
        activity.setContentView(helper.getContentView(false));
        // This padding is the value that toggle(true) must restore exactly.
        int below = content.getPaddingTop();
        assertTrue(below > 0);

        helper.toggle(false);
        assertEquals(0, content.getPaddingTop());
        helper.toggle(true);
        assertEquals(below, content.getPaddingTop());
        assertEquals(View.VISIBLE, helper.getAppBarLayout().getVisibility());
    }
}
