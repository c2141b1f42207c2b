package com.calneno.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * The device id (MUID) sent with requests: the MD5 of the IMEI where the phone permission can
 * still give it, else of ANDROID_ID, else of a random UUID. Made once, then kept in SP.
 */
public final class MUIDUtils {

    private static final String KEY_MUID = "key_muid";

    /**
     * Set once the user has agreed and the start-up permissions were asked; no device id is read
     * before that.
     */
    public static boolean afterPermission = false;

    /**
     * Cache of the stored id; once set, SP is no longer read.
     */
    private static String sMUID;

    private MUIDUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Whether the id uses READ_PHONE_STATE: only below Android 10, where apps may still read the
     * IMEI.
     */
    public static boolean withPhonePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * The MUID, or "" before {@link #afterPermission}.
     */
    public static synchronized String getMUID() {
        // synchronized so two threads cannot make and store two different ids.
        if (!TextUtils.isEmpty(sMUID)) {
            return sMUID;
        }
        // A stored id wins over afterPermission, so an id from an earlier run is returned even
        // before consent.
        String saved = SPUtils.getString(KEY_MUID, null);
        if (!TextUtils.isEmpty(saved)) {
            sMUID = saved;
            return sMUID;
        }
        if (!afterPermission) {
            // Nothing is cached here, so a call after consent still creates the id.
            return "";
        }
        Context context = Utils.getContext();
        String id = null;
        if (withPhonePermission() && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            id = getDeviceId(context);
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            // A random UUID stays the same only through the stored value; clearing app data gives
            // a new id.
            id = UUID.randomUUID().toString();
        }
        // 16 MD5 bytes become 32 lowercase hex chars.
        sMUID = md5(id);
        SPUtils.put(KEY_MUID, sMUID);
        return sMUID;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // SecurityException, thrown when the permission is missing, becomes null here, so
            // ANDROID_ID is used.
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff keeps each byte in 0..255, so each byte prints as exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Without MD5, the raw id is returned.
            return text;
        }
    }
}
