/*
 * Gson model for the JSON text that ZZCPushClient gets when a notification is clicked. It is
 * parsed there to find the target page URL and the click callback URL. Fields keep their own names
 * as JSON keys unless @SerializedName maps them, for example "push_key" to pushKey and "total_url"
 * to statisticUrl. getTitle falls back to the app name from MainApplication. toString writes the
 * object back to JSON.
 */
package com.zentafen.m.push;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zentafen.m.MainApplication;
import com.calneno.rce.R;

public class PushMessage {
    private String url; //点击推送跳转地址
    private String title; //标题
    private String text; //正文
    private String badge; //红点
    @SerializedName("push_key")
    private String pushKey;
    @SerializedName("batch_id")
    private long batchId;
    @SerializedName("time_stamp")
    private long serverTimeStamp;
    @SerializedName("time_zone")
    private int serverTimeZone;
    /**
     * clientTimeStamp and clientTimeZone have no annotation, so JSON carries them under their
     * field names and they default to 0.
     */
    private long clientTimeStamp;
    private int clientTimeZone;
    @SerializedName("total_url")
    private String statisticUrl;
    /**
     * ZZCPushClient reads this field when a notification is clicked and sends a GET request to it.
     */
    private String click_callback_url; //点击回调地址

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        // A null or empty title is replaced by the app_name resource. This relies on
        // MainApplication.getInstance() already being set.
        return !TextUtils.isEmpty(title)
                ? title
                : MainApplication.getInstance().getString(R.string.app_name);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getPushKey() {
        return pushKey;
    }

    public void setPushKey(String pushKey) {
        this.pushKey = pushKey;
    }

    public long getBatchId() {
        return batchId;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    public long getServerTimeStamp() {
        return serverTimeStamp;
    }

    public void setServerTimeStamp(long serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
    }

    public int getServerTimeZone() {
        return serverTimeZone;
    }

    public void setServerTimeZone(int serverTimeZone) {
        this.serverTimeZone = serverTimeZone;
    }

    public long getClientTimeStamp() {
        return clientTimeStamp;
    }

    public void setClientTimeStamp(long clientTimeStamp) {
        this.clientTimeStamp = clientTimeStamp;
    }

    public int getClientTimeZone() {
        return clientTimeZone;
    }

    public void setClientTimeZone(int clientTimeZone) {
        this.clientTimeZone = clientTimeZone;
    }

    public String getStatisticUrl() {
        return statisticUrl;
    }

    public void setStatisticUrl(String statisticUrl) {
        this.statisticUrl = statisticUrl;
    }

    public String getClick_callback_url() {
        return click_callback_url;
    }

    public void setClick_callback_url(String click_callback_url) {
        this.click_callback_url = click_callback_url;
    }

    @Override
    public String toString() {
        // A new Gson is built each time. Fields that are null are left out of the output.
        return new Gson().toJson(this);
    }
}
