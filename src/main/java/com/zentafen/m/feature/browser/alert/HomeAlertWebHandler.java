/*
 * Alert handler for the home screen that keeps its bean as JSON in SharedPreferences. Each
 * showView(true) shows the alert through the base class, then stamps lastPopupTime in milliseconds
 * and saves the bean; loadData reads and parses that saved JSON on a background thread.
 */
package com.zentafen.m.feature.browser.alert;

import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;

public class HomeAlertWebHandler extends AlertWebHandler {
    private static final String SP_ALERT_HISORY = "home_alert_web_hisory";

    public long lastUpdate;

    public void loadData(final Runnable onLoaded) {
        ThreadManager.execute(() -> {
            String json = SPUtils.getString(SP_ALERT_HISORY, null);
            AlertBean alertBean = GsonUtils.fromJson(json, AlertBean.class);
            if (alertBean != null) {
                String lastPopupTime = String.valueOf(alertBean.lastPopupTime);
                String historyData = alertBean.historyData;
                String appActivityToken = alertBean.appActivityToken;
            }
        });
    }

    @Override
    public void showView(boolean isReady) {
        if (!isReady) {
            return;
        }

        //记录并缓存弹出时间
        this.canShow = true;
        super.showView(true);
        // alertBean must be non-null here; the time is stamped when the show is posted, not when
        // it appears.
        this.alertBean.lastPopupTime = System.currentTimeMillis();
        SPUtils.put(SP_ALERT_HISORY, GsonUtils.toJson(alertBean));
    }
}
