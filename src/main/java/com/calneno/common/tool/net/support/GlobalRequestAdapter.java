/*
 * Hooks that receive the original request plus a builder, to add headers, URL query parameters or
 * POST parameters.
 */
package com.calneno.common.tool.net.support;

import okhttp3.HttpUrl;
import okhttp3.Request;

public interface GlobalRequestAdapter {

    void addHeader(Request originalRequest, Request.Builder builder);

    void addQueryParams(Request originalRequest, HttpUrl.Builder builder);

    void addPostParams(Request originalRequest, Request.Builder builder);
}
