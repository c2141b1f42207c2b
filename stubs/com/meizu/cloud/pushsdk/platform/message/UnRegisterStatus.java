// Stand-in for the Meizu push SDK (not served): an unregister result ("200" is success).
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
    private final String code;

    public UnRegisterStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
