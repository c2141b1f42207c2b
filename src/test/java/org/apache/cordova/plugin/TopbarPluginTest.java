/*
 * Drives TopbarPlugin on a MainActivity page and on a BrowserActivity page, then checks the views
 * it changes. These are the left button and its back-press interception, a right text button, the
 * title and subtitle, the transparent top bar shown with the search-bar state, and the colour
 * style. Clicks and back presses the page asked for go to the callback registered with
 * "FailAsListener", and assertListened checks them through that callback's recorded results.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calneno.rce.R;
import com.zentafen.m.MainActivity;
import com.zentafen.m.feature.browser.BrowserActivity;
import com.zentafen.m.feature.browser.BrowserFragment;
import com.zentafen.m.feature.browser.TopbarStyle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopbarPluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    /** The page's callback was called once, on the error channel, kept for more. */
    private static void assertListened(CordovaPage page, String id) throws Exception {
        // The list holds exactly one entry, so the callback was called once. In the printed form,
        // 9 is the ordinal of Cordova's ERROR status, the plus marks the result as kept, and the
        // message is an empty JSON object.
        assertEquals("[9+ {}]", page.results(id).toString());
    }

    @Test
    public void buttonsTitleAndScrollingTopbarOfAMainActivityPage() throws Exception {
        MainActivity activity = CordovaPage.startMain().get();
        CordovaPage page = CordovaPage.openInMain(activity, CordovaPage.URL);
        BrowserFragment fragment = CordovaPage.topFragment(activity);

        // left button: text instead of the icon, back presses go to the page
        String left = page.exec("TopbarPlugin", "base_customNavbarLeftButton", "", "", "Close", "#ff0000", 24, 24, "", true, "", "FailAsListener");
        TextView back = fragment.findViewById(R.id.tv_back);
        assertEquals("Close", back.getText().toString());
        assertEquals(Color.RED, back.getCurrentTextColor());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.INVISIBLE, fragment.findViewById(R.id.iv_back).getVisibility());
        // With interception on, the back press goes only to the page, and the same fragment stays
        // on top.
        activity.onBackPressed();
        assertListened(page, left);
        assertSame(fragment, CordovaPage.topFragment(activity));

        // right button: a text button whose clicks go to the page
        String right = page.exec("TopbarPlugin", "base_customNavbarRightButton", "text", "", "Share", "#000000", 24, 24, "FailAsListener");
        ViewGroup rightArea = fragment.findViewById(R.id.vg_topbar_right);
        // The plugin puts the text button as the first child of the right area.
        TextView share = (TextView) rightArea.getChildAt(0);
        assertEquals("Share", share.getText().toString());
        assertTrue(share.isShown());
        share.performClick();
        assertListened(page, right);

        // title: fixed by the page (a later document title does not replace it), clicks to the page
        String title = page.exec("TopbarPlugin", "webviewtitle", "Title", true, "#333333", "Sub", "#999999", "FailAsListener");
        fragment.onReceivedTitle(page.webView, "Document title");
        TextView titleTv = fragment.findViewById(R.id.topbarTitleTv);
        assertEquals("Title", titleTv.getText().toString());
        assertEquals("Sub", ((TextView) fragment.findViewById(R.id.tv_topbar_subtitle)).getText().toString());
        assertTrue(titleTv.isShown());
        titleTv.performClick();
        assertListened(page, title);

        // search bar state: the top bar is transparent over the page top and shows once scrolled
        assertEquals(0, page.single(page.exec("TopbarPlugin", "base_SetSearchBarState", 0, 100, "T", "bg")).json().getInt("state"));
        // Idling the main looper lets the queued view changes run before the checks.
        CordovaPage.idle();
        assertEquals(View.GONE, fragment.findViewById(R.id.topbarLayout).getVisibility());
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.topbarLayoutTransparent).getVisibility());
        // While the transparent bar shows, the content has no top margin, so the page runs under
        // the bar.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) fragment.findViewById(R.id.rl_browser_content).getLayoutParams()).topMargin);
        // Scrolling the WebView down swaps the bars back: the solid top bar shows and the
        // transparent one is gone.
        page.webView.scrollTo(0, 1000);
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.topbarLayout).getVisibility());
        assertEquals(View.GONE, fragment.findViewById(R.id.topbarLayoutTransparent).getVisibility());

        // The style answer echoes the style name in data.
        assertEquals("blue", page.single(page.exec("TopbarPlugin", "base_setTopBarStyle", "blue", "")).json().getString("data"));

        // no longer intercepted: back closes the page
        page.exec("TopbarPlugin", "base_customNavbarLeftButton", "", "", "Close", "", 24, 24, "", false);
        // With interception off, the back press closes the page's fragment. Idling lets the
        // removal finish, which leaves no BrowserFragment on top.
        activity.onBackPressed();
        CordovaPage.idle();
        assertNull(CordovaPage.topFragment(activity));
        // The left callback still has its single earlier result, so this back press never reached
        // the page.
        assertListened(page, left);
    }

    @Test
    public void styleAndBackButtonOfABrowserActivityPage() throws Exception {
        BrowserActivity activity = CordovaPage.startBrowser(CordovaPage.URL).get();
        CordovaPage page = CordovaPage.of(activity);

        assertEquals("blue", page.single(page.exec("TopbarPlugin", "base_setTopBarStyle", "blue", "")).json().getString("data"));
        CordovaPage.idle();
        View topbar = activity.findViewById(R.id.topbarLayout);
        // With an empty colour argument, the blue style paints the bar TopbarStyle.blueColor(). A
        // colour given next overrides it.
        assertEquals(TopbarStyle.blueColor(), ((ColorDrawable) topbar.getBackground()).getColor());
        page.exec("TopbarPlugin", "base_setTopBarStyle", "blue", "#ff0000");
        CordovaPage.idle();
        assertEquals(Color.RED, ((ColorDrawable) topbar.getBackground()).getColor());

        String left = page.exec("TopbarPlugin", "base_customNavbarLeftButton", "", "back", "", "", 24, 24, "", true, "", "FailAsListener");
        activity.onBackPressed();
        assertListened(page, left);
        // In BrowserActivity an intercepted back press leaves the activity open. Since no text was
        // given, the icon stays shown.
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_back).getVisibility());
    }
}
