package com.meltabex.bglast.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blurred backgrounds from pictures on the server.
 */
public class FastBlurUtil {

    private static final int RADIUS = 8;

    /**
     * Downloads the picture, shrinks it by scaleRatio (2 gives half the width and height) and
     * blurs it. Blocks, so call it off the main thread. Returns null when the picture can't be
     * loaded.
     */
    public static Bitmap GetUrlBitmap(String url, int scaleRatio) {
        Bitmap source;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (source == null) {
            return null;
        }
        int width = Math.max(1, source.getWidth() / scaleRatio);
        int height = Math.max(1, source.getHeight() / scaleRatio);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        return blur(small.copy(Bitmap.Config.ARGB_8888, true), RADIUS);
    }

    /**
     * Box blur: each channel of each pixel becomes the mean of its neighbours within radius,
     * first along the rows, then along the columns.
     */
    private static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] rows = new int[w * h];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, rows, y * w, 1, w, radius);
        }
        for (int x = 0; x < w; x++) {
            blurLine(rows, pixels, x, w, h, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurLine(int[] in, int[] out, int start, int step, int length, int radius) {
        for (int i = 0; i < length; i++) {
            int a = 0, r = 0, g = 0, b = 0, n = 0;
            for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                int c = in[start + k * step];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                n++;
            }
            out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
        }
    }
}
