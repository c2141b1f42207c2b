/*
 * Hosts one web page, given by the "param_url" intent extra, in a Cordova-backed WebView and
 * drives a custom top bar around it. onCreate validates the intent, builds the views, sets the top
 * bar mode from the URL, creates the WebView with its clients and a WebViewHelper that performs
 * the loads, and then observes a BrowserModel for top bar style and fade events. Web client
 * callbacks and EventBus subscriber methods (WebStatus, BrowserReloadEvent) share state through
 * the helper's load-finished and error flags, the loading and error views and the title row. The
 * top bar can sit above the content, overlay it, or cross-fade between an opaque bar and a
 * transparent bar as the page scrolls. Back presses are handled in layers: dialogs, then a popup
 * window, then page-registered back listeners, then network history entries, and finally the
 * activity stack.
 */
package com.zentafen.m.feature.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelProviders;

import com.zentafen.m.HomeIntentUtils;
import com.zentafen.m.MainApplication;
import com.zentafen.m.common.AppData;
import com.zentafen.m.common.NetConfig;
import com.zentafen.m.feature.browser.alert.AlertWebHandler;
import com.zentafen.m.feature.topbar.TopbarEvent;
import com.zentafen.m.model.Account;
import com.zentafen.m.model.VisibilityEvent;
import com.zentafen.m.network.NetErrorPage;
import com.zentafen.m.utils.AppUrlUtils;
import com.zentafen.m.utils.AppUtils;
import com.calneno.common.Constants;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.KeyboardUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.common.view.XSwipeRefreshLayout;
import com.calneno.rce.R;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.browser.ui.BrowserReloadEvent;
import org.apache.cordova.browser.ui.TopbarCombination;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.model.GoPageEvent;
import org.apache.cordova.plugin.VisibilityChangedPlugin;
import org.apache.cordova.tool.WXH5PayHandler;
import org.apache.cordova.tool.WebViewHelper;
import org.apache.cordova.tool.WebViewLoaderQueue;
import org.apache.cordova.util.CookieUtils;
import org.apache.cordova.util.JSUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通用浏览器
 */
