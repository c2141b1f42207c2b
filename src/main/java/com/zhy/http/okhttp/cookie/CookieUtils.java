/*
 * Helpers for OkHttp cookies: a cookie is expired when its expiry millis precede the current time,
 * and deleted when its value is "deleted", ignoring case.
 */
package com.zhy.http.okhttp.cookie;

import okhttp3.Cookie;

public final class CookieUtils {
    private CookieUtils() {
    }

    public static boolean isCookieExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    public static boolean isCookieDeleted(Cookie cookie) {
        return "deleted".equalsIgnoreCase(cookie.value());
    }
}
