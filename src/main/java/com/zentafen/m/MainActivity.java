/*
 * Hosts a Flutter engine whose page fills the bottom layer and stacks H5 BrowserFragments in a
 * container above it. onCreate builds the engine, adds the bridge, common and Umeng plugins and
 * attaches it to this activity; activity results and permission results are then forwarded to it.
 * H5 pages are opened with initBrowser, all hidden with hideFragment and the top one reshown with
 * resumePreFragment, each locating the pages through getBrowserFragments. Pending external links
 * are routed on first creation and on each new intent. The activity also answers the page-side
 * window.zentafen calls and relays readyState reports to every open H5 page.
 */
package com.zentafen.m;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calneno.common.notch.NotchHelper;
import com.calneno.common.util.LanguageUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.flutter_common.FlutterCommonPlugin;
import com.calneno.rce.R;
import com.lzf.easyfloat.EasyFloat;
import com.umeng.umeng_common_sdk.UmengCommonSdkPlugin;
import com.zentafen.m.deeplink.LinkActivity;
import com.zentafen.m.feature.browser.BrowserFragment;
import com.zentafen.m.feature.browser.BrowserWebViewController;
import com.zentafen.m.feature.browser.ZZCJavascriptInterface;
import com.zentafen.m.feature.browser.alert.AlertWebHandler;
import com.zentafen.m.impl.CommonInterfaceImpl;
import com.zentafen.m.utils.AppUrlUtils;
import com.zentafen.m.utils.LogUtils;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.plugins.IFlutterHost;
import io.flutter.plugins.PluginManager;
import io.flutter.plugins.ZZCFlutterBridgePlugin;
import io.flutter.plugins.ZZCFlutterEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.JavascriptImpl;
import org.apache.cordova.plugin.BackPagePlugin;

/**
 * 首页：Flutter 页面的宿主，H5 页面以 BrowserFragment 叠在 Flutter 之上
 */
public class MainActivity extends AppCompatActivity implements IFlutterHost, ZZCJavascriptInterface {

    /**
     * Tag of the floating ball, so dismissFloat removes exactly the one showWebViewFloat put up.
     */
    private static final String WEB_VIEW_FLOAT = "showWebViewFloat";
    /**
     * Request code of the startup permission request; onRequestPermissionsResult finishes
     * initialization only for this code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    private ZZCFlutterEngine flutterEngine;
    /**
     * Filled in through setPluginManager; null until that is called.
     */
    private PluginManager pluginManager;

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP a running instance is brought forward, activities above it
        // are closed and the intent arrives in onNewIntent; NEW_TASK is required when the caller
        // is not an activity, e.g. the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The engine receives this activity as both context and host; the plugins are added before
        // attachToActivity so each is registered when the engine attaches.
        flutterEngine = new ZZCFlutterEngine(this, this);
        flutterEngine.getPlugins().add(new ZZCFlutterBridgePlugin());
        FlutterCommonPlugin commonPlugin = new FlutterCommonPlugin();
        flutterEngine.getPlugins().add(commonPlugin);
        commonPlugin.setCommonInterface(new CommonInterfaceImpl(this));
        flutterEngine.getPlugins().add(new UmengCommonSdkPlugin());
        flutterEngine.getActivityControlSurface().attachToActivity(this);

