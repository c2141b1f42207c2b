/*
 * Runs one scripted start and reports on it. It chooses the launch intent, builds MainActivity and
 * optionally sends an open-URL call over the Flutter bridge. It then prints the activity list, the
 * fragments, each browser fragment's page and title and what was sent to Flutter, and renders the
 * decor view into a PNG. Every input is a system property read at the top, so with none set this
 * is a plain launcher start.
 */
package com.zentafen.m;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calneno.rce.R;
import com.zentafen.m.deeplink.LinkActivity;
import com.zentafen.m.feature.browser.BrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The start (README): runs the app under Robolectric as the Android host. It creates MainApplication
 * and MainActivity (optionally from a deep link, -Dstart.link=zzcrce://...?link=URL, through
 * LinkActivity), optionally opens a URL the way Flutter does (-Dstart.url=URL: callNativePlugin →
 * RouterPlugin.openURL), then prints what the screen holds and writes target/start.png.
 * Not a test: the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String link = System.getProperty("start.link");
        String url = System.getProperty("start.url");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // An empty value counts as unset, here and for start.url.
        if (link != null && !link.isEmpty()) {
            // As the system does: the link opens LinkActivity, which launches the app with the link kept.
            Activity linkActivity = Robolectric.buildActivity(LinkActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            // The intent LinkActivity started becomes MainActivity's intent; if it started none,
            // the launcher intent stays.
            Intent launched = shadowOf(linkActivity).getNextStartedActivity();
            System.out.println("deep link " + link + " → " + launched);
            if (launched != null) {
                intent = launched;
            }
        }
        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (url != null && !url.isEmpty()) {
            // The call's argument map names the plugin class, the method and its own argument map,
            // which here holds only the url.
            Map<String, Object> args = new HashMap<>();
            args.put("class", "RouterPlugin");
            args.put("method", "openURL");
            args.put("args", java.util.Collections.singletonMap("url", url));
            Object reply = activity.getFlutterEngine().getDartExecutor()
                    .callNative("zzc.flutter.bridge", "callNativePlugin", args);
            System.out.println("Flutter callNativePlugin RouterPlugin.openURL → " + reply);
        }
        // Runs the work posted during the start and by openURL before any state is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("activities: " + MainApplication.getInstance().getActivitiyLists());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("fragment: " + fragment + (fragment.isHidden() ? " (hidden)" : ""));
            // Only browser fragments that have a view get the url and title lines; the others are
            // listed by name alone.
            if (fragment instanceof BrowserFragment && fragment.getView() != null) {
                WebView webView = findWebView(fragment.getView());
                TextView title = fragment.getView().findViewById(R.id.topbarTitleTv);
                System.out.println("  web view url: " + (webView == null ? null : shadowOf(webView).getLastLoadedUrl()));
                System.out.println("  title: " + (title == null ? null : title.getText()));
            }
        }
        System.out.println("sent to Flutter: " + activity.getFlutterEngine().getDartExecutor()
                .getInvocations("flutter_common"));

        View decor = activity.getWindow().getDecorView();
        // Measured and laid out at exactly 720×1280 so the drawing fills the bitmap of the same
        // size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // start.png overrides the path; the default is relative to the working directory, and its
        // folder must already exist because the stream does not create it.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static WebView findWebView(View view) {
        // Depth-first over the view tree: returns the view itself if it is a WebView, else the
        // first match among its children in order, else null.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
