/*
 * Runs each POST on a pooled background thread and builds the body through RequestParams.writeTo.
 * It then reads the reply text and posts the status, body and any IOException to the main looper,
 * where JsonHttpResponseHandler.sendResponse picks the callback. The client holds no per-request
 * state, so one instance can serve many requests.
 */
package com.meltabex.bglast.net;

import android.os.Handler;
import android.os.Looper;

import com.meltabex.bglast.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts RequestParams on a worker thread and hands the reply to a JsonHttpResponseHandler on the
 * main thread. Cookies go through the app's shared cookie store (HttpUtil.setupCookieStore), so
 * the requests carry the session.
 */
public class AsyncHttpClient {
    /**
     * Shared by every client instance; a cached pool creates threads as needed and reuses idle
     * ones, so concurrent posts do not wait on each other.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    public AsyncHttpClient() {
        HttpUtil.setupCookieStore();
    }

    public void post(final String url, final RequestParams params, final JsonHttpResponseHandler handler) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                int statusCode = 0;
                String body = null;
                Throwable error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    params.writeTo(conn);
                    statusCode = conn.getResponseCode();
                    // Replies of 400 and above carry their body on the error stream. That stream
                    // can be null, which leaves body null while the status code is kept.
                    InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    if (in != null) {
                        body = readString(in);
                    }
                } catch (IOException e) {
                    error = e;
                }
                // Copied into finals for the inner Runnable; after an IOException, code holds
                // whatever status was read before it, or 0 if none was.
                final int code = statusCode;
                final String text = body;
                final Throwable failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendResponse(code, text, failure);
                    }
                });
            }
        });
    }

    private static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