public class BrowserActivity extends ZZCCordovaActivity implements View.OnClickListener, XSystemWebView.OnScrollChangeListener,
        DownloadListener, ZZCWebViewClient.CordovaWebViewClientCallback, NetErrorPage.OnErrorPageListener {

    /**
     * Message code that makes WeakHandler save a snapshot of the page to the gallery.
     */
    public static final int SAVEORDERPIC = 1122;
    /**
     * Message code that makes WeakHandler set the top bar title from the String in msg.obj.
     */
    public static final int SETMBROWSERTITLE = 1111;
    /**
     * Owns the main web view's loading: its URL, loading layout, refresh layout and the
     * load-finished and error flags that this activity reads back.
     */
    private WebViewHelper  webViewHelper;
    /**
     * Set once from the launch URL in handleIntent. When true, onPageResume reloads the page, but
     * only after the previous load has finished.
     */
    private boolean shouldRefreshOnResume;
    /**
     * -1已处理 0根据当前页面URL决定是否移除上一页面 1移除上一页面
     */
    private int     shouldRemovePreviousPage;
    /**
     * Boolean result of AppUtils.setStatusBarColor. When it is false, updateStatusbarStyle adjusts
     * non-dark top bar colors before painting the status strip.
     */
    private boolean isSupportDarkStatusBar;

    private BrowserModel                mViewModel;
    /**
     * Per-URL top bar settings from AppUrlUtils. webViewStart picks the layout in initTopbar, and
     * visibility drives updateTopbarVisibility.
     */
    private TopbarCombination           topbarCombination;
    /**
     * Fade settings accepted for the main web view. While this is null, scrolling leaves the top
     * bar alpha alone and unforced visibility updates use alpha 0.
     */
    private TopbarEvent                 mTopbarEvent;
    /**
     * Created when the first real style string arrives. It holds the derived text and icon colors
     * that the right-side icon updates read.
     */
    private TopbarStyle                 mTopbarStyle;
    /**
     * Becomes true once the content container is pinned to the top of the parent, so the content
     * slides beneath the top bar.
     */
    private boolean                     isTopbarOverlay;
    /**
     * Becomes true once the status strip view is shown. It makes updateStatusbarStyle copy the top
     * bar background, and it stops updateTopbarStyle from coloring the system status bar.
     */
    private boolean                     isTopbarTransparent;
    /**
     * Last computed fade of the opaque bar: 0 shows only the transparent bar, 1 only the opaque
     * bar.
     */
    private float                       mTopbarAlpha  = 1;
    private String                      mTitle;
    private String                      mUrl;
    /**
     * Created on first use, so onActivityResult skips it if no file chooser was ever opened.
     */
    private FileChooserFacade           mFileChooserFacade;
    /**
     * Back-key listeners registered by pages, keyed by the exact URL they were registered for.
     */
    private ArrayMap<String, GoPageEvent> mGoPageEvents;

    private ViewGroup     mLoadingLayout;
    private AlertDialog   mNetErrorDialog;
    private XSystemWebView mWebView;
    /**
     * Popup WebView created for window.open requests. At most one exists at a time, because
     * onCreateWindow closes the previous popup first.
     */
    private WebView       mWindowWebView;

    private View       statusBarV;
    private ProgressBar mHorizontalPb;
    private ViewGroup     topbarLayout;
    private ViewGroup     containerFl;
    private ViewGroup     titleLayout;
    private TextView      titleTv;
    private TextView      subTitleTv;
    private ImageView     backIv;
    private TextView      backTv;
    private ImageView     topbarRightIv;
    private ViewGroup     rightLayout;
    private ViewGroup     progressLayout;
    private ViewGroup     cordovaWebviewLayout;
    private TextView      progressTv;
    private NetErrorPage errorLayout;
    private XSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Alternate bar drawn over the content when the opaque bar fades out. Its alpha is always the
     * complement of topbarLayout's alpha.
     */
    private ViewGroup topbarLayoutTransparent;
    private ImageView backIvTransparent;
    private ImageView topbarRightIvTransparent;

    /**
     * Binds the facade to mWebView on the first call. It must therefore first be called after
     * initWebView, or the facade is built with a null web view.
     */
    public FileChooserFacade getFileChooserFacade() {
        if (mFileChooserFacade == null) {
            mFileChooserFacade = FileChooserFacade.newInstance(this, mWebView);
        }
        return mFileChooserFacade;
    }

    /**
     * Passes true to WebViewHelper.load. This is a no-op while the helper does not exist, for
     * example when onCreate ended early on a bad intent.
     */
    private void load() {
        if (webViewHelper != null) {
            webViewHelper.load(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent, missing extras or an empty param_url ends the activity before any view
        // exists. Later lifecycle callbacks therefore null-check the helper.
        if (!handleIntent()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_browser);
        isSupportDarkStatusBar = AppUtils.setStatusBarColor(this);
        // initView must run before addObserver, because the observers read containerFl and the top
        // bar views.
        initView();
        addObserver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents flagged isFromeGoBackPagePlugin only bring this instance forward. Any other
        // intent opens its param_url as a new page through onNewPage instead of replacing this
        // page.
        if (intent == null || intent.getBooleanExtra("isFromeGoBackPagePlugin", false)) {
            return;
        }
        onNewPage(intent.getStringExtra("param_url"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFileChooserFacade != null)
            mFileChooserFacade.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();
        onVisibilityChanged(true);
        // Reloads only for URLs flagged at launch, and only when the previous load finished, so
        // resuming mid-load does not restart the load.
        if (shouldRefreshOnResume && isLoadFinished()) {
            load();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrowserReloadEvent(BrowserReloadEvent event) {
        // Each event carries the hashCode of its target activity, so events aimed at other browser
        // instances are dropped here.
        if (event.hash != hashCode()) {
            return;
        }
        // A reload request is ignored while a load is still running. Otherwise the event may carry
        // JavaScript to run in the main web view.
        if (event.shouldReloadPage()) {
            if (isLoadFinished()) {
                load();
            }
        } else if (event.shouldLoadJs()) {
            JSUtils.loadJavascript(mWebView, event.js);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first load starts here, once the window is attached, not in onCreate.
        load();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onVisibilityChanged(false);
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive its window.
        if (mNetErrorDialog != null) {
            mNetErrorDialog.dismiss();
            mNetErrorDialog = null;
        }
        super.onDestroy();
        /** 原WebView彻底退出释放资源： */
        if (webViewHelper != null) {
            // Tears down both the Cordova wrapper and the raw WebView, then removes the helper
            // from the shared loader queue.
            destroy(webViewHelper.getCordovaWebView(), webViewHelper.getWebView());
            WebViewLoaderQueue.getInstance().remove(webViewHelper);
        }
    }

    public void onVisibilityChanged(boolean visual) {
        // Sends the app-wide visibility status from MainApplication to the visibility plugin
        // attached to appView. Nothing is sent when no plugin instance is found.
        VisibilityChangedPlugin plugin = VisibilityChangedPlugin.getInstance(appView, VisibilityChangedPlugin.class);
        if (plugin != null) {
            plugin.onVisibilityChanged(new VisibilityEvent(MainApplication.getInstance().getVisibilityStatus(), null));
        }
    }

    /**
     * Only the listen_backbutton action is stored. A later event for the same URL replaces the
     * earlier listener.
     */
    public void shouldInterceptBackButton(GoPageEvent event) {
        if (event == null) {
            return;
        }
        if (TextUtils.equals(event.getAction(), "listen_backbutton")) {
            if (mGoPageEvents == null) {
                mGoPageEvents = new ArrayMap<>();
            }
            mGoPageEvents.put(event.getUrl(), event);
        }
    }

    /**
     * Returns true only when a popup existed and was destroyed, detached from its parent and
     * cleared, which lets onBackPressed consume the press. If any step throws, the field stays set
     * and false is returned.
     */
    private boolean closeWindow() {
        if (mWindowWebView != null) {
            try {
                mWindowWebView.destroy();
                ViewParent parent = mWindowWebView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mWindowWebView);
                }
                mWindowWebView = null;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        //dialog权限最高， 第一个拦截
        if (AlertWebHandler.onBackPressed(this)) {
            return;
        }
        if (mWebView != null) {
            //先关闭多窗口
            if (closeWindow()) {
                return;
            }
            //当前页面如果 监听物理返回键， 执行其回调，不继续向下执行
            if (mGoPageEvents != null && !mGoPageEvents.isEmpty()) {
                // Only a listener registered for exactly the current URL applies. If its plugin
                // does not consume the press, history navigation continues below.
                GoPageEvent event = mGoPageEvents.get(mWebView.getUrl());
                if (event != null && event.getPlugin().onBackPressed()) {
                    return;
                }
            }
            // Walks back from the previous history entry and skips entries that are not network
            // URLs or that WXH5PayHandler.isWXH5Pay flags. Example: with history [A, pay, B] at B,
            // i=-1 hits the pay entry, i=-2 reaches A, and goBackOrForward(-2) jumps there. If no
            // entry qualifies, the activity's own back handling runs.
            WebBackForwardList backForwardList = mWebView.copyBackForwardList();
            int i = -1;
            while (mWebView.canGoBackOrForward(i)) {
                String url = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() + i).getUrl();
                if (URLUtil.isNetworkUrl(url) && !WXH5PayHandler.isWXH5Pay(url)) {
                    mWebView.goBackOrForward(i);
                    return;
                }
                --i;
            }
        }
        //当前页面没有相关的事件回调就回到上一个activity
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_CODE_NEW_PAGE to the caller, whichever path called finish.
        setResult(Constants.RESULT_CODE_NEW_PAGE);
        super.finish();
        DisplayAnimUtils.activityExit(this);
    }

    private void addObserver() {
        // Uses the activity-scoped BrowserModel. One observer restyles the top bar and the other
        // sets up the scroll fade.
        mViewModel = ViewModelProviders.of(this).get(BrowserModel.class);
        mViewModel.topbarStyle().observe(this, style -> {
            // A style equal to the right layout's view id, as a string, only refreshes the
            // right-side icons with the last icon colors (or re-levels the right icon alone when
            // no style exists yet). Any other value becomes the new top bar style.
            if(String.valueOf(R.id.vg_topbar_right).equalsIgnoreCase(style)){
                //非法的style值，只更新右一按钮的icon
                if(String.valueOf(R.id.vg_topbar_right).equalsIgnoreCase(style)) {
                    updateRightLayoutStyle(mTopbarStyle == null ? null : mTopbarStyle.ivColor);
                }
            } else {
                if (mTopbarStyle == null) {
                    mTopbarStyle = new TopbarStyle();
                }
                mTopbarStyle.style = style;
                updateTopbarStyle();
            }
        });

        mViewModel.topbarAlphaData().observe(this, event -> {
            if(event == null || event.getCordovaWebView() == null){
                return;
            }

            View view = event.getCordovaWebView().getView();
            if(view == null){
                return;
            }
            onReceivedTitle(event.getTitle());
            // The first fade event forces the transparent overlay layout, even when the URL's top
            // bar mode did not ask for it.
            if(!isTopbarOverlay) {
                transparentTopbar();
            }
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) containerFl.getLayoutParams();
            // Events for a view other than mWebView only push the content below the status bar and
            // top bar, and only while no fade event for the main view has been accepted.
            if(view != mWebView){
                if(mTopbarEvent == null) {
                    params.topMargin = StatusBarUtils.getStatusBarHeight(Utils.getContext()) + getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
                }
                return;
            }
            // For the main web view, the content starts at the very top under the bar and the fade
            // is capped at fully opaque. The event is then kept for onScrollChange.
            params.topMargin = 0;
            event.setMaxAlpha(1);
            mTopbarEvent = event;
            // Starts from the current scroll offset, so a page that is already scrolled gets the
            // right alpha at once.
            mTopbarAlpha = calculateTopbarAlpha(view.getScrollY(), event);

            // Scroll tracking begins only after a fade event for the main web view has been
            // accepted.
            mWebView.setOnScrollChangeListener(this);
            updateTopbarAlpha(mTopbarAlpha);
        });
    }

    private void initTopbar() {
        // webViewStart 0 gives a transparent status strip plus overlay, 1 gives overlay only, and
        // any other value keeps the bar above the content and enables the horizontal progress bar.
        topbarCombination = AppUrlUtils.topbarCombination(mUrl);
        switch (topbarCombination.webViewStart){
            case 0:
                transparentTopbar();
                break;
            case 1:
                overlayTopbar();
                break;
            default:
                mHorizontalPb = findViewById(R.id.pb_loading_horizontal);
                break;
        }
        if (AppUrlUtils.shouldHideBackBtn(mUrl)) {
            backIv.setVisibility(View.INVISIBLE);
        }
        // iconStyle 2 puts the dark back icon on the transparent bar and keeps the progress bar.
        // iconStyle 1 puts the white icon there and then, like any other positive value, runs an
        // unforced visibility update.
        int iconStyle = AppUrlUtils.iconStyle(mUrl);
        if(iconStyle > 0) {
            switch (iconStyle) {
                case 2:
                    backIvTransparent.setImageResource(R.drawable.selector_icon_back);
                    mHorizontalPb = findViewById(R.id.pb_loading_horizontal);
                    break;
                case 1:
                    backIvTransparent.setImageResource(R.drawable.selector_icon_back_white);
                default:
                    updateTopbarVisibility(false);
                    break;
            }
        }
    }

    private void updateTopbarVisibility(){
        updateTopbarVisibility(true);
    }

    /**
     * Mode 1 hides both bars and the status strip when forced. When not forced, it continues into
     * mode 2, which derives the alpha from the scroll offset, or uses 0 while no fade event or web
     * view exists. Other modes change nothing.
     */
    private void updateTopbarVisibility(boolean must){
        switch (topbarCombination.visibility){
            case 1:
                if(must){
                    topbarLayout.setVisibility(View.GONE);
                    statusBarV.setVisibility(View.GONE);
                    topbarLayoutTransparent.setVisibility(View.GONE);
                    return;
                }
                // 非强制隐藏时按滑动位置更新透明度
            case 2:
                if(mTopbarEvent == null || mWebView == null) {
                    updateTopbarAlpha(0);
                    return;
                }
                mTopbarAlpha = calculateTopbarAlpha(mWebView.getScrollY(), mTopbarEvent);
                updateTopbarAlpha(mTopbarAlpha);
                break;
            default:
                break;
        }
    }

    /**
     * The status strip is set up first, so it is sized and styled before the content moves beneath
     * it.
     */
    private void transparentTopbar(){
        transparentStatusBar();
        overlayTopbar();
    }

    private void transparentStatusBar() {
        StatusBarUtils.setTransparentForImageView(this, null);
        isTopbarTransparent = true;
        // The strip view takes the real status bar height, because it is drawn in the area the
        // transparent status bar leaves.
        statusBarV.getLayoutParams().height = StatusBarUtils.getStatusBarHeight(Utils.getContext());
        statusBarV.setVisibility(View.VISIBLE);
        updateStatusbarStyle();
        // Reapplies the bar's current alpha, so the strip matches the fade state right away.
        updateTopbarAlpha(topbarLayout.getAlpha());
    }

    private void overlayTopbar(){
        // Detaches the container's top from the top bar's bottom (-1 is ConstraintLayout's UNSET)
        // and pins it to the parent top (0 is PARENT_ID).
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) containerFl.getLayoutParams();
        params.topToBottom = -1;
        params.topToTop = 0;
        containerFl.postDelayed(() -> containerFl.requestLayout(), 100);
        isTopbarOverlay = true;

        // In overlay mode the horizontal progress bar is hidden and dropped, so later progress
        // callbacks skip it.
        if(mHorizontalPb != null){
            mHorizontalPb.setVisibility(View.GONE);
            mHorizontalPb = null;
        }
    }

    /**
     * Maps the scroll offset linearly from the event's start offset to its end offset (in dp,
     * converted to px) onto 0..1, then caps the result at maxAlpha. Example: start 0 dp and end
     * 100 dp at density 2 give 0..200 px, so scrollY 50 yields 0.25 and scrollY 300 saturates at
     * 1. Equal offsets jump from 0 to 1, and a null event yields 1.
     */
    public float calculateTopbarAlpha(float scrollY, TopbarEvent event){
        if(event == null){
            return 1;
        }
        float start = SizeUtils.dp2px((float) event.getStartOffset()), end = SizeUtils.dp2px((float) event.getEndOffset());
        float divide = end - start;
        float alpha = 0;
        if(scrollY <= start) {
            alpha = 0;
        } else {
            alpha = divide == 0 ? 1 : ((scrollY > end ? end : scrollY) -  start) / divide;
            if(alpha > event.getMaxAlpha()){
                alpha = event.getMaxAlpha();
            }
        }
        return alpha;
    }

    /**
     * The opaque bar and the status strip get alpha, and the transparent bar gets 1-alpha. At
     * exactly 0 or exactly 1 the fully faded bar is set GONE, so only one bar takes touches.
     */
    public void updateTopbarAlpha(float alpha){
        statusBarV.setAlpha(alpha);
        topbarLayout.setAlpha(alpha);
        topbarLayoutTransparent.setAlpha(1-alpha);
        if(alpha == 0){
            topbarLayout.setVisibility(View.GONE);
            topbarLayoutTransparent.setVisibility(View.VISIBLE);
        } else if(alpha == 1) {
            topbarLayout.setVisibility(View.VISIBLE);
            topbarLayoutTransparent.setVisibility(View.GONE);
        } else {
            topbarLayout.setVisibility(View.VISIBLE);
            topbarLayoutTransparent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only in transparent mode and paints the strip with the top bar's background. Without
     * dark-icon support, a solid color that StatusBarUtils.isBlackColor(color, 60) rejects is
     * replaced by calculateStatusColor(color, 70).
     */
    private void updateStatusbarStyle(){
        if(!isTopbarTransparent){
            return;
        }
        Drawable thisDrawable = topbarLayout.getBackground();
        if (!isSupportDarkStatusBar && thisDrawable instanceof ColorDrawable){
            int color = ((ColorDrawable) thisDrawable).getColor();
            if (!StatusBarUtils.isBlackColor(color, 60)) {
                thisDrawable = new ColorDrawable(StatusBarUtils.calculateStatusColor(color, 70));
            }
        }
        statusBarV.setBackground(thisDrawable);
    }

    /**
     * needWhiteResource selects white text and icons with light status icons. Otherwise it uses
     * dark text, a separate subtitle color and dark icons. The system status bar is colored only
     * when the top bar is not transparent.
     */
    private void updateTopbarStyle() {
        if (mTopbarStyle.needWhiteResource()) {
            mTopbarStyle.tvColor2 = mTopbarStyle.tvColor = Color.WHITE;
            mTopbarStyle.ivColor = ContextCompat.getColorStateList(this, R.color.selector_color_icon_white);
            StatusBarUtils.setStatusBarDarkIcon(this, false);
            //背景透明模式下，statusbarLayout的背景和topbarLayout的背景会一致，由topbarLayout结合滑动状态设置，不能统一设置为当前的bgColor
            if(!isTopbarTransparent) {
                StatusBarUtils.setColor(this, mTopbarStyle.bgColor, 0);
            }
        } else {
            mTopbarStyle.tvColor = ContextCompat.getColor(this, R.color.textColor_28);
            mTopbarStyle.tvColor2 = ContextCompat.getColor(this, R.color.textColor_84);
            mTopbarStyle.ivColor = ContextCompat.getColorStateList(this, R.color.selector_color_icon_black);
            boolean isDarkIcon = StatusBarUtils.setStatusBarDarkIcon(this, true);
            if(!isTopbarTransparent) {
                if (isDarkIcon) {
                    StatusBarUtils.setColor(this, Color.WHITE, 0);
                } else {
                    StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.white), 70);
                }
            }
        }
        topbarLayout.setBackgroundColor(mTopbarStyle.bgColor);

        // Must follow setBackgroundColor, because updateStatusbarStyle copies topbarLayout's
        // background.
        updateStatusbarStyle();

        ImageViewCompat.setImageTintMode(backIv, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintList(backIv, mTopbarStyle.ivColor);
        //部分H5背景可能不同，导致左一和右一颜色不一致，设置成一致
        backTv.setTextColor(mTopbarStyle.ivColor);
        titleTv.setTextColor(mTopbarStyle.tvColor);
        subTitleTv.setTextColor(mTopbarStyle.tvColor2);
        // Progress text is tinted only for progress view type 0 or below, the same condition under
        // which showLoadingView shows it.
        if (AppUtils.getProgressViewType() <= 0) {
            progressTv.setTextColor(mTopbarStyle.tvColor);
        }
        updateRightLayoutStyle(mTopbarStyle.ivColor);
    }

    /**
     * Tints every image and text child of the right layout. The child with the right icon's id is
     * re-captured and re-levelled instead of tinted. A null color list only re-levels that icon.
     */
    private void updateRightLayoutStyle(ColorStateList colorStateList) {
        if (rightLayout.getChildCount() > 0) {
            for (int i = 0; i < rightLayout.getChildCount(); i++) {
                View childAt = rightLayout.getChildAt(i);
                if (childAt instanceof ImageView) {
                    if (childAt.getId() == R.id.iv_topbar_right) {
                        topbarRightIv = (ImageView) childAt;
                        topbarRightIvTransparent = findViewById(R.id.iv_topbar_right_transparent);
                        updateRightIconStyle();
                    } else if (colorStateList != null) {
                        ImageViewCompat.setImageTintMode((ImageView) childAt, PorterDuff.Mode.SRC_IN);
                        ImageViewCompat.setImageTintList((ImageView) childAt, colorStateList);
                    }
                } else if (colorStateList != null && childAt instanceof TextView) {
                    ((TextView) childAt).setTextColor(colorStateList);
                }
            }
        }
    }

    /**
     * The right icon's drawable level encodes its variant: levels of 2 and above are white, and
     * odd levels are reduced by one. Example: level 3 with a dark target style becomes 1, and the
     * odd step then gives 0. Level 0 with a white target becomes 2.
     */
    private void updateRightIconStyle() {
        if (topbarRightIv == null || topbarRightIv.getParent() == null) {
            return;
        }
        Drawable drawable = topbarRightIv.getDrawable();
        if (drawable == null) {
            return;
        }
        int level = drawable.getLevel();
        boolean targetWhite = mTopbarStyle != null && mTopbarStyle.needWhiteResource();
        boolean currentWhite = level >= 2;
        if (currentWhite && !targetWhite) {
            level = level - 2;
        } else if (!currentWhite && targetWhite) {
            level = level + 2;
        }
        boolean isPress = level % 2 == 1;
        if (isPress) {
            level = level - 1;
        }
        drawable.setLevel(level);
        if(topbarRightIvTransparent == null){
            return;
        }
        Drawable transIvDrawable = topbarRightIvTransparent.getDrawable();
        if(transIvDrawable == null){
            return;
        }
        // The transparent-bar icon level is the URL's icon style times 2, so style 1 gives level
        // 2.
        transIvDrawable.setLevel(AppUrlUtils.iconStyle(mUrl) * 2);
    }

    /**
     * All views are looked up first, because initTopbar and initWebView use them. The loading view
     * then stays up until a title arrives or loading ends.
     */
    private void initView() {
        mLoadingLayout = findViewById(R.id.mbrowser_center_progressbar_layout);
        progressLayout = findViewById(R.id.vg_topbar_progress);
        progressTv = findViewById(R.id.tv_topbar_progress);
        containerFl = findViewById(R.id.rl_browser_content);
        cordovaWebviewLayout = findViewById(R.id.cordova_webview_layout);
        errorLayout = findViewById(R.id.netErrorLayout);
        errorLayout.setOnErrorPageListener(this);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.bg_top_bar));
        mSwipeRefreshLayout.setEnabled(false);
        topbarLayout = findViewById(R.id.topbarLayout);
        statusBarV = findViewById(R.id.statusBarV);
        titleLayout = findViewById(R.id.titleLayout);
        titleTv = findViewById(R.id.topbarTitleTv);
        subTitleTv = findViewById(R.id.tv_topbar_subtitle);
        backIv = findViewById(R.id.iv_back);
        backIv.setOnClickListener(this);
        backTv = findViewById(R.id.tv_back);
        backTv.setOnClickListener(this);
        topbarRightIv = findViewById(R.id.iv_topbar_right);
        topbarRightIv.setOnClickListener(this);
        rightLayout = findViewById(R.id.vg_topbar_right);

        topbarLayoutTransparent = findViewById(R.id.topbarLayoutTransparent);
        backIvTransparent = findViewById(R.id.iv_back_transparent);
        backIvTransparent.setOnClickListener(this);
        topbarRightIvTransparent = findViewById(R.id.iv_topbar_right_transparent);
        topbarRightIvTransparent.setOnClickListener(this);

        // Order matters: initTopbar may set mHorizontalPb, which initWebView's progress callback
        // reads.
        initTopbar();
        initWebView();
        showLoadingView();
        updateRightIconStyle();

        // A long press on the title row, with 2000 passed to ViewUtils, copies the current page
        // URL to the clipboard.
        ViewUtils.setOnLongClickListener(titleLayout, 2000, v -> {
            ClipboardUtils.copyText(mWebView.getUrl(), "链接已拷贝");
            return false;
        });
    }

    private void initWebView() {
        mWebView = findViewById(R.id.cordova_webview);
        // When the account has a token, it is handed to the main web view as a header map under
        // ERCP-TOKEN. Without a token, no header is set.
        Account account = AppData.getInstance().getAccount();
        if (!TextUtils.isEmpty(account.token)) {
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("ERCP-TOKEN", account.token);
            mWebView.setHeaders(arrayMap);
        }
        initWebViewSettings(mWebView);
        mWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_page));
        mWebView.setDrawingCacheEnabled(true);
        //SETTING THE SCROLLBAR STYLE AND SCROLL BAR VISIBILITY
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Registers this activity as a JavaScript interface named zentafen on the main web view.
        addJavascriptInterface(mWebView, BrowserActivity.this, "zentafen");

        // One engine, web view client and chrome client are shared by the raw WebView, the Cordova
        // wrapper and the helper.
        SystemWebViewEngine engine = new SystemWebViewEngine(mWebView, preferences);
        ZZCWebViewClient viewClient = new ZZCWebViewClient(this, engine);
        viewClient.setCallback(this);

        ZZCWebChromeClient zzcWebChromeClient = new ZZCWebChromeClient(this, engine) {
            // The web view's own progress at the last accepted update. A lower value later means a
            // fresh load has started.
            int preProgress;
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any load that reaches 100 reruns the forced top bar visibility update, even when
                // no progress bar exists.
                if(newProgress == 100) {
                    updateTopbarVisibility();
                }
                // Skipped when the bar was dropped in overlay mode, or when the progress view type
                // is negative.
                if (mHorizontalPb == null || AppUtils.getProgressViewType() < 0) {
                    return;
                }
                // Drops callbacks that would move the bar backwards unless the view's progress has
                // itself fallen below the last seen value. Example: with the bar at 80 and
                // preProgress 80, a callback of 60 is ignored if view progress is 85, but the bar
                // resets to 60 if view progress is 10.
                if (mHorizontalPb.getProgress() >= newProgress && view.getProgress() >= preProgress) {
                    return;
                }
                preProgress = view.getProgress();
                mHorizontalPb.setProgress(newProgress);
                if (newProgress == 100) {
                    // At 100 the bar fades out over 500 ms and is set GONE at the end if it still
                    // exists. Any lower value makes it fully visible again.
                    ObjectAnimator progressBarAnim = ObjectAnimator.ofFloat(mHorizontalPb, "alpha", 1f, 0f).setDuration(500);
                    progressBarAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mHorizontalPb != null) {
                                mHorizontalPb.setVisibility(View.GONE);
                            }
                        }
                    });
                    progressBarAnim.start();
                } else {
                    mHorizontalPb.setAlpha(1);
                    mHorizontalPb.setVisibility(View.VISIBLE);
                }
            }

            // Handles window.open by closing any earlier popup and adding a full-size WebView to
            // the main web view's grandparent, so it covers the page. The popup cannot open
            // further windows. The new view is passed back through the WebViewTransport in
            // resultMsg, which must be sent to connect it to the page.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                closeWindow();
                mWindowWebView = new WebView(view.getContext());
                mWindowWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ViewGroup container = (ViewGroup) view.getParent();
                container = (ViewGroup) container.getParent();
                container.addView(mWindowWebView);
                initWebViewSettings(mWindowWebView);
                WebSettings settings = mWindowWebView.getSettings();
                settings.setSupportMultipleWindows(false);
                mWindowWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        try {
                            Uri uri = Uri.parse(url);
                            String host = uri.getHost();
                            // A link whose host matches the pattern opens as a new app page and
                            // closes the popup. Other links load inside the popup. A URL without a
                            // host throws inside the try and also stays in the popup.
                            if (host.toLowerCase().matches("([-_a-zA-Z0-9]+\\.){1,3}rentalapp\\.example")) {
                                onNewPage(url);
                                closeWindow();
                                return true;
                            }
                            setUserAgentString(view.getSettings(), uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
                mWindowWebView.setWebChromeClient(new WebChromeClient() {
                    // A close request from the popup page removes it the same way the back key
                    // does.
                    @Override
                    public void onCloseWindow(WebView window) {
                        super.onCloseWindow(window);
                        closeWindow();
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(mWindowWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that contain http are blanked. Any title arrival also marks the load
                // finished and hides the loading view.
                if (title != null && title.contains("http")) {
                    title = "";
                }
                BrowserActivity.this.onReceivedTitle(title);
                BrowserActivity.this.hideLoadingView(view);
            }

            // A non-empty capture string sets localOnly. The choice goes to the facade with the
            // single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                boolean localOnly = TextUtils.isEmpty(capture) ? false : true;
                getFileChooserFacade().chooseFileFromWeb(acceptType, localOnly, true, uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returns false when there is no accept type. Otherwise only the first accept type
                // is used, and capture mode sets localOnly.
                if (fileChooserParams == null || fileChooserParams.getAcceptTypes() == null || fileChooserParams.getAcceptTypes().length == 0) {
                    return false;
                }
                String type = fileChooserParams.getAcceptTypes()[0];
                boolean localOnly = fileChooserParams.isCaptureEnabled();
                getFileChooserFacade().chooseFilesFromWeb(type, localOnly, true, filePathCallback);
                return true;
            }
        };
        mWebView.setWebViewClient(viewClient);
        mWebView.setWebChromeClient(zzcWebChromeClient);

        // The Cordova wrapper becomes appView, which plugins and onPageFinished compare against.
        CordovaWebView cordovaWebView = new CordovaWebViewImpl(engine);
        cordovaWebView.init(cordovaInterface, pluginEntries, preferences);
        appView = cordovaWebView;
        webViewHelper = new WebViewHelper(this, mWebView);
        webViewHelper.setRootLayout(cordovaWebviewLayout);
        webViewHelper.setLoadingLayout(mLoadingLayout);
        webViewHelper.setSwipeRefreshLayout(mSwipeRefreshLayout);
        webViewHelper.setCordovaWebView(cordovaWebView);
        webViewHelper.setWebViewClient(viewClient);
        webViewHelper.setWebChromeClient(zzcWebChromeClient);
        // Only configures the helper. The actual load starts from onAttachedToWindow, onReload or
        // a reload event.
        webViewHelper.setUrl(mUrl).setIndex(0).setWaitTime(2000);
    }

    /**
     * 初始化WebView设置
     * @param webView 当前WebView
     */
    private void initWebViewSettings(WebView webView) {
        // Used both for the main web view and for each popup, so every setting here applies to
        // both.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);
        webSettings.setLoadWithOverviewMode(true);
        // Multiple windows plus JavaScript window opening route window.open to onCreateWindow. The
        // popup turns multiple windows back off for itself.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Any exception while parsing mUrl or setting the user agent is printed, and setup
        // continues with the remaining settings.
        try {
            // 设置UA
            setUserAgentString(webSettings, Uri.parse(mUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 根据cache-control决定是否从网络上取数据
        if (NetworkUtils.isConnected()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置安全模式，AppWebView可对https和http内容有兼容要求
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Third-party cookies and whole-document drawing, which lets snapshots capture the
            // full page, are enabled only on API 21 and above.
            CookieUtils.setAcceptThirdPartyCookies(webView, true);
            WebView.enableSlowWholeDocumentDraw();
        }
        webSettings.setJavaScriptEnabled(true);
        // Downloads go to WebViewDownLoadListener, not to this activity's onDownloadStart.
        webView.setDownloadListener(new WebViewDownLoadListener(this));
    }

    /**
     * Sets the app-wide user agent string from NetConfig.
     */
    private void setUserAgentString(WebSettings webSettings, Uri uri) {
        String ua = NetConfig.getUserAgent();
        webSettings.setUserAgentString(ua);
    }

    /**
     * Returns false when the intent, its extras or param_url is missing or empty.
     * shouldRemovePreviousPage stays 0 unless the launch URL asks for removal, in which case the
     * final page URL is checked later.
     */
    protected boolean handleIntent() {
        Intent jumpIntent = getIntent();
        if (jumpIntent != null) {
            Bundle bundle = jumpIntent.getExtras();
            if (bundle != null) {
                mUrl = bundle.getString("param_url");
                if(TextUtils.isEmpty(mUrl)){
                    return false;
                }
                shouldRefreshOnResume = AppUrlUtils.shouldRefreshOnResume(mUrl);
                if(AppUrlUtils.shouldRemovePreviousPage(mUrl)) {
                    shouldRemovePreviousPage = 1;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the launch intent. An empty url makes onCreate finish at once.
     */
    public static Intent getIntent(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("param_url", url);
        return intent;
    }

    /**
     * Hands the download URL to whatever app handles ACTION_VIEW for it.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Only the vertical offset t drives the fade, and only after a fade event has been accepted.
     */
    @Override
    public void onScrollChange(XSystemWebView webView, int l, int t, int oldl, int oldt) {
        if(mTopbarEvent == null){
            return;
        }
        float alpha = calculateTopbarAlpha(t, mTopbarEvent);
        mTopbarAlpha = alpha;
        updateTopbarAlpha(alpha);
    }

    @Override
    public void onClick(View view) {
        // All three back controls hide the keyboard first, then take the same layered path as the
        // hardware back key.
        switch (view.getId()){
            case R.id.iv_back_transparent:
            case R.id.iv_back:
            case R.id.tv_back:
                KeyboardUtils.hideSoftInput(this, view);
                onBackPressed();
                break;
        }
    }

    /**
     * Retry from the error page: shows the loading state and forces a reload.
     */
    @Override
    public void onReload(View view) {
        if (webViewHelper != null) {
            showLoadingView();
            webViewHelper.load(true);
        }
    }



    /**
     * Holds the activity weakly, so queued messages do not keep it reachable. It dispatches the
     * title and snapshot message codes.
     */
    static class WeakHandler extends Handler {

        WeakReference<BrowserActivity> mWeakReference;

        WeakHandler(BrowserActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BrowserActivity activity = mWeakReference.get();
            switch (msg.what){
                case SETMBROWSERTITLE:
                    activity.onReceivedTitle((String) msg.obj);
                    break;
                case SAVEORDERPIC:
                    activity.saveWebViewPicture();
                    break;
                default:
                    break;
            }
        }
    }

    private Handler mHandler = new WeakHandler(this);

    /**
     * Always applies its changes on the UI thread, so it can be called from any thread. Calling it
     * also ends the loading presentation by hiding the progress row and showing the title row.
     */
    public void onReceivedTitle(String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                // While the error page is showing, the title and subtitle are cleared and nothing
                // else applies.
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    mTitle = "";
                    titleTv.setText("");
                    subTitleTv.setText(mTitle);
                    subTitleTv.setVisibility(View.GONE);
                    return;
                }
                // A true tag stored under the title view's own id marks the title as set
                // elsewhere. That title then wins over the page title, and the subtitle shows if
                // it has text.
                Object tag = titleTv.getTag(titleTv.getId());
                boolean isSetBySubTitle = tag != null && (boolean) tag;
                if (isSetBySubTitle) {
                    mTitle = titleTv.getText().toString();
                    subTitleTv.setVisibility(TextUtils.isEmpty(subTitleTv.getText()) ? View.GONE : View.VISIBLE);
                } else {
                    mTitle = title;
                    subTitleTv.setVisibility(View.GONE);
                    subTitleTv.setText("");
                }
                // An empty or null title never clears the text already shown.
                if (!TextUtils.isEmpty(mTitle)) {
                    titleTv.setText(mTitle);
                }
            }
        });
    }

    /**
     * The loading layout and top-bar progress appear only for progress view type 0 or below. The
     * title row is hidden in every case.
     */
    public void showLoadingView() {
        if (AppUtils.getProgressViewType() <= 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * Casts appView's view to WebView, saves a snapshot to the gallery and toasts the outcome.
     */
    private void saveWebViewPicture() {
        View contentView = appView.getView();
        boolean succeed = ImageUtils.snapshotWebview2Album((WebView) contentView, "示例提车单");
        ToastUtils.showLong(succeed ? "提车单已保存到系统图库" : "保存提车单失败, 请重试");
    }

    @Override
    protected boolean isLoadFinished() {
        return webViewHelper != null && webViewHelper.isLoadFinished();
    }

    @Override
    public View getLoadingView() {
        // For positive progress view types there is no loading view to hand out.
        if (AppUtils.getProgressViewType() > 0) {
            return null;
        }
        return mLoadingLayout;
    }

    @Override
    public XSwipeRefreshLayout getRefreshLayout(WebView webView) {
        return webViewHelper != null ? webViewHelper.getRefreshLayout() : null;
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // A timeout while still loading, or before any status has arrived, stops the main page and
        // shows the error page. Other timeouts are swallowed, and every other error goes to the
        // superclass.
        if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            //连接超时
            if(webViewHelper.webStatus == null || webViewHelper.webStatus.isLoading()) {
                mWebView.stopLoading();
                toggleErrorView(mWebView, View.VISIBLE);
            }
            return;
        }
        super.onReceivedError(errorCode, description, failingUrl);
    }

    @Override
    public void onNewPage(String url) {
        // Opens the URL as a new page instead of navigating in place, then clears this page's
        // loading state.
        AppUrlUtils.goToPageForResult(this, url, true);
        hideLoadingView(mWebView);
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // A start without a URL shows the loading view. A started URL goes to onReceivedTitle and
        // shows as the title until the page title arrives. Every page start clears the error view.
        if(TextUtils.isEmpty(url)){
            showLoadingView();
        } else {
            onReceivedTitle(url);
        }
        toggleErrorView(view, View.GONE);
    }

    @Override
    public void hideLoadingView(WebView view) {
        if (webViewHelper != null) {
            webViewHelper.setLoadFinished(true);
            ViewGroup loadingView = webViewHelper.getLoadingLayout();
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            XSwipeRefreshLayout swipeRefreshLayout = webViewHelper.getRefreshLayout();
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void toggleErrorView(WebView view, int status) {
        // Only the main web view toggles the error page, but any error advances the shared loader
        // queue so queued pages still load. The helper's error flag follows the status either way.
        if (status == View.VISIBLE) {
            if (view == mWebView) {
                if(mHorizontalPb != null) {
                    mHorizontalPb.setVisibility(View.GONE);
                }
                errorLayout.setVisibility(View.VISIBLE);
            }
            WebViewLoaderQueue.getInstance().popAndLoadUrl();
        } else if (view == mWebView) {
            errorLayout.setVisibility(View.GONE);
        }
        if (webViewHelper != null) {
            webViewHelper.setError(status == View.VISIBLE);
        }
    }

    @Override
    public void setLoadFinished(WebView webView, boolean loadFinished) {
        // The flag lives in the helper, not per view, so any non-null view sets it.
        if (webView == null) {
            return;
        }
        if (webViewHelper != null) {
            webViewHelper.setLoadFinished(loadFinished);
        }
    }

    @Override
    public void onPageFinished(WebView view) {
        // Re-applies the stored title, which also swaps the progress row back to the title row.
        onReceivedTitle(mTitle);
        if (view != appView.getView()) {
            //暂停不是appView的WebView
            view.onPause();
        }
        // Each finished page lets the shared loader queue start its next URL.
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
    }

    /**
     * Ignores events without a web view and events for other activities. The latest status is
     * stored for the timeout check in onReceivedError.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadyStateChanged(WebStatus webStatus) {
        if (webStatus.getCordovaWebView() == null)
            return;
        if (this != webStatus.getActivity()) {
            return;
        }
        webViewHelper.webStatus = webStatus;
        // When loading ends, the loading state is cleared and overlay mode reruns the 100%
        // progress path. The previous page may then be removed, once.
        if (!webStatus.isLoading()) {
            WebView webView = (WebView) webStatus.getCordovaWebView().getView();
            hideLoadingView(webView);
            if (isTopbarOverlay && webView == mWebView) {
                //如果此时WebView已加载完毕，WebChromeClient可能监听不到，这里手动触发一次
                webViewHelper.getWebChromeClient().onProgressChanged(webViewHelper.getWebView(), 100);
            }
            removePreviousPageIfNeed();
        }
    }

    /**
     * Runs at most once: every path that gets past the first check leaves the flag at -1. Mode 1
     * always proceeds to removal, while mode 0 proceeds only if the current page URL asks for it.
     */
    private boolean removePreviousPageIfNeed() {
        if (-1 == shouldRemovePreviousPage) {
            return false;
        }

        switch (shouldRemovePreviousPage) {
            case 1:
                shouldRemovePreviousPage = -1;
                break;
            case 0:
                if (!AppUrlUtils.shouldRemovePreviousPage(mWebView.getUrl())) {
                    shouldRemovePreviousPage = -1;
                    return false;
                }
                shouldRemovePreviousPage = -1;
                break;
            default:
                break;
        }
        // The activity from MainApplication.getJumpActivity(-1) is finished unless it is missing
        // or a home activity. True is returned only when one was finished.
        Activity previousActivity = MainApplication.getInstance().getJumpActivity(-1);

        if (previousActivity != null && !HomeIntentUtils.isHomeActivity(previousActivity)) {
            previousActivity.finish();
            return true;
        }
        return false;
    }
}
