/*
 * Starts an embedded HTTP server on the loopback address before each test and records the path,
 * body and Cookie header of every request it gets. It answers each request with a small JSON body
 * and a status that depend on the path. The tests drive HttpUtil.visitHttpByPost and
 * AsyncHttpClient against it, then compare the recorded requests, which shows that the session
 * cookie a login path sets is sent on later requests by both clients. The async helper waits until
 * a callback has written its result, so assertions run only after the response was handled.
 */
package com.meltabex.bglast.util;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.net.AsyncHttpClient;
import com.meltabex.bglast.net.JsonHttpResponseHandler;
import com.meltabex.bglast.net.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private HttpServer server;
    private String base;
    /** "path body" of each request the server got, and its Cookie header. */
    private final List<String> requests = new ArrayList<String>();
    /**
     * Filled in step with requests, so cookies.get(i) belongs to requests.get(i); an entry is null
     * when that request had no Cookie header.
     */
    private final List<String> cookies = new ArrayList<String>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, so the real port is read back from
        // server.getAddress() wherever it is needed.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The body is read fully before any reply is sent, and entries are added in
                // arrival order, so index 1 is always the second request a test made.
                requests.add(path + " " + read(exchange.getRequestBody()));
                cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
                int code = 200;
                String reply = "{\"status\":1}";
                // Routing by path: /login/ sets a cookie and returns 200, a path ending in /broken
                // returns 500 with a JSON object, one ending in /list returns 404 with a JSON
                // array, and any other path returns 200 with a JSON object.
                if (path.startsWith("/login/")) {
                    // The cookie value includes the port, so the tests can rebuild the exact
                    // expected value; with port 50123 it is session=s50123.
                    exchange.getResponseHeaders().add("Set-Cookie", "session=s" + server.getAddress().getPort() + "; Path=/");
                } else if (path.endsWith("/broken")) {
                    code = 500;
                    reply = "{\"status\":500}";
                } else if (path.endsWith("/list")) {
                    code = 404;
                    reply = "[1]";
                }
                byte[] bytes = reply.getBytes("UTF-8");
                // The length sent is the number of UTF-8 bytes, not the number of characters in
                // the string.
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
    }

    @Test
    public void postSendsFormAndNextRequestCarriesSessionCookie() {
        String cookie = "session=s" + server.getAddress().getPort();
        // The space in the form value is expected on the wire as %20, as the assertion on
        // requests.get(0) shows.
        assertEquals("{\"status\":1}", HttpUtil.visitHttpByPost(base + "/login/reg/finish?", "device=1&alias=Ann Lee"));
        HttpUtil.visitHttpByPost(base + "/api/user/profile?", "device=1&sid=7");

        assertEquals("/login/reg/finish device=1&alias=Ann%20Lee", requests.get(0));
        assertEquals("/api/user/profile device=1&sid=7", requests.get(1));
        // Index 1 is the request sent after the login reply, so this proves HttpUtil kept the
        // session cookie and sent it back.
        assertEquals(cookie, cookies.get(1));
    }

    @Test
    public void asyncPostCarriesSessionAndPicksJsonCallback() throws Exception {
        String cookie = "session=s" + server.getAddress().getPort();
        HttpUtil.visitHttpByPost(base + "/login/reg/finish?", "device=1");
        RequestParams params = new RequestParams();
        params.put("s", "http://x/a b.jpg");

        assertEquals("success {\"status\":1}", post(base + "/api/user/icon/add", params));
        // RequestParams form-encodes the value: ':' becomes %3A, '/' becomes %2F and the space
        // becomes '+', unlike the %20 that HttpUtil sends.
        assertEquals("/api/user/icon/add s=http%3A%2F%2Fx%2Fa+b.jpg", requests.get(1));
        assertEquals(cookie, cookies.get(1));
        // A 500 reply with an object body reaches the JSONObject failure overload, and a 404 reply
        // with an array body reaches the JSONArray one.
        assertEquals("failure {\"status\":500}", post(base + "/api/broken", params));
        assertEquals("failure [1]", post(base + "/api/list", params));
        // Nothing listens on port 1: no reply, so the object form gets null.
        assertEquals("failure null", post("http://127.0.0.1:1/api/x", params));
    }

    /** Posts through AsyncHttpClient and returns which callback the main thread got. */
    private String post(String url, RequestParams params) throws Exception {
        // A one-element array lets the anonymous handler store its outcome in a local that must
        // stay final.
        final String[] result = new String[1];
        new AsyncHttpClient().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Checks that the success callback runs on the main looper's thread and not on a
                // network thread.
                assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
                result[0] = "success " + response;
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                result[0] = "failure " + errorResponse;
            }

            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                result[0] = "failure " + errorResponse;
            }
        });
        // The post returns before the reply arrives, so the helper waits until a callback has set
        // result[0].
        TestServer.waitFor(() -> result[0] != null);
        return result[0];
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Copies 1024-byte chunks until read returns -1 at the end of the stream.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
