/*
 * Drives BrowserActivity under Robolectric through its page lifecycle, file chooser, top bar
 * flags, title long-press and loader-queue wait. Each test opens the activity with
 * BrowserActivity.getIntent and idles the main looper. It then takes the WebViewClient and
 * WebChromeClient from the shadow web view and calls their callbacks directly to stand in for real
 * page events. The static WebViewLoaderQueue is cleared around each test, because a page left in
 * it delays the next load, as the last test shows. The HistoryWebView shadow answers
 * canGoBackOrForward, so back presses can follow pushed history.
 */
package com.zentafen.m.feature.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calneno.common.util.AppDirUtils;
import com.calneno.rce.R;
import com.zentafen.m.MainActivity;
import com.zentafen.m.StartTestSupport;
import com.zentafen.m.network.NetErrorPage;

import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserFragmentTest.HistoryWebView.class)
public class BrowserActivityTest {
    @Before
    @After
    public void reset() {
        WebViewLoaderQueue.sWebViewLoaderQueue = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static BrowserActivity open(String url) {
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // queued loads reach the web view.
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), url)).setup().get();
        idle();
        return a;
    }

    /**
     * Reports only the given accept type in multiple-file mode; every other getter returns null or
     * false.
     */
    static WebChromeClient.FileChooserParams accept(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void pageInBrowserActivity() {
        // The nogobackbtn flag is expected to hide the back arrow while keeping its space, hence
        // INVISIBLE rather than GONE.
        String url = "https://m.example.com/o?ZZCAppArg=nogobackbtn";
        BrowserActivity a = open(url);
        XSystemWebView wv = a.findViewById(R.id.cordova_webview);
        ShadowWebView sw = shadowOf(wv);
        assertEquals(url, sw.getLastLoadedUrl());
        // The activity itself is registered as the page's zentafen JavaScript object.
        assertSame(a, sw.getJavascriptInterface("zentafen"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_back).getVisibility());
        View loading = a.findViewById(R.id.mbrowser_center_progressbar_layout);
        assertEquals(View.VISIBLE, loading.getVisibility());

        WebViewClient client = sw.getWebViewClient();
        WebChromeClient chrome = sw.getWebChromeClient();
        // The page is started first, so the error below arrives while it is still loading.
        client.onPageStarted(wv, url, null);
        // error page, and its reload button loads the page again
        client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "refused", url);
        idle();
        View error = a.findViewById(R.id.netErrorLayout);
        assertEquals(View.VISIBLE, error.getVisibility());
        a.findViewById(R.id.netErrorReloadTv).performClick();
        // The reload button reloads through the web view, and the shadow counts the call.
        assertEquals(1, sw.getReloadInvocations());
        // an error page made in code has the same reload button
        NetErrorPage built = new NetErrorPage(a);
        List<View> reloads = new ArrayList<>();
        // The listener receives the clicked View, so adding it to a list counts the clicks.
        built.setOnErrorPageListener(reloads::add);
        built.findViewById(R.id.netErrorReloadTv).performClick();
        assertEquals(1, reloads.size());
        client.onPageStarted(wv, url, null);
        assertEquals(View.GONE, error.getVisibility());
        // The title comes before the page finishes; the idle before the checks lets posted UI
        // updates run.
        chrome.onReceivedTitle(wv, "Order");
        client.onPageFinished(wv, url);
        idle();
        assertEquals("Order", ((TextView) a.findViewById(R.id.topbarTitleTv)).getText().toString());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, wv.getVisibility());

        // alert() waits until its dialog is closed, then is confirmed, not cancelled
        List<Boolean> alerts = new ArrayList<>();
        // The receiver records getResult(): true after confirm() and false after cancel(), so the
        // list shows which one the dialog triggered.
        JsResult alert = new JsResult(r -> alerts.add(r.getResult()));
        assertTrue(chrome.onJsAlert(wv, url, "Saved", alert));
        // Returning true means the client owns the result, so nothing is recorded until the
        // positive button is clicked.
        assertTrue(alerts.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList(true), alerts);
        assertFalse(shadowOf(alert).wasCancelled());

        // window.open: a popup web view over the page, closed by back
        Message msg = Message.obtain(new android.os.Handler(Looper.getMainLooper()));
        // WebViewTransport is an inner class of WebView, so it is made from the page's web view;
        // the client must place the popup view in it before returning true.
        msg.obj = wv.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(wv, false, true, msg));
        WebView popup = ((WebView.WebViewTransport) msg.obj).getWebView();
        // A parent means the popup was added to the layout over the page.
        assertNotNull(popup.getParent());
        // a site whose name only ends like the app's domain stays in the popup
        assertFalse(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://www.carrentalapp.example/"));
        assertNotNull(popup.getParent());
        // The first back press removes only the popup and leaves the activity open.
        a.onBackPressed();
        assertNull(popup.getParent());
        assertFalse(a.isFinishing());
        // back goes through history, then closes the page
        sw.pushEntryToHistory(url);
        sw.pushEntryToHistory("https://m.example.com/p");
        a.onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(a.isFinishing());
        // The next back press closes the activity instead of going back again.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void fileChooserGivesThePickedFilesToThePage() throws Exception {
        BrowserActivity a = open("https://m.example.com/form");
        XSystemWebView wv = a.findViewById(R.id.cordova_webview);
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        ShadowActivity sa = shadowOf(a);

        // any file: the system document picker; its result goes to the page
        List<Uri[]> files = new ArrayList<>();
        // Returning true means the activity keeps the callback and must answer it.
        assertTrue(chrome.onShowFileChooser(wv, files::add, accept("application/pdf")));
        // A non-image type starts ACTION_OPEN_DOCUMENT for a result; receiveResult feeds the
        // picked Uri back as the picker would.
        ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        Uri doc = Uri.parse("content://docs.example/d/1");
        sa.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals(1, files.size());
        assertArrayEquals(new Uri[]{doc}, files.get(0));

        // pictures: the picture chooser, then the picked picture is compressed for upload
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File png = png(RuntimeEnvironment.getApplication().getCacheDir(), 40);
        List<Uri[]> pictures = pickPicture(a, Uri.fromFile(png));
        File compressed = new File(pictures.get(0)[0].getPath());
        // The compressed copy is named from the source path's hashCode followed by the file name,
        // e.g. a p1.png in the cache dir becomes its path hash plus "_p1.png", so same-named files
        // from two folders get different copies.
        assertEquals(AppDirUtils.getCompressImage(png.getPath().hashCode() + "_p1.png"), compressed);
        assertTrue(compressed.length() > 0);
        // a picture of the same name from another folder is not answered with the first one's copy
        File other = png(RuntimeEnvironment.getApplication().getFilesDir(), 20);
        compressed = new File(pickPicture(a, Uri.fromFile(other)).get(0)[0].getPath());
        // The second source is 20 px wide against 40 for the first, so a width of 20 proves the
        // copy came from the new file.
        assertEquals(20, BitmapFactory.decodeFile(compressed.getPath()).getWidth());
        // a picture without a file path is answered too, in both forms of the chooser
        Uri doc2 = Uri.parse("content://docs.example/d/pic");
        // A content Uri has no file path; pickPicture only checks that the page gets one answer.
        pickPicture(a, doc2);
        List<Uri> single = new ArrayList<>();
        // openFileChooser is looked up by reflection because WebChromeClient does not declare it
        // publicly; this form hands back a single Uri.
        chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class)
                .invoke(chrome, (ValueCallback<Uri>) single::add, "image/*", null);
        idle();
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(doc2));
        // The answer arrives after later looper work, so the test waits on the list rather than
        // checking right after receiveResult.
        StartTestSupport.await(() -> !single.isEmpty());
        assertEquals(1, single.size());
    }

    private static File png(File dir, int width) throws Exception {
        // Both folders get the same name p1.png, which is the case the hash prefix keeps apart.
        File png = new File(dir, "p1.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The width varies per call and the height stays 30.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Picks one picture through the page's image chooser; returns what the page received. */
    private static List<Uri[]> pickPicture(BrowserActivity a, Uri picked) throws Exception {
        XSystemWebView wv = a.findViewById(R.id.cordova_webview);
        ShadowActivity sa = shadowOf(a);
        List<Uri[]> pictures = new ArrayList<>();
        assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, pictures::add, accept("image/*")));
        idle();
        ShadowActivity.IntentForResult chooser = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", gallery.getType());
        sa.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        StartTestSupport.await(() -> !pictures.isEmpty());
        assertEquals(1, pictures.size());
        return pictures;
    }

    @Test
    public void topBarFollowsZZCAppArg() {
        BrowserActivity removed = open("https://m.example.com/x?ZZCAppArg=topbar_remove");
        BrowserActivity hidden = open("https://m.example.com/x?ZZCAppArg=topbar_hidden");
        BrowserActivity plain = open("https://m.example.com/x");
        // Progress 100 is sent to each page before the layout checks.
        for (BrowserActivity b : new BrowserActivity[]{removed, hidden, plain}) {
            WebView wv = b.findViewById(R.id.cordova_webview);
            shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        }
        // topbar_remove: no bar, the page starts at the top
        assertEquals(View.GONE, removed.findViewById(R.id.topbarLayout).getVisibility());
        assertEquals(View.GONE, removed.findViewById(R.id.topbarLayoutTransparent).getVisibility());
        assertEquals(View.GONE, removed.findViewById(R.id.statusBarV).getVisibility());
        // A topToTop of 0 is ConstraintLayout's PARENT_ID, so the content is pinned to the
        // parent's top rather than below a bar.
        assertEquals(0, ((ConstraintLayout.LayoutParams) removed.findViewById(R.id.rl_browser_content).getLayoutParams()).topToTop);
        // topbar_hidden: only the transparent bar with its back button, over the page
        assertEquals(View.GONE, hidden.findViewById(R.id.topbarLayout).getVisibility());
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.topbarLayoutTransparent).getVisibility());
        assertEquals(0, ((ConstraintLayout.LayoutParams) hidden.findViewById(R.id.rl_browser_content).getLayoutParams()).topToTop);
        // no flag: the plain bar above the page
        assertEquals(View.VISIBLE, plain.findViewById(R.id.topbarLayout).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.topbarLayoutTransparent).getVisibility());
        // Without a flag, topToBottom places the content below topbarLayout.
        assertEquals(R.id.topbarLayout, ((ConstraintLayout.LayoutParams) plain.findViewById(R.id.rl_browser_content).getLayoutParams()).topToBottom);
    }

    /** Holding the title two seconds copies the page's link; a press a parent takes over copies nothing. */
    @Test
    public void titleHeldCopiesLinkUnlessTheGestureIsTakenOver() {
        String url = "https://m.example.com/deal";
        BrowserActivity a = open(url);
        WebView wv = a.findViewById(R.id.cordova_webview);
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "Deal");
        idle();
        View title = a.findViewById(R.id.titleLayout);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);

        // A DOWN, 1000 ms, then CANCEL is what a parent sends when it takes over the gesture; the
        // 3000 ms that follow show no copy fires later.
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        title.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(clipboard.hasPrimaryClip());

        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A DOWN held 2500 ms with no UP or CANCEL passes the two-second mark, so the page URL
        // lands on the clipboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void waitsAtMostTwoSecondsForABusyQueue() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page from initBrowser takes the shared loader queue and is never marked finished
        // here.
        home.initBrowser("https://m.example.com/slow");
        idle();
        BrowserActivity a = open("https://m.example.com/o");
        ShadowWebView sw = shadowOf((WebView) a.findViewById(R.id.cordova_webview));
        // The new page has not loaded, because the queue is busy.
        assertNull(sw.getLastLoadedUrl());
        // After 2000 ms of looper time, the page loads without the queue freeing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("https://m.example.com/o", sw.getLastLoadedUrl());
    }
}
