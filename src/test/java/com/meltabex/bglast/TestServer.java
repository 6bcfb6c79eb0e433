package com.meltabex.bglast;

import com.meltabex.bglast.util.HttpUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.json.JSONObject;

import stubserver.StubServer;

/**
 * The stand-in server for a test, on the port of the app's server setting. The build sets that to
 * a free port; run without it, the setting is pointed at one here unless Contants has already
 * loaded (it reads the setting once).
 */
public class TestServer {

    public static StubServer start() throws IOException {
        if (System.getProperty("bglast.server") == null) {
            ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
            System.setProperty("bglast.server", "http://127.0.0.1:" + free.getLocalPort());
            free.close();
        }
        return StubServer.start(new URL(Contants.SERVER).getPort());
    }

    /** Logs a seed user in: the session cookie is kept, Contants gets the user's id and token. */
    public static void login(String account) throws Exception {
        JSONObject reply = new JSONObject(HttpUtil.visitHttpByPost(Contants.SERVER_LOGIN + "login/user",
                "device=1&account=" + account + "&pwd=123456"));
        Contants.userID = reply.getJSONObject("user").getString("id");
        Contants.token = reply.getString("token");
    }
}
