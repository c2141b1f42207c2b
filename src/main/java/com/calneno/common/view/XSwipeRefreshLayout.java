/*
 * Lets a swipe-to-refresh pull begin only when embedded web content is at its top. On each check,
 * canChildScrollUp searches the whole view tree for the first visible WebView and asks it whether
 * it can still scroll up. When there is none, the default check is used.
 */
package com.calneno.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout for pages holding a WebView somewhere inside (not necessarily its direct
 * child): the pull starts only when that WebView is scrolled to its top.
 */
public class XSwipeRefreshLayout extends SwipeRefreshLayout {

    public XSwipeRefreshLayout(Context context) {
        super(context);
    }

    public XSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        WebView webView = findWebView(this);
        if (webView != null) {
            // A positive scrollY or room to scroll upward each keeps the pull from starting.
            return webView.getScrollY() > 0 || webView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            // A hidden WebView gives null, so the depth-first search goes on to later siblings.
            return view.getVisibility() == View.VISIBLE ? (WebView) view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView webView = findWebView(group.getChildAt(i));
                if (webView != null) {
                    return webView;
                }
            }
        }
        return null;
    }
}
