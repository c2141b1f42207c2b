/*
 * Response envelope that Gson writes as JSON with keys "state", "message" and "data". The static
 * factories fill in status, message and optional data: success(x) gives state 0, message "success"
 * and data x. Gson leaves out null fields by default, so a response without data has no "data"
 * key.
 */
package org.apache.cordova.plugin.base;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PluginResponse<T> {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_ERROR = 1001;

    @SerializedName("state")
    private int status;
    @SerializedName("message")
    private String message = "";
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // A new Gson is created on each call, and data is written according to its runtime type.
        return new Gson().toJson(this);
    }

    public static PluginResponse success() {
        PluginResponse response = new PluginResponse();
        response.setMessage("success");
        return response;
    }

    public static PluginResponse success(Object data) {
        PluginResponse response = success();
        response.setData(data);
        return response;
    }

    /**
     * Status is left at 0, so this is a success response whatever the message says.
     */
    public static PluginResponse success(String message, Object data) {
        PluginResponse response = new PluginResponse();
        response.setMessage(message);
        response.setData(data);
        return response;
    }

    public static PluginResponse error() {
        PluginResponse response = new PluginResponse();
        response.setStatus(STATUS_ERROR);
        response.setMessage("error");
        return response;
    }

    public static PluginResponse error(Object data) {
        PluginResponse response = error();
        response.setData(data);
        return response;
    }

    /**
     * Status is 1001, and message and data come from the caller.
     */
    public static PluginResponse error(String message, Object data) {
        PluginResponse response = new PluginResponse();
        response.setStatus(STATUS_ERROR);
        response.setMessage(message);
        response.setData(data);
        return response;
    }
}
