/*
 * Asks servers for Brotli or gzip bodies and decodes them before the response reaches the caller.
 * intercept only takes over when the outgoing request has no Accept-Encoding header of its own.
 * uncompress then picks a decoder from the response's Content-Encoding header and wraps the body's
 * byte stream in it.
 */
package com.calneno.common.tool.net.support;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import org.brotli.dec.BrotliInputStream;

public class BrotliInterceptor implements Interceptor {

    public static final BrotliInterceptor INSTANCE = new BrotliInterceptor();

    private BrotliInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // A caller that sets Accept-Encoding itself gets the response back as the server sent it,
        // still encoded.
        if (chain.request().header("Accept-Encoding") == null) {
            return uncompress(chain.proceed(chain.request().newBuilder().header("Accept-Encoding", "br,gzip").build()));
        }
        return chain.proceed(chain.request());
    }

    private static Response uncompress(Response response) {
        if (!HttpHeaders.hasBody(response)) {
            return response;
        }
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        String contentEncoding = response.header("Content-Encoding");
        if (TextUtils.isEmpty(contentEncoding)) {
            return response;
        }
        BufferedSource responseBody;
        try {
            // Only a single whole token matches, ignoring case; a value listing several codings,
            // such as "gzip, br", falls through and is returned undecoded.
            if ("br".equalsIgnoreCase(contentEncoding)) {
                responseBody = Okio.buffer(Okio.source(new BrotliInputStream(body.source().inputStream())));
            } else if ("gzip".equalsIgnoreCase(contentEncoding)) {
                responseBody = Okio.buffer(new GzipSource(body.source()));
            } else {
                return response;
            }
        } catch (Exception e) {
            return response;
        }
        // The decoded size is unknown, so Content-Length is dropped and the body gets length -1;
        // Content-Encoding is dropped because the body is no longer encoded.
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(ResponseBody.create(body.contentType(), -1, responseBody))
                .build();
    }

}
