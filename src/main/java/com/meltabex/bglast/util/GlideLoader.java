package com.meltabex.bglast.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * The image loader behind Contants.imageLoader: defaultImage(resId) chooses the picture shown
 * while loading and when loading fails, then loadImage(...) loads a URL String or a Uri with
 * Glide.
 */
public class GlideLoader {

    private int defaultImage;

    public GlideLoader defaultImage(int resId) {
        defaultImage = resId;
        return this;
    }

    /**
     * The view shows the default picture with defaultScaleType until the image arrives, then the
     * image with loadedScaleType.
     */
    public void loadImage(Object src, final ImageView imageView, ScaleType defaultScaleType,
            final ScaleType loadedScaleType) {
        imageView.setScaleType(defaultScaleType);
        RequestOptions options = new RequestOptions().placeholder(defaultImage).error(defaultImage);
        Glide.with(imageView).load(src).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                imageView.setScaleType(loadedScaleType);
                if (model instanceof String && ((String) model).startsWith("http") && resource instanceof BitmapDrawable) {
                    saveCopy(imageView.getContext(), (String) model, ((BitmapDrawable) resource).getBitmap());
                }
                return false;
            }
        }).into(imageView);
    }

    /**
     * Keeps a copy of a loaded picture where the photo viewer's "set as icon" reads it:
     * Android/data/package/cache/http/ on the external storage, in the folder named by the URL's
     * second-to-last character, as "cache_" plus the URL-encoded URL.
     */
    private static void saveCopy(Context context, String url, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName()
                + "/cache/http/" + url.charAt(url.length() - 2));
        try {
            File file = new File(dir, "cache_" + URLEncoder.encode(url.replace("*", ""), "UTF-8"));
            if (!file.exists() && (dir.isDirectory() || dir.mkdirs())) {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
