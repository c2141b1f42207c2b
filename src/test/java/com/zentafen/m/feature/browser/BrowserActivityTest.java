package com.zentafen.m.feature.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calneno.rce.R;

import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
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

    @Test
    public void pageInBrowserActivity() {
        String url = "https://m.example.com/o?ZZCAppArg=nogobackbtn";
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), url)).setup().get();
        idle();
        XSystemWebView wv = a.findViewById(R.id.cordova_webview);
        ShadowWebView sw = shadowOf(wv);
        System.out.println("LOADED " + sw.getLastLoadedUrl());
        assertEquals(url, sw.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_back).getVisibility());
        WebViewClient client = sw.getWebViewClient();
        WebChromeClient chrome = sw.getWebChromeClient();
        client.onPageStarted(wv, url, null);
        client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "refused", url);
        idle();
        View error = a.findViewById(R.id.netErrorLayout);
        assertEquals(View.VISIBLE, error.getVisibility());
        a.findViewById(R.id.netErrorReloadTv).performClick();
        idle();
        System.out.println("reloads " + sw.getReloadInvocations());
        client.onPageStarted(wv, url, null);
        assertEquals(View.GONE, error.getVisibility());
        chrome.onReceivedTitle(wv, "Order");
        client.onPageFinished(wv, url);
        idle();
        System.out.println("title " + ((TextView) a.findViewById(R.id.topbarTitleTv)).getText());
        System.out.println("wv vis " + wv.getVisibility());

        // file chooser
        List<Uri[]> got = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"application/pdf"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        assertTrue(chrome.onShowFileChooser(wv, got::add, params));
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        System.out.println("chooser " + chooser);
    }
}
