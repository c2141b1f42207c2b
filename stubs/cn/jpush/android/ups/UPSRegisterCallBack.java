// Stand-in for the JPush SDK (not served): UPS result callback.
package cn.jpush.android.ups;

public interface UPSRegisterCallBack {
    void onResult(TokenResult result);
}
