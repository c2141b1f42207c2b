/*
 * A Cordova plugin that lets the web page reshape the host screen's top bar: the left (back)
 * button, the right button, the search-bar fade range, the bar colour and the title. execute
 * dispatches on the action name and posts every view change to the UI thread, where it is skipped
 * if the activity is no longer available. Bar style and fade data go through a BrowserModel
 * ViewModel, and only when isSupportBrowserModel is set. Taps and intercepted back presses are
 * reported to the page through listener(...), but only if the page has registered a listener for
 * that action. initialize must run first, because it sets mActivity and isSupportBrowserModel.
 */
package org.apache.cordova.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zentafen.m.feature.browser.BrowserActivity;
import com.zentafen.m.feature.browser.BrowserModel;
import com.zentafen.m.feature.browser.TopbarStyle;
import com.zentafen.m.feature.browser.alert.AlertWebFragment;
import com.zentafen.m.feature.topbar.TopbarEvent;
import com.zentafen.m.utils.AppUtils;
import com.zentafen.m.utils.LogUtils;
import com.calneno.common.tool.rx.RxTask;
import com.calneno.common.tool.rx.TaskLifecycleScopeProvider;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.rce.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.model.GoPageEvent;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class TopbarPlugin extends BasePlugin {

    /**
     * Set in initialize and used for every view lookup and UI-thread post. getBrowserModel casts
     * it to FragmentActivity.
     */
    private Activity mActivity;
    /**
     * Starts true, so back presses go to the page's left-button listener until the page passes
     * false at argument index 7 of base_customNavbarLeftButton.
     */
    private boolean intercept = true;

    /**
     * Filled either by the main-thread task in initialize or lazily by getBrowserModel, whichever
     * runs first.
     */
    private BrowserModel mViewModel;
    /**
     * Computed once in initialize from the host. Every BrowserModel call in this class is gated on
     * it.
     */
    private boolean isSupportBrowserModel;

    /**
     * Covers an execute call that arrives before the deferred lookup in initialize has run. The
     * cast throws ClassCastException if the activity is not a FragmentActivity.
     */
    private BrowserModel getBrowserModel() {
        if (null == mViewModel) mViewModel = ViewModelProviders.of((FragmentActivity) mActivity).get(BrowserModel.class);
        return mViewModel;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mActivity = cordova.getActivity();
        isSupportBrowserModel = BrowserModel.isSupported(mActivity, getHost());
        if(isSupportBrowserModel) {
            // The ViewModel lookup is deferred to the main thread and tied to a scope provider
            // built from the activity.
            RxTask.runOnMain().scopeProvider(TaskLifecycleScopeProvider.from(mActivity)).subscribe(v -> {
                mViewModel = ViewModelProviders.of((FragmentActivity) mActivity).get(BrowserModel.class);
            });
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "base_customNavbarLeftButton": {
                // Arguments are read on the calling thread and captured by the UI lambda. Index 1
                // is the image, index 2 the text and index 3 the text colour. The value at index 0
                // is not used in this branch.
                String type = args.optString(0);
                String image = args.optString(1);
                String text = args.optString(2);
                String textColor = args.optString(3);
                // A missing or null index 7 keeps interception on. A value of false lets
                // onBackPressed fall through to the default handling.
                intercept = args.isNull(7) ? true : args.getBoolean(7);

                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtils.isAvailable(mActivity)) return;

                    // Hosts that are an AlertWebFragment skip all view changes, but they still
                    // reach the back-button registration at the end of this lambda.
                    if (!(getHost() instanceof AlertWebFragment)) {
                        ImageView ivBack = findViewById(R.id.iv_back);
                        TextView tvBack = findViewById(R.id.tv_back);
                        if (ivBack == null || tvBack == null) return;

                        // Precedence is image first, then text, then the default icon.
                        if (!TextUtils.isEmpty(image)) {
                            if ("back".equalsIgnoreCase(image)) {
                                ivBack.setImageResource(R.drawable.selector_icon_back);
                                // DST mode draws only the destination, so any tint is ignored and
                                // the drawable's own colours show.
                                ImageViewCompat.setImageTintMode(ivBack, PorterDuff.Mode.DST);
                            } else if ("back_white".equalsIgnoreCase(image)) {
                                ivBack.setImageResource(R.drawable.selector_icon_back);
                                // SRC_IN keeps the icon's shape but fills it with the white colour
                                // list set on the next line.
                                ImageViewCompat.setImageTintMode(ivBack, PorterDuff.Mode.SRC_IN);
                                ImageViewCompat.setImageTintList(ivBack, ContextCompat.getColorStateList(mActivity, R.color.selector_color_icon_white));
                            } else {
                                // Any other image value is passed to ImageLoader as a source. If
                                // the load fails, the default back icon is restored; on success
                                // nothing extra is done here.
                                ImageLoader.ImageLoaderListener l = new ImageLoader.ImageLoaderListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Throwable error) {
                                        ivBack.setImageResource(R.drawable.selector_icon_back);
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Drawable drawable) {

                                    }
                                };
                                // Size is read from indexes 4 and 5 through getBaseArgs(action),
                                // defaulting to 24 by 24, and converted with SizeUtils.dp2px.
                                int w = getBaseArgs(action).optInt(4, 24);
                                int h = getBaseArgs(action).optInt(5, 24);
                                ImageLoader.load(mActivity, image, SizeUtils.dp2px(w), SizeUtils.dp2px(h), SizeUtils.getDensity(), l).into(ivBack);
                            }
                            ivBack.setVisibility(View.VISIBLE);
                            tvBack.setVisibility(View.GONE);
                        } else if (!TextUtils.isEmpty(text)) {
                            tvBack.setText(text);
                            if (!TextUtils.isEmpty(textColor)) {
                                try {
                                    tvBack.setTextColor(Color.parseColor(textColor));
                                } catch (Exception e) {
                                    LogUtils.e("CordovaPlugin", "zzcjsbridge.base_customNavbarRightButton parse color error", e);
                                }
                            }
                            tvBack.setVisibility(View.VISIBLE);
                            // INVISIBLE rather than GONE keeps the icon's space in the layout, so
                            // the text does not shift into it.
                            ivBack.setVisibility(View.INVISIBLE);
                        } else {
                            // With neither an image nor text, the default icon is restored, which
                            // undoes any earlier customisation.
                            ivBack.setImageResource(R.drawable.selector_icon_back);
                            ivBack.setVisibility(View.VISIBLE);
                            tvBack.setVisibility(View.GONE);
                        }

                        // This second back button is optional in the layout. Its image comes from
                        // index 8, and "back_top" selects the built-in white icon with a
                        // background.
                        ImageView ivBackTransparent = findViewById(R.id.iv_back_transparent);
                        if (ivBackTransparent != null) {
                            String ivBackImage = args.optString(8);
                            if (!TextUtils.isEmpty(ivBackImage)) {
                                if ("back_top".equalsIgnoreCase(ivBackImage)) {
                                    ivBackTransparent.setImageResource(R.drawable.selector_icon_back_white_with_bg);
                                } else {
                                    ImageLoader.ImageLoaderListener l = new ImageLoader.ImageLoaderListener() {
                                        @Override
                                        public void onLoadFailed(Object model, Throwable error) {
                                            ivBackTransparent.setImageResource(R.drawable.selector_icon_back_white_with_bg);
                                        }

                                        @Override
                                        public void onResourceReady(Object model, Drawable drawable) {

                                        }
                                    };
                                    // Same size indexes as above, but with a larger default of 32
                                    // by 32.
                                    int w = getBaseArgs(action).optInt(4, 32);
                                    int h = getBaseArgs(action).optInt(5, 32);
                                    ImageLoader.load(mActivity, ivBackImage, SizeUtils.dp2px(w), SizeUtils.dp2px(h), SizeUtils.getDensity(), l).into(ivBackTransparent);
                                }
                            }
                        }
                    }

                    // Sent after any view change, telling the page's controller (or a
                    // BrowserActivity as fallback) that the back button is being handled. It
                    // carries the current URL. If neither target exists, nothing is notified.
                    GoPageEvent event = new GoPageEvent(this, "listen_backbutton");
                    event.setUrl(webView.getUrl());
                    LCEWebViewController controller = getWebViewController();
                    if(null != controller) {
                        controller.shouldInterceptBackButton(event);
                    } else {
                        if(mActivity instanceof BrowserActivity){
                            ( (BrowserActivity) mActivity).shouldInterceptBackButton(event);
                        }
                    }
                });

                return true;
            }
            case "base_customNavbarRightButton": {
                String type = args.optString(0);
                String image = args.optString(1);
                String text = args.optString(2);
                String textColor = args.optString(3);

                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtils.isAvailable(mActivity)) return;

                    // This assumes the right area is a LinearLayout, so the
                    // LinearLayout.LayoutParams below apply.
                    LinearLayout vgTopbarRight = findViewById(R.id.vg_topbar_right);
                    if (null == vgTopbarRight) return;

                    // Only the types "image" and "text" rebuild the area. Any other type leaves
                    // the existing buttons in place.
                    if (TextUtils.equals("image", type)) {
                        // Clearing first keeps at most one button. An empty image or the literal
                        // string "null" leaves the area empty.
                        vgTopbarRight.removeAllViews();
                        if (!TextUtils.isEmpty(image) && !TextUtils.equals(image, "null")) {
                            ImageView imageView = new ImageView(mActivity);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                            // The width equals the top bar height, and the height fills the bar,
                            // with a 3 dp end margin.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mActivity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height), ViewGroup.LayoutParams.MATCH_PARENT);
                            params.setMarginEnd(SizeUtils.dp2px(3.0F));
                            imageView.setLayoutParams(params);
                            vgTopbarRight.addView(imageView);

                            int w = getBaseArgs(action).optInt(4, 24);
                            int h = getBaseArgs(action).optInt(5, 24);
                            // Unlike the left button, there is no failure listener, so a failed
                            // load leaves the view empty.
                            ImageLoader.load(mActivity, image, SizeUtils.dp2px(w), SizeUtils.dp2px(h), SizeUtils.getDensity(), null).into(imageView);
                            imageView.setOnClickListener(v -> onRightButtonClick());

                            imageView.setVisibility(View.VISIBLE);
                        }
                    } else if (TextUtils.equals("text", type)) {
                        vgTopbarRight.removeAllViews();
                        if (!TextUtils.isEmpty(text)) {
                            TextView textView = new TextView(mActivity);
                            // The minimum width equals the bar height, so short labels still get a
                            // tap area as wide as an icon button.
                            textView.setMinWidth(mActivity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height));
                            textView.setGravity(Gravity.CENTER);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            params.setMarginEnd(SizeUtils.dp2px(3.0F));
                            textView.setLayoutParams(params);
                            vgTopbarRight.addView(textView);

                            textView.setText(text);
                            if (!TextUtils.isEmpty(textColor)) {
                                try {
                                    textView.setTextColor(Color.parseColor(textColor));
                                } catch (Exception e) {
                                    LogUtils.e("CordovaPlugin", "zzcjsbridge.base_customNavbarRightButton parse color error", e);
                                }
                            }
                            textView.setOnClickListener(v -> onRightButtonClick());
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    // The right area starts hidden in BrowserFragment; a page's button shows it.
                    if (vgTopbarRight.getChildCount() > 0) vgTopbarRight.setVisibility(View.VISIBLE);

                    // The model is told after the views change, so it sees the new children.
                    if(isSupportBrowserModel)getBrowserModel().updateTopbarRightIcons();
                });

                return true;
            }
            case "base_SetSearchBarState": {

                // The fade data is sent only when index 0 is present. A success response is
                // returned even when it is absent or the model is unsupported.
                if (!args.isNull(0)) {
                    double alphaBoundStart = args.optDouble(0);
                    double alphaBoundEnd = args.optDouble(1);
                    String title = args.optString(2);
                    String background = args.optString(3);

                    // The event is keyed by the web view's view id as a string. The background
                    // value at index 3 travels in the event's URL field.
                    final TopbarEvent event = new TopbarEvent(String.valueOf(webView.getView().getId()));
                    event.setTitle(title);
                    event.setUrl(background);
                    event.setStartOffset(alphaBoundStart);
                    event.setEndOffset(alphaBoundEnd);
                    event.setCordovaWebView(webView);
                    mActivity.runOnUiThread(() -> {
                        if (!ActivityUtils.isAvailable(mActivity)) return;

                        if(isSupportBrowserModel) getBrowserModel().setTopbarAlphaData(event);
                    });
                }
                // Success is returned immediately, before the UI-thread work has run.
                success(action, PluginResponse.success().toString());
                return true;
            }
            case "base_setTopBarStyle": {
                String bgName = args.optString(0);
                final String bgColor = args.optString(1);
                if (isSupportBrowserModel) {
                    mActivity.runOnUiThread(() -> {
                        if (!ActivityUtils.isAvailable(mActivity)) return;

                        // An unparsable bgColor falls back by name. "blue" gives
                        // TopbarStyle.blueColor(), and anything else gives white. A valid colour
                        // wins regardless of name; for example, "#FF0000" gives red.
                        int color;
                        try{ color = Color.parseColor(bgColor);}catch (Exception e){
                            if("blue".equalsIgnoreCase(bgName)){
                                color = TopbarStyle.blueColor();
                            }else {
                                color = Color.WHITE;
                            }
                        }
                        // The colour is passed as its decimal int string; for example, Color.WHITE
                        // (0xFFFFFFFF) becomes "-1".
                        getBrowserModel().updateTopbarStyle(String.valueOf(color));
                    });
                    success(action, PluginResponse.success(bgName).toString());
                } else {
                    // When the page's host does not support BrowserModel, an error response is
                    // still delivered through success.
                    success(action, PluginResponse.error("该页面不支持这个插件", null).toString());
                }
                return true;
            }
            case "webviewtitle": {

                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtils.isAvailable(mActivity)) return;

                    //title部分
                    ViewGroup topbarTitleContainer = findViewById(R.id.titleLayout);
                    TextView topbarTitleTv = findViewById(R.id.topbarTitleTv);
                    if (null == topbarTitleContainer || null == topbarTitleTv) return;

                    TextView subtitleTv = findViewById(R.id.tv_topbar_subtitle);

                    // Unlike the other actions, the arguments are read inside the UI lambda: 0
                    // title, 1 clickable, 2 title colour, 3 subtitle, 4 subtitle colour.
                    final String title = args.optString(0);
                    final boolean isClickEnable = args.optBoolean(1);
                    String titleColor = args.optString(2);
                    if (subtitleTv != null) {
                        final String subTitle = args.optString(3);
                        final String subTitleColor = args.optString(4);

                        subtitleTv.setText(subTitle);
                        // An empty subtitle hides the subtitle view, so the title alone occupies
                        // the area.
                        subtitleTv.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);

                        if (!TextUtils.isEmpty(subTitleColor)) {
                            try {
                                subtitleTv.setTextColor(Color.parseColor(subTitleColor));
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                        }
                    }

                    // Stores true under the view's own id as the tag key, marking that the page
                    // has set this title.
                    topbarTitleTv.setTag(topbarTitleTv.getId(), true);
                    topbarTitleContainer.setVisibility(View.VISIBLE);

                    // A progress view type of zero or below hides the progress container beneath
                    // the title.
                    if (AppUtils.getProgressViewType() <= 0) {
                        findViewById(R.id.vg_topbar_progress).setVisibility(View.GONE);
                    }

                    topbarTitleTv.setText(title);
                    if (!TextUtils.isEmpty(titleColor)) {
                        try {
                            topbarTitleTv.setTextColor(Color.parseColor(titleColor));
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                    // The click listener is only ever added here. A later call with clickable set
                    // to false does not remove one that was set earlier.
                    if (isClickEnable) {
                        topbarTitleTv.setOnClickListener(v -> {
                            if (hasListener(action)) {
                                listener(action, "{}");
                            }
                        });
                    }
                });
                return true;
            }
        }

        // Actions not handled above go to BasePlugin.
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The registration check lets this plugin skip the unregister when it was never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    private void onRightButtonClick() {
        // Sends an empty JSON object, and only if the page registered for the right-button action.
        if (hasListener("base_customNavbarRightButton")) listener("base_customNavbarRightButton", "{}");
    }

    private void onLeftButtonClick() {
        if (hasListener("base_customNavbarLeftButton")) listener("base_customNavbarLeftButton", "{}");
    }

    @Override
    public boolean onBackPressed() {
        // While interception is on, every back press is consumed and returns true, even if the
        // page has no left-button listener.
        if (intercept) {
            onLeftButtonClick();
            return true;
        }

        return super.onBackPressed();
    }
}
