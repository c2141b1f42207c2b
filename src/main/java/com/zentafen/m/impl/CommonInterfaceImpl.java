/*
 * Connects Flutter common-channel calls to Android services. It stores the account from a JSON
 * user record and writes or removes login cookies on that account's cookie hosts. It also reports
 * installed map apps as a bitmask, device build data and clipboard state, and pushes location
 * updates back to Flutter as maps. Image and camera picks keep the pending MethodChannel.Result in
 * fields until the picture chooser calls one of the listener methods, or onActivityResult sees a
 * cancel. Either path answers the pending result with paths or null, then clears it along with the
 * chooser.
 */
package com.zentafen.m.impl;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;

import com.dralabex.map.location.Location;
import com.dralabex.map.location.LocationManager;
import com.dralabex.map.location.OnLocationChangeListener;
import com.dralabex.map.location.natives.NativeLocationProvider;
import com.zentafen.m.MainApplication;
import com.zentafen.m.ZZCInitializer;
import com.zentafen.m.common.AppData;
import com.zentafen.m.common.NetConfig;
import com.zentafen.m.model.Account;
import com.zentafen.m.push.ZZCPushClient;
import com.zentafen.m.utils.UmengUtils;
import com.calneno.common.Constants;
import com.calneno.common.tool.filesys.PictureChooser;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.MUIDUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.Utils;
import com.calneno.flutter_common.ICommonInterface;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.util.CookieUtils;
import org.json.JSONObject;

/**
 * One instance is bound to one Activity. It listens for both single-picture (camera) and
 * multi-picture (album) chooser callbacks.
 */
public class CommonInterfaceImpl extends ICommonInterface implements PictureChooser.SinglePictureListener, PictureChooser.MultiPictureListener {
    /**
     * Built in the constructor: it checks and requests runtime permissions through ActivityCompat
     * against the activity passed in.
     */
    private PermissionManager permissionManager;
    private Activity mActivity;

    /**
     * Set by the first startLocation call, so the provider and listener are registered with the
     * LocationManager singleton only once.
     */
    private boolean locationInited = false;

    public CommonInterfaceImpl(Activity activity) {
        this.mActivity = activity;
        permissionManager = new PermissionManager() {
            @Override
            public boolean isPermissionGranted(String permissionName) {
                return ActivityCompat.checkSelfPermission(activity, permissionName)
                        == PackageManager.PERMISSION_GRANTED;
            }

            @Override
            public void askForPermission(String[] permissionName, int requestCode) {
                ActivityCompat.requestPermissions(activity, permissionName, requestCode);
            }
        };
    }

    @Override
    public void setUserInfo(JSONObject userInfo) {
        // A null record leaves the stored account and cookies as they were and also skips the
        // push-client registration below.
        if (userInfo == null) {
            return;
        }
        AppData appData = AppData.getInstance();
        // The previous account is read before it is replaced, so that a logout can remove cookies
        // keyed by the old user id and token.
        Account oldAccount = appData.getAccount();
        Account newAcc = GsonUtils.fromJson(userInfo.toString(), Account.class);
        appData.setAccount(newAcc, true);

        // The account is read back from AppData instead of using newAcc, so the cookie logic sees
        // whatever the store holds after setAccount.
        Account account = appData.getAccount();
        if (account.isLogined()) {
            if (account.cookieHosts != null && account.cookieHosts.size() > 0) {
                ArrayMap<String, String> cookies = new ArrayMap<>();
                cookies.put("RCE_UserId", account.userId);
                // The user id cookie is always written, but the token cookie only when the token
                // is non-empty.
                if (!TextUtils.isEmpty(account.token)) {
                    cookies.put("RCE_Token", account.token);
                }
                // The same cookie map goes to every host. Two hosts, for example, lead to two
                // syncCookies calls with identical values.
                for (int i = 0; i < account.cookieHosts.size(); i++) {
                    CookieUtils.syncCookies(account.cookieHosts.get(i), cookies);
                }
            }
        } else {
            // 清除cookie
            if (oldAccount.cookieHosts != null && oldAccount.cookieHosts.size() > 0) {
                // Unlike the login branch, the token entry is included here even when it is empty.
                ArrayMap<String, String> cookies = new ArrayMap<>();
                cookies.put("RCE_UserId", oldAccount.userId);
                cookies.put("RCE_Token", oldAccount.token);
                for (int i = 0; i < oldAccount.cookieHosts.size(); i++) {
                    CookieUtils.removeCookies(oldAccount.cookieHosts.get(i), cookies);
                }
            }
        }
        // Runs after both login and logout, but only when the network is reported available.
        if (NetworkUtils.isAvailable()) {
            ZZCPushClient.getInstance().registerClientInfo(Utils.getContext());
        }
    }

