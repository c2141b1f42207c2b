/*
 * Plugs OkHttp into Glide as the fetcher for GlideUrl models. Factory hands each built loader the
 * same Call.Factory. Each load gets its own OkHttpStreamFetcher. That fetcher copies the url and
 * headers into an OkHttp request and enqueues it asynchronously. It then reports the body stream,
 * or an HttpException, through Glide's DataCallback. Glide calls cleanup once the data is used,
 * which closes the stream and body. Glide may call cancel from another thread, so the in-flight
 * call is kept in a volatile field.
 */
package com.calneno.common.framework.imageload.glide.network;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Glide ModelLoader that fetches GlideUrls with OkHttp.
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final Call.Factory mClient;

    public OkHttpUrlLoader(Call.Factory client) {
        mClient = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // The GlideUrl itself is the source key, so Glide's caches are keyed by it; width, height
        // and options do not affect the request.
        return new LoadData<>(model, new OkHttpStreamFetcher(mClient, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        // Every GlideUrl is accepted; no scheme or host is filtered out.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private final Call.Factory mClient;

        public Factory(Call.Factory client) {
            mClient = client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(mClient);
        }

        /**
         * Nothing to release: the client comes from outside and is not shut down here.
         */
        @Override
        public void teardown() {
        }
    }

    /**
     * Requests the url with its headers and hands the body stream to Glide.
     */
    private static class OkHttpStreamFetcher implements DataFetcher<InputStream>, Callback {

        private final Call.Factory mClient;
        private final GlideUrl mUrl;
        private InputStream mStream;
        private ResponseBody mBody;
        private DataCallback<? super InputStream> mCallback;
        /**
         * Volatile because cancel can run on a different thread from the one that set it in
         * loadData.
         */
        private volatile Call mCall;

        OkHttpStreamFetcher(Call.Factory client, GlideUrl url) {
            mClient = client;
            mUrl = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            Request.Builder builder = new Request.Builder().url(mUrl.toStringUrl());
            // Headers carried by the GlideUrl are copied into the request; addHeader appends, so
            // repeated names are all sent.
            for (Map.Entry<String, String> header : mUrl.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            // The callback is stored before enqueueing, because the response can arrive on
            // OkHttp's threads as soon as the call is enqueued.
            mCallback = callback;
            mCall = mClient.newCall(builder.build());
            mCall.enqueue(this);
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            // Also reached when cancel stops the call, since OkHttp reports a cancelled call as an
            // IOException.
            mCallback.onLoadFailed(e);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            // The body is stored even on failure, so cleanup can close it either way.
            mBody = response.body();
            if (response.isSuccessful() && mBody != null) {
                // Wrapping with the declared length lets Glide detect a body that ends early; an
                // unknown length (-1) skips that check.
                mStream = ContentLengthInputStream.obtain(mBody.byteStream(), mBody.contentLength());
                mCallback.onDataReady(mStream);
            } else {
                // A non-2xx reply, e.g. 404, fails with the reply's message and status code.
                mCallback.onLoadFailed(new HttpException(response.message(), response.code()));
            }
        }

        @Override
        public void cleanup() {
            try {
                if (mStream != null) {
                    mStream.close();
                }
            } catch (IOException ignored) {
            }
            if (mBody != null) {
                mBody.close();
            }
            // Dropping the callback stops this fetcher from holding on to Glide's request after
            // cleanup.
            mCallback = null;
        }

        @Override
        public void cancel() {
            Call call = mCall;
            if (call != null) {
                call.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
