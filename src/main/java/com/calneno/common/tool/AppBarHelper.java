/*
 * Wraps an activity's content view in a CoordinatorLayout root together with an inflated
 * AppBarLayout, Toolbar and bottom line, then manages status bar coloring, whether content slides
 * under the bar, bar translucency and an optional custom left/center/right toolbar. The
 * constructor builds the view tree. getContentView(boolean) must be called next, because it
 * records fitSystemWindows, which setOverlay, setBackground, setBackgroundResource and
 * setBackgroundColor each branch on. With fitSystemWindows true, the window's status bar is
 * colored and a CoordinatorLayout behavior decides the overlap. Otherwise the status bar is made
 * transparent, the app bar is padded down by the status bar height, and the overlap is done with
 * the content's top padding.
 */
package com.calneno.common.tool;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.calneno.common.R;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

public class AppBarHelper {

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    /**
     * 布局根view
     */
    private CoordinatorLayout mRootView;
    /**
     * 标题栏布局
     */
    private AppBarLayout mAppBarLayout;
    /**
     * 根布局view
     */
    private final View mContentView;
    /**
     * 底部线
     */
    private View mBottomLineView;
    /**
     * 标题栏
     */
    private Toolbar mToolBar;
    /**
     * 是否重叠标题栏
     */
    private boolean isOverlay;
    /**
     * 隐藏标题栏前是否重叠
     */
    private boolean isOverlayBeforeHide;
    /**
     * 是否由系统控制fitSystemWindows，否则用户控制
     */
    private boolean fitSystemWindows;

    public AppBarHelper(Activity activity, @LayoutRes int layoutResID) {
        this(activity, layoutResID, false);
    }

    public AppBarHelper(Activity activity, View view) {
        this(activity, view, false);
    }

    public AppBarHelper(Activity activity, @LayoutRes int layoutResID, boolean isOverlay) {
        // The layout is inflated with a null parent, so the view has no layout params until
        // initContentView adds it to the root.
        this(activity, LayoutInflater.from(activity).inflate(layoutResID, null), isOverlay);
    }

