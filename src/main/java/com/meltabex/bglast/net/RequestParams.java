/*
 * Collects text and file fields in insertion order and writes them into a connection that
 * AsyncHttpClient.post has already set up for output. Without any file, the fields become one
 * form-urlencoded string. A single file switches the whole request to multipart, where every text
 * field becomes its own part ahead of the file parts.
 */
package com.meltabex.bglast.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Parameters of an AsyncHttpClient request: sent form-urlencoded, or as multipart/form-data once a
 * File has been put.
 */
public class RequestParams {
    /**
     * LinkedHashMap keeps the order in which fields were put; putting a key again replaces its
     * value but keeps its first place.
     */
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public RequestParams() {
    }

    /**
     * Goes through put, so entries with a null key or value are dropped rather than stored.
     */
    public RequestParams(Map<String, String> source) {
        for (Map.Entry<String, String> entry : source.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * A null value is left out, as is a null key.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            fileParams.put(key, file);
        }
    }

    /**
     * Sets the content type on conn and writes the body.
     */
    void writeTo(HttpURLConnection conn) throws IOException {
        if (fileParams.isEmpty()) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Keys and values are percent-encoded as UTF-8, so put("q", "a b&c") then put("n",
                // "1") give q=a+b%26c&n=1. With no fields the body is empty.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return;
        }
        // A fresh random boundary per request separates the parts; multipart text values are
        // written as they are, without URL encoding.
        String boundary = UUID.randomUUID().toString();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            File file = entry.getValue();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            // An unreadable file throws IOException, which post catches and passes on as the
            // failure. The file is streamed in 4 KB chunks instead of being loaded whole.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The boundary followed by two dashes ends the body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }
}