    @Override
    public String getUserAgent() {
        return NetConfig.getUserAgent();
    }

    @Override
    public String getMuid() {
        return MUIDUtils.getMUID();
    }

    @Override
    public String getChannel() {
        return UmengUtils.getChannel();
    }

    /**
     * Package names probed by getMapInstall, one bit each.
     */
    static final String PKG_BAI_DU = "com.baidu.BaiduMap";
    static final String PKG_GAO_DE = "com.autonavi.minimap";
    static final String PKG_TENCENT = "com.tencent.map";

    @Override
    public int getMapInstall() {
        // Bit 0 is set for Baidu, bit 1 for Gaode and bit 2 for Tencent. With Baidu and Tencent
        // installed, for example, the result is 1 | 4 = 5; with none installed it is 0.
        int v = 0;
        if (AppUtils.isInstallApp(PKG_BAI_DU)) {
            v |= 0x0001;
        }
        if (AppUtils.isInstallApp(PKG_GAO_DE)) {
            v |= 0x0002;
        }
        if (AppUtils.isInstallApp(PKG_TENCENT)) {
            v |= 0x0004;
        }
        return v;
    }

    @Override
    public boolean flutterClipboardHasStrings() {
        return clipboardHasStrings(mActivity);
    }

    @Override
    public void startLocation(MethodCall call, MethodChannel.Result result) {
        // Missing arguments default to a 10000 ms interval with both GPS and network enabled.
        int interval = call.hasArgument("interval") ? (int) call.argument("interval") : 10 * 1000;
        boolean useGps = call.hasArgument("useGps") ? (boolean) call.argument("useGps") : true;
        boolean useNetwork = call.hasArgument("useNetwork") ? (boolean) call.argument("useNetwork") : true;

        // The provider and listener are set up once; later calls only start them again.
        if (!locationInited) {
            locationInited = true;
            LocationManager.Companion.getInstance().addProvider(new NativeLocationProvider(mActivity, 0.0f));
            LocationManager.Companion.getInstance().setOnLocationChangeListener(new OnLocationChangeListener() {
                @Override
                public void onLocationUpdate(Location location) {
                    if (location != null) {
                        // Null updates are dropped. Others are flattened by toHashMap and sent to
                        // Flutter as an onLocationUpdate call.
                        flutterCommonPlugin.invokeFlutter("onLocationUpdate", toHashMap(location));
                    }
                }

                @Override
                public void onGpsStateChange(String provider, boolean enable) {

                }
            });
        }
        // Called on every invocation, so repeated calls start the manager again with the latest
        // interval and flags. Success is reported at once, before any fix arrives.
        LocationManager.Companion.getInstance().start(interval, useGps, useNetwork);
        result.success(true);
    }

