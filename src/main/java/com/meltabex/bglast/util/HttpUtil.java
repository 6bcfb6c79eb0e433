package com.meltabex.bglast.util;

import android.util.Log;

import com.meltabex.bglast.Contants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Map;

/**
 * Blocking HTTP helpers, to be called from worker threads. Every request of the app goes through
 * one process-wide cookie store, so the session cookie the server sets at login or registration
 * travels with every later request.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";

    static {
        setupCookieStore();
    }

    /**
     * Installs the shared cookie store as the default CookieHandler, once. HttpURLConnection (and
     * so Util4Request, AsyncHttpClient, UploadUtil and Volley's HurlStack) reads and stores its
     * cookies there. The launcher screen calls this before the first request; any use of HttpUtil
     * calls it too.
     */
    public static synchronized void setupCookieStore() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    /**
     * POSTs body ("a=b&c=d", sent as given apart from whitespace) and returns the reply text, or
     * "" when the request fails.
     */
    public static String visitHttpByPost(String url, String body) {
        return new Util4Request().post4String(url, body);
    }

    /**
     * POSTs the pairs as "key=value" joined by "&", values through String.valueOf and not encoded,
     * like the string form.
     */
    public static String visitHttpByPost(String url, Map<String, Object> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
        }
        return visitHttpByPost(url, body.toString());
    }

    /**
     * Downloads one image of the sticker pack faceName from SERVER_FACEMALL_IMG.
     * flag 1: sticker index ("<index>.gif") into the bought pack's folder, as "<faceName>_<index>".
     * flag 0: the pack's tab icon ("icon.png") into the same folder, as "icon".
     * flag 2: sticker index into the received-sticker folder, as "<faceName>_<index>".
     * Returns 1 when the file was saved, 0 otherwise.
     */
    public static int visitHttpImageByGet(String faceName, int index, int flag) {
        String url;
        File file;
        if (flag == 0) {
            url = Contants.SERVER_FACEMALL_IMG + faceName + "/icon.png";
            file = new File(Contants.filePaht + faceName + File.separator + "icon");
        } else {
            url = Contants.SERVER_FACEMALL_IMG + faceName + "/" + index + ".gif";
            String dir = flag == 2 ? Contants.fileReceivePath : Contants.filePaht;
            file = new File(dir + faceName + File.separator + faceName + "_" + index);
        }
        InputStream is = new Util4Request().get4Stream(url);
        if (is == null) {
            return 0;
        }
        try {
            file.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                os.close();
            }
            return 1;
        } catch (Exception e) {
            Log.i(TAG, "visitHttpImageByGet:" + e.getMessage() + "：" + url);
            // A partial file would count as downloaded, so it is removed.
            file.delete();
            return 0;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }
}
