/*
 * Sends multipart POST and query-string GET requests through Apache Commons HttpClient and returns
 * the response body as a string, or null after repeated failure or when the server sends the
 * message that isLogout matches. Each attempt builds a new client in getHttpClient and a new
 * method in getHttpGet or getHttpPost. Those two builders put the Host header and the Cookie from
 * the shared static httpClientParameters on every request. putKeyValueInUrl turns the GET
 * parameter map into a query string before the retry loop starts. Callers therefore cannot tell a
 * logout from exhausted retries, because both give null.
 */
package com.meltabex.bglast.util;

import android.net.Uri;
import android.util.Log;

import com.meltabex.bglast.Contants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class HttpUtils {
    /**
     * Shared by both request builders, so whatever COOKIE holds goes out as the Cookie header of
     * every GET and POST. It is built with the server constant in both of its fields.
     */
    private static HttpClientParameters httpClientParameters = new HttpClientParameters(Contants.SERVER, Contants.SERVER);

    private static final String TAG = "chendi_request_url";

    public static final String UTF_8 = "UTF-8";

    /**
     * Plain holder with public mutable fields. In the code here only COOKIE is read, by getHttpGet
     * and getHttpPost.
     */
    public static class HttpClientParameters {
        public String HOST;
        public String COOKIE;

        public HttpClientParameters(String host, String cookie) {
            this.HOST = host;
            this.COOKIE = cookie;
        }
    }

    /**
     * Builds the multipart parts once, then tries the request up to retryTime times, sleeping 1 s
     * between failed attempts. retryTime counts attempts, not retries. With 3, failures on
     * attempts 1 and 2 sleep and the third failure returns null. Any value of 1 or less still
     * makes exactly one attempt.
     */
    public static String requestByPost(String url, Map<String, Object> pairs, Map<String, File> files, int retryTime) {
        Log.i("liup_http", url);
        Part[] parts;
        // After this, pairs is never null, so the null checks on it below always take the non-null
        // branch.
        if (pairs == null) {
            pairs = new HashMap<String, Object>();
        }
        // The array is sized for every pair plus every file and is shrunk below if some files
        // cannot be opened. For example, 2 pairs and 3 files give 5 slots.
        parts = new Part[(pairs == null ? 0 : pairs.size()) + (files == null ? 0 : files.size())];
        int tempIndex = 0;
        if (pairs != null) {
            for (String key : pairs.keySet()) {
                // Values go through String.valueOf, so a null value is sent as the text "null".
                // Parts are encoded as UTF-8.
                parts[tempIndex++] = new StringPart(key, String.valueOf(pairs.get(key)), UTF_8);
                Log.i("liup_http", key + ":" + String.valueOf(pairs.get(key)));
            }
        }
        if (files != null) {
            for (String key : files.keySet()) {
                try {
                    parts[tempIndex++] = new FilePart(key, files.get(key));
                } catch (FileNotFoundException e) {
                    // FilePart throws when the file is missing. Undoing the increment lets the
                    // next file take this slot. With 2 pairs and 3 files where one is missing,
                    // tempIndex ends at 4.
                    tempIndex--;
                }
            }
            // Trims off the unused trailing slots, leaving 4 parts in the example above, so no
            // null part reaches the request entity. When files is null the array already fits the
            // pairs exactly.
            parts = Arrays.copyOf(parts, tempIndex);
        }
        PostMethod httpPost = null;
        HttpClient httpClient;
        int retry = 0;
        // Leaves only through a return, either with a body, with null on logout, or with null once
        // retries are used up.
        while (true) {
            try {
                httpClient = getHttpClient();
                httpPost = getHttpPost(url, "", "");
                // The same parts array is wrapped in a new request entity on every attempt.
                httpPost.setRequestEntity(new MultipartRequestEntity(parts, httpPost.getParams()));
                httpClient.executeMethod(httpPost);
                String result = httpPost.getResponseBodyAsString();
                Log.i("liup_http", result);
                if(isLogout(result)) {
                    result = null;
                }
                return result;
            } catch (HttpException e) {
                e.printStackTrace();
                retry++;
                if (retry < retryTime) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        continue;
                    }
                } else {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                retry++;
                if (retry < retryTime) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                } else {
                    return null;
                }
            } finally {
                // Each attempt releases its own connection before retrying or returning
                httpPost.releaseConnection();
            }
        }
    }

    /**
     * get方式方式请求服务器,不带文件
     */
    public static String requestByGet(String url, Map<String, Object> paramsMap, int retryTime) {
        // A null map becomes empty. putKeyValueInUrl then only adds a "?", so "a/b" is requested
        // as "a/b?".
        if (paramsMap == null) {
            paramsMap = new HashMap<String, Object>();
        }
        // Parameter values are URL-encoded as they are appended.
        url = putKeyValueInUrl(url, paramsMap);
        Log.i("liup_http", url);
        GetMethod httpGet = null;
        HttpClient httpClient;
        int retry = 0;
        // Uses the same attempt counting and 1 s back-off as requestByPost.
        while (true) {
            try {
                httpClient = getHttpClient();
                httpGet = getHttpGet(url, "", "");
                httpClient.executeMethod(httpGet);
                String result = httpGet.getResponseBodyAsString();
                // Unlike requestByPost, the logout check runs before logging, so a logout body is
                // returned as null without being logged.
                if (isLogout(result)) {
                    return null;
                }
                Log.i("liup_http", result);
                return result;
            } catch (HttpException e) {
                e.printStackTrace();
                retry++;
                if (retry < retryTime) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        continue;
                    }
                } else {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                retry++;
                if (retry < retryTime) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                } else {
                    return null;
                }
            } finally {
                // Each attempt releases its own connection before retrying or returning
                httpGet.releaseConnection();
            }
        }
    }

    /**
     * Every call returns a new client with its own state, so nothing the server sets is carried to
     * later requests by this class. The library's own retry handler runs beneath the retry loops
     * of the two request methods. Bodies are decoded as UTF-8.
     */
    public static HttpClient getHttpClient() {
        HttpClient httpClient = new HttpClient();
        httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
        httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
        httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);
        httpClient.getParams().setContentCharset(UTF_8);
        return httpClient;
    }

    /**
     * Both timeouts are 20 000 ms, that is 20 s to connect and 20 s of socket inactivity while
     * reading.
     */
    private static final int TIMEOUT_CONNECTION = 20000;
    private static final int TIMEOUT_SOCKET = 20000;

    /**
     * Host is always the server constant, whatever host the URL names. User-Agent is whatever the
     * caller passes, and both request methods pass an empty string.
     */
    public static GetMethod getHttpGet(String url, String cookie, String userAgent) {
        GetMethod httpGet = new GetMethod(url);
        httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
        httpGet.setRequestHeader("Host", Contants.SERVER);
        httpGet.setRequestHeader("Connection", "Keep-Alive");
        httpGet.setRequestHeader("Cookie", httpClientParameters.COOKIE);
        httpGet.setRequestHeader("User-Agent", userAgent);
        return httpGet;
    }

    /**
     * Builds POST requests with the same timeout and the same four headers as getHttpGet.
     */
    private static PostMethod getHttpPost(String url, String cookie, String userAgent) {
        PostMethod httpPost = new PostMethod(url);
        httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);
        httpPost.setRequestHeader("Host", Contants.SERVER);
        httpPost.setRequestHeader("Connection", "Keep-Alive");
        httpPost.setRequestHeader("Cookie", httpClientParameters.COOKIE);
        httpPost.setRequestHeader("User-Agent", userAgent);
        return httpPost;
    }

    /**
     * "a/b" with {x=1, y=2} gives "a/b?x=1&y=2", and "a/b?k=v" gives "a/b?k=v&x=1&y=2". Values are
     * URL-encoded, so {q="a b&c"} gives "a/b?q=a%20b%26c". Parameter order follows the map's
     * iteration order. An empty map turns "a/b" into "a/b?".
     */
    public static String putKeyValueInUrl(String url, Map<String, Object> paramsMap) {
        // Every pair is prefixed with '&', and the "?&" this leaves after the '?' is removed at
        // the end. For example, "a/b?" with {x=1} becomes "a/b?&x=1" and then "a/b?x=1".
        StringBuilder builder = new StringBuilder(url);
        if (builder.indexOf("?") < 0) {
            builder.append('?');
        }
        for (String key : paramsMap.keySet()) {
            builder.append('&');
            builder.append(key);
            builder.append('=');
            // Keys are appended as they are and are not encoded.
            builder.append(Uri.encode(String.valueOf(paramsMap.get(key))));
        }
        // Replaces every "?&" in the whole string, including any already in the incoming URL.
        // Encoded values cannot produce one, because Uri.encode escapes both '?' and '&'.
        String result = builder.toString().replace("?&", "?");
        return result;
    }

    private static boolean needUpdate(String respond) {
        if (respond.contains("")) {
        }
        return false;
    }

    private static boolean isLogout(String respond) {
        // Plain substring match on a JSON fragment that includes the closing quote and trailing
        // comma, so it only matches when another field follows the message.
        if (respond.contains("\"message\":\"会话已经过期，请重新登录\",")) {
            Log.i("itper", "this is logout-------");
            return true;
        }
        return false;
    }
}
