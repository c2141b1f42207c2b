/*
 * Fragment that hosts a Cordova web view for one URL, with a top bar whose opacity follows page
 * scrolling. newInstance packs the URL and load flag into the arguments, and onCreate reads them
 * back. onViewCreated binds the top bar views and starts the web view controller.
 * onActivityCreated subscribes to the activity-wide BrowserModel and can start loading. Once a
 * TopbarEvent arrives for this fragment's own web view, every scroll recomputes an alpha that
 * cross-fades the solid and transparent top bars. Closing pops or removes the fragment, asks
 * MainActivity to resume the previous page, and tears down the web view.
 */
package com.zentafen.m.feature.browser;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.lzf.easyfloat.EasyFloat;
import com.zentafen.m.MainActivity;
import com.zentafen.m.feature.topbar.TopbarEvent;
import com.zentafen.m.utils.LogUtils;
import com.calneno.common.util.KeyboardUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.rce.R;

import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.ui.BaseAppWebFragment;
import org.apache.cordova.browser.ui.BrowserInfo;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.tool.WebViewLoaderQueue;
import org.apache.cordova.util.AppUrlUtils;

public class BrowserFragment extends BaseAppWebFragment<BrowserWebViewController> implements
        XSystemWebView.OnScrollChangeListener {

    // View
    protected ViewGroup mContentLayout;
    private ImageView backIv;
    private TextView backTv;
    private LinearLayout topbarRight;
    private ViewGroup topbarLayout;
    /**
     * Overlay bar with its own back button, drawn at the opposite alpha of topbarLayout.
     */
    private ViewGroup topbarLayoutTransparent;
    private ImageView backIvTransparent;
    private View statusBarV;

    private TextView titleTv;
    private TextView subTitleTv;
    private ViewGroup titleLayout;
    private LinearLayout progressLayout;

    // Params
    private boolean showSuspendButton;
    /**
     * Last computed opacity of the solid bar, from 0 to 1; it starts fully opaque.
     */
    private float mTopbarAlpha = 1.0f;
    /**
     * Scroll offsets for the fade. It stays null until an event arrives for this page's web view,
     * and while it is null scrolling does not touch the bars.
     */
    private TopbarEvent mTopbarEvent;

    // Model
    private BrowserModel mViewModel;

    /**
     * Throws IllegalArgumentException on a null or empty URL. The keys match the ones read in
     * handleArguments.
     */
    public static BrowserFragment newInstance(String url, boolean loadImmediately) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Url cannot be empty!");
        }
        BrowserFragment fragment = new BrowserFragment();

        Bundle args = new Bundle();
        args.putString("param_url", url);
        args.putBoolean("param_load_immediately_after_inited", loadImmediately);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Closes the page when the arguments are missing or cannot be read.
        if (!handleArguments()) {
            onBackPressed();
            return;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentLayout = view.findViewById(R.id.rl_browser_content);

        topbarLayout = findViewById(R.id.topbarLayout);
        progressLayout = findViewById(R.id.vg_topbar_progress);
        titleLayout = findViewById(R.id.titleLayout);
        titleTv = findViewById(R.id.topbarTitleTv);
        subTitleTv = findViewById(R.id.tv_topbar_subtitle);
        backIv = findViewById(R.id.iv_back);
        backIv.setOnClickListener(this);
        backTv = findViewById(R.id.tv_back);
        backTv.setOnClickListener(this);
        topbarRight = findViewById(R.id.vg_topbar_right);
        topbarRight.setVisibility(View.GONE);
        topbarRight.setOnClickListener(this);

        topbarLayoutTransparent = findViewById(R.id.topbarLayoutTransparent);
        backIvTransparent = findViewById(R.id.iv_back_transparent);
        backIvTransparent.setOnClickListener(this);

        statusBarV = findViewById(R.id.statusBarV);
        // Sizes the spacer to the system status bar height, so the top bar sits below it.
        statusBarV.getLayoutParams().height = StatusBarUtils.getStatusBarHeight(Utils.getContext());
        statusBarV.setVisibility(View.VISIBLE);

        initTopbar();

        initWebViewController(savedInstanceState);
    }

    private void initTopbar() {
        progressLayout.setVisibility(View.VISIBLE);

        // The floating button is shown only when the URL asks for it, only if it is not already
        // showing, and only inside MainActivity.
        if (showSuspendButton && !EasyFloat.isShow("showWebViewFloat")) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showWebViewFloat();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The observer is attached once the activity exists, because the model is scoped to the
        // host activity.
        addObserver();
        if (loadImmediately) {
            load(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_back_transparent:
            case R.id.tv_back:
                onBackPressed();
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onBackPressed() {
        // The base returns false when the web view cannot go back any further, and then the page
        // closes. The back press is always reported as handled.
        boolean isGoBack = super.onBackPressed();
        if (!isGoBack) {
            finish();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the Cordova view, detaches the system web view and drops the loader from the
        // shared queue.
        if (mWebViewLoader != null) {
            destroy(mWebViewLoader.getCordovaWebView(), mWebViewLoader.getWebView());
            WebViewLoaderQueue.getInstance().remove(mWebViewLoader);
        }
    }

    /**
     * Does nothing when cordovaWebView is null. Exceptions during teardown are logged, not thrown.
     */
    protected void destroy(CordovaWebView cordovaWebView, SystemWebView systemWebView) {
        try {
            if (cordovaWebView != null) {
                cordovaWebView.handleDestroy();
                if (systemWebView != null) {
                    ViewParent parent = systemWebView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(systemWebView);
                    }
                    systemWebView.removeAllViews();
                }
            }
        } catch (Exception e) {
            LogUtils.e("BrowserFragment", "Exception", e);
        }
    }

    @Override
    public void finish() {
        if (getActivity() == null) {
            return;
        }
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments.isEmpty()) {
            return;
        }
        int position = fragments.indexOf(this);
        // Pops only when the back stack holds more than one entry and this fragment is last in the
        // list. Otherwise it removes itself with commitAllowingStateLoss, so removal still works
        // after the state is saved, and lets MainActivity resume the previous page.
        if (fm.getBackStackEntryCount() > 1 && position == fragments.size() - 1) {
            // This is the last fragment on the back stack: pop it
            fm.popBackStack();
        } else {
            // Otherwise remove this fragment directly
            fm.beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).resumePreFragment(this);
            }
        }
        if (fragments.size() == 2) {
            // 只剩两个 fragment 时移除浮球
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).dismissFloat();
            }
        }
        KeyboardUtils.hideSoftInput(getActivity(), backIv);
    }

    private void addObserver() {
        // The activity's model: TopbarPlugin posts there, for whichever page's web view it serves.
        mViewModel = ViewModelProviders.of(mActivity).get(BrowserModel.class);
        // Every BrowserFragment in the activity gets every event, and each checks whether the
        // event's web view is its own.
        mViewModel.topbarAlphaData().observe(this, topbarEvent -> {
            if (topbarEvent == null || topbarEvent.getCordovaWebView() == null) {
                return;
            }
            View topbarView = topbarEvent.getCordovaWebView().getView();
            if (topbarView == null || mCordovaController == null) {
                return;
            }

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mContentLayout
                    .getLayoutParams();
            // The event belongs to another page. If this page has no fade of its own, its content
            // is pushed down by the status bar height plus the top bar height.
            if (topbarView != mCordovaController.getWebView()) {
                if (this.mTopbarEvent == null) {
                    layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(Utils.getContext())
                            + getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
                }
                return;
            }

            // For its own page the content starts at the top and scrolls under the fading bar.
            layoutParams.topMargin = 0;
            XSystemWebView webView = mCordovaController.getWebView();
            // Caps this page's alpha at 1, whatever the event carried.
            topbarEvent.setMaxAlpha(1f);
            this.mTopbarEvent = topbarEvent;
            mTopbarAlpha = calculateTopbarAlpha(webView.getScrollY(), mTopbarEvent);
            webView.setOnScrollChangeListener(this);
            // Only a visible page repaints now; a hidden one keeps the value until the next
            // scroll.
            if (isPageVisible()) {
                updateTopbarAlpha(mTopbarAlpha);
            }
        });
    }

    /**
     * Maps the scroll linearly between the start and end offsets after dp-to-px conversion. For
     * example, with offsets 0 and 200 px, scrollY 50 gives 0.25 and scrollY 300 is clamped to 200,
     * giving 1. A scroll at or below the start gives 0, equal offsets give 1, and the result is
     * capped at getMaxAlpha. A null event gives 1.
     */
    public float calculateTopbarAlpha(float scrollY, final TopbarEvent topbarEvent) {
        float alpha = 1.0f;
        if (topbarEvent == null) {
            return alpha;
        }
        float startScrollY = SizeUtils.dp2px((float) topbarEvent.getStartOffset());
        float endScrollY = SizeUtils.dp2px((float) topbarEvent.getEndOffset());
        float fullScrollY = endScrollY - startScrollY;
        if (scrollY <= startScrollY) {
            alpha = 0f;
        } else {
            scrollY = scrollY > endScrollY ? endScrollY : scrollY;
            alpha = fullScrollY == 0 ? 1 : (scrollY - startScrollY) / fullScrollY;
            alpha = alpha > topbarEvent.getMaxAlpha() ?
                    topbarEvent.getMaxAlpha() :
                    alpha;
        }
        return alpha;
    }

    /**
     * Cross-fades the two bars. At exactly 0 or 1 the bar that is fully transparent is set to
     * GONE, so only one back button can receive touches.
     */
    public void updateTopbarAlpha(float alpha) {
        topbarLayout.setAlpha(alpha);
        topbarLayoutTransparent.setAlpha(1 - alpha);
        if (alpha == 0) {
            topbarLayout.setVisibility(View.GONE);
            topbarLayoutTransparent.setVisibility(View.VISIBLE);
        } else if (alpha == 1) {
            topbarLayout.setVisibility(View.VISIBLE);
            topbarLayoutTransparent.setVisibility(View.GONE);
        } else {
            topbarLayout.setVisibility(View.VISIBLE);
            topbarLayoutTransparent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets mUrl, mBrowserInfo, showSuspendButton and loadImmediately, keeping the current flag
     * when its key is missing. Returns false when there are no arguments or reading them throws.
     */
    protected boolean handleArguments() {
        try {
            Bundle args = getArguments();
            if (args != null) {
                String url = args.getString("param_url");
                mUrl = url;
                mBrowserInfo = new BrowserInfo(url);
                showSuspendButton = AppUrlUtils.showSuspendButton(mUrl);
                loadImmediately = args.getBoolean("param_load_immediately_after_inited", loadImmediately);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }

    /**
     * Needs mContentLayout, so it is called from onViewCreated. The controller is inflated and
     * initialised before the loader gets the URL.
     */
    protected void initWebViewController(Bundle savedInstanceState) {
        mCordovaController.inflateView(mContentLayout, savedInstanceState);
        mCordovaController.setWebClientCallback(this);
        mCordovaController.init();
        mWebViewLoader.setUrl(mUrl);
        // Add scroll change listener
        mCordovaController.getWebView().setOnScrollChangeListener(this);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        setTitle(view, title);
    }

    /**
     * Any title hides the progress bar. A true Boolean tag keyed by titleTv's id keeps the current
     * text as the title, and an empty title leaves the text unchanged.
     */
    public void setTitle(WebView view, String title){
        hideLoadingView();

        Boolean fixedTitle = (Boolean) titleTv.getTag(titleTv.getId());
        if (fixedTitle != null && fixedTitle) {
            // A title set through the tag takes precedence over the page title
            title = titleTv.getText().toString();
            subTitleTv.setVisibility(!TextUtils.isEmpty(subTitleTv.getText()) ? View.VISIBLE : View.GONE);
        } else {
            subTitleTv.setVisibility(View.GONE);
            subTitleTv.setText("");
        }
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
    }

    private void hideLoadingView() {
        progressLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Asks MainActivity to resume the previous page, as the remove branch of finish does.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).resumePreFragment(this);
        }
        super.onDestroy();
    }

    @Override
    public BrowserWebViewController createCordovaController() {
        return new BrowserWebViewController(mActivity);
    }

    @Override
    public void onScrollChange(XSystemWebView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // With no fade configured, scrolling leaves the bars as they are.
        if (this.mTopbarEvent == null) {
            return;
        }
        mTopbarAlpha = calculateTopbarAlpha(scrollY, mTopbarEvent);
        updateTopbarAlpha(mTopbarAlpha);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_browser;
    }
}
