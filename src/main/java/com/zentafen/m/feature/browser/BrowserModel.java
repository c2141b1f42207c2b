/*
 * Activity-scoped view model with two LiveData channels between callers and the browser pages that
 * observe them: a top bar style string and TopbarEvent fade settings. The update methods use
 * postValue, so they can be called off the main thread, and quick successive posts may reach
 * observers only as the last value.
 */
package com.zentafen.m.feature.browser;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.zentafen.m.feature.topbar.TopbarEvent;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.rce.R;

import org.apache.cordova.browser.ui.BaseAppWebFragment;
import org.apache.cordova.browser.ui.IControllerView;

public class BrowserModel extends RxLifeViewModel {

    private MutableLiveData<String> mTopbarStyle = new MutableLiveData<>();
    private MutableLiveData<TopbarEvent> mTopbarAlphaData = new MutableLiveData<>();

    /**
     * True for a BrowserActivity host or for any BaseAppWebFragment view.
     */
    public static boolean isSupported(Activity activity, IControllerView host) {
        return activity instanceof BrowserActivity || host instanceof BaseAppWebFragment;
    }

    public MutableLiveData<String> topbarStyle() {
        return mTopbarStyle;
    }

    public MutableLiveData<TopbarEvent> topbarAlphaData() {
        return mTopbarAlphaData;
    }

    /**
     * 更新topbar样式
     *
     * @param style
     */
    public void updateTopbarStyle(String style) {
        this.topbarStyle().postValue(style);
    }

    /**
     * 更新topbar右边图标按钮
     */
    public void updateTopbarRightIcons() {
        // Posts the resource id as text on the style channel, which observers can read as a
        // request to refresh the right-hand icon group.
        this.topbarStyle().postValue(String.valueOf(R.id.vg_topbar_right));
    }

    public void setTopbarAlphaData(TopbarEvent event) {
        this.topbarAlphaData().postValue(event);
    }
}
