package com.meltabex.bglast.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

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
                return false;
            }
        }).into(imageView);
    }
}
