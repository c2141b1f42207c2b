/*
 * Base class for Cordova plugins that records, per action name, the latest CallbackContext,
 * whether the call was marked as a listener, and the raw JSONArray arguments, and only then passes
 * the call on to CordovaPlugin's dispatch. Both execute overloads here are final, so subclasses
 * handle actions in the CordovaArgs overload and later answer by action name. success sends OK
 * results and listener sends ERROR results that keep the callback open by default; both skip
 * actions whose context is missing or finished. The class also reaches host views through the
 * webview when it is an XCordovaWebViewImpl, falling back to the activity, and it looks up other
 * plugin instances.
 */
package org.apache.cordova.plugin.base;

import android.view.View;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.browser.extend.XCordovaWebViewImpl;
import org.apache.cordova.browser.ui.BaseFragment;
import org.apache.cordova.browser.ui.IControllerView;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BasePlugin extends CordovaPlugin {

    private static final String TAG = "CordovaPlugin";
    /**
     * Marker the JS caller puts as the last argument to ask that ERROR results be used as a stream
     * of listener messages.
     */
    private static final String FAIL_AS_LISTENER = "FailAsListener";

    // The latest CallbackContext of each action, whether the JS side marked it a listener, and its
    // raw args; results are sent by action name (success(action, ...)).
    private final Map<String, CallbackContext> callbackContexts = new ConcurrentHashMap<>();
    private final Map<String, Boolean> listeners = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> baseArgs = new ConcurrentHashMap<>();

    @Override
    public final boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        LOG.d(TAG, action + " executed with args：" + rawArgs);
        return super.execute(action, rawArgs, callbackContext);
    }

    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // On empty args the index is -1, so optString returns the null fallback and the action is
        // not a listener.
        String last = args.optString(args.length() - 1, null);
        // Replaces any earlier context for the same action, so only the most recent call of an
        // action can still receive results.
        callbackContexts.put(action, callbackContext);
        // Stored on every call, so the listener flag follows the latest call rather than being
        // sticky.
        listeners.put(action, FAIL_AS_LISTENER.equals(last));
        baseArgs.put(action, args);
        // Everything is recorded before dispatch, so a subclass can already call success(action,
        // ...) while it handles the action.
        return super.execute(action, args, callbackContext);
    }

    /**
     * Counts elements by probing opt until it returns null, then tests the last one; for ["a",
     * "FailAsListener"] the length is 2 and index 1 matches, while empty args check index -1 and
     * give false.
     */
    public boolean hasListener(CordovaArgs args) {
        int length = 0;
        while (args.opt(length) != null) length++;
        return FAIL_AS_LISTENER.equals(args.optString(length - 1));
    }

    /**
     * Returns the args of the last execute for this action, or null if it never ran; the entry
     * stays after the callback finishes.
     */
    public JSONArray getBaseArgs(String action) {
        return baseArgs.get(action);
    }

    /**
     * The id is the action name used as the map key; true only while that action's context is
     * still open and its last call carried the marker.
     */
    public boolean hasListener(String callbackId) {
        CallbackContext context = getCallbackContext(callbackId);
        return context != null && Boolean.TRUE.equals(listeners.get(callbackId));
    }

    public CallbackContext getCallbackContext(String callbackId) {
        // Returns null for an action not executed yet or whose callback is finished, so every
        // helper below has to tolerate a null context.
        CallbackContext context = callbackContexts.get(callbackId);
        return context == null || context.isFinished() ? null : context;
    }

    /**
     * keepCallback false closes the JS callback, so later success or listener calls for the action
     * find it finished and send nothing.
     */
    public boolean success(String callbackId, String message) {
        return success(callbackId, message, false);
    }

    public boolean success(String callbackId, String message, boolean keepCallback) {
        CallbackContext context = getCallbackContext(callbackId);
        if (context != null) {
            sendResult(context, PluginResult.Status.OK, message, keepCallback);
        }
        // Returns true whether or not a result was delivered, so the value says nothing about
        // delivery.
        return true;
    }

    public boolean listener(String callbackId, String message) {
        // Listener messages go out with ERROR status and keep the callback open by default, so the
        // JS failure callback can receive repeated messages.
        return listener(callbackId, message, true);
    }

    public boolean listener(String callbackId, String message, boolean keepCallback) {
        CallbackContext context = getCallbackContext(callbackId);
        if (context != null) {
            sendResult(context, PluginResult.Status.ERROR, message, keepCallback);
        }
        return true;
    }

    private static void sendResult(CallbackContext context, PluginResult.Status status, String message, boolean keepCallback) {
        PluginResult result = new PluginResult(status, message);
        result.setKeepCallback(keepCallback);
        context.sendPluginResult(result);
    }

    protected LCEWebViewController getWebViewController() {
        if (webView instanceof XCordovaWebViewImpl) {
            return ((XCordovaWebViewImpl) webView).getWebViewController();
        }
        return null;
    }

    protected IControllerView getHost() {
        if (webView instanceof XCordovaWebViewImpl) {
            return ((XCordovaWebViewImpl) webView).getHost();
        }
        return null;
    }

    /**
     * Searches the host fragment's view tree when the host is a BaseFragment, otherwise the whole
     * activity.
     */
    public <T extends View> T findViewById(int id) {
        IControllerView host = getHost();
        if (host instanceof BaseFragment) {
            return ((BaseFragment) host).findViewById(id);
        }
        return cordova.getActivity().findViewById(id);
    }

    public void runOnUiThread(Runnable runnable) {
        cordova.getActivity().runOnUiThread(runnable);
    }

    /**
     * 获取已经初始化的插件实例
     */
    public static <T extends BasePlugin> T getInstance(CordovaWebView webView, Class<T> cls) {
        // The lookup is by simple class name, so it only finds a plugin registered under exactly
        // that name; the plugin manager creates it if it is not yet initialized.
        if (webView == null || webView.getPluginManager() == null) return null;
        // The plugin manager is queried by cls.getSimpleName() and the result is cast without a
        // check, so the name must be registered to an instance of cls.
        CordovaPlugin plugin = webView.getPluginManager().getPlugin(cls.getSimpleName());
        return (T) plugin;
    }

    public boolean onBackPressed() {
        return false;
    }
}
