// Stand-in for Huawei HMS Push (not served): a data message as the service reads it.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    /**
     * The message's data payload.
     */
    public String getData() {
        return data;
    }
}
