package org.apache.cordova.browser.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.browser.ui.IControllerView;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * CordovaActivity's part moved into a controller, so that an activity or a fragment can host a
 * Cordova web view: reads res/xml/config.xml, makes the CordovaInterface and the web view, and
 * passes the host's lifecycle and activity results on to the plugins.
 */
public class CordovaController {
    protected static final String TAG = "CordovaController";

    protected Activity mActivity;
    protected CordovaWebView appView;
    protected CordovaPreferences preferences;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaInterfaceImpl cordovaInterface;
    /**
     * Replaced by the KeepRunning preference on every loadUrl.
     */
    protected boolean keepRunning = true;

    private IControllerView mControllerView;

    /**
     * The activity must be an AppCompatActivity (Cordova's CordovaInterfaceImpl takes one).
     */
    public CordovaController(Activity activity) {
        this.mActivity = activity;
        // Both run from the constructor, so an override sees subclass fields still unset. Config
        // comes first because the engine and init need preferences and pluginEntries.
        loadConfig();
        cordovaInterface = makeCordovaInterface();
    }

    public Activity getActivity() {
        return mActivity;
    }

    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(mActivity);
        preferences = parser.getPreferences();
        pluginEntries = parser.getPluginEntries();
    }

    protected CordovaInterfaceImpl makeCordovaInterface() {
        // Any activity that is not an AppCompatActivity throws ClassCastException here.
        return new CordovaInterfaceImpl((AppCompatActivity) mActivity) {
            @Override
            public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
                // In a fragment the result comes back to the fragment, which passes it on to
                // onActivityResult below.
                if (mControllerView instanceof Fragment) {
                    // The callback is registered here and the fragment starts the activity, so the
                    // result reaches the fragment, which must pass it to onActivityResult below.
                    setActivityResultCallback(command);
                    ((Fragment) mControllerView).startActivityForResult(intent, requestCode);
                } else {
                    super.startActivityForResult(command, intent, requestCode);
                }
            }

            @Override
            public Object onMessage(String id, Object data) {
                if ("onReceivedError".equals(id) && data instanceof JSONObject) {
                    JSONObject d = (JSONObject) data;
                    // Missing keys give 0 and "". This message is handled here and not passed on
                    // to Cordova.
                    onReceivedError(d.optInt("errorCode"), d.optString("description"), d.optString("url"));
                    return null;
                }
                return super.onMessage(id, data);
            }
        };
    }

    /**
     * Makes the web view (the subclass's engine), lets the subclass set up its views, then
     * initialises Cordova on it.
     */
    public void init() {
        appView = makeWebView();
        // After makeWebView so subclasses can place appView's view, and before Cordova's init.
        createViews();
        // Cordova throws on a second init of the same web view.
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        // After init, so the plugin manager exists.
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    protected CordovaWebViewEngine makeWebViewEngine() {
        return CordovaWebViewImpl.createEngine(mActivity, preferences);
    }

    protected void createViews() {
    }

    public void loadUrl(String url) {
        if (appView == null) {
            // The first loadUrl sets everything up.
            init();
        }
        keepRunning = preferences.getBoolean("KeepRunning", true);
        // true asks Cordova to recreate the plugins for the new page.
        appView.loadUrlIntoView(url, true);
    }

    /**
     * Reloads the page the web view shows (after an error, the page that failed).
     */
    public void reload() {
        // Nothing to reload before setup or before any URL was loaded.
        if (appView == null || TextUtils.isEmpty(appView.getUrl())) {
            return;
        }
        ((WebView) appView.getView()).reload();
    }

    /**
     * Called by the host each time its page comes back to the user.
     *
     * @param isPageStart true on the page's first start
     */
    public void onPageResume(boolean isPageStart) {
    }

    public void onResume() {
        if (appView != null) {
            // Does nothing before setup.
            appView.handleResume(keepRunning);
        }
    }

    public void onPause() {
        if (appView != null) {
            appView.handlePause(keepRunning);
        }
    }

    public void onDestroy() {
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results from the fragment path and the activity path both end here, at the plugin
        // registered by startActivityForResult.
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * A load error reported by Cordova (web view error or load timeout).
     */
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // Only logs here.
        LOG.e(TAG, "onReceivedError " + errorCode + " " + description + " " + failingUrl);
    }

    public CordovaWebView getCordovaWebView() {
        return appView;
    }

    public CordovaInterfaceImpl getCordovaInterface() {
        return cordovaInterface;
    }

    public IControllerView getControllerView() {
        return mControllerView;
    }

    public void setControllerView(IControllerView controllerView) {
        this.mControllerView = controllerView;
    }
}