    public AppBarHelper(Activity activity, View view, boolean isOverlay) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.isOverlay = isOverlay;
        this.mContentView = view;
        // Wrapping happens at once, so every getter returns the built views right after
        // construction; window styling waits for getContentView.
        initContentView(view);
    }

    private void initContentView(View view) {
        //根布局
        mRootView = (CoordinatorLayout) mInflater.inflate(R.layout.common_base, null);
        //内容view
        mRootView.addView(view);
        // Reading the params only works after the addView above: a view inflated without a parent
        // has none until the CoordinatorLayout generates them. The content is then forced to fill
        // the root.
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        lp.width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
        lp.height = CoordinatorLayout.LayoutParams.MATCH_PARENT;
        mContentView.setLayoutParams(lp);
        //标题栏view
        View layoutAppBarView = mInflater.inflate(R.layout.common_appbar, mRootView);
        // Inflating with a root attaches the app bar after the content, so by default it draws
        // above it. It also returns the root itself, so these lookups search the whole root.
        mAppBarLayout = layoutAppBarView.findViewById(R.id.common_appbar_layout);
        mBottomLineView = layoutAppBarView.findViewById(R.id.common_appbar_bottom_line);
        mToolBar = layoutAppBarView.findViewById(R.id.common_toolbar);
    }

    /**
     * 获取改造后的contentView
     *
     * @param fitSystemWindows 为true由系统控制状态栏颜色的
     */
    public View getContentView(boolean fitSystemWindows) {
        // Stored first, because the setOverlay call at the end branches on it.
        this.fitSystemWindows = fitSystemWindows;
        @ColorInt int primaryColor = ContextCompat.getColor(Utils.getContext(), R.color.colorPrimary);
        @ColorInt int primaryColorDark = ContextCompat.getColor(Utils.getContext(), R.color.colorPrimaryDark);
        // The toolbar always gets the primary color; only the status bar area below depends on the
        // mode.
        mToolBar.setBackgroundColor(ContextCompat.getColor(Utils.getContext(), R.color.colorPrimary));
        // In system mode the window status bar takes the color. The light primary color is used
        // only when switching the status bar icons to dark reports success; in every other case
        // the dark variant is used.
        if (fitSystemWindows) {
            //当前应用的状态栏尽量不要设置皮肤，有不一致的情况
            if (!StatusBarUtils.isBlackColor(primaryColor, 50)) {
                //如果是浅色的状态栏，则先恢复图标颜色
                if (StatusBarUtils.setStatusBarDarkIcon(mActivity, true)) {
                    setStatusBarColor(mActivity, primaryColor, 0);
                } else {
                    setStatusBarColor(mActivity, primaryColorDark, 0);
                }
            } else {
                setStatusBarColor(mActivity, primaryColorDark, 0);
            }
        } else {
            //重新设定fitSystemWindows
            windowTranslucentStatus();
            // Below KitKat this branch leaves the app bar uncolored and unpadded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The root stops fitting system windows, so the app bar reaches up under the
                // transparent status bar. The top padding below keeps the toolbar beneath the
                // status bar while the app bar's color fills that strip.
                mRootView.setFitsSystemWindows(false);
                if (!StatusBarUtils.isBlackColor(primaryColor, 50)) {
                    //如果是浅色的状态栏，则先恢复图标颜色
                    if (StatusBarUtils.setStatusBarDarkIcon(mActivity, true)) {
                        mAppBarLayout.setBackgroundColor(primaryColor);
                    } else {
                        mAppBarLayout.setBackgroundColor(primaryColorDark);
                    }
                } else {
                    mAppBarLayout.setBackgroundColor(primaryColorDark);
                }
                mAppBarLayout.setPadding(0, getStatusBarHeight(), 0, 0);
            }
        }
        // Re-applies the stored overlap now that fitSystemWindows is known, since the constructor
        // only saved the flag.
        setOverlay(this.isOverlay());
        return mRootView;
    }

    /**
     * 布局根目录
     */
    public CoordinatorLayout getRootLayout() {
        return mRootView;
    }

    /**
     * 标题栏布局
     */
    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    /**
     * 标题栏view
     */
    public Toolbar getToolBar() {
        return mToolBar;
    }

    /**
     * 底部线View
     */
    public View getBottomLine() {
        return mBottomLineView;
    }

    /**
     * 是否重叠标题栏
     */
    public boolean isOverlay() {
        return isOverlay;
    }

    /**
     * 设置是否重叠标题栏
     */
    public void setOverlay(boolean isOverlay) {
        if (mContentView == null) {
            return;
        }
        // ScrollingViewBehavior lays the content out below the AppBarLayout, while a null behavior
        // lets it start at the top, under the bar. If the params are not CoordinatorLayout params,
        // the cast fails, the trace is printed and isOverlay keeps its old value.
        if (fitSystemWindows) {
            //这个属性是由系统控制的
            try {
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mContentView.getLayoutParams();
                if (!isOverlay) {
                    //不重叠
                    lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
                } else {
                    //重叠
                    lp.setBehavior(null);
                }
                mContentView.setLayoutParams(lp);
                this.isOverlay = isOverlay;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            // Without system fitting, the content is pushed down with top padding instead: the
            // action bar height plus, from KitKat, the status bar height the app bar was padded
            // by. For example, a 168px action bar and a 72px status bar give 240. Overlapping uses
            // 0, and setPadding also zeroes the left, right and bottom padding.
            int paddingTop = 0;
            if (!isOverlay) {
                //不重叠
                paddingTop += getActionBarHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    paddingTop += getStatusBarHeight();
                }
            }
            //两种情况都要重新设置内容的paddingTop
            mContentView.setPadding(0, paddingTop, 0, 0);
            this.isOverlay = isOverlay;
        }
    }

    /**
     * 显示标题栏
     */
    public void toggle(boolean show) {
        // Hiding the bar switches to overlap first, so the content does not keep an empty gap
        // where the bar was; showing it again brings back the overlap it had before.
        if (!show) {
            // The overlap is saved only while the bar is visible, so a second hide keeps the value
            // from before the first one.
            if (isVisible()) {
                isOverlayBeforeHide = isOverlay;
            }
            setOverlay(true);
        } else if (!isVisible()) {
            // Restores only when the bar is actually hidden, so show on a visible bar leaves the
            // overlap alone.
            setOverlay(isOverlayBeforeHide);
        }
        mAppBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否已显示
     */
    public boolean isVisible() {
        return mAppBarLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 功能：设置标题栏透明(设置状态栏)
     *
     * @param alpha 0-1，如果小于1则背景自动变为透明
     */
    public void setTranslucent(float alpha) {
        //平移模式，一定会重叠
        setOverlay(true);
        // Alpha 0..1 is mapped to 0..255 by truncation: 0.5 gives 127 and 1 gives 255. Both the
        // app bar and toolbar backgrounds get this value.
        int bg = (int) (255 * alpha);
        mAppBarLayout.getBackground().setAlpha(bg);
        mToolBar.getBackground().setAlpha(bg);
        //设置底部阴影
        mBottomLineView.setAlpha(alpha != 1 ? 0 : 1);
        // The bottom line above is shown only at exactly 1. The custom center view follows the
        // alpha only once createDefaultCustomToolBar has run.
        if (getCustomToolBarHelper() != null) {
            getCustomToolBarHelper().getCenterView().setAlpha(alpha);
        }
        //设置高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, the animator loaded from the resource replaces the app bar's, and the
            // selected state, on from alpha 0.5, picks which of its states applies.
            mAppBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(mActivity, R.animator.appbar_elevation));
            mAppBarLayout.setSelected(alpha >= 0.5f);
        }
    }

    /**
     * 设置标题背景(大于Build.VERSION_CODES.KITKAT会改变状态栏颜色)
     */
    public void setBackground(Drawable background) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mToolBar.setBackground(background);
        } else {
            mToolBar.setBackgroundDrawable(background);
        }
        // In self-managed mode the app bar goes transparent, so the toolbar's new background also
        // shows in the status bar strip.
        if (!fitSystemWindows) {
            //处理需要增加padding时，重新设置
            transparentStatusBar();
        }
    }

    /**
     * 设置标题背景(大于Build.VERSION_CODES.KITKAT会改变状态栏颜色)
     */
    public void setBackgroundResource(@DrawableRes int resid) {
        mToolBar.setBackgroundResource(resid);
        // Same handling as setBackground, for a resource.
        if (!fitSystemWindows) {
            //处理需要增加padding时，重新设置
            transparentStatusBar();
        }
    }

    /**
     * 设置标题背景色
     */
    public void setBackgroundColor(@ColorInt int color, @IntRange(from = 0, to = 255) int statusBarAlpha) {
        mToolBar.setBackgroundColor(color);
        // In system mode the window status bar takes the color darkened by statusBarAlpha.
        // Otherwise the app bar, which sits under the transparent status bar, takes it.
        if (fitSystemWindows) {
            setStatusBarColor(mActivity, color, statusBarAlpha);
        } else {
            mAppBarLayout.setBackgroundColor(calculateStatusColor(color, statusBarAlpha));
            //处理需要增加padding时，重新设置
            if (mToolBar.getPaddingTop() > 0) {
                //自定义填充的时候需要重新修改，否则默认
                mAppBarLayout.setPadding(0, getStatusBarHeight(), 0, 0);
                // A nonzero toolbar top padding means transparentStatusBar moved the status bar
                // padding onto the toolbar. This moves it back to the app bar and shrinks the
                // toolbar to the action bar height.
                mToolBar.setPadding(0, 0, 0, 0);
                mToolBar.getLayoutParams().height = getActionBarHeight();
            }
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity 需要设置的activity
     * @param color    状态栏颜色值
     * @param alpha    0-255 透明度
     */
    public void setStatusBarColor(Activity activity, int color, int alpha) {
        // From Lollipop the window paints the status bar itself. Drawing system bar backgrounds
        // must be on and the translucent flag cleared for setStatusBarColor to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(calculateStatusColor(color, alpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            // On KitKat the status bar can only be translucent, so a colored view of status bar
            // height is placed in the decor view.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加一个假的statusBarView
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            int count = decorView.getChildCount();
            // The last decor child is reused when it is already a StatusBarView, so repeated calls
            // recolor it instead of stacking views.
            if (count > 0 && (decorView.getChildAt(count - 1) instanceof StatusBarView)) {
                decorView.getChildAt(count - 1).setBackgroundColor(calculateStatusColor(color, alpha));
            } else {
                decorView.addView(createStatusBarView(activity, color, alpha));
            }
            // The root then fits system windows, so its content is padded below the fake status
            // bar view instead of under it.
            mRootView.setFitsSystemWindows(true);
            mRootView.setClipToPadding(true);
        }
    }

    /**
     * 生成一个和状态栏大小相同的矩形条
     *
     * @param activity 需要设置的activity
     * @param color    状态栏颜色值
     * @param alpha    0-255透明度
     * @return 状态栏矩形条
     */
    private StatusBarView createStatusBarView(Activity activity, int color, int alpha) {
        // 绘制一个和状态栏一样高的矩形
        StatusBarView statusBarView = new StatusBarView(activity);
        // Full width and exactly the status bar height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getStatusBarHeight());
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(calculateStatusColor(color, alpha));
        return statusBarView;
    }

    //填充状态栏位置的假statusBarView
    public class StatusBarView extends View {

        /**
         * Only the type matters: setStatusBarColor uses it to recognize its own fake status bar
         * among the decor children.
         */
        public StatusBarView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public StatusBarView(Context context) {
            super(context);
        }
    }

    /**
     * 透明状态栏(注意：fitSystemWindows是由系统控制的，如果要调整状态栏背景，请调用
     * {@link #AppBarHelper(Activity, int, boolean)}和{@link #getContentView(boolean)}切换)
     */
    public void transparentStatusBar() {
        // The app bar goes transparent so only the toolbar background is seen.
        mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
        //处理需要增加padding时，重新设置
        if (mAppBarLayout.getPaddingTop() > 0) {
            //自定义填充的时候需要重新修改，否则默认
            mAppBarLayout.setPadding(0, 0, 0, 0);
            // Top padding on the app bar, set by getContentView's self-managed path, is moved onto
            // the toolbar. The toolbar's height grows to status plus action bar, e.g. 72 + 168 =
            // 240px, so its own background covers the status bar strip.
            mToolBar.setPadding(0, getStatusBarHeight(), 0, 0);
            mToolBar.getLayoutParams().height = getStatusBarHeight() + getActionBarHeight();
        }
    }

    /**
     * 设置statusBar透明度
     *
     * @param colorDefault 基色
     * @param statusAlpha  透明度0-255
     * @return 透明色
     */
    private static int calculateStatusColor(@ColorInt int colorDefault, int statusAlpha) {
        // Alpha 0 returns the color unchanged. Otherwise each RGB channel is scaled toward black
        // by 1 - alpha/255, and the color's own alpha byte is kept. For example, 0xFF336699 with
        // 128 uses a factor of about 0.498: red 51 becomes 25, green 102 becomes 51 and blue 153
        // becomes 76, giving 0xFF19334C. Alpha 255 gives black.
        if (statusAlpha == 0) {
            return colorDefault;
        }
        float a = 1 - statusAlpha / 255f;
        int red = colorDefault >> 16 & 0xff;
        int green = colorDefault >> 8 & 0xff;
        int blue = colorDefault & 0xff;
        red = Math.round(red * a);
        green = Math.round(green * a);
        blue = Math.round(blue * a);
        // The mask after the 24-bit shift drops the sign extension from negative ints before the
        // alpha byte is shifted back.
        return (colorDefault >> 24 & 0xff) << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Null until createDefaultCustomToolBar runs, which is why setTranslucent checks it.
     */
    private CustomToolBarHelper mCustomToolBarHelper;

    /**
     * 简单创建一个标题view
     *
     * @return 创建的标题view
     */
    public TextView createCenterTitle() {
        // Hides the action bar's own title so it does not show beside the centered view; skipped
        // when there is no support action bar.
        if (mActivity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
        TextView textView = createTextView();
        // Toolbar params with center gravity center the view across the toolbar. They replace the
        // FrameLayout params that createTextView set.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams
                (Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mToolBar.addView(textView, lp);
        return textView;
    }

    /**
     * 简单创建一个标题view
     *
     * @return 创建的标题view
     */
    public ImageView createCenterImage() {
        // Same title hiding as createCenterTitle.
        if (mActivity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
        ImageView imageView = createImageView();
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams
                (Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mToolBar.addView(imageView, lp);
        return imageView;
    }

    /**
     * 生成一个TextView
     */
    public TextView createTextView() {
        TextView textView = new TextView(mActivity);
        // Wraps its width and takes the action bar height. Centered gravity applies when the view
        // sits in a FrameLayout, such as the custom center slot.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, getActionBarHeight());
        lp.gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);
        // The single-argument setTextAppearance exists from API 23; older versions need the
        // context overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.AppBarHelper_Text);
        } else {
            textView.setTextAppearance(mActivity, R.style.AppBarHelper_Text);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * 生成一个ImageView
     */
    public ImageView createImageView() {
        ImageView imageView = new ImageView(mActivity);
        // A square of action bar height; CENTER_INSIDE shrinks larger images to fit and never
        // enlarges smaller ones.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        //设置高度为标题栏高度
        int actionBarHeight = getActionBarHeight();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(actionBarHeight, actionBarHeight);
        lp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lp);
        return imageView;
    }

    /**
     * Resolves the theme attribute, following references, and returns its resource id. The result
     * is 0 when the attribute does not resolve or holds a plain value rather than a reference.
     */
    public int getResourcesByAttr(int attr) {
        TypedValue typedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    public int getActionBarHeight() {
        // Falls back to 0 when the theme gives no resource for actionBarSize.
        int resourceId = getResourcesByAttr(R.attr.actionBarSize);
        if (resourceId > 0) {
            return mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public int getStatusBarHeight() {
        // 获得状态栏高度
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        // The platform dimen is looked up by name; 0 when it does not exist.
        if (resourceId > 0) {
            return mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 添加透明状态栏(设置这个属性可以主动控制状态栏，这个属性和{@link #fitSystemWindows}不冲突，请注意)
     * 4.4为半透明
     */
    public void windowTranslucentStatus() {
        // On Lollipop only the color is set to transparent. On KitKat the translucent flag is set
        // through the flag mask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 创建一个默认的ToolBar,左箭头，中间标题
     *
     * @return 返回toolBar控制器
     */
    public CustomToolBarHelper createDefaultCustomToolBar() {
        // Each call inflates another custom layout into the toolbar and replaces the stored
        // helper.
        return (mCustomToolBarHelper = new CustomToolBarHelper(mActivity, mToolBar));
    }

    /**
     * 如果createDefaultCustomToolBar创建，则返回CustomToolBarHelper
     *
     * @return CustomToolBarHelper
     */
    public CustomToolBarHelper getCustomToolBarHelper() {
        return mCustomToolBarHelper;
    }

    /**
     * Controls left, center and right FrameLayout slots inflated into the toolbar. Each slot is
     * treated as holding one view, with the getters returning child 0.
     */
    public class CustomToolBarHelper {

        /**
         * 整个布局
         */
        private final View mCustomView;
        /**
         * 左侧布局
         */
        private final FrameLayout mLeftLayout;
        /**
         * 中间布局
         */
        private final FrameLayout mCenterLayout;
        /**
         * 右侧布局
         */
        private final FrameLayout mRightLayout;
        /**
         * 中间的title控件
         */
        private TextView mTitleView;
        /**
         * 当前activity
         */
        private final Activity mInnerActivity;
        private final LayoutInflater mInnerInflater;

        private CustomToolBarHelper(Activity activity, Toolbar toolbar) {
            this.mInnerActivity = activity;
            this.mInnerInflater = LayoutInflater.from(activity);
            //添加自定义标题栏
            mCustomView = mInnerInflater.inflate(R.layout.common_appbar_custom, toolbar);
            // The support action bar's title, home and up views are hidden and custom display is
            // enabled, so only the inflated slots show.
            if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayShowCustomEnabled(true);
                }
            }
            // Clearing the navigation icon, logo, title and all content insets lets the slots span
            // the toolbar from edge to edge.
            toolbar.setNavigationIcon(null);
            toolbar.setLogo(null);
            toolbar.setTitle("");
            toolbar.setContentInsetsRelative(0, 0);
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setTitleMarginStart(0);
            // Inflating with a root returns that root, so mCustomView is the toolbar itself, and
            // these lookups find the slots inside it.
            mLeftLayout = mCustomView.findViewById(R.id.common_appbar_custom_left_layout);
            mCenterLayout = mCustomView.findViewById(R.id.common_appbar_custom_center_layout);
            mRightLayout = mCustomView.findViewById(R.id.common_appbar_custom_right_layout);
            //重置
            reset();
        }

        /**
         * 重置所有的东西
         */
        public final void reset() {
            //设置默认的左标题
            ImageView leftView = createImageView();
            leftView.setImageResource(R.drawable.ic_back);
            // The default left view is a back arrow calling onBackPressed. setTitle(null) below
            // resolves to the CharSequence overload and leaves an empty title view, and
            // setRightView(null) empties the right slot.
            leftView.setOnClickListener(view -> mInnerActivity.onBackPressed());
            setLeftView(leftView);
            setDisplayLeft(true);
            //清除中间
            setTitle(null);
            //清除右边
            setRightView(null);
        }

        /**
         * 自动处理居中布局
         */
        private void autoCenter() {
            //先恢复
            mCenterLayout.setPadding(0, 0, 0, 0);
            // Old padding is cleared first so it does not skew the measurement. Widths are known
            // only after layout, so the check runs in a layout listener; returning false while the
            // width is still 0 reports it as not yet handled.
            ViewUtils.addGlobalLayoutListener(mCenterLayout, new ViewUtils.GlobalLayoutListener<FrameLayout>() {
                @Override
                public boolean onLayout(FrameLayout view) {
                    int width = view.getWidth();
                    if (width > 0) {
                        //获取较大的边距
                        int maxPadding = Math.max(mLeftLayout.getWidth(), mRightLayout.getWidth());
                        if (width > mCustomView.getWidth() - maxPadding * 2) {
                            //居中不合理,边距自适应
                            maxPadding = maxPadding + SizeUtils.dp2px(6.0f);
                            view.setPadding(maxPadding, 0, maxPadding, 0);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * 是否显示左边view
         */
        public void setDisplayLeft(boolean show) {
            mLeftLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        /**
         * 设置中间标题
         *
         * @param resId res
         */
        public void setTitle(int resId) {
            // Keeps the current title alpha, or 1 when there is no title view yet.
            setTitle(resId, mTitleView == null ? 1 : mTitleView.getAlpha());
        }

        /**
         * 设置中间标题
         *
         * @param resId res
         */
        public void setTitle(int resId, float alpha) {
            // The title view is created lazily and replaces whatever the center slot held.
            if (mTitleView == null) {
                mTitleView = createTextView();
                mCenterLayout.removeAllViews();
                mCenterLayout.addView(mTitleView);
            }
            mTitleView.setText(resId);
            // An alpha outside 0..1, such as -1, leaves the title's alpha as it is.
            if (alpha >= 0 && alpha <= 1) {
                mTitleView.setAlpha(alpha);
            }
            // Re-measures and then re-centers for the new text.
            mTitleView.requestLayout();
            autoCenter();
        }

        /**
         * 设置中间标题
         *
         * @param title 设置的标题
         */
        public void setTitle(CharSequence title) {
            setTitle(title, mTitleView == null ? 1 : mTitleView.getAlpha());
        }

        /**
         * 设置中间标题
         *
         * @param title 设置的标题
         */
        public void setTitle(CharSequence title, float alpha) {
            // Same steps as the resource overload, with text.
            if (mTitleView == null) {
                mTitleView = createTextView();
                mCenterLayout.removeAllViews();
                mCenterLayout.addView(mTitleView);
            }
            mTitleView.setText(title);
            if (alpha >= 0 && alpha <= 1) {
                mTitleView.setAlpha(alpha);
            }
            mTitleView.requestLayout();
            autoCenter();
        }

        /**
         * 设置左边view
         */
        public void setLeftView(View view) {
            // A null view only clears the slot and leaves its visibility unchanged.
            mLeftLayout.removeAllViews();
            if (view != null) {
                mLeftLayout.addView(view);
                //显示左布局
                setDisplayLeft(true);
            }
        }

        /**
         * 设置中间view
         */
        public void setCenterView(View view) {
            mCenterLayout.removeAllViews();
            // A TextView given here becomes the target of later setTitle calls. Any other view
            // leaves mTitleView null, so the next setTitle replaces it.
            mTitleView = null;
            if (view != null) {
                mCenterLayout.addView(view);
                if (view instanceof TextView) {
                    mTitleView = (TextView) view;
                }
            }
            autoCenter();
        }

        /**
         * 设置右边view
         */
        public void setRightView(View view) {
            mRightLayout.removeAllViews();
            if (view != null) {
                mRightLayout.addView(view);
            }
        }

        /**
         * 获取左控件，只有一个
         */
        public View getLeftView() {
            // Returns null when the slot is empty.
            if (mLeftLayout.getChildCount() > 0) {
                return mLeftLayout.getChildAt(0);
            } else {
                return null;
            }
        }

        /**
         * 获取中间控件，只有一个
         */
        public View getCenterView() {
            if (mCenterLayout.getChildCount() > 0) {
                return mCenterLayout.getChildAt(0);
            } else {
                return null;
            }
        }

        /**
         * 获取右控件，只有一个
         */
        public View getRightView() {
            if (mRightLayout.getChildCount() > 0) {
                return mRightLayout.getChildAt(0);
            } else {
                return null;
            }
        }

        /**
         * 获取自定义view
         */
        public View getCustomView() {
            return mCustomView;
        }
    }
}
