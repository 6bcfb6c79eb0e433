/*
 * Posts one local file, with optional text fields, as a multipart/form-data body on a new thread
 * for each call. The body has three parts: a head built in memory, the file streamed from disk,
 * and a closing tail. Their summed length is declared up front, so the connection streams the file
 * instead of holding it in memory. Callers take the shared instance from getInstance, set the
 * listener, then call uploadFile; the listener in place at that call is the one that receives that
 * upload's callbacks.
 */
package com.meltabex.bglast.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file as multipart/form-data on a worker thread and reports through
 * OnUploadProcessListener, from that thread: initUpload with the file size, onUploadProcess with
 * the bytes sent so far, then onUploadDone with the HTTP status and the reply text (or -1 and the
 * error when no reply came).
 */
public class UploadUtil {
    private static final String TAG = "UploadUtil";
    private static UploadUtil uploadUtil;
    private OnUploadProcessListener onUploadProcessListener;

    private UploadUtil() {
    }

    public static synchronized UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    public interface OnUploadProcessListener {
        void initUpload(int fileSize);

        void onUploadProcess(int uploadSize);

        void onUploadDone(int responseCode, String message);
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * Sends the file at filePath under the form field fileKey, with params (may be null) as text
     * fields, to requestUrl.
     */
    public void uploadFile(final String filePath, final String fileKey, final String requestUrl,
            final Map<String, String> params) {
        // Captured here, so a listener set later, even while this upload runs, gets none of its
        // callbacks; with a null listener no callbacks are made.
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread() {
            @Override
            public void run() {
                HttpUtil.setupCookieStore();
                // Stays -1 unless the server answers; the catch resets it to -1, so a failure
                // while reading the reply also reports -1.
                int responseCode = -1;
                String message;
                HttpURLConnection conn = null;
                try {
                    File file = new File(filePath);
                    // A random boundary makes it unlikely that the same text appears inside the
                    // file or a field, where it would end a part early.
                    String boundary = UUID.randomUUID().toString();
                    conn = (HttpURLConnection) new URL(requestUrl).openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // The head is collected first because its exact size is needed for
                    // setFixedLengthStreamingMode, which has to precede getOutputStream.
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    if (params != null) {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                                    + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                        }
                    }
                    head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey
                            + "\"; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
                    // The declared length has to equal the bytes written: a 200-byte head, a
                    // 10000-byte file and the 44-byte tail (36-character UUID plus 8) give 10244.
                    // If the file changes size after length() is read, the connection rejects the
                    // mismatch and the catch reports it.
                    conn.setFixedLengthStreamingMode(head.size() + file.length() + tail.length);
                    OutputStream out = conn.getOutputStream();
                    head.writeTo(out);
                    if (listener != null) {
                        // Sent after the head is out; progress counts file bytes only, so the last
                        // onUploadProcess value equals this size.
                        listener.initUpload((int) file.length());
                    }
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int sent = 0;
                        int len;
                        // For a 20000-byte file read as 8192, 8192 and 3616 bytes, the listener
                        // sees 8192, 16384 and 20000.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            sent += len;
                            if (listener != null) {
                                listener.onUploadProcess(sent);
                            }
                        }
                    } finally {
                        in.close();
                    }
                    out.write(tail);
                    out.close();
                    responseCode = conn.getResponseCode();
                    // Statuses of 400 and above carry their body on the error stream, which can be
                    // null; message is then the empty string.
                    InputStream reply = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    if (reply != null) {
                        int len;
                        byte[] buffer = new byte[4096];
                        while ((len = reply.read(buffer)) != -1) {
                            text.write(buffer, 0, len);
                        }
                        reply.close();
                    }
                    message = text.toString("UTF-8");
                } catch (Exception e) {
                    Log.i(TAG, "uploadFile:" + e.getMessage() + "：" + requestUrl);
                    message = String.valueOf(e);
                    responseCode = -1;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Runs on the worker thread, so a listener that updates views has to post to the
                // main thread.
                if (listener != null) {
                    listener.onUploadDone(responseCode, message);
                }
            }
        }.start();
    }
}
