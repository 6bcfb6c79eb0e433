package com.meltabex.bglast.util;

import com.bumptech.glide.Glide;
import com.meltabex.bglast.Contants;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The bitmaps the app keeps in memory: those of Glide (Contants.imageLoader and the adapters) and
 * of universal-image-loader. Screens clear them when they come back or switch menus.
 */
public class BitmapCache {

    private static BitmapCache instance;

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Must run on the main thread.
     */
    public void clearCache() {
        Glide.get(Contants.context).clearMemory();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
