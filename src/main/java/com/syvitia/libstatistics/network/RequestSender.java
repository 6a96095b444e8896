/*
 * Sends report text to the report url as a plain-text POST through one shared OkHttp client. The
 * outcome always reaches the caller's Callback, either from OkHttp or, for a url OkHttp will not
 * parse, at once on the calling thread.
 */
package com.syvitia.libstatistics.network;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends report text to the report url.
 */
public final class RequestSender {
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    /**
     * One client for all reports, so connections and threads are pooled. Both connect and read
     * give up after 15 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private RequestSender() {
    }

    /**
     * POSTs the body as plain text, asynchronously; the callback gets the response or the
     * failure (an unusable url fails at once).
     */
    public static void send(Context context, String body, String url, Callback callback) {
        Request request;
        try {
            // OkHttp's url builder throws IllegalArgumentException for a url it cannot parse.
            request = new Request.Builder().url(url).post(RequestBody.create(body, TEXT)).build();
        } catch (IllegalArgumentException e) {
            // The Call argument is null here, so the callback must not rely on it. This failure
            // runs on the calling thread.
            callback.onFailure(null, new IOException("bad report url: " + url, e));
            return;
        }
        // On OkHttp's own threads the callback gets either the response or the IOException.
        client.newCall(request).enqueue(callback);
    }
}
