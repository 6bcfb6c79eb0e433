package com.meltabex.bglast.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Picture URLs and the local picture cache.
 */
public class ImageUtil {

    public interface ImageCallback {
        void loadImage(Bitmap bitmap, String imageUrl);
    }

    /**
     * The server names each picture size with a "_p" tag: "a_p0.jpg" is the full picture,
     * getImgBySize("a_p0.jpg", 80) gives "a_p80.jpg".
     */
    public static String getImgBySize(String url, int size) {
        return url.replaceAll("_p\\d+", "_p" + size);
    }

    /**
     * The folder of cached and captured pictures on the external storage, created when missing,
     * with a trailing separator.
     */
    public static String getImgCacheUrl() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pkdating/imgcache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Lower-case hex MD5 of the text, used as the cache file name of a URL.
     */
    public static String md5(String imgUrl) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(imgUrl.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] bitmap2Bytes(Bitmap pic) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pic.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static void saveImage(String path, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