        // Only on a fresh start: after recreation the FragmentManager restores the fragments
        // itself, and running this again would add a second FlutterFragment and route the link
        // again.
        if (savedInstanceState == null) {
            // Flutter 页面在最底层；H5 页面（BrowserFragment）叠在它之上
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flutter_view, new FlutterFragment()).commitNow();
            // 已同意隐私协议：申请权限，结果回来后完成初始化（首次由 Flutter agreePrivacyPolicy 完成）
            if (ZZCInitializer.isAgreed()) {
                // Initialization continues in onRequestPermissionsResult once the user has
                // answered.
                ActivityCompat.requestPermissions(this, ZZCInitializer.permissions(), REQUEST_CODE_PERMISSIONS);
            }
            // Runs after commitNow, so the Flutter fragment already exists when a routed link adds
            // an H5 page above it.
            routePendingLink();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first because routePendingLink reads param_url through getIntent.
        setIntent(intent);
        // 回到首页：显示 Flutter 页面（BackPagePlugin 回退到本页时保持原样）
        if (!routePendingLink() && !intent.getBooleanExtra(BackPagePlugin.PAGE_KEY, false)) {
            hideFragment();
        }
    }

    /**
     * 外部链接（LinkActivity 保存的或 launchApp 带来的 param_url）
     */
    private boolean routePendingLink() {
        // The URL saved by LinkActivity takes precedence; param_url is removed once read so the
        // same intent cannot route it a second time.
        String url = LinkActivity.getLinkUrl(this);
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("param_url");
            getIntent().removeExtra("param_url");
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The result of goToPage tells onNewIntent whether it still needs to hide the H5 pages.
        return AppUrlUtils.goToPage(this, url);
    }

    public ZZCFlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public void setPluginManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    /**
     * 在 Flutter 页面之上打开 H5 页面
     */
    public void initBrowser(String url) {
        if (TextUtils.isEmpty(url) || isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Visible pages are hidden, not removed, so they stay in getBrowserFragments and can be
        // shown again when the new page closes.
        for (BrowserFragment fragment : getBrowserFragments(null)) {
            if (!fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        // commitAllowingStateLoss does not throw when called after the state has been saved.
        transaction.add(R.id.fl_browser_container, BrowserFragment.newInstance(url, true))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * 隐藏 H5 页面，显示 Flutter 页面
     */
    public void hideFragment() {
        // Returns without a transaction when no H5 page is open.
        List<BrowserFragment> fragments = getBrowserFragments(null);
        if (fragments.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BrowserFragment fragment : fragments) {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * fragment 关闭后，显示它下面的 H5 页面；没有 H5 页面了就移除浮球
     */
    public void resumePreFragment(Fragment fragment) {
        // No transaction is started on a finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The closing page is left out; null, as passed by the floating ball, considers every
        // page. Example: pages A, B, C with C closing leaves A, B, so B is shown; with only C
        // open, the list is empty and the ball is dismissed.
        List<BrowserFragment> fragments = getBrowserFragments(fragment);
        if (fragments.isEmpty()) {
            dismissFloat();
            return;
        }
        // The last page in the list is taken as the one directly below the closed page.
        BrowserFragment preFragment = fragments.get(fragments.size() - 1);
        if (preFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(preFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 浮球：点击回到挂起的 H5 页面
     */
    public void showWebViewFloat() {
        // Clicking the ball calls resumePreFragment(null), which shows the top H5 page, or removes
        // the ball when no page remains.
        EasyFloat.with(this)
                .setTag(WEB_VIEW_FLOAT)
                .setLayout(R.layout.view_web_view_float, view -> view.setOnClickListener(v -> resumePreFragment(null)))
                .setGravity(Gravity.END | Gravity.CENTER_VERTICAL, 0, 0)
                .show();
    }

    public void dismissFloat() {
        EasyFloat.dismiss(WEB_VIEW_FLOAT);
    }

    /**
     * The BrowserFragments still in the container (oldest first), without except.
     */
    private List<BrowserFragment> getBrowserFragments(Fragment except) {
        List<BrowserFragment> browserFragments = new ArrayList<>();
        // getFragments also returns the FlutterFragment; pages that are not added or are being
        // removed are skipped so a closing page never counts as open.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BrowserFragment && fragment != except
                    && fragment.isAdded() && !fragment.isRemoving()) {
                browserFragments.add((BrowserFragment) fragment);
            }
        }
        return browserFragments;
    }

    @Override
    public void onBackPressed() {
        // An open alert web page takes the back press first.
        if (AlertWebHandler.onBackPressed(this)) {
            return;
        }
        List<BrowserFragment> fragments = getBrowserFragments(null);
        if (!fragments.isEmpty()) {
            // Back goes to the top H5 page only while it is visible; when it is hidden the Flutter
            // page is in front and the press reaches finish().
            BrowserFragment top = fragments.get(fragments.size() - 1);
            if (!top.isHidden()) {
                top.onBackPressed();
                return;
            }
        }
        // Flutter 页面在前：Dart 的路由不在本工程中，按根页面处理
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that Flutter plugins receive results of activities they started.
        flutterEngine.getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every request code goes to the Flutter plugins; initialization runs only for this
        // activity's own code, whatever the grant results are.
        flutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            ZZCInitializer.initOnPermissionsResult();
        }
    }

    @Override
    protected void onDestroy() {
        // The floating ball is removed first so it does not stay on screen after this activity is
        // gone.
        dismissFloat();
        flutterEngine.destroy();
        super.onDestroy();
    }

    // ==================== window.zentafen (BrowserWebViewController) ====================

    @JavascriptInterface
    @Override
    public boolean networkIsAvailable() {
        return NetworkUtils.isAvailable();
    }

    @JavascriptInterface
    @Override
    public String getUserLocation() {
        return null;
    }

    @JavascriptInterface
    @Override
    public int getNetworkType() {
        return NetworkUtils.getNetworkType().getValue();
    }

    @JavascriptInterface
    @Override
    public String getSystemLanguage() {
        Locale locale = LanguageUtils.getLocale(this);
        // Gives e.g. "en-US"; with an empty country it gives "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    @JavascriptInterface
    @Override
    public void onReceiveJavascriptValue(String key, String name, String value) {
        // Only logged here; the value is not passed on to any page.
        LogUtils.d("onReceiveJavascriptValue", name + " --> " + value);
    }

    /**
     * get document.readyState: passed on to the window.zentafen (JavascriptImpl) of each H5 page,
     * which takes it only when the url is the one its web view shows
     */
    @JavascriptInterface
    @Override
    public void onReadyStateChanged(String key, final String state) {
        LogUtils.d("onReadyStateChanged", "document.readyState --> " + state);
        // The fragments and their web views are used on the UI thread. A fresh JavascriptImpl
        // wraps each page's controller with the fragment as callback, and it drops the report
        // unless key equals that web view's URL, so only matching pages react.
        runOnUiThread(() -> {
            for (BrowserFragment fragment : getBrowserFragments(null)) {
                BrowserWebViewController controller = fragment.getCordovaController();
                if (controller != null) {
                    JavascriptImpl javascript = new JavascriptImpl(controller);
                    javascript.setWebClientCallback(fragment);
                    javascript.onReadyStateChanged(key, state);
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public int getNotchHeight() {
        return NotchHelper.getNotchHeight(this);
    }
}
