/*
 * Maps a push payload read by Gson. The @SerializedName annotations link snake_case JSON keys such
 * as "push_key", "batch_id", "time_stamp", "time_zone" and "total_url" to camelCase fields. Fields
 * without an annotation use their own names as keys. toString writes the object back to JSON with
 * the same key names, and getTitle falls back to the app name when no title came with the payload.
 */
package com.zentafen.m.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calneno.common.util.Utils;
import com.calneno.rce.R;

public class MqttPushMsg {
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
     * field names. They stay 0 unless a setter or a matching key fills them.
     */
    private long clientTimeStamp;
    private int clientTimeZone;
    @SerializedName("total_url")
    private String statisticUrl;
    /**
     * The underscored field name is the JSON key itself, so renaming it would stop
     * "click_callback_url" from being read.
     */
    private String click_callback_url; //点击回调地址

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        // If title is null or "", the app_name string resource is returned, so a payload with no
        // title still shows the app name.
        return !TextUtils.isEmpty(title) ? title : Utils.getContext().getString(R.string.app_name);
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
        // Builds a new Gson for each call. Any field that is still null is left out of the output.
        return new Gson().toJson(this);
    }
}
