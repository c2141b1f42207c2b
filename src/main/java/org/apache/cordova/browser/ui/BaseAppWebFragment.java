package org.apache.cordova.browser.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentafen.m.model.VisibilityEvent;

import org.apache.cordova.browser.controller.BaseWebViewController;
import org.apache.cordova.plugin.VisibilityChangedPlugin;

/**
 * Cordova page fragment with the plain web page controller: inflates getLayoutId(), keeps the page
 * URL in its loader and tells the page (VisibilityChangedPlugin) when it is shown or hidden.
 */
public abstract class BaseAppWebFragment<C extends BaseWebViewController> extends AppCordovaFragment<C>
        implements View.OnClickListener {
    protected String mUrl;
    /**
     * Load the page as soon as it is set up.
     */
    protected boolean loadImmediately = true;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot false: the fragment manager adds the view to the container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    public void setUrl(String url) {
        mUrl = url;
        // Without a loader only mUrl keeps the URL.
        if (mWebViewLoader != null) {
            mWebViewLoader.setUrl(url);
        }
    }

    public String getUrl() {
        // Once the loader exists its URL wins, even if mUrl differs.
        return mWebViewLoader != null ? mWebViewLoader.getUrl() : mUrl;
    }

    /**
     * Loads the page through the loader queue.
     *
     * @param highPriority load before the pages waiting in the queue
     */
    public void load(boolean highPriority) {
        // Does nothing before the loader exists.
        if (mWebViewLoader != null) {
            mWebViewLoader.load(highPriority);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Passes on to the String overload, so an override of it sees every change.
        onVisibilityChanged(visible ? "show" : "hide");
    }

    /**
     * Tells the page (VisibilityChangedPlugin) that it was shown or hidden.
     *
     * @param state "show" or "hide"
     */
    public void onVisibilityChanged(String state) {
        VisibilityChangedPlugin plugin = VisibilityChangedPlugin.getInstance(getCordovaWebView(),
                VisibilityChangedPlugin.class);
        // No plugin for this web view: the event is dropped.
        if (plugin != null) {
            plugin.onVisibilityChanged(new VisibilityEvent(state, getUrl()));
        }
    }
}
