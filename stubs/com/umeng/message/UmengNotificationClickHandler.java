// Stand-in for Umeng U-Push (not served in a working form): what happens when a notification
// is tapped; the app handles the custom action.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage message) {
    }
}
