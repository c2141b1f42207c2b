/*
 * Cordova plugin that closes or rewinds the app's activity stack on request from the page.
 * backtopreviouspage finishes the current page and can ask an earlier page to reload. backtohome
 * starts the main activity. base_goBackPage unwinds several levels using activity lookups from
 * MainApplication.
 */
package org.apache.cordova.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zentafen.m.MainActivity;
import com.zentafen.m.MainApplication;
import com.zentafen.m.feature.browser.BrowserFragment;
import com.calneno.common.Constants;
import com.calneno.common.util.DisplayAnimUtils;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.browser.ui.BrowserReloadEvent;
import org.apache.cordova.browser.ui.IControllerView;
import org.apache.cordova.plugin.base.BasePlugin;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class BackPagePlugin extends BasePlugin {
    /**
     * Intent extra set to true on the activity that base_goBackPage relaunches, so the receiver
     * can tell this return apart from other launches.
     */
    public static  final  String PAGE_KEY="isFromeGoBackPagePlugin";
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "backtopreviouspage":
                String reloadUrl = args.optString(0);
                if (!TextUtils.isEmpty(reloadUrl)) {
                    // Subscribers receive the URL together with the earlier activity's hashCode.
                    // Nothing is posted when the URL is empty or no earlier activity is found.
                    Activity previousActivity = MainApplication.getInstance().getJumpActivity(-1);
                    if (previousActivity != null)
                        EventBus.getDefault().post(new BrowserReloadEvent(reloadUrl, previousActivity.hashCode()));
                }
                // The result code is set before finishing, so the activity that started this one
                // receives it in onActivityResult.
                cordova.getActivity().setResult(Constants.RESULT_CODE_NEW_PAGE);
                cordova.getActivity().runOnUiThread(() -> {
                    IControllerView controllerView = getHost();
                    // A BrowserFragment host finishes itself; otherwise the activity finishes and
                    // the exit animation is applied after that.
                    if (controllerView instanceof BrowserFragment) {
                        BrowserFragment browserFragment = (BrowserFragment) controllerView;
                        browserFragment.finish();
                    } else {
                        cordova.getActivity().finish();
                        DisplayAnimUtils.activityExit(cordova.getActivity());
                    }
                });
                return true;
            case "backtohome":
                Intent toHome = MainActivity.getIntent(cordova.getActivity());
                cordova.getActivity().startActivity(toHome);
                return true;
            /*
              @Params : value 回退的层级，需为负数，-1-上一页
              @key base_goBackPage
             */
            case "base_goBackPage":
                // The depth must be negative; for example, -2 goes back two pages. A value of 0 or
                // more returns false, which Cordova treats as an unrecognised action.
                int value = args.optInt(0);
                if (value >= 0) {
                    return false;
                }
                Activity previousActivity = MainApplication.getInstance().getJumpActivity(value);
                List<Activity> activitys = MainApplication.getInstance().getNeedFinishActivitys(value);
                // If either lookup fails, nothing is closed, yet the call still counts as handled.
                if (previousActivity == null || activitys == null) {
                    return true;
                }

                for (int i = 0; i < activitys.size(); i++) {
                    // The current activity is skipped here; its own finishing state decides below
                    // whether a relaunch happens.
                    if (activitys.get(i) != cordova.getActivity()) {
                        activitys.get(i).finish();
                    }
                }

                if (!cordova.getActivity().isFinishing()) {
                    //如果是同样的Activity 干掉Activity  重启一个，主要为了触发onNewIntent
                    if (cordova.getActivity().getClass() == previousActivity.getClass()) {
                        cordova.getActivity().finish();
                        Intent intent = new Intent(previousActivity, previousActivity.getClass());
                        intent.putExtra(PAGE_KEY, true);
                        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of that
                        // class forward and removes the activities above it. The intent is then
                        // delivered to its onNewIntent instead of creating a new instance.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        previousActivity.startActivity(intent);
                    } else {
                        // For a different class, the launch starts from the current activity with
                        // the same extra and flags.
                        Intent intent = new Intent(cordova.getActivity(), previousActivity.getClass());
                        intent.putExtra(PAGE_KEY, true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        cordova.getActivity().startActivity(intent);
                    }
                }
                return true;

            default:
        }
        return super.execute(action, args, callbackContext);
    }

}
