/*
 * Short-lived activity that finds a deep link URL, hands it to AppUrlUtils for navigation and then
 * finishes. The URL comes first from a one-time value in shared preferences, and otherwise from
 * the data of the launching intent.
 */
package com.zentafen.m.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zentafen.m.utils.AppUrlUtils;
import com.zentafen.m.utils.LogUtils;
import com.calneno.common.util.SPUtils;

public class LinkActivity extends Activity {

    public static final String PARAM_LINK_URL = "link_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String linkUrl = null;
        try {
            linkUrl = getLinkUrl(this);
        } catch (Exception e) {
            // go on without a link
        } finally {
            // Runs even when reading the link threw, so navigation is tried with a null URL.
            try {
                AppUrlUtils.goToPageFromLink(this, linkUrl);
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                // Finishing happens whether or not navigation succeeded.
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    }

    public static String getLinkUrl(Activity activity) {
        Intent intent = activity.getIntent();
        String linkUrl = null;
        if (intent != null) {
            // A stored link takes priority and is removed once read, so it is used only once.
            if (SPUtils.contains(PARAM_LINK_URL)) {
                linkUrl = SPUtils.getString(PARAM_LINK_URL, null);
                SPUtils.remove(PARAM_LINK_URL);
            } else {
                Uri uri = intent.getData();
                if (uri != null) {
                    String link = uri.getQueryParameter("link");
                    // A non-empty "link" query parameter is preferred; otherwise the whole URI
                    // string is used.
                    linkUrl = TextUtils.isEmpty(link) ? uri.toString() : link;
                    // Clears the data so a later call on the same intent does not handle the link
                    // again.
                    intent.setData(null);
                }
            }
        }
        return linkUrl;
    }
}
