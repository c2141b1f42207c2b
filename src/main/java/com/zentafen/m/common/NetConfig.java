/*
 * Builds the HTTP User-Agent string. It starts from the system WebView default, or from a
 * Chrome-style string assembled from the build fields when that is not available. It then adds an
 * app tag, the trimmed version name and the channel in front, and the device MUID at the end.
 */
package com.zentafen.m.common;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.zentafen.m.utils.UmengUtils;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.MUIDUtils;
import com.calneno.common.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetConfig {

    public static String getUserAgent() {
        String ua = null;
        try {
            ua = WebSettings.getDefaultUserAgent(Utils.getContext());
        } catch (Exception e) {
            // fall back to the built-in user agent below
        }
        // Covers both a failed lookup and an empty result.
        if (TextUtils.isEmpty(ua)) {
            ua = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + " Build/" + Build.ID + "; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55" +
                    ".0.2883.91 Mobile Safari/537.36";
        }
        return genRCEUserAgent(ua);
    }

    private static String genRCEUserAgent(String ua) {
        // A string that already has the tag is returned as is, so the prefix is never added twice.
        if (ua.startsWith("RCEAndroid")) {
            return ua;
        }
        String version = AppUtils.getAppVersionName();
        // Keeps only a leading major.minor.patch: "3.2.1-beta" becomes "3.2.1". A version with no
        // such prefix is used whole.
        Pattern p = Pattern.compile("^\\d+\\.\\d+\\.\\d+");
        Matcher m = p.matcher(version);
        if (m.find()) {
            version = m.group();
        }
        return "RCEAndroid/" + version + "/" + UmengUtils.getChannel() + " " + ua +
                " MUID/" + MUIDUtils.getMUID();
    }
}
