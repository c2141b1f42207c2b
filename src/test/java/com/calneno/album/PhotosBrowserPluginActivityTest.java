/*
 * Robolectric tests of the photo browser screen in two modes: view mode, opened from a
 * PhotosPluginInfo, and preview mode, which adds check boxes, a limit and a send button. The
 * helpers build that info with a description for each photo, and a preview intent over three fixed
 * paths. The tests assert the counter, description, check state, toasts and the result the screen
 * finishes with. The paths point at no real file, so the checks rest on text and state, not on
 * loaded pictures.
 */
package com.calneno.album;

import static com.calneno.album.ChoosePhotoActivityTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calneno.album.model.PhotosPluginInfo;
import com.calneno.common.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotosBrowserPluginActivityTest {

    /**
     * Each photo's description is "about " plus its URL, so the description text tells which page
     * is shown.
     */
    private static PhotosPluginInfo info(int showIndex, String... urls) {
        PhotosPluginInfo info = new PhotosPluginInfo();
        info.setTitle("title");
        info.setShowIndex(showIndex);
        info.setPhotos(new ArrayList<>());
        for (String url : urls) {
            PhotosPluginInfo.PhotosEntity entity = new PhotosPluginInfo.PhotosEntity();
            entity.setUrl(url);
            entity.setDescription("about " + url);
            info.getPhotos().add(entity);
        }
        return info;
    }

    /**
     * Preview mode over a.jpg, b.jpg and c.jpg, opening at index 0. checked lists the paths that
     * start checked, and maximum with chosenBefore sets the limit.
     */
    private static Intent previewIntent(int maximum, int chosenBefore, String... checked) {
        return PhotosBrowserPluginActivity.getIntent(RuntimeEnvironment.getApplication(), info(0, "/p/a.jpg", "/p/b.jpg", "/p/c.jpg"),
                new ArrayList<>(Arrays.asList(checked)), true, maximum, chosenBefore);
    }

    private static PhotosBrowserPluginActivity launch(Intent intent) {
        return Robolectric.buildActivity(PhotosBrowserPluginActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** View mode opens at the chosen photo with counter and description, swipes, and a tap closes it. */
    @Test
    public void viewModeShowsCounterAndDescriptionAndSwipes() throws Exception {
        PhotosBrowserPluginActivity activity = launch(PhotosBrowserPluginActivity.getIntent(
                RuntimeEnvironment.getApplication(), info(1, "/p/a.jpg", "/p/b.jpg", "/p/c.jpg")));
        ViewPager pager = activity.findViewById(R.id.pbrowser_vp);
        // Show index 1 opens the second page, and the counter is one-based over the photo count,
        // giving 2/3.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(activity, R.id.num));
        assertEquals("about /p/b.jpg", text(activity, R.id.description));
        // View mode hides the preview layout.
        assertEquals(View.GONE, activity.findViewById(R.id.preview_layout).getVisibility());

        pager.setCurrentItem(2);
        assertEquals("3/3", text(activity, R.id.num));
        assertEquals("about /p/c.jpg", text(activity, R.id.description));

        ImageView photo = pager.getChildAt(0).findViewById(R.id.photoView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // let the (failing) loads settle
        // A drawable is set after the loads settle, so the view holds an image when the tap
        // arrives.
        photo.setImageDrawable(new ColorDrawable(Color.RED));
        long t = SystemClock.uptimeMillis();
        // DOWN then UP 50 ms later at the same point make a single tap. The close is not checked
        // right away; idleUntil runs the looper until the screen is finishing.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idleUntil(activity::isFinishing);
    }

    /** Preview mode checks photos within the limit; back returns 1222 with backImg. */
    @Test
    public void previewModeChecksWithinLimitAndBackReturnsSelection() {
        PhotosBrowserPluginActivity activity = launch(previewIntent(2, 0, "/p/a.jpg"));
        ViewPager pager = activity.findViewById(R.id.pbrowser_vp);
        CheckBox check = activity.findViewById(R.id.isCheck);
        // Preview mode shows the preview layout. The page of a photo that starts checked shows its
        // box checked, and the counter reads picks over limit, 1/2.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_layout).getVisibility());
        assertTrue(check.isChecked());
        assertEquals("发送(1/2)", text(activity, R.id.submit_btn));

        // The box follows the current page: turning to b.jpg clears it, and checking b.jpg brings
        // the count to the limit.
        pager.setCurrentItem(1);
        assertFalse(check.isChecked());
        check.performClick();
        assertTrue(check.isChecked());
        assertEquals("发送(2/2)", text(activity, R.id.submit_btn));
        pager.setCurrentItem(2);
        // With the limit reached the click is undone: the box stays unchecked and the limit toast
        // appears.
        check.performClick();                                       // third one is over the limit
        assertFalse(check.isChecked());
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());

        // Back finishes with KEY_RESULT_FOR_BACK as the result code, and PARAM_BACK_IMG lists the
        // checked paths, a.jpg and b.jpg.
        activity.findViewById(R.id.back).performClick();
        assertEquals(ChoosePhotoActivity.KEY_RESULT_FOR_BACK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("/p/a.jpg", "/p/b.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(ChoosePhotoActivity.PARAM_BACK_IMG));
    }

    /** Earlier picks share the limit; send returns the checked photos, or the shown one when none is checked. */
    @Test
    public void sendReturnsCheckedOrShownPhoto() {
        // A maximum of 3 with 2 earlier picks leaves room for one, already taken by a.jpg. So
        // checking b.jpg is refused, and send returns only a.jpg with RESULT_OK.
        PhotosBrowserPluginActivity activity = launch(previewIntent(3, 2, "/p/a.jpg"));
        assertEquals("发送(1/1)", text(activity, R.id.submit_btn));
        ((ViewPager) activity.findViewById(R.id.pbrowser_vp)).setCurrentItem(1);
        activity.findViewById(R.id.isCheck).performClick();
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[]{"/p/a.jpg"}, shadowOf(activity).getResultIntent().getStringArrayExtra(Constants.PARAM_DATA));

        // With nothing checked, send returns the photo on the current page, here c.jpg at index 2.
        activity = launch(previewIntent(9, 0));
        ((ViewPager) activity.findViewById(R.id.pbrowser_vp)).setCurrentItem(2);
        activity.findViewById(R.id.submit_btn).performClick();
        assertArrayEquals(new String[]{"/p/c.jpg"}, shadowOf(activity).getResultIntent().getStringArrayExtra(Constants.PARAM_DATA));
    }

    /** An empty index in the image view plugin's data opens the first photo. */
    @Test
    public void imageViewPluginDataWithEmptyIndexOpensFirstPhoto() {
        // The plugin data is a JSON array of title, photo list and index. The index here is an
        // empty string, and the second photo has no description.
        SPUtils.put(PhotosBrowserPluginActivity.KEY_PRESHARE_PHOTO,
                "[\"title\",[{\"url\":\"/p/a.jpg\",\"description\":\"about a\"},{\"url\":\"/p/b.jpg\"}],\"\"]");
        // With this flag set, the screen takes its photos from the stored value above; the intent
        // carries no PhotosPluginInfo.
        PhotosBrowserPluginActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), PhotosBrowserPluginActivity.class)
                .putExtra(PhotosBrowserPluginActivity.KEY_FROME_IMAGEVIEW_PLUGIN, true));
        // An empty index falls back to 0: the first page, counter 1/2, and a.jpg's description.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pbrowser_vp)).getCurrentItem());
        assertEquals("1/2", text(activity, R.id.num));
        assertEquals("about a", text(activity, R.id.description));
    }
}