    /**
     * Returns null for a null input. Optional fields appear only when the Location reports having
     * them, and float values are widened to double for the channel.
     */
    public static Map<String, Object> toHashMap(android.location.Location position) {
        if (position == null) {
            return null;
        }
        Map<String, Object> positionMap = new HashMap<>();
        positionMap.put("provider", position.getProvider());
        positionMap.put("latitude", position.getLatitude());
        positionMap.put("longitude", position.getLongitude());
        positionMap.put("timestamp", position.getTime());
        if (position.hasAltitude()) {
            positionMap.put("altitude", position.getAltitude());
        }
        if (position.hasAccuracy()) {
            positionMap.put("accuracy", (double) position.getAccuracy());
        }
        if (position.hasBearing()) {
            positionMap.put("heading", (double) position.getBearing());
        }
        if (position.hasSpeed()) {
            positionMap.put("speed", (double) position.getSpeed());
        }
        // Speed accuracy is only available from API 26, so older devices never send that key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && position.hasSpeedAccuracy()) {
            positionMap.put("speed_accuracy", (double) position.getSpeedAccuracyMetersPerSecond());
        }
        // The mock flag uses isMock on API 31 and above and isFromMockProvider on API 18 to 30;
        // below that it is reported as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            positionMap.put("is_mocked", position.isMock());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            positionMap.put("is_mocked", position.isFromMockProvider());
        } else {
            positionMap.put("is_mocked", false);
        }
        return positionMap;
    }

    @Override
    public void stopLocation(MethodCall call, MethodChannel.Result result) {
        // Does not reset locationInited, so a later startLocation reuses the provider and listener
        // registered earlier.
        LocationManager.Companion.getInstance().stop();
        result.success(true);
    }

    @Override
    public void getDeviceInfo(MethodCall call, MethodChannel.Result result) {
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("board", Build.BOARD);
        deviceInfo.put("bootloader", Build.BOOTLOADER);
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("device", Build.DEVICE);
        deviceInfo.put("display", Build.DISPLAY);
        deviceInfo.put("fingerprint", Build.FINGERPRINT);
        deviceInfo.put("hardware", Build.HARDWARE);
        deviceInfo.put("host", Build.HOST);
        deviceInfo.put("id", Build.ID);
        deviceInfo.put("manufacturer", Build.MANUFACTURER);
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("product", Build.PRODUCT);
        deviceInfo.put("tags", Build.TAGS);
        deviceInfo.put("type", Build.TYPE);

        Map<String, Object> version = new HashMap<>();
        // These three fields exist only from API 23, so the version map lacks them on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            version.put("baseOS", Build.VERSION.BASE_OS);
            version.put("previewSdkInt", Build.VERSION.PREVIEW_SDK_INT);
            version.put("securityPatch", Build.VERSION.SECURITY_PATCH);
        }
        version.put("codename", Build.VERSION.CODENAME);
        version.put("incremental", Build.VERSION.INCREMENTAL);
        version.put("release", Build.VERSION.RELEASE);
        version.put("sdkInt", Build.VERSION.SDK_INT);
        deviceInfo.put("version", version);

        result.success(deviceInfo);
    }

    @Override
    public List<String> getGallery() {
        // Delegates to ImageFileMgr and returns its list as is.
        return ImageFileMgr.getInstance().getSystemPhotoList();
    }

    /**
     * Pending album-pick reply and its call; held until the multi-picture callback or a cancel,
     * then nulled.
     */
    private MethodChannel.Result pickResult;
    private MethodCall pickCall;
    private static final int REQUEST_CODE_GO_ABLUM = 10011;
    /**
     * Created lazily by goAblum or goCamera and nulled after each finished or cancelled pick, so
     * every pick starts with a fresh chooser.
     */
    private com.zentafen.m.tool.image.PictureChooser mPictureChooser;

    @Override
    public void imagePicker(Activity activity, MethodCall call, MethodChannel.Result result) {
        this.pickResult = result;
        this.pickCall = call;
        goAblum();
    }

    private void goAblum() {
        // Uses Constants.SELECT_IMAGE_MAXIMUM unless the call carries a maxCount argument.
        Integer maxCount = Constants.SELECT_IMAGE_MAXIMUM;
        if (pickCall != null) {
            if (pickCall.hasArgument("maxCount")) {
                maxCount = (Integer) pickCall.argument("maxCount");
            }
        }
        if (null == mPictureChooser) {
            mPictureChooser = new com.zentafen.m.tool.image.PictureChooser(mActivity);
        }
        // Passing this makes the chooser report the selection through the list-based
        // onGetPictureSuccess.
        mPictureChooser.getPicturesFromCustomAlbum(maxCount, 0, false, false, null, null, this);
    }

    @Override
    public void onGetPictureSuccess(boolean fromCamera, List<Uri> localPictureUris) {
        // An empty or null selection is answered with null, as a cancel is, and clears the pending
        // state.
        if (localPictureUris == null || localPictureUris.isEmpty()) {
            if (pickResult != null) {
                pickResult.success(null);
            }
            pickResult = null;
            pickCall = null;
            mPictureChooser = null;
            return;
        }
        // Each URI is turned into its string form and empty strings are skipped. Three URIs, for
        // example, give a list of three strings.
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < localPictureUris.size(); i++) {
            String path = localPictureUris.get(i).toString();
            if (!TextUtils.isEmpty(path)) {
                photos.add(path);
            }
        }
        pickResult.success(photos);
        pickResult = null;
        pickCall = null;
        mPictureChooser = null;
    }

    /**
     * Pending camera reply, answered by the single-URI callback or a cancel.
     */
    private MethodChannel.Result cameraPickResult;

    private void goCamera() {
        if (null == mPictureChooser) {
            mPictureChooser = new com.zentafen.m.tool.image.PictureChooser(mActivity);
        }
        // Passing this makes the camera result arrive through the single-URI onGetPictureSuccess.
        mPictureChooser.getPicture(PictureChooser.FROM_CAMERA, this);
    }

    @Override
    public void onGetPictureSuccess(boolean fromCamera, Uri localPictureUri) {
        // A null URI is answered with null, the same as a cancel; without a pending result nothing
        // is sent, but the state is still cleared.
        if (cameraPickResult != null && localPictureUri != null) {
            cameraPickResult.success(localPictureUri.toString());
        } else if (cameraPickResult != null) {
            cameraPickResult.success(null);
        }
        cameraPickResult = null;
        mPictureChooser = null;
    }

    @Override
    public void cameraPicker(Activity activity, MethodChannel.Result result) {
        this.cameraPickResult = result;
        goCamera();
    }

    @Override
    public void setEvn(boolean isDebug) {
        // The debug flag is inverted into the application's online flag before the Cordova layer
        // is initialised again.
        MainApplication.getInstance().setOnline(!isDebug);
        ZZCInitializer.initCordovaEx();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only while a chooser exists. A cancel with a pending reply is
        // answered here; everything else goes to the chooser, which calls back the listener
        // methods.
        if (this.mPictureChooser != null) {
            if (resultCode == Activity.RESULT_CANCELED && (pickResult != null || cameraPickResult != null)) {
                onGetPictureCancled();
                return false;
            }
            this.mPictureChooser.onActivityResult(requestCode, resultCode, data);
        }
        // Always reports false, whether or not the result was consumed.
        return false;
    }

    /**
     * Answers every pending reply with null and clears them with the chooser; pickCall is left as
     * it was.
     */
    private void onGetPictureCancled() {
        if (pickResult != null) {
            pickResult.success(null);
        }
        if (cameraPickResult != null) {
            cameraPickResult.success(null);
        }
        this.pickResult = null;
        this.cameraPickResult = null;
        this.mPictureChooser = null;
    }

    /**
     * 是否有复制的文字
     */
    public static boolean clipboardHasStrings(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clipboard is empty
        if (!clipboard.hasPrimaryClip()) return false;
        ClipDescription description = clipboard.getPrimaryClipDescription();
        // The wildcard matches any text type, such as text/plain or text/html.
        if (description == null) return false;
        // Clipboard contains text data
        return description.hasMimeType("text/*");
    }

    /**
     * 清空剪切板
     */
    @SuppressWarnings("deprecation")
    public static void clearClipboard(Activity activity) {
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            try {
                // From API 28 the clip is cleared directly. Older versions re-set the current clip
                // and then overwrite it with empty text. Any exception is swallowed, so clearing
                // fails silently.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    manager.clearPrimaryClip();
                } else {
                    manager.setPrimaryClip(manager.getPrimaryClip());
                    manager.setText("");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns false for every permission result.
        return false;
    }

    /**
     * Request codes for the storage and camera permission requests.
     */
    public static final int REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION = 2344;
    public static final int REQUEST_CAMERA_IMAGE_PERMISSION = 2345;

    /**
     * Abstracts permission checks and requests; the constructor supplies the ActivityCompat-backed
     * implementation.
     */
    interface PermissionManager {
        boolean isPermissionGranted(String permissionName);

        void askForPermission(String[] permissionName, int requestCode);
    }
}
